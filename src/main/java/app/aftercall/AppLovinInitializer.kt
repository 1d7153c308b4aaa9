/*
 * Starts the AppLovin SDK and then runs a callback. If the SDK is not yet initialized, an IO
 * coroutine sets the MAX mediation provider and the privacy flags and then calls initializeSdk.
 * The callback runs on a Default coroutine once initialization completes, and in debug mode the
 * test device ID and verbose logging are applied in that completion first. If the SDK is already
 * initialized, the callback runs at once on the caller's thread.
 */
package app.aftercall

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.calldorado.CalldoradoApplication
import com.facebook.ads.AdSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AppLovinInitializer {
    @JvmStatic
    fun initSdk(context: Context, callback: (() -> Unit)?) {

        val configs = CalldoradoApplication.getInstance(context).getConfigs()
        val testMode = configs.getDebugConfig().isDebugMode()
        val deviceId = configs.getAdConfig().getTestDeviceId()

        // Calls made before initialization finishes all pass this check, so each one launches its
        // own setup and its callback waits for its own initializeSdk completion.
        if (!AppLovinSdk.getInstance(context).isInitialized) {
            CoroutineScope(Dispatchers.IO).launch {
                // Set explicit mediation
                AppLovinSdk.getInstance(context).mediationProvider = "max"

                // Do-not-sell is the inverse of the privacy config's sale flag, read again inside
                // the coroutine rather than taken from configs.
                AppLovinPrivacySettings.setDoNotSell(
                    !CalldoradoApplication.getInstance(context).getConfigs().getPrivacyConfig().isSaleAllowed(),
                    context
                )
                AppLovinPrivacySettings.setHasUserConsent(true, context)
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context)

                AdSettings.setDataProcessingOptions(arrayOf())

                AppLovinSdk.initializeSdk(context) { configuration ->

                    if (testMode) {
                        AppLovinSdk.getInstance(context).settings.let { settings ->
                            val myId = deviceId
                            val testDeviceIds = listOf(myId)
                            settings.testDeviceAdvertisingIds = testDeviceIds
                            settings.setVerboseLogging(true)
                        }
                    }

                    CoroutineScope(Dispatchers.Default).launch {
                        callback?.invoke()
                    }
                }
            }
        } else {
            callback?.invoke()
        }
    }
}
