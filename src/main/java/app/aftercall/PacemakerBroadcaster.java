/*
 * Sends broadcasts as explicit intents, one matching receiver at a time, to every component
 * registered for certain action names. The two-argument constructor sends an encrypted JSON
 * payload holding a ScreenPrio and a PiItem. The three-argument constructor sends identity extras,
 * either to a given action or to two fixed actions. Both go through broadcastPriority, which
 * builds the intents, and sendToReceivers, which resolves and delivers them. The static
 * initializer sets stringKey through initStringKey for decodeString, and sets emptyBytes through
 * initTables for decodeName and the reflective lookups.
 */
package app.aftercall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.crypt.EncryptionPool;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class PacemakerBroadcaster {

    public static int code;
    /**
     * Set by initTables; decodeName and the reflective lookups in broadcastPriority index into
     * this array.
     */
    public static byte[] emptyBytes;
    // Control-flow counters
    private static int flowCounter = 1;
    /**
     * Value that decodeString mixes into every character; set once by initStringKey in the static
     * initializer.
     */
    private static long stringKey;
    private static final String TAG;
    private static int flowState;

    static {
        initStringKey();
        initTables();
        TAG = PacemakerBroadcaster.class.getSimpleName();
        int step = flowCounter + 61;
        flowState = step % 128;
        if ((step % 2 != 0 ? 1 : 0) == 1) {
            try {
                int trap = 50 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Payload variant: from is only logged and never sent, and broadcastPriority receives a null
     * tag and a null action.
     */
    public PacemakerBroadcaster(Context context, String from) {
        Logger.log(TAG, "from = " + from);
        broadcastPriority(context, null, null, true);
    }

    /**
     * Identity variant: from becomes the tag extra, and aidl, if not null, becomes the single
     * action to send to.
     */
    public PacemakerBroadcaster(Context context, String from, String aidl) {
        Logger.log(TAG, "from 2 tag = " + from + ", action = " + aidl);
        broadcastPriority(context, from, aidl, false);
    }

    // Decodes an obfuscated string literal
    private static String decodeString(String str, int offset) {
        // Copies the input into chars and, while holding DecodeState.lock because DecodeState
        // keeps index and key in static fields, lets DecodeState.transform rework them with
        // stringKey and offset. It then XORs each char from position 4 onward and returns
        // everything after the first four chars.
        char[] chars = str != null ? str.toCharArray() : null;
        synchronized (DecodeState.lock) {
            char[] decoded = DecodeState.transform(stringKey, chars, offset);
            DecodeState.index = 4;
            while (true) {
                int index = DecodeState.index;
                // The loop ends once every char past the first four has been processed.
                if (index >= decoded.length) {
                    return new String(decoded, 4, decoded.length - 4);
                }
                index -= 4;
                DecodeState.key = index;
                int current = DecodeState.index;
                // Example: at index 6 the char is XORed with decoded[2] and with 2 times
                // stringKey, then narrowed back to a char.
                decoded[current] = (char) (decoded[current] ^ decoded[current % 4] ^ DecodeState.key * stringKey);
                DecodeState.index++;
            }
        }
    }

    /**
     * Sets emptyBytes to a new array and assigns code; the counter arithmetic alongside does not
     * change either value.
     */
    static void initTables() {
        int step = flowCounter + 31;
        int state = flowState = step % 128;
        int parity = step % 2;
        emptyBytes = new byte[]{};
        code = 184;
        int step2 = state + 11;
        flowCounter = step2 % 128;
        if ((step2 % 2 == 0 ? 52 : 64) != 64) {
            try {
                int trap = 85 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * All the work runs inside one try, so any Throwable, including checked ones from reflection,
     * leaves through sneakyThrow unchanged rather than wrapped. alterResults1 selects the payload
     * path; otherwise action selects between one broadcast the caller names and the two fixed
     * ones.
     */
    private static void broadcastPriority(Context context, String tag, String action, boolean alterResults1) {
        try {
            Logger.debug(TAG, "*****************Broadcasting prio change********************");
            if (alterResults1) {
                // Gathers the current screen priority and PiItem from the application's config
                // objects and wraps them in a PacemakerPayload.
                ScreenPrio screenPrio = CalldoradoApplication.O(context).z().getScreenPrio();
                PiItem piItem = CalldoradoApplication.O(context).M().g().q();
                PacemakerPayload payload = new PacemakerPayload();
                payload.setSpmItem(screenPrio);
                payload.setPiItem(piItem);
                // Each broadcast draws a fresh 16 bytes from SecureRandom; they are passed to the
                // encryptor and also travel in EXTRA_2, so the receiver gets them together with
                // the ciphertext.
                Random random = new SecureRandom();
                byte[] randomBytes = new byte[16];
                random.nextBytes(randomBytes);
                // The payload is serialized with PacemakerPayload.toJson, turned into bytes with
                // the default charset, and passed through the object that EncryptionPool.f
                // returns.
                byte[] encrypted = EncryptionPool.f(decodeString("",
                        ViewConfiguration.getScrollDefaultDelay() >> 16).intern(),
                        decodeString("",
                        TextUtils.getTrimmedLength("")).intern().getBytes(), randomBytes, null)
                        .g(PacemakerPayload.toJson(payload).toString().getBytes());
                // The same ciphertext, random bytes and EXTRA_3 value go out under two action
                // names, each with its own key prefix, so receivers listening on either action get
                // identical data.
                Intent intent = new Intent("com.calldorado.android.intent.PACEMAKER");
                intent.putExtra("CALLDORADO_PACKAGES_EXTRA", encrypted);
                intent.putExtra("CALLDORADO_PACKAGES_EXTRA_2", randomBytes);
                intent.putExtra("CALLDORADO_PACKAGES_EXTRA_3", CalldoradoApplication.O(context).M().i().e0());
                sendToReceivers(context, intent);
                Intent pacemakerIntent = new Intent("PACEMAKER");
                pacemakerIntent.putExtra("PACKAGES_EXTRA", encrypted);
                pacemakerIntent.putExtra("PACKAGES_EXTRA_2", randomBytes);
                pacemakerIntent.putExtra("PACKAGES_EXTRA_3", CalldoradoApplication.O(context).M().i().e0());
                sendToReceivers(context, pacemakerIntent);
                int step = flowCounter + 63;
                flowState = step % 128;
                int parity = step % 2;
                return;
            }
            // Identity path: every intent carries the same configs value as EXTRA_4 and the tag as
            // EXTRA_5, each put twice, once with the prefix and once without.
            Configs configs = CalldoradoApplication.O(context).M();
            if (action != null) {
                Intent intent = new Intent(action);
                intent.putExtra("CALLDORADO_PACKAGES_EXTRA_4", configs.d().b2());
                intent.putExtra("PACKAGES_EXTRA_4", configs.d().b2());
                intent.putExtra("CALLDORADO_PACKAGES_EXTRA_5", tag);
                intent.putExtra("PACKAGES_EXTRA_5", tag);
                byte[] table;
                String reflectedValue;
                // EXTRA_6 is a String returned by reflectively calling a no-argument method on
                // context; decodeName builds the class and method names from emptyBytes, and the
                // call is repeated for the unprefixed key.
                try {
                    table = emptyBytes;
                    byte classOffset = (byte) (table[38] - 1);
                    Class<?> type = Class.forName(decodeName(classOffset, (byte) -classOffset, (byte) table[38]));
                    byte methodOffset = (byte) -table[4];
                    byte methodKey = (byte) table[38];
                    reflectedValue = (String) type.getMethod(decodeName(methodOffset, methodKey, (byte) (methodKey + 1)), null).invoke(context, null);
                } catch (Throwable e) {
                    // Reflection wraps exceptions from the invoked method in
                    // InvocationTargetException, so the cause is rethrown when present to surface
                    // the original error.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                intent.putExtra("CALLDORADO_PACKAGES_EXTRA_6", reflectedValue);
                String reflectedValue2;
                try {
                    byte classOffset = (byte) (table[38] - 1);
                    Class<?> type = Class.forName(decodeName(classOffset, (byte) -classOffset, (byte) table[38]));
                    byte methodOffset = (byte) -table[4];
                    byte methodKey = (byte) table[38];
                    reflectedValue2 = (String) type.getMethod(decodeName(methodOffset, methodKey, (byte) (methodKey + 1)), null).invoke(context, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                intent.putExtra("PACKAGES_EXTRA_6", reflectedValue2);
                sendToReceivers(context, intent);
                return;
            }
            // With no action given, two broadcasts go out, one on the fixed CDOID action and one
            // on WHITELABEL_ID, with the same extras built the same way.
            Intent intent = new Intent("com.calldorado.android.intent.CDOID");
            intent.putExtra("CALLDORADO_PACKAGES_EXTRA_4", configs.d().b2());
            intent.putExtra("PACKAGES_EXTRA_4", configs.d().b2());
            intent.putExtra("CALLDORADO_PACKAGES_EXTRA_5", tag);
            intent.putExtra("PACKAGES_EXTRA_5", tag);
            int step = flowState + 111;
            flowCounter = step % 128;
            int parity = step % 2;
            byte[] table;
            String reflectedValue;
            try {
                table = emptyBytes;
                byte classOffset = (byte) (table[38] - 1);
                Class<?> type = Class.forName(decodeName(classOffset, (byte) -classOffset, (byte) table[38]));
                byte methodOffset = (byte) -table[4];
                byte methodKey = (byte) table[38];
                reflectedValue = (String) type.getMethod(decodeName(methodOffset, methodKey, (byte) (methodKey + 1)), null).invoke(context, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            intent.putExtra("CALLDORADO_PACKAGES_EXTRA_6", reflectedValue);
            String reflectedValue2;
            try {
                byte classOffset = (byte) (table[38] - 1);
                Class<?> type = Class.forName(decodeName(classOffset, (byte) -classOffset, (byte) table[38]));
                byte methodOffset = (byte) -table[4];
                byte methodKey = (byte) table[38];
                reflectedValue2 = (String) type.getMethod(decodeName(methodOffset, methodKey, (byte) (methodKey + 1)), null).invoke(context, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            intent.putExtra("PACKAGES_EXTRA_6", reflectedValue2);
            sendToReceivers(context, intent);
            // A new intent is needed here, because sendToReceivers left the previous one pointing
            // at the last receiver's component.
            Intent whitelabelIntent = new Intent("WHITELABEL_ID");
            whitelabelIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_4", configs.d().b2());
            whitelabelIntent.putExtra("PACKAGES_EXTRA_4", configs.d().b2());
            whitelabelIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_5", tag);
            whitelabelIntent.putExtra("PACKAGES_EXTRA_5", tag);
            int step2 = flowState + 87;
            flowCounter = step2 % 128;
            int parity2 = step2 % 2;
            String reflectedValue3;
            try {
                byte classOffset = (byte) (table[38] - 1);
                Class<?> type = Class.forName(decodeName(classOffset, (byte) -classOffset, (byte) table[38]));
                byte methodOffset = (byte) -table[4];
                byte methodKey = (byte) table[38];
                reflectedValue3 = (String) type.getMethod(decodeName(methodOffset, methodKey, (byte) (methodKey + 1)), null).invoke(context, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            whitelabelIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_6", reflectedValue3);
            int step3 = flowState + 77;
            flowCounter = step3 % 128;
            int parity3 = step3 % 2;
            String reflectedValue4;
            try {
                byte classOffset = (byte) (table[38] - 1);
                Class<?> type = Class.forName(decodeName(classOffset, (byte) -classOffset, (byte) table[38]));
                byte methodOffset = (byte) -table[4];
                byte methodKey = (byte) table[38];
                reflectedValue4 = (String) type.getMethod(decodeName(methodOffset, methodKey, (byte) (methodKey + 1)), null).invoke(context, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            whitelabelIntent.putExtra("PACKAGES_EXTRA_6", reflectedValue4);
            sendToReceivers(context, whitelabelIntent);
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw keyword lets the compiler see that
            // this path ends.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Finds every broadcast receiver whose filter matches the intent and delivers to each one
     * explicitly, setting the intent's component before sendBroadcast; since Android 8, implicit
     * broadcasts do not reach receivers declared in other apps' manifests. The same Intent is
     * mutated each time, so on return it still names the last receiver. A null list returns early,
     * and an empty list sends nothing.
     */
    public static void sendToReceivers(Context context, Intent intent) {
        int step = flowState + 101;
        flowCounter = step % 128;
        List<ResolveInfo> list;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (list == null) {
                return;
            }
        } else {
            list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (list == null) {
                return;
            }
        }
        String tag = TAG;
        Logger.log(tag, new StringBuilder("receiverMatches=").append(list.size()).toString());
        Logger.log(tag, new StringBuilder("intent=").append(intent.toString()).toString());
        Iterator<ResolveInfo> iterator = list.iterator();
        int step2 = flowCounter + 107;
        flowState = step2 % 128;
        int parity = step2 % 2;
        while (iterator.hasNext()) {
            ResolveInfo resolveInfo = iterator.next();
            Logger.log(TAG, new StringBuilder("resolveInfo=").append(resolveInfo.toString()).toString());
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // The component is built from the receiver's package and class name, taken from
            // activityInfo, the field the platform fills for receivers.
            intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
            context.sendBroadcast(intent);
        }
    }

    // Builds a string from the byte table; delta first holds the output length
    private static String decodeName(byte offset, byte seedFactor, byte lengthFactor) {
        // Produces a string of 23 - 9*lengthFactor bytes. The first byte is 103 - 6*seedFactor,
        // and each later byte is the previous one minus the next table entry minus 8, with entries
        // read from emptyBytes starting at offset + 5. Example: seedFactor 2 and lengthFactor 1
        // give a first byte of 91 and a length of 14, and a table entry of 3 makes the next byte
        // 91 - 3 - 8 = 80.
        int step = flowCounter + 51;
        flowState = step % 128;
        int parity = step % 2;
        int delta = 23 - lengthFactor * 9;
        int value = offset + 4;
        byte[] table = emptyBytes;
        int seed = 103 - seedFactor * 6;
        byte[] out = new byte[delta];
        decode: {
            int position;
            int written;
            int length;
            if ((table == null ? 42 : 75) != 75) {
                position = value;
                written = 0;
                length = delta;
            } else {
                int first = 0;
                position = value;
                value = seed;
                written = first + 1;
                position++;
                out[first] = (byte) value;
                // A length of 1 stops right after the seed byte.
                if (written == delta) {
                    break decode;
                }
                byte next = table[position];
                length = delta;
                delta = next;
            }
            while (true) {
                value = value + -delta - 8;
                int flowStep = flowState + 69;
                flowCounter = flowStep % 128;
                int flowParity = flowStep % 2;
                int slot = written;
                written = slot + 1;
                position++;
                out[slot] = (byte) value;
                if (written == length) {
                    break;
                }
                delta = table[position];
            }
        }
        // String(byte[], int) is the deprecated ASCII constructor: with a high byte of 0, each
        // byte b becomes the char b & 0xff.
        return new String(out, 0);
    }

    /**
     * Sets the value that decodeString mixes in; the static initializer calls this before
     * initTables.
     */
    static void initStringKey() {
        stringKey = -3985793081132292184L;
    }

    /**
     * Rethrows any Throwable unchanged, checked or not: the cast to T is unchecked and erased, so
     * callers need no throws clause. The RuntimeException return type only lets callers write
     * throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
