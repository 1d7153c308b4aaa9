/*
 * Requests an upgrade through UpgradeUtil.d when two values from the config's d() section differ,
 * or when the clid in g().p() differs from d().s1(). sendPendingData first passes any pending item
 * to UpgradeHandler and creates a PacemakerBroadcaster. It then runs that check under the tag
 * "protection".
 */
package app.aftercall;

import android.content.Context;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.UpgradeUtil;

/**
 * Requests an upgrade when server and client settings differ.
 */
public class SettingsChecker {
    private static final String TAG = "p5";

    public static void requestUpgrade(Context context, String tag) {
        UpgradeUtil.d(context, tag);
    }

    public static void sendPendingData(Context context) {
        Configs configs = CalldoradoApplication.O(context).M();
        PiItem messHandler = configs.g().q();
        if (messHandler != null) {
            new UpgradeHandler();
            UpgradeHandler.handle(context, messHandler);
        }

        new PacemakerBroadcaster(context, TAG);

        checkSettings(context, "protection");
    }

    public static void checkSettings(Context context, String tag) {
        Configs cfg = CalldoradoApplication.O(context).M();
        Logger.debug(TAG, "checkForSend cfg.getSSTID(): " + cfg.d().a2() + ", cfg.getCSTID(): " + cfg.d().j0() + ", cfg.getSCLID(): " + cfg.d().s1());
        // The first mismatch wins, so at most one upgrade request is made per call. A null g().p()
        // skips the clid comparison.
        if (cfg.d().a2() != cfg.d().j0()) {
            Logger.debug(TAG, "checkForSend server settings != client settings");
            UpgradeUtil.d(context, tag);
        } else if (cfg.g().p() != null && cfg.d().s1() != cfg.g().p().getClid()) {
            Logger.debug(TAG, "checkForSend server changelist != client changelist");
            UpgradeUtil.d(context, tag);
        }
    }
}
