/*
 * Builds AdMob ad requests with consent-aware targeting and broadcasts ad life-cycle events to a
 * package name found at run time. buildAdRequest creates a builder and hands it to addTargeting,
 * which may add a non-personalized-ads extra, a location and keywords before the request is built.
 * sendAdEvent turns parts of payload into a class name and a method name through decodeString,
 * calls that method reflectively on the context and sends an intent to the package it returns.
 */
package app.aftercall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdTargeting
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.stats.StatsReceiver
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

object AdRequestHelper {
    /**
     * Byte source read by decodeString; sendAdEvent also takes its offsets and lengths from
     * entries of this same array, so changing any byte changes every derived name.
     */
    val payload: ByteArray get() = byteArrayOf(3, 26, -55, -9, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0)
    val payloadSeed: Int get() = 222

    @JvmStatic
    fun buildAdRequest(context: Context, model: AdProfileModel): AdRequest {
        val builder = AdRequest.Builder()

        addTargeting(context, builder, model)

        return builder.build()
    }

    @JvmStatic
    fun addTargeting(
        context: Context,
        builder: AdRequest.Builder,
        model: AdProfileModel
    ) {
        // An exception from the config lookup or any targeting step skips all later steps, and the
        // builder keeps whatever was added before the failure.
        try {
            val configs = CalldoradoApplication.getInstance(context).getConfigs()

            // This stat is sent whenever personalized ads are disallowed, whatever the consent
            // state; only the consent branch below changes the request itself.
            if (!configs.getAdConfig().isPersonalizedAdsAllowed()) {
                StatsReceiver.sendAdStat(context, model, "ad_dfp_npa_requested", model.getZone())
            }

            if (CalldoradoApplication.getInstance(context).isConsentRequired()) {
                if (!configs.getConsentConfig().hasConsent()) { // no consent: ask for non-personalized ads
                    // The "npa" flag set to "1" reaches the request only as network extras for the
                    // AdMob adapter.
                    val chargeOfAdBundle = Bundle()
                    chargeOfAdBundle.putString("npa", "1")

                    builder.addNetworkExtrasBundle(
                        AdMobAdapter::class.java, chargeOfAdBundle
                    )
                }
            }

            AdTargeting.getLocation(context)?.let { loc ->
                builder.setLocation(loc)
            }

            // A null or empty keyword string gives null. Otherwise the string is split on every
            // comma with no trimming, so "a, b" gives "a" and " b", and "a," gives "a" and an
            // empty last keyword.
            val keywords = AdTargeting.getKeywords(context)?.takeIf { it.isNotEmpty() }?.split(",".toRegex())?.toTypedArray()

            if (!keywords.isNullOrEmpty()) {
                keywords?.forEach { builder.addKeyword(it) }
            }
        } catch (e: Exception) {
            // targeting is optional; the request is built without it
        }
    }

    @JvmStatic
    fun sendAdEvent(context: Context, action: String) {
        val intent = Intent()
        // The reflected method is called with the context as its receiver and no arguments, and
        // its String result, which may be null, becomes the target package.
        val targetPackage = try {
            Class.forName(
                payload.decodeString(payload[38], (payload[38] + 1).toShort(), payload[38])
            ).getMethod(
                payload.decodeString(
                    (payload[5] - 1).toByte(), payload[38].toShort(), (payload[38] + 1).toByte()
                )
            ).invoke(context) as String?
        } catch (e: Throwable) {
            // rethrow the error raised by the reflective call itself
            throw e.cause ?: e
        }
        // If the reflective call returned null, setPackage(null) leaves the broadcast without a
        // package restriction.
        intent.setPackage(targetPackage)
        intent.action = "com.sdk.event.ad"
        intent.putExtra("adEvent", action)
        context.sendBroadcast(intent)
    }

    /**
     * Output is length*9+14 bytes long. The first byte is cd*6+97, and each later byte is the
     * previous value minus the next payload byte minus 8, with reads starting at index seed*22+4.
     * Values wrap when narrowed to Byte and are read as ISO-8859-1, one char per byte, so a length
     * of 2 yields 32 chars and reads 31 payload entries.
     */
    private fun ByteArray.decodeString(cd: Byte, length: Short, seed: Byte): String {
        val sm = ByteArray(length * 9 + 14)
        var index = -1

        var ck = cd * 6 + 97
        var seedIndex = seed * 22 + 4

        while (true) {
            index++
            sm[index] = ck.toByte()
            if (index == sm.lastIndex) break
            ck = ck - get(seedIndex++) - 8
        }

        return String(sm, Charsets.ISO_8859_1)
    }
}
