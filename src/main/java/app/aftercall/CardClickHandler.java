/*
 * Routes clicks on aftercall cards of a CardsViewPage to actions, choosing by the card's type code
 * from card.l(). Most codes first log a stats event unless the call data marks a manual search.
 * They then open a dialog, a Google search, a share intent, Google Maps, settings, or send a
 * broadcast. Dialog results come back through HelpUsListener, RateListener and ReminderListener,
 * which reach the page again through this handler's cardsViewPage field. After the switch, every
 * code, known or not, is reported to ViewTimeReporter.onCardClicked. nD handles a second click
 * kind by forwarding the card's two strings to sendCardEvent.
 */
package app.aftercall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.search.data_models.Phone;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.TelephonyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.Map;

final class CardClickHandler implements com.calldorado.ui.aftercall.card_list.XSx.PDq {
    /**
     * The page every action reads its context, call data, ad loader, phone number and card list
     * from; the listeners built here also reach it through this field.
     */
    final CardsViewPage cardsViewPage;

    CardClickHandler(CardsViewPage page) {
        this.cardsViewPage = page;
    }

    public static final int key = 164;
    /**
     * Read by decodeString, and at fixed indices 8 and 38 by the two reflective lookups in KbT.
     */
    public static final byte[] keyBytes = new byte[]{33, -91, 127, -40, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};

    // Rebuilds a string from the byte table, starting at the given offset
    private static String decodeString(int offsetSeed, int valueSeed, int lengthSeed){
        // Output length, first table index and first character value are linear in the three
        // seeds; each later byte adds the next table entry minus 8 to the previous byte.
        int arrayLength = 23 - lengthSeed * 9;
        byte[] localKey;
        int keyOffset = 25 - offsetSeed * 22;
        int keyLength = valueSeed;
        localKey = keyBytes;
        keyLength = 97 + keyLength * 6;
        byte[] decodedBytes = new byte[arrayLength];
        int sum = 0;
        int lastIndex = -1 + arrayLength;
        if(localKey == null){
            sum = 0;
            keyLength = keyOffset + keyLength - 8;
        }

        while (true){
            // Writes the current value before checking for the end, so a length of 1 produces just
            // the first value and reads no table entry.
            decodedBytes[sum] = (byte)keyLength;
            if(sum == lastIndex)
                break;
            keyOffset++;
            sum++;
            // The table index advances once per output byte, so a call reads arrayLength - 1
            // entries after keyOffset and fails with ArrayIndexOutOfBoundsException if they run
            // past the table end.
            keyLength = keyLength + localKey[keyOffset] - 8;
        }
        // This String constructor uses the second argument as the high byte of every char, so with
        // 0 each byte becomes the char (b & 0xff).
        return new String(decodedBytes, 0);
    }


    @Override
    public final void KbT(com.calldorado.ui.aftercall.card_list.XSx card) {
        try {
            String phoneNumber = null;
            // Unknown codes fall to default and still reach the ViewTimeReporter call below; an
            // exception from any case skips that call.
            switch (card.l()) {

                case 460:
                    Logger.log("CardsViewPage", "SEARCHONGOOGLE");

                    if (!this.cardsViewPage.getCallData(this.cardsViewPage.context).isManualSearch()) {
                        StatsReceiver.g(this.cardsViewPage.context, "aftercall_click_searchongoogle");
                    }
                    // Nothing opens for this card unless the page holds a biddingBannerAdLoader,
                    // even when a name is available.
                    if (!(this.cardsViewPage.biddingBannerAdLoader == null)) {

                        // Without a dfpNativeAdProvider the query comes from app.Z().apE(); with
                        // one it comes from the first entry of the loader's x() list.
                        if (this.cardsViewPage.dfpNativeAdProvider == null) {

                            String name = this.cardsViewPage.app.Z().apE();
                            try {
                                // utf-8 must be supported by every Java platform, so the catch is
                                // not expected to run.
                                phoneNumber = URLEncoder.encode(name, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String url = "https://www.google.com/search?q=" + phoneNumber;
                            DialogHandler.t(this.cardsViewPage.context, url);

                        } else {

                            if (this.cardsViewPage.biddingBannerAdLoader != null && this.cardsViewPage.biddingBannerAdLoader.x() != null && !this.cardsViewPage.biddingBannerAdLoader.x().isEmpty()) {

                                // The search opens only when the first entry's c() is non-empty;
                                // otherwise the click does nothing beyond logging.
                                if (!(((Phone) this.cardsViewPage.biddingBannerAdLoader.x().get(0)).c() == null) && !TextUtils.isEmpty(((Phone) this.cardsViewPage.biddingBannerAdLoader.x().get(0)).c())) {
                                    try {
                                        phoneNumber = URLEncoder.encode(((Phone) this.cardsViewPage.biddingBannerAdLoader.x().get(0)).c(), "utf-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    String url = "https://www.google.com/search?q=" + phoneNumber;
                                    DialogHandler.t(this.cardsViewPage.context, url);
                                }
                            }
                        }
                    }
                    break;

                case 370:
                    Logger.log("CardsViewPage", "WARN");
                    if (!this.cardsViewPage.getCallData(this.cardsViewPage.context).isManualSearch()) {
                        StatsReceiver.g(this.cardsViewPage.context, "aftercall_click_warnyourfriends");
                    }
                    // Falls back to the call data's phone when x() is null, empty, starts with
                    // null, or its first element has no number.
                    if (this.cardsViewPage.biddingBannerAdLoader != null && this.cardsViewPage.biddingBannerAdLoader.x() != null && !this.cardsViewPage.biddingBannerAdLoader.x().isEmpty() && this.cardsViewPage.biddingBannerAdLoader.x().get(0) != null && ((Phone) this.cardsViewPage.biddingBannerAdLoader.x().get(0)).c() != null) {

                        phoneNumber = ((Phone) this.cardsViewPage.biddingBannerAdLoader.x().get(0)).c();
                    } else {

                        phoneNumber = this.cardsViewPage.getCallData(this.cardsViewPage.context).getPhone();
                    }
                    String subject = CDLOtherStringResources.getInstance(this.cardsViewPage.context).warnFriendsSubject;
                    // Every "###" in the localized message is replaced by the chosen number, and a
                    // trailing space separates it from the appended value.
                    String message = CDLOtherStringResources.getInstance(this.cardsViewPage.context).warnFriendsMessage.replace("###", phoneNumber) + " ";
                    String reflectedValue;
                    // Looked up reflectively through names decoded from the byte table
                    try {
                        byte[] table = keyBytes;
                        byte classOffset = (byte) (table[8] - 1);
                        byte classSeed = table[38];
                        // Class and method names both come from decodeString with seeds read from
                        // table entries 8 and 38; the method takes no arguments and is invoked on
                        // the page's context.
                        Class<?> targetClass = Class.forName(decodeString(classOffset, classSeed, classSeed));
                        byte methodOffset = table[38];
                        byte methodSeed = (byte) (methodOffset + 1);
                        reflectedValue = (String) targetClass.getMethod(decodeString(methodOffset, methodSeed, methodSeed), (Class<?>[]) null).invoke(this.cardsViewPage.context, (Object[]) null);
                    } catch (Throwable e) {
                        // Reflection wraps the invoked method's failure in an exception whose
                        // cause is that failure, so the cause is rethrown to surface the real
                        // error; otherwise the throwable itself propagates.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The share text is the message followed by IntentUtil.d applied to the
                    // reflectively obtained string.
                    IntentUtil.j(this.cardsViewPage.context, subject, message + IntentUtil.d(reflectedValue));
                    break;

                case 480:
                    // The dial or call-log action needs an Activity, so from any other context
                    // only the stats event is logged.
                    if (this.cardsViewPage.context instanceof Activity) {
                        TelephonyUtil.n(((Activity) this.cardsViewPage.context), this.cardsViewPage.getCallData(this.cardsViewPage.context).getPhone());
                    }
                    if (!this.cardsViewPage.getCallData(this.cardsViewPage.context).isManualSearch()) {
                        StatsReceiver.g(this.cardsViewPage.context, "aftercall_click_calllog");
                    }
                    break;
                case 670:
                    if (!this.cardsViewPage.getCallData(this.cardsViewPage.context).isManualSearch()) {
                        StatsReceiver.g(this.cardsViewPage.context, "aftercall_click_favourite");
                    }
                    if (this.cardsViewPage.context instanceof Activity) {
                        // Uses the page's own phoneNumber field rather than the number in the call
                        // data.
                        TelephonyUtil.n(((Activity) this.cardsViewPage.context), this.cardsViewPage.phoneNumber);
                    }
                    break;
                case 450:
                    Logger.log("CardsViewPage", "RATE");
                    com.calldorado.ui.views.XSx ratingModel = new com.calldorado.ui.views.XSx();
                    // The empty rating model is filled in later by RateListener and submitted from
                    // there or from RateSubmitListener.
                    DialogHandler.i(this.cardsViewPage.context, new RateListener(this, ratingModel));
                    break;
                case 430:
                    Logger.log("CardsViewPage", "GREETINGS");
                    if (!this.cardsViewPage.getCallData(this.cardsViewPage.context).isManualSearch()) {
                        StatsReceiver.g(this.cardsViewPage.context, "aftercall_click_greetings");
                    }
                    break;
                case 720:
                    StatsReceiver.g(this.cardsViewPage.context, "aftercall_click_feature");
                    Intent settingsIntent = new Intent(this.cardsViewPage.context, SettingsActivity.class);
                    settingsIntent.putExtra("FromFeature", "FromFeature");
                    // NEW_TASK is required by Android when starting an activity from a
                    // non-Activity context; CLEAR_TOP reuses an existing settings screen and
                    // EXCLUDE_FROM_RECENTS keeps it out of the recents list.
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    this.cardsViewPage.startActivity(settingsIntent);
                    CalldoradoApplication.O(this.cardsViewPage.context).M().m().y(-1L);
                    break;
                case 300:
                    Logger.log("CardsViewPage", "CALLINFO");

                    if (!this.cardsViewPage.getCallData(this.cardsViewPage.context).isManualSearch()) {

                        StatsReceiver.g(this.cardsViewPage.context, "aftercall_click_call_counter");
                    }
                    break;
                case 320:
                   Logger.log("CardsViewPage", "ADDRESS");
                    if (!this.cardsViewPage.getCallData(this.cardsViewPage.context).isManualSearch()) {
                        StatsReceiver.g(this.cardsViewPage.context, "aftercall_click_maps");
                    }
                    if (this.cardsViewPage.biddingBannerAdLoader != null) {
                        Logger.log("CardsViewPage", "item not null");


                        // Only whether this list is non-empty matters here; the address text
                        // itself comes from the page's getAddress.
                        AbstractCollection addrList = this.cardsViewPage.biddingBannerAdLoader.e();

                        final String address;
                        // An empty or null list yields an empty address, which sends control to
                        // the country fallback below.
                        if (addrList != null && !addrList.isEmpty()) {
                            address = this.cardsViewPage.getAddress();
                        } else {
                            address = "";
                        }
                        if (!address.isEmpty()) {
                            Logger.log("CardsViewPage", "address is not empty");
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://maps.google.co.in/maps?q=" + Uri.encode(address)));
                            intent.setPackage("com.google.android.apps.maps");
                            // Restricting the intent to the Maps package and checking
                            // resolveActivity means nothing opens when that app is missing,
                            // instead of startActivity throwing.
                            if (intent.resolveActivity(cardsViewPage.context.getPackageManager()) != null) {
                                this.cardsViewPage.startActivity(intent);

                                if (this.cardsViewPage.context instanceof Activity) {
                                    com.calldorado.badge.KbT.d(((Activity) this.cardsViewPage.context));
                                }
                            }
                        } else {
                            Logger.log("CardsViewPage", "Item is null -Using country from prefix for MAP card");
                            // The fallback needs a non-empty country zip code; TelephonyUtil.e
                            // turns it into a country string, and an empty or null result also
                            // opens nothing.
                            if (!TextUtils.isEmpty(this.cardsViewPage.getCallData(this.cardsViewPage.context).getCountryZipCode())) {
                                String country = TelephonyUtil.e(this.cardsViewPage.context, this.cardsViewPage.getCallData(this.cardsViewPage.context).getCountryZipCode(), true);
                                if (country != null && !country.isEmpty()) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://maps.google.co.in/maps?q=" + country));
                                    intent.setPackage("com.google.android.apps.maps");
                                    if (intent.resolveActivity(cardsViewPage.context.getPackageManager()) != null) {
                                        this.cardsViewPage.startActivity(intent);

                                        if (this.cardsViewPage.context instanceof Activity) {
                                            com.calldorado.badge.KbT.d(((Activity) this.cardsViewPage.context));
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Same fallback as above, used when the page has no ad loader at all.
                        Logger.log("CardsViewPage", "Item is null -Using country from prefix for MAP card");
                        if (!TextUtils.isEmpty(this.cardsViewPage.getCallData(this.cardsViewPage.context).getCountryZipCode())) {
                            String country = TelephonyUtil.e(this.cardsViewPage.context, this.cardsViewPage.getCallData(this.cardsViewPage.context).getCountryZipCode(), true);
                            if (country != null && !country.isEmpty()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://maps.google.co.in/maps?q=" + country));
                                intent.setPackage("com.google.android.apps.maps");
                                if (intent.resolveActivity(cardsViewPage.context.getPackageManager()) != null) {
                                    this.cardsViewPage.startActivity(intent);

                                    if (this.cardsViewPage.context instanceof Activity) {
                                        com.calldorado.badge.KbT.d(((Activity) this.cardsViewPage.context));
                                    }
                                }
                            }

                        }
                    }
                    break;

                case 350:
                    Logger.log("CardsViewPage", "ALTERNATIVEBUSINESS");
                    if (!this.cardsViewPage.getCallData(this.cardsViewPage.context).isManualSearch()) {
                        StatsReceiver.g(this.cardsViewPage.context, "aftercall_click_call_ab");
                    }

                    // Only the first card in adCards with code 350 is replaced, by a new card with
                    // code 351 carrying the clicked card's o() value; the inner break leaves the
                    // loop, not the switch.
                    for (int i = 0; i < this.cardsViewPage.adCards.size(); i++) {
                        if (((com.calldorado.ui.aftercall.card_list.XSx) this.cardsViewPage.adCards.get(i)).l() == 350) {
                            com.calldorado.ui.aftercall.card_list.XSx replacementCard = new com.calldorado.ui.aftercall.card_list.XSx();
                            replacementCard.i(351);
                            replacementCard.e(card.o());
                            this.cardsViewPage.adCards.set(i, replacementCard);

                            break;
                        }
                    }
                    break;
                case 440:
                    Logger.log("CardsViewPage", "REMINDER");
                    if (!this.cardsViewPage.getCallData(this.cardsViewPage.context).isManualSearch()) {
                        StatsReceiver.g(this.cardsViewPage.context, "aftercall_click_reminder");
                    }
                    // The chosen time comes back to ReminderListener, which only logs it.
                    DialogHandler.s(this.cardsViewPage.context, new ReminderListener(this));

                    break;
                case 400:
                    Logger.log("CardsViewPage", "NATIVE_ACTION");
                    break;
                case 390:
                    Logger.log("CardsViewPage", "HELPUS");
                    if (!this.cardsViewPage.getCallData(this.cardsViewPage.context).isManualSearch()) {
                        StatsReceiver.g(this.cardsViewPage.context, "aftercall_click_helpusimprove");
                    }
                    // The manual-search flag is passed to the dialog as well, and submitted text
                    // reaches HelpUsListener.
                    DialogHandler.u(this.cardsViewPage.context, this.cardsViewPage.getCallData(this.cardsViewPage.context).isManualSearch(), new HelpUsListener(this));
                    break;
                case 740:
                    // Runs only when X() is 1; any other value makes this click a no-op apart from
                    // the view-time report.
                    if (this.cardsViewPage.app.M().m().X() == 1) {
                        this.cardsViewPage.app.M().m().I();
                        this.cardsViewPage.app.M().i().k();

                        Map<Calldorado.Condition, Boolean> map = new HashMap<>();
                        map.put(Calldorado.Condition.EULA, true);
                        map.put(Calldorado.Condition.PRIVACY_POLICY, true);

                        // Records acceptance of both EULA and privacy policy in a single call.
                        Calldorado.a(this.cardsViewPage.context, map);

                        // commit writes synchronously, so the flag is stored before the broadcast
                        // below is sent.
                        this.cardsViewPage.context.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE)
                                .edit().putBoolean("optin_eula_accepted", true).commit();

                        IntentUtil.i(this.cardsViewPage.context, "WB_User_EULA_Accepted", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
                    }
                    break;


                case 380:
                    Logger.log("CardsViewPage", "BANNERFREE");
                    if (!this.cardsViewPage.getCallData(this.cardsViewPage.context).isManualSearch()) {
                        StatsReceiver.g(this.cardsViewPage.context, "aftercall_click_gopremium");
                    }
                    // The broadcast is limited to the package returned by the same reflective
                    // lookup as the warn case and is marked with a fromCalldorado extra.
                    Intent intent = new Intent("com.ciamedia.caller.id.OPEN_BANNERFREE_FROM_CALLDORADO");
                    String targetPackage;
                    // Looked up reflectively through names decoded from the byte table
                    try {
                        byte[] table = keyBytes;
                        byte classOffset = (byte) (table[8] - 1);
                        byte classSeed = table[38];
                        Class<?> targetClass = Class.forName(decodeString(classOffset, classSeed, classSeed));
                        byte methodOffset = table[38];
                        byte methodSeed = (byte) (methodOffset + 1);
                        targetPackage = (String) targetClass.getMethod(decodeString(methodOffset, methodSeed, methodSeed), (Class<?>[]) null).invoke(this.cardsViewPage.context, (Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    intent.setPackage(targetPackage);
                    intent.putExtra("fromCalldorado", true);
                    // On API 26 and higher delivery goes through
                    // PacemakerBroadcaster.sendToReceivers instead of a plain sendBroadcast.
                    if (Build.VERSION.SDK_INT >= 26) {

                        PacemakerBroadcaster.sendToReceivers(this.cardsViewPage.context, intent);
                    } else {
                        this.cardsViewPage.context.sendBroadcast(intent);
                    }

                    break;

                case 520:
                    if (!this.cardsViewPage.getCallData(this.cardsViewPage.context).isManualSearch()) {
                        StatsReceiver.g(this.cardsViewPage.context, "aftercall_click_quotes");
                    }
                    break;
                default:
                    break;
            }
            // Every code that ends in break reaches this call, including codes the switch does not
            // handle.
            ViewTimeReporter.getInstance(this.cardsViewPage.context).onCardClicked(card.l());
        }catch (Throwable thrown){
            // The caught throwable, checked or not, leaves the method unchanged and unwrapped,
            // even though the interface method declares no checked exceptions.
            throw rethrowUnchecked(thrown);
    }
    }

    @Override
    public final void nD(com.calldorado.ui.aftercall.card_list.XSx card) {
        // Reads the card's k() and m() strings as event name and value and passes them unchanged
        // to sendCardEvent.
        String eventName = card.k();
        String eventValue = card.m();
        card.l();
        this.cardsViewPage.sendCardEvent(eventName, eventValue);

        ViewTimeReporter.getInstance(this.cardsViewPage.context).onCardClicked(card.l());
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type lets callers write throw rethrowUnchecked(x) so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
