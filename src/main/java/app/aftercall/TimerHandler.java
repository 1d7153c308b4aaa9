/*
 * Process-wide singleton that calls one GenericCompletedListener repeatedly on a single
 * java.util.Timer thread. startTimer cancels any current task, then schedules a new one with the
 * interval used as both first delay and period. Each run calls listener.i(null) when a listener is
 * set. Because run reads the field on every tick, setListener works before or after starting.
 * cancelTimer stops the task but keeps the Timer for later restarts.
 */
package app.aftercall;

import com.calldorado.util.GenericCompletedListener;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHandler {

	private static final String TAG = "PDq";

	private Timer timer;

	/**
	 * Singleton for TimerHandler
	 */
	private static volatile TimerHandler instance_;

	private TimerTask timerTask;

	private GenericCompletedListener listener;

	private TimerHandler() {
		Logger.log(TAG, "TimerHandler constructed");
		this.timer = new Timer();
	}

	/**
	 * Singleton method for TimerHandler
	 *
	 * @return instance_
	 */
	public static TimerHandler getInstance() {
		if (instance_ == null) {
			synchronized (TimerHandler.class) {
				if (instance_ == null) {
					Logger.log(TAG, "New timer handler instance");
					instance_ = new TimerHandler();
				}
			}
		}
		return instance_;
	}

	private void cancelTimerTasks() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			// Cancelled tasks stay in the Timer queue until purged; purge removes them and returns
			// how many it dropped.
			int purged = timer.purge();
			Logger.log(TAG, "cancelTimer timertasks purged from manager=" + purged);
		}
	}

	/**
	 * Sets the timer going
	 *
	 * @param refreshInterval setting of how often the GenericCompletedListener is called
	 */
	public final void startTimer(final long refreshInterval) {
		Logger.log(TAG, "startTimer " + refreshInterval);

		cancelTimerTasks();

		timerTask = new TimerTask() {
			@Override
			public void run() {
				Logger.log(TAG, "TimerHandler - exec at: " + System.currentTimeMillis() + ", refreshInterval=" + refreshInterval);
				if (listener != null) {
					// Runs on the Timer's background thread, not the main thread.
					listener.i(null);
				}
			}
		};
		// Timer rejects a period of zero or less with IllegalArgumentException, so the interval
		// must be positive; runs are fixed-delay, so a slow run pushes later ones back.
		timer.schedule(timerTask, refreshInterval, refreshInterval);
	}

	/**
	 * Cancels the timer
	 */
	public final void cancelTimer() {
		Logger.log(TAG, "cancelTimer");
		cancelTimerTasks();
	}

	public final void setListener(GenericCompletedListener listener) {
		this.listener = listener;
	}

}
