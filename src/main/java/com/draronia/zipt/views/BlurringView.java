package com.draronia.zipt.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred, tinted copy of the part of another view that lies under it. The other view is
 * drawn scaled down into a small bitmap, box-blurred there and drawn back scaled up, with the
 * overlay colour on top. Call invalidate() when the blurred view changes.
 */
public class BlurringView extends View {

    private static final int DOWNSAMPLE_FACTOR = 8;
    private static final int BLUR_RADIUS = 3;

    private View blurredView;
    private int overlayColor = 0xAAFFFFFF;

    private Bitmap bitmapToBlur;
    private Canvas blurringCanvas;
    private int[] pixels;
    private int[] buffer;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect destRect = new Rect();
    private final int[] myLocation = new int[2];
    private final int[] blurredLocation = new int[2];
    private boolean isDrawing = false;

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    public void setOverlayColor(int color) {
        this.overlayColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The blurred view may contain this view; drawing it from here would come back here.
        if (blurredView == null || isDrawing || getWidth() == 0 || getHeight() == 0) {
            canvas.drawColor(overlayColor);
            return;
        }
        isDrawing = true;
        try {
            prepareBitmap();

            getLocationOnScreen(myLocation);
            blurredView.getLocationOnScreen(blurredLocation);

            bitmapToBlur.eraseColor(0);
            blurringCanvas.save();
            blurringCanvas.scale(1f / DOWNSAMPLE_FACTOR, 1f / DOWNSAMPLE_FACTOR);
            // Only the part of the blurred view under this view ends up in the bitmap.
            blurringCanvas.translate(blurredLocation[0] - myLocation[0] - blurredView.getScrollX(),
                    blurredLocation[1] - myLocation[1] - blurredView.getScrollY());
            blurredView.draw(blurringCanvas);
            blurringCanvas.restore();

            boxBlur();

            destRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmapToBlur, null, destRect, bitmapPaint);
            canvas.drawColor(overlayColor);
        } finally {
            isDrawing = false;
        }
    }

    private void prepareBitmap() {
        int width = Math.max(1, getWidth() / DOWNSAMPLE_FACTOR);
        int height = Math.max(1, getHeight() / DOWNSAMPLE_FACTOR);
        if (bitmapToBlur == null || bitmapToBlur.getWidth() != width || bitmapToBlur.getHeight() != height) {
            bitmapToBlur = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            blurringCanvas = new Canvas(bitmapToBlur);
            pixels = new int[width * height];
            buffer = new int[width * height];
        }
    }

    /**
     * Box blur of the small bitmap: a horizontal pass into buffer, then a vertical pass back.
     */
    private void boxBlur() {
        int width = bitmapToBlur.getWidth();
        int height = bitmapToBlur.getHeight();
        bitmapToBlur.getPixels(pixels, 0, width, 0, 0, width, height);
        blurPass(pixels, buffer, width, height, 1, width);
        blurPass(buffer, pixels, height, width, width, 1);
        bitmapToBlur.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each pixel with its BLUR_RADIUS neighbours along one direction. "length" pixels a
     * line, "lines" lines; step is the index distance between neighbours, lineStep between lines.
     */
    private static void blurPass(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                int from = Math.max(0, i - BLUR_RADIUS);
                int to = Math.min(length - 1, i + BLUR_RADIUS);
                for (int k = from; k <= to; k++) {
                    int color = in[base + k * step];
                    a += (color >>> 24);
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                    count++;
                }
                out[base + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
