package com.zenrelix.callu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asked on back from the main screen: "Exit" answers RESULT_OK, which closes the main screen;
 * "Cancel", back or a touch outside answer RESULT_CANCELED and the app stays open.
 */
public class ExitDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);
        setResult(Activity.RESULT_CANCELED);

        Button exitButton = findViewById(R.id.exit_yes);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        Button cancelButton = findViewById(R.id.exit_no);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
