/*
 * Decides whether a PIN lock screen should appear. The PIN and its enabled flag persist in the
 * "pin_lock_data" preferences. The last unlock time and a session-unlocked flag live in static
 * memory and reset with the process. shouldShowLock combines both parts, and setPinEnabled,
 * savePin, recordUnlockTime and setSessionUnlocked update the in-memory part.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenrelix.lib.util.SharedPreferencesCompat;

public class PinLockManager {
    /**
     * 0 means no unlock has been recorded yet, which isUnlockExpired treats as expired.
     */
    private static long lastUnlockTime = 0;
    private static boolean sessionUnlocked = false;

    public static String getSavedPin(Context context) {
        try {
            SharedPreferences pinSettings = context.getSharedPreferences("pin_lock_data", Context.MODE_PRIVATE);
            return pinSettings.getString("pin_password_key", null);
        } catch (Exception e) {
            Log.e("PinLockManager", "getPin call failed", e);
            return null;
        }
    }

    /**
     * Expired when nothing was recorded or more than 8000 ms have passed. Example: unlocked at t,
     * it returns false at t+5000 and true at t+8001. Each expired result also clears
     * sessionUnlocked, so later calls need a new unlock.
     */
    public static boolean isUnlockExpired() {
        if (lastUnlockTime == 0) {
            sessionUnlocked = false;
            return true;
        }

        long now = System.currentTimeMillis();
        if (now - lastUnlockTime > 8000L) {
            sessionUnlocked = false;
            return true;
        }

        return false;
    }

    /**
     * Locked only when the flag is on and a PIN string is stored; read errors count as unlocked.
     */
    public static boolean isPinLocked(Context context) {
        try {
            SharedPreferences pinSettings = context.getSharedPreferences("pin_lock_data", Context.MODE_PRIVATE);
            boolean pinEnabled = pinSettings.getBoolean("pin_key", false);
            String pin = pinSettings.getString("pin_password_key", null);
            return pinEnabled && pin != null;
        } catch (Exception e) {
            Log.e("PinLockManager", "isPinLocked call failed", e);
            return false;
        }
    }

    public static boolean setPinEnabled(Context context, boolean enabled) {
        try {
            SharedPreferences pinSettings = context.getSharedPreferences("pin_lock_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pinSettings.edit();
            editor.putBoolean("pin_key", enabled);
            SharedPreferencesCompat.apply(editor);

            // Disabling also marks the session unlocked but does not touch the unlock time.
            if (enabled) {
                recordUnlockTime();
            }

            setSessionUnlocked(true);
            return true;
        } catch (Exception e) {
            Log.e("PinLockManager", "pin data saving failed!", e);
        }

        return false;
    }

    public static boolean savePin(Context context, boolean enabled, String pin) {
        try {
            SharedPreferences pinSettings = context.getSharedPreferences("pin_lock_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pinSettings.edit();
            editor.putBoolean("pin_key", enabled);
            editor.putString("pin_password_key", pin);
            SharedPreferencesCompat.apply(editor);

            // Unlike setPinEnabled, this marks the session unlocked only when enabling.
            if (enabled) {
                recordUnlockTime();
                setSessionUnlocked(true);
            }

        return true;
        } catch (Exception e) {
            Log.e("PinLockManager", "pin data saving failed!", e);
        }

        return false;
    }

    public static void recordUnlockTime() {
        lastUnlockTime = System.currentTimeMillis();
    }

    public static void setSessionUnlocked(boolean unlocked) {
        sessionUnlocked = unlocked;
    }

    /**
     * Short-circuits: when the session is not unlocked, isUnlockExpired is not called. The lock
     * shows again once more than 8000 ms have passed since the last recordUnlockTime.
     */
    public static boolean shouldShowLock(Context context) {
        return isPinLocked(context) && (!sessionUnlocked || isUnlockExpired());
    }
}
