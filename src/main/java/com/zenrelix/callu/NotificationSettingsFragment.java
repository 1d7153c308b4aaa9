/*
 * Inflates the notification settings layout and restores the three checkboxes from MainAppData. It
 * then themes the screen and attaches listeners that save each toggle immediately. The after-call
 * menu toggle also pushes its value to the Calldorado SDK's after-call screen setting. A click on
 * the title bar asks the host CallRecorder to show no fragment.
 */
package com.zenrelix.callu;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calldorado.Calldorado;

import java.util.Collections;

/**
 * Settings screen for the notifications: the status bar icon while recording, the status bar icon
 * after a call, and the after-call menu. Each checkbox writes its MainAppData setting at once; the
 * after-call menu's is handed to the caller-ID SDK as well.
 */
public class NotificationSettingsFragment extends Fragment implements FragmentCallback {
    /**
     * Holds the inflated layout so that applyTheme can look up its views after onCreateView.
     */
    private View rootView = null;
    private CheckBox recordingIconCheck;
    private CheckBox afterCallIconCheck;
    private CheckBox afterCallMenuCheck;

    /**
     * Casts the host activity to CallRecorder, so this fragment assumes it is shown inside that
     * activity.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CallRecorder) getActivity()).showFragment(null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notification_settings, container, false);
        LinearLayout llTitle = (LinearLayout) rootView.findViewById(R.id.ll_title);
        llTitle.setOnClickListener(titleClickListener);

        recordingIconCheck = (CheckBox) rootView.findViewById(R.id.notify_recording_check);
        afterCallIconCheck = (CheckBox) rootView.findViewById(R.id.notify_after_call_check);
        afterCallMenuCheck = (CheckBox) rootView.findViewById(R.id.after_call_menu_check);

        // Stored values are set before the listeners are attached, so restoring them writes nothing.
        recordingIconCheck.setChecked(MainAppData.getInstance().getDisplayNotifications());
        afterCallIconCheck.setChecked(MainAppData.getInstance().getDisplayAfterCallNotification());
        afterCallMenuCheck.setChecked(MainAppData.getInstance().getShowAfterCallMenu());
        // Runs after the three checkbox fields are assigned, because applyTheme styles those
        // fields and would fail on null ones.
        applyTheme();

        recordingIconCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MainAppData.getInstance().setDisplayNotifications(isChecked);
            }
        });
        afterCallIconCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MainAppData.getInstance().setDisplayAfterCallNotification(isChecked);
            }
        });
        afterCallMenuCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MainAppData.getInstance().setShowAfterCallMenu(isChecked);
                // Sent on every change, so the SDK's after-call screen setting follows the app's
                // own setting. The single-entry map changes only that one SDK toggle.
                Calldorado.n(getActivity(), Collections.singletonMap(Calldorado.SettingsToggle.AFTER_CALL_SCREEN, isChecked));
            }
        });
        return rootView;
    }

    /**
     * Colours the background, the texts, the checkboxes and the title icons from the current
     * MainAppData theme colours.
     */
    private void applyTheme() {
        try {
            rootView.findViewById(R.id.fullback).setBackgroundColor(MainAppData.getInstance().getSecondaryLightColor());
            ThemeStyler.applyTextViewTheme((TextView) rootView.findViewById(R.id.notification_settings_text));
            ThemeStyler.applyCheckBoxTheme(recordingIconCheck);
            ThemeStyler.applyCheckBoxTheme(afterCallIconCheck);
            ThemeStyler.applyCheckBoxTheme(afterCallMenuCheck);
            ((ImageView) rootView.findViewById(R.id.ivback)).setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            ((ImageView) rootView.findViewById(R.id.ivicon)).setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            ((TextView) rootView.findViewById(R.id.tvtitle)).setTextColor(MainAppData.getInstance().getSecondaryColor());
        } catch (Exception e) {
            // Any failure is printed and reported; the styling applied before the failing step
            // stays, and the screen still opens.
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    @Override
    public boolean accept(Fragment fragment) {
        return fragment instanceof NotificationSettingsFragment;
    }
}
