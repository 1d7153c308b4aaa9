package com.calldorado.android.databinding;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Stand-in for the Calldorado caller-ID SDK's generated binding of its native ad layout (the SDK
 * and its layout are not served here): the same views, made in code. y is the native ad view that
 * holds them: x the ad badge, w the headline, v the advertiser, u the media, s the body, t the call
 * to action and z the ad network's attribution area.
 */
public class CdoNativeAdLayout2Binding extends ViewDataBinding {

    public final TextView s;
    public final Button t;
    public final MediaView u;
    public final TextView v;
    public final TextView w;
    public final TextView x;
    public final NativeAdView y;
    public final View z;

    private CdoNativeAdLayout2Binding(NativeAdView root, TextView s, Button t, MediaView u, TextView v, TextView w, TextView x, View z) {
        super(root);
        this.s = s;
        this.t = t;
        this.u = u;
        this.v = v;
        this.w = w;
        this.x = x;
        this.y = root;
        this.z = z;
    }

    public static CdoNativeAdLayout2Binding inflate(LayoutInflater inflater) {
        Context context = inflater.getContext();
        NativeAdView root = new NativeAdView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView badge = new TextView(context);
        badge.setText("Ad");
        badge.setBackground(new GradientDrawable());
        TextView headline = new TextView(context);
        TextView advertiser = new TextView(context);
        MediaView media = new MediaView(context);
        TextView body = new TextView(context);
        Button callToAction = new Button(context);
        FrameLayout attribution = new FrameLayout(context);
        column.addView(badge);
        column.addView(headline);
        column.addView(advertiser);
        column.addView(media);
        column.addView(body);
        column.addView(callToAction);
        column.addView(attribution);
        root.addView(column);
        return new CdoNativeAdLayout2Binding(root, body, callToAction, media, advertiser, headline, badge, attribution);
    }
}
