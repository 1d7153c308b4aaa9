/*
 * Shows an indeterminate progress dialog whose title, message and cancel flag travel in the
 * fragment arguments. Use newInstance, so the dialog rebuilds from the same values after
 * recreation.
 */
package com.zenrelix.callu;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment newInstance(int title, int message, boolean cancelable) {
		ProgressDialogFragment f = new ProgressDialogFragment();

		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		args.putBoolean("cancelable", cancelable);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		boolean cancelable = getArguments().getBoolean("cancelable");

		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		// A title of 0 or less means no title, but the message id is always resolved and must name
		// a valid string.
		if (title > 0) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(getString(message));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(cancelable);
		// For a DialogFragment the fragment's own flag governs dismissal, so it is set alongside
		// the dialog's.
		setCancelable(cancelable);

		return progressDialog;
	}
}
