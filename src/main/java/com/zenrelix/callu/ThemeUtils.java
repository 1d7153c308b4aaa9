/*
 * Restyles existing widgets to the user's chosen theme, read from the MainAppData singleton on
 * each call. Checkboxes and buttons get one of ten prebuilt selector drawables picked by the theme
 * number 1 to 10; text backgrounds, seek bars and spinner backgrounds are recolored in place with
 * the current secondary colors. Every method catches any exception, prints it and reports it to
 * Crashlytics, so a widget whose drawable is not the expected type keeps its old look and the
 * caller is never interrupted.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

public class ThemeUtils {
    /**
     * Theme 3, for example, picks checkbox_selector_theme3; a theme number outside 1 to 10 leaves
     * the checkbox as it was.
     */
    public static void setCheckbox(CheckBox cb) {
        try {
            int s = MainAppData.getInstance().getTheme();
            if (s == 1) {
                cb.setButtonDrawable(R.drawable.checkbox_selector_theme1);
            } else if (s == 2) {
                cb.setButtonDrawable(R.drawable.checkbox_selector_theme2);
            } else if (s == 3) {
                cb.setButtonDrawable(R.drawable.checkbox_selector_theme3);
            } else if (s == 4) {
                cb.setButtonDrawable(R.drawable.checkbox_selector_theme4);
            } else if (s == 5) {
                cb.setButtonDrawable(R.drawable.checkbox_selector_theme5);
            } else if (s == 6) {
                cb.setButtonDrawable(R.drawable.checkbox_selector_theme6);
            } else if (s == 7) {
                cb.setButtonDrawable(R.drawable.checkbox_selector_theme7);
            } else if (s == 8) {
                cb.setButtonDrawable(R.drawable.checkbox_selector_theme8);
            } else if (s == 9) {
                cb.setButtonDrawable(R.drawable.checkbox_selector_theme9);
            } else if (s == 10) {
                cb.setButtonDrawable(R.drawable.checkbox_selector_theme10);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Same mapping as setCheckbox but onto the bN selector backgrounds, loaded through the given
     * Context; theme 7 gives b7selector, and any other number leaves the background unchanged.
     */
    public static void setButton(View button, Context c) {
        try {
            int s = MainAppData.getInstance().getTheme();
            if (s == 1) {
                button.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.b1selector));
            } else if (s == 2) {
                button.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.b2selector));
            } else if (s == 3) {
                button.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.b3selector));
            } else if (s == 4) {
                button.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.b4selector));
            } else if (s == 5) {
                button.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.b5selector));
            } else if (s == 6) {
                button.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.b6selector));
            } else if (s == 7) {
                button.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.b7selector));
            } else if (s == 8) {
                button.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.b8selector));
            } else if (s == 9) {
                button.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.b9selector));
            } else if (s == 10) {
                button.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.b10selector));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Recolors the existing background rather than replacing it, so the view's background must
     * already be a GradientDrawable (such as a shape drawable).
     */
    public static void setTextPlazmaBackground(TextView tv) {
        try {
            Drawable shape = tv.getBackground();
            // Any other background type throws ClassCastException here, which the catch below
            // reports.
            GradientDrawable shapeDrawable = (GradientDrawable) shape;
            shapeDrawable.setColor(MainAppData.getInstance().getSecondaryColor());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    public static void setSeekBar(SeekBar bar) {
        try {
            // SeekBar.getThumb exists only from API 16, so older devices skip the whole
            // recoloring.
            if (Build.VERSION.SDK_INT >= 16) {
                Drawable thumb = bar.getThumb();
                // SRC_IN keeps the thumb's shape and alpha but replaces its color with the accent
                // color.
                thumb.setColorFilter(MainAppData.getInstance().getSecondaryAccentColor(), PorterDuff.Mode.SRC_IN);

                // Expects a layer list whose R.id.background layer is a GradientDrawable and whose
                // R.id.progress layer is a ClipDrawable; another layout throws and is reported
                // below.
                LayerDrawable layerDrawable = (LayerDrawable) bar.getProgressDrawable();
                GradientDrawable shape1 = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);
                // The track uses the light accent while the filled part and thumb use the full
                // accent, so progress stands out against the track.
                shape1.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
                ClipDrawable clipDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.progress);
                clipDrawable.setColorFilter(MainAppData.getInstance().getSecondaryAccentColor(), PorterDuff.Mode.SRC_IN);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Like setTextPlazmaBackground, this needs the layout's background to be a GradientDrawable
     * and tints it with the light accent color.
     */
    public static void setSpinnerBack(RelativeLayout rl) {
        try {
            Drawable shape = rl.getBackground();
            GradientDrawable shapeDrawable = (GradientDrawable) shape;

            shapeDrawable.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }
}
