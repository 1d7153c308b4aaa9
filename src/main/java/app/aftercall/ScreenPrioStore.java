/*
 * Keeps a ScreenPrio in memory and saves it as JSON under the screenPrio key of a private
 * SharedPreferences file whose name decryptString builds at run time. loadScreenPrio reads the
 * file only while the cached value is null, and saveScreenPrio sets the cache and writes the file
 * together; both hold the same lock. getScreenPrioValue reads through loadScreenPrio. getSettings
 * separately merges client and server Setting objects from the application configs.
 */
package app.aftercall;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ui.settings.data_models.Setting;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenPrioStore {

    private static final String TAG = ScreenPrioStore.class.getSimpleName();
    private final String prefsName = decryptString((View.MeasureSpec.makeMeasureSpec(0, 0) + 21), false, (TextUtils.lastIndexOf("", '0', 0, 0) + 261), "", 3 - (Color.red(0))).intern();
    private Context context;
    private ScreenPrio screenPrio = null;
    private Object lock = new Object();
    private static int counterA;
    private static int counterB;

    static {
        counterB = 1;
        // Sets secretKey during class initialization, before any instance field initializer calls
        // decryptString, which subtracts it from every char.
        initSecretKey();
        int i = counterA + 65;
        counterB = i % 128;
        int i1 = i % 2;
    }

    public ScreenPrioStore(Context context) {
        this.context = context;
    }

    /**
     * Declared below the static block but given no initializer, so the value set there by
     * initSecretKey is not overwritten later in class initialization.
     */
    private static int secretKey;

    // Decodes a hidden string: offsets every char, rotates the result and optionally reverses it
    private static String decryptString(int length, boolean reverse, int offset, String encoded, int rotation) {
        char[] charArray = encoded != null ? encoded.toCharArray() : null;
        // The loop index, current char and rotation live in shared static DecodeState2 fields, so
        // the whole decode runs under its lock to keep concurrent calls from mixing state.
        synchronized (DecodeState2.lock) {
            char[] chars = new char[length];
            DecodeState2.index = 0;
            while (DecodeState2.index < length) {
                DecodeState2.current = charArray[DecodeState2.index];
                // Each char moves by offset minus secretKey, wrapping within 16-bit char range.
                chars[DecodeState2.index] =  (char) (DecodeState2.current + offset);
                int pos = DecodeState2.index;
                chars[pos] = (char) (chars[pos] - secretKey);
                DecodeState2.index = pos + 1;
            }
            // Rotates left by rotation places: with length 5 and rotation 2, abcde becomes cdeab.
            if (rotation > 0) {
                DecodeState2.rotation = rotation;
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0,  length);
                System.arraycopy(copy, 0, chars,  length - DecodeState2.rotation,  DecodeState2.rotation);
                System.arraycopy(copy,  DecodeState2.rotation, chars, 0,  length -  DecodeState2.rotation);
            }
            // Reversal runs after rotation, and swapping the two steps would change the result.
            if (reverse) {
                char[] reversed = new char[length];
                DecodeState2.index = 0;
                while (DecodeState2.index < length) {
                    reversed[DecodeState2.index] = chars[(length - DecodeState2.index) - 1];
                    DecodeState2.index++;
                }
                chars = reversed;
            }
            return new String(chars);
        }
    }

    static void initSecretKey() {
        secretKey = 159;
    }

    /**
     * Returns the screen priority value that is saved, or "0" if none
     *
     * @return the screenprio value, or "0" if none exists
     */
    public final String getScreenPrioValue() {
        // loadScreenPrio is called once to test for null and again to read the value; after the
        // first call loads it, the second returns the cached object.
        if ((loadScreenPrio() != null ? 66 : 43) != 43) {
            int i = counterB + 39;
            counterA = i % 128;
            int i1 = i % 2;
            String value = loadScreenPrio().getValue();
            int i2 = counterA + 61;
            counterB = i2 % 128;
            if ((i2 % 2 == 0 ? 21 : 49) != 21) {
                return value;
            }
            int i3 = 83 / 0;
            return value;
        }
        return "0";
    }

    public final void saveScreenPrio(ScreenPrio screenPrio) {
        // Cache and file change under one lock, so a concurrent loadScreenPrio cannot cache a
        // value between the two.
        synchronized (lock) {
            this.screenPrio = screenPrio;

            SharedPreferences.Editor edit = context
                    .getSharedPreferences(decryptString((View.resolveSizeAndState(0, 0, 0) + 21), false, ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 260), "", 3 - (Gravity.getAbsoluteGravity(0, 0))).intern(), Context.MODE_PRIVATE)
                    .edit();

            if (this.screenPrio != null) {
                edit.putString("screenPrio", String.valueOf(ScreenPrio.toJson(screenPrio)));
            } else {
                // A null ScreenPrio is saved as an empty string, which loadScreenPrio treats as
                // nothing saved.
                edit.putString("screenPrio", "");
            }

            // commit writes synchronously and blocks the calling thread, unlike apply.
            edit.commit();
        }

    }

    /**
     * Returns the client Setting itself when a2() and j0() on d() differ; otherwise builds a new
     * Setting from seven server values and three client values.
     */
    public final Setting getSettings() {
        int i = counterA + 47;
        counterB = i % 128;
        Setting clientSetting;
        boolean changedWhileOffline;
        if ((i % 2 == 0 ? 74 : 62) != 74) {
            clientSetting = CalldoradoApplication.getInstance(context).getConfigs().g().r();
            changedWhileOffline = CalldoradoApplication.getInstance(context).getConfigs().d().a2() != CalldoradoApplication.getInstance(context).getConfigs().d().j0();
        } else {
            clientSetting = CalldoradoApplication.getInstance(context).getConfigs().g().r();
            int a2 = CalldoradoApplication.getInstance(context).getConfigs().d().a2();
            int j0 = CalldoradoApplication.getInstance(context).getConfigs().d().j0();
            int length = ((Object[]) null).length;
            changedWhileOffline = a2 != j0;
        }
        // Client settings win when they were changed while offline
        if (changedWhileOffline) {
            int i1 = counterB + 91;
            counterA = i1 % 128;
            int i2 = i1 % 2;
            Logger.log(TAG, "Settings were changed while offline -Using client settings");
            return clientSetting;
        }
        Setting serverSetting = CalldoradoApplication.getInstance(context).getConfigs().i().f();
        // Server getters fill the first seven constructor arguments and client getters the last
        // three, so the order must match the Setting constructor.
        Setting actualSetting = new Setting(serverSetting.m(), serverSetting.n(), serverSetting.j(), serverSetting.l(), serverSetting.d(), serverSetting.e(), serverSetting.q(), clientSetting.i(), clientSetting.p(), clientSetting.o());
        Logger.log(TAG, "clientSetting = " + clientSetting.toString());
        Logger.log(TAG, "serverSetting = " + serverSetting.toString());
        Logger.log(TAG, "actualSetting = " + actualSetting.toString());
        return actualSetting;
    }

    /**
     * The preference is parsed only while the cache is null, so after one successful parse every
     * later call returns the cached object without reading storage.
     */
    public final ScreenPrio loadScreenPrio() {
        synchronized (this.lock) {
            if (this.screenPrio == null) {
                try {
                    String string = this.context.getSharedPreferences(decryptString(((ViewConfiguration.getWindowTouchSlop() >> 8) + 21), false, ((android.os.Process.myTid() >> 22) + 260), "", 3 + (Color.blue(0))).intern(), Context.MODE_PRIVATE).getString("screenPrio", "");
                    // An empty or missing value leaves the cache null, so the next call reads the
                    // file again.
                    if (string != null) {
                        if (!string.isEmpty()) {
                            this.screenPrio = ScreenPrio.fromJson(new JSONObject(string));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.screenPrio = null;
                }
            }
        }
        // Read after the lock is released, so a concurrent save may already have replaced the
        // field.
        return this.screenPrio;
    }

}
