/*
 * Copies plain text to the system clipboard and reads it back. Below API 11 (Honeycomb) it uses
 * the legacy text ClipboardManager; from API 11 on it uses the content ClipboardManager with
 * ClipData.
 */
package com.zenrelix.lib.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;

public class ClipboardHandler {

	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	@TargetApi(11)
	public static void putText(Context context, String text) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The first argument is only the clip's label; the text itself becomes the clip's
			// single plain-text item.
			ClipData clip = ClipData.newPlainText("simple text", text);
			clipboard.setPrimaryClip(clip);
		}
	}

	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	@TargetApi(11)
	public static String getText(Context context) {
		// Starts empty so callers get an empty string, not null, when the clipboard holds no text.
		String clipboard = "";
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager compatClipManager = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (compatClipManager.getText() != null) {
				clipboard = compatClipManager.getText().toString();
			}

		} else {
			// Access clipboard
			android.content.ClipboardManager clipManager = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// getText can be null when the clipboard has no text, so it is checked before toString
			// is called.
			if (clipManager.getText() != null) {
				clipboard = clipManager.getText().toString();
			}
		}
		return clipboard;
	}
}
