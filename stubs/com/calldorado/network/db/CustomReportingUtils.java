package com.calldorado.network.db;

import android.content.Context;

import app.aftercall.CustomAdReporting;
import app.aftercall.EventStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Calldorado caller-ID SDK's custom ad report store (the SDK keeps a database;
 * not served here): the reports are kept in memory for the process.
 */
public class CustomReportingUtils {

    private static final List<CustomAdReporting> rows = new ArrayList<>();
    private static int nextId = 1;

    /** Stores a new report. */
    public static synchronized void d(Context context, CustomAdReporting reporting) {
        reporting.setId(nextId++);
        rows.add(reporting);
    }

    /** The reports not yet sent or in dispatch. */
    public static synchronized CustomReportingList b(Context context) {
        CustomReportingList list = new CustomReportingList();
        for (CustomAdReporting reporting : rows) {
            if (reporting.getEventStatus() == EventStatus.AVAILABLE) {
                list.add(reporting);
            }
        }
        return list;
    }

    /** Drops the reports the server took. */
    public static synchronized void a(Context context, CustomReportingList sent) {
        rows.removeAll(sent);
    }
}
