/*
 * Opens callbox.db, creates its four tables on first use, and hands out one shared writable
 * connection.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "callbox.db";
    private static SQLiteDatabase singleDbInstance;

    public CallDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when callbox.db does not exist yet, so edits here do not reach databases that are
     * already installed.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CallDbData.SQL_CREATE_ENTRIES);
        db.execSQL(CallDbData.SQL_CREATE_ALL_CONTACTS);
        db.execSQL(CallDbData.SQL_CREATE_CONTACTS_CONTACTS);
        db.execSQL(CallDbData.SQL_CREATE_UNKNOWN_CONTACTS);
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    /**
     * The empty bodies leave the schema unchanged on a version change. Overriding onDowngrade also
     * stops SQLiteOpenHelper's default exception when the version goes down.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDbInstance() {
        return getSingleDbInstance(this);
    }

    /**
     * Static and synchronized: every helper gets the first connection opened, and after that the
     * helper passed in is ignored.
     */
    public static synchronized SQLiteDatabase getSingleDbInstance(CallDbHelper dbHelper) {
        if (singleDbInstance == null) {
            singleDbInstance = dbHelper.getWritableDatabase();
        }
        return singleDbInstance;
    }

}
