package com.zenrelix.quickreturn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that tells its Callbacks when a finger goes down on the list (onListShown) and when
 * it is lifted or the gesture is cancelled (onListHidden), so a quick-return view can settle only
 * while the list is not touched.
 */
public class TouchableListView extends ListView {

	public interface Callbacks {
		void onListShown();

		void onListHidden();
	}

	private Callbacks mCallbacks;

	public TouchableListView(Context context) {
		super(context);
	}

	public TouchableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCallbacks(Callbacks listener) {
		mCallbacks = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mCallbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mCallbacks.onListShown();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCallbacks != null) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mCallbacks.onListHidden();
					break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
