/*
 * Dialog without a title bar that shows a bundled HTML page in a WebView plus buttons chosen by
 * its type code. The constructor records the owner activity and type; onCreate inflates
 * custom_dialog, wires the buttons for types 2 to 5 to this class as listener, and loads the asset
 * page for that type. The yes and donate buttons both open BigBrotherActivity.marketUrl through an
 * ACTION_VIEW intent started from the owner activity.
 */
package com.torroren.ProcessProfilerP;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

public final class InfoWebDialog extends Dialog
    implements android.view.View.OnClickListener
{

    public Activity activity;
    public Button donateButton;
    public Button noButton;
    public int type;
    public Button yesButton;

    public final void onClick(View view)
    {
        if (view.getId() == R.id.btn_yes)
        {
            // ACTION_VIEW lets the system choose the app that opens the market URL, started from
            // the owning activity rather than the dialog.
            android.content.Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BigBrotherActivity.marketUrl));
            activity.startActivity(intent);
            dismiss();
        } else
        if (view.getId() == R.id.btn_no)
            dismiss();
        else
        if (view.getId() == R.id.btn_donate)
        {
            android.content.Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BigBrotherActivity.marketUrl));
            activity.startActivity(intent);
            dismiss();
        }
        // Reached after every branch, so any click, even on an id matched above or none, ends with
        // the dialog closed.
        dismiss();
    }

    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        // For type 2 the donate button is looked up and wired only when
        // BigBrotherActivity.isLimitedVersion is set; otherwise it gets no listener.
        if (type == 2)
        {
            yesButton = findViewById(R.id.btn_yes);
            noButton = findViewById(R.id.btn_no);
            if (BigBrotherActivity.isLimitedVersion)
            {
                donateButton = findViewById(R.id.btn_donate);
                donateButton.setOnClickListener(this);
            }
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
        } else
        if (type == 3 || type == 4)
        {
            yesButton = findViewById(R.id.btn_yes);
            noButton = findViewById(R.id.btn_no);
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
            // Types 3 and 4 follow the same rule: donate is wired only in the limited version.
            if (BigBrotherActivity.isLimitedVersion)
            {
                donateButton = findViewById(R.id.btn_donate);
                donateButton.setOnClickListener(this);
            }
        } else
        if (type == 5)
        {
            yesButton = findViewById(R.id.btn_yes);
            noButton = findViewById(R.id.btn_no);
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
            // Type 5 wires the donate button whatever isLimitedVersion holds.
            donateButton = findViewById(R.id.btn_donate);
            donateButton.setOnClickListener(this);
        }
        WebView webview = findViewById(R.id.webView1);
        webview.setHorizontalScrollBarEnabled(false);
        // A type outside 2 to 5 loads no page and leaves every button without a listener, so
        // nothing but the system can close the dialog.
        if (type == 2)
            webview.loadUrl("file:///android_asset/notesp.html");
        else
        if (type == 3)
            webview.loadUrl("file:///android_asset/samples.html");
        else
        if (type == 4)
            webview.loadUrl("file:///android_asset/sampledetail.html");
        else
        if (type == 5)
            webview.loadUrl("file:///android_asset/donation.html");
    }

    public InfoWebDialog(Activity owner, int dialogType)
    {
        super(owner);
        type = 0;
        activity = owner;
        // The earlier 0 is overwritten here, so type always ends up equal to dialogType.
        type = dialogType;
    }
}
