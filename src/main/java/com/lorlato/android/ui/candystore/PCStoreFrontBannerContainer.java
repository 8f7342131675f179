/*
 * Wraps a banner image view with a progress spinner that is shown while a banner loads and hidden
 * when the image view reports success or failure. A container is built by inflating a layout
 * through newInstance, and onFinishInflate then finds the two children, so load works only on an
 * inflated container. The caller's listener gets whichever outcome the image view reports.
 */
package com.lorlato.android.ui.candystore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorlato.android.data.PCEventBannerInfo;
import com.lorlato.android.ui.R;

public class PCStoreFrontBannerContainer extends RelativeLayout {

    /**
     * Adds no members, so a container listener carries exactly the image view's two callbacks
     * under this class's name.
     */
    public static interface LoadBannerListener extends PCStoreFrontBannerView.LoadBannerListener {

    }

    private PCStoreFrontBannerView bannerView;
    ProgressBar progressBar;
    public PCStoreFrontBannerView getBannerView() {
        return bannerView;
    }




    /**
     * Returns null for a null context. The parent only supplies layout params, because
     * attachToRoot is false and the caller adds the view itself; the cast relies on the layout's
     * root being this class.
     */
    public static PCStoreFrontBannerContainer newInstance(Context appContext, ViewGroup parentContainer) {
        if(appContext == null) return null;
        LayoutInflater layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (PCStoreFrontBannerContainer) layoutInflater.inflate(R.layout.layout_pc_storefront_banner_container, parentContainer, false);
    }


    public PCStoreFrontBannerContainer(Context context) {
        this(context, null);
    }

    public PCStoreFrontBannerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PCStoreFrontBannerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so they are looked up here rather than in the
        // constructors; the spinner starts hidden until load is called.
        bannerView = (PCStoreFrontBannerView) findViewById(R.id.pc_storefront_banner_view);
        progressBar = (ProgressBar) findViewById(R.id.pc_storefront_banner_progress);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void load(PCEventBannerInfo bannerInfo, final LoadBannerListener loadBannerListener) {
        if (bannerInfo != null) {
            progressBar.setVisibility(View.VISIBLE);
            // The wrapper hides the spinner on either outcome before forwarding, and the caller's
            // listener may be null.
            bannerView.load(bannerInfo, new PCStoreFrontBannerView.LoadBannerListener() {
                @Override
                public void onBannerLoadSuccess(PCStoreFrontBannerView bannerView) {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (loadBannerListener != null){
                        loadBannerListener.onBannerLoadSuccess(bannerView);
                    }
                }

                @Override
                public void onBannerLoadFail(PCStoreFrontBannerView bannerView) {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (loadBannerListener != null){
                        loadBannerListener.onBannerLoadFail(bannerView);
                    }
                }
            });
        } else {
            // A null banner is reported as a failure at once, without showing the spinner.
            loadBannerListener.onBannerLoadFail(bannerView);
        }
    }
}
