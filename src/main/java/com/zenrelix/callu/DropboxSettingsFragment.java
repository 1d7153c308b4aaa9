/*
 * Settings screen for syncing recordings to Dropbox: linking through OAuth, unlinking, choosing
 * whether Dropbox is the default cloud provider, and sync options. onCreateView finds the views,
 * loadSettings reads preferences and MainAppData into fields, and updateViews reflects those
 * fields on screen. User actions go through checkListener and buttonListener into applyChange or
 * MainAppData. Linking leaves the app for the OAuth flow and sets pendingLink; onResume then
 * stores the returned token, makes Dropbox the default and refreshes the state. Options live in
 * the default SharedPreferences, link state and token in MainAppData, and link changes also update
 * the CloudStartJobUtil job.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.dropbox.core.android.Auth;
import com.zenrelix.common.CloudStartJobUtil;

import com.zenrelix.lib.util.SharedPreferencesCompat;

public class DropboxSettingsFragment extends Fragment implements PositionListener, FragmentCallback {
    /**
     * Holds Constants.sortModeName when favorites sync is on and Constants.sortModeDate otherwise.
     */
    int optionType;
    /**
     * Read from MainAppData in loadSettings. It enables the option controls and decides whether
     * the link holder or the unlink button is visible.
     */
    boolean linked = false;
    boolean autoSync = false;
    boolean leaveCopy;
    private View rootView = null;
    /**
     * Application context taken in onCreateView, used by loadSettings and applyChange.
     */
    Context context;
    private Button linkButton=null;
    private Button unlinkButton=null;
    private Button defaultProviderButton=null;
    TextView descText;
    CheckBox copyCheck;
    CheckBox autoSyncCheck;
    CheckBox favoritesCheck;
    CheckBox wifiOnlyCheck;
    LinearLayout linkHolder;

    /**
     * Set when the OAuth flow starts, so the next onResume reads its token once and then clears
     * the flag.
     */
    private boolean pendingLink = false;

    public DropboxSettingsFragment() {
        super();
    }

    /**
     * Tapping the title row calls the activity's showFragment with a null fragment.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment frag = null;
            ((CallRecorder) getActivity()).showFragment(frag);
        }
    };

    /**
     * Copy and auto-sync re-read their own checkbox inside applyChange, Wi-Fi only goes straight
     * to MainAppData, and favorites maps to an option-type value. The setChecked calls in
     * updateViews also fire this listener whenever a state actually changes, which writes the
     * loaded value back.
     */
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.dropbox_copy_check) {
                applyChange(1, 0);
            } else if (buttonView.getId() == R.id.auto_sync_check) {
                applyChange(5, 0);
            } else if (buttonView.getId() == R.id.wifi_only_check) {
                MainAppData.getInstance().setWifiOnlyDropbox(isChecked);
            } else if (buttonView.getId() == R.id.dropbox_sync_favorites) {
                // Checked stores Constants.sortModeName and unchecked stores
                // Constants.sortModeDate; updateViews maps them back the same way.
                if (favoritesCheck.isChecked()) {
                    applyChange(2, Constants.sortModeName);
                } else {
                    applyChange(2, Constants.sortModeDate);
                }
            }
        }
    };

    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View sourceButton) {
                int id = sourceButton.getId();

                if (id == R.id.btn_link) {
                    try {
                        // Starts the OAuth flow with the application context; the resulting token
                        // is picked up in onResume.
                        Auth.startOAuth2Authentication(CallRecorderApp.getAppContext(), "YOUR_DROPBOX_APP_KEY");
                    } catch (IllegalStateException ex) {
                    }
                    // Set even when starting the flow threw; in that case onResume finds no token
                    // and changes nothing.
                    pendingLink = true;
                } else if (id == R.id.btn_unlink) {
                    // Unlinking clears the stored token and the shared client. applyChange(3) then
                    // saves linked as false and updates the job before the screen is reloaded.
                    MainAppData.getInstance().setDropboxAccessToken("");
                    MainAppData.getInstance().setDropboxConverted(true);
                    ClientHolder.client = null;
                    linked = false;
                    applyChange(3, 0);
                    loadSettings();
                    updateViews();
                } else if (id == R.id.btn_default_provider) {
                    // A provider value equal to Constants.playerStateIdle means Dropbox is the
                    // default. The button toggles between that value and
                    // Constants.playerStatePlaying, and updates the description and button style
                    // to match.
                    if (MainAppData.getInstance().getCloudProvider() == Constants.playerStateIdle) {
                        updateDefaultProviderUi(false);
                        MainAppData.getInstance().setCloudProvider(Constants.playerStatePlaying);
                    } else {
                        MainAppData.getInstance().setCloudProvider(Constants.playerStateIdle);
                        updateDefaultProviderUi(true);
                    }
                }
        }
    };

    /**
     * Reads link state and options only; updateViews must follow for the screen to change.
     */
    private void loadSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        linked = MainAppData.getInstance().getDropboxLinked();
        autoSync = prefs.getBoolean("PREF_DROPBOX_AUTO_SYNC", false);
        leaveCopy = prefs.getBoolean("PREF_DROPBOX_LEAVE_COPY", false);
        optionType = prefs.getInt("PREF_DROPBOX_OPTION_TYPE", Constants.sortModeDate);
        MainAppData.getInstance().getCloudProvider();
    }

    private void updateViews() {
        // All four option checkboxes and the default-provider button are enabled only while
        // linked; the link button is enabled only while not linked.
        autoSyncCheck.setChecked(autoSync);
        autoSyncCheck.setEnabled(linked);
        copyCheck.setEnabled(linked);

        copyCheck.setChecked(leaveCopy);
        wifiOnlyCheck.setChecked(MainAppData.getInstance().getWifiOnlyDropbox());
        wifiOnlyCheck.setEnabled(linked);
        favoritesCheck.setEnabled(linked);
        if (optionType == Constants.sortModeName) {
            favoritesCheck.setChecked(true);
        } else {
            favoritesCheck.setChecked(false);
        }
        linkButton.setEnabled(!linked);
        unlinkButton.setEnabled(linked);
        defaultProviderButton.setEnabled(linked);

        if (linked) {
            linkHolder.setVisibility(View.GONE);
            unlinkButton.setVisibility(View.VISIBLE);
        } else {
            linkHolder.setVisibility(View.VISIBLE);
            unlinkButton.setVisibility(View.GONE);
        }

        if (MainAppData.getInstance().getCloudProvider() == Constants.playerStateIdle) {
            updateDefaultProviderUi(true);
        } else {
            updateDefaultProviderUi(false);
        }
    }

    private void applyTheme() {
        try {
            // Runs before onCreateView stores the view fields, so it looks up each view itself. A
            // missing view stops the rest of the styling, and the error is reported.
            RelativeLayout back = (RelativeLayout) rootView.findViewById(R.id.dropboxback);
            back.setBackgroundColor(MainAppData.getInstance().getSecondaryLightColor());

            ImageView ivBack = (ImageView) rootView.findViewById(R.id.ivback);
            ivBack.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            ImageView ivIcon = (ImageView) rootView.findViewById(R.id.ivicon);
            ivIcon.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            TextView tvTitle = (TextView) rootView.findViewById(R.id.tvtitle);
            tvTitle.setTextColor(MainAppData.getInstance().getSecondaryColor());

            Button linkButton = (Button) rootView.findViewById(R.id.btn_link);
            ThemeStyler.applyButtonTheme(linkButton, getActivity());

            CheckBox autoSyncCheck = (CheckBox) rootView.findViewById(R.id.auto_sync_check);
            ThemeStyler.applyCheckBoxTheme(autoSyncCheck);

            CheckBox favoritesCheck = (CheckBox) rootView.findViewById(R.id.dropbox_sync_favorites);
            ThemeStyler.applyCheckBoxTheme(favoritesCheck);

            CheckBox wifiOnlyCheck = (CheckBox) rootView.findViewById(R.id.wifi_only_check);
            ThemeStyler.applyCheckBoxTheme(wifiOnlyCheck);

            CheckBox copyCheck = (CheckBox) rootView.findViewById(R.id.dropbox_copy_check);
            ThemeStyler.applyCheckBoxTheme(copyCheck);

            Button providerButton = (Button) rootView.findViewById(R.id.btn_default_provider);
            ThemeStyler.applyButtonTheme(providerButton, getActivity());

       } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Change codes: 1 saves leave-copy from its checkbox, 2 saves the given option type, 3 copies
     * linked into MainAppData and updates the cloud job with it, and 5 saves auto-sync from its
     * checkbox and updates the job with it. Other codes do nothing, and only code 2 reads option.
     */
    private void applyChange(int changeId, int option) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor;
        switch (changeId) {
            case 1:
                editor = prefs.edit();
                editor.putBoolean("PREF_DROPBOX_LEAVE_COPY", copyCheck.isChecked());
                SharedPreferencesCompat.apply(editor);
                break;
            case 2:
                editor = prefs.edit();
                editor.putInt("PREF_DROPBOX_OPTION_TYPE", option);
                SharedPreferencesCompat.apply(editor);
                break;
            case 3:
                MainAppData.getInstance().setDropboxLinked(linked);
                CloudStartJobUtil.updateJob(context, linked);
                break;
            case 5:
                boolean autoRecordingState = autoSyncCheck.isChecked();
                editor = prefs.edit();
                editor.putBoolean("PREF_DROPBOX_AUTO_SYNC", autoRecordingState);
                SharedPreferencesCompat.apply(editor);
                CloudStartJobUtil.updateJob(context, autoRecordingState);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void updateDefaultProviderUi(boolean isDropbox) {
        // True shows the Dropbox-is-default text and the themed button. False shows the other
        // text, the gray ripple background and the set-default label.
        if (isDropbox) {
            descText.setText(R.string.default_desc_dropbox);
            ThemeStyler.applyButtonTheme(defaultProviderButton, getActivity());
            defaultProviderButton.setText(R.string.default_cloud_provider);
        } else {
            descText.setText(R.string.default_desc_not_dropbox);
            defaultProviderButton.setBackgroundResource(R.drawable.ripple_button_gray);
            defaultProviderButton.setText(R.string.set_default_provider);
        }
    }

    @Override
    public void onPositionChanged(int position, int fromTop, int positionOffset) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        try {
            // Views are bound before loadSettings and updateViews, which both use them. Any
            // exception is reported, and the possibly partial view is still returned.
            context = getActivity().getApplicationContext();

            // Inflated with no parent, so layout params from the container are not applied.
            rootView = inflater.inflate(R.layout.dropbox_settings_new, null);
            applyTheme();

            LinearLayout backButton = (LinearLayout) rootView.findViewById(R.id.ll_title);

            backButton.setOnClickListener(clickListener);

            linkButton = (Button) rootView.findViewById(R.id.btn_link);
            linkButton.setOnClickListener(buttonListener);
            descText = (TextView) rootView.findViewById(R.id.txt_default_provider);
            unlinkButton = (Button) rootView.findViewById(R.id.btn_unlink);
            unlinkButton.setOnClickListener(buttonListener);
            defaultProviderButton = (Button) rootView.findViewById(R.id.btn_default_provider);
            defaultProviderButton.setOnClickListener(buttonListener);

            copyCheck = (CheckBox) rootView.findViewById(R.id.dropbox_copy_check);
            copyCheck.setOnCheckedChangeListener(checkListener);
            autoSyncCheck = (CheckBox) rootView.findViewById(R.id.auto_sync_check);
            autoSyncCheck.setOnCheckedChangeListener(checkListener);
            favoritesCheck = (CheckBox) rootView.findViewById(R.id.dropbox_sync_favorites);
            favoritesCheck.setOnCheckedChangeListener(checkListener);
            wifiOnlyCheck = (CheckBox) rootView.findViewById(R.id.wifi_only_check);
            wifiOnlyCheck.setOnCheckedChangeListener(checkListener);
            linkHolder = (LinearLayout) rootView.findViewById(R.id.btn_link_holder);

            loadSettings();
            updateViews();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Rebuilds the client from a stored token whenever one exists, before any link result
            // is handled.
            String token = MainAppData.getInstance().getDropboxAccessToken();
            if (token != null && token.length() > 0) {
                ClientHolder.init(token);
                ClientHolder.getClient();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only after a link attempt: a non-empty token from the flow is stored and marked linked
        // and converted, and Dropbox becomes the default provider.
        if (pendingLink) {
            pendingLink = false;
            String token = Auth.getOAuth2Token();
            if (token != null && token.length()>0) {
                MainAppData.getInstance().setCloudProvider(Constants.playerStateIdle);
                MainAppData.getInstance().setDropboxAccessToken(token);
                MainAppData.getInstance().setDropboxLinked(true);
                MainAppData.getInstance().setDropboxConverted(true);
            }
        }
        loadSettings();
        // Runs on every resume, pushing the current linked state to MainAppData and the cloud job
        // even when nothing changed.
        applyChange(3, 0);
        updateViews();
    }

    @Override
    public boolean accept(Fragment fragment) {
        // Matches any instance of this class, not only this one.
        if (fragment instanceof DropboxSettingsFragment) {
            return true;
        } else {
            return false;
        }
    }
}
