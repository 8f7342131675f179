package com.elvalio.itelmobiledialer.ims.back;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.util.EmoticonResources;

/**
 * The emoticons over the input on large screens, with a button that picks a contact to chat with
 * (the picker opens once the popup has closed).
 */
class EmoticonPopup extends PopupWindow {
	EmoticonPopup(final SendMessageActivity activity) {
		super(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		GridView grid = new GridView(activity);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(activity.popupMargin * 10);
		grid.setAdapter(new EmoticonAdapter(activity, EmoticonResources.emoticons));
		layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		Button pickContact = new Button(activity);
		pickContact.setText(com.draronia.zipt.R.string.pick_contact);
		pickContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendMessageActivity.pickContactPending = true;
				dismiss();
			}
		});
		layout.addView(pickContact);
		setContentView(layout);
		// as wide as the screen less the margins, as high as it is lifted over the input
		setWidth(activity.getResources().getDisplayMetrics().widthPixels - 2 * activity.popupMargin);
		setHeight(-activity.popupYOffset);
		setFocusable(true);
	}
}
