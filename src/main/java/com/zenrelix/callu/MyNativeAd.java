/*
 * Plain holder tying a Facebook NativeAd to its index, its row view and the views for title, icon,
 * subtitle and AdChoices, plus a registered flag.
 */
package com.zenrelix.callu;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

public class MyNativeAd {
    NativeAd fbNativeAd;
    int index;
    View convertView;
    RelativeLayout adHolder;
    AdChoicesView adChoicesView;
    FrameLayout adChoicesHolder;
    TextView adTitle;
    ImageView adIcon;
    TextView adSubtitle;
    boolean registered = false;


}
