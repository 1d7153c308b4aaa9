/*
 * Groups the views of one native ad layout so they can be looked up once and kept together.
 */
package com.zenrelix.callu;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;

public class AdViewHolder {
    LinearLayout root;
    ImageView icon;
    MediaView mediaView;
    FrameLayout mediaContainer;
    TextView title;
    TextView body;

}
