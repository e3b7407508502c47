/*
 * Lets Unity code set and read the current activity window's screen brightness and copy plain text
 * to the clipboard. Each setter stores its argument in a static field and applies it inside a
 * Runnable posted to the UI thread.
 */
package com.callalin.axe.inhouse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class NConfiguration {

	static float brightness;
	static String clipboardText;
	
	/**
	 * The Runnable reads the static field when it runs, so if two calls happen before it runs,
	 * both runs apply the later value.
	 */
	public static void SetBrightness(float bright) {
		brightness = bright;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Activity activity = UnityPlayer.currentActivity;
				Window window = activity.getWindow();
				WindowManager.LayoutParams layoutpars = window
						.getAttributes();

				layoutpars.screenBrightness = brightness;

				window.setAttributes(layoutpars);
				Log.i("Unity", "screen brightness = " + brightness);
			}
		});
	}

	/**
	 * Reads the attributes on the caller's thread without posting to the UI thread, so a
	 * SetBrightness still queued there is not yet reflected.
	 */
	public static float GetBrightness() {
		Activity activity = UnityPlayer.currentActivity;
		Window window = activity.getWindow();
		WindowManager.LayoutParams layoutpars = window
				.getAttributes();

		return layoutpars.screenBrightness;
	}

	public static void SetClipboard(String text) {
        clipboardText = text;
        
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", clipboardText);
                clipboard.setPrimaryClip(clip);
                Log.i("Unity", "copy to clipboard = " + clipboardText );
            }
        });	    
	}
}
