/*
 * Builds and shows an AlertDialog that asks the user to rate the app and, on Rate, opens the app's
 * store page. The show overloads and the two-argument getRateDialog pass null for the missing view
 * and listener, so every path ends in the three-argument builder.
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

public class RateDialog {
	private RateDialog() {}

	/**
	 * Scans the installed package list for an exact match of name, and returns false when the list
	 * or the name is null.
	 */
	public static boolean isApplicationIstalledByPackageName(AppCompatActivity mainActivity, String name) { 
		List<PackageInfo> packInfo = mainActivity.getPackageManager().getInstalledPackages(0); 
		if (packInfo != null && name != null) { 
			for (PackageInfo pi : packInfo) { 
				if (name.equals(pi.packageName)) return true;
			}
		}
		return false;
	}
	
	public static AlertDialog getRateDialog(final AppCompatActivity mainActivity, View view, final DialogInterface.OnClickListener positiveListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity)
			.setTitle("Rate us")
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The market: URI needs an app that handles it; if starting that activity
					// throws, the same page is opened over http instead.
					try {
						intent.setData(Uri.parse("market://details?id=com.dorridex.fireworkstouchfree"));
						mainActivity.startActivity(intent);
					}
					catch (Exception e) {
						intent.setData(Uri.parse("http://market.android.com/details?id=com.dorridex.fireworkstouchfree"));
						mainActivity.startActivity(intent);
					}
					// The caller's listener runs only after the store page has been started;
					// Cancel just closes the dialog.
					if (positiveListener != null) positiveListener.onClick(dialog, which);
				}
			})
			.setNegativeButton("Cancel", null);

		// A custom view replaces the default message from R.string.rate_msg.
		if (view == null) builder.setMessage(R.string.rate_msg);
		else builder.setView(view);
		
		return builder.create();
	}
	public static AlertDialog getRateDialog(final AppCompatActivity mainActivity, View view) {
		return getRateDialog(mainActivity, view, null);
	}
	
	public static void show(final AppCompatActivity mainActivity, View view, final DialogInterface.OnClickListener positiveListener) {
		getRateDialog(mainActivity, view, positiveListener).show();
	}
	public static void show(final AppCompatActivity mainActivity, View view) {
		getRateDialog(mainActivity, view).show();
	}
	public static void show(final AppCompatActivity mainActivity) {
		show(mainActivity, null);
	}
}
