/*
 * Backs one page of the call-recording list: reloadData copies a page of FileListData into this
 * ArrayAdapter and, on page 0, insertAdSpacers splices in placeholder rows for native ads.
 * markAdsLoaded binds those placeholders to ad slots through adPositions, which getAdRowView reads
 * when drawing them. getItemViewType picks a date header, call row or ad row from each FileInfo's
 * enabled flag and version, and getView builds or recycles the matching view. Selection state
 * lives in the shared MultiSelectList list for pageIndex, which applyCallBackground reads along
 * with neighbouring rows to choose each row's drawable. applyFilter and resetFilter swap the
 * contents for search results and back.
 */
package com.zenrelix.callu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Positions passed to the methods here are adapter positions, which include header rows and ad
 * spacers, so once spacers are inserted they no longer match FileListData indices.
 */
public class CallListAdapter extends ArrayAdapter<FileInfo>
        implements PositionListener {
    LayoutInflater inflater;
    /**
     * Set true only by reloadData on page 0, after any ad spacers are in; the constructor clears
     * it before its first reload.
     */
    boolean dataLoaded;
    private Context context;
    /**
     * Selects both the FileListData page and the MultiSelectList selection list this adapter
     * reads; fixed at construction.
     */
    int pageIndex;

    /**
     * Supplies the row menu and contact click listeners attached in getView and bindCallRow.
     */
    private RecordingListFragment actionListener;

    /**
     * Built once in the constructor and shared by every call row; the two cloud icons are tinted
     * there, so all rows show the same tint.
     */
    Drawable incomingIcon;
    Drawable outgoingIcon;
    Drawable emptyCloudIcon;
    Drawable cloudIcon;

    Resources resources = null;
    /**
     * True while applyFilter's results are shown; resetFilter does nothing unless it is set.
     */
    boolean searching = false;


    /**
     * The first ad spacer goes at adapter position adInterval and further ones every adGap
     * positions after it, giving 3, 13, 23 and so on.
     */
    private int adInterval = 3;
    private int adGap = 10;

    /**
     * Length in milliseconds of the bounce played on a row when it is selected.
     */
    private static int BOUNCE_DURATION = 400;


    /**
     * View type ids returned by getItemViewType; they must stay within 0 to 5 because
     * getViewTypeCount reports 6 types. Types 3 to 5 are ad rows bound to ad slots 0 to 2, and
     * plain call rows use type 0.
     */
    private int TYPE_DUMMY_NONE = 0;
    private int TYPE_HEADER = 1;
    private int TYPE_AD = 2;
    private int TYPE_CALL_FIRST = 3;
    private int TYPE_CALL_MIDDLE = 4;
    private int TYPE_CALL_LAST = 5;
    /**
     * Keeps insertAdSpacers from adding a second set of spacers to the same data; reloadData
     * clears it when it refills the list.
     */
    boolean adsInserted = false;

    /**
     * Runs the delayed bounce posted by selectRow.
     */
    private Handler handler = new WeakMessageHandler(this);

    // map from list position to ad index
    HashMap<Integer, Integer> adPositions = new HashMap<>();


    /**
     * Any failure here, including one in reloadData, is printed and swallowed, leaving a possibly
     * empty adapter. The cloud icon tints are read from MainAppData once, at construction.
     */
    public CallListAdapter(Context context, int pageIndex, RecordingListFragment listener) {
        super(context, 0);
        try {
            this.resources = context.getResources();
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.actionListener = listener;
            int phCol = context.getResources().getColor(R.color.list_green);
            int outCol = context.getResources().getColor(R.color.main_red);

            this.pageIndex = pageIndex;

            incomingIcon = resources.getDrawable(R.drawable.ic_incoming_call_new);
            outgoingIcon = resources.getDrawable(R.drawable.ic_outgoing_call_new);
            emptyCloudIcon = resources.getDrawable(R.drawable.ic_cloud_empty_new);
            emptyCloudIcon.setColorFilter(MainAppData.getInstance().getAccentColor(), PorterDuff.Mode.SRC_IN);
            cloudIcon = resources.getDrawable(R.drawable.ic_cloud_new);
            cloudIcon.setColorFilter(MainAppData.getInstance().getSecondaryAccentColor(), PorterDuff.Mode.SRC_IN);

            // Cleared before reloadData so only a completed page-0 load marks it true.
            dataLoaded = false;
            reloadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the task selectRow posts: it first redraws the row's background, which now finds the
     * row in the selection list and so uses a selected drawable with the check mark shown, then
     * plays a 400 ms accelerating BounceIn on the check-mark container.
     */
    private Runnable createBounceRunnable (final int position, final RecordRowHolder holder) {
        return new Runnable() {
            @Override
            public void run() {
                applyCallBackground(position, (RelativeLayout) holder.rowView, holder.frame, holder.container, holder.imageView, null);
                YoYo.with(Techniques.BounceIn)
                        .duration(BOUNCE_DURATION)
                        .interpolate(new AccelerateInterpolator())
                        .playOn(holder.container);

            }
        };
    }

    /**
     * Turns whole seconds into mm:ss, or hh:mm:ss from one hour up. Example: 3725 gives hours 1,
     * minutes 3725 % 3600 / 60 = 2, secs 5, so 01:02:05; 125 gives 02:05. Minutes and seconds stay
     * below 60, so only hours of 100 or more print more than two digits.
     */
    private String formatDuration(int duration) {
        int ONEHOUR = 3600;
        int ONEMINUTE = 60;
        int hours = duration / ONEHOUR;
        int minutes = duration % ONEHOUR / ONEMINUTE;
        int secs = duration % ONEMINUTE;

        String ret;
        if (hours > 0) {
            ret = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(secs);
        } else {
            ret = padTwoDigits(minutes) + ":" + padTwoDigits(secs);
        }
        return ret;
    }

    /**
     * Populates a {@link NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateAdView(Context context, NativeAd nativeAd, NativeAdView adView, AdViewHolder holder) {
        try {
            // The holder's views are registered with the ad view under their asset roles before
            // any text is set; the call-to-action role is given the holder's body text view.
            adView.setMediaView(holder.mediaView);
            // Set other ad assets.
            adView.setHeadlineView(holder.title);
            adView.setCallToActionView(holder.body);
            adView.setIconView(holder.icon);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

            // A missing call to action keeps its space (INVISIBLE), whereas a missing icon
            // collapses (GONE).
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(null);
                Uri uri = nativeAd.getIcon().getUri();
                if (uri != null) {
                    Glide.with(context)
                            .load(uri)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into((ImageView) adView.getIconView());
                }
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeAd);
            if (BuildConfig.DEBUG) {
                Log.d("FileAdapter", "Create Ad: " + nativeAd.getHeadline());
            }
        } catch (Exception e) {
            Log.e("FileAdapter", "populateAdView err", e);
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Same neighbour rule as applyCallBackground, applied to an ad row: position 0 is treated as
     * sitting under a header, and the last row has no row below. The media area is shown only when
     * a non-enabled row follows, that is for the first and middle drawables.
     */
    private void applyAdBackground(int position, AdViewHolder holder) {
        FileInfo topRec;
        if (position == 0) {
            topRec = new FileInfo();
            topRec.enabled = true;
        } else {
            topRec = getItem(position - 1);
        }

        FileInfo bottomRec = null;
        if (position < (getCount() - 1)) {
            bottomRec = getItem(position + 1);
        }

        if (holder == null) {
            return;
        }
        // && binds tighter than ||, so this reads (top enabled and no row below) or (top enabled
        // and row below enabled): a row between two headers, or between a header and the end,
        // stands alone.
        if (topRec.enabled && (bottomRec == null) || (topRec.enabled && bottomRec.enabled)) {
            holder.root.setBackgroundResource(R.drawable.ad_row_background_single);
            holder.mediaContainer.setVisibility(View.GONE);
        } else if ((!topRec.enabled && bottomRec == null) || (!topRec.enabled && bottomRec.enabled)) {
            holder.root.setBackgroundResource(R.drawable.ad_row_background_last);
            holder.mediaContainer.setVisibility(View.GONE);
        } else if (topRec.enabled && !bottomRec.enabled) {
            holder.root.setBackgroundResource(R.drawable.ad_row_background_first);
            holder.mediaContainer.setVisibility(View.VISIBLE);
        } else if (!topRec.enabled && !bottomRec.enabled) {
            holder.root.setBackgroundResource(R.drawable.ad_row_background_new);
            holder.mediaContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Chooses a call row's shape from its neighbours: a row under a header (or at position 0)
     * starts a group, a row followed by a header or by nothing ends it, both makes it single,
     * neither makes it middle. Example: header, A, B, header gives A first and B last; header, C,
     * header gives C single. Selected rows use the selected variant, show the check holder and
     * tint the check mark with the accent colour; the delimiter is shown only when another
     * non-header row follows.
     */
    @SuppressLint("NewApi")
    private void applyCallBackground(int position, RelativeLayout callRowHolder, FrameLayout delimiter, RelativeLayout checkMarkHolder, ImageView checkMark, MainLayoutViews viewHolder) {
        try {
            FileInfo topRec;
            if (position == 0) {
                topRec = new FileInfo();
                topRec.enabled = true;
            } else {
                topRec = getItem(position - 1);
            }

            FileInfo bottomRec = null;
            if (position < (getCount() - 1)) {
                bottomRec = getItem(position + 1);
            }

            // Read from the shared selection list, so calling this right after adding or removing
            // a RecordRowHolder draws the new state.
            boolean isSelected = isSelected(position);

            if (topRec.enabled && (bottomRec == null) || (topRec.enabled && bottomRec.enabled)) {
                if (isSelected) {
                    callRowHolder.setBackgroundResource(R.drawable.call_row_background_single_selected);
                    checkMarkHolder.setVisibility(View.VISIBLE);
                    // The cast needs the check mark's background to be a GradientDrawable;
                    // anything else throws into the catch below.
                    GradientDrawable backgroundGradient = (GradientDrawable) checkMark.getBackground();
                    backgroundGradient.setColor(MainAppData.getInstance().getAccentColor());
                } else {
                    callRowHolder.setBackgroundResource(R.drawable.call_row_background_single);
                    checkMarkHolder.setVisibility(View.GONE);
                }
                if (delimiter != null) {
                    delimiter.setVisibility(View.GONE);
                }

            } else if ((!topRec.enabled && bottomRec == null) || (!topRec.enabled && bottomRec.enabled)) {
                if (isSelected) {
                    callRowHolder.setBackgroundResource(R.drawable.call_row_background_last_selected);
                    checkMarkHolder.setVisibility(View.VISIBLE);
                    GradientDrawable backgroundGradient = (GradientDrawable) checkMark.getBackground();
                    backgroundGradient.setColor(MainAppData.getInstance().getAccentColor());
                } else {
                    callRowHolder.setBackgroundResource(R.drawable.call_row_background_last);
                    checkMarkHolder.setVisibility(View.GONE);
                }
                if (delimiter != null) {
                    delimiter.setVisibility(View.GONE);
                }

            } else if (topRec.enabled && !bottomRec.enabled) {
                if (isSelected) {
                    callRowHolder.setBackgroundResource(R.drawable.call_row_background_first_selected);
                    checkMarkHolder.setVisibility(View.VISIBLE);
                    GradientDrawable backgroundGradient = (GradientDrawable) checkMark.getBackground();
                    backgroundGradient.setColor(MainAppData.getInstance().getAccentColor());
                } else {
                    callRowHolder.setBackgroundResource(R.drawable.call_row_background_first);
                    checkMarkHolder.setVisibility(View.GONE);
                }
                if (delimiter != null) {
                    delimiter.setVisibility(View.VISIBLE);
                }

            } else if (!topRec.enabled && !bottomRec.enabled) {
                if (isSelected) {
                    callRowHolder.setBackgroundResource(R.drawable.call_row_background_new_selected);
                    checkMarkHolder.setVisibility(View.VISIBLE);
                    GradientDrawable backgroundGradient = (GradientDrawable) checkMark.getBackground();
                    backgroundGradient.setColor(MainAppData.getInstance().getAccentColor());
                } else {
                    callRowHolder.setBackgroundResource(R.drawable.call_row_background_new);
                    checkMarkHolder.setVisibility(View.GONE);
                }
                if (delimiter != null) {
                    delimiter.setVisibility(View.VISIBLE);
                }

            } else {
                Log.d("FileAdapter", "BACKGROUND NOT SET, position:" + position);
            }

        } catch (Exception e) {
            e.printStackTrace();
            String message = "";
            try {
                int size = MultiSelectList.getinstance().getList(pageIndex).size();
                message = "position:" + position + "callRowHolder" + callRowHolder + "delimiter" +
                        delimiter + "checkMark" + checkMark +
                        "viewHolder" + viewHolder + "listsize:" + size + "pageIndex" + pageIndex;
            } catch (Exception e1) {

            }
            ErrorReporter.logMessage(message);
            ErrorReporter.recordError(e);
        }
    }


    /**
     * Builds a row for an ad spacer. An unbound spacer (TYPE_AD, version 1) gets an empty dummy
     * view. A bound spacer looks up its slot in adPositions and fetches that ad from AdManager; a
     * missing map entry or missing ad is reported and also yields a dummy. Dummy views carry a
     * null tag, so the AdViewHolder check below never accepts them for reuse.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View getAdRowView(View convertView, int position, int type, ViewGroup parent) {

        if (type == TYPE_AD) {
            Log.e("FileAdapter", "DUMMY AD VIEW AT POSITION:" +  position);
            View view = inflater.inflate(R.layout.dummy_new, null, false);
            view.setTag(null);
            return view;
        }

        if (adPositions.containsKey(position)) {
            int index = adPositions.get(position);
            NativeAdHolder brandNewnativeAd = AdManager.getInstance().getAdHolder(index);
            Log.d("FileAdapter", "FOUND ADD AT POSITION:" + position + ", index:" + index);

            if (brandNewnativeAd == null) {
                RuntimeException ex = new RuntimeException("setNativeAdRecycle");
                ErrorReporter.logMessage("brandNewnativeAd == null, size:" + getCount() + ", position:" + position + "memap size:" + adPositions.size());
                ErrorReporter.recordError(ex);
                View view = inflater.inflate(R.layout.dummy_new, null, false);
                view.setTag(null);
                return view;
            }

            // The list hands back only a convertView of the same view type, and each of types 3 to
            // 5 maps to one ad slot, so a view tagged with an AdViewHolder already shows this
            // slot's ad and only needs its background redone.
            boolean createNewView = true;
            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag != null && tag instanceof AdViewHolder) {
                    createNewView = false;
                }
            }

            if (createNewView) {
                // A slot holder without a NativeAd falls through to a dummy view with a null tag,
                // so the next bind of that view tries to build the ad again.
                if (brandNewnativeAd.nativeAd != null) {
                    if (BuildConfig.DEBUG) {
                        Log.d("FileAdapter", "NativeAd");
                    }

                    // Inflated with the parent so its layout params apply; the root is cast to
                    // NativeAdView below, so the layout's root must be one.
                    View view = inflater.inflate(R.layout.google_list_ad, parent, false);
                    AdViewHolder holderAd = new AdViewHolder();
                    holderAd.root = (LinearLayout) view.findViewById(R.id.ad_row_holder);
                    holderAd.title = (TextView) view.findViewById(R.id.ad_title);
                    holderAd.mediaContainer = (FrameLayout) view.findViewById(R.id.ad_delimiter);
                    holderAd.body = (TextView) view.findViewById(R.id.txt_cta);
                    holderAd.icon = (ImageView) view.findViewById(R.id.ad_icon);
                    holderAd.mediaView = (MediaView) view.findViewById(R.id.media);
                    view.setTag(holderAd);
                    Log.d("FileAdapter", "Creating new AD view----------------------!, Type:" + type);
                    populateAdView(context, brandNewnativeAd.nativeAd, (NativeAdView) view, holderAd);
                    applyAdBackground(position, holderAd);
                    applyRippleBackground(holderAd.body);
                    if (BuildConfig.DEBUG) {
                        Log.d("ListNativeAds", "Link" + holderAd.root);
                    }
                    return view;
                }

                if (BuildConfig.DEBUG) {
                    Log.d("FileAdapter", "Ad view not created");
                }
                View view = inflater.inflate(R.layout.dummy_new, null, false);
                view.setTag(null);
                return view;
            } else {
                Log.d("FileAdapter", "RECYCLING AD view----------------------!, Type:" + type);

                AdViewHolder holderAd = (AdViewHolder) convertView.getTag();
                applyAdBackground(position, holderAd);
                return convertView;
            }
        } else {
            Log.e("FileAdapter", "NOT FOUND ADD AT POSITION:" +  position);
            RuntimeException ex = new RuntimeException("setNativeAdRecycle");
            ErrorReporter.logMessage("NOT FOUND ADD AT POSITION, size:" + getCount() + ", position:" + position + "memap size:" + adPositions.size());
            ErrorReporter.recordError(ex);
            View view = inflater.inflate(R.layout.dummy_new, null, false);
            view.setTag(null);
            return view;
        }
    }


    /**
     * Gives the call-to-action view a two-state background: b_ad while pressed and an
     * accent-tinted b1_selected_ad otherwise. The pressed entry is added first because a
     * StateListDrawable uses the first entry whose states match, and the empty state set matches
     * every state. Nothing is set below API 16.
     */
    private void applyRippleBackground(View view) {

        StateListDrawable rippleBackground = new StateListDrawable();
        View currentTextView = view;

        GradientDrawable drawableNormal = (GradientDrawable)context.getResources().getDrawable(
                R.drawable.b1_selected_ad);

        drawableNormal.setColor(MainAppData.getInstance().getAccentColor());

        rippleBackground.addState(new int[]{android.R.attr.state_pressed}, context.getResources()
                .getDrawable(R.drawable.b_ad));
        rippleBackground.addState(new int[]{}, drawableNormal);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            currentTextView.setBackground(rippleBackground);
        }
    }


    /**
     * Left-pads a non-negative number to two digits: 0 gives 00, 7 gives 07, 42 gives 42, and 123
     * stays 123.
     */
    private String padTwoDigits(int in) {
        if (in == 0) {
            return "00";
        }

        int x = in / 10;
        if (x == 0) {
            return "0" + in;
        } else {
            return String.valueOf(in);
        }
    }

    /**
     * Inserts version-1 placeholder rows at positions 3, 13, 23 and so on, counting positions in
     * the list as it grows. Example with 20 calls: a spacer goes in at 3 (limit 21), another at 13
     * (limit 22), and the loop stops after position 21, leaving 22 rows with spacers at 3 and 13.
     * Nothing happens before the install delay has passed; past that check adPositions is cleared
     * on every call, and spacers go in only once per load.
     */
    public void insertAdSpacers(int page) {
        if (!ActivityGuard.isInstallDelayPassed(context)) {
            return;
        }

        try {
            int position = 0;
            int limit;

            adPositions.clear();

            if (this.getCount() == 0) {
                return;
            }

            if (!adsInserted) {
                adsInserted = true;
                // The bound comes from the source page, which matches getCount() right after
                // reloadData; it grows by one per insert so the walk still reaches the end of the
                // lengthened list.
                limit = FileListData.getInstance(page).size();

                for (int i = 0; i < limit; i++) {
                    // check is the distance past the first spacer; extra spacers fall where it is
                    // a positive multiple of adGap (10, 20 and so on).
                    int check = position - adInterval;
                    boolean placeAd = position == adInterval;
                    boolean extra = check > 0 && (check) % adGap == 0;
                    if (placeAd || extra) {

                        FileInfo info = new FileInfo();
                        info.version = 1;
                        // Inserting at position pushes the row that was there down by one, so the
                        // spacer takes the slot and the walk moves on to the next position.
                        this.insert(info, position);
                        limit++;
                    }
                    position++;
                }
            }

            // If no ad is loaded yet the spacers stay at version 1 and draw as empty views until
            // markAdsLoaded is called.
            if (AdManager.getInstance().isAdLoaded()) {
                markAdsLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);

        }
    }

    @Override
    public void onPositionChanged(int newPosition, int six, int seven) {

    }

    /**
     * Binds each spacer row (version above 0) to the next ad slot from AdManager, in list order,
     * and records position to slot in adPositions. Slots 0, 1 and 2 become versions 2, 3 and 4,
     * which getItemViewType turns into view types 3 to 5. Example: spacers at 3 and 13 receiving
     * slots 0 then 1 end as versions 2 and 3 with adPositions {3=0, 13=1}. When no holder comes
     * back the row gets no map entry and getAdRowView draws a dummy for it.
     */
    public void markAdsLoaded() {
        Log.d("FileAdapter", "adsLoaded()**********************");

        adPositions.clear();

        // The shared AdManager counter is reset to 0 before getNextAdHolder is called once per
        // spacer.
        AdManager.getInstance().nextAdIndex = 0;
        int size = getCount();

        for (int i = 0; i < size; i++) {

            FileInfo info = getItem(i);
            if (info.version > 0) {
                NativeAdHolder holder = AdManager.getInstance().getNextAdHolder();

                if (holder != null) {
                    if (holder.adIndex == 0) {
                        info.version = 2;
                    } else if (holder.adIndex == 1) {
                        info.version = 3;
                    } else if (holder.adIndex == 2) {
                        info.version = 4;
                    }
                    adPositions.put(i, holder.adIndex);
                }
            }
        }
    }

    /**
     * Refills the adapter from this page's FileListData, clearing adsInserted first so page 0 can
     * get a fresh set of spacers. Spacers are added only on page 0, for non-premium users whose
     * list-ad setting is 1. An empty source returns right after clearing.
     */
    public void reloadData() {
        clear();
        int i;
        adsInserted = false;

        Log.i("ListAds", "Adapter DATA LOADED, Items:" + FileListData.getInstance(pageIndex).size());

        if (FileListData.getInstance(pageIndex).size() == 0) {
            return;
        }

        // Rows are copied in source order, null entries included; getView draws a null entry as a
        // dummy row.
        for (i = 0; i < FileListData.getInstance(pageIndex).size(); i++) {
            add(FileListData.getInstance(pageIndex).get(i));
        }

        switch (pageIndex) {
            case 0:

                if (!MainAppData.getInstance().isPremium() && MainAppData.getInstance().getUseBribetraListAd() == 1) {
                    insertAdSpacers(pageIndex);
                }
                dataLoaded = true;
                notifyDataSetChanged();
                break;
            case 1:
                notifyDataSetChanged();
                break;
        }

    }

    /**
     * Version is checked before enabled: version 1 is an unbound ad spacer, versions 2 to 4 are
     * spacers bound to ad slots 0 to 2, an enabled row is a date header, and everything else, a
     * null item included, is type 0.
     */
    @Override
    public int getItemViewType(int position) {
        FileInfo info = getItem(position);

        if (info == null) {
            return TYPE_DUMMY_NONE;
        }

        if (info.version == 1) {
            return TYPE_AD;
        } else if (info.version == 2) {
            return TYPE_CALL_FIRST;
        } else if (info.version == 3) {
            return TYPE_CALL_MIDDLE;
        } else if (info.version == 4) {
            return TYPE_CALL_LAST;
        } else if (info.enabled) {
            return TYPE_HEADER;
        } else {
            return TYPE_DUMMY_NONE;
        }
    }

    /**
     * Dispatches on view type: ad types go to getAdRowView, while headers and call rows are built
     * here with MainLayoutViews holders reused through the view tag. Any exception is reported and
     * the row is replaced by an empty dummy view.
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;

        try {
            FileInfo rec = getItem(position);

            if (rec == null) {
                return inflater.inflate(R.layout.dummy, null, false);
            }
            int type = getItemViewType(position);

            if (type == TYPE_AD || type == TYPE_CALL_FIRST ||  type == TYPE_CALL_MIDDLE ||
                    type == TYPE_CALL_LAST) {
                View adRowView = getAdRowView(convertView, position, type, parent);
                if (adRowView != null) {
                    // A clickable row view handles taps itself, so the list's item click handling
                    // does not fire for ad rows.
                    adRowView.setClickable(true);
                }

                return adRowView;
            } else if (type == TYPE_HEADER) {
                boolean createNewView = true;
                if (convertView != null) {
                    Object tag = convertView.getTag();
                    // Headers and call rows use the same tag class; this reuse relies on the list
                    // passing back only views of the same type.
                    if (tag != null && tag instanceof MainLayoutViews) {
                        createNewView = false;
                    }
                }

                MainLayoutViews headerViewHolder;

                if (createNewView) {
                    Log.d("FileAdapter", "Creating new HEADER view!**********************");

                    view = inflater.inflate(R.layout.call_day_row_header_new, parent, false);
                    headerViewHolder = new MainLayoutViews();
                    RelativeLayout callHeaderHolder = (RelativeLayout) view.findViewById(R.id.call_header_holder);
                    headerViewHolder.topLabel = (TextView) view.findViewById(R.id.date);

                    // Background
                    headerViewHolder.bottomRow = (RelativeLayout) view.findViewById(R.id.date_header_background);
                    // The tint is guarded because it needs the background to be a
                    // GradientDrawable; a failure is reported and the header keeps its default
                    // colour.
                    try {
                        GradientDrawable backgroundGradient =
                                (GradientDrawable) headerViewHolder.bottomRow.getBackground();
                        backgroundGradient.setColor(MainAppData.getInstance().getSecondaryColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.recordError(e);
                    }

                    view.setTag(headerViewHolder);
                } else {
                    headerViewHolder = (MainLayoutViews) convertView.getTag();
                }

                // Headers show the record's name field; this runs for new and recycled views
                // alike.
                headerViewHolder.topLabel.setText(rec.name);
                return view;
            } else {

                boolean createNewView = true;
                if (convertView != null) {
                    Object tag = convertView.getTag();
                    if (tag != null && tag instanceof MainLayoutViews) {
                        createNewView = false;
                    }
                }

                MainLayoutViews viewHolder;

                if (createNewView) {
                    Log.d("FileAdapter", "Creating new CALL_ROW view!**********************");

                    view = inflater.inflate(R.layout.call_row_new, parent, false);
                    viewHolder = new MainLayoutViews();
                    viewHolder.root = (RelativeLayout) view.findViewById(R.id.call_row_holder);
                    viewHolder.secondIcon = (ImageView) view.findViewById(R.id.avatar_image);

                    viewHolder.fourthLabel = (TextView) view.findViewById(R.id.call_date);
                    viewHolder.fifthLabel = (TextView) view.findViewById(R.id.call_duration);
                    viewHolder.fourthIcon = (ImageView) view.findViewById(R.id.call_type);
                    viewHolder.thirdLabel = (TextView) view.findViewById(R.id.phone_number);
                    viewHolder.thirdIcon = (ImageView) view.findViewById(R.id.small_note);
                    viewHolder.frame = (FrameLayout) view.findViewById(R.id.call_delimiter);
                    viewHolder.secondLabel = (TextView) view.findViewById(R.id.user_name);
                    viewHolder.fifthIcon = (ImageView) view.findViewById(R.id.cloud);

                    // Top holder
                    RelativeLayout callRowHolder = (RelativeLayout) view.findViewById(R.id.call_row_holder);
                    viewHolder.topRow = (RelativeLayout) view.findViewById(R.id.check_holder);
                    viewHolder.topIcon = (ImageView) view.findViewById(R.id.check_mark);
                    viewHolder.statusText = (TextView) view.findViewById(R.id.first_letter);
                    viewHolder.footerText = (TextView) view.findViewById(R.id.second_letter);
                    viewHolder.menuButton = (ImageButton) view.findViewById(R.id.dots_menu);

                    // Background
                    viewHolder.middleRow = (RelativeLayout) view.findViewById(R.id.letters_back);
                    try {
                        GradientDrawable backgroundGradient =
                                (GradientDrawable) viewHolder.middleRow.getBackground();
                        backgroundGradient.setColor(MainAppData.getInstance().getSecondaryColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.recordError(e);
                    }

                    // The holder is also stored on the menu button and name label, so a click
                    // listener given the clicked view can read the row's holder from its tag.
                    viewHolder.menuButton.setTag(viewHolder);
                    viewHolder.secondLabel.setTag(viewHolder);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (MainLayoutViews) convertView.getTag();
                }

                // Applied on every bind, since a recycled view may come from a row with a
                // different shape or selection state.
                applyCallBackground(position, viewHolder.root, viewHolder.frame, viewHolder.topRow, viewHolder.topIcon, null);
                // Records the adapter position this holder now shows.
                viewHolder.selectedIndex = position;

                // Unverified rows try the contact cache first; on a miss a FileDataFetch task is
                // started with this holder and position while the row is drawn blank, and on a hit
                // the cached record is used and marked verified.
                if (!rec.verified) {
                    // Check for cached contact
                    FileInfo cachedRec = CallDataManager.getInstance().fillContactInfoFromCache(rec);
                    if (cachedRec == null) {
                        new FileDataFetch(
                                viewHolder,
                                position,
                                rec,
                                context,
                                this).execute();
                    } else {
                        rec = cachedRec;
                        rec.verified = true;
                    }
                }

                if (rec.verified) {
                    bindCallRow(rec, viewHolder, context);
                } else {
                    // Placeholder content while the lookup runs: initials, name and photo are
                    // cleared and the number label shows the raw contactName.
                    viewHolder.statusText.setText("");
                    viewHolder.footerText.setText("");
                    viewHolder.secondLabel.setText("");
                    viewHolder.thirdLabel.setText(rec.contactName);
                    viewHolder.secondIcon.setImageDrawable(null);
                }

                viewHolder.menuButton.setOnClickListener(actionListener.rowClickListener);

                try {
                    // startTime holds epoch milliseconds as text; times within a week show
                    // relative to now at one-minute resolution, older ones as a date and time. A
                    // parse failure is reported and the label keeps its previous text.
                    viewHolder.fourthLabel.setText(DateUtils.getRelativeDateTimeString(context, Long.parseLong(rec.startTime), 60 * 1000, 7 * 86400 * 1000, 0));
                } catch (Exception e) {
                    ErrorReporter.recordError(e);
                }

                // A non-empty note for the record's folder shows the tinted note icon; the null
                // checks allow a row layout without that icon.
                String note = CallDataManager.getInstance().getNote(rec.folder);
                if (note != null && note.length() > 0) {
                    if (viewHolder.thirdIcon != null) {
                        viewHolder.thirdIcon.setVisibility(View.VISIBLE);
                        viewHolder.thirdIcon.setColorFilter(
                                MainAppData.getInstance().getSecondaryColor(),
                                PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    if (viewHolder.thirdIcon != null) {
                        viewHolder.thirdIcon.setVisibility(View.GONE);
                    }
                }

                // Direction comes from phoneNumber: the exact text "inc" means the incoming icon,
                // anything else, null included, the outgoing one.
                if (rec.phoneNumber != null && rec.phoneNumber.contentEquals("inc")) {
                    viewHolder.fourthIcon.setImageDrawable(incomingIcon);
                } else {
                    viewHolder.fourthIcon.setImageDrawable(outgoingIcon);
                }

                // sizeKb selects the cloud icon: 0 the empty cloud, 1 the animated upload
                // drawable, 2 the filled cloud; any other value leaves the icon the view already
                // had.
                if (rec.sizeKb == 0) {
                    viewHolder.fifthIcon.setImageDrawable(emptyCloudIcon);
                } else if (rec.sizeKb == 1) {
                    // The animation resource is set on the view each bind, then tinted and
                    // started; the cast needs it to be an AnimationDrawable.
                    viewHolder.fifthIcon.setImageResource(R.drawable.cloud_uploading_animation_new);
                    AnimationDrawable frameAnimation = (AnimationDrawable) viewHolder.fifthIcon.getDrawable();
                    frameAnimation.setColorFilter(MainAppData.getInstance().getSecondaryAccentColor(), PorterDuff.Mode.SRC_IN);
                    frameAnimation.start();
                } else if (rec.sizeKb == 2) {
                    viewHolder.fifthIcon.setImageDrawable(cloudIcon);
                }

                try {
                    // endTime holds the duration in seconds as text; a missing value is written
                    // back as "0", which shows 00:00. The result is stored in rec.path and that
                    // field is displayed, so a parse failure shows whatever path held before.
                    if (rec.endTime == null || rec.endTime.length() == 0) {
                        rec.endTime = "0";
                    }
                    String unformatted = rec.endTime;
                    rec.path = formatDuration(Integer.parseInt(unformatted));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                viewHolder.fifthLabel.setText(rec.path);

                return view;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
            view = inflater.inflate(R.layout.dummy_new, null, false);
            return view;
        }
    }

    /**
     * Must cover every value getItemViewType returns, which are 0 to 5.
     */
    public int getViewTypeCount() {
        Log.d("FileAdapter", "getViewTypeCount()");
        return 6;
    }

    /**
     * Empties only this page's selection list, then redraws so every row loses its selected
     * drawable and check mark.
     */
    public void clearCallHistory() {
        MultiSelectList.getinstance().getList(pageIndex).clear();
        notifyDataSetChanged();
    }


    /**
     * Fills name, number, initials and photo for a verified call row. A non-empty email is the
     * main label with contactName beneath; otherwise contactName is the main label with a fixed
     * string beneath. Initials are the first letters of the first two whitespace-separated words
     * of email, e.g. "Ann Lee" gives A and L; a leading space makes the first word empty, so "
     * Bob" shows only B in the second slot.
     */
    public void bindCallRow(FileInfo rec, MainLayoutViews viewHolder, Context context) {
        // User photo
        viewHolder.secondIcon.setImageDrawable(null);
        // The photo is cleared first so a recycled view does not show another contact while
        // ImageLoader loads rec.source.
        ImageLoader.getInstance().displayImage(rec.source, viewHolder.secondIcon, CallRecorder.getDisplayOptions());

        // For a contactName of exactly "Welcome" the record's email field is overwritten with a
        // fixed label before display.
        if (rec.contactName != null && rec.contactName.contentEquals("Welcome")) {
            rec.email = "CallU";
        }

        try {
            if (rec.email != null && rec.email.length() != 0) {
                viewHolder.secondLabel.setText(rec.email);
                viewHolder.thirdLabel.setText(rec.contactName);;
            } else {
                viewHolder.thirdLabel.setText(context.getResources().getString(R.string.ignore_contacts));
                viewHolder.secondLabel.setText(rec.contactName);
            }

            if (rec.email != null && rec.email.length() != 0) {
                viewHolder.statusText.setText("");
                viewHolder.footerText.setText("");

                String[] segments = rec.email.split("\\s+");
                if (segments != null && segments.length > 0) {
                    if (segments[0] != null && segments[0].length() > 0) {
                        String firstPart = segments[0];
                        viewHolder.statusText.setText(segments[0].substring(0, 1));
                    }

                    if (segments.length > 1) {
                        if (segments[1] != null && segments[1].length() > 0) {
                            String secondPart = segments[1];
                            viewHolder.footerText.setText(segments[1].substring(0, 1));
                        }
                    }
                }
            } else {
                viewHolder.statusText.setText("?");
                viewHolder.footerText.setText("");
            }

            // Only on API 28 and up: a main label reading exactly "Private" is underlined and
            // routed to the fragment's contactClickListener, and any other label has both undone,
            // since the view may be recycled from a Private row.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                if (viewHolder.secondLabel.getText().toString().equals("Private")) {
                    viewHolder.secondLabel.setPaintFlags(viewHolder.secondLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    viewHolder.secondLabel.setClickable(true);
                    viewHolder.secondLabel.setOnClickListener(actionListener.contactClickListener);
                } else {
                    viewHolder.secondLabel.setPaintFlags(viewHolder.secondLabel.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    viewHolder.secondLabel.setClickable(false);
                    viewHolder.secondLabel.setOnClickListener(null);;
                }
            }
        } catch (Exception e) {
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Linear scan of this page's selection list for a holder at this position; applyCallBackground
     * calls it for every bound row.
     */
    public boolean isSelected(int position) {
        int size = MultiSelectList.getinstance().getList(pageIndex).size();
        for (int i = 0; i < size; i++) {
            if (MultiSelectList.getinstance().getList(pageIndex).get(i).position == position) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles selection: if the position is already selected, deselectRow removes it, redraws the
     * row and this returns false. Otherwise the holder is added and, if it has a row view, a
     * bounce is posted to run after 100 ms and true is returned; without a row view the holder
     * stays selected but false is returned.
     */
    public boolean selectRow(int position, RecordRowHolder holder) {

        boolean mode = deselectRow(position, holder);
        if (mode) {
            return false;
        }

        try {
            // The scan after adding finds the first entry for this position, which is the new
            // holder because deselectRow just found none.
            MultiSelectList.getinstance().getList(pageIndex).add(holder);
            int size = MultiSelectList.getinstance().getList(pageIndex).size();
            for (int i = 0 ; i < size; i++) {
                if (MultiSelectList.getinstance().getList(pageIndex).get(i).position == position) {
                    RecordRowHolder viewHolder = MultiSelectList.getinstance().getList(pageIndex).get(i);
                    if (viewHolder.rowView != null) {
                        Runnable r = createBounceRunnable(position, viewHolder);
                        handler.postDelayed(r, 100);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Replaces the contents with the page's records whose email or contactName contains filter as
     * literal text, ignoring case; Pattern.quote keeps characters such as . or * from acting as
     * regex syntax. Ad spacers live only in the adapter, so none appear in the results. An empty
     * filter matches every record with a non-null email or contactName.
     */
    public void applyFilter(String filter) {
        try {
            searching = true;
            clear();

            ArrayList<FileInfo> items = FileListData.getInstance(pageIndex);
            int size = items.size();
            for (int i = 0; i < size; i++) {
                FileInfo file = items.get(i);
                if (file != null) {
                    // The pattern is compiled again for each field checked; email is tried first,
                    // so a record is added at most once.
                    if (file.email != null && Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE).matcher(file.email).find()) {
                        add(file);
                    } else if (file.contactName != null && Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE).matcher(file.contactName).find()) {
                        add(file);
                    }
                }
            }

            notifyDataSetChanged();

        } catch (Exception e) {
            Log.e("FileAdapter", "setSearch err: " + e.getMessage(), e);
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Copies the full page back from FileListData after a search; the page-0 ad step of reloadData
     * is not repeated here.
     */
    public void resetFilter() {
        if (!searching) {
            return;
        }
        clear();
        searching = false;
        for (int i = 0; i < FileListData.getInstance(pageIndex).size(); i++) {
            add(FileListData.getInstance(pageIndex).get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the first selection entry at this position, then redraws the row from rowHolder,
     * which now reads as unselected because the entry is already gone; returns true if one was
     * removed. Errors are printed and give false.
     */
    public boolean deselectRow(int position, RecordRowHolder rowHolder) {
        try {
            int size = MultiSelectList.getinstance().getList(pageIndex).size();
            for (int i = 0; i < size; i++) {
                if (MultiSelectList.getinstance().getList(pageIndex).get(i).position == position) {
                    MultiSelectList.getinstance().getList(pageIndex).remove(i);
                    applyCallBackground(position, (RelativeLayout) rowHolder.rowView, rowHolder.frame, rowHolder.container, rowHolder.imageView, null);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
