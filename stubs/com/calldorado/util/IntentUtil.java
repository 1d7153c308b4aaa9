package com.calldorado.util;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Calldorado caller-ID SDK's intent helper (the SDK is not served here): sends an SDK event as a
 * broadcast to the host app itself, for the receiver of the named type.
 */
public final class IntentUtil {

    public enum EXTERNAL_BROADCAST_TYPE {
        crashlytics,
        firebase
    }

    private IntentUtil() {
    }

    public static void i(Context context, String event, EXTERNAL_BROADCAST_TYPE type, String value) {
        Intent intent = new Intent("com.calldorado.android.intent.EXTERNAL_BROADCAST");
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", type.name());
        intent.putExtra("event", event);
        intent.putExtra("value", value);
        context.sendBroadcast(intent);
    }
}
