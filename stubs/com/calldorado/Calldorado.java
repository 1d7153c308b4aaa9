package com.calldorado;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.Log;

import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.ui.views.custom.CalldoradoCustomView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Calldorado caller-ID SDK's entry point (the SDK is not served here). It keeps
 * what the host app hands it (start, accepted conditions, settings, after-call colours and the
 * after-call view) for the stand-in's CallerIdActivity; it looks up no caller and shows no ad.
 */
public class Calldorado {

    private static final String TAG = "Calldorado";

    public enum BlockType { HangUp }

    public enum SettingsToggle { NOTIFICATION_REMINDERS, AFTER_CALL_SCREEN }

    public enum Condition { EULA, PRIVACY_POLICY }

    private static boolean started;
    private static CalldoradoCustomView aftercallView;
    private static int[] aftercallColors;
    private static final Map<Condition, Boolean> conditions = new HashMap<>();

    /** Starts the SDK. */
    public static void o(Context context) {
        started = true;
    }

    /** Records the user's acceptance of the SDK's conditions. */
    public static void a(Context context, Map<Condition, Boolean> accepted) {
        conditions.putAll(accepted);
    }

    /** Sets the SDK's settings toggles, which it keeps across starts. */
    public static void n(Context context, Map<SettingsToggle, Boolean> toggles) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        for (Map.Entry<SettingsToggle, Boolean> toggle : toggles.entrySet()) {
            editor.putBoolean(toggle.getKey().name(), toggle.getValue());
        }
        editor.apply();
    }

    /** Whether a settings toggle is on; each is on until it is set off. */
    public static boolean isOn(Context context, SettingsToggle toggle) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(toggle.name(), true);
    }

    /** Sets the after-call screen's colours (background, accent, button). */
    public static void setCalldoradoAftercallColors(Context context, int color1, int color2, int color3) {
        aftercallColors = new int[]{color1, color2, color3};
    }

    /** Hands the SDK the view its after-call screen shows, and shows that screen unless it is off. */
    public static void setAftercallCustomView(Context context, CalldoradoCustomView view) {
        aftercallView = view;
        if (!isOn(context, SettingsToggle.AFTER_CALL_SCREEN)) {
            return;
        }
        try {
            Intent intent = new Intent(context, CallerIdActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "after-call screen not shown", e);
        }
    }

    /** The view last handed over with setAftercallCustomView, for the after-call screen. */
    public static CalldoradoCustomView getAftercallCustomView() {
        return aftercallView;
    }

    /** Opens the SDK's caller-ID settings screen. */
    public static void c(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Blocks the current call: HangUp ends it through the telecom service where allowed. */
    public static void l(Context context, BlockType type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (tm != null) {
                tm.endCall();
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to end the call", e);
        }
    }

    /** Follow-up the SDK runs after a block: this stand-in has nothing to show. */
    public static void g(Context context) {
    }
}
