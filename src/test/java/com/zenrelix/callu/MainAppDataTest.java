package com.zenrelix.callu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainAppDataTest {

    @Test
    public void lastCallIsKeptForLessThanAnHour() {
        MainAppData settings = MainAppData.getInstance();
        settings.setLastPhoneNumber("+4712345678", "inc");

        FileInfo last = settings.getLastPhoneNumber();
        assertEquals("+4712345678", last.phoneNumber);
        assertEquals("inc", last.callType);

        long anHourAgo = System.currentTimeMillis() - 60 * 60 * 1000;
        PreferenceManager.getDefaultSharedPreferences(CallRecorderApp.getAppContext()).edit()
                .putLong("LAST_CALL_STAMP", anHourAgo).commit();
        assertNull(settings.getLastPhoneNumber());
    }
}
