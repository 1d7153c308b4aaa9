package com.zenrelix.callu;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Main tab pager. Positions 0 (all calls) and 1 (favorites) are RecListFragment with that index,
 * and position 2 is the contact list.
 */
class TabOptionsFragmentAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "TabOptionsFragment";
    private static final int TabOptionsCount = 3;
    private Context m_context;
    public View overlayParent;
    private int mCount = TabOptionsCount;
    private static int[] tabtitles = new int[]{R.string.all_calls, R.string.favorites, R.string.contacts};

    private RecListFragment fallcalls;
    private RecListFragment favcalls;

    public TabOptionsFragmentAdapter(FragmentManager fm, Context c) {
        super(fm);
        m_context = c;
    }

    /**
     * Only positions 0 and 1 hold a RecListFragment, and other positions give null.
     * instantiateItem returns the fragment already held for that position, or builds one through
     * getItem.
     */
    public RecListFragment getfratposition(ViewPager viewpager, int position) {
        if (position == 0 || position == 1) {
            RecListFragment ff = (RecListFragment) this.instantiateItem(viewpager, position);
            return ff;
        }

        return null;
    }


    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            Fragment ff = RecListFragment.newInstance(0);
            ((RecListFragment) ff).overlayParent = overlayParent;
            return ff;
        } else if (position == 1) {
            Fragment ff = RecListFragment.newInstance(1);
            ((RecListFragment) ff).overlayParent = overlayParent;
            return ff;
        } else if (position == 2) {
            Fragment fcl = ContactListFragment.newInstance("", "");
            return fcl;
        }
        return null;

    }

    @Override
    public int getCount() {
        return mCount;
    }



    /**
     * A NullPointerException raised while committing the page transaction is printed instead of
     * crashing the app.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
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


    /**
     * Returning null saves no fragment states, so pages are recreated fresh after a restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
