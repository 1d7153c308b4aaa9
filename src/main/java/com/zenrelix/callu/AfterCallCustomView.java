/*
 * Builds the view that a CalldoradoCustomView host obtains through getRootView, picking one of
 * three layouts. A placeholder is used when the view was constructed as dummy. A checkbox that
 * switches recording on or off is used while recording is disabled. Otherwise an action menu is
 * built for the recording rf. For the menu, getRootView copies and formats values from rf, then
 * wires five buttons: play, delete, move to favorites, new note and share. Each button's listener
 * finds the hosting Activity through getActivity and acts on the file at m_Folder/Filename. The
 * listeners read fields set in getRootView, so that method must run first.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calldorado.android.ui.views.custom.CalldoradoCustomView;

import java.io.File;
import java.sql.Date;

public class AfterCallCustomView extends CalldoradoCustomView {

    private static final String TAG = AfterCallCustomView.class.getName();
    private CheckBox m_recEnabled;

    private Context context;
    private RelativeLayout root;

    ImageButton m_delete = null;
    LinearLayout m_play = null;
    ImageButton m_favorites = null;
    ImageButton m_share = null;
    ImageButton m_newnote = null;

    private String m_phone;
    private String Filename;
    private String duration;
    private String intduration;
    private String type;
    private int size;
    private String format;
    private String timestamp;
    private String date;
    /**
     * Both folders are read once, when the view is constructed, so a location changed afterwards
     * is not seen by this instance.
     */
    private String m_Folder = MainAppData.getInstance().getDefaultStorageLocation();
    private String m_destfolder = MainAppData.getInstance().getFavoritesStorageLocation();

    RecFileData rf;
    private Activity mActivity = null;
    LinearLayout ll;
    private String name;

    /**
     * When true, getRootView returns the placeholder layout without touching rf.
     */
    private boolean mDummy = false;

    public AfterCallCustomView(Context context, RecFileData rf, boolean dummy) {
        super(context);
        this.context = context;
        this.rf = rf;
        mDummy = dummy;
    }

    /**
     * Walks down the ContextWrapper chain through base contexts until it reaches an Activity, and
     * caches the result so later calls skip the walk. If the chain ends without an Activity it
     * returns null, and every click handler then returns without acting.
     */
    public Activity getActivity(View v) {
        if (mActivity != null) {
            return mActivity;
        }
        Context context = v.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                mActivity = (Activity) context;
                return mActivity;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public View getRootView() {
        Log.d(TAG, "getRootView()");
        // An exception here is printed and the partly built root is still returned. For example, a
        // non-numeric rf.duration stops the method after inflation, leaving a menu with no click
        // listeners.
        try {

            if (mDummy) {
                root = (RelativeLayout) inflate(context, R.layout.dummy_new,
                        getRelativeViewGroup());
                return root;
            } else if (!MainAppData.getInstance().isRecordingEnabled()) {
                root = (RelativeLayout) inflate(context, R.layout.cd_enable_recording,
                        getRelativeViewGroup());
                m_recEnabled = (CheckBox) root.findViewById(R.id.recording_check);
                m_recEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The choice is saved immediately, but the layout only changes on a later
                        // getRootView call.
                        MainAppData.getInstance().setRecording(isChecked);
                    }
                });
                return root;
            }
            root = (RelativeLayout) inflate(context, R.layout.after_call_menu_new,
                    getRelativeViewGroup());
            m_phone = rf.Phone;
            Filename = rf.filename;
            duration = Util.getDurationString(Integer.parseInt(rf.duration));
            intduration = rf.duration;
            type = rf.type;
            format = rf.format;
            size = rf.size;
            timestamp = rf.timestamp;
            // timestamp must be a decimal count of milliseconds. It is parsed with Long.parseLong
            // and formatted in the device locale by the deprecated toLocaleString.
            date = new java.sql.Date(Long.parseLong(timestamp)).toLocaleString();

            m_delete = (ImageButton) root.findViewById(R.id.btn_delete);
            m_play = (LinearLayout) root.findViewById(R.id.btn_play);
            m_favorites = (ImageButton) root.findViewById(R.id.btn_favorites);
            m_share = (ImageButton) root.findViewById(R.id.btn_share);
            m_newnote = (ImageButton) root.findViewById(R.id.btn_new_note);
            ll = (LinearLayout) root.findViewById(R.id.calldetails_aftetcall);
            m_play.setOnClickListener(PlayAction);
            m_delete.setOnClickListener(DeleteAction);
            m_favorites.setOnClickListener(FavoritesAction);
            m_share.setOnClickListener(ShareAction);
            m_newnote.setOnClickListener(NewNoteAction);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    View.OnClickListener PlayAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity((View) root.getParent());
            if (activity == null) {
                return;
            }

            // Reloads rf with contact details. A found name is stored in name and also overwrites
            // m_phone, so a later share shows the name instead of the number.
            rf = CallDataManager.getInstance().getAdditionalContactData(rf);
            if (rf.name != null && rf.name.length() > 0) {
                name = rf.name;
            }

            if (name != null && name.length() > 0) {
                m_phone = name;
            }
            File fileplay = new File(m_Folder + "/" + Filename);
            Intent intent = new Intent(activity, CallPlayer.class);
            intent.setData(Uri.fromFile(fileplay));
            // m_phone already holds the name when one exists, so this sends the name if present
            // and otherwise the stored phone.
            String name_to_send = (name == null || name.length() == 0 ? m_phone : name);
            intent.putExtra("fromnotification", true);
            intent.putExtra("filename", Filename);
            intent.putExtra("phone", name_to_send);
            intent.putExtra("date", date);
            intent.putExtra("duration", duration);
            intent.putExtra("intduration", intduration);
            intent.putExtra("ct", type);
            intent.putExtra("size", "" + size);
            intent.putExtra("format", format);
            intent.putExtra("fullpath", fileplay.getAbsolutePath());

            activity.startActivity(intent);
        }
    };

    View.OnClickListener DeleteAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity((View) root.getParent());
            if (activity == null) {
                return;
            }

            File file = new File(m_Folder + "/" + Filename);
            FileUtil fu = new FileUtil(activity);
            // The result of the delete is not checked; the hosting Activity is finished either
            // way.
            fu.deleteFile(file);

            activity.finish();
        }
    };

    View.OnClickListener FavoritesAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity((View) root.getParent());
            if (activity == null) {
                return;
            }

            File filefrom = new File(m_Folder + "/" + Filename);
            File fileto = new File(m_destfolder + "/" + Filename);
            // If the rename fails, nothing is recorded and the Activity stays open. Only a
            // successful move updates CallDataManager, calls moveDropboxFile and closes the
            // Activity.
            if (!filefrom.renameTo(fileto)) {
                return;
            }
            CallDataManager cdm = CallDataManager.getInstance();
            cdm.fileMoved(filefrom.getAbsolutePath(), fileto.getAbsolutePath());
            FileUtil fu = new FileUtil(activity);
            fu.moveDropboxFile(filefrom, fileto, 0, false);

            activity.finish();
        }
    };

    View.OnClickListener NewNoteAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity((View) root.getParent());
            if (activity == null) {
                return;
            }

            Intent intent = new Intent();
            intent.setClass(activity, NewNoteActivity.class);
            intent.putExtra("file", new File(m_Folder + "/" + Filename).getAbsolutePath());
            intent.putExtra("name", Filename);
            intent.putExtra("folder", m_Folder);
            intent.putExtra("do_not_lock", true);

            // The result of this request, with request code 0, goes to the hosting Activity, not
            // to this view.
            activity.startActivityForResult(intent, 0);
        }
    };

    View.OnClickListener ShareAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity((View) root.getParent());
            if (activity == null) {
                return;
            }

            String subject = activity.getString(R.string.share_email_subject);
            // The HTML body is the phone or name, a line break, the date, a blank line, and then
            // the signature text.
            String content = m_phone + "<br>" + date + "<br><br>" + activity.getString(R.string.share_signature);

            File file_to_share = new File(m_Folder + "/" + Filename);
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity)
                    .setHtmlText(content)
                    .setType("message/rfc822")
                    .setSubject(subject)
                    .setType("audio/*");


            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.addStream(ContentUriProvider.getUriForFile(activity, Consts.FILE_PROVIDER_AUTHORITY, file_to_share));
                intent = builder.getIntent();
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                builder.addStream(Uri.parse("file://" + file_to_share.getAbsolutePath()));
                intent = builder.getIntent();
            }

            activity.startActivity(intent);
        }
    };

    @Override
    public void executeOnPause() {
        Log.d(TAG, "excuteOnPause()");
    }

    @Override
    public void executeOnResume() {
        Log.d(TAG, "excuteOnResume()");
    }

    @Override
    public void executeOnStop() {
        Log.d(TAG, "excuteOnStop()");
    }

    @Override
    public void executeOnDestroy() {

    }
}
