package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.calldorado.android.DebugLog;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;

/**
 * Connection created by the timeout button's handler. It pushes clientConfig's debug timeout to
 * the service and refreshes the fragment's three counter views. The toast shows the typed text,
 * while the service receives the stored config value.
 */
final class AdDebugFragment$1$4 implements ServiceConnection {
	final AdDebugFragment$1 outer;

	final String timeout;

	AdDebugFragment$1$4(AdDebugFragment$1 outer, String timeout) {
		this.outer = outer;
		this.timeout = timeout;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		DebugLog.d(AdDebugFragment.TAG, "binding to AdLoadingService to set debug time");
		DebugLog.d(AdDebugFragment.TAG,
				"clientConfig.getDebugAdTimeout() = " + this.outer.this$0.clientConfig.getDebugAdTimeout());
		// This is the same static flag that the fragment's onStop checks before unbinding.
		DebugActivity.serviceBound = true;
		AdLoadingService adLoadingService = ((AdLoadingService.LocalBinder) service).getService();
		adLoadingService.setDebugAdTimeout(this.outer.this$0.clientConfig.getDebugAdTimeout());
		Toast.makeText(this.outer.this$0.context,
				"Debug time updated = " + this.timeout, Toast.LENGTH_SHORT).show();
		AdDebugFragment adDebugFragment = this.outer.this$0;
		int startCmd = adLoadingService.getStartCmdId();
		int activeWafs = adLoadingService.getActiveWaterfallCount();
		int bufferSize = adLoadingService.getBufferSize();
		adDebugFragment.startCmdIdView.setText("start cmd id = " + String.valueOf(startCmd));
		adDebugFragment.activeWaterfallsView.setText("Active waterfalls = " + String.valueOf(activeWafs));
		adDebugFragment.bufferSizeView.setText("Buffersize = " + String.valueOf(bufferSize));
		adDebugFragment.activeWaterfallsView.invalidate();
		adDebugFragment.bufferSizeView.invalidate();
		adDebugFragment.startCmdIdView.invalidate();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		DebugActivity.serviceBound = false;
		DebugLog.d(AdDebugFragment.TAG, "unbinding from AdLoadingService");
	}
}
