/*
 * Supplies a fixed three-page pager in which every page is a new PermissionsFragment told its page
 * index through setPotion, titled from a string-resource array by the same index. getItem builds a
 * fresh fragment on each call. finishUpdate prints and swallows a NullPointerException from the
 * base class. saveState hands back null instead of the base class's saved state.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

class TabOptionsDummyAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "TabOptionsAdapter";
    private static final int TabOptionsCount = 3;
    private Context m_context;
    public View overlayParent;
    /**
     * Starts at 3, matching the three entries in tabtitles and the three cases in getItem.
     */
    private int mCount = TabOptionsCount;
    /**
     * Indexed by page position, so the order here is the tab order: 0 all calls, 1 favorites, 2
     * contacts.
     */
    private static int[] tabtitles = new int[]{R.string.all_calls, R.string.favorites, R.string.contacts};

    private RecListFragment fallcalls;
    private RecListFragment favcalls;

    public TabOptionsDummyAdapter(FragmentManager fm, Context c) {
        super(fm);
        m_context = c;
    }

    @Override
    public Fragment getItem(int position) {
        // The three branches differ only in the index passed to setPotion, which equals the
        // position.
        if (position == 0) {
            Fragment ff = new PermissionsFragment();
            ((PermissionsFragment)ff).setPotion(0);
            return ff;
        } else if (position == 1) {
            Fragment ff = new PermissionsFragment();
            ((PermissionsFragment)ff).setPotion(1);
            return ff;
        } else if (position == 2) {
            Fragment ff = new PermissionsFragment();
            ((PermissionsFragment)ff).setPotion(2);
            return ff;
        }
        // Any position other than 0, 1 or 2 gets no fragment.
        return null;

    }

    @Override
    public int getCount() {
        return mCount;
    }



    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            // The exception is printed and dropped, so the pager goes on without that update
            // finishing.
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }


    @Override
    public CharSequence getPageTitle(int position) {
        if (mCount >= position) {
            return m_context.getResources().getString(tabtitles[position]);
        } else {
            Log.w(TAG, "getPageTitle - Invalid position: " + position);
            return "UNKNOWN";
        }
    }


    @Override
    public Parcelable saveState() {
        // With null, the pager gets no saved page state back from this adapter when it is
        // restored.
        return null;
    }
}
