package app.aftercall;

import android.content.Context;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdResultSet;
import com.calldorado.configs.Configs;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Ad list kept sorted by AdResultSet's natural order after each addAd, and consumed from index 0.
 * A consumed ad is kept as cachedAd so it can be handed out again.
 */
public class AdQueue extends ArrayList<AdResultSet> {


    private static final String TAG = AdQueue.class.getSimpleName();

    private final int baseCount = 0;
    private final int noLimit = -1;

    private int maxSize = 2; //Default value for 2 ads

    private long lastConsumeTime = 0;
    private AdResultSet cachedAd = null;
    private boolean reusedAd = false;


    /**
     * Replaces only the first ad whose n() is false, and appends newAd. Returns false and leaves
     * the list unchanged when every ad has n() true.
     */
    private boolean replaceExpired(AdResultSet newAd) {

        //Create queue to hold expired ads
        AdQueue expiredAds = new AdQueue();
        boolean isExpired = false;

        for (AdResultSet ad : this) {
            if (!ad.n()) {
                isExpired = true;
                expiredAds.add(ad);
                break;
            }
        }
        if (isExpired) {
            super.removeAll(expiredAds);
            super.add(newAd);
        }

        return isExpired;
    }

    public final int getMaxSize() {
        return maxSize;
    }

    /**
     * Update the maximum queue size depending on configs
     */
    public final void updateMaxSize(Configs configs) {
        // Policy 0 gives 1 slot, 1 gives 2, and any other value gives 99.
        int cachePolicy = configs.getAdConfig().K();
        if (cachePolicy == 0) {
            maxSize = 1;
        } else if (cachePolicy == 1) {
            maxSize = 2;
        } else {
            maxSize = 99;
        }
    }

    /**
     * Consumes the next valid ad in the queue.
     * An ad consumed within the last 10 seconds is returned again while it is still valid.
     */
    public final AdResultSet consume(Context context) {
        reusedAd = false;
        long currentTimeLng = System.currentTimeMillis();
        Logger.debug(TAG, "CAXX: currentTime = " + currentTimeLng);
        Logger.debug(TAG, "CAXX: lastConsumeAdTimeLng = " + lastConsumeTime);

        //If an ad has been consumed within the last 10 seconds and is still valid, it is reused.
        if ((currentTimeLng - lastConsumeTime) < (10 * 1000) && cachedAd != null && cachedAd.a() != null && cachedAd.a().nD()) {
            Logger.debug(TAG, "CAXX: reuse ad consumed within the last 10 seconds");
            Logger.debug(TAG, "CAXX: adkey = " + cachedAd.i() + ", adid = " + cachedAd.j());

            reusedAd = true;
            return cachedAd;
        }

        //If queue is empty and a recent ad has been consumed, we allow using that ad once more
        if (super.isEmpty()) {
            if (cachedAd != null) {
                // Unlike the 10 s path, this also requires b(context) to be false for cachedAd.
                if (!cachedAd.b(context) && (cachedAd.a() != null && cachedAd.a().nD())) {
                    Logger.debug(TAG, "CAXX: reuse ad previously consumed because not expired");
                    Logger.debug(TAG, "CAXX: adkey = " + cachedAd.i() + ", adid = " + cachedAd.j());

                    reusedAd = true;
                    return cachedAd;
                }
                Logger.debug(TAG, "CAXX: no ads in queue and recent expired, returning null");
                reusedAd = false;
                return null;
            }
            Logger.debug(TAG, "CAXX: no ads in queue and no recent, returning null");
            reusedAd = false;
            return null;
        }

        AdResultSet consumedAd = super.get(0);

        //First Ad in Queue is null!
        if (consumedAd == null) {
            if (cachedAd != null && (cachedAd.a() != null && cachedAd.a().nD())) {
                if (!cachedAd.b(context)) {
                    Logger.debug(TAG, "CAXX: ad in queue was null, reusing recent ad");
                    Logger.debug(TAG, "CAXX: adkey = " + cachedAd.i() + ", adid = " + cachedAd.j());

                    reusedAd = true;
                    return cachedAd;
                }
                Logger.debug(TAG, "CAXX: ad in queue was null and recent expired, returning null");
                reusedAd = false;
                return null;
            }
        }

        // Reached when the head is null and cachedAd can't stand in for it. The null head is left
        // in the queue.
        if (consumedAd == null) {
            Logger.debug(TAG, "CAXX: no ads in queue and no recent, returning null");
            reusedAd = false;
            return null;
        }

        //Ad Consumed from Queue
        super.remove(0);

        boolean isExpired = consumedAd.b(context);
        while (isExpired && !super.isEmpty() && super.get(0) != null) {
            consumedAd = super.remove(0);
            isExpired = consumedAd.b(context);
        }
        //Valid Ad consumed from Queue
        if (!isExpired) {
            Logger.debug(TAG, "CAXX: first ad in queue valid :-)");
            lastConsumeTime = System.currentTimeMillis();

            //Destroy the old cached ad
            if (cachedAd != null) {
                Logger.debug(TAG, "CAXX: destroying cached ad.");
                try {
                    cachedAd.a().gKg();
                } catch (Exception e) {
                }
            }
            cachedAd = consumedAd;

            Logger.debug(TAG, "CAXX: adkey = " + consumedAd.i() + ", adtimestamp = " + consumedAd.j());

            reusedAd = false;
            return consumedAd;
        } else {
            Logger.debug(TAG, "CAXX: first ad in queue expired. returning null");
            reusedAd = false;
            return null;
        }
    }

    public final boolean isReusedAd() {
        return reusedAd;
    }

    /**
     * Returns true if queue contains a filled ad that is still valid, false otherwise
     */
    public final boolean hasFilledAd() {
        for (AdResultSet set : this) {
            if (set.n() && set.d() && set.a() != null && set.a().nD()) {
                return true;
            }
        }
        return false;
    }


    public final void clearCachedAd(Context context) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        // cachedAd is kept when this config flag is off.
        if (configs.l().O()) {
            if (cachedAd != null) {
                try {
                    cachedAd.a().gKg();
                } catch (Exception e) {
                }
                cachedAd = null;
            }
        }
    }

    /**
     * Add Ad to Queue, removing all expired ads first.
     */
    public final void addAd(Context context, AdResultSet ad) {
        if (ad == null) {
            return;
        }

        // Queue is empty, just add ad
        if (this.isEmpty()) {
            super.add(ad);
        } else {

            //Create queue to hold expired ads
            AdQueue expiredAds = new AdQueue();

            //Remove all expired ads
            for (AdResultSet oAd : this) {
                // Ads whose b(context) is true are collected first and removed afterwards, because
                // removing while iterating would throw ConcurrentModificationException.
                if (oAd.b(context)) {
                    expiredAds.add(oAd);
                }
            }

            Logger.debug(TAG, "removed expired ads=" + expiredAds.size());
            super.removeAll(expiredAds);

            //Queue is not at limit, just add ad
            if (super.size() < maxSize) {
                super.add(ad);
            } else if (!replaceExpired(ad)) { //At limit, try to replace expired ad

                //Find the last item in queue whose h() is at least the new ad's
                int insertAt = -1;
                for (int i = 0; i < this.size(); i++) {
                    if (ad.h() <= this.get(i).h()) {
                        insertAt = i;
                    }
                }

                if (insertAt != -1) {
                    super.remove(insertAt);
                    super.add(ad);
                }
            }

            // Compiles only because AdResultSet is Comparable. The sort restores the order that
            // consume() relies on for index 0.
            Collections.sort(this);
        }
    }

    /**
     * Returns true if any ads in queue have returned no fill from their original request.
     */
    public final boolean containsNoFill() {
        for (AdResultSet item : this) {
            // Counts an ad as no-fill when n() is false, or a() is non-null with nD() false.
            if (!(item.n() && (item.a() == null || item.a().nD()))) {
                Logger.debug(TAG, "containsNoFillResults: AD IS VALID = " + (item.a() != null && item.a().nD()));
                return true;
            }
        }
        return false;
    }
}
