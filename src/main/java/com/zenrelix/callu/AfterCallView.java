/*
 * Builds the panel shown after a call and wires its buttons to act on a single recording.
 * getRootView chooses the layout. The placeholder layout is used when the dummy flag is set or
 * when the recording's file no longer exists. An opt-in layout with a checkbox is used while
 * recording is disabled. Otherwise the full menu is shown, and its display fields are filled from
 * the FileInfo. The folder fields are assigned only at the end of that full-menu path, so each
 * click handler first checks folder for null. Each handler then finds the host Activity through
 * findActivity and builds the file path as folder plus "/" plus the label.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ShareCompat;

import com.calldorado.ui.views.custom.CalldoradoCustomView;

import java.io.File;
import java.sql.Date;

public class AfterCallView extends CalldoradoCustomView {

    private final static String TAG = "com.zenrelix.callu.t";
    private RelativeLayout rootLayout;

    private final LayoutInflater inflater;
    private Context context;

    private String name;
    private String fileName;
    private String duration;
    /**
     * Raw seconds string from endTime, kept next to the formatted duration; the player receives
     * both.
     */
    private String intDuration;
    private String contentType;
    /**
     * Filled from durationSeconds rather than from the file itself, and sent to the player as the
     * "size" extra.
     */
    private int size;
    /**
     * Filled from the recording's note and sent to the player as the "format" extra.
     */
    private String format;
    private String date;
    private String timestamp;
    private String contactName;
    private CheckBox recordingCheck;

    ImageButton deleteButton = null;
    LinearLayout playLayout = null;
    ImageButton favoriteButton = null;
    ImageButton shareButton = null;
    ImageButton newNoteButton = null;
    ImageButton selectContactButton = null;
    /**
     * folder is the recording's directory and destFolder is the favorites directory; both stay
     * null until getRootView finishes the full-menu path.
     */
    private String folder;
    private String destFolder;

    /**
     * Cache filled by findActivity; once set, it is returned for every later lookup.
     */
    private Activity activity = null;

    /**
     * When true, getRootView inflates only the placeholder and wires nothing.
     */
    private boolean dummy = false;

    FileInfo recordingData;

    /**
     * fileInfo is dereferenced only on the full-menu path, so a null value matters only when dummy
     * is false and recording is enabled.
     */
    public AfterCallView(Context context, FileInfo fileInfo, boolean dummy) {
        super(context);
        this.context = context;
        this.recordingData = fileInfo;
        this.dummy = dummy;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void executeOnStop() {

        Log.d(TAG, "excuteOnStop()");
    }

    @Override
    public void executeOnDestroy() {

    }

    @Override
    public void executeOnResume() {

        Log.d(TAG, "excuteOnResume()");
    }


    @Override
    public void executeOnPause() {
        Log.d(TAG, "excuteOnPause()");

    }


    /**
     * With a non-null root, inflate attaches the layout to that root and returns the root itself,
     * so rootLayout is the group from getRelativeViewGroup(); the click handlers later take the
     * activity from that group's parent.
     */
    @Override
    public View getRootView() {
        Log.d(TAG, "getRootView()");


        try {
            // Checked first, so the placeholder wins over both the disabled-recording layout and
            // the menu.
            if(dummy) {
                rootLayout = (RelativeLayout) inflater.inflate(R.layout.dummy_new, getRelativeViewGroup());
                return rootLayout;
            }



            if(!MainAppData.getInstance().isRecordingEnabled()) {
                rootLayout = (RelativeLayout) inflater.inflate(R.layout.cd_enable_recording, getRelativeViewGroup());
                recordingCheck = (CheckBox) rootLayout.findViewById(R.id.recording_check);
                // The checkbox writes the setting on every toggle; the layout is not swapped, so
                // the menu appears only when the view is built again.
                recordingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        MainAppData.getInstance().setRecording(b);
                    }
                });
                return rootLayout;
            }

            // A recording whose file has been deleted gets the placeholder; a null recordingData
            // or null file falls through to the full menu.
            if (recordingData != null  && recordingData.file != null && !recordingData.file.exists()){
                rootLayout = (RelativeLayout) inflater.inflate(R.layout.dummy_new, getRelativeViewGroup());
                return rootLayout;

            }

            rootLayout = (RelativeLayout) inflater.inflate(R.layout.after_call_menu_new, getRelativeViewGroup());

            name = recordingData.contactName;
            fileName = recordingData.label;
            // duration is a numeric string in whole seconds, timestamp in milliseconds. A bad value
            // throws into the catch below, leaving the menu partly set up.
            duration = NetworkUtils.formatSeconds(Integer.parseInt(recordingData.endTime));
            intDuration = recordingData.endTime;
            contentType = recordingData.phoneNumber;
            format = recordingData.note;
            size = recordingData.durationSeconds;
            timestamp = recordingData.startTime;
            Date date1 = new Date(Long.parseLong(timestamp));
            // toLocaleString formats in the device's default locale and time zone; this string is
            // what the player and the share text show.
            date = date1.toLocaleString();

            deleteButton = (ImageButton) rootLayout.findViewById(R.id.btn_delete);
            playLayout = (LinearLayout) rootLayout.findViewById(R.id.btn_play);
            favoriteButton = (ImageButton) rootLayout.findViewById(R.id.btn_favorites);
            shareButton = (ImageButton) rootLayout.findViewById(R.id.btn_share);
            newNoteButton = (ImageButton) rootLayout.findViewById(R.id.btn_new_note);
            selectContactButton = (ImageButton) rootLayout.findViewById(R.id.btn_select_contact);
            LinearLayout callDetailsLayout = (LinearLayout) rootLayout.findViewById(R.id.calldetails_aftetcall);

            // The select-contact listener is left out here because it depends on the OS version
            // check below.
            playLayout.setOnClickListener(playListener);
            deleteButton.setOnClickListener(deleteListener);
            favoriteButton.setOnClickListener(moveListener);
            shareButton.setOnClickListener(shareListener);
            newNoteButton.setOnClickListener(newNoteListener);
            LinearLayout layoutSelectContact = (LinearLayout) rootLayout.findViewById(R.id.ll_select_contact);
                // From Android 9 (P) the select-contact row is shown and wired; below that it is
                // hidden and its button gets no listener.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    selectContactButton.setOnClickListener(selectContactListener);
                    layoutSelectContact.setVisibility(View.VISIBLE);
                } else {
                    layoutSelectContact.setVisibility(View.GONE);
                }



            // From Android 10 (Q) the fallback locations replace the configured storage locations
            // for both the source and the favorites folder.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                folder = MainAppData.getInstance().getDefaultLocationFallback();
                destFolder = MainAppData.getInstance().getFavoritesLocationFallback();
            } else {
                folder = MainAppData.getInstance().getDefaultStorageLocation();
                destFolder = MainAppData.getInstance().getFavoritesStorageLocation();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootLayout;
    }

    /**
     * Opens CallPlayer for this recording; the file goes both as the data URI and as the
     * "fullpath" extra, and the display fields go as string extras.
     */
    ImageButton.OnClickListener playListener = new ImageButton.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (folder == null) {
                ErrorReporter.recordError(new NullPointerException(
                        "m_Folder is null"));
                return;
            }
            Activity activity = findActivity((View)rootLayout.getParent());
            if(activity == null) {
                return;
            }


            CallDataManager cdm = CallDataManager.getInstance();
            // fillContactInfo may fill recordingData.email; a non-empty email becomes contactName,
            // which then replaces name for display.
            cdm.fillContactInfo(recordingData);
            if(recordingData.email != null && recordingData.email.length() > 0) {
                contactName = recordingData.email;
            }

            if(contactName != null && contactName.length() > 0) {
                name = contactName;
            }

            File file2 = new File(folder + "/" + fileName);

            Intent play = new Intent(activity, CallPlayer.class);
            play.setData(Uri.fromFile(file2));
            // phone ends up as contactName when that is non-empty, otherwise as the name taken
            // from the recording.
            String phone = name;
            if(contactName != null && contactName.length() != 0)
                phone = contactName;
            play.putExtra("fromnotification", true);
            play.putExtra("filename", fileName);
            play.putExtra("phone", phone);
            play.putExtra("date", date);
            play.putExtra("duration", duration);
            play.putExtra("intduration", intDuration);
            play.putExtra("ct", contentType);
            // Sent as a string, so 0 arrives as "0".
            play.putExtra("size", "" + size);
            play.putExtra("format", format);

            play.putExtra("fullpath", file2.getAbsolutePath());
            activity.startActivity(play);


        }
    };

    /**
     * Deletes the recording file through FileOperations, then closes the host activity.
     */
    ImageButton.OnClickListener deleteListener = new ImageButton.OnClickListener() {

        @Override
        public void onClick(View v) {

            if(folder == null) {
                ErrorReporter.recordError(new NullPointerException("m_Folder is null"));
                return;
            }
            Activity activity = findActivity((View)rootLayout.getParent());
            if(activity == null) {
                return;
            }

            File instFile = new File(folder + "/" + fileName);
            FileOperations fm = new FileOperations(activity);
            fm.deleteFile(instFile);
            // The activity is finished right after deleteFile, whatever that call did.
            activity.finish();
        }
    };

    /**
     * Moves the recording to favorites in three steps: rename the file, tell CallDataManager the
     * new path, then sync the folders. If the rename fails, only an error is logged and the
     * activity stays open.
     */
    ImageButton.OnClickListener moveListener = new ImageButton.OnClickListener() {

        @Override
        public void onClick(View v) {

            if( folder == null || destFolder == null) {
                ErrorReporter.recordError(new NullPointerException("m_Folder or m_destfolder is null"));
                return;
            }
            Activity activity = findActivity((View)rootLayout.getParent());
            if(activity == null) {
                return;
            }

            File instFile = new File(folder + "/" + fileName);
            File destFile = new File(destFolder + "/" + fileName);

            // File.renameTo reports failure by returning false rather than throwing, for example
            // when the two folders lie on different file systems.
            if(!instFile.renameTo(destFile)) {
                Log.e(TAG, "Could not move recording to favorites");
                return;
            }
            CallDataManager cdm = CallDataManager.getInstance();
            // Runs only after a successful rename, so the stored path always points at a file that
            // exists.
            cdm.renameRecording(activity, instFile.getAbsolutePath(), destFile.getAbsolutePath());
            FileOperations fm = new FileOperations(activity);
            fm.syncCallFolders(instFile, destFile, 0, false);

            activity.finish();
        }
    };
    /**
     * Opens NewNoteActivity for this file, passing its absolute path, the label and the folder;
     * request code 0 goes to the host activity.
     */
    ImageButton.OnClickListener newNoteListener = new ImageButton.OnClickListener() {

        @Override
        public void onClick(View v) {

            if(folder == null) {
                ErrorReporter.recordError(new NullPointerException("m_Folder is null"));
                return;
            }

            Activity activity = findActivity((View)rootLayout.getParent());
            if(activity == null) {
                return;
            }

            Intent intent = new Intent();
            intent.setClass(activity, NewNoteActivity.class);
            File instFile = new File(folder + "/" + fileName);

            intent.putExtra("file", instFile.getAbsolutePath());
            intent.putExtra("name", fileName);
            intent.putExtra("folder", folder);

            intent.putExtra("do_not_lock", true);
            activity.startActivityForResult(intent, 0);
        }
    };

    /**
     * Shares the recording through ShareCompat with HTML text made of the name, the date and the
     * signature string.
     */
    ImageButton.OnClickListener shareListener = new ImageButton.OnClickListener() {

        @Override
        public void onClick(View v) {

            if(folder == null) {
                ErrorReporter.recordError(new NullPointerException("m_Folder is null"));
                return;
            }

            Activity activity = findActivity((View)rootLayout.getParent());
            if(activity == null) {
                return;
            }

            File file = new File(folder + "/" + fileName);

            ShareCompat.IntentBuilder shareCompat = ShareCompat.IntentBuilder.from(activity);
            shareCompat.setHtmlText(name+"<br>"+date+"<br><br>"+activity.getString(R.string.share_signature));
            shareCompat.setType("message/rfc822");
            shareCompat.setSubject(activity.getString(R.string.share_email_subject));
            Intent intent = null;
            shareCompat.setType("audio/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                Uri shareUri = UriProvider.getShareUri(activity, Constants.fileProviderAuthority, file);
                shareCompat.addStream(shareUri);

                intent = shareCompat.getIntent();
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            } else {
                shareCompat.addStream(Uri.parse("file://" + file.getAbsolutePath()));
                intent = shareCompat.getIntent();

            }

            activity.startActivity(intent);
        }
    };

    /**
     * Wired only on Android 9 and up; opens SelectContactActivity with the file's absolute path
     * and request code 0.
     */
    View.OnClickListener selectContactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(folder == null) {
                ErrorReporter.recordError(new NullPointerException("m_Folder is null"));
                return;
            }

            Activity activity = findActivity((View)rootLayout.getParent());
            if(activity == null) {
                return;
            }

            Intent intent = new Intent();
            intent.setClass(activity, SelectContactActivity.class);
            File file = new File(folder + "/" + fileName);
            intent.putExtra("file", file.getAbsolutePath());

            activity.startActivityForResult(intent,0);
        }
    };


    /**
     * Returns the cached activity when one was found before, ignoring view. Otherwise it starts
     * from the view's context and unwraps ContextWrapper layers until it reaches an Activity. It
     * returns null when the chain ends without one, and records an error only when view is null.
     */
    public Activity findActivity(View view) {
        if(activity != null) {
            return activity;
        }
        if(view == null) {
            ErrorReporter.recordError(new NullPointerException("View is null"));
            return null;
        }
        Context context = view.getContext();
        // For a ContextThemeWrapper around an Activity: the first pass is not an Activity,
        // getBaseContext yields the Activity, and the second pass caches and returns it.
        while(context instanceof ContextWrapper) {
            if(context instanceof Activity) {
                activity = (Activity)context;
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
}
