/*
 * Builds the onboarding activity, gives its decor view a full measure and layout pass at the
 * display's size, and draws it into a bitmap that is written out as a PNG. It then walks the view
 * tree for visible texts, prints them and asserts that two expected lines are among them. The
 * store server is started before anything else and stopped in a finally block.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signup.OnboardingActivity;
import com.lorlato.android.stub.StoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The dialer's start command: `mvn -o test -Dtest=StartDialer`. Starts the switch and the sticker
 * store stand-ins, opens the launcher screen, saves it to target/dialer-start.png and prints its
 * texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDialer extends DialerTestBase {

	@Test
	public void start() throws Exception {
		// The server is stopped in the finally below, so it also stops when an assertion fails or
		// the file cannot be written.
		StoreServer store = StoreServer.start();
		try {
			startService();
			OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
			idle();
			View decor = activity.getWindow().getDecorView();
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			// EXACTLY specs force the decor to the whole display; without this measure and the
			// layout after it the views keep zero size and the canvas stays blank.
			decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
			// The bitmap has the same size as the laid-out decor, so the whole screen fits and
			// nothing is scaled.
			Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and the target directory must already
			// exist or FileOutputStream throws FileNotFoundException.
			File png = new File("target/dialer-start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			List<String> texts = new ArrayList<>();
			collectTexts(decor, texts);
			System.out.println("Screen " + activity.getClass().getSimpleName() + " (" + png + "):");
			for (String text : texts) {
				System.out.println("  " + text);
			}
			// contains compares whole strings, so each expected text must be the full text of one
			// TextView.
			assertTrue(texts.contains("Cheap calls to any phone"));
			assertTrue(texts.contains("Sign up"));
		} finally {
			store.stop();
		}
	}

	/**
	 * Walks depth first and collects texts in tree order; a view that is not VISIBLE (INVISIBLE or
	 * GONE) is skipped along with its whole subtree.
	 */
	private static void collectTexts(View view, List<String> into) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextView subclasses, so their texts are collected too; empty
		// texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}
}
