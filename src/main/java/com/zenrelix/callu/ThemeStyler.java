/*
 * Restyles single views from the current theme in MainAppData. Theme numbers 1 to 10 select
 * numbered selector drawables for buttons and checkboxes. Seek bars, layouts and text views keep
 * their backgrounds but get them recolored with secondary accent or secondary colors. Each method
 * catches every exception, prints it and passes it to ErrorReporter.recordError, so an unexpected
 * drawable type leaves the view partly or fully unstyled without failing the caller.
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

public class ThemeStyler {

    /**
     * Theme n uses bnselector, e.g. theme 3 gives b3selector; a theme outside 1 to 10 leaves the
     * background as it is.
     */
    public static void applyButtonTheme(View v, Context context) {
        try {
            int selectedTheme = MainAppData.getInstance().getTheme();
            if (selectedTheme == 1) {
                Drawable selectorDrawable1 = context.getResources().getDrawable(R.drawable.b1selector);
                v.setBackgroundDrawable(selectorDrawable1);
            } else if (selectedTheme == 2) {
                Drawable selectorDrawable1 = context.getResources().getDrawable(R.drawable.b2selector);
                v.setBackgroundDrawable(selectorDrawable1);
            } else if (selectedTheme == 3) {
                Drawable selectorDrawable1 = context.getResources().getDrawable(R.drawable.b3selector);
                v.setBackgroundDrawable(selectorDrawable1);
            } else if (selectedTheme == 4) {
                Drawable selectorDrawable1 = context.getResources().getDrawable(R.drawable.b4selector);
                v.setBackgroundDrawable(selectorDrawable1);
            } else if (selectedTheme == 5) {
                Drawable selectorDrawable1 = context.getResources().getDrawable(R.drawable.b5selector);
                v.setBackgroundDrawable(selectorDrawable1);
            } else if (selectedTheme == 6) {
                Drawable selectorDrawable1 = context.getResources().getDrawable(R.drawable.b6selector);
                v.setBackgroundDrawable(selectorDrawable1);
            } else if (selectedTheme == 7) {
                Drawable selectorDrawable1 = context.getResources().getDrawable(R.drawable.b7selector);
                v.setBackgroundDrawable(selectorDrawable1);
            } else if (selectedTheme == 8) {
                Drawable selectorDrawable1 = context.getResources().getDrawable(R.drawable.b8selector);
                v.setBackgroundDrawable(selectorDrawable1);
            } else if (selectedTheme == 9) {
                Drawable selectorDrawable1 = context.getResources().getDrawable(R.drawable.b9selector);
                v.setBackgroundDrawable(selectorDrawable1);
            } else if (selectedTheme == 10) {
                Drawable selectorDrawable1 = context.getResources().getDrawable(R.drawable.b10selector);
                v.setBackgroundDrawable(selectorDrawable1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
        }
    }

    /**
     * Same numbering as applyButtonTheme, e.g. theme 7 uses checkbox_selector_theme7; other values
     * keep the current button drawable.
     */
    public static void applyCheckBoxTheme(CheckBox v) {
        try{
            int selectedTheme = MainAppData.getInstance().getTheme();
            if(selectedTheme == 1){
                v.setButtonDrawable(R.drawable.checkbox_selector_theme1);
            } else if(selectedTheme == 2){
                v.setButtonDrawable(R.drawable.checkbox_selector_theme2);
            } else if(selectedTheme == 3){
                v.setButtonDrawable(R.drawable.checkbox_selector_theme3);
            } else if(selectedTheme == 4){
                v.setButtonDrawable(R.drawable.checkbox_selector_theme4);
            } else if(selectedTheme == 5){
                v.setButtonDrawable(R.drawable.checkbox_selector_theme5);
            } else if(selectedTheme==6){
                v.setButtonDrawable(R.drawable.checkbox_selector_theme6);
            } else if(selectedTheme == 7){
                v.setButtonDrawable(R.drawable.checkbox_selector_theme7);
            }  else if(selectedTheme == 8){
                v.setButtonDrawable(R.drawable.checkbox_selector_theme8);
            } else if(selectedTheme == 9){
                v.setButtonDrawable(R.drawable.checkbox_selector_theme9);
            } else if(selectedTheme == 10){
                v.setButtonDrawable(R.drawable.checkbox_selector_theme10);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
        }
    }

    public static void applySeekBarTheme(SeekBar seekBar){
        try {
            // SeekBar.getThumb is available from API level 16, so older devices keep default
            // colors.
            if(Build.VERSION.SDK_INT >= 16) {
                Drawable thumbDrawable = seekBar.getThumb();
                // SRC_IN keeps the thumb's shape from its own alpha and replaces its color with
                // the accent.
                thumbDrawable.setColorFilter(MainAppData.getInstance().getSecondaryAccentColor(), PorterDuff.Mode.SRC_IN);

                // Expects a LayerDrawable holding a GradientDrawable under R.id.background and a
                // ClipDrawable under R.id.progress. Any other structure throws a cast or null
                // error, reported after the thumb is already tinted.
                LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
                GradientDrawable progress = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);
                // The track gets the light accent and the filled part the full accent.
                progress.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
                ClipDrawable clipDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.progress);
                clipDrawable.setColorFilter(MainAppData.getInstance().getSecondaryAccentColor(), PorterDuff.Mode.SRC_IN);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
        }
    }

    public static void applyLayoutTheme(RelativeLayout layout){
        try {
            // The background must already be a GradientDrawable; only its fill changes, so shape
            // and corners stay.
            GradientDrawable progress = (GradientDrawable) layout.getBackground();
            progress.setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
        } catch(Exception ex) {
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
        }
    }

    public static void applyTextViewTheme(TextView textView){
        try{
            GradientDrawable shapeDrawable = (GradientDrawable) textView.getBackground();
            // Uses the secondary color, not the accent colors the other methods use.
            shapeDrawable.setColor(MainAppData.getInstance().getSecondaryColor());
        } catch(Exception ex) {
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
        }
    }
}
