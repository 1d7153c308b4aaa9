/*
 * Shows or hides the soft keyboard for a given view through InputMethodManager, printing any
 * exception instead of rethrowing it.
 */
package com.zenrelix.lib.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// Show and hide soft input keyboard
public class KeyboardHelper {

	public static void showKeyboard(Context context, View inputView) {
		InputMethodManager mgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			mgr.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void hideKeyboard(Context context, View inputView) {
		InputMethodManager mgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// Hides only while the view has focus; the view's window token tells the manager which
			// window's keyboard to close.
			if (inputView.hasFocus()) {
				mgr.hideSoftInputFromWindow(inputView.getWindowToken(), 0);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
