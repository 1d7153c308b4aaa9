package com.calldorado.stats;

import android.content.Context;
import android.util.Log;

import com.calldorado.ad.data_models.AdProfileModel;

/**
 * Stand-in for the Calldorado caller-ID SDK's stats sender (the SDK is not served here): its stats server can't be
 * reached, so a stat is only written to the log.
 */
public final class StatsReceiver {

    private StatsReceiver() {
    }

    public static void sendAdStat(Context context, AdProfileModel model, String stat, String zone) {
        Log.d("StatsReceiver", stat + " zone=" + zone + " unit=" + (model == null ? null : model.getAdUnitId()));
    }
}
