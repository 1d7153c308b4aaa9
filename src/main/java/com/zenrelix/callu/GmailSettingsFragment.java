/*
 * Provides the settings screen for automatic Gmail sending: an enable switch, a Wi-Fi-only switch,
 * recipient, subject and body fields, and a button that sends a test mail. Turning the switch on
 * validates the recipient, empties the gmail queue file, schedules the cloud job, then picks an
 * account and checks access by listing its labels in MakeRequestTask. A successful check fills the
 * recipient with the account's own address and shows an authorized status. Any failure goes
 * through setError, which unchecks the switch, turns the feature off and cancels the job. All
 * settings live in the MainAppData singleton, and onDestroy saves the text fields back to it.
 */
package com.zenrelix.callu;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.model.Label;
import com.google.api.services.gmail.model.ListLabelsResponse;
import com.google.api.services.gmail.model.Message;
import com.zenrelix.common.CloudStartJobUtil;
import com.zenrelix.common.SendGmail;
import com.squareup.tape.QueueFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.MimeMessage;

/**
 * Any other instance of this fragment counts as a match in match(), and the two pending-task
 * callbacks do nothing.
 */
public class GmailSettingsFragment extends Fragment implements IRecFragment, IPendingTask {
    /**
     * Inflated layout from onCreateView, and every view field below is looked up from it, so none
     * of them exist before that call.
     */
    View root;

    /**
     * Master switch; setError and MakeRequestTask.onPostExecute detach its listener while changing
     * it, so a programmatic change does not rerun the enable or disable flow.
     */
    CheckBox chkEnabled;
    CheckBox chkWifiOnly;
    EditText edSendTo;
    EditText edSubject;
    EditText edText;
    Button btnTest;

    /**
     * setStatus keeps exactly one of these two panels visible at a time.
     */
    LinearLayout lnError;
    LinearLayout lnStatus;
    RelativeLayout rlProtected;
    TextView txtError;
    TextView txtStatus;
    ImageView iv;
    ProgressBar pb;

    /**
     * Used only to post MakeRequestTask's delayed authorization error one second after the consent
     * screen is started.
     */
    private Handler mHandlerPostInterstitial = new NotificationHandler(this);

    /**
     * The cast throws ClassCastException if the host activity is not a CallRecorder;
     * switchContent(null) hands control back to the host.
     */
    View.OnClickListener backClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CallRecorder callRecorder = (CallRecorder) getActivity();

            callRecorder.switchContent(null);
        }
    };


    /**
     * A valid recipient starts sendEmailTask with the progress status shown, while an invalid one
     * goes through setError, which turns the whole feature off, not just the field.
     */
    View.OnClickListener testClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String sRecepient = edSendTo.getText().toString();

                if (isValidEmail(sRecepient)) {
                    // The credential is pointed at the stored account before each send, so the
                    // test authenticates as the account last saved by the authorization flow.
                    mCredential.setSelectedAccountName(MainAppData.getInstance().getAutoGmailAccountName());
                    setStatus(false, R.string.sending_mail);
                    new sendEmailTask(mCredential).execute();
                } else {
                    setError(R.string.gmail_test_not_sent);
                    edSendTo.setError(getResources().getString(R.string.invalid_email_short));
                }
            } catch (Exception ex) {
                // Failures are only printed, and the status panel keeps whatever it last showed.
                ex.printStackTrace();
            }
        }
    };

    /**
     * Tints the header, icons, check boxes and test button with the theme's secondary colors. A
     * missing view throws, skips the remaining steps and is reported to Crashlytics.
     */
    private void setTheme() {
        try {
            RelativeLayout rl = (RelativeLayout) root.findViewById(R.id.gdriveback);
            rl.setBackgroundColor(MainAppData.getInstance().getSecondaryLightColor());

            ImageView iv = (ImageView) root.findViewById(R.id.ivback);
            iv.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            ImageView iven = (ImageView) root.findViewById(R.id.ivicon);
            iven.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            TextView tv = (TextView) root.findViewById(R.id.tvtitle);
            tv.setTextColor(MainAppData.getInstance().getSecondaryColor());

            CheckBox chk1 = (CheckBox) root.findViewById(R.id.gmail_check);
            ThemeUtils.setCheckbox(chk1);

            CheckBox chk2 = (CheckBox) root.findViewById(R.id.wifi_only_check);
            ThemeUtils.setCheckbox(chk2);

            Button btn = (Button)root.findViewById(R.id.test_gmail_button);
            ThemeUtils.setButton(btn, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied.
        root = inflater.inflate(R.layout.gmail_settings, null);

        LinearLayout btnBackPressed = (LinearLayout) root.findViewById(R.id.ll_title);
        btnBackPressed.setOnClickListener(backClicked);

        chkEnabled = (CheckBox) root.findViewById(R.id.gmail_check);
        chkWifiOnly = (CheckBox) root.findViewById(R.id.wifi_only_check);
        edSendTo = (EditText) root.findViewById(R.id.gmail_sendto);
        edSubject = (EditText) root.findViewById(R.id.gmail_subject);
        edText = (EditText) root.findViewById(R.id.gmail_text);
        lnError = (LinearLayout) root.findViewById(R.id.error);
        lnStatus = (LinearLayout) root.findViewById(R.id.status);
        btnTest = (Button) root.findViewById(R.id.test_gmail_button);
        txtError = (TextView) root.findViewById(R.id.error_message);
        txtStatus = (TextView) root.findViewById(R.id.status_message);
        pb = (ProgressBar) root.findViewById(R.id.status_progress);
        iv = (ImageView) root.findViewById(R.id.status_image);

        // Controls are filled before the theme is applied, and both run before mCredential exists,
        // so neither may touch the credential.
        initControls();
        setTheme();

        // Initialize credentials.
        mCredential = GoogleAccountCredential.usingOAuth2(getActivity().getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        // mCredential is ready from here on, and every listener and task that uses it can only run
        // after this return.
        return root;
    }

    /**
     * Null until onCreateView builds it with SCOPES and exponential back-off; later set to an
     * account either by the picker result or from the stored account name.
     */
    GoogleAccountCredential mCredential;

    /**
     * The account picker and authorization codes are passed to startActivityForResult and matched
     * in onActivityResult.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;


    /**
     * Single OAuth scope granting full mailbox access, handed to
     * GoogleAccountCredential.usingOAuth2.
     */
    private static final String SCOPES[] = { "https://mail.google.com/" };

    @Override
    public boolean match(Fragment other) {
        return (other instanceof GmailSettingsFragment);
    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public void onPendingTaskStatus(int status, int param1, int param2) {
    }


    /**
     * Attempt to call the API. If no account is selected yet, the account
     * picker is shown; if the device is offline, an error is shown.
     */
    private void getResultsFromApi() {
        // With no account on the credential, the picker runs first, and its result re-enters this
        // method from onActivityResult with the name set.
        if (mCredential.getSelectedAccountName() == null) {
            chooseAccount();
        } else {
            if (!isDeviceOnline()) {
                setError(R.string.not_online);
            } else {
                // The account is saved before the label check finishes, so even a failed check
                // leaves its name stored.
                MainAppData.getInstance().setAutoGmailAccountName(mCredential.getSelectedAccountName());
                new MakeRequestTask(mCredential).execute();
            }
        }
    }

    /**
     * Shows the account picker if Google Play Services are available,
     * otherwise shows the Google Play Services error dialog.
     */
    private void chooseAccount() {
        // Start a dialog from which the user can choose an account
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        // The picker needs Google Play Services, so their availability is checked first.
        int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(getActivity());

        if (connectionStatusCode != ConnectionResult.SUCCESS) {
            // The dialog uses request code 0, which onActivityResult does not handle, so nothing
            // resumes after it closes.
            Dialog dialog = apiAvailability.getErrorDialog(
                    getActivity(),
                    connectionStatusCode,
                    0);
            dialog.show();
        } else {
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(
                    mCredential.newChooseAccountIntent(),
                    REQUEST_ACCOUNT_PICKER);
        }
    }

    /**
     * Called when an activity launched here (specifically, AccountPicker
     * and authorization) exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode code indicating which activity result is incoming.
     * @param resultCode  code indicating the result of the incoming
     *                    activity result.
     * @param data        Intent (containing result data) returned by incoming
     *                    activity result.
     */
    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // A chosen account is saved both in MainAppData and on the credential, then the
                // check is retried with it.
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        MainAppData.getInstance().setAutoGmailAccountName(accountName);
                        mCredential.setSelectedAccountName(accountName);
                        getResultsFromApi();
                    }
                }

                // The switch is unchecked with its listener still attached, so the unchecked
                // branch runs: it clears the stored account, turns the feature off, cancels the
                // job and disables the test button.
                if(resultCode == Activity.RESULT_CANCELED) {
                    if (chkEnabled != null) {
                        chkEnabled.setChecked(false);
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                // After the consent screen returns OK, the label check is run again, and a success
                // re-checks the switch in onPostExecute even though the delayed error may already
                // have unchecked it.
                if (resultCode == Activity.RESULT_OK) {
                    getResultsFromApi();
                }
                break;
        }
    }

    /**
     * Checks whether the device currently has a network connection.
     *
     * @return true if the device has a network connection, false otherwise.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    private void initControls() {
        boolean m = MainAppData.getInstance().getUseAutoGmail();
        // Checked states are restored before the listeners are attached, so restoring them does
        // not trigger the enable flow.
        chkEnabled.setChecked(m);
        chkWifiOnly.setChecked(MainAppData.getInstance().getUseAutoGmailWifiOnly());

        chkEnabled.setOnCheckedChangeListener(m_checkboxlistener);
        chkWifiOnly.setOnCheckedChangeListener(m_checkboxlistener);

        edSendTo.setText(MainAppData.getInstance().getAutoGmailSendTo());

        // An empty stored recipient is accepted, and a non-empty invalid one turns the feature
        // off. The stored value is dereferenced here, so it must be non-null.
        if(!isValidEmail(MainAppData.getInstance().getAutoGmailSendTo()) &&
                MainAppData.getInstance().getAutoGmailSendTo().length() > 0) {
            setError(R.string.invalid_email);
            edSendTo.setError(getResources().getString(R.string.invalid_email_short));
        }

        edSubject.setText(MainAppData.getInstance().getAutoGmailSubject());
        edText.setText(MainAppData.getInstance().getAutoGmailMessage());
        btnTest.setOnClickListener(testClicked);
        // The test button is usable only while auto-send is on.
        btnTest.setEnabled(chkEnabled.isChecked());
    }

    /**
     * Shared by both check boxes, which it tells apart by view id.
     */
    CompoundButton.OnCheckedChangeListener m_checkboxlistener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (buttonView.getId() == R.id.gmail_check) {

                if (!isChecked) {
                    // Turning the switch off clears the stored account name and cancels the job
                    // only if CloudStartJobUtil reports one to cancel.
                    MainAppData.getInstance().setAutoGmailAccountName("");
                    MainAppData.getInstance().setUseAutoGmail(false);
                    Context context = getActivity();

                    if (CloudStartJobUtil.shouldCancelJob(context)) {
                        CloudStartJobUtil.cancelJob(context);
                    }
                    if(btnTest != null) {
                        btnTest.setEnabled(false);
                    }
                } else {
                    // Any earlier error is hidden before the recipient is checked again.
                    lnError.setVisibility(View.GONE);

                    String sto = edSendTo.getText().toString();
                    // An empty recipient passes here; a successful check later fills it with the
                    // account address.
                    if(!isValidEmail(sto) && sto.length() != 0) {
                        setError(R.string.invalid_email);
                        edSendTo.setError(getResources().getString(R.string.invalid_email_short));
                    } else {

                        // Enabling starts from an empty gmail queue file.
                        resetQueueFile();
                        MainAppData.getInstance().setUseAutoGmail(true);
                        Context context = getActivity();
                        // The job is scheduled before the account is verified; a failed check
                        // later cancels it through setError.
                        if (CloudStartJobUtil.shouldScheduleJob(context)) {
                            CloudStartJobUtil.scheduleJob(context);
                        }

                        // Either shows the account picker or verifies the already selected
                        // account.
                        getResultsFromApi();

                        if(btnTest != null) {
                            btnTest.setEnabled(true);
                        }
                    }
                }
            } else if(buttonView.getId() == R.id.wifi_only_check) {
                // Wi-Fi-only is just stored and has no effect on this screen.
                MainAppData.getInstance().setUseAutoGmailWifiOnly(isChecked);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Field values are saved on destroy, so edits made without leaving the screen are not
        // stored until then.
        super.onDestroy();

        MainAppData.getInstance().setAutoGmailSendTo(edSendTo.getText().toString());
        MainAppData.getInstance().setAutoGmailSubject(edSubject.getText().toString());
        MainAppData.getInstance().setAutoGmailMessage(edText.getText().toString());

        // Here an empty recipient also counts as invalid: with auto-send on and the field "",
        // isValidEmail("") is false, so the feature is switched off and a toast is shown.
        if(MainAppData.getInstance().getUseAutoGmail() && !isValidEmail(edSendTo.getText().toString())) {
            setError(R.string.invalid_email);
            Toast.makeText(getActivity(), getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opening a QueueFile creates the file if it is missing; if clear throws, close is skipped and
     * the error is only printed.
     */
    private void resetQueueFile() {
        try {
            File queueFile = new File(getActivity().getFilesDir(), "queue-file-gmail");
            QueueFile mQueue = new QueueFile(queueFile);
            mQueue.clear();
            mQueue.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setError(int resId) {
        // The listener is detached so that unchecking does not run the unchecked branch, which
        // would also clear the stored account name.
        chkEnabled.setOnCheckedChangeListener(null);
        chkEnabled.setChecked(false);
        chkEnabled.setOnCheckedChangeListener(m_checkboxlistener);

        setStatus(true, resId);

        MainAppData.getInstance().setUseAutoGmail(false);
        // Cancelling uses the application-wide instance rather than getActivity().
        CallRecorderApp rctx = CallRecorderApp.getInstance();

        if (CloudStartJobUtil.shouldCancelJob(rctx)) {
            CloudStartJobUtil.cancelJob(rctx);
        }

        if (btnTest != null) {
            btnTest.setEnabled(false);
        }
    }

    /**
     * Error messages go to the error panel; status messages go to the status panel, with a spinner
     * for sending_mail and the status image for every other message.
     */
    private void setStatus (boolean isError, int resId) {
        if(isError) {
            lnError.setVisibility(View.VISIBLE);
            lnStatus.setVisibility(View.GONE);
            txtError.setText(resId);
        } else {
            lnError.setVisibility(View.GONE);
            lnStatus.setVisibility(View.VISIBLE);
            if(resId == R.string.sending_mail) {
                pb.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
            } else {
                pb.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
            }
            txtStatus.setText(resId);
        }
    }

    /**
     * An asynchronous task that handles the Gmail API call.
     * Placing the API calls in their own task ensures the UI stays responsive.
     */
    private class MakeRequestTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Gmail client bound to the credential given to the constructor.
         */
        private com.google.api.services.gmail.Gmail mService = null;
        /**
         * Set only when the check throws, and read by onCancelled to choose between consent and
         * error.
         */
        private Exception mLastError = null;

        /**
         * Turns the feature off one second after the consent screen is launched; it is posted, and
         * the shown code never removes it.
         */
        final Runnable setErrorDelayed = new Runnable() {
            @Override
            public void run() {
                setError(R.string.authorization_error);
            }
        };

        /**
         * Built on the calling thread and reads app_name through getResources, so the fragment
         * must still be attached.
         */
        MakeRequestTask(GoogleAccountCredential credential) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mService = new com.google.api.services.gmail.Gmail.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName(getResources().getString(R.string.app_name))
                    .build();
        }

        /**
         * Background task to call Gmail API.
         *
         * @param params no parameters needed for this task.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any exception cancels the task, so AsyncTask calls onCancelled instead of
                // onPostExecute, and the returned false is never delivered.
                testApi();
            } catch (Exception e) {
                mLastError = e;
                e.printStackTrace();
                cancel(true);
                return false;
            }
            return true;
        }

        /**
         * Fetches the Gmail labels of the selected account to check that the
         * API can be accessed.
         *
         * @throws IOException
         */
        private void testApi() throws IOException {
            // "me" makes the Gmail API act for the signed-in account. The call succeeding is what
            // verifies access, and a null label list throws here and takes the same error path.
            String user = "me";
            List<String> labels = new ArrayList<String>();
            ListLabelsResponse listResponse =
                    mService.users().labels().list(user).execute();
            for (Label label : listResponse.getLabels()) {
                labels.add(label.getName());
            }
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Boolean output) {
            // Because failures cancel the task, this runs only after doInBackground returned true.
            Log.e("lala", "onPostExecute:res" + output);

            try {
                if (output == Boolean.TRUE) {
                    // Re-checking with the listener attached would rerun the enable flow, clearing
                    // the queue and starting another check.
                    chkEnabled.setOnCheckedChangeListener(null);
                    chkEnabled.setChecked(true);
                    chkEnabled.setOnCheckedChangeListener(m_checkboxlistener);

                    edSendTo.setText(MainAppData.getInstance().getAutoGmailAccountName());
                    MainAppData.getInstance().setAutoGmailSendTo(MainAppData.getInstance().getAutoGmailAccountName());

                    MainAppData.getInstance().setUseAutoGmail(true);

                    Context context = getActivity();

                    if (CloudStartJobUtil.shouldScheduleJob(context)) {
                        CloudStartJobUtil.scheduleJob(context);
                    }

                    // The test button is enabled and focused only once access is confirmed.
                    btnTest.setEnabled(true);
                    btnTest.requestFocus();
                    setStatus(false, R.string.gmail_authorized);
                } else {
                    setError(R.string.authorization_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            // Runs only for a failure recorded by doInBackground, not for a cancel with no error.
            if (mLastError != null) {
                Log.e("lala", "onCancelled");
                try {
                    if (mLastError instanceof UserRecoverableAuthIOException) {
                        Log.e("lala", "onCancelled, Starting Authorization");
                        // A recoverable error launches its consent screen, whose result returns as
                        // REQUEST_AUTHORIZATION.
                        startActivityForResult(((UserRecoverableAuthIOException) mLastError).getIntent(), REQUEST_AUTHORIZATION);
                        mHandlerPostInterstitial.postDelayed(setErrorDelayed, 1000);
                    } else {
                        Log.e("lala", "onCancelled, Some other error");
                        setError(R.string.authorization_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Sends one mail from the field values, with the stored account as sender; any failure comes
     * back as false.
     */
    private class sendEmailTask extends AsyncTask<Void, Void, Boolean> {
        private com.google.api.services.gmail.Gmail mService = null;
        private Exception mLastError = null;

        sendEmailTask(GoogleAccountCredential credential) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mService = new com.google.api.services.gmail.Gmail.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName(getResources().getString(R.string.app_name))
                    .build();
        }

        /**
         * Background task to call Gmail API.
         *
         * @param params no parameters needed for this task.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // sendEmail catches its own errors, so this catch only sees what escapes them.
                return sendEmail();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return Boolean.FALSE;
        }


        @Override
        protected void onPostExecute(Boolean output) {
            if (output == Boolean.TRUE) {
                // A failed test only shows the error panel through setStatus; unlike setError, it
                // leaves auto-send enabled.
                setStatus(false, R.string.gmail_test_sent);
            } else {
                setStatus(true, R.string.gmail_test_not_sent);
            }
        }

        private boolean sendEmail() {
            MimeMessage mimeMessage;
            Message message;

            try {
                // Arguments are recipient field, stored account as sender, subject field and body
                // field; an exception while building counts as not sent.
                mimeMessage = SendGmail.createEmail(edSendTo.getText().toString(),
                        MainAppData.getInstance().getAutoGmailAccountName(),
                        edSubject.getText().toString(),
                        edText.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // A null message from createEmail is treated as a failed send.
            if(mimeMessage == null) {
                return false;
            }

            try {
                // The stored account name is passed with the client and the MIME message, and a
                // null result counts as not sent.
                message = SendGmail.sendMessage(mService, MainAppData.getInstance().getAutoGmailAccountName(),
                        mimeMessage);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            if(message == null) {
                return false;
            }
            return true;
        }
    }

    public boolean isValidEmail(String target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
