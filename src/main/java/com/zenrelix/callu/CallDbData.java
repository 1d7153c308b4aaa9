/*
 * Holds the table and column names of the app's SQLite database and the SQL that creates those
 * tables, so the helper and the queries share one spelling of each name. The callbox table stores
 * one row per recording file, keyed by its full path. The three contact tables share one layout:
 * an auto-increment id, a user id and a selected flag.
 */
package com.zenrelix.callu;

import android.provider.BaseColumns;

public final class CallDbData {
    /**
     * A private constructor stops instantiation, because the class only carries constants.
     */
    private CallDbData() {
    }

    /**
     * Column names for the callbox table. BaseColumns adds the _ID and _COUNT constants, but
     * SQL_CREATE_ENTRIES creates no _ID column.
     */
    public static class CallboxTable implements BaseColumns {
        public static final String TABLE_NAME = "callbox";
        public static final String COLUMN_FULL_PATH = "FullPath";
        public static final String COLUMN_NAME_FILENAME = "FileName";
        public static final String COLUMN_NAME_PHONE = "Phone";
        public static final String COLUMN_NAME_TYPE = "Type";
        public static final String COLUMN_NAME_NAME = "Name";
        public static final String COLUMN_NAME_TIMESTAMP = "Timestamp";
        public static final String COLUMN_NAME_DURATION = "Duration";
        public static final String COLUMN_NAME_USERID = "Userid";
        public static final String COLUMN_NAME_NOTE = "Note";
        public static final String COLUMN_NAME_DURATION_STRING = "DurationString";
        public static final String COLUMN_NAME_SIZE = "Size";
        public static final String COLUMN_NAME_FORMAT = "Format";
        public static final String COLUMN_NAME_SYNC_STATUS = "SyncStatus";

    }
    /**
     * Same three columns as ContactsTable and UnknownContactsTable; only TABLE_NAME differs, so a
     * query can switch tables by changing the name alone.
     */
    public static class AllContactsTable implements BaseColumns {
        public static final String TABLE_NAME = "all_contact_list";
        public static final String COLUMN_ID = "id";
        public static final String USER_ID = "userid";
        public static final String USER_SELECTED = "selected";
    }
    public static class ContactsTable implements BaseColumns {
        public static final String TABLE_NAME = "contact_contact_list";
        public static final String COLUMN_ID = "id";
        public static final String USER_ID = "userid";
        public static final String USER_SELECTED = "selected";
    }
    public static class UnknownContactsTable implements BaseColumns {
        public static final String TABLE_NAME = "unknown_contact_list";
        public static final String COLUMN_ID = "id";
        public static final String USER_ID = "userid";
        public static final String USER_SELECTED = "selected";
    }

    /**
     * Each type string starts with a space so it can be appended straight after a column name. For
     * example, USER_ID + INT_TYPE gives "userid INTEGER".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * Expands to "CREATE TABLE callbox (FullPath TEXT PRIMARY KEY,FileName TEXT,...,Size
     * INTEGER,Format TEXT,SyncStatus INTEGER )". Because FullPath is the primary key, a second row
     * with the same path breaks uniqueness. Only Size and SyncStatus are INTEGER, so Timestamp and
     * Duration are stored as TEXT.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + CallboxTable.TABLE_NAME + " (" +
                    CallboxTable.COLUMN_FULL_PATH + TEXT_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    CallboxTable.COLUMN_NAME_FILENAME + TEXT_TYPE + COMMA_SEP +
                    CallboxTable.COLUMN_NAME_PHONE + TEXT_TYPE + COMMA_SEP +
                    CallboxTable.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP +
                    CallboxTable.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                    CallboxTable.COLUMN_NAME_TIMESTAMP + TEXT_TYPE + COMMA_SEP +
                    CallboxTable.COLUMN_NAME_DURATION + TEXT_TYPE + COMMA_SEP +
                    CallboxTable.COLUMN_NAME_USERID + TEXT_TYPE + COMMA_SEP +
                    CallboxTable.COLUMN_NAME_NOTE + TEXT_TYPE + COMMA_SEP +
                    CallboxTable.COLUMN_NAME_DURATION_STRING + TEXT_TYPE + COMMA_SEP +
                    CallboxTable.COLUMN_NAME_SIZE + " INTEGER" + COMMA_SEP +
                    CallboxTable.COLUMN_NAME_FORMAT + TEXT_TYPE + COMMA_SEP +
                    CallboxTable.COLUMN_NAME_SYNC_STATUS + " INTEGER" + " )";

    /**
     * Expands to "CREATE TABLE all_contact_list (id INTEGER PRIMARY KEY AUTOINCREMENT,userid
     * INTEGER,selected INTEGER)". AUTOINCREMENT stops id values from being reused after rows are
     * deleted.
     */
    public static final String SQL_CREATE_ALL_CONTACTS =
            "CREATE TABLE " + AllContactsTable.TABLE_NAME + " (" +
                    AllContactsTable.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    AllContactsTable.USER_ID + INT_TYPE + COMMA_SEP +
                    AllContactsTable.USER_SELECTED + INT_TYPE + ")";

    public static final String SQL_CREATE_CONTACTS_CONTACTS =
            "CREATE TABLE " + ContactsTable.TABLE_NAME + " (" +
                    ContactsTable.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    ContactsTable.USER_ID + INT_TYPE + COMMA_SEP +
                    ContactsTable.USER_SELECTED + INT_TYPE + ")";

    public static final String SQL_CREATE_UNKNOWN_CONTACTS =
            "CREATE TABLE " + UnknownContactsTable.TABLE_NAME + " (" +
                    UnknownContactsTable.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    UnknownContactsTable.USER_ID + INT_TYPE + COMMA_SEP +
                    UnknownContactsTable.USER_SELECTED + INT_TYPE + ")";

    /**
     * Drops only the callbox table and leaves the three contact tables untouched.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + CallboxTable.TABLE_NAME;

}
