/*
 * Screen for editing the note attached to a recording and optionally renaming its file. onCreate
 * reads the file path and name from intent extras, splits the name into base name and extension,
 * loads the note from CallDataManager and wires the buttons. OK saves the note, renames the file
 * if the name changed, and returns RESULT_OK. Cancel returns RESULT_CANCELED without saving.
 * onResume may replace the screen with the PIN dialog unless the caller passed do_not_lock.
 */
package com.zenrelix.callu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

public class NewNoteActivity extends FragmentActivity {
    /**
     * Public request code for starting this screen for a result.
     */
    public static int requestCode = 1277;

    private String filePath;
    private String fileName;
    private String extension;
    private String baseName;
    EditText noteText;

    EditText fileNameEdit;
    TextView formatLabel;
    String renameDisabled;

    private boolean doNotLock = false;

    /**
     * Allows only letters, digits, underscores and hyphens in the file name.
     * Character.isLetterOrDigit accepts Unicode letters, not just ASCII.
     */
    InputFilter fileNameFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int i = start; i< end; i++)
            {
                char c = source.charAt(i);
                boolean isChar = Character.isLetterOrDigit(c);
                boolean isUnderscore = (Character.toString(c).equals("_"));
                boolean isHyphen = Character.toString(c).equals("-");

                // One bad character rejects the whole inserted chunk: returning "" drops it, so
                // pasting "my call" inserts nothing, while returning null keeps the input as
                // typed.
                if (!isChar && !isUnderscore && !isHyphen)
                    return "";
            }

            return null;
        }
    };


    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            // The note is stored under the current filePath before renameFile can move the file to
            // a new path.
            saveNote();
            renameFile();
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);


            finish();
        }
    };


    private void renameFile()
    {
        String newName = fileNameEdit.getText().toString();

        // Renames only when the edited base name is non-empty and different. The extension is
        // kept, so changing "call_1" to "work" turns call_1.mp3 into work.mp3 in the same folder.
        if(!newName.contentEquals(baseName) && newName.length() > 0)
        {
            File recordedFile = new File(filePath);
            String parent = recordedFile.getParent();
            File newFileName = new File(parent + "/" + newName + "." + extension);
            // renameTo returns false on failure; then no stored paths are updated and the file
            // keeps its name.
            boolean success = recordedFile.renameTo(newFileName);
            if(success)
            {
                String previousPath = recordedFile.getAbsolutePath();
                String newPath = newFileName.getAbsolutePath();
                // The call data and the folder sync get the old and new absolute paths only after
                // the file has actually moved.
                CallDataManager.getInstance().renameRecording(this, previousPath, newPath);
                FileOperations cm = new FileOperations(getApplicationContext());
                cm.syncCallFolders(recordedFile, newFileName, 0, true);
            }
        }

    }

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    private void saveNote()
    {
        String newNote = noteText.getText().toString();
        CallDataManager.getInstance().saveNote(filePath, newNote);
    }

    private void loadNote()
    {
        String note = CallDataManager.getInstance().getNote(filePath);

        // An empty note leaves the field as it was laid out.
        if(note.length() > 0)
        {
            noteText.setText(note);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Orientation is not locked on Android 8.0
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Bundle extras = getIntent().getExtras();
        // Without extras, or below without a name, there is nothing to edit, so the screen closes
        // at once.
        if (extras == null) {
            finish();
            return;
        }
        filePath= extras.getString("file");
        fileName = extras.getString("name");
        extras.getString("folder");
        renameDisabled = extras.getString("disable");

        if(TextUtils.isEmpty(fileName))
        {
            finish();
            return;
        }

        // Expects the name to end in a dot and a three-character extension. For example,
        // "call_123.mp3" gives baseName "call_123" and extension "mp3".
        baseName = fileName.substring(0, fileName.length() - 4);
        extension = fileName.substring(fileName.length() - 3, fileName.length());



        setContentView(R.layout.new_note_new);

        fileNameEdit = (EditText) findViewById(R.id.edit_filename);
        fileNameEdit.setBackgroundColor(MainAppData.getInstance().getSecondaryAccentLightColor());
        fileNameEdit.setFilters(new InputFilter[] {fileNameFilter});
        formatLabel = (TextView) findViewById(R.id.edit_format);
        fileNameEdit.setText(baseName);

        // The disable extra is a string, so only the exact text "true" locks the name field.
        if(renameDisabled != null && renameDisabled.contentEquals("true")) {
            fileNameEdit.setEnabled(false);
        }
        String formatText = extension.toUpperCase();
        formatLabel.setText(formatText);

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelClickListener);

        ThemeStyler.applyButtonTheme(cancelButton, this);

        Button okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(okClickListener);

        ThemeStyler.applyButtonTheme(okButton, this);


        noteText = (EditText) findViewById(R.id.edit_note);
        noteText.setBackgroundColor(MainAppData.getInstance().getSecondaryAccentLightColor());

        noteText.requestFocus();





        loadNote();

        // Read before onResume, which the lifecycle calls next and which uses this flag; an early
        // finish above leaves it false.
        doNotLock = extras.getBoolean("do_not_lock", false);
    }



    @Override
    protected void onPause()
    {
        super.onPause();

        PinLockManager.recordUnlockTime();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Requests the soft keyboard each time the screen resumes, to go with the focus given to
        // the note field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // When a lock is due, the PIN dialog opens and this screen finishes. Unsaved edits are
        // dropped, and the caller gets the default RESULT_CANCELED.
        if (PinLockManager.shouldShowLock(getApplicationContext()) && !doNotLock)
        {
            Intent intent = new Intent(this, PinEntryDialog.class);
            startActivity(intent);
            finish();
        }
    }
}
