package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;

/**
 * Reset-waterfall button. It marks the ad list as not fetched, reloads the waterfall with an empty
 * argument, then sends the INITSDK broadcast limited to one package, with "from" set to TAG.
 */
final class AdDebugFragment$2 implements View.OnClickListener {
	private static int seed = 119;
	private static final byte[] encodedBytes = {96, -56, 125, -3, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29,
			52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};

	final AdDebugFragment fragment;

	AdDebugFragment$2(AdDebugFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		try {
			CalldoradoApplication application = CalldoradoApplication.getInstance(this.fragment.getActivity());
			application.getClientConfig().setAdListFetched(false);
			DebugLog.d(AdDebugFragment.TAG, "Requesting new ad list");
			application.getAdSession().loadWaterfall("");
			Intent intent = new Intent();
			intent.setAction("com.calldorado.android.intent.INITSDK");
			intent.putExtra("from", AdDebugFragment.TAG);
			Context context = this.fragment.context;
			String targetPackage;
			// the target package is resolved reflectively from the context
			try {
				byte nameLength = (byte) encodedBytes[38];
				targetPackage = (String) Class.forName(decodeString(nameLength, (byte) (nameLength + 1), (byte) encodedBytes[38]))
						.getMethod(decodeString((byte) (seed & 1), (byte) encodedBytes[38], (byte) (encodedBytes[38] + 1)), null)
						.invoke(context, null);
			} catch (Throwable e) {
				// The reflective invoke wraps failures, so the cause is rethrown when present,
				// exposing the underlying exception.
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			intent.setPackage(targetPackage);
			this.fragment.context.sendBroadcast(intent);
		} catch (Throwable th) {
			// Rethrows any Throwable, checked ones included, without wrapping, because onClick
			// cannot declare them.
			throw sneakyThrow(th);
		}
	}

	/**
	 * The cast to T is unchecked and erased, so the throwable passes the compiler's checks. The
	 * RuntimeException return type lets callers write "throw sneakyThrow(t)".
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Produces 23 - 9*len bytes. The first byte is 6*by + 97, and each following byte adds
	 * encodedBytes[i] - 8, starting at i = 26 - 22*step. The bytes become chars with a high byte
	 * of 0.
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
