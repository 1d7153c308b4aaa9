/*
 * Listens to hardware key releases as an accessibility service and watches for two volume-down
 * presses in a row. When the sequence completes, it logs an attempt to block the call and calls l
 * with the HangUp block type, then g. Match progress lives in sequenceIndex and lastKeyTime, and
 * the static isEnabled flag gates the whole check. Accessibility events themselves are ignored.
 */
package com.zenrelix.callu;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import com.calldorado.Calldorado;

public class ShortcutKeyService extends AccessibilityService {
    /**
     * Static, so other code in the process can switch the shortcut while the service runs;
     * onCreate loads it from the stored hotkey setting.
     */
    static public boolean isEnabled = true;
    /**
     * Its length sets how many matching releases end the sequence; two here.
     */
    private int[] keySequence = new int[]{
            KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_VOLUME_DOWN,
    };

    /**
     * Number of keys matched so far; lastKeyTime is set only on the first match, so the timeout
     * runs from the start of an attempt.
     */
    int sequenceIndex = 0;
    long lastKeyTime = 0;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        accessibilityEvent.getEventType();
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        Log.d("ShortcutKeyService", "Received key event");
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Only key releases count, so holding the key down does not advance the sequence. The
        // shortcut works only while the hotkey setting is on.
        if(action == KeyEvent.ACTION_UP && isEnabled) {
            // Example: releases at t=0 and t=1200 ms; the second sees 1200 > 1000, resets to 0 and
            // then counts as a new first press instead of completing.
            if(System.currentTimeMillis() - lastKeyTime > 1000) {
                sequenceIndex = 0;
            }
            // A wrong key mid-sequence restarts the match, and the same key is then checked again
            // below as a possible first press.
            if(sequenceIndex > 0) {
                if(keyCode != keySequence[sequenceIndex]) {
                    sequenceIndex = 0;
                }
            }

            if(keyCode == keySequence[sequenceIndex]) {
                sequenceIndex++;
                if(sequenceIndex == 1) {
                    lastKeyTime = System.currentTimeMillis();
                    } else {
                    if (sequenceIndex >= keySequence.length) {
                        sequenceIndex = 0;
                        Log.d("ShortcutKeyService", "Trying to block the call!");
                        Calldorado.l(this, Calldorado.BlockType.HangUp);
                        Calldorado.g(this);
                    }
                }
            }

            if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                Log.d("ShortcutKeyService", "KeyUp");

            } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                Log.d("ShortcutKeyService", "KeyDown");
            }
        }
        // The base result is returned, so the key is not consumed here and still reaches the
        // system as usual.
        return super.onKeyEvent(event);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(this != null) {
            isEnabled = MainAppData.getInstance().isUseHotkeyVolumeUp();
        } else {
            ErrorReporter.recordError(new NullPointerException("Context is null"));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       if(intent == null) {
           return super.onStartCommand(intent, flags, startId);
       }

        return START_STICKY;
    }
}
