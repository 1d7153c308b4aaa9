/*
 * Shows a screen for linking Google Drive through Google Sign-In and for choosing how it syncs.
 * onCreateView builds a sign-in client that asks for the email and the drive.file scope, inflates
 * the layout, attaches the shared listeners to the buttons and check boxes, registers a local
 * broadcast receiver, then calls loadPreferences and refreshUi. The link button starts the sign-in
 * activity. Its result goes through onActivityResult and handleSignInResult to onSignedIn or
 * onSignInFailed, and each path sets signedIn, saves it with savePreference(3, 0) and redraws with
 * refreshUi. The fields signedIn, autoSyncEnabled and syncOptionType mirror stored settings and
 * decide which controls are enabled or checked.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.zenrelix.common.CloudStartJobUtil;

import com.zenrelix.lib.util.SharedPreferencesCompat;

/**
 * accept returns true only for another GoogleDriveFragment instance, and onPositionChanged ignores
 * its arguments.
 */
public class GoogleDriveFragment extends Fragment implements PositionListener, FragmentCallback {
    private View rootView = null;
    LinearLayout linkHolder;
    private Button linkButton = null;
    private Button unlinkButton = null;
    /**
     * Passed to the FinishBroadcastReceiver that onCreateView creates; it is built with this
     * fragment at construction.
     */
    private Handler syncHandler = new WeakMessageHandler(this);
    /**
     * Non-null only between onCreateView and onDestroyView; onDestroyView unregisters it and
     * clears the field, so a second destroy does nothing.
     */
    private FinishBroadcastReceiver syncReceiver = null;
    private Button defaultProviderButton = null;
    TextView defaultProviderText;
    /**
     * Starts false and is loaded from MainAppData in loadPreferences, then changed by sign-in
     * results and by unlink; savePreference(3, 0) copies it back to MainAppData.
     */
    boolean signedIn = false;
    boolean autoSyncEnabled = false;
    CheckBox autoSyncCheck;
    CheckBox favoritesSyncCheck;
    CheckBox wifiOnlyCheck;
    Context appContext;
    private GoogleSignInClient signInClient;
    /**
     * Holds the stored PREF_GDRIVE_OPTION_TYPE. Constants.viewModeList means the favorites box is
     * checked, and any other value leaves it unchecked.
     */
    int syncOptionType;
    /**
     * Does nothing when onCreateView failed to build the client. Sign-out runs asynchronously, and
     * its completion handler then revokes access, so unlinking both clears the sign-in and
     * withdraws the granted scope.
     */
    private void signOut() {
        if(signInClient !=null) {
            signInClient.signOut()
                    .addOnCompleteListener(task -> onSignOutComplete(task));
        }
    }

    /**
     * Changes only text and button styling; callers change the stored provider choice.
     */
    private void updateDefaultProviderUi(boolean isDefault)
    {
        if(isDefault){
            defaultProviderText.setText(R.string.default_desc_gdrive);
            ThemeStyler.applyButtonTheme(defaultProviderButton, getActivity());
            defaultProviderButton.setText(R.string.default_cloud_provider);
        }
        else{
            defaultProviderText.setText(R.string.default_desc_not_gdrive);
            defaultProviderButton.setBackgroundResource(R.drawable.ripple_button_gray);
            defaultProviderButton.setText(R.string.set_default_provider);
        }
    }
    /**
     * Asks the hosting CallRecorder activity to show no fragment, which closes this screen when
     * the title row is tapped.
     */
    private void closeFragment()
    {
        CallRecorder activity = (CallRecorder) this.getActivity();
        activity.showFragment(null);
    }
    /**
     * Fills fields only and touches no views, so it must run before refreshUi. Missing keys fall
     * back to auto sync off and Constants.sortModeSize, which leaves the favorites box unchecked.
     */
    private void loadPreferences()
    {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        signedIn = MainAppData.getInstance().getGdriveLinked();
        autoSyncEnabled = sharedPref.getBoolean("PREF_GDRIVE_AUTO_SYNC", false);
        syncOptionType = sharedPref.getInt("PREF_GDRIVE_OPTION_TYPE", Constants.sortModeSize);
        MainAppData.getInstance().getCloudProvider();
    }

    /**
     * One listener serves all three check boxes and branches on the view id. Auto sync and
     * favorites go through savePreference, while Wi-Fi only is written straight to MainAppData.
     */
    CompoundButton.OnCheckedChangeListener syncOptionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (buttonView.getId() == R.id.auto_sync_check ) {
                savePreference(5, 0);
            }
            else if (buttonView.getId() == R.id.wifi_only_check ) {
                MainAppData.getInstance().setWifiOnlyGdrive(isChecked);
            }
            else if(buttonView.getId() == R.id.gdrive_sync_favorites) {
                // Checked stores Constants.viewModeList and unchecked stores
                // Constants.sortModeSize, which matches the test refreshUi uses to redraw the box.
                if(favoritesSyncCheck.isChecked()){
                    savePreference(2, Constants.viewModeList);
                }
                else {
                    savePreference(2,  Constants.sortModeSize);
                }
            }
        }
    };

    /**
     * Resolves the account from the sign-in result asynchronously; the success or the failure
     * listener runs when the task finishes.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> onSignedIn(googleAccount))
                .addOnFailureListener(exception -> onSignInFailed(exception));
    }
    /**
     * Needs every view bound by onCreateView. The check boxes already carry syncOptionListener, so
     * a setChecked call that changes a box runs that listener, which writes the same value back.
     * When signed out, the link row shows and the sync options are disabled; when signed in, the
     * unlink button shows instead.
     */
    private void refreshUi()
    {
        autoSyncCheck.setChecked(autoSyncEnabled);
        autoSyncCheck.setEnabled(signedIn);
        favoritesSyncCheck.setEnabled(signedIn);
        wifiOnlyCheck.setChecked(MainAppData.getInstance().getWifiOnlyGdrive());
        wifiOnlyCheck.setEnabled(signedIn);
        if(syncOptionType == Constants.viewModeList) {
            favoritesSyncCheck.setChecked(true);
        } else {
            favoritesSyncCheck.setChecked(false);
        }

        linkButton.setEnabled(!signedIn);
        unlinkButton.setEnabled(signedIn);
        defaultProviderButton.setEnabled(signedIn);
        if (signedIn) {
            linkHolder.setVisibility(View.GONE);
            unlinkButton.setVisibility(View.VISIBLE);
        }
        else {
            linkHolder.setVisibility(View.VISIBLE);
            unlinkButton.setVisibility(View.GONE);
        }
        // Constants.playerStatePlaying is the value this class stores as the cloud provider when
        // Google Drive is chosen.
        if(MainAppData.getInstance().getCloudProvider() == Constants.playerStatePlaying) {
            updateDefaultProviderUi(true);
        } else {
            updateDefaultProviderUi(false);
        }
    }

    /**
     * A successful sign-in also makes this the cloud provider, before saving the link state and
     * redrawing.
     */
    private void onSignedIn(GoogleSignInAccount googleAccount) {
        if(BuildConfig.DEBUG) {
            Log.d("GoogleDriveFragment", "Signed in as " + googleAccount.getEmail());
        }

        signedIn = true;
        MainAppData.getInstance().setCloudProvider(Constants.playerStatePlaying);

        savePreference(3, 0);
        refreshUi();
    }

    /**
     * Treated the same as a cancelled sign-in: the link state is saved as false and the controls
     * are disabled again.
     */
    private void onSignInFailed(Exception exception) {
        Log.e("GoogleDriveFragment", "Unable to sign in: " + exception.getMessage());
        signedIn = false;
        savePreference(3, 0);
        refreshUi();
    }

    /**
     * Runs once sign-out finishes, whatever its result. The revoke result is only logged, and only
     * in debug builds.
     */
    private void onSignOutComplete(Task task) {
        if (BuildConfig.DEBUG) {
            Log.d("GoogleDriveFragment", "unlink - signOut complete");
        }
        signInClient.revokeAccess()
                .addOnCompleteListener(task1 -> {
                    if (BuildConfig.DEBUG) {
                        Log.d("GoogleDriveFragment", "unlink - revokeAccess complete");
                    }
                });
    }

    /**
     * Colors the header from the current secondary colors in MainAppData and themes the buttons
     * and check boxes. If any step throws, for example on a missing view, the error is printed and
     * reported and the remaining steps are skipped.
     */
    private void applyThemeColors()
    {
        try {
            RelativeLayout backlayout = (RelativeLayout)rootView.findViewById(R.id.gdriveback);
            backlayout.setBackgroundColor(MainAppData.getInstance().getSecondaryLightColor());

            ((ImageView) rootView.findViewById(R.id.ivback)).setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            ((ImageView) rootView.findViewById(R.id.ivicon)).setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            ((TextView) rootView.findViewById(R.id.tvtitle)).setTextColor(MainAppData.getInstance().getSecondaryColor());

            ThemeStyler.applyButtonTheme((Button) rootView.findViewById(R.id.btn_link), getActivity());

            ThemeStyler.applyCheckBoxTheme((CheckBox) rootView.findViewById(R.id.auto_sync_check));

            ThemeStyler.applyCheckBoxTheme((CheckBox) rootView.findViewById(R.id.gdrive_sync_favorites));

            ThemeStyler.applyCheckBoxTheme((CheckBox) rootView.findViewById(R.id.wifi_only_check));

            ThemeStyler.applyButtonTheme((Button) rootView.findViewById(R.id.btn_default_provider), getActivity());
        }
        catch(Exception ex){
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
        }

    }
    /**
     * type picks the setting. 3 copies signedIn to MainAppData and updates the cloud job with it.
     * 2 stores subType as the sync option. 5 stores the auto sync box state and updates the job
     * from that state. subType is read only for 2, and other types do nothing.
     */
    private void savePreference(int type, int subType) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPref.edit();

        if(type == 3){
            MainAppData.getInstance().setGdriveLinked(signedIn);
            CloudStartJobUtil.updateJob(appContext, signedIn);
        }
        else if(type == 2){
            syncOptionType = subType;
            editor.putInt("PREF_GDRIVE_OPTION_TYPE", subType);
            SharedPreferencesCompat.apply(editor);
        }
        else if(type == 5){
            // The field follows the checkbox, so later refreshes keep the current value.
            autoSyncEnabled = autoSyncCheck.isChecked();
            editor.putBoolean("PREF_GDRIVE_AUTO_SYNC", autoSyncEnabled);
            SharedPreferencesCompat.apply(editor);
            CloudStartJobUtil.updateJob(appContext, autoSyncEnabled);
        }
    }
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeFragment();
        }
    };
    /**
     * Handles link, unlink and the default provider button by view id.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_unlink:
                    signOut();
                    // signedIn is cleared at once rather than after sign-out completes, so the
                    // screen shows the unlinked state straight away.
                    signedIn = false;
                    savePreference(3, 0);
                    refreshUi();
                    break;
                case R.id.btn_link:
                    // The result comes back through onActivityResult with the same request code.
                    startActivityForResult(signInClient.getSignInIntent(), 1666);
                    break;
                case R.id.btn_default_provider: {
                    // Toggles between Constants.playerStatePlaying and Constants.playerStateIdle,
                    // and updates the label in the same step so it matches the stored value.
                    if (MainAppData.getInstance().getCloudProvider() == Constants.playerStatePlaying) {
                        updateDefaultProviderUi(false);
                        MainAppData.getInstance().setCloudProvider(Constants.playerStateIdle);
                    } else {
                        MainAppData.getInstance().setCloudProvider(Constants.playerStatePlaying);
                        updateDefaultProviderUi(true);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public boolean accept(Fragment fragment) {
        boolean ok = false;
        if (fragment instanceof GoogleDriveFragment) {
            ok = true;
        }
        return ok;
    }
    @Override
    public void onPositionChanged(int listLeft, int offset, int height) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1666: Google sign-in request
        if (requestCode == 1666) {
            // A cancelled result or one without data counts as not signed in and is saved the same
            // way as a failure.
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleSignInResult(data);
            } else {
                signedIn = false;
                savePreference(3, 0);
                refreshUi();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context outlives this fragment and is used for preferences, the sign-in
        // client and the broadcast manager.
        appContext = getActivity().getApplicationContext();
        try {
            // The client is kept when the view is recreated. If building it throws, the error is
            // printed and signInClient stays null.
            if (signInClient == null) {

                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                                .build();

                signInClient = GoogleSignIn.getClient(appContext, gso);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();

        }
        rootView = inflater.inflate(R.layout.googledrive_settings_new, null);
        applyThemeColors();

        favoritesSyncCheck = (CheckBox) rootView.findViewById(R.id.gdrive_sync_favorites);
        favoritesSyncCheck.setOnCheckedChangeListener(syncOptionListener);

        wifiOnlyCheck = (CheckBox) rootView.findViewById(R.id.wifi_only_check);
        wifiOnlyCheck.setOnCheckedChangeListener(syncOptionListener);
        defaultProviderText = (TextView) rootView.findViewById(R.id.txt_default_provider);
        linkHolder = (LinearLayout) rootView.findViewById(R.id.btn_link_holder);
        defaultProviderButton = (Button) rootView.findViewById(R.id.btn_default_provider);
        defaultProviderButton.setOnClickListener(buttonClickListener);
        LinearLayout backLayout = (LinearLayout)rootView.findViewById(R.id.ll_title);
        backLayout.setOnClickListener(titleClickListener);
        linkButton = (Button) rootView.findViewById(R.id.btn_link);
        linkButton.setOnClickListener(buttonClickListener);
        unlinkButton = (Button) rootView.findViewById(R.id.btn_unlink);
        unlinkButton.setOnClickListener(buttonClickListener);
        autoSyncCheck = (CheckBox) rootView.findViewById(R.id.auto_sync_check);
        autoSyncCheck.setOnCheckedChangeListener(syncOptionListener);
        // Every view creation registers a new receiver for Constants.purchaseIntentAction, and
        // onDestroyView unregisters it.
        syncReceiver = new FinishBroadcastReceiver(syncHandler);
        LocalBroadcastManager.getInstance(appContext).registerReceiver(syncReceiver, new IntentFilter(Constants.purchaseIntentAction));
        // Must come before refreshUi, which reads the fields this call fills.
        loadPreferences();
        refreshUi();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (syncReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
