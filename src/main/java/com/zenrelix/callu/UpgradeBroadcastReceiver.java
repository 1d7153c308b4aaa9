/*
 * Handles the broadcast sent after this app is updated. It starts the contacts conversion job for
 * an existing setup that has not converted yet. On Android 10 it also starts the file-move service
 * unless MainAppData records that the move is already done. Errors are reported rather than
 * thrown.
 */
package com.zenrelix.callu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;


public class UpgradeBroadcastReceiver extends BroadcastReceiver {

    public static String TAG = UpgradeBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if(BuildConfig.DEBUG) {
            Log.d(TAG, "Received upgrade broadcast");
        }
        try {
            String action = intent.getAction();
            // Any other action, or a null one, is ignored.
            if (action != null && action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                if(BuildConfig.DEBUG) {
                    Log.d(TAG, "ACTION_MY_PACKAGE_REPLACED");
                }
                // Fresh installs and already converted data both skip the conversion.
                if (!MainAppData.getInstance().isFirstTime() && !MainAppData.getInstance().getContactsConverted()) {
                    if(BuildConfig.DEBUG) {
                        Log.d(TAG, "Calling service run!");
                    }
                    ContactsConvertJobService.startConversion(context);
                }

                // Only API level 29 exactly runs the file move.
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    MainAppData as = MainAppData.getInstance();
                    if(!as.isUpgradeMoveFile()) {
                        UpgradeMoveFilesService.start(context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }

    }
}
