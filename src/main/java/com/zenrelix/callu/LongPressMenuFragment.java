/*
 * Runs the actions of a selection menu over rows held in MultiSelectList. onAttach requires the
 * host to implement OnMenuActionListener. onCreateView then builds FileOperations, finds the
 * buttons and reads index. onActivityCreated, which needs those views to exist, wires the
 * listeners and reads the remaining arguments. Row actions build each path as the row's dateText
 * plus "/" plus titleText, and favorites moves files under durationText instead. New-note and
 * select-contact act on the single fullPath argument. updateSelection disables those single-file
 * actions once more than one row is selected.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Bottom menu for the current selection. Each button acts on every row in the MultiSelectList list
 * for this fragment's index, then reports to the host through OnMenuActionListener.
 */
public class LongPressMenuFragment extends Fragment {


    ImageButton deleteButton = null;
    ImageButton cloudButton = null;
    ImageButton favoriteButton = null;
    ImageButton shareButton = null;
    ImageButton newNoteButton = null;
    ImageButton selectContactButton = null;
    TextView fileInfoText;
    TextView selectContactText;
    /**
     * fileName, fullPath and folder come from the arguments in onActivityCreated and are used only
     * by the note and contact actions, which work on this one file rather than on the selection.
     */
    private String fileName;
    private String fullPath;
    private String folder;
    private String phone;
    /**
     * Passed back unchanged in every onFileAction callback.
     */
    private int position = 0;

    /**
     * Activity that hosts the fragment must implement this interface
     * in order to receive menu actions.
     */
    public interface OnMenuActionListener {
        /**
         * code is the Constants status chosen by the button: statusFailed after delete, statusDone
         * after cloud upload, statusActive after favorites.
         */
        public void onFileAction(int code, int position, int index);
    }

    private OnMenuActionListener m_listener;

    /**
     * Only the values put into the Bundle reach the fragment; data is not stored in it. index
     * picks the MultiSelectList list and the favorites icon: 0 shows the plain icon, any other
     * value shows the "on" icon.
     */
    public static LongPressMenuFragment newInstance(int index, int position, FileInfo data , String filename, String fullpath, String folder, String destfolder, String phone, String date) {
        LongPressMenuFragment f = new LongPressMenuFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("filename", filename);
        args.putString("fullpath", fullpath);
        args.putString("folder", folder);
        args.putString("destfolder", destfolder);
        args.putString("phone", phone);
        args.putString("date", date);
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    /**
     * Runs after onCreateView, so the button fields are already set; the select-contact listener
     * is added only on Android 9 and up, matching the row that onCreateView makes visible.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        deleteButton.setOnClickListener(deleteListener);
        cloudButton.setOnClickListener(cloudListener);
        favoriteButton.setOnClickListener(favoriteListener);
        shareButton.setOnClickListener(shareListener);
        newNoteButton.setOnClickListener(newNoteListener);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            selectContactButton.setOnClickListener(selectContactListener);
        }

        fileName = getArguments().getString("filename");
        folder = getArguments().getString("folder");
        String dest_folder = getArguments().getString("destfolder");
        phone = getArguments().getString("phone");
        fullPath = getArguments().getString("fullpath");
        String date = getArguments().getString("date");
        position = getArguments().getInt("position");
        FileInfo recordFileData = (FileInfo) getArguments().getParcelable("recfiledata");

        // Passes phone, index and position to the FileOperations instance; index was read in
        // onCreateView, so it is valid here.
        fileManager.setDirection(phone, "", index, position);
    }

    /**
     * Throws ClassCastException when the host lacks OnMenuActionListener, so the listeners call
     * m_listener without checking for null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            m_listener = (OnMenuActionListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCompleteListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }




    /**
     * Created in onCreateView from the application context and used by the delete, cloud and
     * favorites actions.
     */
    FileOperations fileManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        this.fileManager = new FileOperations(getActivity()
                .getApplicationContext());
        // Inflated without a parent, so the root's layout parameters are not resolved against a
        // container here.
        View v = inflater.inflate(R.layout.longpress_menu, null);
        if (v != null) {
            deleteButton = (ImageButton) v.findViewById(R.id.btn_delete);
            cloudButton = (ImageButton) v.findViewById(R.id.btn_cloud);
            favoriteButton = (ImageButton) v.findViewById(R.id.btn_favorites);
            // Read here, before onActivityCreated, because the favorites icon depends on it.
            index = getArguments().getInt("index");
            if(index == 0)
                favoriteButton.setImageResource(R.drawable.menu_favorites);
            else
                favoriteButton.setImageResource(R.drawable.menu_favorites_on);
            shareButton = (ImageButton) v.findViewById(R.id.btn_share);
            newNoteButton = (ImageButton) v.findViewById(R.id.btn_new_note);
            fileInfoText = (TextView)v.findViewById(R.id.text_file_info);
            fileInfoText.setText(getArguments().getString("phone"));
            selectContactButton = (ImageButton) v.findViewById(R.id.btn_select_contact);
            selectContactText = (TextView) v.findViewById(R.id.txt_select_contact);
            LinearLayout llNoteButton = (LinearLayout) v.findViewById(R.id.ll_new_note);
            LinearLayout llSelectContactButton = (LinearLayout) v.findViewById(R.id.ll_select_contact);
            // On Android 9 and up the select-contact row replaces the note row; below that only
            // the note row shows, and the select-contact button stays unwired.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                llNoteButton.setVisibility(View.GONE);
                llSelectContactButton.setVisibility(View.VISIBLE);
            } else {
                llSelectContactButton.setVisibility(View.GONE);
                llNoteButton.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

    /**
     * Deletes every selected file, then reports statusFailed once. For example, two rows lead to
     * two deleteFile calls and one callback. A null list only records an error and sends no
     * callback.
     */
    ImageButton.OnClickListener deleteListener = new ImageButton.OnClickListener() {

        @Override
        public void onClick(View v) {


            ArrayList<RecordRowHolder> recList = MultiSelectList.getinstance().getList(index);
            if(recList != null) {
                int len = recList.size();
                for (int i = 0; i < len; i++) {
                    RecordRowHolder rowHolder = recList.get(i);
                    File file = new File(rowHolder.dateText+"/"+rowHolder.titleText);
                    fileManager.deleteFile(file);
                }
                m_listener.onFileAction(Constants.statusFailed, position, index);
            } else {
                ErrorReporter.recordError(new NullPointerException(
                        "MultiSelectList.getinstance().getList(m_index) returned null"));
            }

        }
    };

    /**
     * Before uploading, checks that the chosen provider is linked. The provider value is compared
     * with playerStateIdle, playerStatePlaying and playerStatePaused, and each is paired with the
     * Dropbox, Google Drive or OneDrive link flag. An unlinked match shows a toast and stops.
     */
    ImageButton.OnClickListener cloudListener = new ImageButton.OnClickListener() {

        @Override
        public void onClick(View v) {

            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(getActivity().getApplicationContext());
            boolean linkedToDropbox = sharedPref.getBoolean("PREF_DROPBOX_LINKED",
                    false);
            boolean m_syncDropboxEnabled = sharedPref.getBoolean(
                    "PREF_DROPBOX_MANUAL_SYNC", true);
            int providerId = MainAppData.getInstance().getCloudProvider();
            if (providerId == Constants.playerStateIdle
                    && !linkedToDropbox) {
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.not_linked, Toast.LENGTH_LONG).show();
                return;
            }
            boolean linkedToGDrive = sharedPref.getBoolean(
                    "PREF_GDRIVE_LINKED", false);
            boolean m_syncGDriveEnabled = sharedPref.getBoolean(
                    "PREF_GDRIVE_MANUAL_SYNC", true);
            if (MainAppData.getInstance().getCloudProvider() == Constants.playerStatePlaying
                    && !linkedToGDrive) {
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.gdrive_not_linked, Toast.LENGTH_LONG).show();
                return;
            }
            boolean linkedToOneDrive = sharedPref.getBoolean(
                    "PREF_ONEDRIVE_LINKED", false);
            if (MainAppData.getInstance().getCloudProvider() == Constants.playerStatePaused
                    && !linkedToOneDrive) {
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.onedrive_not_linked, Toast.LENGTH_LONG).show();
                return;
            }




            // If the list lookup throws, the error is printed and len stays 0, so nothing is
            // uploaded but statusDone is still reported.
            int len = 0;

            try {
                len = MultiSelectList.getinstance().getList(index).size();
            } catch (Exception err) {
                err.printStackTrace();
            }

            for(int i = 0; i < len; i++) {
                RecordRowHolder rowHolder = MultiSelectList.getinstance().getList(index).get(i);
                File file = new File(rowHolder.dateText+"/"+rowHolder.titleText);
                // Each file is uploaded with the row's dateText as the folder argument.
                fileManager.uploadRecording(file, rowHolder.dateText, true);
            }
            m_listener.onFileAction(Constants.statusDone, position, index);
        }
    };

    ImageButton.OnClickListener shareListener = new ImageButton.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("audio/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.in_app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.share_signature));
                ArrayList<Uri> uris = new ArrayList<Uri>();
                int len = MultiSelectList.getinstance().getList(index).size();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for(int i = 0; i < len; i++) {
                        RecordRowHolder rowHolder = MultiSelectList.getinstance().getList(index).get(i);
                        File file = new File(rowHolder.dateText + "/" + rowHolder.titleText);
                        Uri shareUri = UriProvider.getShareUri(getActivity(), Constants.fileProviderAuthority, file);
                        uris.add(shareUri);
                    }
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    for(int i = 0; i < len; i++) {
                        RecordRowHolder rowHolder = MultiSelectList.getinstance().getList(index).get(i);
                        uris.add(Uri.parse("file://" + rowHolder.dateText + "/" + rowHolder.titleText));
                    }
                }
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // An empty chooser title; the chooser's result comes back to this fragment under
                // request code 12345.
                final CharSequence title = "";

                Intent chooser = Intent.createChooser(sendIntent, title);
                startActivityForResult(chooser, 12345);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Picks which MultiSelectList list every action reads; it is 0 until onCreateView copies it
     * from the arguments.
     */
    int index = 0;
    /**
     * Renames each selected file into the row's durationText folder. For example, dateText "/a",
     * durationText "/b" and titleText "x" move /a/x to /b/x. Only successful renames update
     * CallDataManager and sync folders; failed ones are skipped. An exception is recorded, and
     * statusActive is still reported.
     */
    ImageButton.OnClickListener favoriteListener = new ImageButton.OnClickListener() {

        @Override
        public void onClick(View v) {


            try {
                int len = MultiSelectList.getinstance().getList(index).size();


                for(int i = 0; i < len; i++) {
                    RecordRowHolder rowHolder = MultiSelectList.getinstance().getList(index).get(i);
                    File file = new File(rowHolder.dateText+"/"+rowHolder.titleText);
                    File newfile = new File(rowHolder.durationText+"/"+rowHolder.titleText);
                    boolean reuslt = file.renameTo(newfile);

                    if(reuslt) {
                        CallDataManager cdm = CallDataManager.getInstance();
                        cdm.renameRecording(getActivity(), file.getAbsolutePath(), newfile.getAbsolutePath());
                        fileManager.syncCallFolders(file, newfile, index, false);
                    }
                }
            } catch (Exception e) {
                ErrorReporter.recordError(e);
            }

            m_listener.onFileAction(Constants.statusActive, position, index);

        }
    };

    /**
     * Started from the host activity with NewNoteActivity.requestCode, so the result arrives in
     * the activity's onActivityResult.
     */
    ImageButton.OnClickListener newNoteListener = new ImageButton.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            intent.setClass(getActivity(), NewNoteActivity.class);
            intent.putExtra("file", fullPath);
            intent.putExtra("name", fileName);
            intent.putExtra("folder", folder);
            getActivity().startActivityForResult(intent, NewNoteActivity.requestCode);
        }
    };

    /**
     * Started from the fragment itself, so the result is routed back through this fragment with
     * CallRecorder.otherRequestCode.
     */
    View.OnClickListener selectContactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SelectContactActivity.class);
            intent.putExtra("file", fullPath);
            startActivityForResult(intent,CallRecorder.otherRequestCode);
        }
    };



    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }



    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs onCreateView to have run. With more than one row selected, the note and contact
     * buttons are greyed out and made unclickable, and the label shows the count, for example 3
     * formatted into items_selected. With exactly 1 they are re-enabled and the label shows that
     * row's sizeText. With 0 or fewer nothing changes.
     */
    public void updateSelection(int selected) {
        if(selected > 1) {

            newNoteButton.setImageDrawable(getResources().getDrawable(R.drawable.neditdis));
            newNoteButton.setClickable(false);

            String selectedLabel = String.format(this.getResources().getString(R.string.items_selected), selected);
            fileInfoText.setText(selectedLabel);

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                selectContactButton.setColorFilter(getResources().getColor(R.color.text_color_full_light_gray));
                selectContactButton.setClickable(false);
                selectContactText.setTextColor(getResources().getColor(R.color.text_color_full_light_gray));
            }

        } else if(selected == 1) {

            newNoteButton.setImageDrawable(getResources().getDrawable(R.drawable.nedit));
            // Reads the first row, so the list for index must hold at least one entry when
            // selected is 1.
            RecordRowHolder rowHolder = MultiSelectList.getinstance().getList(index).get(0);
            fileInfoText.setText(rowHolder.sizeText);
            newNoteButton.setClickable(true);

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                selectContactButton.setColorFilter(getResources().getColor(R.color.select_contact_button_enabled));
                selectContactButton.setClickable(true);
                selectContactText.setTextColor(getResources().getColor(android.R.color.black));
            }
        }

    }


}
