/*
 * Wraps one Google native ad, either an app-install ad or a content ad, behind a single interface.
 * setNativeAd stores the ad in one of two fields. The other methods check the install ad first,
 * then the content ad, and fall back to an empty string, null or the install layout when neither
 * is set. A caller picks the layout with getGoogleNativeLayout, inflates it, then calls populate
 * to register asset views and setAdView to attach the ad. The class does not set its public view
 * fields; the caller fills and reads them.
 */
package com.zenrelix.callu;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class GoogleNativeAd {
    private NativeContentAd contentAd = null;
    private NativeAppInstallAd appInstallAd = null;
    public int index;
    public RelativeLayout adHolder;
    public TextView adTitle;
    public ImageView adIcon;
    public TextView adSubtitle;
    public View convertView;
    public AdChoicesView adChoicesView;
    public FrameLayout adChoicesHolder;

    /**
     * Returned by the text getters when no ad is stored.
     */
    private static final CharSequence noValue = "";

    public GoogleNativeAd(){

    }

    /**
     * True exactly when an app-install ad has been stored.
     */
    public boolean isInstallAd(){
        boolean result = false;
        if (appInstallAd != null){
            result = true;
        }
        return result;
    }

    public void setAdView(View convertView){
        // Binds only when the view type matches the stored ad; a view of the other type is left
        // untouched.
        if (appInstallAd != null && convertView instanceof NativeAppInstallAdView){
            ((NativeAppInstallAdView) convertView).setNativeAd(appInstallAd);
        } else if (contentAd != null && convertView instanceof NativeContentAdView){
            ((NativeContentAdView) convertView).setNativeAd(contentAd);
        }
    }

    public int getGoogleNativeLayout(){
        // Falls back to the app-install layout when no ad is stored, so the caller always gets a
        // layout id.
        int result = R.layout.list_native_google_app_ad;
        if (appInstallAd != null){
            result = R.layout.list_native_google_app_ad;
        } else if (contentAd != null){
            result = R.layout.list_native_google_content_ad;
        }
        return result;
    }

    public void populate(View convertView){
        // convertView must be the view type matching the stored ad, as inflated from
        // getGoogleNativeLayout, because it is cast without a check.
        if (appInstallAd != null){
            populateView((NativeAppInstallAdView)convertView);
        } else if (contentAd != null){
            populateView((NativeContentAdView)convertView);
        }
    }


    /**
     * Registers the layout's title, subtitle, button and icon as the ad's asset views. A content
     * ad uses the icon slot as its logo view.
     */
    public void populateView(NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_title));
        adView.setBodyView(adView.findViewById(R.id.ad_subtitle));
        adView.setCallToActionView(adView.findViewById(R.id.btn_cta));
        adView.setLogoView(adView.findViewById(R.id.ad_icon));
    }

    public void populateView(NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_title));
        adView.setBodyView(adView.findViewById(R.id.ad_subtitle));
        adView.setCallToActionView(adView.findViewById(R.id.btn_cta));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
    }

    public void setNativeAd(NativeAd ad){
        // Anything that is not a content ad is taken as an app-install ad. If an instance receives
        // one ad of each type it keeps both, and the install ad wins in every getter.
        if (ad instanceof NativeContentAd) {
            contentAd = (NativeContentAd) ad;
        } else {
            appInstallAd = (NativeAppInstallAd) ad;
        }
    }

    public CharSequence getCallToAction(){
        if (appInstallAd != null) {
            return appInstallAd.getCallToAction();
        } else if (contentAd != null){
            return contentAd.getCallToAction();
        }

        return noValue;
    }

    public CharSequence getAdTitle(){
        if (appInstallAd != null) {
            return appInstallAd.getHeadline();
        } else if (contentAd != null){
            return contentAd.getHeadline();
        }

        return noValue;
    }

    public CharSequence getAdBody(){
        if (appInstallAd != null) {
            return appInstallAd.getBody();
        } else if (contentAd != null) {
            return contentAd.getBody();
        }

        return noValue;
    }

    /**
     * An install ad gives its icon. A content ad gives its first image, or its logo when the image
     * list is empty; for example, a content ad with no images and a logo returns the logo's
     * drawable. The result is null when nothing is available.
     */
    public Drawable getAdIcon(){
        Drawable result = null;
        if (appInstallAd != null) {
            NativeAd.Image image = appInstallAd.getIcon();
            if (image != null) {
                result = image.getDrawable();
            }
        } else if (contentAd != null){
            List<NativeAd.Image> images = contentAd.getImages();
            if (images.size() > 0) {
                result = images.get(0).getDrawable();
            } else {
                NativeAd.Image image = contentAd.getLogo();
                if (image != null) {
                    result = image.getDrawable();
                }
            }
        }

        return result;
    }

    /**
     * Makes the same choice as getAdIcon but returns the image Uri.
     */
    public Uri getAdIconUri(){
        Uri result = null;
        if (appInstallAd != null) {
            NativeAd.Image image = appInstallAd.getIcon();
            if (image != null) {
                result = image.getUri();
            }
        } else if (contentAd != null){
            List<NativeAd.Image> images = contentAd.getImages();
            if (images.size() > 0) {
                result = images.get(0).getUri();
            } else {
                NativeAd.Image image = contentAd.getLogo();
                if (image != null) {
                    result = image.getUri();
                }
            }
        }

        return result;
    }

}
