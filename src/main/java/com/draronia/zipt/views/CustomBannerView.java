package com.draronia.zipt.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.draronia.zipt.R;
import com.draronia.zipt.TopUpActivity;

/**
 * The app's own ad banner, shown next to the ad network's AdView. It promotes the top-up offer
 * and opens the top-up screen on a tap. BaseActivity hides it while the device is offline.
 */
public class CustomBannerView extends FrameLayout {

    public CustomBannerView(Context context) {
        super(context);
        init(context);
    }

    public CustomBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_banner, this, true);
        if (isInEditMode())
            return;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, TopUpActivity.class));
            }
        });
    }
}
