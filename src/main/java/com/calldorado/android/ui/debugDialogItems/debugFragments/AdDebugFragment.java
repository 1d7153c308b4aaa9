/*
 * Builds an ad-loading debug screen entirely in code and keeps it current from two sources: local
 * broadcasts carrying an AdInfo, which redraw the waterfall list, and a bound AdLoadingService,
 * which supplies counters and the ad buffer contents. The service bind and the broadcast receiver
 * are released in onStop and set up again in onStart. Once connected, the fragment registers
 * itself as the service's BufferListener, so each onBufferIncoming rebuilds the buffer section
 * when the shared DebugActivity.serviceBound flag is set. One button resets the waterfall and
 * broadcasts an init intent; the timeout button's connection pushes the configured debug timeout
 * into the service.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import buffer.AdBufferQueue;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.DebugLog;
import com.calldorado.android.ad.AdBufferItem;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ad.AdSession;
import com.calldorado.android.ad.AdStatus;
import com.calldorado.android.ad.AdZone;
import com.calldorado.android.ad.BufferListener;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;
import com.calldorado.android.ui.debugDialogItems.DebugViews;
import com.calldorado.data.AdInfo;
import com.calldorado.data.AdInfoList;

/**
 * Acts as the service's BufferListener only between onServiceConnected and onStop, which sets the
 * listener back to null.
 */
public class AdDebugFragment extends Fragment implements BufferListener {
	/**
	 * Used as the log tag here and in the nested classes, and sent as the "from" extra of the init
	 * broadcast.
	 */
	static final String TAG = "AdDebugFragment";
	LinearLayout rootLayout;
	TextView startCmdIdView;
	TextView activeWaterfallsView;
	TextView bufferSizeView;

	private LinearLayout displayedAdInfoLayout;
	private TextView displayedAdInfoView;
	private TextView waterfallStatusView;
	private LinearLayout adBufferLayout;

	private boolean waterfallRefreshPending = false;
	private CalldoradoApplication application;
	/**
	 * Captured in onCreateView and used afterwards by the lifecycle methods, the receiver, and
	 * both service connections, so none of them may run before the view is created.
	 */
	Context context;
	ClientConfig clientConfig;
	/**
	 * Stays null until onServiceConnected runs; refreshAdBuffer returns early while it is null.
	 */
	private AdLoadingService adLoadingService;
	/**
	 * True from a bindService call until the matching unbindService in onStop. This prevents a
	 * second bind in the onStart that follows onCreateView, and prevents an unbind when nothing is
	 * bound.
	 */
	private boolean adServiceBindRequested = false;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getContext();
		application = CalldoradoApplication.getInstance(context);
		clientConfig = application.getClientConfig();

		Intent sendObjectsIntent = new Intent(context, AdLoadingService.class);
		// This bind is undone in onStop and made again in onStart after a restart.
		context.bindService(sendObjectsIntent, adServiceConnection, Context.BIND_AUTO_CREATE);
		adServiceBindRequested = true;

		ViewGroup sp = DebugViews.createContainer(context);

		rootLayout = new LinearLayout(context);
		LinearLayout.LayoutParams llp =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(llp);

		// Sub LinearLayout
		LinearLayout statusLayout = new LinearLayout(getContext());
		statusLayout.setOrientation(LinearLayout.VERTICAL);
		TextView wfStatus = new TextView(context);
		wfStatus.setTextColor(Color.BLACK);
		wfStatus.setText("\nWaterfall status:");
		wfStatus.setTypeface(Typeface.DEFAULT_BOLD);
		statusLayout.addView(wfStatus, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		waterfallStatusView = new TextView(getContext());
		waterfallStatusView.setTextColor(Color.BLACK);
		statusLayout.addView(waterfallStatusView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		Button customWaterfallButton = new Button(getContext());
		customWaterfallButton.setText("Set custom waterfall");
		customWaterfallButton.setTextColor(Color.BLACK);
		customWaterfallButton.setOnClickListener(new AdDebugFragment$5(this));
		statusLayout.addView(customWaterfallButton);

		Button resetWaterfallButton = new Button(getContext());
		resetWaterfallButton.setText("Reset waterfall");
		resetWaterfallButton.setTextColor(Color.BLACK);
		// This listener holds the fragment so it can reach its context when tapped.
		resetWaterfallButton.setOnClickListener(new ResetWaterfallClickListener(this));
		statusLayout.addView(resetWaterfallButton);

		// The counters are read once, when the view is built, so this text shows a snapshot that
		// later ad activity does not update.
		String stringBuilder = "\n" +
				"Total counters:" +
				"\nTotalAftercallCounter=" + clientConfig.getTotalAftercallCounter() +
				"\nTotalInterstitialControllerRequestCounter=" + clientConfig.getTotalInterstitialControllerRequestCounter() +
				"\nTotalInterstitialDFPRequestCounter=" + clientConfig.getTotalInterstitialDFPRequestCounter() +
				"\nTotalInterstitialFailed=" + clientConfig.getTotalInterstitialFailed() +
				"\nTotalInterstitialSuccess=" + clientConfig.getTotalInterstitialSuccess() +
				"\nTotalLoadscreenStarted=" + clientConfig.getTotalLoadscreenStarted() +
				"\nTotalTimeouts=" + clientConfig.getTotalTimeouts() +
				"\nTotalInterstitialsShown=" + clientConfig.getTotalInterstitialsShown();

		TextView stats = new TextView(context);
		stats.setTextColor(Color.BLACK);
		stats.setText(stringBuilder);
		statusLayout.addView(stats);
		rootLayout.addView(statusLayout);

		rootLayout.addView(DebugViews.createDivider(context));

		{
			LinearLayout startCmdLayout = new LinearLayout(context);
			startCmdLayout.setOrientation(LinearLayout.HORIZONTAL);
			startCmdIdView = new TextView(context);
			// Placeholder text that is overwritten with the real id once a service connection
			// reports it.
			startCmdIdView.setText("Start cmd id = 0");
			startCmdIdView.setTextColor(Color.BLACK);
			startCmdLayout.addView(startCmdIdView);
			rootLayout.addView(startCmdLayout);
		}

		rootLayout.addView(DebugViews.createDivider(context));

		activeWaterfallsView = new TextView(context);
		activeWaterfallsView.setText("Active wazerfalls");
		activeWaterfallsView.setTextColor(Color.BLACK);
		bufferSizeView = new TextView(context);
		bufferSizeView.setText("Buffersize");
		bufferSizeView.setTextColor(Color.BLACK);

		{
			TextView grsTextView = new TextView(context);
			grsTextView.setTextColor(Color.BLACK);
			grsTextView.setText("Google referrer id = " + clientConfig.getGoogleReferrerId());
			rootLayout.addView(grsTextView);
		}

		rootLayout.addView(activeWaterfallsView);
		rootLayout.addView(bufferSizeView);
		rootLayout.addView(DebugViews.createDivider(context));

		displayedAdInfoLayout = new LinearLayout(context);
		displayedAdInfoLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView infoView = new TextView(context);
		infoView.setText("Displayed ad info = ");
		infoView.setTextColor(Color.BLACK);
		displayedAdInfoLayout.addView(infoView);

		displayedAdInfoView = new TextView(context);
		displayedAdInfoView.setTextColor(Color.BLACK);
		displayedAdInfoLayout.addView(displayedAdInfoView);
		rootLayout.addView(displayedAdInfoLayout);
		rootLayout.addView(DebugViews.createDivider(context));

		TextView prdProvidersTv = new TextView(context);
		prdProvidersTv.setTextColor(Color.BLACK);
		String cddProviders = "com.google.android.gms:play-services-ads:17.1.1,com.facebook.android:audience-network-sdk:4.99.3,com.mopub:mopub-sdk-banner:4.15.0,com.smaato:soma:6.1.1,com.flurry.android:ads:8.2.0";
		// Each comma-separated entry goes on its own line beneath the heading.
		String prdProviders = cddProviders.replace(",", "\n");
		prdProvidersTv.setText("Ad providers: \n" + String.valueOf(prdProviders));

		rootLayout.addView(prdProvidersTv);
		rootLayout.addView(DebugViews.createDivider(context));

		LinearLayout timeoutLayout = new LinearLayout(context);
		timeoutLayout.setOrientation(LinearLayout.HORIZONTAL);
		// A zero width with weight 1 makes the three timeout-row children split the row width
		// equally; the one params object is shared by all three.
		LinearLayout.LayoutParams llpw = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				1.0f);

		TextView secondsTv = new TextView(context);
		secondsTv.setText("Set timeout in seconds: ");
		secondsTv.setTextColor(Color.BLACK);

		final EditText timeoutEditText = new EditText(getContext());
		// The hint tells the user that entering 0 keeps the default timeout.
		timeoutEditText.setHint("(0=default)");
		timeoutEditText.setTextColor(Color.BLACK);

		Button setTimeoutbutton = new Button(getContext());
		setTimeoutbutton.setText("Ok");
		// The EditText is passed in because it is a local variable, not a field, and the listener
		// must read it when tapped.
		setTimeoutbutton.setOnClickListener(new AdDebugFragment$1(this, timeoutEditText));

		timeoutLayout.addView(secondsTv, llpw);
		timeoutLayout.addView(timeoutEditText, llpw);
		timeoutLayout.addView(setTimeoutbutton, llpw);
		rootLayout.addView(timeoutLayout);

		sp.addView(rootLayout);

		// The first render uses the AdInfo carried by the hosting activity's launch intent, under
		// the same extra key the broadcasts use. If that extra is absent, adInfo is null and every
		// entry is drawn from the session as-is.
		refreshWaterfall((AdInfo) getActivity().getIntent().getSerializableExtra("AD_DEBUG_BROADCAST_EXTRA"));

		return sp;
	}


	/**
	 * Stores the page name under PAGE_NAME_KEY in the arguments bundle so the hosting screen can
	 * label this page.
	 */
	public static AdDebugFragment newInstance() {
		Bundle args = new Bundle();
		args.putString("PAGE_NAME_KEY", "Ads");
		AdDebugFragment fragment = new AdDebugFragment();
		fragment.setArguments(args);
		return fragment;
	}


	// Waterfall
	private BroadcastReceiver waterfallUpdateReceiver = new BroadcastReceiver() {

		// Fires only while registered, which is between onStart and onStop.
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.d(TAG, "waterfallUpdateReceiver");
			// The AdInfo is read from the received intent.
			refreshWaterfall((AdInfo) intent.getSerializableExtra("AD_DEBUG_BROADCAST_EXTRA"));
		}
	};

	/**
	 * Renders the zone named by AdZone.nameOf(2). For each entry in the session's list, it draws
	 * the passed adInfo in place of the entry whose identifier matches it, so a broadcast shows
	 * that ad's latest state while the others keep their session values.
	 */
	private void refreshWaterfall(AdInfo adInfo) {


		final AdSession adSession = CalldoradoApplication.getInstance(context).getAdSession();

		// If the session, its zones or this zone is missing, the method returns and the previously
		// shown text is left unchanged.
		if (adSession == null || adSession.getZones() == null || adSession.getZones().getZone(AdZone.nameOf(2)) == null){
			return;
		}
		AdInfoList adProfileModels = adSession.getZones().getZone(AdZone.nameOf(2)).getAdInfoList();

		DebugLog.d(TAG, "adProfileModels size = " + adProfileModels.size());

		waterfallStatusView.setText("");
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		ssb.append("Zone=").append(AdZone.nameOf(2)).append("\n");

		for (AdInfo adProfileModel : adProfileModels) {
			// A null adInfo or a null identifier never matches, so the session entry is drawn
			// instead.
			if (adProfileModel != null && adInfo != null && adProfileModel.getIdentifier() != null && adProfileModel.getIdentifier().equals(adInfo.getIdentifier())) {
				ssb.append(buildAdInfoText(adInfo));
			} else if (adProfileModel != null) {
				ssb.append(buildAdInfoText(adProfileModel));
			} else {
				DebugLog.w(TAG, "adProfileModel==null, not updating");
			}
		}
		// Passing SPANNABLE keeps the color and bold spans built by buildAdInfoText.
		waterfallStatusView.setText(ssb, TextView.BufferType.SPANNABLE);
		waterfallStatusView.invalidate();
	}

	/**
	 * Builds one line per ad: the profile name in upper case and bold, a colored status, then
	 * optional fields. Example: name "alpha", status SUCCESS, start and end "-", duration "240",
	 * no network info, kbps 0 and loadedFrom null give "ALPHA: SUCCESS d=240ms." followed by a
	 * newline.
	 */
	private static SpannableStringBuilder buildAdInfoText(AdInfo adInfo) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		DebugLog.v(TAG, adInfo.toString());

		// Profile name
		Spannable prName = new SpannableString(adInfo.getProfileName().toUpperCase());

		// The span length is taken from the original name, not from the upper-cased copy.
		prName.setSpan(new StyleSpan(Typeface.BOLD), 0, adInfo.getProfileName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(prName).append(": ");

		Spannable stText = new SpannableString(adInfo.getStatus());
		// SUCCESS is green and bold, NOT_REQUESTED is blue, IN_TRANSIT is black and bold, and any
		// other status is plain black.
		if (adInfo.getStatus().equals(String.valueOf(AdStatus.SUCCESS))) {
			stText.setSpan(new ForegroundColorSpan(Color.GREEN), 0, adInfo.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stText.setSpan(new StyleSpan(Typeface.BOLD), 0, adInfo.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (adInfo.getStatus().startsWith(String.valueOf(AdStatus.FAILED))) {
			// FAILED is matched by prefix, so any status that begins with it is shown in bold red.
			stText.setSpan(new ForegroundColorSpan(Color.RED), 0, adInfo.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stText.setSpan(new StyleSpan(Typeface.BOLD), 0, adInfo.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (adInfo.getStatus().equals(String.valueOf(AdStatus.NOT_REQUESTED))) {
			stText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, adInfo.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (adInfo.getStatus().equals(String.valueOf(AdStatus.IN_TRANSIT))) {
			stText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, adInfo.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stText.setSpan(new StyleSpan(Typeface.BOLD), 0, adInfo.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			stText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, adInfo.getStatus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		ssb.append(stText);

		// A value of "-" marks an unset time; such a field and its label are left out of the line.
		if (!"-".equals(adInfo.getStartTime())) {
			ssb.append(", s=").append(adInfo.getStartTime());
		}

		if (!"-".equals(adInfo.getEndTime())) {
			ssb.append(" e=").append(adInfo.getEndTime());
		}

		if (!"-".equals(adInfo.getDuration())) {
			ssb.append(" d=").append(adInfo.getDuration()).append("ms.");
		}

		if (adInfo.getNetworkInfo() != null) {
			ssb.append(", n=").append(adInfo.getNetworkInfo());
		}
		// A kbps of 0 is treated as unknown and is omitted.
		if (adInfo.getKbps() != 0) {
			ssb.append(", kbps=").append(String.valueOf(adInfo.getKbps()));
		}
		if (adInfo.getLoadedFrom() != null) {
			ssb.append(", loadedFrom=").append(String.valueOf(adInfo.getLoadedFrom()));
		}

		ssb.append("\n");
		return ssb;
	}

	/**
	 * The bind is skipped on the first start after onCreateView because the flag is still true,
	 * and is made again only after onStop has cleared it.
	 */
	@Override public void onStart() {
		super.onStart();
		if (!adServiceBindRequested) {
			context.bindService(new Intent(context, AdLoadingService.class), adServiceConnection, Context.BIND_AUTO_CREATE);
			adServiceBindRequested = true;
		}
		LocalBroadcastManager
				.getInstance(context).registerReceiver(
				waterfallUpdateReceiver,
				new IntentFilter("AD_DEBUG_BROADCAST_ACTION")
		);
	}

	@Override public void onResume() {
		super.onResume();

	}



	/**
	 * Clears the service's listener before unbinding, so buffer callbacks stop reaching a stopped
	 * fragment, and clears the shared flag that onBufferIncoming checks.
	 */
	@Override public void onStop() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(waterfallUpdateReceiver);
		// Only the bind made in onCreateView or onStart is undone here.
		if (adServiceBindRequested) {
			if (adLoadingService != null) {
				adLoadingService.setBufferListener(null);
			}
			context.unbindService(adServiceConnection);
			adServiceBindRequested = false;
			DebugActivity.serviceBound = false;
		}



		super.onStop();
	}

	/**
	 * Rebuilds the buffer section from scratch on each call. It writes a header with the queue
	 * length and then one row per item; for example, a two-item queue yields a header and two
	 * rows.
	 */
	private void refreshAdBuffer() {
		if (adLoadingService == null) {
			return;
		}
		// Removes the previous section so repeated calls replace it instead of stacking copies.
		if (adBufferLayout != null) {
			rootLayout.removeView(adBufferLayout);
			rootLayout.invalidate();
		}

		adBufferLayout = new LinearLayout(context);
		adBufferLayout.setOrientation(LinearLayout.VERTICAL);

		AdBufferQueue bufferItems = adLoadingService.getAdBuffer();

		TextView textView = new TextView(context);
		textView.setTextColor(Color.BLACK);
		textView.setText("\nAd queue buffer length is = " + bufferItems.size() + "\n");
		DebugLog.d(TAG, "Ad queue buffer length is = " + bufferItems.size());
		adBufferLayout.addView(textView);
		for (AdBufferItem item : bufferItems) {
			textView = new TextView(context);
			textView.setText("Ad buffer item = " + item.getDescription(getContext()));
			DebugLog.d(TAG, "Ad buffer item = " + item.getDescription(getContext()));
			textView.setTextColor(Color.BLACK);
			adBufferLayout.addView(textView);
		}
		// The section is always appended last, below the timeout row.
		rootLayout.addView(adBufferLayout);
		rootLayout.invalidate();


	}


	/**
	 * Fills the counters and buffer views on connect and then registers the fragment for buffer
	 * updates.
	 */
	private ServiceConnection adServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DebugLog.d(TAG, "binding to AdLoadingService to set debug ad info");
			DebugActivity.serviceBound = true;

			// Casting to LocalBinder assumes the service runs in this process and returns its
			// local binder.
			adLoadingService = ((AdLoadingService.LocalBinder) service).getService();

			refreshAdBuffer();

			int startCmd = adLoadingService.getStartCmdId();
			int activeWafs = adLoadingService.getActiveWaterfallCount();
			int bufferSize = adLoadingService.getBufferSize();

			startCmdIdView.setText("start cmd id = " + String.valueOf(startCmd));
			activeWaterfallsView.setText("Active waterfalls = " + String.valueOf(activeWafs));
			bufferSizeView.setText("Buffersize = " + String.valueOf(bufferSize));

			activeWaterfallsView.invalidate();
			bufferSizeView.invalidate();
			startCmdIdView.invalidate();

			// The listener is registered only after the views are filled, so the first
			// onBufferIncoming finds them populated.
			adLoadingService.setBufferListener(AdDebugFragment.this);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the shared flag makes onBufferIncoming skip redraws until a connection is
			// made again.
			DebugActivity.serviceBound = false;
			DebugLog.d(TAG, "unbinding from AdLoadingService");
		}
	};


	/**
	 * Called by the service when its buffer changes; the redraw is skipped while the shared flag
	 * says no service is connected.
	 */
	@Override public final void onBufferIncoming() {
		DebugLog.d(TAG, "onBufferIncoming");
		if (DebugActivity.serviceBound) {
			refreshAdBuffer();
		}
	}

	/**
	 * Resets the ad list state, asks the session for a new waterfall, then sends an init broadcast
	 * limited to a package found at run time.
	 */
	static final class ResetWaterfallClickListener implements View.OnClickListener {
		private static int seed = 119;
		private static final byte[] encodedBytes = {96, -56, 125, -3, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29,
				52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};

		final AdDebugFragment fragment;

		ResetWaterfallClickListener(AdDebugFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void onClick(View v) {
			try {
				CalldoradoApplication application = CalldoradoApplication.getInstance(this.fragment.getActivity());
				// Marks the ad list as not fetched before the reload, so it is treated as needing
				// a fresh fetch.
				application.getClientConfig().setAdListFetched(false);
				DebugLog.d(AdDebugFragment.TAG, "Requesting new ad list");
				application.getAdSession().loadWaterfall("");
				Intent intent = new Intent();
				// The action and the "from" extra let the receiver tell that this debug screen
				// requested the init.
				intent.setAction("com.calldorado.android.intent.INITSDK");
				intent.putExtra("from", AdDebugFragment.TAG);
				Context context = this.fragment.context;
				String targetPackage;
				// the target package is resolved reflectively from the context
				try {
					// Both the class name and the method name come from decodeString, with the
					// last table entry and the low bit of seed as arguments. The named method is
					// invoked with no arguments on the fragment's context, and its String result
					// becomes the intent's target package.
					byte nameLength = (byte) encodedBytes[38];
					targetPackage = (String) Class.forName(decodeString(nameLength, (byte) (nameLength + 1), (byte) encodedBytes[38]))
							.getMethod(decodeString((byte) (seed & 1), (byte) encodedBytes[38], (byte) (encodedBytes[38] + 1)), null)
							.invoke(context, null);
				} catch (Throwable e) {
					// Reflection wraps an exception thrown by the invoked method, so its cause is
					// rethrown when present, letting the original error surface instead of the
					// wrapper.
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
				intent.setPackage(targetPackage);
				this.fragment.context.sendBroadcast(intent);
			} catch (Throwable th) {
				// onClick cannot declare checked exceptions, so every Throwable is rethrown
				// unchanged through sneakyThrow rather than wrapped.
				throw sneakyThrow(th);
			}
		}

		/**
		 * The generic cast is unchecked and erased, so it never fails; the declared return type
		 * lets callers write "throw sneakyThrow(t)".
		 */
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
			throw (T) t;
		}

		/**
		 * Builds a string of j bytes, where the length j comes from len, the start offset i comes
		 * from step and the first byte value y comes from by. Each later byte is the previous
		 * value plus the table entry at i minus 8, with i advancing by one each step. The bytes
		 * become chars with a zero high byte through the String(byte[], int) constructor.
		 */
		private static String decodeString(int by, short step, byte len) {

			byte[] bytes = encodedBytes;
			int i = 26 - 22 * step;
			int j = 23 - 9 * len;
			int y = 6 * by + 97;
			byte[] chars = new byte[j];
			int i2 = -1;
			int j2 = j - 1;
			if (bytes == null) {
				int i4 = i + y;
				i++;
				y = i4 - 8;
			}
			while (true) {
				i2++;
				chars[i2] = (byte) y;
				if (i2 == j2) {
					return new String(chars, 0);
				}
				y += bytes[i];
				i++;
				y += -8;
			}
		}
	}

	/**
	 * Used for a bind started from the timeout button's listener. It pushes the stored debug
	 * timeout into the service and refreshes the three counter views.
	 */
	static final class TimeoutServiceConnection implements ServiceConnection {
		final AdDebugFragment$1 outer;

		final String timeout;

		TimeoutServiceConnection(AdDebugFragment$1 outer, String timeout) {
			this.outer = outer;
			this.timeout = timeout;
		}

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			DebugLog.d(AdDebugFragment.TAG, "binding to AdLoadingService to set debug time");
			DebugLog.d(AdDebugFragment.TAG,
					"clientConfig.getDebugAdTimeout() = " + this.outer.this$0.clientConfig.getDebugAdTimeout());
			// This is the same static flag that onBufferIncoming checks before redrawing.
			DebugActivity.serviceBound = true;
			AdLoadingService adLoadingService = ((AdLoadingService.LocalBinder) service).getService();
			// The value sent to the service is read from clientConfig; the timeout string held by
			// this connection is used only in the toast.
			adLoadingService.setDebugAdTimeout(this.outer.this$0.clientConfig.getDebugAdTimeout());
			Toast.makeText(this.outer.this$0.context,
					"Debug time updated = " + this.timeout, Toast.LENGTH_SHORT).show();
			AdDebugFragment adDebugFragment = this.outer.this$0;
			// The counters are refreshed as in the fragment's own connection, but this connection
			// neither rebuilds the buffer section nor registers a buffer listener.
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
}
