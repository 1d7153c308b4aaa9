/*
 * Keeps the app's settings and small pieces of state in the default SharedPreferences, behind one
 * shared instance that getInstance creates lazily and rebinds to the application context on every
 * call. Nearly every setting is a getter that reads one key with a fixed or resource-derived
 * default, paired with a setter that writes that key through an editor, so an unset key yields its
 * default without storing it. A few methods add logic. The upload and mail retry counters count up
 * and reset at ten, the last-call record expires after an hour, and an overlay-permission counter
 * limits a prompt to five showings. Storage paths all derive from one base folder, and
 * importCallerIdData writes two after-call flags back and passes one to the Calldorado library.
 * Two ad ids live only in memory on the instance.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.calldorado.Calldorado;
import com.zenrelix.lib.util.SharedPreferencesCompat;

import java.util.Collections;

// This class can be accessed from any activity
public class MainAppData
{
    /**
     * Returns the ad placement id held in a field of the shared instance. Unlike the settings
     * below, it is never written to preferences, so each new process starts again from the field's
     * initial value.
     */
    public String getPlayerAdPlacementId()
    {
        return playerAdPlacementId;
    }

    /**
     * Only changes the in-memory field. Nothing is persisted, and the value is lost when the
     * process ends.
     */
    public void setPlayerAdPlacementId(String playerAdPlacementId)
    {
        this.playerAdPlacementId = playerAdPlacementId;
    }

    /**
     * Kept in memory only, like the player placement id. The shared instance from getInstance is
     * the only holder of the value.
     */
    public String getCallListNativeAdId()
    {
        return callListNativeAdId;
    }

    /**
     * Changes the field on this instance only. Callers that want the value to apply app-wide must
     * set it on the instance returned by getInstance.
     */
    public void setCallListNativeAdId(String callListNativeAdId)
    {
        this.callListNativeAdId = callListNativeAdId;
    }

    /**
     * Age limit for the last-call record in getLastPhoneNumber: 60 * 60 * 1000 = 3,600,000
     * milliseconds.
     */
    private int ONE_HOUR_MS = 60 * 60 * 1000;
    /**
     * Cap for the mail retry counter. When an increment in setGmailRetryCount would reach this
     * value, the stored count is reset to 0 and false is returned.
     */
    private int MAX_GMAIL_RETRY_COUNT = 10;
    /**
     * Same cap, used by setDropboxRetryCount for DROPBOX_UPLOAD_COUNT.
     */
    private int MAX_DROPBOX_RETRY_COUNT = 10;
    /**
     * Same cap, used by setGdriveRetryCount for GDRIVE_UPLOAD_COUNT.
     */
    private int MAX_GDRIVE_RETRY_COUNT = 10;
    /**
     * Same cap, used by setOneDriveRetryCount for PREF_ONEDRIVE_UPLOAD_COUNT.
     */
    private int MAX_ONEDRIVE_RETRY_COUNT = 10;

    /**
     * The one shared instance, created on the first getInstance call and then kept for the life of
     * the process.
     */
    private static MainAppData instance;

    private String playerAdPlacementId = "YOUR_PLAYER_AD_PLACEMENT_ID";

    private String callListNativeAdId = "YOUR_CALL_LIST_NATIVE_AD_ID";

    /**
     * Context that almost every accessor uses to open the default preferences and to load resource
     * defaults such as colours and mail texts. Only setContext assigns it, and only getInstance
     * calls setContext, so an instance made directly with the constructor has no context.
     */
    private Context m_ctx;
    private static String COMPLETED_CALL = "completed_call";
    /**
     * Creates the instance on first use. On every call it rebinds the instance to the object
     * returned by CallRecorderApp.getInstance(), so the accessors always use that application
     * context rather than one captured earlier.
     */
    public static MainAppData getInstance()
    {
        if (instance == null) {
            instance = new MainAppData();
        }
        // Runs on every call, not just at creation, so the context always tracks the current
        // application object.
        instance.setContext(CallRecorderApp.getInstance());
        return instance;
    }

    /**
     * Package-private, and leaves m_ctx unset. getInstance supplies the context right after
     * creating the instance.
     */
    MainAppData()
    {

    }

    /**
     * Reads the stored audio-gain flag. When the key was never written, the default depends on the
     * platform level: true on API level 28 (Android 9) and false on every other level.
     */
    public boolean getUseAudioGain()
    {
        boolean defaultVal = false;
        // Exact match only, so API levels 27 and 29 both get false as their default.
        if (Build.VERSION.SDK_INT == 28)
        {
            defaultVal = true;
        }
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "USE_AUDIO_GAIN", defaultVal);
    }

    /**
     * Every setter here follows this pattern: open an editor on the default preferences, put one
     * key, and pass the editor to SharedPreferencesCompat.apply. Once this key is written,
     * getUseAudioGain returns the stored value on any API level instead of the level-based
     * default.
     */
    public void setUseAudioGain(boolean useGain)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("USE_AUDIO_GAIN", useGain);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Gain level defaults to 3 when never set. The value is stored without any range check, so
     * whatever int was last written comes back unchanged.
     */
    public int getGainLevel()
    {
        int defaultLevel = 3;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "AUDIO_GAIN_LEVEL", defaultLevel);
    }

    /**
     * Any int is accepted and stored as given, including zero and negative numbers.
     */
    public void setGainLevel(int level)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("AUDIO_GAIN_LEVEL", level);
        SharedPreferencesCompat.apply(editor);
    }

    // If true, settings were imported
    public boolean getAfterCallSettingsImported()
    {
        // Defaults to false, so a fresh install reports that no import has happened until
        // setAfterCallSettingsImported(true) is written.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_AFTER_CALL_SETTINGS_IMPORTED", false);
    }

    public void setAfterCallSettingsImported(boolean flag)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_AFTER_CALL_SETTINGS_IMPORTED", flag);
        SharedPreferencesCompat.apply(editor);
    }

    // If true, terms of usage were accepted
    public boolean getTermsAccepted()
    {
        // Reads false until setTermsAccepted writes the key, so a fresh install always starts with
        // the terms not accepted.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_TERMS_ACCEPTED", false);
    }

    public void setTermsAccepted(boolean flag)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_TERMS_ACCEPTED", flag);
        SharedPreferencesCompat.apply(editor);
    }

    // If true, the notification bar icon will be
    // displayed after a call
    public boolean getDisplayAfterCallNotification()
    {
        // An unset key reads as true, so the after-call icon setting is on until false is stored.
        boolean defaultValue = true;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_NOTIFY_BAR_ICON_AFTER_CALL", defaultValue);
    }

    public void setDisplayAfterCallNotification(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_NOTIFY_BAR_ICON_AFTER_CALL", value);
        SharedPreferencesCompat.apply(editor);
    }

    public boolean getShowAfterCallMenu()
    {
        // Key PREF_NOTIFY_AFTER_CALL, default true. importCallerIdData reads this value, writes it
        // back and passes it to the Calldorado library.
        boolean defaultValue = true;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_NOTIFY_AFTER_CALL", defaultValue);
    }

    public void setShowAfterCallMenu(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_NOTIFY_AFTER_CALL", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Replaces whatever context the instance held before. Being private, it can be reached only
     * through getInstance.
     */
    private void setContext(Context ctx)
    {
        m_ctx = ctx;
    }

    /**
     * Channel setting read as a raw int. setAudioChannels writes the same AUDIO_CHANNELS key.
     */
    public int getAudioChannels()
    {
        int defaultValue = 16; // mono
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "AUDIO_CHANNELS", defaultValue);
    }

    /**
     * An unset key reads as false, and so do the Dropbox and OneDrive wifi-only flags below. All
     * three start off until a setter stores true.
     */
    public boolean getWifiOnlyGdrive()
    {
        boolean defaultValue = false;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "WIFI_ONLY_GDRIVE", defaultValue);
    }

    public void setWifiOnlyGdrive(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("WIFI_ONLY_GDRIVE", value);
        SharedPreferencesCompat.apply(editor);
    }

    public boolean getWifiOnlyDropbox()
    {
        boolean defaultValue = false;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "WIFI_ONLY_DROPBOX", defaultValue);
    }

    public void setWifiOnlyDropbox(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("WIFI_ONLY_DROPBOX", value);
        SharedPreferencesCompat.apply(editor);
    }

    public boolean getWifiOnlyOneDrive()
    {
        boolean defaultValue = false;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "WIFI_ONLY_ONEDRIVE", defaultValue);
    }

    public void setWifiOnlyOneDrive(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("WIFI_ONLY_ONEDRIVE", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Reads the mail retry counter through the ctx argument rather than m_ctx. Any exception from
     * the read is printed and reported as 0, so the caller sees a fresh count instead of a crash.
     * One example is the ClassCastException that getInt throws when the key holds a non-int value.
     */
    public int getGmailRetryCount(Context ctx)
    {
        try
        {
            int defaultValue = 0;
            return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(
                    "GMAIL_SEND_COUNT", defaultValue);
        } catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A positive value only means "count one more attempt": the number passed is ignored, and the
     * stored count plus one is used instead. With 3 stored, a value of 1 or 7 both store 4 and
     * return true. With 9 stored, the increment gives 10, which reaches MAX_GMAIL_RETRY_COUNT, so
     * the count is reset to 0 and false is returned. A value of 0 or below is written unchanged
     * and returns true, so passing 0 resets the counter.
     */
    public boolean setGmailRetryCount(int value, Context ctx)
    {
        if (value > 0)
        {
            int currValue = getGmailRetryCount(ctx);
            currValue++;
            // Because the test is ">=", starting from 0 the first nine increments return true and
            // the tenth returns false, leaving the count at 0 again.
            if (currValue >= MAX_GMAIL_RETRY_COUNT)
            {
                // The reset writes 0 through the ctx argument, the same context the count was read
                // from.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("GMAIL_SEND_COUNT", 0);
                SharedPreferencesCompat.apply(editor);
                return false;
            }
            // Replaces the caller's number with the incremented count, so the shared write below
            // stores the count and not the argument.
            value = currValue;
        }
        // Reached for a non-positive value or for an increment below the cap. This write goes
        // through m_ctx, while the read and the reset above use the ctx argument.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("GMAIL_SEND_COUNT", value);
        SharedPreferencesCompat.apply(editor);
        return true;
    }


    /**
     * Automatic mail is off until setUseAutoGmail(true) is stored.
     */
    public boolean getUseAutoGmail()
    {
        boolean defaultValue = false;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "USE_AUTO_GMAIL", defaultValue);
    }

    public void setUseAutoGmail(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("USE_AUTO_GMAIL", value);
        SharedPreferencesCompat.apply(editor);
    }

    public boolean getUseAutoGmailWifiOnly()
    {
        // Unlike the three storage wifi-only flags, this one defaults to true when never set.
        boolean defaultValue = true;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "USE_AUTO_GMAIL_WIFI_ONLY", defaultValue);
    }

    public void setUseAutoGmailWifiOnly(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("USE_AUTO_GMAIL_WIFI_ONLY", value);
        SharedPreferencesCompat.apply(editor);
    }


    public String getAutoGmailSendTo()
    {
        // Returns an empty string when no recipient has been saved, so callers test for length
        // rather than null.
        String defaultValue = "";
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getString(
                "USE_AUTO_GMAIL_SEND_TO", defaultValue);
    }

    public void setAutoGmailSendTo(String value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("USE_AUTO_GMAIL_SEND_TO", value);
        SharedPreferencesCompat.apply(editor);
    }


    public String getAutoGmailSubject()
    {
        // The default subject comes from the string resource share_email_subject and is loaded on
        // each call. While the key is unset the subject follows the resources of the current
        // configuration; once a subject is stored, that text is returned as is.
        String defaultValue = m_ctx.getResources().getString(R.string.share_email_subject);
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getString(
                "USE_AUTO_GMAIL_SUBJECT", defaultValue);
    }

    public void setAutoGmailSubject(String value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("USE_AUTO_GMAIL_SUBJECT", value);
        SharedPreferencesCompat.apply(editor);
    }

    public String getAutoGmailMessage()
    {
        // The default message comes from the share_signature resource, with the same per-call
        // lookup as the subject.
        String defaultValue = m_ctx.getResources().getString(R.string.share_signature);
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getString(
                "USE_AUTO_GMAIL_MESSAGE", defaultValue);
    }

    public void setAutoGmailMessage(String value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("USE_AUTO_GMAIL_MESSAGE", value);
        SharedPreferencesCompat.apply(editor);
    }

    public String getAutoGmailAccountName()
    {
        // Empty string when no account name has been saved.
        String defaultValue = "";
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getString(
                "USE_AUTO_GMAIL_ACCOUNT_NAME", defaultValue);
    }

    public void setAutoGmailAccountName(String value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("USE_AUTO_GMAIL_ACCOUNT_NAME", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Writes AUDIO_CHANNELS, the key that getAudioChannels reads with its mono default.
     */
    public void setAudioChannels(int value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("AUDIO_CHANNELS", value);
        SharedPreferencesCompat.apply(editor);
    }

    public int getAudioEncoding()
    {
        // Defaults to 2 when unset. The method names say encoding, while both this getter and
        // setAudioEncoding use the key AUDIO_ENCODING_BIT_RATE.
        int defaultValue = 2;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "AUDIO_ENCODING_BIT_RATE", defaultValue);
    }

    public void setAudioEncoding(int value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("AUDIO_ENCODING_BIT_RATE", value);
        SharedPreferencesCompat.apply(editor);
    }

    public int getAudioFormat()
    {
        // Format index defaults to 0. The stored int is returned without interpretation.
        int defaultValue = 0;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_AUDIO_FORMAT", defaultValue);
    }

    public void setAudioFormat(int value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_AUDIO_FORMAT", value);
        SharedPreferencesCompat.apply(editor);
    }

    public int getQualityLevel()
    {
        // Defaults to 3, like the gain level, but it is kept under its own key PREF_QUALITY_LEVEL.
        int defaultValue = 3;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_QUALITY_LEVEL", defaultValue);
    }

    public void setQualityLevel(int level)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_QUALITY_LEVEL", level);
        SharedPreferencesCompat.apply(editor);
    }

    public int getScreenSize()
    {
        // Screen size defaults to 1 when never set.
        int defaultValue = 1;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "SCREEN_SIZE", defaultValue);
    }

    public void setScreenSize(int value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("SCREEN_SIZE", value);
        SharedPreferencesCompat.apply(editor);
    }

    public int getAccentColor()
    {
        // Each theme-colour getter takes its default from a colour resource resolved on every
        // call, so the result follows the resource until a setter stores a value. After that, the
        // stored colour int is returned.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx)
                .getInt("ACCENT_COLOR", m_ctx.getResources().getColor(R.color.theme1_accent));
    }

    /**
     * Stores the colour int exactly as given. No resource lookup happens on the write path.
     */
    public void setAccentColor(int color)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ACCENT_COLOR", color);
        SharedPreferencesCompat.apply(editor);
    }

    public int getPrimaryColor()
    {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx)
                .getInt("PRIMARY_COLOR", m_ctx.getResources().getColor(R.color.theme1_primary));
    }

    public void setPrimaryColor(int color)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PRIMARY_COLOR", color);
        SharedPreferencesCompat.apply(editor);
    }

    public int getSecondaryColor()
    {
        // Secondary colour, with the theme1_secondary resource as its default.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx)
                .getInt("SECONDARY_COLOR", m_ctx.getResources().getColor(R.color.theme1_secondary));
    }

    public void setSecondaryColor(int color)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("SECONDARY_COLOR", color);
        SharedPreferencesCompat.apply(editor);
    }

    public int getSecondaryLightColor()
    {
        // Default comes from theme1_secondary_light.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx)
                .getInt("SECONDARY_LIGHT_COLOR", m_ctx.getResources().getColor(R.color.theme1_secondary_light));
    }

    public void setSecondaryLightColor(int color)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("SECONDARY_LIGHT_COLOR", color);
        SharedPreferencesCompat.apply(editor);
    }

    public int getSecondaryAccentColor()
    {
        // Default comes from theme1_secondary_accent.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx)
                .getInt("SECONDARY_ACCENT_COLOR", m_ctx.getResources().getColor(R.color.theme1_secondary_accent));
    }

    public void setSecondaryAccentColor(int color)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("SECONDARY_ACCENT_COLOR", color);
        SharedPreferencesCompat.apply(editor);
    }

    public int getSecondaryAccentLightColor()
    {
        // Default comes from theme1_secondary_accent_light.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx)
                .getInt("SECONDARY_ACCENT_LIGHT_COLOR", m_ctx.getResources().getColor(R.color.theme1_secondary_accent_light));
    }

    public void setSecondaryAccentLightColor(int color)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("SECONDARY_ACCENT_LIGHT_COLOR", color);
        SharedPreferencesCompat.apply(editor);
    }


    public boolean getGdriveLinked()
    {
        // The Drive linked flag reads false until setGdriveLinked stores a value.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_GDRIVE_LINKED", false);
    }

    public void setGdriveLinked(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_GDRIVE_LINKED", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Reads the Drive counter through m_ctx. Unlike the mail and Dropbox counters, it takes no
     * context argument and does not catch exceptions from the read.
     */
    public int getGdriveRetryCount()
    {
        int defaultValue = 0;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "GDRIVE_UPLOAD_COUNT", defaultValue);
    }

    /**
     * Same counting rule as setGmailRetryCount, with MAX_GDRIVE_RETRY_COUNT. A positive value adds
     * one to the stored count, and reaching 10 resets it to 0 and returns false. A non-positive
     * value is stored as given and returns true.
     */
    public boolean setGdriveRetryCount(int value)
    {
        if (value > 0)
        {
            int currValue = getGdriveRetryCount();
            currValue++;
            // For example, with 9 stored, currValue becomes 10, the counter is reset to 0 and the
            // caller gets false.
            if (currValue >= MAX_GDRIVE_RETRY_COUNT)
            {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("GDRIVE_UPLOAD_COUNT", 0);
                SharedPreferencesCompat.apply(editor);
                return false;
            }
            value = currValue;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("GDRIVE_UPLOAD_COUNT", value);
        SharedPreferencesCompat.apply(editor);
        return true;
    }


    public boolean getPickingTheme()
    {
        // The theme-picking flag defaults to false.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PICKING_THEME", false);
    }

    public void setPickingTheme(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PICKING_THEME", value);
        SharedPreferencesCompat.apply(editor);
    }

    public boolean getContactsCreated()
    {
        // Contacts-created flag, false on a fresh install.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_CONTACTS_CREATED", false);
    }

    public void setContactsCreated(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_CONTACTS_CREATED", value);
        SharedPreferencesCompat.apply(editor);
    }


    public boolean getContactsCreationStarted()
    {
        // Kept apart from PREF_CONTACTS_CREATED, so a creation that was started but not finished
        // shows as started true and created false.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_CONTACTS_CREATION_STARTED", false);
    }


    public void setContactsCreationStarted(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_CONTACTS_CREATION_STARTED", value);
        SharedPreferencesCompat.apply(editor);
    }



    public boolean getContactsConverted()
    {
        // Conversion flag, false until setContactsConverted(true) is stored.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_CONTACTS_CONVERTED", false);
    }

    public void setContactsConverted(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_CONTACTS_CONVERTED", value);
        SharedPreferencesCompat.apply(editor);
    }

    public boolean getDisplayNotifications()
    {
        // Defaults to true and is stored under PREF_NOTIFY_BAR_ICON, a key separate from the
        // after-call icon key PREF_NOTIFY_BAR_ICON_AFTER_CALL.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_NOTIFY_BAR_ICON", true);
    }

    public void setDisplayNotifications(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_NOTIFY_BAR_ICON", value);
        SharedPreferencesCompat.apply(editor);
    }


    public boolean getDropboxLinked()
    {
        // The Dropbox linked flag reads false until set.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_DROPBOX_LINKED", false);
    }

    public void setDropboxLinked(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_DROPBOX_LINKED", value);
        SharedPreferencesCompat.apply(editor);
    }

    public boolean getDropboxTokenError()
    {
        // The token-error flag reads false until setDropboxTokenError stores true.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "DROPBOX_TOKEN_ERROR", false);
    }

    public void setDropboxTokenError(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("DROPBOX_TOKEN_ERROR", value);
        SharedPreferencesCompat.apply(editor);
    }


    public String getDropboxAccessToken()
    {
        // Returns an empty string when no token has been saved. The setter below stores the string
        // as given in the same default preferences file as every other setting.
        String defaultValue = "";
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getString(
                "DROPBOX_ACCESS_TOKEN", defaultValue);
    }

    public void setDropboxAccessToken(String value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("DROPBOX_ACCESS_TOKEN", value);
        SharedPreferencesCompat.apply(editor);
    }


    /**
     * Same handling as getGmailRetryCount: the read goes through the ctx argument, and any
     * exception is printed and reported as 0.
     */
    public int getDropboxRetryCount(Context ctx)
    {
        try
        {
            int defaultValue = 0;
            return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(
                    "DROPBOX_UPLOAD_COUNT", defaultValue);
        } catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * Same counting rule as setGmailRetryCount, with MAX_DROPBOX_RETRY_COUNT and the key
     * DROPBOX_UPLOAD_COUNT. Positive values count up by one and reset at 10 with a false result,
     * and non-positive values are stored as given.
     */
    public boolean setDropboxRetryCount(int value, Context ctx)
    {
        if (value > 0)
        {
            int currValue = getDropboxRetryCount(ctx);
            currValue++;
            if (currValue >= MAX_DROPBOX_RETRY_COUNT)
            {
                // The reset goes through ctx, the context the count was read from.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("DROPBOX_UPLOAD_COUNT", 0);
                SharedPreferencesCompat.apply(editor);
                return false;
            }
            value = currValue;
        }
        // As in the mail counter, the final write uses m_ctx while the read used ctx.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("DROPBOX_UPLOAD_COUNT", value);
        SharedPreferencesCompat.apply(editor);
        return true;
    }

    public boolean getDropboxConverted()
    {
        // The key is spelled DROPBOX_TOKEN_COVERTED in both the getter and the setter. Changing
        // the spelling in only one of them would lose the stored flag.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "DROPBOX_TOKEN_COVERTED", false);
    }

    public void setDropboxConverted(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("DROPBOX_TOKEN_COVERTED", value);
        SharedPreferencesCompat.apply(editor);
    }



    public boolean getOneDriveLinked()
    {
        // The OneDrive linked flag reads false until set.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_ONEDRIVE_LINKED", false);
    }

    public void setOneDriveLinked(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_ONEDRIVE_LINKED", value);
        SharedPreferencesCompat.apply(editor);
    }

    public boolean getOneDriveAuthError()
    {
        // The OneDrive auth-error flag defaults to false.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_ONEDRIVE_AUTH_ERROR", false);
    }

    public void setOneDriveAuthError(boolean value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_ONEDRIVE_AUTH_ERROR", value);
        SharedPreferencesCompat.apply(editor);
    }



    /**
     * Reads through m_ctx with no exception handling, like getGdriveRetryCount.
     */
    public int getOneDriveRetryCount()
    {
        int defaultValue = 0;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_ONEDRIVE_UPLOAD_COUNT", defaultValue);
    }

    /**
     * Same counting rule as setGmailRetryCount, with MAX_ONEDRIVE_RETRY_COUNT and the key
     * PREF_ONEDRIVE_UPLOAD_COUNT. A positive value increments the count, reaching 10 resets it to
     * 0 with a false result, and a non-positive value is stored unchanged.
     */
    public boolean setOneDriveRetryCount(int value)
    {
        if (value > 0)
        {
            int currValue = getOneDriveRetryCount();
            currValue++;
            if (currValue >= MAX_ONEDRIVE_RETRY_COUNT)
            {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("PREF_ONEDRIVE_UPLOAD_COUNT", 0);
                SharedPreferencesCompat.apply(editor);
                return false;
            }
            value = currValue;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_ONEDRIVE_UPLOAD_COUNT", value);
        SharedPreferencesCompat.apply(editor);
        return true;
    }

    public boolean getUseFx() {
        // Sound effects are on by default.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "USE_SOUND_FX", true);
    }

    public void setUseFx(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("USE_SOUND_FX", value);
        SharedPreferencesCompat.apply(editor);
    }

    // Returns the last stored call if it was saved less than an hour ago, else null
    public FileInfo getLastPhoneNumber() {

        // Builds a new FileInfo on each call. phoneNumber and callType are always filled;
        // startTime is filled only when the record is returned.
        FileInfo data = new FileInfo();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        data.phoneNumber = settings.getString("LAST_PHONE_NUMBER", "");
        data.callType = settings.getString("LAST_CALL_TYPE", "");
        // The stamp is in milliseconds, as written by setLastPhoneNumber. When it is missing it
        // reads as 0, which always fails the age test below.
        long callDate = settings.getLong("LAST_CALL_STAMP", 0);
        // Worked example: a call stored 59 minutes ago gives a difference of 3,540,000, below
        // ONE_HOUR_MS, so the record is returned. One stored exactly 60 minutes ago gives
        // 3,600,000 and yields null. A null or empty number yields null whatever its age.
        if (data.phoneNumber == null || data.phoneNumber.length() == 0 ||
                System.currentTimeMillis() - callDate >= ONE_HOUR_MS ) {
            return null;
        }
        else {
            // startTime carries the stamp as a decimal string of milliseconds, not as a formatted
            // time.
            data.startTime = "" + callDate;
            return data;
        }
    }

    /**
     * Writes the number, the type and the current time in one editor, so the three keys are
     * applied together and getLastPhoneNumber measures its hour from this call.
     */
    public void setLastPhoneNumber(String value, String type) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LAST_PHONE_NUMBER", value);
        editor.putString("LAST_CALL_TYPE", type);
        editor.putLong("LAST_CALL_STAMP", System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Count of new recordings, 0 when never stored.
     */
    public int getNewRecoringsCount() {
        int defaultValue = 0;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt("NEW_RECORDINGS_COUNT",
                defaultValue);
    }

    /**
     * No increment happens here; the caller passes the full new count, which is stored as given.
     */
    public void setNewRecoringsCount(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("NEW_RECORDINGS_COUNT", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Stored int, 0 by default. This class does not define its unit.
     */
    public int getAppUsedTime()
    {
        int defaultValue = 0;
        return PreferenceManager.getDefaultSharedPreferences(m_ctx)
                .getInt("APP_USED_TIME", defaultValue);
    }

    /**
     * Overwrites the stored value with the given int; nothing is added to the old value.
     */
    public void setAppUsedTime(int time)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("APP_USED_TIME", time);
        SharedPreferencesCompat.apply(editor);
    }


    /**
     * The ad-configuration ints are read and written as plain ints, with no interpretation in this
     * class. This one defaults to 1.
     */
    public int getUseBribetraListAd() {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_USE_LIST_AD", 1);
    }

    public void setUseBribetraListAd(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_USE_LIST_AD", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Defaults to 0, unlike the list-ad value above.
     */
    public int getUseBribetraBannerAd() {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_USE_BRIBETRA_BANNER_AD", 0);
    }

    public void setUseBribetraBannerAd(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_USE_BRIBETRA_BANNER_AD", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Stored under PREF_USE_BRIBETRA_PLAYER_BANNER_AD, with a default of 1.
     */
    public int getBribetraPlayerConfig() {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_USE_BRIBETRA_PLAYER_BANNER_AD", 1);
    }

    public void setBribetraPlayerConfig(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_USE_BRIBETRA_PLAYER_BANNER_AD", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Defaults to 0.
     */
    public int getUseBannerAd() {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_USE_BANNER_AD", 0);
    }

    public void setUseBannerAd(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_USE_BANNER_AD", value);
        SharedPreferencesCompat.apply(editor);
    }


    /**
     * Exit-dialog setting, default 1.
     */
    public int getUseExitDialog() {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_USE_EXIT_DIALOG", 1);
    }

    public void setUseExitDialog(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_USE_EXIT_DIALOG", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Player-ad setting, default 1. Its setter, setUsePlayerAd, appears after the two flags below.
     */
    public int getUsePlayerAd() {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_USE_PLAYER_AD", 1);
    }

    /**
     * isAdsEnabled and isMainListAds only read their keys, since no setter for either exists in
     * this class. Both return true unless the keys hold stored values.
     */
    public boolean isAdsEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_ADS_ENABLED", true);
    }

    public boolean isMainListAds() {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_MAIN_LIST_ADS", true);
    }

    public void setUsePlayerAd(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_USE_PLAYER_AD", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * The three interstitial settings each default to 2 and are kept under separate keys.
     */
    public int getUseInterstitialLPMenu() {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_INTERSTITIAL_CLOSE_LP_MENU", 2);
    }

    public void setUseInterstitialLPMenu(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_INTERSTITIAL_CLOSE_LP_MENU", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Default 2, key PREF_INTERSTITIAL_CLOSE_SETTINGS.
     */
    public int getUseInterstitialSettings() {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_INTERSTITIAL_CLOSE_SETTINGS", 2);
    }

    public void setUseInterstitialSettings(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_INTERSTITIAL_CLOSE_SETTINGS", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Default 2, key PREF_INTERSTITIAL_CLOSE_DETAIL.
     */
    public int getUseInterstitialCloseDetail() {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_INTERSTITIAL_CLOSE_DETAIL", 2);
    }

    public void setUseInterstitialCloseDetail(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_INTERSTITIAL_CLOSE_DETAIL", value);
        SharedPreferencesCompat.apply(editor);
    }


    public boolean getSwitchedToMic() {
        // Defaults to false until setSwitchedToMic(true) is stored.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_SWITCHED_TO_MIC", false);
    }

    public void setSwitchedToMic(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_SWITCHED_TO_MIC", value);
        SharedPreferencesCompat.apply(editor);
    }


    public boolean getAllowExternalStorage() {
        // External storage is allowed by default.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_ALLOW_EXTERNAL_STORAGE", true);
    }

    public void setAllowExternalStorage(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_ALLOW_EXTERNAL_STORAGE", value);
        SharedPreferencesCompat.apply(editor);
    }

    public boolean isKitkatWarning() {
        // Defaults to false, so the warning counts as not yet shown on a fresh install.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_KITKAT_WARNING", false);
    }

    public void setKitkatWarning(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_KITKAT_WARNING", value);
        SharedPreferencesCompat.apply(editor);
    }


    public boolean isMainListConverted()
    {
        // The main-list and favourites conversion flags are separate keys, each false until set.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_MAIN_LIST_CONVERTED", false);
    }

    public void setMainListConverted(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_MAIN_LIST_CONVERTED", value);
        SharedPreferencesCompat.apply(editor);
    }


    public boolean isFavoritesListConverted()
    {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_FAVORITES_LIST_CONVERTED", false);
    }

    public void setFavoritesListConverted(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_FAVORITES_LIST_CONVERTED", value);
        SharedPreferencesCompat.apply(editor);
    }


    public boolean isPremium()
    {
        // The premium flag defaults to false and is kept in the same default preferences as every
        // other setting.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_IS_PREMIUM", false);
    }

    public void setPremium(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_IS_PREMIUM", value);
        SharedPreferencesCompat.apply(editor);
    }


    public boolean isSpeakerPhone()
    {
        // Playback through the speaker is the default.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_PLAYBACK_SPEAKER", true);
    }

    public void setSpeakerPhone(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_PLAYBACK_SPEAKER", value);
        SharedPreferencesCompat.apply(editor);
    }

    public boolean isFirstTime()
    {
        // Reads true until setFirstTime(false) is stored. Nothing in this class flips it back
        // automatically.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_IS_FIRST_TIME", true);
    }

    public void setFirstTime(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_IS_FIRST_TIME", value);
        SharedPreferencesCompat.apply(editor);
    }

    public int getPlaybackVolumeSpeaker()
    {
        // Speaker volume defaults to 90. The ear volume below has its own key with the same
        // default.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_PLAYBACK_VOLUME_LEVEL", 90);
    }

    public void setPlaybackVolumeSpeaker(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_PLAYBACK_VOLUME_LEVEL", value);
        SharedPreferencesCompat.apply(editor);
    }


    public int getPlaybackVolumeEar()
    {
        // Ear volume, stored under PREF_PLAYBACK_VOLUME_LEVEL_EAR and defaulting to 90.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_PLAYBACK_VOLUME_LEVEL_EAR", 90);
    }

    public void setPlaybackVolumeEar(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_PLAYBACK_VOLUME_LEVEL_EAR", value);
        SharedPreferencesCompat.apply(editor);
    }


    public int getLastContactId()
    {
        // Returns -1 when no contact id has been stored.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_LAST_CONTACT_ID", -1);
    }

    public void setLastContactId(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_LAST_CONTACT_ID", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * The recent contacts of the contact picker as a JSON list; null until one is picked.
     */
    public String getSuggestedContactsJson()
    {
        // Unlike most string getters here, the default is null rather than an empty string, so
        // callers must check for null before parsing the JSON.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getString(
                "PREF_SUGGESTED_CONTACTS", null);
    }

    public void setSuggestedContactsJson(String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PREF_SUGGESTED_CONTACTS", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Cloud provider id, 0 when never chosen.
     */
    public int getCloudProvider()
    {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_CLOUD_PROVIDER_ID", 0);
    }

    public void setCloudProvider(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_CLOUD_PROVIDER_ID", value);
        SharedPreferencesCompat.apply(editor);
    }


    /**
     * Derives three folders from one base and stores four keys in one editor. With the location
     * "/mnt/card", it writes "/mnt/card/callu/allcalls", "/mnt/card/callu/favorites",
     * "/mnt/card/callu" and "/mnt/card" itself.
     */
    public void setStorageLocation(String location, int storageType) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = prefs.edit();
        // This layout must match the getter defaults and the fallbacks below, which all use
        // /callu, /callu/allcalls and /callu/favorites under their base.
        String callsDir = location + "/callu/allcalls";
        String favoritesDir = location + "/callu/favorites";
        String rootDir = location + "/callu";
        editor.putString("PREF_DEFAULT_LOCATION", callsDir);
        editor.putString("PREF_FAVORITES_LOCATION", favoritesDir);
        editor.putString("PREF_ROOT_LOCATION", rootDir);
        // The base itself is kept so that getCardStorageLocation can return it.
        editor.putString("PREF_CARD_LOCATION", location);
        // All four keys go out through a single editor, so they are applied together.
        SharedPreferencesCompat.apply(editor);
    }

    public String getDefaultStorageLocation() {
        // The default is built from the external storage root on each call and never written.
        // Until setStorageLocation runs, the path follows
        // Environment.getExternalStorageDirectory().
        String defPath = Environment.getExternalStorageDirectory().getPath() + "/callu/allcalls";
        return PreferenceManager.getDefaultSharedPreferences(
                m_ctx).getString("PREF_DEFAULT_LOCATION", defPath);
    }

    public String getFavoritesStorageLocation() {
        // Same per-call default, with /callu/favorites under the external storage root.
        String defPath = Environment.getExternalStorageDirectory().getPath() + "/callu/favorites";
        return PreferenceManager.getDefaultSharedPreferences(m_ctx)
                .getString("PREF_FAVORITES_LOCATION", defPath);
    }

    public String getRootStorageLocation() {
        // The default root is /callu under the external storage root.
        String defPath = Environment.getExternalStorageDirectory().getPath() + "/callu";
        return PreferenceManager.getDefaultSharedPreferences(m_ctx)
                .getString("PREF_ROOT_LOCATION", defPath);
    }

    public String getCardStorageLocation() {
        // The default card location is the external storage root itself, which matches the base
        // that setStorageLocation stores.
        String defPath = Environment.getExternalStorageDirectory()
                .getPath();
        return PreferenceManager.getDefaultSharedPreferences(m_ctx)
                .getString("PREF_CARD_LOCATION", defPath);
    }

    /**
     * True once the recordings have been moved from the old storage folders to the app's own
     * folders (the Android 10 upgrade move).
     */
    public boolean isUpgradeMoveFile() {
        // Defaults to false, so a fresh install reports that the move has not happened.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_UPGRADE_MOVE_FILE", false);
    }

    public void setUpgradeMoveFile(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_UPGRADE_MOVE_FILE", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * From Android 10 on, the app can write only its own folders, so the recordings live under the
     * app's external files folder, in the same layout as setStorageLocation. Null while that folder
     * is not available (storage not mounted).
     */
    public String getDefaultLocationFallback() {
        // With a base of "/a/files", this returns "/a/files/callu/allcalls". A null base makes all
        // three fallbacks return null together.
        String base = getAppStorageBase();
        return base == null ? null : base + "/callu/allcalls";
    }

    public String getFavoritesLocationFallback() {
        // Same base, with /callu/favorites appended.
        String base = getAppStorageBase();
        return base == null ? null : base + "/callu/favorites";
    }

    public String getRootLocationFallback() {
        // Same base, with /callu appended.
        String base = getAppStorageBase();
        return base == null ? null : base + "/callu";
    }

    private String getAppStorageBase() {
        // getExternalFilesDir(null) gives the app's top external files folder. A null result is
        // passed through rather than replaced.
        java.io.File dir = m_ctx.getExternalFilesDir(null);
        return dir == null ? null : dir.getPath();
    }

    /**
     * The path of the recording to which no audio was written, so finishing it deletes the file;
     * null when there is none.
     */
    public String getNoDataRecordedFile() {
        // Returns null, rather than an empty string, when no path is stored.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx)
                .getString("PREF_NO_DATA_RECORDED_FILE", null);
    }

    /**
     * Passing null removes the key, so getNoDataRecordedFile returns null again.
     */
    public void setNoDataRecordedFile(String path) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PREF_NO_DATA_RECORDED_FILE", path);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Whether the floating record button is shown during a call that is not recorded
     * automatically. Defaults to true.
     */
    public boolean isRecordingWidgetEnabled() {
        // Defaults to true. This class has no setter for the key.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_RECORDING_WIDGET", true);
    }

    /** The floating record button's last position on screen; 0 means never moved. */
    public int getWidgetX() {
        // Reads 0 for X, and getWidgetY reads 0 for Y, until a position is stored.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt("WIDGET_X", 0);
    }

    public int getWidgetY() {
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt("WIDGET_Y", 0);
    }

    /**
     * X and Y are written in separate editors, so each coordinate is applied on its own.
     */
    public void setWidgetX(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("WIDGET_X", value);
        SharedPreferencesCompat.apply(editor);
    }

    public void setWidgetY(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("WIDGET_Y", value);
        SharedPreferencesCompat.apply(editor);
    }

    public boolean isRecordingEnabled()
    {
        // Recording is on by default. The setter, named setRecording, writes the same
        // PREF_RECORD_CALLS key.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_RECORD_CALLS", true);
    }

    public void setRecording(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_RECORD_CALLS", value);
        SharedPreferencesCompat.apply(editor);
    }


    public int getTheme()
    {
        // Theme index, default 1, stored under PREF_CURRENT_THEME_NEW.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt(
                "PREF_CURRENT_THEME_NEW", 1);
    }

    public void setTheme(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_CURRENT_THEME_NEW", value);
        SharedPreferencesCompat.apply(editor);
    }

    // If true, the volume-key shortcut (ShortcutKeyService) is used during calls
    public boolean isUseHotkeyVolumeUp()
    {
        // The volume-key shortcut is off until set.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "USE_HOTKEY_VOLUME_UP", false);
    }

    public void setUseHotkeyVolumeUp(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("USE_HOTKEY_VOLUME_UP", value);
        SharedPreferencesCompat.apply(editor);
    }


    public boolean getLockWithFingerprint()
    {
        // Fingerprint lock defaults to true.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx)
                .getBoolean("LOCK_WITH_FINGERPRINT", true);
    }

    public void setLockWithFingerprint(boolean value) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("LOCK_WITH_FINGERPRINT", value);
        // Calls editor.apply() directly instead of passing the editor to
        // SharedPreferencesCompat.apply as most setters here do.
        editor.apply();
    }

    /**
     * The dialog shows while the counter is below 5: counts 0 to 4 return true, and 5 or more
     * return false.
     */
    public boolean showOverlayPermissionDialog() {
        // Allow this screen to re-appear 5 times if the user does not grant special access
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getInt("OVERLAY_PERMISSION_COUNTER",
                0) < 5;
    }

    public void setOverlayPermissionGranted(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        // Granting jumps the counter straight to 5, the limit used by showOverlayPermissionDialog.
        if (value) {
            // Don't show this anymore
            editor.putInt("OVERLAY_PERMISSION_COUNTER", 5);
        }
        else {
            // Each refusal adds one to the currently stored count. Starting from 0, the fifth
            // refusal reaches 5, and the dialog stops appearing.
            editor.putInt("OVERLAY_PERMISSION_COUNTER",
                    sp.getInt("OVERLAY_PERMISSION_COUNTER", 0) + 1);
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Sets the counter directly. Writing 0, for example, lets the dialog show five more times.
     */
    public void setOverlayPermissionCounter(int val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("OVERLAY_PERMISSION_COUNTER", val);
        SharedPreferencesCompat.apply(editor);
    }

    public boolean getGdprHandled()
    {
        // The key string is a local variable in both the getter and the setter, so the two
        // literals must stay identical.
        String KEY_HANDLED_APP = "GDPR_HANDLED_APP_KEY";
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(KEY_HANDLED_APP, false);
    }

    /**
     * Package-private, so only code in com.zenrelix.callu can change the handled flag. Like
     * setLockWithFingerprint, it calls editor.apply() directly.
     */
    void setGdprHandled(boolean isHandled)
    {
        String KEY_HANDLED_APP = "GDPR_HANDLED_APP_KEY";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_HANDLED_APP, isHandled);
        editor.apply();
    }

    public boolean getShouldCheckGDPR()
    {
        String KEY_SHOULD_CHECK = "GDPR_SHOULD_CHECK";
        // Defaults to false, with its key kept in a local variable just as in the setter.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(KEY_SHOULD_CHECK, false);
    }

    /**
     * Package-private, like setGdprHandled.
     */
    void setShouldCheckGDPR(boolean shouldCheck)
    {
        String KEY_SHOULD_CHECK = "GDPR_SHOULD_CHECK";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_SHOULD_CHECK, shouldCheck);
        editor.apply();
    }

    /**
     * True until the first start with the Drive REST flow has cleared the old Drive folder ids.
     */
    public boolean isGdriveRestApiFirstTime() {
        // Defaults to true. The only write in this class is setGdriveRestApiFirstTimeDone, which
        // stores false, and nothing here sets it back.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_GDRIVE_REST_API_FIRST_TIME", true);
    }

    public void setGdriveRestApiFirstTimeDone() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_GDRIVE_REST_API_FIRST_TIME", false);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Writes the current values of the two after-call flags back under their own keys. When a key
     * was never set, its getter returns the default true, so this call stores that default
     * explicitly. It then passes a one-entry map from Calldorado.SettingsToggle.AFTER_CALL_SCREEN
     * to the after-call menu flag into Calldorado.n.
     */
    public void importCallerIdData() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        // The getters read the same preferences that this editor will update, so they return the
        // values stored before this call.
        editor.putBoolean("PREF_NOTIFY_AFTER_CALL", getShowAfterCallMenu());
        editor.putBoolean("PREF_NOTIFY_BAR_ICON_AFTER_CALL", getDisplayAfterCallNotification());
        SharedPreferencesCompat.apply(editor);
        // Collections.singletonMap gives an immutable map with exactly this one entry.
        Calldorado.n(m_ctx, Collections.singletonMap(Calldorado.SettingsToggle.AFTER_CALL_SCREEN, getShowAfterCallMenu()));
    }

    /**
     * Stores the import-needed flag. There is no getter for this key in this class.
     */
    public void setImportNeeded(boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_CALLER_ID_IMPORT_NEEDED", value);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Stores the counter as given, with no increment.
     */
    public void setCallerIdCounter(int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PREF_CALLER_ID_COUNTER", value);
        SharedPreferencesCompat.apply(editor);
    }

    /** The private-calls notice (Android 9 and later) shows until the user closes it. */
    public boolean isShowPrivateCallsInfo() {
        // Defaults to true. hidePrivateCallsInfo writes false, and nothing here sets it back to
        // true.
        return PreferenceManager.getDefaultSharedPreferences(m_ctx).getBoolean(
                "PREF_SHOW_PRIVATE_CALLS_INFO", true);
    }

    public void hidePrivateCallsInfo() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PREF_SHOW_PRIVATE_CALLS_INFO", false);
        SharedPreferencesCompat.apply(editor);
    }

    public void checkSDCard() {

    }
}
