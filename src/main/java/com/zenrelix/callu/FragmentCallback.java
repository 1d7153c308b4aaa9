/*
 * Callback contract whose single method answers yes or no for a Fragment.
 */
package com.zenrelix.callu;

import androidx.fragment.app.Fragment;

public interface FragmentCallback {

	boolean accept(Fragment fragment);
}
