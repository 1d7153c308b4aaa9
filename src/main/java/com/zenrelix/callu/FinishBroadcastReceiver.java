/*
 * Turns broadcast extras into Messages for a Handler that is held only weakly. The ad-status codes
 * are checked first and each ends the method. A player-ad flag comes next. All other broadcasts
 * forward the sync status, position and index.
 */
package com.zenrelix.callu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class FinishBroadcastReceiver extends BroadcastReceiver {
    public FinishBroadcastReceiver(Handler messageHandler) {
        handlerRef = new WeakReference<Handler>(messageHandler);
    }
    /**
     * A weak reference, so the receiver does not keep the Handler alive; once it is collected,
     * broadcasts are ignored.
     */
    private final WeakReference<Handler> handlerRef;

    @Override
    public void onReceive(Context context, Intent intent) {
        Handler messageHandler = handlerRef.get();
        if(messageHandler != null) {
            // A missing extra reads as 0. Values other than 1 to 3 fall through to the player-ad
            // check.
            int adStatusChange = intent.getIntExtra("ad_status_change", 0);
            if (adStatusChange == 1) {
                Message message = new Message();
                message.what = Consts.NATIVE_ADS_LOADED;
                messageHandler.sendMessage(message);
                return;
            } else if (adStatusChange == 2) {
                Message message = new Message();
                message.what = Consts.NATIVE_ADS_LOADING_ERROR;
                messageHandler.sendMessage(message);
                return;
            } else if (adStatusChange == 3) {
                Message message = new Message();
                message.what = Consts.AFTER_CALL_ADD_IS_LOADED;
                messageHandler.sendMessage(message);
                return;
            } else {
                int playerAdLoaded = intent.getIntExtra("player_ad_loaded", 0);
                if(playerAdLoaded == 1) {
                    Message message = new Message();
                    message.what = Consts.PLAYER_AD_LOADED_MSG;
                    messageHandler.sendMessage(message);
                    return;
                }


            }
            // otherwise forward the sync status as the message code
            int sync_status = intent.getIntExtra("sync_status", 0);
            int position = intent.getIntExtra("position", -1);
            int index = intent.getIntExtra("index", -1);
            // A positive sync status becomes the message code itself. For example, sync_status 5
            // and position 2 with no index give what 5, arg1 2 and arg2 -1. Zero or a negative
            // value sends code 0 with no args.
            if(sync_status > 0) {
                Message message = new Message();
                message.what = sync_status;
                message.arg1 = position;
                message.arg2 = index;
                messageHandler.sendMessage(message);

            } else {
                Message message = new Message();
                message.what = 0;
                messageHandler.sendMessage(message);
            }
        }

    }
}
