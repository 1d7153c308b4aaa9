package com.calldorado.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.calldorado.Calldorado;

import java.util.Collections;

/**
 * Stand-in for the Calldorado caller-ID SDK's settings screen (the SDK is not served here): one
 * box per Calldorado.SettingsToggle, ticked from and saved to the toggles that Calldorado.n keeps.
 * No caller lookup, no other options.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final Calldorado.SettingsToggle toggle : Calldorado.SettingsToggle.values()) {
            CheckBox box = new CheckBox(this);
            box.setText(toggle.name().replace('_', ' '));
            box.setChecked(Calldorado.isOn(this, toggle));
            box.setOnCheckedChangeListener((view, isChecked) ->
                    Calldorado.n(this, Collections.singletonMap(toggle, isChecked)));
            list.addView(box);
        }
        setContentView(list);
    }
}
