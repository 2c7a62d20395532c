/*
 * Static helpers for an upgrade prompt: a check for whether a package is installed, and a builder
 * for an alert dialog. The dialog's positive button opens the full version's store listing in a
 * new task, and its negative button only dismisses it. The show overloads build the dialog and
 * display it at once, with or without a custom body view.
 */
package com.dorridex.fireworkstouchfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class TrialDialog {

	private TrialDialog() {
	}

	public static boolean isApplicationIstalledByPackageName(
			final AppCompatActivity activity, String packageName) {
		// Every installed package is scanned in turn; a null list or a null name returns false
		// before the loop.
		List<PackageInfo> packList = activity.getPackageManager()
				.getInstalledPackages(0);
		if (packList == null || packageName == null)
			return false;
		for (PackageInfo p : packList) {
			String name = p.packageName;
			if (packageName.equals(name))
				return true;
		}
		return false;
	}

	public static AlertDialog getTrialDialog(final AppCompatActivity activity,
			View trialnotice) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(activity)
				.setTitle("Paid Version Feature")
				.setPositiveButton("Buy Full Version",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// fall back to the web store page if no market app handles the link
								try{
									intent.setData(Uri
											.parse("market://details?id=com.dorridex.fireworkstouch"));
									// Any exception from starting the first intent, such as no app
									// being able to handle it, sends control to the catch.
									activity.startActivity(intent);
								}catch(Exception e){
									intent.setData(Uri
											.parse("http://play.google.com/store/apps/details?id=com.dorridex.fireworkstouch"));
									activity.startActivity(intent);
								}
							}
						}).setNegativeButton("Cancel", null);
		// A supplied view replaces the default message string entirely.
		if (trialnotice == null)
			alertbox.setMessage(R.string.trial_msg);
		else
			alertbox.setView(trialnotice);
		return alertbox.create();
	}

	public static void show(AppCompatActivity activity, View trialnotice) {
		AlertDialog dialog = getTrialDialog(activity, trialnotice);
		dialog.show();
	}

	public static void show(AppCompatActivity activity) {
		show(activity, null);
	}
}
