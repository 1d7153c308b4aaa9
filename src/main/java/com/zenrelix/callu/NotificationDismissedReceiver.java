/*
 * Handles a dismissed notification by storing the current time as the app-used time and resetting
 * the new-recordings count to zero.
 */
package com.zenrelix.callu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationDismissedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		extras.getInt("com.my.app.notificationId");

        // Milliseconds divided by 1000 give whole seconds since the epoch, stored as an int.
        int seconds = (int) (System.currentTimeMillis() / 1000);
        MainAppData.getInstance().setAppUsedTime(seconds);
        MainAppData.getInstance().setNewRecoringsCount(0);
	}
}
