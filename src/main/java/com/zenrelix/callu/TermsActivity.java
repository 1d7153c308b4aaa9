/*
 * Shows the terms screen and reports RESULT_OK only after both checkboxes are ticked and Continue
 * is pressed. Every other exit leaves RESULT_CANCELED, and the back key does nothing.
 * updateContinueButton recomputes the button from the two boxes, both after each checkbox click
 * and after state is restored.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

public class TermsActivity extends AppCompatActivity {
    private AppCompatCheckBox tosCheckbox;
    private AppCompatCheckBox legalCheckbox;
    private Button continueButton;
    public static int scrollThreshold = 550;

    private View.OnClickListener checkboxListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            updateContinueButton();
        }
    };

    /**
     * Continue is enabled only while both boxes are checked; if either checkbox view is missing,
     * the button is left as it is.
     */
    private void updateContinueButton() {
        if(legalCheckbox == null || tosCheckbox == null) {
            return;
        }
        if(tosCheckbox.isChecked() && legalCheckbox.isChecked()) {
            continueButton.setEnabled(true);
        } else {
            continueButton.setEnabled(false);
        }
    }

    private View.OnClickListener continueListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    /**
     * Left empty so the back key cannot dismiss the screen before the terms are accepted.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        // Set before anything else so any close other than Continue reports a cancel.
        setResult(Activity.RESULT_CANCELED);
        TextView ppTextView = (TextView)findViewById(R.id.pp_link);
        if(ppTextView != null) {
            // LinkMovementMethod makes links inside this text respond to taps.
            ppTextView.setMovementMethod(LinkMovementMethod.getInstance());
            ppTextView.setClickable(true);
        }
        tosCheckbox = (AppCompatCheckBox)findViewById(R.id.tos_checkbox);
        if(tosCheckbox != null) {
            tosCheckbox.setOnClickListener(checkboxListener);
        }
        legalCheckbox = (AppCompatCheckBox)findViewById(R.id.legal_checkbox);
        if(legalCheckbox != null) {
            legalCheckbox.setOnClickListener(checkboxListener);
        }
        continueButton = (Button)findViewById(R.id.continue_btn);
        if(continueButton != null) {
            continueButton.setOnClickListener(continueListener);
        }

        Window w = getWindow();
        // A translucent status bar lets the layout draw beneath the status bar.
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }


    /**
     * Checkboxes get their checked state back from saved view state, and the button's enabled
     * state is then derived from them again.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        updateContinueButton();
    }
}
