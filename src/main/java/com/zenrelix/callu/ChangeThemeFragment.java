/*
 * Shows a horizontal strip of ten theme tiles and frames the one that matches the theme stored in
 * the MainAppData singleton, letting the user pick another. A tap clears every frame, stores the
 * new theme number, copies that theme's six colors from resources into MainAppData, asks the
 * hosting CallRecorder activity to apply it, frames the tile and leaves the screen through
 * switchContent(null). On resume the same framing code runs about 100 ms later with scrolling
 * turned on. In that mode it does not re-apply the theme; it scrolls the strip so the current tile
 * is in view. Header colors are read from MainAppData once, when the view is built.
 */
package com.zenrelix.callu;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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

import com.crashlytics.android.Crashlytics;
import com.zenrelix.lib.util.GraphicUtils;

public class ChangeThemeFragment extends Fragment implements IRecFragment, IPendingTask {
	public static final String TAG = "ChangeThemeFragment";
	/**
	 * Inflated layout, set in onCreateView. Every view lookup in this class goes through it, so
	 * any method that touches views must run after onCreateView.
	 */
	View rootView;

	/**
	 * Frame width in pixels, computed from AppIconPadding at the end of onCreateView and applied
	 * around the selected tile by selectTheme. It is zero until onCreateView has finished.
	 */
	int pxPadding;
	/**
	 * Scroll view that holds the tiles; selectTheme(true) scrolls it so the current tile is in
	 * view.
	 */
	HorizontalScrollView hsv;
	
	/**
	 * Theme buttons with ids bg1 to bg10. All of them share themeclickAction, which maps the
	 * clicked id to a theme number from 1 to 10.
	 */
	ImageButton btn1;
	ImageButton btn2;
	ImageButton btn3;
	ImageButton btn4;
	ImageButton btn5;
	ImageButton btn6;
	ImageButton btn7;
	ImageButton btn8;
	ImageButton btn9;
	ImageButton btn10;
	ImageButton btn1_new;

	/**
	 * Containers around the buttons. The selected one gets the accent background and padding,
	 * which shows as a colored frame, and cleanBackgrounds strips the background from all ten.
	 */
	RelativeLayout rl1;
	RelativeLayout rl2;
	RelativeLayout rl3;
	RelativeLayout rl4;
	RelativeLayout rl5;
	RelativeLayout rl6;
	RelativeLayout rl7;
	RelativeLayout rl8;
	RelativeLayout rl9;
	RelativeLayout rl10;
	RelativeLayout rl1_new;
	ChangeThemeFragment fragment;
	/**
	 * Handler used here only to delay the onResume framing by 100 ms.
	 */
	private Handler mHandlerPostOptions = new NotificationHandler(this);
	
	/**
	 * Frame width in density-independent pixels, converted once into pxPadding.
	 */
	int AppIconPadding = 4;

    /**
     * Shared click handler for the ten theme buttons, and the order of its steps matters.
     * Backgrounds are cleared first so that only the new tile keeps a frame. The theme number is
     * stored before selectTheme reads it back, and close runs last. An id outside bg1 to bg10
     * leaves the stored theme as it was, so selectTheme re-applies the current one.
     */
    View.OnClickListener themeclickAction = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
            cleanBackgrounds();
            if( v.getId() == R.id.bg1) {
    			MainAppData.getInstance().setTheme(1);
    		} else if ( v.getId() == R.id.bg2) {
    			MainAppData.getInstance().setTheme(2);
    		} else if ( v.getId() == R.id.bg3) {
    			MainAppData.getInstance().setTheme(3);
    		} else if ( v.getId() == R.id.bg4) {
    			MainAppData.getInstance().setTheme(4);
    		} else if ( v.getId() == R.id.bg5) {
    			MainAppData.getInstance().setTheme(5);
    		} else if ( v.getId() == R.id.bg6) {
    			MainAppData.getInstance().setTheme(6);
    		} else if ( v.getId() == R.id.bg7) {
    			MainAppData.getInstance().setTheme(7);
    		}else if ( v.getId() == R.id.bg8) {
    			MainAppData.getInstance().setTheme(8);
    		}else if ( v.getId() == R.id.bg9) {
    			MainAppData.getInstance().setTheme(9);
    		} else if ( v.getId() == R.id.bg10) {
    			MainAppData.getInstance().setTheme(10);
    		}

            // false selects apply mode: selectTheme reloads the colors and calls changeTheme on
            // the activity instead of scrolling.
            selectTheme(false);
            close();
        }
    };

    /**
     * Colors the header from whatever MainAppData holds when this runs. The back bar gets the
     * secondary light color, and the back arrow and title get the secondary color. A failure such
     * as a missing view id is printed and sent to Crashlytics rather than aborting onCreateView.
     */
    private void setLayoutTheme() {
        int color;
        try {
            LinearLayout llshareto = (LinearLayout) rootView.findViewById(R.id.ll_back);
            color = MainAppData.getInstance().getSecondaryLightColor();
            llshareto.setBackgroundColor(color);

            ImageView back = (ImageView)  rootView.findViewById(R.id.ivback);
            color = MainAppData.getInstance().getSecondaryColor();
            // SRC_IN keeps the icon's alpha shape and replaces its pixels with the tint, so the
            // arrow shows exactly the secondary color.
            back.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            TextView etname = (TextView) rootView.findViewById(R.id.tvtitle);
            // color still holds the secondary color from the arrow step, so the title matches the
            // arrow.
            etname.setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
			Crashlytics.logException(e);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// attachToRoot is false; the fragment manager attaches the returned view.
    	rootView = inflater.inflate(R.layout.change_theme_fragment, container, false);
        hsv = (HorizontalScrollView) rootView.findViewById(R.id.scroll_theme);

        rl1 = (RelativeLayout) rootView.findViewById(R.id.rl1);
        rl2 = (RelativeLayout) rootView.findViewById(R.id.rl2);
        rl3 = (RelativeLayout) rootView.findViewById(R.id.rl3);
        rl4 = (RelativeLayout) rootView.findViewById(R.id.rl4);
        rl5 = (RelativeLayout) rootView.findViewById(R.id.rl5);
        rl6 = (RelativeLayout) rootView.findViewById(R.id.rl6);
        rl7 = (RelativeLayout) rootView.findViewById(R.id.rl7);
        rl8 = (RelativeLayout) rootView.findViewById(R.id.rl8);
        rl9 = (RelativeLayout) rootView.findViewById(R.id.rl9);
        rl10 = (RelativeLayout) rootView.findViewById(R.id.rl10);

        btn1 = (ImageButton) rootView.findViewById(R.id.bg1);
        btn1.setOnClickListener(themeclickAction);

        btn2 = (ImageButton) rootView.findViewById(R.id.bg2);
        btn2.setOnClickListener(themeclickAction);

        btn3 = (ImageButton) rootView.findViewById(R.id.bg3);
        btn3.setOnClickListener(themeclickAction);

        btn4 = (ImageButton) rootView.findViewById(R.id.bg4);
        btn4.setOnClickListener(themeclickAction);

        btn5 = (ImageButton) rootView.findViewById(R.id.bg5);
        btn5.setOnClickListener(themeclickAction);

        btn6 = (ImageButton) rootView.findViewById(R.id.bg6);
        btn6.setOnClickListener(themeclickAction);

        btn7 = (ImageButton) rootView.findViewById(R.id.bg7);
        btn7.setOnClickListener(themeclickAction);

        btn8 = (ImageButton) rootView.findViewById(R.id.bg8);
        btn8.setOnClickListener(themeclickAction);

        btn9 = (ImageButton) rootView.findViewById(R.id.bg9);
        btn9.setOnClickListener(themeclickAction);

        btn10 = (ImageButton) rootView.findViewById(R.id.bg10);
        btn10.setOnClickListener(themeclickAction);

        // Runs after the lookups above and before pxPadding is set, since it needs only rootView.
        setLayoutTheme();

		// return button
		LinearLayout llclose = (LinearLayout)rootView.findViewById(R.id.ll_title);
		// Tapping the title bar leaves the screen without changing the theme.
		llclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();

			}
		});

	    // Set last in onCreateView. selectTheme reads it later, either from a click or from the
	    // delayed onResume run, and both of those come after the view exists.
	    pxPadding = (int) GraphicUtils.pxFromDip(getResources(), AppIconPadding);
		return rootView;
    }
    
    /**
     * Asks the host activity to switch content to null, which leaves this screen. A host that is
     * not a CallRecorder, or a detached fragment whose getActivity is null, throws here. The
     * exception is logged and the screen stays open.
     */
    private void close() {
		try {
			CallRecorder callRecorder = (CallRecorder) getActivity();
			callRecorder.switchContent(null);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

    /**
     * For themes 1 to 10, copies six colors from resources into MainAppData: primary, secondary,
     * secondary light, accent, secondary accent and secondary accent light. Any other number
     * matches no case and leaves the stored colors as they were. For example, with theme 4,
     * R.color.theme4_accent becomes the accent that selectTheme then reads to frame tile rl4.
     */
    private void setColors(int theme) {
        int primaryColor;
        int secondaryColor;
        int accentColor;
        int light;
        int secondaryAccentColor;
        int secondaryAccentLightColor;

        switch (theme) {
            case 1:
                primaryColor = getResources().getColor(R.color.theme1_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                secondaryColor = getResources().getColor(R.color.theme1_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                light = getResources().getColor(R.color.theme1_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(light);
                accentColor = getResources().getColor(R.color.theme1_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                secondaryAccentColor = getResources().getColor(R.color.theme1_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                secondaryAccentLightColor = getResources().getColor(R.color.theme1_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);
                break;
            case 2:
                primaryColor = getResources().getColor(R.color.theme2_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                secondaryColor = getResources().getColor(R.color.theme2_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                light = getResources().getColor(R.color.theme2_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(light);
                accentColor = getResources().getColor(R.color.theme2_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                secondaryAccentColor = getResources().getColor(R.color.theme2_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                secondaryAccentLightColor = getResources().getColor(R.color.theme2_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);
                break;
            case 3:
                primaryColor = getResources().getColor(R.color.theme3_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                secondaryColor = getResources().getColor(R.color.theme3_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                light = getResources().getColor(R.color.theme3_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(light);
                accentColor = getResources().getColor(R.color.theme3_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                secondaryAccentColor = getResources().getColor(R.color.theme3_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                secondaryAccentLightColor = getResources().getColor(R.color.theme3_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);
                break;
            case 4:
                primaryColor = getResources().getColor(R.color.theme4_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                secondaryColor = getResources().getColor(R.color.theme4_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                light = getResources().getColor(R.color.theme4_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(light);
                accentColor = getResources().getColor(R.color.theme4_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                secondaryAccentColor = getResources().getColor(R.color.theme4_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                secondaryAccentLightColor = getResources().getColor(R.color.theme4_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);
                break;
            case 5:
                primaryColor = getResources().getColor(R.color.theme5_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                secondaryColor = getResources().getColor(R.color.theme5_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                light = getResources().getColor(R.color.theme5_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(light);
                accentColor = getResources().getColor(R.color.theme5_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                secondaryAccentColor = getResources().getColor(R.color.theme5_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                secondaryAccentLightColor = getResources().getColor(R.color.theme5_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);
                break;
            case 6:
                primaryColor = getResources().getColor(R.color.theme6_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                secondaryColor = getResources().getColor(R.color.theme6_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                light = getResources().getColor(R.color.theme6_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(light);
                accentColor = getResources().getColor(R.color.theme6_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                secondaryAccentColor = getResources().getColor(R.color.theme6_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                secondaryAccentLightColor = getResources().getColor(R.color.theme6_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);
                break;
            case 7:
                primaryColor = getResources().getColor(R.color.theme7_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                secondaryColor = getResources().getColor(R.color.theme7_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                light = getResources().getColor(R.color.theme7_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(light);
                accentColor = getResources().getColor(R.color.theme7_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                secondaryAccentColor = getResources().getColor(R.color.theme7_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                secondaryAccentLightColor = getResources().getColor(R.color.theme7_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);
                break;
            case 8:
                primaryColor = getResources().getColor(R.color.theme8_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                secondaryColor = getResources().getColor(R.color.theme8_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                light = getResources().getColor(R.color.theme8_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(light);
                accentColor = getResources().getColor(R.color.theme8_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                secondaryAccentColor = getResources().getColor(R.color.theme8_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                secondaryAccentLightColor = getResources().getColor(R.color.theme8_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);
                break;
            case 9:
                primaryColor = getResources().getColor(R.color.theme9_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                secondaryColor = getResources().getColor(R.color.theme9_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                light = getResources().getColor(R.color.theme9_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(light);
                accentColor = getResources().getColor(R.color.theme9_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                secondaryAccentColor = getResources().getColor(R.color.theme9_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                secondaryAccentLightColor = getResources().getColor(R.color.theme9_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);
                break;
            case 10:
                primaryColor = getResources().getColor(R.color.theme10_primary);
                MainAppData.getInstance().setPrimaryColor(primaryColor);
                secondaryColor = getResources().getColor(R.color.theme10_secondary);
                MainAppData.getInstance().setSecondaryColor(secondaryColor);
                light = getResources().getColor(R.color.theme10_secondary_light);
                MainAppData.getInstance().setSecondaryLightColor(light);
                accentColor = getResources().getColor(R.color.theme10_accent);
                MainAppData.getInstance().setAccentColor(accentColor);
                secondaryAccentColor = getResources().getColor(R.color.theme10_secondary_accent);
                MainAppData.getInstance().setSecondaryAccentColor(secondaryAccentColor);
                secondaryAccentLightColor = getResources().getColor(R.color.theme10_secondary_accent_light);
                MainAppData.getInstance().setSecondaryAccentLightColor(secondaryAccentLightColor);
                break;
        }
    }

    /**
     * Applies the stored theme and frames its tile. When scroll is false it calls the activity's
     * changeTheme; when scroll is true it scrolls the strip instead, so resuming the screen never
     * re-applies the theme. setColors must run first, otherwise the frame would use the previous
     * theme's accent. Any exception, including one from a null or wrong-type activity, is logged
     * and skips the rest of the method.
     */
    private void selectTheme(boolean scroll) {
    	try {
			int theme = MainAppData.getInstance().getTheme();
			setColors(theme);

			// Target distance of the chosen tile's left edge from the strip's left edge: 130 dp
			// converted with the system density, which is 260 px at density 2.0.
			int screenMidLeft = dpToPx(130);


			// The cast happens even when scroll is true and changeTheme is not needed, so a host
			// that is not a CallRecorder fails here in both modes.
			CallRecorder cr = (CallRecorder)getActivity();

			// For themes 1 to 10 exactly one branch runs. A stored theme outside that range frames
			// no tile and neither calls changeTheme nor scrolls.
			if (theme == 1) {
				if (scroll == false) {
					cr.changeTheme(1);
				} else {
					// At density 2.0, with rl1 at left 40 px, mid is 40 - 260 = -220.
					// HorizontalScrollView clamps scrollTo to its range, so the strip stays at 0.
					int mid = (int) ( rl1.getLeft() - screenMidLeft);
					hsv.scrollTo(mid, 0);
				}
				// The accent comes from the colors setColors has just stored. Background plus
				// padding around the button shows as a frame.
				rl1.setBackgroundColor(MainAppData.getInstance().getAccentColor());
				rl1.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
			} else if (theme == 2) {
				if (scroll == false) {
					cr.changeTheme(2);
				} else {
					int mid = (int) ( rl2.getLeft() - screenMidLeft);
					hsv.scrollTo(mid, 0);
				}
				rl2.setBackgroundColor(MainAppData.getInstance().getAccentColor());
				rl2.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
			} else if (theme == 3) {
				if (scroll == false) {
					cr.changeTheme(3);
				} else {
					// Example: with rl3 at left 600 px at density 2.0, the strip scrolls to 340
					// px, which places the tile's edge 260 px from the visible left edge.
					int mid = (int) ( rl3.getLeft() - screenMidLeft);
					hsv.scrollTo(mid, 0);
				}
				rl3.setBackgroundColor(MainAppData.getInstance().getAccentColor());
				rl3.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
			} else if (theme == 4) {
				if (scroll == false) {
					cr.changeTheme(4);
				} else {
					int mid = (int) ( rl4.getLeft() - screenMidLeft);
					hsv.scrollTo(mid, 0);
				}
				rl4.setBackgroundColor(MainAppData.getInstance().getAccentColor());
				rl4.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
			} else if (theme == 5) {
				if (scroll == false) {
					cr.changeTheme(5);
				} else {
					int mid = (int) ( rl5.getLeft() - screenMidLeft);
					hsv.scrollTo(mid, 0);
				}
				rl5.setBackgroundColor(MainAppData.getInstance().getAccentColor());
				rl5.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
			} else if (theme == 6) {
				if (scroll == false) {
					cr.changeTheme(6);
				} else {
					int mid = (int) ( rl6.getLeft() - screenMidLeft);
					hsv.scrollTo(mid, 0);
				}
				rl6.setBackgroundColor(MainAppData.getInstance().getAccentColor());
				rl6.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
			} else if (theme == 7) {
				if (scroll == false) {
					cr.changeTheme(7);
				} else {
					int mid = (int) ( rl7.getLeft() - screenMidLeft);
					hsv.scrollTo(mid, 0);
				}
				rl7.setBackgroundColor(MainAppData.getInstance().getAccentColor());
				rl7.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
			}  else if (theme == 8) {
				if (scroll == false) {
					cr.changeTheme(8);
				} else {
					int mid = (int) ( rl8.getLeft() - screenMidLeft);
					hsv.scrollTo(mid, 0);
				}
				rl8.setBackgroundColor(MainAppData.getInstance().getAccentColor());
				rl8.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
			}  else if (theme == 9) {
				if (scroll == false) {
					cr.changeTheme(9);
				} else {
					int mid = (int) ( rl9.getLeft() - screenMidLeft);
					hsv.scrollTo(mid, 0);
				}
				rl9.setBackgroundColor(MainAppData.getInstance().getAccentColor());
				rl9.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
			}  else if (theme == 10) {
				if (scroll == false) {
					cr.changeTheme(10);
				} else {
					int mid = (int) ( rl10.getLeft() - screenMidLeft);
					hsv.scrollTo(mid, 0);
				}
				rl10.setBackgroundColor(MainAppData.getInstance().getAccentColor());
				rl10.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);
			}



		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
    
    /**
     * Removes the background from all ten tiles so that a new frame can be drawn on just one;
     * passing 0 to setBackgroundResource clears the background.
     */
    private void cleanBackgrounds() {
		rl1.setBackgroundResource(0);
		rl2.setBackgroundResource(0);
		rl3.setBackgroundResource(0);
		rl4.setBackgroundResource(0);
		rl5.setBackgroundResource(0);
		rl6.setBackgroundResource(0);
		rl7.setBackgroundResource(0);
        rl8.setBackgroundResource(0);
        rl9.setBackgroundResource(0);
        rl10.setBackgroundResource(0);
    }
    
    
    @Override
	public void onResume () {
		super.onResume();
		// getLeft returns 0 before the first layout pass, so the scroll in selectTheme(true)
		// depends on layout having finished within these 100 ms.
		mHandlerPostOptions.postDelayed(setTheme, 100);
	}
    
    /**
     * Posted from onResume. It frames and scrolls to the current theme without asking the activity
     * to re-apply it.
     */
    final Runnable setTheme = new Runnable() {
    	@Override
    	public void run() {
    		selectTheme(true);
    	}
	};

	@Override
	public void hideKeyboard() {
		
	}

	/**
	 * Treats any instance of this fragment as the same screen, whatever its state.
	 */
	@Override
	public boolean match(Fragment fragment) {
		if (fragment instanceof ChangeThemeFragment) {
			return true;
		}
		return false;
	}
	
	/**
	 * Converts dp to pixels with the system-wide display metrics and truncates the result: 130 dp
	 * at density 2.625 gives 341.25, which becomes 341.
	 */
	public int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
	    int px = (int) (dp * (displayMetrics.density));
	    return px;
	}
	
	@Override
	public void onPendingTaskStatus(int task, int status, int index) {
	}
}
