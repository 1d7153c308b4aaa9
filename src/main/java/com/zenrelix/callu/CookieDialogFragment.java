/*
 * Shows a dialog that the user can't dismiss, holding the cookie policy text, and records consent
 * through CookiePolicy when the positive button is pressed. Tapping the message opens the full
 * terms instead.
 */
package com.zenrelix.callu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

public class CookieDialogFragment extends DialogFragment {

    public static final String TAG = "CookieDialogFragment";

    public static CookieDialogFragment newInstance() {
        return new CookieDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View rootView = getActivity().getLayoutInflater().inflate(
                R.layout.eu_cookie_dialog, null);

        TextView messageTextView = (TextView) rootView.findViewById(R.id.eu_message);
        // The policy text is HTML, so it is rendered into styled text before Linkify turns plain
        // addresses and URLs into links.
        messageTextView.setText(Html.fromHtml(CookiePolicy.getPolicyText(activity), null, null));
        messageTextView.setOnClickListener(seeMoreLink);

        Linkify.addLinks(messageTextView, Linkify.ALL);

        builder.setView(rootView);

        builder.setTitle(R.string.eu_consent_title);
        builder.setPositiveButton(R.string.consent_ok_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Pressing the positive button is the only way out of the dialog, so consent is
                // stored here.
                CookiePolicy.setTermsAccepted(getActivity());
            }
        });

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        // DialogFragment applies its own cancelable flag to the dialog, so without this call the
        // dialog could be made cancelable again.
        setCancelable(false);

        return dialog;
    }

    private View.OnClickListener seeMoreLink = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CookiePolicy.showTosDetails(getActivity());
        }
    };
}
