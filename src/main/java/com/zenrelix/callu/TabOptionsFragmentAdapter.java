/*
 * Backs the main three-tab pager: getItem builds the page for a position, getPageTitle names it
 * from tabtitles, and getListFragment lets callers reach the live list page for position 0 or 1.
 * Pages 0 and 1 come from RecordingListFragment.newInstance with the position as argument, and
 * page 2 from ContactListFragment.newInstance with two empty strings. Callers of getListFragment
 * must pass the ViewPager this adapter is attached to, since instantiateItem works on it.
 * finishUpdate swallows a NullPointerException from the base class. saveState returns null.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Main tab pager. Positions 0 (all calls) and 1 (favorites) are RecordingListFragment with that index,
 * and position 2 is the contact list.
 */
class TabOptionsFragmentAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "TabOptionsFragment";
    private static final int TabOptionsCount = 3;
    private Context m_context;
    public View overlayParent;
    /**
     * Fixed at TabOptionsCount (3), so the pager always shows exactly three tabs.
     */
    private int mCount = TabOptionsCount;
    /**
     * Order must match getItem: index 0 all calls, 1 favorites, 2 contacts.
     */
    private static int[] tabtitles = new int[]{R.string.all_calls, R.string.favorites, R.string.contacts};

    private RecordingListFragment fallcalls;
    private RecordingListFragment favcalls;

    public TabOptionsFragmentAdapter(FragmentManager fm, Context c) {
        super(fm);
        m_context = c;
    }

    /**
     * Only positions 0 and 1 hold a RecordingListFragment, and other positions give null.
     * instantiateItem returns the fragment already held for that position, or builds one through
     * getItem.
     */
    public RecordingListFragment getListFragment(ViewPager viewpager, int position) {
        if (position == 0 || position == 1) {
            // The cast holds only because getItem builds a RecordingListFragment for these two
            // positions; changing getItem for 0 or 1 would make this throw ClassCastException.
            RecordingListFragment ff = (RecordingListFragment) this.instantiateItem(viewpager, position);
            return ff;
        }

        return null;
    }


    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // The index passed in tells the list fragment which list to show, matching the tab
            // title at the same index.
            Fragment ff = RecordingListFragment.newInstance(0);
            return ff;
        } else if (position == 1) {
            Fragment ff = RecordingListFragment.newInstance(1);
            return ff;
        } else if (position == 2) {
            Fragment fcl = ContactListFragment.newInstance("", "");
            return fcl;
        }
        // Positions past 2 produce no page.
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
            // The exception is printed to standard output and not rethrown, so a failed update
            // does not stop the pager.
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
        // Returning null means the pager is handed no saved fragment state from this adapter.
        return null;
    }
}
