/*
 * Keeps one recording row's views, its list position and the texts shown in it together.
 */
package com.zenrelix.callu;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RecordRowHolder {
    View rowView;
    FrameLayout frame;
    RelativeLayout container;
    ImageView imageView;
    int position;
    String titleText;
    String durationText;
    String dateText;
    String sizeText;
}
