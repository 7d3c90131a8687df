/*
 * Shows an about screen: the layout's web view loads the page at BigBrotherActivity.notesUrl under
 * a styled action bar with no up arrow, and both the optional button and any menu item leave the
 * screen.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

@SuppressLint("NewApi")
public class AboutActivity extends Activity {

	/**
	 * Stays null when the layout has no btn_no view, in which case no click listener is attached.
	 */
	public Button noButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);

		// Action bar styling is best effort: getActionBar() can return null, and any resulting
		// exception is only logged so the web view below still loads.
		try {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(R.string.app_name);
			
			Drawable background = getResources().getDrawable(R.drawable.actionbar_background);
			actionBar.setBackgroundDrawable(background);
			actionBar.setDisplayShowTitleEnabled(true);
			
			// A transparent drawable in place of the icon hides it while the title stays visible.
			ColorDrawable transparentColor = new ColorDrawable(getResources().getColor(
					android.R.color.transparent));
			actionBar.setIcon(transparentColor);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
		}
		WebView webView = findViewById(R.id.webView1);
		webView.setHorizontalScrollBarEnabled(false);
		webView.loadUrl(BigBrotherActivity.notesUrl);
		
		noButton = findViewById(R.id.btn_no);
		if (noButton != null) {
			noButton.setOnClickListener(new AboutBackClickListener(this));
		}
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// every menu item goes back
		switch (item.getItemId()) {
		// Only a default branch exists, so every item, including home, goes back first and then
		// returns the superclass result.
		default:
			this.onBackPressed();
			return super.onOptionsItemSelected(item);
		}
	}

}
