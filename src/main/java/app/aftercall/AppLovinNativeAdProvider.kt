/*
 * Loads a native ad through the AppLovin MAX SDK and shows it inside one FrameLayout that the
 * provider owns. XSx(context) runs SDK setup on a background coroutine and then calls requestAd on
 * the main dispatcher. requestAd checks the ad unit id and nD_3.x(), then builds a
 * MaxNativeAdLoader with a bound view template. The listener's callbacks send reports, and a
 * successful load swaps the new ad view into the container. jaG hands out that container, nD says
 * whether it holds a view, and gKg releases the ad and the loader.
 */
package app.aftercall

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.PDq
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppLovinNativeAdProvider(context: Context, model: AdProfileModel): PDq(context, model) {

    /**
     * Assigned only in requestAd, so gKg checks isInitialized before touching it.
     */
    private lateinit var nativeAdLoader: MaxNativeAdLoader
    /**
     * Holds the ad now on screen; onNativeAdLoaded destroys the previous one through the loader
     * before storing the new one.
     */
    private var loadedAd: MaxAd? = null

    /**
     * The same view for the provider's whole life: each new ad replaces its children, so a caller
     * that got it from jaG sees the newest ad.
     */
    private val container = FrameLayout(context)
    private val adListener = object : MaxNativeAdListener() {
        // Any exception from startActivity is caught and dropped, and the view argument is not
        // read.
        private fun openAppLovinSite(context: Context, view: View) {
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.applovin.com")
                    )
                )
            } catch (e: Exception) {

            }
        }

        override fun onNativeAdClicked(ad: MaxAd?) {
            super.onNativeAdClicked(ad)
            Skf.onClick()
            // A null value from model.v() becomes an empty string before it is passed on.
            val url = model.v() ?: ""
            nD(
                context,
                model,
                "applovin_open_bidding",
                url,
                model.n()
            )

            nD(
                context, "applovin_open_bidding"
            )
        }

        override fun onNativeAdLoadFailed(adUnitId: String?, e: MaxError?) {
            super.onNativeAdLoadFailed(adUnitId, e)
            val url = model.v() ?: ""
            KbT(
                context, model, "ad_failed", "applovin_open_bidding", url, model.n()
            )
            // When no MaxError is given, the message passed is Unknown.
            FkK.XSx(e?.message ?: "Unknown")

            AdRequestHelper.sendAdEvent(
                context,
                "onAdFailedToLoad#${e?.code}#${e?.message}"
            )
        }

        override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd?) {
            loadedAd?.let { nativeAdLoader.destroy(it) }

            // Only if the ad view contains a view with this id does tapping it open the AppLovin
            // site; a null view or a missing id skips both steps.
            val ctaButton = view?.findViewById<TextView>(R.id.Y1)
            ctaButton?.setOnClickListener { openAppLovinSite(context, it) }

            val url = model.v()
            KbT(
                context,
                model,
                "ad_loaded",
                "applovin_open_bidding",
                url,
                model.n() ?: ""
            )
            AdRequestHelper.sendAdEvent(context, "onAdLoaded")
            loadedAd = ad
            // Passes the network name of the ad just stored, which is null when the callback gave
            // no ad.
            CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().o(
                loadedAd?.networkName
            )
            // Clearing first keeps the newest ad view as the container's only child, which is what
            // nD() tests with childCount > 0.
            container.removeAllViews()
            container.setBackgroundColor(Color.WHITE)
            container.addView(view)
            FkK.jaG()
        }
    }

    override fun XSx(context: Context) {
        // SDK setup runs off the main thread, and the request is moved back to Main because it
        // builds views.
        CoroutineScope(Dispatchers.Default).launch {
            AppLovinInitializer.initSdk(context) {
                CoroutineScope(Dispatchers.Main).launch {
                    requestAd(context)
                }
            }
        }
    }

    override fun jaG(): ViewGroup {
        return container
    }

    /**
     * Releases the loaded ad and the loader; before requestAd has made a loader there is nothing
     * to release.
     */
    override fun gKg() {
        if (::nativeAdLoader.isInitialized) {
            loadedAd?.let { nativeAdLoader.destroy(it) }
            loadedAd = null
            nativeAdLoader.destroy()
        }
    }

    override fun nD(): Boolean {
        return container.childCount > 0
    }

    private fun requestAd(context: Context) {
        // Both checks return before a loader is created, so a failed check leaves nativeAdLoader
        // uninitialized and gKg does nothing.
        if (nD_3.v().isEmpty()) {
            XSx("No ad unit ID for ApplovinNativeLoader")
            return
        }
        if (!nD_3.x()) {
            XSx("Force no fill")
            return
        }
        nativeAdLoader = MaxNativeAdLoader(nD_3.v(), context)
        nativeAdLoader.setNativeAdListener(adListener)
        nativeAdLoader.loadAd(buildNativeAdView(context))
    }

    private fun buildNativeAdView(context: Context): MaxNativeAdView {
        // Maps each ad asset to a view id in layout R.layout.m; the loader fills these views, and
        // onNativeAdLoaded receives the filled view.
        val binder = MaxNativeAdViewBinder.Builder(R.layout.m)
            .setOptionsContentViewGroupId(R.id.m)
            .setTitleTextViewId(R.id.j3)
            .setBodyTextViewId(R.id.A)
            .setAdvertiserTextViewId(R.id.n)
            .setIconImageViewId(R.id.s1)
            .setMediaContentViewGroupId(R.id.V1)
            .setCallToActionButtonId(R.id.V0)
            .build()
        return MaxNativeAdView(binder, context)
    }
}
