/*
 * Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif:android-gif-drawable:1.2.6
 * is served, but decodes in native .so files that do not exist for the JVM). It shows the GIF's
 * frames with the platform's Movie decoder, or its first frame through BitmapFactory where Movie
 * cannot decode it.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;

public class GifDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Movie movie;
    private final Bitmap firstFrame;
    private final long startTime = SystemClock.uptimeMillis();
    private boolean running = true;

    public GifDrawable(byte[] bytes) throws IOException {
        Movie decoded = Movie.decodeByteArray(bytes, 0, bytes.length);
        movie = (decoded != null && decoded.width() > 0) ? decoded : null;
        // A still image that BitmapFactory can read, such as a PNG, shows here as one frame,
        // whereas the library's GifDrawable throws GifIOException on data that is not a GIF.
        firstFrame = (movie == null) ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        if (movie == null && firstFrame == null) {
            throw new IOException("GIF cannot be decoded");
        }
    }

    /** Freezes the animation on its current frame. */
    public void stop() {
        running = false;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (movie == null) {
            canvas.drawBitmap(firstFrame, null, bounds, paint);
            return;
        }
        if (running && movie.duration() > 0) {
            // This loops without end, whereas the library's GifDrawable stops after the GIF's own
            // loop count.
            movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % movie.duration()));
        }
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) movie.width(), bounds.height() / (float) movie.height());
        movie.draw(canvas, 0, 0, paint);
        canvas.restore();
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return movie != null ? movie.width() : firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie != null ? movie.height() : firstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
