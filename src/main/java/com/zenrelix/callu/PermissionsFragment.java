/*
 * Builds the permission request screen: it inflates the layout, colors its background, button and
 * four dots from MainAppData theme colors, and wires the button to CallRecorder's
 * askPermissionsNew.
 */
package com.zenrelix.callu;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class PermissionsFragment extends Fragment {
    private int mPosition;
    View root;

    /**
     * Each click asks the CallRecorder singleton to request permissions again.
     */
    View.OnClickListener mButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            CallRecorder.getInstance().askPermissionsNew();
        }
    };

    public void setPotion(int position) {
        mPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater li, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied; the framework attaches the returned view.
        root = li.inflate(R.layout.permission, null);

        // setTheme reads views from root, so it must run after root is assigned.
        setTheme();
        final Button buttonNext = (Button) root.findViewById(R.id.btn_allowpermissions);

        buttonNext.setOnClickListener(mButtonClicked);

        return root;
    }

    private void setTheme() {

        RelativeLayout mRlFullback = (RelativeLayout) root.findViewById(R.id.fullback);
        mRlFullback.setBackgroundColor(MainAppData.getInstance().getSecondaryLightColor());

        Button btnAllowPermissions = (Button) root.findViewById(R.id.btn_allowpermissions);

        ThemeUtils.setButton(btnAllowPermissions, getActivity());

        FrameLayout flDot1 = (FrameLayout) root.findViewById(R.id.dot1);
        // Each dot's background must be a GradientDrawable or the cast throws ClassCastException;
        // all four dots get the same secondary accent color.
        GradientDrawable bgDot1 = (GradientDrawable) flDot1.getBackground();
        bgDot1.setColor(MainAppData.getInstance().getSecondaryAccentColor());

        FrameLayout flDot2 = (FrameLayout) root.findViewById(R.id.dot2);
        GradientDrawable bgDot2 = (GradientDrawable) flDot2.getBackground();
        bgDot2.setColor(MainAppData.getInstance().getSecondaryAccentColor());

        FrameLayout flDot3 = (FrameLayout) root.findViewById(R.id.dot3);
        GradientDrawable bgDot3 = (GradientDrawable) flDot3.getBackground();
        bgDot3.setColor(MainAppData.getInstance().getSecondaryAccentColor());

        FrameLayout flDot4 = (FrameLayout) root.findViewById(R.id.dot4);
        GradientDrawable bgDot4 = (GradientDrawable) flDot4.getBackground();
        bgDot4.setColor(MainAppData.getInstance().getSecondaryAccentColor());
    }
}
