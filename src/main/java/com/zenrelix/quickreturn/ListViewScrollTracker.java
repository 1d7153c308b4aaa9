package com.zenrelix.quickreturn;

import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;

public class ListViewScrollTracker {
	private SparseArray<Integer> mPositions = new SparseArray<Integer>();
	private AbsListView mListView;

	public ListViewScrollTracker(AbsListView v) {
		mListView = v;
	}

	/**
	 * Returns the list's total scroll as an offset: the top child's top minus the heights of every
	 * row above it. Example: 50 px rows, first visible 3, top child at -10 gives -160.
	 */
	public int calculateIncrementalOffset(int firstVisibleItem,
			int visibleItemCount) {

		int totalListOffset = 0; // variable that tracks total distance we've
									// offset

		// remember the heights of the currently visible items
		for (int x = 0; x < visibleItemCount; x++) {
			// Row heights are recorded only while rows are on screen.
			mPositions.put(firstVisibleItem + x, mListView.getChildAt(x)
					.getHeight());
		}

		View topChild = mListView.getChildAt(0);
		if (topChild == null) {
			return 0;
		} else {
			totalListOffset = topChild.getTop();
		}

		// Now let's get that to the 0th index
		for (int i = 0; i < firstVisibleItem; i++) {
			// Rows above the first visible one that were never recorded count as zero height.
			totalListOffset -= mPositions.get(i, 0);
		}

		return totalListOffset;
	}

	public void clear() {
		mPositions.clear();
	}

}
