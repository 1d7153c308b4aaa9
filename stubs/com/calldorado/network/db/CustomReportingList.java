package com.calldorado.network.db;

import android.content.Context;

import app.aftercall.CustomAdReporting;
import app.aftercall.EventStatus;

import java.util.ArrayList;

/**
 * Stand-in for the Calldorado caller-ID SDK's list of stored custom ad reports (the SDK is not
 * served here).
 */
public class CustomReportingList extends ArrayList<CustomAdReporting> {

    /** Sets every report's status; the rows are the stored ones, so the store sees it too. */
    public void e(Context context, EventStatus status) {
        for (CustomAdReporting reporting : this) {
            reporting.setEventStatus(status);
        }
    }
}
