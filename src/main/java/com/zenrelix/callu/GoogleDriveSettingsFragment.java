/*
 * Settings screen for linking Google Drive as a cloud sync target and choosing its sync options.
 * onCreateView builds the view, reads stored state through getValues and then pushes it into the
 * widgets through initControls. After that, each change (a checkbox toggle, link, unlink or a
 * connection result) updates the islinked, isautoenabled or syncOption fields, persists through
 * setValues and calls initControls again so the widgets match. Linking goes through a
 * GoogleApiClient: the link button calls connect, and the outcome arrives in onConnected or
 * onConnectionFailed. The latter may launch a resolution activity whose successful result
 * reconnects in onActivityResult.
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
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.zenrelix.common.CloudStartJobUtil;
import com.zenrelix.lib.util.SharedPreferencesCompat;

public class GoogleDriveSettingsFragment extends Fragment implements IPendingTask, IRecFragment, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    public static final String TAG = "GoogleDriveFragment";
    private View root = null;
    private Button btn_link = null;
    private Button btn_unlink = null;
    /**
     * Handed to the broadcast receiver created in onCreateView.
     */
    private Handler mHandler = new NotificationHandler(this);
    /**
     * Application context, set in onCreateView and used for preferences, LocalBroadcastManager and
     * job scheduling, so those calls do not hold on to the activity.
     */
    Context context = null;
    /**
     * Cached link state. initControls reads it to enable or disable the controls, and setValues
     * mode 3 writes it to MainAppData.
     */
    boolean islinked = false;
    boolean isautoenabled = false;
    /**
     * Either Consts.GDRIVE_OPTION_FAVORITES or the default Consts.GDRIVE_OPTION_AUTO. Only
     * FAVORITES ticks the favorites checkbox.
     */
    int syncOption;
    private FinishBroadcastReceiver receiver = null;
    private Button btn_default_provider = null;
    private static final int REQUEST_LINK_TO_DBX = 0;

    private GoogleApiClient googleApiClient;
    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult.
     */
    protected static final int REQUEST_DRIVE_RESOLUTION = 1666;

    TextView tvDefaultProviderDescription;
    LinearLayout llLinkHolder;


    int defaultCloudProvider;

    @Override
    public void onPendingTaskStatus(int taskID, int status, int taskParam) {

    }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        // The client is built once per fragment instance rather than per view, so it is
        // disconnected only when the fragment itself is destroyed.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView. Clearing the field keeps a second call from
        // unregistering again.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    private void setTheme(){
        // Every lookup is wrapped, so a missing view or theme value is logged to Crashlytics
        // instead of stopping view creation.
        try {
            RelativeLayout rlBack = (RelativeLayout) root.findViewById(R.id.gdriveback);
            rlBack.setBackgroundColor(MainAppData.getInstance().getSecondaryLightColor());

            ImageView imageView = (ImageView) root.findViewById(R.id.ivback);
            imageView.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            imageView = (ImageView) root.findViewById(R.id.ivicon);
            imageView.setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            TextView tvTitle = (TextView) root.findViewById(R.id.tvtitle);
            tvTitle.setTextColor(MainAppData.getInstance().getSecondaryColor());

            Button btn  = (Button) root.findViewById(R.id.btn_link);
            ThemeUtils.setButton(btn, getActivity());

            CheckBox cbAutoSync = (CheckBox) root.findViewById(R.id.auto_sync_check);
            ThemeUtils.setCheckbox(cbAutoSync);

            CheckBox cbSyncFav = (CheckBox) root.findViewById(R.id.gdrive_sync_favorites);
            ThemeUtils.setCheckbox(cbSyncFav);

            CheckBox cbWifiOnly = (CheckBox) root.findViewById(R.id.wifi_only_check);
            ThemeUtils.setCheckbox(cbWifiOnly);

            btn  = (Button) root.findViewById(R.id.btn_default_provider);
            ThemeUtils.setButton(btn, getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        try {
            // Built only when absent, so recreating the view after onDestroyView reuses the same
            // client and its callbacks.
            if (googleApiClient == null){
                googleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        root= inflater.inflate(R.layout.googledrive_settings_new, null);
        setTheme();

        cb_fav_sync = (CheckBox)root.findViewById(R.id.gdrive_sync_favorites);
        cb_fav_sync.setOnCheckedChangeListener(m_checkboxlistener);

        wifi_only_check = (CheckBox)root.findViewById(R.id.wifi_only_check);
        wifi_only_check.setOnCheckedChangeListener(m_checkboxlistener);

        tvDefaultProviderDescription = (TextView) root.findViewById(R.id.txt_default_provider);
        llLinkHolder = (LinearLayout) root.findViewById(R.id.btn_link_holder);

        btn_default_provider = (Button) root.findViewById(R.id.btn_default_provider);
        btn_default_provider.setOnClickListener(mButtonClicked);

        LinearLayout backview = (LinearLayout) root.findViewById(R.id.ll_title);
        backview.setOnClickListener(backClicked);

        btn_link = (Button) root.findViewById(R.id.btn_link);
        btn_link.setOnClickListener(mButtonClicked);

        btn_unlink = (Button) root.findViewById(R.id.btn_unlink);
        btn_unlink.setOnClickListener(mButtonClicked);

        cb_auto_sync = ((CheckBox)root.findViewById(R.id.auto_sync_check));
        cb_auto_sync.setOnCheckedChangeListener(m_checkboxlistener);

        // Listens for Consts.PURCHASE_INTENT_NAME local broadcasts while the view exists and
        // forwards them to mHandler. It is unregistered in onDestroyView.
        receiver = new FinishBroadcastReceiver(mHandler);
        LocalBroadcastManager.getInstance(context).registerReceiver((receiver),
                new IntentFilter(Consts.PURCHASE_INTENT_NAME));

        // getValues must run first because initControls only reads the fields it fills. The
        // checkbox listeners are already attached, so any setChecked call in initControls that
        // changes a box's state fires m_checkboxlistener, which writes that same value back.
        getValues();
        initControls();
        return root;
    }


    CheckBox cb_auto_sync;
    CheckBox cb_fav_sync;
    CheckBox wifi_only_check;
    /**
     * Casts the host activity to CallRecorder and asks it to switch content with a null argument.
     */
    View.OnClickListener backClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CallRecorder callRecorder = (CallRecorder)getActivity();
            callRecorder.switchContent(null);
        }
    };


    /**
     * Routes each checkbox to its store. Auto-sync writes through setValues mode 5, and Wi-Fi-only
     * goes to MainAppData. Favorites picks the sync option: ticked stores GDRIVE_OPTION_FAVORITES,
     * unticked stores GDRIVE_OPTION_AUTO.
     */
    CompoundButton.OnCheckedChangeListener m_checkboxlistener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.auto_sync_check){
                // Mode 5 reads the checkbox itself, so the option argument is ignored.
                setValues(5, 0);
            } else if (buttonView.getId() == R.id.wifi_only_check) {
                MainAppData.getInstance().setWifiOnlyGdrive(isChecked);
            } else if (buttonView.getId() == R.id.gdrive_sync_favorites) {
                if (cb_fav_sync.isChecked()){
                    setValues(2,  Consts.GDRIVE_OPTION_FAVORITES);
                } else {
                    setValues(2,  Consts.GDRIVE_OPTION_AUTO);
                }
            }
        }
    };

    View.OnClickListener mButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btn_default_provider:
                    // Toggles the default provider. If Drive is current, Dropbox becomes the
                    // default and the label switches to the not-default text; otherwise Drive
                    // becomes the default. initControls enables this button only while linked.
                    if (MainAppData.getInstance().getCloudProvider() == Consts.CLOUD_PROVIDER_GDRIVE) {
                        updateDefaultProvideInfo(false);
                        MainAppData.getInstance().setCloudProvider(Consts.CLOUD_PROVIDER_DROPBOX);
                    } else {
                        MainAppData.getInstance().setCloudProvider(Consts.CLOUD_PROVIDER_GDRIVE);
                        updateDefaultProvideInfo(true);
                    }
                    break;
                case R.id.btn_link:
                    // Linking completes later in onConnected or onConnectionFailed; nothing else
                    // changes here.
                    googleApiClient.connect();
                    break;
                case R.id.btn_unlink:
                    // The client disconnects, then the stored link state is cleared and false is
                    // passed to CloudStartJobUtil.scheduleOrCancel through setValues mode 3 before
                    // the controls refresh.
                    googleApiClient.disconnect();
                    islinked = false;
                    setValues(3, 0);
                    initControls();
                    break;

            }
        }
    };

    /**
     * Derives the state of each widget from islinked, isautoenabled, syncOption and MainAppData.
     * When unlinked, the option boxes and the default-provider button are disabled, the link
     * holder is shown and unlink is hidden; when linked, the reverse.
     */
    private void initControls(){
        cb_auto_sync.setChecked(isautoenabled);
        cb_auto_sync.setEnabled(islinked);
        cb_fav_sync.setEnabled(islinked);
        wifi_only_check.setChecked(MainAppData.getInstance().getWifiOnlyGdrive());
        wifi_only_check.setEnabled(islinked);

        if (syncOption == Consts.GDRIVE_OPTION_FAVORITES) {
            cb_fav_sync.setChecked(true);
        } else {
            cb_fav_sync.setChecked(false);
        }

        btn_link.setEnabled(!islinked);
        btn_unlink.setEnabled(islinked);

        btn_default_provider.setEnabled(islinked);

        if (islinked){
            llLinkHolder.setVisibility(View.GONE);
            btn_unlink.setVisibility(View.VISIBLE);

        }else {
            llLinkHolder.setVisibility(View.VISIBLE);
            btn_unlink.setVisibility(View.GONE);
        }

        // Reads the provider live from MainAppData, so a change made by onConnected or the default
        // button shows at once.
        if (MainAppData.getInstance().getCloudProvider() == Consts.CLOUD_PROVIDER_GDRIVE) {
            updateDefaultProvideInfo(true);
        } else {
            updateDefaultProvideInfo(false);
        }
    }

    /**
     * true shows the Drive-is-default text on a themed button. false shows the alternative text on
     * a gray ripple background with a label offering to make Drive the default.
     */
    private void updateDefaultProvideInfo(boolean isDefault){
        if (isDefault) {
            tvDefaultProviderDescription.setText(R.string.default_desc_gdrive);

            ThemeUtils.setButton(btn_default_provider, getActivity());
            btn_default_provider.setText(R.string.default_cloud_provider);
        } else {
            tvDefaultProviderDescription.setText(R.string.default_desc_not_gdrive);
            btn_default_provider.setBackgroundResource(R.drawable.ripple_button_gray);
            btn_default_provider.setText(R.string.set_default_provider);
        }
    }
    private void getValues(){
        // islinked and the provider come from MainAppData. Auto-sync and the sync option come from
        // default preferences, defaulting to off and GDRIVE_OPTION_AUTO.
        SharedPreferences options = PreferenceManager.getDefaultSharedPreferences(context);
        islinked = MainAppData.getInstance().getGdriveLinked();
        isautoenabled = options.getBoolean("PREF_GDRIVE_AUTO_SYNC",false);
        syncOption = options.getInt("PREF_GDRIVE_OPTION_TYPE", Consts.GDRIVE_OPTION_AUTO);
        defaultCloudProvider = MainAppData.getInstance().getCloudProvider();
    }

    // mode 2: store sync option, 3: store link state, 5: store auto sync state
	private void setValues(int mode, int option){
        // Any mode other than 2, 3 or 5 writes nothing. Modes 2 and 5 commit the editor through
        // SharedPreferencesCompat.apply.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (mode == 2) {
            editor.putInt("PREF_GDRIVE_OPTION_TYPE", option);
            SharedPreferencesCompat.apply(editor);
        } else if (mode == 3){
            MainAppData.getInstance().setGdriveLinked(islinked);
            // Mode 3 passes the link state to scheduleOrCancel, while mode 5 passes the auto-sync
            // checkbox state.
            CloudStartJobUtil.scheduleOrCancel(context, islinked);
        } else if (mode == 5) {
            boolean check = cb_auto_sync.isChecked();
            editor.putBoolean("PREF_GDRIVE_AUTO_SYNC", check);
            SharedPreferencesCompat.apply(editor);
            CloudStartJobUtil.scheduleOrCancel(context, check);
        }
    }

    @Override
    public boolean match(Fragment fragment) {
        if (fragment instanceof GoogleDriveSettingsFragment) {
            return true;
        }

        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DRIVE_RESOLUTION:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a successful resolution reconnects, and only if the client is not
                    // already connected. A cancelled resolution leaves the link state as it was.
                    if (!googleApiClient.isConnected()) {
                        googleApiClient.connect();
                    }
                }
                break;

        }
    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        try {
            Log.d(TAG, "GoogleApiClient  failed: " + result.toString());
            // With no resolution available, the Play Services error dialog is shown and the link
            // is recorded as off.
            if (!result.hasResolution()) {
                GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), getActivity(), 0).show();
                islinked = false;
                setValues(3, 0);
                initControls();
                return;
            }
            // Launching a resolution needs an attached activity. When detached, the failure is
            // only logged and the link state stays unchanged.
            if (getActivity() != null) {
                Log.d(TAG, "Activity is there...");
                try {
                    result.startResolutionForResult(getActivity(), REQUEST_DRIVE_RESOLUTION);
                } catch (Exception e) {
                    Log.e(TAG, "Exception while starting resolution activity", e);
                }
            } else {
                Log.e(TAG, "Activity is NOT there!");
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Google Drive connected!");
        // A successful connection marks Drive as linked and also makes it the default cloud
        // provider, then persists and refreshes the widgets.
        islinked = true;
        MainAppData.getInstance().setCloudProvider(Consts.CLOUD_PROVIDER_GDRIVE);
        setValues(3, 0);
        initControls();
    }
}
