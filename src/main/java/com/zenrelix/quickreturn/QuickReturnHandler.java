/*
 * Slides a view vertically with scrolling. onScrollChanged shifts its translation by each scroll
 * delta, clamped between minus its height and zero, while a three-state machine tracks whether it
 * is on screen, off screen or returning. Each new scroll value reschedules a message 100 ms later,
 * and when settling is enabled handleMessage animates the view fully in or out. init must be
 * called first; until then scroll updates are ignored.
 */
package com.zenrelix.quickreturn;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class QuickReturnHandler extends Handler {
	private final static String TAG = "QuickReturnHandler";
	private static final int SETTLE_DELAY_MILLIS = 100;

	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;

	private View mQuickReturnView;
	private int previousScrollY = 0;
	private int mQuickReturnHeight;
	private int mSettledScrollY = Integer.MIN_VALUE;
	private boolean mSettleEnabled = false;

	private int mState = STATE_ONSCREEN;

	public void init(View quickReturnView, int quickReturnHeight) {
		mQuickReturnView = quickReturnView;
		mQuickReturnHeight = quickReturnHeight;
	}

	public void onScrollChanged(int scrollY) {
		if (mQuickReturnView == null) {
			return;
		}

		onScroll(scrollY);

		int translationY = (int) ViewHelper.getTranslationY(mQuickReturnView);
		// Example with height 50: translation 0, previous -100 and new -160 give rawY -60, which
		// the ONSCREEN case clamps to -50, marking the view offscreen.
		int rawY = translationY + scrollY - previousScrollY;
		switch (mState) {
		case STATE_OFFSCREEN:
			if (previousScrollY < scrollY) {
				mState = STATE_RETURNING;
			}
			break;
		case STATE_ONSCREEN:
			if (rawY <= -mQuickReturnHeight) {
				rawY = -mQuickReturnHeight;
				mState = STATE_OFFSCREEN;
			}
			break;

		case STATE_RETURNING:
			// view has fully returned
			if (rawY >= 0) {
				rawY = 0;
				mState = STATE_ONSCREEN;
			}
			// view has been pushed fully offscreen again
			else if (rawY < -mQuickReturnHeight) {
				rawY = -mQuickReturnHeight;
				mState = STATE_OFFSCREEN;

			}
			break;
		}

		if (rawY < -mQuickReturnHeight) {
			rawY = -mQuickReturnHeight;
		}
		else if (rawY > 0) {
			rawY = 0;
		}

		previousScrollY = scrollY;
		// Cancels any running settle animation so it does not override the translation set next.
		ViewPropertyAnimator.animate(mQuickReturnView).cancel();
		ViewHelper.setTranslationY(mQuickReturnView, rawY);
	}

	public void onScroll(int scrollY) {
		if (mSettledScrollY != scrollY) {
			// Clear any pending messages and post delayed
			removeMessages(0);
			sendEmptyMessageDelayed(0, SETTLE_DELAY_MILLIS);
			mSettledScrollY = scrollY;
		}
	}

	public void setSettleEnabled(boolean isEnabled) {
		mSettleEnabled = isEnabled;

		// Immediately settle
		if (mSettleEnabled) {
			onScroll(previousScrollY);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (mSettleEnabled) {
			if (mState == STATE_RETURNING || mState == STATE_ONSCREEN) {
				int toTranslationY = 0;
				// Hides only when scrolled past the view's height and more than half the view is
				// already hidden. With height 50 and translation -30, 20 px are visible, which is
				// under 25, so the view slides out.
				if (-mSettledScrollY > mQuickReturnHeight) {
					if ((ViewHelper.getTranslationY(mQuickReturnView) + mQuickReturnHeight) < mQuickReturnHeight / 2) {
						toTranslationY = -mQuickReturnHeight;
						mState = STATE_OFFSCREEN;
					}
				}
				ViewPropertyAnimator.animate(mQuickReturnView).translationY(
						toTranslationY);
			}
		}
		// After this reset, the next onScroll posts a new message even if the scroll value has not
		// changed.
		mSettledScrollY = Integer.MIN_VALUE; // reset
	}

}
