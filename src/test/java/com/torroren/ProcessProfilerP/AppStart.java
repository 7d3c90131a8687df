/*
 * Starts from a fresh Host, launches BigBrotherActivity and passes start.millis to Host.run (4000
 * unless set as a system property), then dumps the activity window and every dialog still showing.
 * printTexts walks the view tree depth first in child order and prints each visible text. save
 * renders a view into a PNG, measuring the view first if it has no size.
 */
package com.torroren.ProcessProfilerP;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: opens the launcher activity as Android would (launcher intent, services, battery
 * broadcast), writes pictures of the screen to target/start*.png and prints its visible texts.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@After
	public void tearDown() {
		// JUnit runs this after the test even when the test fails, so the host is always shut
		// down.
		Host.shutdown();
	}

	@Test
	public void start() throws IOException {
		Host.fresh();
		BigBrotherActivity activity = Host.launch().get();
		Host.run(Long.getLong("start.millis", 4000));

		System.out.println("== screen: " + activity.getTitle());
		printTexts(activity.getWindow().getDecorView());
		save(activity.getWindow().getDecorView(), "target/start.png");
		int n = 0;
		// Dialogs in the list that are no longer showing are skipped, and n counts only the rest,
		// so the files are start-dialog1.png, start-dialog2.png and so on without gaps.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				n++;
				System.out.println("== dialog " + n);
				printTexts(dialog.getWindow().getDecorView());
				save(dialog.getWindow().getDecorView(), "target/start-dialog" + n + ".png");
			}
		}
	}

	static void printTexts(View view) {
		// A view that is not VISIBLE is skipped along with all its children, so text inside a GONE
		// or INVISIBLE parent is never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Null or empty texts print nothing. Because of the else-if, a view that is a TextView is
		// never handled as a bar.
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				System.out.println(text);
			}
		} else if (view instanceof TextProgressBar) {
			// the status line drawn over the progress bar
			System.out.println(MainScreenTest.barText(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	static void save(View view, String path) throws IOException {
		// A view that was never laid out is measured at most 1080 by 1920 pixels and laid out at
		// its measured size.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		// Each side is at least 1 pixel because a bitmap cannot be created with a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Creates the target directory if it is missing, so the write does not fail on a clean
		// checkout.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
