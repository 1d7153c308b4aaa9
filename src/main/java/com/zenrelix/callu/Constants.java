/*
 * Holds app-wide constants. The string constants are broadcast and intent action names shared by
 * senders and receivers, plus the file provider authority. The integer constants are codes for
 * status, request types, sort order, view mode and player state.
 */
package com.zenrelix.callu;

public class Constants {

    public static String nativeAdsListLoadedAction = "NATIVE_ADS_LIST_LOADED";
    public static String playerAdLoadedAction = "PLAYER_AD_LOADED";
    /**
     * AfterCallAdManager sends this action when its ad arrives; a receiver must register the
     * identical string.
     */
    public static String afterCallAdLoadedAction = "AFTER_CALL_AD_LOADED";
    public static String fileProviderAuthority = "com.zenrelix.callu.attach.fileprovider";
    public static int unusedCounter = 0;
    public static int statusNone = 1;
    public static int statusPending = 2;
    public static int statusActive = 2;
    public static int statusDone = 3;
    public static int statusFailed = 4;
    /**
     * Request codes 7 to 12 are distinct from one another, so results for record, play, share,
     * delete, rename and sync can be told apart.
     */
    public static int requestCodeRecord = 7;
    public static int requestCodePlay = 8;
    public static int requestCodeShare = 9;
    public static int requestCodeDelete = 10;
    public static int requestCodeRename = 11;
    public static int requestCodeSync = 12;

    public static String syncFileChangedAction = "SYNC_INTENT_FILE_CHANGED";
    public static String purchaseIntentAction = "PURCHASE_INTENT";
    public static String contactsLoadedAction = "CONTACTS_LOADED_INTENT";
    public static int sortModeDate = 2;
    public static int sortModeName = 1;
    public static int sortModeSize = 2;
    public static int viewModeList = 1;
    public static int viewModeGrid = 2;
    public static int defaultPlayerSpeed = 1;
    /**
     * Player states run 0 idle, 1 playing, 2 paused.
     */
    public static int playerStateIdle = 0;
    public static int playerStatePlaying = 1;
    public static int playerStatePaused = 2;

}
