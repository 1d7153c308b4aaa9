/*
 * Holds references to a layout's views: container rows, a menu button, five icon and label pairs,
 * status and footer text, and a selected index. They are package-private, so same-package code
 * fills and reads them directly.
 */
package com.zenrelix.callu;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainLayoutViews {
	RelativeLayout root;
	FrameLayout frame;
	RelativeLayout topRow;
	RelativeLayout middleRow;
	RelativeLayout bottomRow;

	ImageButton menuButton;

	ImageView topIcon;
	TextView topLabel;


	ImageView secondIcon;
	TextView secondLabel;

	ImageView thirdIcon;
	TextView thirdLabel;

	ImageView fourthIcon;
	TextView fourthLabel;

	ImageView fifthIcon;
	TextView fifthLabel;

	TextView statusText;
	TextView footerText;

	int selectedIndex;

}
