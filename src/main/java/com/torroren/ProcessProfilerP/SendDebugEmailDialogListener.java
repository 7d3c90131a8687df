/*
 * Runs on the confirmation's yes button. It builds a send intent to a fixed recipient, with a
 * SystemInfo report as the body and a log file from external storage as the attachment, then opens
 * a chooser. If the log file is absent, it shows only a toast.
 */
package com.torroren.ProcessProfilerP;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.torroren.ProcessProfilerP.data.SystemInfo;

import java.io.File;

final class SendDebugEmailDialogListener implements
		DialogInterface.OnClickListener {
	final EmailDebugFileClickListener owner;

	SendDebugEmailDialogListener(EmailDebugFileClickListener parent) {
		this.owner = parent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		// The message/rfc822 type limits the chooser to apps that handle email.
		emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "CPU Monitor - Device Debug File");
		// The report is built before the file check, so it is generated even when no mail is sent.
		String msg = SystemInfo.buildReport(this.owner.activity);
        emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cpuhistorianp.log";
        File attachmentFile = new File(filePath);
        if(attachmentFile.exists()) {
        	emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
			try {
				// The chooser lets the user pick the mail app. If no app can take the intent,
				// ActivityNotFoundException is shown in a short toast instead of crashing.
				owner.activity.startActivity(Intent.createChooser(emailIntent,
				        "Send mail..."));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(owner.activity, "An error occurred:" + e.getMessage(), Toast.LENGTH_SHORT).show();
				
			}
        } else {
    		msg = "Unable to find debug file. There are no signs of app malfunction.";
    		Toast.makeText(owner.activity, msg, Toast.LENGTH_LONG).show();
        }
			        
	}
}
