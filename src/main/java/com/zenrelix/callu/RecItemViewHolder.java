/*
 * Holds direct references to one call-log row's child views, so an adapter can fill a row without
 * searching the view tree each time. The same holder carries call-row, header and ad views, plus
 * the row's position and id.
 */
package com.zenrelix.callu;

import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RecItemViewHolder {
    ImageView AvatarImage;
    ImageView checkMark;
    TextView user_name;
    TextView call_duration;
    TextView call_date;
    TextView phone_number;
    ImageButton dotsButton;
    ImageView cloud;
    TextView HeaderTitle;
    TextView dayHeadeTitle;
    FrameLayout delimiter;
    ImageView row_bar;
    TextView firstLetter;
    TextView secondLetter;
    ImageView call_type;
    RelativeLayout callRowHolder;
    RelativeLayout callHeaderHolder;
    RelativeLayout joke_row_back;
    RelativeLayout lettersBack;
    RelativeLayout headerBack;

    RelativeLayout checkHolder;

    ImageView noteImageView;
    TranslateAnimation translateAnim;
    RelativeLayout adHolder;
    /**
     * Adapter index of the row; the dots-button listener in RecListFragment reads this holder back
     * from the view tag and adds 1 to it before selecting.
     */
    int position;
    int id;
    FrameLayout adCtaHolder;
    TextView adTitle;
    TextView adSubtitle;
    ImageView adIcon;
    TextView adCtaText;
    FrameLayout adChoicesHolder;
    FrameLayout adDelimiter;

}
