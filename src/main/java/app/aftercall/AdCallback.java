/*
 * Callback that receives either a loaded ad object or an error message.
 */
package app.aftercall;

public interface AdCallback {
    void onAdLoaded(com.calldorado.ad.PDq ad);

    void onAdError(String s);
}
