/*
 * Feeds the setup wizard pager: getCount reports four pages on Android M and later and two before,
 * and getItem builds a new page fragment for positions 0 to 3, with null past that. Below M only
 * positions 0 and 1 are requested, so pages 3 and 4 never appear there.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class WizardPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
	
	public static int fullPageCount = 4;
	public static int legacyPageCount = 2;
	
	public WizardPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	
	@Override
    public int getCount() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	return fullPageCount;
		} else {
			return legacyPageCount;
		}
    	
    }
	
	@Override
    public Fragment getItem(int position) {
    	
        if (position == 0)
        {
        	return new WizardPage1Fragment();
        }
        else if (position == 1)
        {
        	return new WizardPage2Fragment();
        }
        else if (position == 2)
        {
        	return new WizardPage3Fragment();
        }
        else if (position == 3)
        {
        	return new WizardPage4Fragment();
        }        
        
        
        return null;
    }

}
