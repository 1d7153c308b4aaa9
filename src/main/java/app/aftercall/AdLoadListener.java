/*
 * Callback receiving the result set once ad loading finishes.
 */
package app.aftercall;

import com.calldorado.ad.AdResultSet;

public interface AdLoadListener {

    void onAdLoadingFinished(AdResultSet result);
}
