/*
 * Lets the user pick one of ten numbered themes, each shown as an image button inside a row of a
 * horizontal scroll strip. A tap stores the button's number with MainAppData.setTheme.
 * applyTheme(false) then copies that theme's six colors into MainAppData, asks the CallRecorder
 * activity to restart with the number and highlights the row, and the screen closes. On resume, a
 * runnable posted 100 ms later calls applyTheme(true), which reapplies the stored theme's colors,
 * scrolls the strip to its row and highlights it. MainAppData is the shared store: the theme
 * number and the colors written here are what the header here and the Drive settings screen read
 * back.
 */
package com.zenrelix.callu;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrelix.lib.util.GraphicUtils;

/**
 * accept returns true only for another ThemeSettingsFragment, and onPositionChanged ignores its
 * arguments.
 */
public class ThemeSettingsFragment extends Fragment implements FragmentCallback, PositionListener {
    /**
     * Used only to post selectThemeRunnable from onResume, after the delay there.
     */
    private Handler handler = new WeakMessageHandler(this);
    View rootView;
    /**
     * The ten buttons share themeClickListener, which maps button bgN to theme number N, from 1 to
     * 10.
     */
    ImageButton bg1Button;
    ImageButton bg2Button;
    ImageButton bg3Button;
    ImageButton bg4Button;
    ImageButton bg5Button;
    ImageButton bg6Button;
    ImageButton bg7Button;
    ImageButton bg8Button;
    ImageButton bg9Button;
    ImageButton bg10Button;
    /**
     * themeRowN goes with button bgN and theme N. applyTheme gives the selected row the accent
     * color as its background and uniform padding, and clearBackgrounds removes those backgrounds
     * before the next selection.
     */
    RelativeLayout themeRow1;
    RelativeLayout themeRow2;
    RelativeLayout themeRow3;
    RelativeLayout themeRow4;
    RelativeLayout themeRow5;
    RelativeLayout themeRow6;
    RelativeLayout themeRow7;
    RelativeLayout themeRow8;
    RelativeLayout themeRow9;
    RelativeLayout themeRow10;
    /**
     * Pixel value of marginDp, set in onCreateView. It is 0 before that, but applyTheme runs only
     * from onResume or a tap, both after the view exists.
     */
    int padding;
    /**
     * Removes the background from all ten rows so that only the row applyTheme highlights next
     * keeps a color. Padding from an earlier highlight stays as it is.
     */
    private void clearBackgrounds() {
        themeRow1.setBackgroundResource(0);
        themeRow2.setBackgroundResource(0);
        themeRow3.setBackgroundResource(0);
        themeRow4.setBackgroundResource(0);
        themeRow5.setBackgroundResource(0);
        themeRow6.setBackgroundResource(0);
        themeRow7.setBackgroundResource(0);
        themeRow8.setBackgroundResource(0);
        themeRow9.setBackgroundResource(0);
        themeRow10.setBackgroundResource(0);
    }

    /**
     * Asks the host activity to show no fragment. If the activity is null or not a CallRecorder,
     * the cast or the call throws, and the error is printed and reported instead.
     */
    private void closeFragment() {
        try {
            CallRecorder activity = (CallRecorder) this.getActivity();
            activity.showFragment(null);
        }
        catch(Exception ex){
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
        }

    }

    /**
     * doScroll picks the mode. false is the tap path and restarts the activity with the theme
     * number; true is the resume path and scrolls the strip instead. Both modes first write the
     * theme's colors and end by highlighting the row. A theme number outside 1 to 10 matches no
     * branch, so nothing is scrolled, restarted or highlighted.
     */
    private void applyTheme(boolean doScroll)
    {
        try {
            int currentTheme = MainAppData.getInstance().getTheme();
            // Must run before the highlight below, which reads the accent color this call has just
            // stored, so the row shows the new theme's accent and not the previous one.
            applyThemeColors(currentTheme);
            int horizontalScrollPos = 0;
            int dpVal = 130;
            // Offset that places the selected row about 130 dp in from the strip's left edge
            // instead of flush against it. Example at density 3.0: the offset is 390 px, so a row
            // whose left edge is at 900 px gives a scroll position of 510.
            int dpOffset = dpToPx(dpVal);
            CallRecorder activity = (CallRecorder) this.getActivity();
            // Row 1 usually starts near 0, so its position comes out negative, for example 0 minus
            // 390; HorizontalScrollView.scrollTo clamps that to the start of the strip.
            if (currentTheme == 1) {
                if (!doScroll) {
                    // Gets the same number that was just stored. The rest of the branch still runs
                    // afterwards, so the row is highlighted even while the activity restarts.
                    activity.restartActivity(1);
                } else {
                    horizontalScrollPos = themeRow1.getLeft() - dpOffset;
                    themeScroll.scrollTo(horizontalScrollPos,0);

                }
                themeRow1.setBackgroundColor(MainAppData.getInstance().getAccentColor());
                themeRow1.setPadding(padding, padding, padding, padding);
            } else if (currentTheme == 2) {
                if (!doScroll) {
                    activity.restartActivity(2);
                }else {
                    // Example at density 2.0: the offset is 260 px, so row 2 at 420 px scrolls the
                    // strip to 160.
                    horizontalScrollPos = themeRow2.getLeft() - dpOffset;
                    themeScroll.scrollTo(horizontalScrollPos,0);
                }
                themeRow2.setBackgroundColor(MainAppData.getInstance().getAccentColor());
                themeRow2.setPadding(padding, padding, padding, padding);
            } else if (currentTheme == 3) {
                if (!doScroll) {
                    activity.restartActivity(3);
                }else {
                    horizontalScrollPos = themeRow3.getLeft() - dpOffset;
                    // A row whose left edge is within the offset of the start also clamps to 0;
                    // only rows further right move the strip.
                    themeScroll.scrollTo(horizontalScrollPos,0);
                }
                themeRow3.setBackgroundColor(MainAppData.getInstance().getAccentColor());
                themeRow3.setPadding(padding, padding, padding, padding);
            } else if (currentTheme == 4) {
                if (!doScroll) {
                    activity.restartActivity(4);
                }else {
                    horizontalScrollPos = themeRow4.getLeft() - dpOffset;
                    // Example at density 2.625: the offset is 341 px, so row 4 at 1200 px scrolls
                    // to 859.
                    themeScroll.scrollTo(horizontalScrollPos,0);
                }
                themeRow4.setBackgroundColor(MainAppData.getInstance().getAccentColor());
                themeRow4.setPadding(padding, padding, padding, padding);
            } else if (currentTheme == 5) {
                if (!doScroll) {
                    activity.restartActivity(5);
                } else {
                    horizontalScrollPos = themeRow5.getLeft() - dpOffset;
                    // scrollTo keeps the vertical position at 0, since the strip only scrolls
                    // horizontally.
                    themeScroll.scrollTo(horizontalScrollPos,0);
                }
                themeRow5.setBackgroundColor(MainAppData.getInstance().getAccentColor());
                themeRow5.setPadding(padding, padding, padding, padding);
            } else if (currentTheme == 6) {
                if (!doScroll) {
                    activity.restartActivity(6);
                } else {
                    horizontalScrollPos = themeRow6.getLeft() - dpOffset;
                    // For rows near the end, the computed position can go past the strip's maximum
                    // scroll, and scrollTo clamps it to the furthest reachable position.
                    themeScroll.scrollTo(horizontalScrollPos,0);
                }
                themeRow6.setBackgroundColor(MainAppData.getInstance().getAccentColor());
                themeRow6.setPadding(padding, padding, padding, padding);
            }
            else if (currentTheme == 7) {
                if (!doScroll) {
                    activity.restartActivity(7);
                } else {
                    horizontalScrollPos = themeRow7.getLeft() - dpOffset;
                    // Example at density 3.0: row 7 at 2400 px minus the 390 px offset gives 2010,
                    // if the strip is wide enough to scroll that far.
                    themeScroll.scrollTo(horizontalScrollPos,0);
                }
                themeRow7.setBackgroundColor(MainAppData.getInstance().getAccentColor());
                themeRow7.setPadding(padding, padding, padding, padding);
            }
            else if (currentTheme == 8) {
                if (!doScroll) {
                    activity.restartActivity(8);
                } else {
                    horizontalScrollPos = themeRow8.getLeft() - dpOffset;
                    // Row 8 follows the same rule: its left edge minus the offset, clamped by the
                    // scroll view.
                    themeScroll.scrollTo(horizontalScrollPos,0);
                }
                themeRow8.setBackgroundColor(MainAppData.getInstance().getAccentColor());
                themeRow8.setPadding(padding, padding, padding, padding);
            }
            else if (currentTheme == 9) {
                if (!doScroll) {
                    activity.restartActivity(9);
                } else {
                    horizontalScrollPos = themeRow9.getLeft() - dpOffset;
                    // Because getLeft is read at call time, the result depends on the layout
                    // having finished, which is why this mode runs from the delayed runnable.
                    themeScroll.scrollTo(horizontalScrollPos,0);
                }
                themeRow9.setBackgroundColor(MainAppData.getInstance().getAccentColor());
                themeRow9.setPadding(padding, padding, padding, padding);
            }
            else if (currentTheme == 10) {
                if (!doScroll) {
                    activity.restartActivity(10);
                } else {
                    horizontalScrollPos = themeRow10.getLeft() - dpOffset;
                    // Row 10 is the last row, so its position is the one most likely to be clamped
                    // to the maximum scroll.
                    themeScroll.scrollTo(horizontalScrollPos,0);
                }
                themeRow10.setBackgroundColor(MainAppData.getInstance().getAccentColor());
                // The same padding value is used on all four sides, so the accent background shows
                // evenly around the row's content.
                themeRow10.setPadding(padding, padding, padding, padding);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
        }
    }

    /**
     * Copies six colors for the given theme from the themeN_ color resources into MainAppData:
     * primary, secondary, secondary light, accent, secondary accent and secondary accent light. A
     * number that matches no case leaves every stored color unchanged.
     */
    private void applyThemeColors(int currentTheme) {
        switch (currentTheme) {
            case 1: {
                // getResources throws if the fragment is not attached to a context; the catch in
                // applyTheme absorbs that.
                int primaryColor = getResources().getColor(R.color.theme1_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                int secondaryColor = getResources().getColor(R.color.theme1_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                int secondaryColorLight = getResources().getColor(R.color.theme1_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(secondaryColorLight);

                int accentColor = getResources().getColor(R.color.theme1_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                int secondaryAccentColor = getResources().getColor(R.color.theme1_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                int secondaryAccentLightColor = getResources().getColor(R.color.theme1_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);

                break;
            }
            // Same six colors in the same order as case 1, so each theme fully replaces the
            // previous theme's stored colors.
            case 2: {
                int primaryColor = getResources().getColor(R.color.theme2_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                int secondaryColor = getResources().getColor(R.color.theme2_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                int secondaryColorLight = getResources().getColor(R.color.theme2_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(secondaryColorLight);

                int accentColor = getResources().getColor(R.color.theme2_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                int secondaryAccentColor = getResources().getColor(R.color.theme2_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                int secondaryAccentLightColor = getResources().getColor(R.color.theme2_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);

                break;
            }
            case 3: {
                int primaryColor = getResources().getColor(R.color.theme3_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                int secondaryColor = getResources().getColor(R.color.theme3_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                int secondaryColorLight = getResources().getColor(R.color.theme3_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(secondaryColorLight);

                int accentColor = getResources().getColor(R.color.theme3_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                int secondaryAccentColor = getResources().getColor(R.color.theme3_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                int secondaryAccentLightColor = getResources().getColor(R.color.theme3_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);

                break;
            }
            case 4: {
                int primaryColor = getResources().getColor(R.color.theme4_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                int secondaryColor = getResources().getColor(R.color.theme4_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                int secondaryColorLight = getResources().getColor(R.color.theme4_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(secondaryColorLight);

                int accentColor = getResources().getColor(R.color.theme4_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                int secondaryAccentColor = getResources().getColor(R.color.theme4_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                int secondaryAccentLightColor = getResources().getColor(R.color.theme4_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);

                break;
            }
            // Case 5 sets exactly the same six colors as the other cases; a color left out of one
            // case would keep the previous theme's value.
            case 5: {
                int primaryColor = getResources().getColor(R.color.theme5_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                int secondaryColor = getResources().getColor(R.color.theme5_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                int secondaryColorLight = getResources().getColor(R.color.theme5_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(secondaryColorLight);

                int accentColor = getResources().getColor(R.color.theme5_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                int secondaryAccentColor = getResources().getColor(R.color.theme5_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                int secondaryAccentLightColor = getResources().getColor(R.color.theme5_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);

                break;
            }
            case 6: {
                int primaryColor = getResources().getColor(R.color.theme6_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                int secondaryColor = getResources().getColor(R.color.theme6_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                int secondaryColorLight = getResources().getColor(R.color.theme6_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(secondaryColorLight);

                int accentColor = getResources().getColor(R.color.theme6_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                int secondaryAccentColor = getResources().getColor(R.color.theme6_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                int secondaryAccentLightColor = getResources().getColor(R.color.theme6_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);
                break;
            }
            case 7: {
                int primaryColor = getResources().getColor(R.color.theme7_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                int secondaryColor = getResources().getColor(R.color.theme7_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                int secondaryColorLight = getResources().getColor(R.color.theme7_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(secondaryColorLight);

                int accentColor = getResources().getColor(R.color.theme7_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                int secondaryAccentColor = getResources().getColor(R.color.theme7_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                int secondaryAccentLightColor = getResources().getColor(R.color.theme7_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);
                break;
            }
            case 8: {
                int primaryColor = getResources().getColor(R.color.theme8_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                int secondaryColor = getResources().getColor(R.color.theme8_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                int secondaryColorLight = getResources().getColor(R.color.theme8_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(secondaryColorLight);

                int accentColor = getResources().getColor(R.color.theme8_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                int secondaryAccentColor = getResources().getColor(R.color.theme8_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                int secondaryAccentLightColor = getResources().getColor(R.color.theme8_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);
                break;
            }
            case 9: {
                int primaryColor = getResources().getColor(R.color.theme9_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                int secondaryColor = getResources().getColor(R.color.theme9_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                int secondaryColorLight = getResources().getColor(R.color.theme9_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(secondaryColorLight);

                int accentColor = getResources().getColor(R.color.theme9_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                int secondaryAccentColor = getResources().getColor(R.color.theme9_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                int secondaryAccentLightColor = getResources().getColor(R.color.theme9_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);

                break;
            }
            // Theme 10 is the highest number that themeClickListener can store.
            case 10: {
                int primaryColor = getResources().getColor(R.color.theme10_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                int secondaryColor = getResources().getColor(R.color.theme10_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                int secondaryColorLight = getResources().getColor(R.color.theme10_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(secondaryColorLight);

                int accentColor = getResources().getColor(R.color.theme10_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                int secondaryAccentColor = getResources().getColor(R.color.theme10_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                int secondaryAccentLightColor = getResources().getColor(R.color.theme10_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);

                break;
            }

        }
    }

    /**
     * Bound in onCreateView; applyTheme uses it to scroll to the selected row.
     */
    HorizontalScrollView themeScroll;
    /**
     * Colors the title bar from MainAppData when the view is created, so it shows the colors
     * stored at that moment. A tap closes the screen instead of recoloring it. Failures are
     * printed and reported.
     */
    private void applyHeaderColors() {
        try {
            final LinearLayout backLayout = (LinearLayout) rootView.findViewById(R.id.ll_back);
            backLayout.setBackgroundColor(MainAppData.getInstance().getSecondaryLightColor());

            ((ImageView) rootView.findViewById(R.id.ivback)).setColorFilter(MainAppData.getInstance().getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            ((TextView) rootView.findViewById(R.id.tvtitle)).setTextColor(MainAppData.getInstance().getSecondaryColor());
        }
        catch(Exception ex){
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
        }
    }

    /**
     * This uses the system display metrics and truncates toward zero. For example, 130dp at
     * density 2.625 gives 341.25, which becomes 341 px. Row padding is computed separately through
     * GraphicUtils.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Negative dp values also truncate toward zero, for example -1 dp at density 2.625 gives
        // -2 px.
        int    px = (int) (dp * displayMetrics.density);
        return px;
    }

    /**
     * Binds the scroll strip, the ten rows and the ten buttons, colors the header and computes the
     * padding. Highlighting the selected row is left to onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_theme_fragment, container, false);
        themeScroll = (HorizontalScrollView)rootView.findViewById(R.id.scroll_theme);
        themeRow1  = (RelativeLayout)rootView.findViewById(R.id.rl1);
        themeRow2  = (RelativeLayout)rootView.findViewById(R.id.rl2);
        themeRow3  = (RelativeLayout)rootView.findViewById(R.id.rl3);
        themeRow4  = (RelativeLayout)rootView.findViewById(R.id.rl4);
        themeRow5  = (RelativeLayout)rootView.findViewById(R.id.rl5);
        themeRow6  = (RelativeLayout)rootView.findViewById(R.id.rl6);
        themeRow7  = (RelativeLayout)rootView.findViewById(R.id.rl7);
        themeRow8  = (RelativeLayout)rootView.findViewById(R.id.rl8);
        themeRow9  = (RelativeLayout)rootView.findViewById(R.id.rl9);
        themeRow10  = (RelativeLayout)rootView.findViewById(R.id.rl10);
        bg1Button = (ImageButton) rootView.findViewById(R.id.bg1);
        bg1Button.setOnClickListener(themeClickListener);
        bg2Button = (ImageButton) rootView.findViewById(R.id.bg2);
        bg2Button.setOnClickListener(themeClickListener);
        bg3Button = (ImageButton) rootView.findViewById(R.id.bg3);
        bg3Button.setOnClickListener(themeClickListener);
        bg4Button = (ImageButton) rootView.findViewById(R.id.bg4);
        bg4Button.setOnClickListener(themeClickListener);
        bg5Button = (ImageButton) rootView.findViewById(R.id.bg5);
        bg5Button.setOnClickListener(themeClickListener);
        bg6Button = (ImageButton) rootView.findViewById(R.id.bg6);
        bg6Button.setOnClickListener(themeClickListener);
        bg7Button = (ImageButton) rootView.findViewById(R.id.bg7);
        bg7Button.setOnClickListener(themeClickListener);
        bg8Button = (ImageButton) rootView.findViewById(R.id.bg8);
        bg8Button.setOnClickListener(themeClickListener);
        bg9Button = (ImageButton) rootView.findViewById(R.id.bg9);
        bg9Button.setOnClickListener(themeClickListener);
        bg10Button = (ImageButton) rootView.findViewById(R.id.bg10);
        bg10Button.setOnClickListener(themeClickListener);
        // Runs after the buttons are bound; it looks up its own header views by id.
        applyHeaderColors();
        LinearLayout backLayout = (LinearLayout)rootView.findViewById(R.id.ll_title);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        // marginDp is 4, so at density 2.0 the padding is 8 px. Field initializers have already
        // run at construction, long before this call.
        padding = (int)GraphicUtils.pxFromDip(getResources(), marginDp);
        return rootView;
    }

    /**
     * Read only in onCreateView to compute padding.
     */
    int marginDp = 4;
    /**
     * Clears every row highlight first, then stores the tapped theme number. applyTheme reads that
     * number back from MainAppData, so setTheme must come before it.
     */
    View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearBackgrounds();

            if(v.getId() == R.id.bg1){
                MainAppData.getInstance().setTheme(1);
            }
            else if (v.getId() == R.id.bg2){
                MainAppData.getInstance().setTheme(2);
            }
            else if (v.getId() == R.id.bg3){
                MainAppData.getInstance().setTheme(3);
            }
            else if (v.getId() == R.id.bg4){
                MainAppData.getInstance().setTheme(4);
            }
            else if(v.getId() == R.id.bg5){
                MainAppData.getInstance().setTheme(5);
            }
            else if(v.getId() == R.id.bg6){
                MainAppData.getInstance().setTheme(6);
            }
            else if(v.getId() == R.id.bg7){
                MainAppData.getInstance().setTheme(7);
            }
            else if(v.getId() == R.id.bg8){
                MainAppData.getInstance().setTheme(8);
            }
            else if(v.getId() == R.id.bg9){
                MainAppData.getInstance().setTheme(9);
            }
            else if(v.getId() == R.id.bg10){
                MainAppData.getInstance().setTheme(10);
            }
            // false takes the restart path rather than scrolling.
            applyTheme(false); // restart
            // Closes this screen after the restart request; both calls go to the same host
            // activity.
            closeFragment();
        }
    };
    @Override
    public boolean accept(Fragment fragment) {
        boolean ok = false;
        if (fragment instanceof ThemeSettingsFragment) {
            ok = true;
        }
        return ok;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The 100 ms delay gives the strip time to lay out its rows. getLeft is 0 for a view that
        // has not been laid out yet, which would give the wrong scroll target.
        handler.postDelayed(selectThemeRunnable, 100);
    }

    /**
     * Posted on every resume, so each return to this screen scrolls to and highlights the current
     * theme again.
     */
    final Runnable selectThemeRunnable = new Runnable() {
        @Override
        public void run() {
            applyTheme(true);
        }
    };

    /**
     * Position updates have no effect on this screen.
     */
    @Override
    public void onPositionChanged(int listLeft, int offset, int height) {
    }
}
