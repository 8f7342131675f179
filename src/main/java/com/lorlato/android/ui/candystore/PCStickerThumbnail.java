/*
 * A compound view that shows one sticker image with a price badge, a loading indicator and a
 * highlight background, styled as a single sticker or as a sticker pack. Its child views are bound
 * in onFinishInflate, so instances come from inflating the thumbnail layout through
 * createNewThumbnail, and the content and price methods depend on those views. Content and groups
 * are deep-copied before use. A touch highlights the view, and lifting the finger reports a tap
 * with the sticker content's id and name.
 */
package com.lorlato.android.ui.candystore;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lorlato.android.candybox.PicoSticker;
import com.lorlato.android.data.IPCData;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.ui.R;
import com.lorlato.android.utils.ImageSize;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class PCStickerThumbnail extends LinearLayout {

	public static interface LoadImageListener {
		public void onImageLoadSuccess(PCStickerThumbnail stickerThumbnail, ImageSize size);
		public void onImageLoadFail(PCStickerThumbnail stickerThumbnail, ImageSize size);
	}
	
	public static interface TapListener {
		public void onTapped(PCStickerThumbnail stickerThumbnail, String contentId, String title);
	}
	
	private ViewGroup rootView;
	private PicoSticker sticker;
	private FrameLayout stickerPriceFrame;
	private LinearLayout stickerPriceContainer;
	private ImageView coinIconView;
	private TextView stickerPriceView;
	private TextView stickerIABPriceView;
	private String contentGroupId;
	private String contentGroupName;
	private View highlightBg;
	/**
	 * Set by displayAsSticker and displayAsStickerPack, and returned by isDisplayingContentGroup.
	 */
	private boolean isContentGroup;
	
	private boolean highlighted = false;
	
	IPCData placeHolderData = null;

	private TapListener onTapListener;
	
	ProgressBar progressBar;
	
	public boolean isHighlighted() {
		return highlighted;
	}
	/**
	 * Whether to display the highlight effect on the background
	 * @param highlighted
	 */
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		// highlightBg is null until onFinishInflate runs, so an early call only records the flag.
		if (highlightBg != null) {
			int visibility = this.highlighted ? View.VISIBLE : View.INVISIBLE;
			highlightBg.setVisibility(visibility);
		}
	}
	
	public PicoSticker getSticker() {
		return sticker;
	}
	public TextView getStickerPriceView() {
		return stickerPriceView;
	}
	public LinearLayout getStickerPriceContainer() {
		return stickerPriceContainer;
	}
	public FrameLayout getStickerPriceFrame() {
		return stickerPriceFrame;
	}
	public String getContentGroupId() {
		return contentGroupId;
	}
	public void setContentGroupId(String contentGroupId) {
		this.contentGroupId = contentGroupId;
	}
	public String getContentGroupName() {
		return contentGroupName;
	}
	public void setContentGroupName(String contentGroupName) {
		this.contentGroupName = contentGroupName;
	}
	public boolean isDisplayingContentGroup() {
		return isContentGroup;
	}
	public void setOnTapListener(TapListener onTapListener) {
		this.onTapListener = onTapListener;
	}

	public PCStickerThumbnail(Context context) {
		this(context, null);
	}
	/**
	 * Child views are not looked up here; onFinishInflate does that once the layout's children
	 * exist.
	 */
	public PCStickerThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public static PCStickerThumbnail createNewThumbnail(Context context, ViewGroup parentViewGroup, PCContent content) {
		PCStickerThumbnail thumbnail = null;
		// A null context returns null and inflates nothing.
		if (context != null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false: the parent only supplies layout params, and the caller must
			// add the view itself.
			thumbnail = (PCStickerThumbnail) inflater.inflate(R.layout.layout_pc_sticker_thumbnail, parentViewGroup, false);
			// inflate has already run onFinishInflate by this point, so the child fields that
			// setContent uses are set.
			thumbnail.setContent(content);
		}
		
		return thumbnail;
	}
	
	public static PCStickerThumbnail createNewThumbnail(Context context, ViewGroup parentViewGroup, PCContentGroup contentGroup) {
		PCStickerThumbnail thumbnail = null;
		if (context != null) {
			// With a non-null group, the first content supplies the image and setContentGroup then
			// replaces the price and styling; a null group leaves a blank thumbnail, because both
			// setters ignore null.
			thumbnail = createNewThumbnail(context, parentViewGroup, contentGroup != null ? contentGroup.firstContent() : null);
			thumbnail.setContentGroup(contentGroup);
		}
		
		return thumbnail;
	}
	
	
	public void setContent(PCContent content) {
		if (content != null) {
			// Works on a copy, so the caller's object is not held; if cloning returns null, the
			// thumbnail keeps its earlier state.
			PCContent myContent = (PCContent) cloneIPCData(content);
			if (myContent != null) {
				sticker.setContent(myContent);
				setPrice(myContent.getPrice());
				
				displayAsSticker();
			}
		}
	}
	
	public void setContentGroup(PCContentGroup contentGroup) {
		if (contentGroup != null) {
			PCContentGroup myContentGroup = (PCContentGroup) cloneIPCData(contentGroup);
			if (myContentGroup != null) {
				// Stores the group id and name, but a tap still reports the displayed sticker's
				// content id and name.
				setContentGroupId(myContentGroup.getContent_group_id());
				setContentGroupName(myContentGroup.getName());
				setPrice(myContentGroup.getPrice());

				displayAsStickerPack();
			}
		}
	}

	public void loadImageFromServer(ImageSize imageSize, final LoadImageListener loadImageListener) {
		if (sticker != null) {
			// Either callback hides the indicator whatever the outcome; with a null sticker
			// nothing is requested and no callback is made.
			progressBar.setVisibility(View.VISIBLE);
			
			sticker.loadImageFromServer(imageSize, new PicoSticker.LoadImageListener() {
				
				@Override
				public void onImageLoadSuccess(PicoSticker picoSticker, ImageSize imageSize) {
					if (loadImageListener != null) {
						loadImageListener.onImageLoadSuccess(PCStickerThumbnail.this, imageSize);
					}
					progressBar.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onImageLoadFail(PicoSticker picoSticker, ImageSize imageSize) {
					if (loadImageListener != null) {
						loadImageListener.onImageLoadFail(PCStickerThumbnail.this, imageSize);
					}
					progressBar.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	
	public void setPrice(int price) {
		// Shows the coin price and hides the in-app price, so the two badges replace each other:
		// 50 shows "50", while 0 or a negative value shows the free string.
		stickerPriceContainer.setVisibility(View.VISIBLE);
		stickerIABPriceView.setVisibility(View.INVISIBLE);
		if (price > 0) {
			stickerPriceView.setText(String.valueOf(price));
		} else {
			stickerPriceView.setText(R.string.pc_sticker_free);
		}
	}
	
	public void setIABPrice(float price) {
		stickerPriceContainer.setVisibility(View.INVISIBLE);
		stickerIABPriceView.setVisibility(View.VISIBLE);
		if (price > 0) {
			// Only the decimal separator is fixed to '.'; the grouping separator follows the
			// default locale, so 1234.5f formats as "$1,234.50" in an English locale.
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			DecimalFormat f = new DecimalFormat("$#,##0.00", symbols);
			stickerIABPriceView.setText(f.format(price));
		} else {
			stickerIABPriceView.setText(R.string.pc_sticker_free);
		}
	}
	
	public void displayAsPurchased() {
		// Only the coin price text changes, and a later setPrice call writes over the tick.
		stickerPriceView.setText(R.string.pc_tick);
	}
	
	public void displayAsSticker() {
		isContentGroup = false;
		rootView.setBackgroundResource(android.R.color.transparent);
		sticker.setBackgroundResource(android.R.color.transparent);
		stickerPriceFrame.setBackgroundResource(R.drawable.pc_sticker_thumbnail_price_bg);
		stickerPriceView.setTextColor(getResources().getColor(R.color.lorlato_green));
		stickerIABPriceView.setTextColor(getResources().getColor(R.color.lorlato_green));
	}
	
	public void displayAsStickerPack() {
		isContentGroup = true;
		rootView.setBackgroundResource(R.drawable.pc_sticker_thumbnail_pack_bg);
		sticker.setBackgroundResource(R.color.lorlato_white);
		stickerPriceFrame.setBackgroundResource(R.drawable.pc_sticker_thumbnail_pack_price_bg);
		stickerPriceView.setTextColor(getResources().getColor(R.color.lorlato_white));
		stickerIABPriceView.setTextColor(getResources().getColor(R.color.lorlato_white));
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// These lookups expect every id in the thumbnail layout; the setVisibility calls below
		// would throw if one were missing.
		rootView = (ViewGroup) findViewById(R.id.pc_sticker_thumbnail_root);
		
		highlightBg = findViewById(R.id.highlight_bg);
		highlightBg.setVisibility(View.INVISIBLE);
		
		sticker = (PicoSticker) findViewById(R.id.picosticker);
		stickerPriceView = (TextView) findViewById(R.id.textview_sticker_price);
		stickerPriceContainer = (LinearLayout) findViewById(R.id.pc_sticker_price_container);
		stickerIABPriceView = (TextView) findViewById(R.id.textview_sticker_iab_price);
		stickerIABPriceView.setVisibility(View.INVISIBLE);
		stickerPriceFrame = (FrameLayout) findViewById(R.id.pc_sticker_price_frame);
		
		progressBar = (ProgressBar) findViewById(R.id.loading_indicator);
		progressBar.setVisibility(View.INVISIBLE);
		
		coinIconView = (ImageView) findViewById(R.id.pc_sticker_thumbnail_price_icon);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view, which
		// ACTION_UP needs in order to arrive.
		boolean retVal = true;
		
	    // The masked action drops the pointer index, so the cases below match for any pointer.
	    switch (MotionEventCompat.getActionMasked(event)) {

	    case MotionEvent.ACTION_DOWN:
	    	setHighlighted(true);
	        break;

	    case MotionEvent.ACTION_UP:
	    	setHighlighted(false);
	    	// Any ACTION_UP counts as a tap; the code does not check where the pointer was lifted.
	    	dispatchTapped();
	    	break;
	    case MotionEvent.ACTION_CANCEL:
	    case MotionEvent.ACTION_OUTSIDE:
	    	setHighlighted(false);
	    	break;
	    	
	    default:
	    	// Other actions, such as moves, go to the LinearLayout handler, and its result is
	    	// returned.
	    	retVal = super.onTouchEvent(event);
	    }

	    return retVal;
	}
	
	private void dispatchTapped() {
		// A tap is reported only when the sticker has content and a listener is set; otherwise it
		// is ignored.
		if (sticker != null) {
			if (sticker.getContent() != null) {
				if (onTapListener != null) {
					PCContent content = sticker.getContent();
					onTapListener.onTapped(this, content.getContent_id(), content.getName());
				}
			}
		}
	}
	
	// Deep copy through a JSON round trip; returns null if serialization fails
	private IPCData cloneIPCData(IPCData target) {
		IPCData clone = null;
		
		// The parser needs the concrete class to rebuild the object, so the branch picks PCContent
		// or PCContentGroup from isContentGroup.
		if (!target.isContentGroup()) {
			PCContent clonedContent;
			try {
				clonedContent = (PCContent) PCModelObjectParser.objectFromJsonString(
						PCModelObjectParser.jsonStringFromObject((PCContent) target), PCContent.class);
				if (clonedContent != null) {
					clone = clonedContent;
				}
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			PCContentGroup clonedContentGroup;
			try {
				clonedContentGroup = (PCContentGroup) PCModelObjectParser.objectFromJsonString(
						PCModelObjectParser.jsonStringFromObject((PCContentGroup) target), PCContentGroup.class);
				if (clonedContentGroup != null) {
					clone = clonedContentGroup;
				}
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return clone;
	}
}
