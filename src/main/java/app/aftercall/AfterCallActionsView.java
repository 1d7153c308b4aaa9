/*
 * Builds the after-call actions page: a set of items for search, email, settings, SMS, saving or
 * editing the caller as a contact, and one optional action, whose click handlers open other
 * screens and record click stats through StatsReceiver. getRootView inflates the layout, keeps the
 * binding in a field, picks the contact item's label and icon from the call's spam and contact
 * state, and gives every item the same background color and text color. refreshContactState shares
 * that binding and the contactAdded flag with onContactClicked, so a contact found after the page
 * opened flips the item to edit and sends the next click to the edit screen.
 */
package app.aftercall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoViewpageMoreBinding;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Email;
import com.calldorado.search.data_models.Item;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.util.TelephonyUtil;

import e.a.k.a.a;

public class AfterCallActionsView extends CalldoradoFeatureView {
    private static final String TAG = "GxU";
    /**
     * Assigned by getRootView and null before it; refreshContactState checks for null so it can
     * run before inflation.
     */
    private CdoViewpageMoreBinding binding;
    private ColorCustomization colorCustomization;
    /**
     * Only ever set to true, by refreshContactState when a lookup finds the number;
     * onContactClicked treats it like isInContacts.
     */
    boolean contactAdded = false;
    /**
     * Scratch reference reused for each item's background in getRootView; afterwards it holds the
     * last item's drawable.
     */
    GradientDrawable background;


    public AfterCallActionsView(Context context) {
        super(context);
        // Read once at construction; getRootView uses its E() for every item's text color.
        colorCustomization = CalldoradoApplication.O(context).h();
    }

    public final void onSearchClicked() {
        Search search = CalldoradoApplication.O(context).M().d().N();
        // A null search falls back to an empty number rather than failing.
        String search_number = search != null ? search.K() : "";

        // Only a CallerIdActivity host runs the call; in any other context the click does nothing.
        if(context instanceof CallerIdActivity) {
            TelephonyUtil.n((CallerIdActivity) context, search_number);
        }
    }

    public final void onEmailClicked() {
        StatsReceiver.g(context, "aftercall_click_writeemail");

        String emailAddress = "";
        // Takes the first Item and its first Email; a null link, empty list or wrong type throws,
        // is logged, and leaves the address empty, so the chooser still opens with no recipient.
        try {
            emailAddress = ((Email) ((Item) CalldoradoApplication.O(context).M().d().N().m().get(0)).s().get(0)).d();
        } catch (Exception e) {
            Logger.debug(TAG, "onEmailClicked: " + e.getMessage());
        }

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailAddress, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Body");

        Intent intent = Intent.createChooser(emailIntent, "Send email...");
        startActivity(intent);

        minimizeWic();
    }

    public final void onSettingsClicked() {
        startActivity(new Intent(context, SettingsActivity.class));

        StatsReceiver.g(context, "aftercall_click_settings");
    }

    public final void refreshContactState() {
        String number = getCallData(context).getPhone();
        Logger.debug(TAG, "changeViewIfNumberAdded = " + number);
        // Looks the number up again through ContactApi.d, and only a contact whose c() is non-null
        // and non-empty counts. Nothing here resets the flag or the label, so once a match is seen
        // the edit state stays.
        Contact contact = ContactApi.b().d(context, number);

        if(contact != null && contact.c() != null && !contact.c().isEmpty()) {
            contactAdded = true;

            if(binding != null) {
                binding.u.setText(StringResources.getInstance(context).editContactText);
                binding.u.setIconColor(a.b(context, R.drawable.u));
            }
        }
    }

    @Override
    public Drawable getIcon() {
        // Chooses between two icons on the same g().k() test that getRootView uses to show or hide
        // item t.
        if(!CalldoradoApplication.O(context).M().g().k()) {
            return a.b(context, R.drawable.a);
        } else {
            return a.b(context, R.drawable.k);
        }
    }

    @Override
    public View getRootView() {
        // Each call inflates a new layout and replaces the stored binding, so refreshContactState
        // updates the latest one.
        binding = DataBindingUtil.inflate((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.T, null, false);
        binding.G(this);

        Logger.debug(TAG, "getView: getCallData(context) " + getCallData(context).toString());

        // Item t, the optional action, is shown with its label and icon only when g().k() is
        // false; otherwise it is removed from layout with GONE.
        if(!CalldoradoApplication.O(context).M().g().k()) {
            binding.t.setText(StringResources.getInstance(context).optionalActionText);
            binding.t.setIconColor(a.b(context, R.drawable.a));
        } else {
            binding.t.setVisibility(View.GONE);
        }

        // Spam calls drop the contact item entirely; otherwise it reads edit or save from
        // isInContacts, the same two labels refreshContactState switches between.
        if(getCallData(context).isSpam()) {
            binding.u.setVisibility(View.GONE);
        } else {
            if(getCallData(context).isInContacts()) {
                binding.u.setText(StringResources.getInstance(context).editContactText);
                binding.u.setIconColor(a.b(context, R.drawable.u));
            } else {
                binding.u.setText(StringResources.getInstance(context).saveContactText);
                binding.u.setIconColor(a.b(context, R.drawable.h));
            }
        }

        // tint the overscroll edge effect
        if (Build.VERSION.SDK_INT >= 29) {
            // setEdgeEffectColor exists only from API 29, so earlier versions keep the default
            // edge color.
            binding.z.setEdgeEffectColor(CalldoradoApplication.O(context).h().w(context));
        }

        // Each item repeats these steps: apply the a0 background, fetch it as a GradientDrawable,
        // set the color from h().w(context), reapply it and set the text color; items w to y also
        // get their icon here, while t and u got theirs above. The cast throws ClassCastException
        // if a0 is not a GradientDrawable.
        binding.t.setBackgroundResource(R.drawable.a0);
        background = (GradientDrawable) binding.t.getBackground();
        background.setColor(CalldoradoApplication.O(context).h().w(context));
        binding.t.setBackgroundDrawable(background);
        binding.t.setTextColor(colorCustomization.E());

        binding.u.setBackgroundResource(R.drawable.a0);
        background = (GradientDrawable) binding.u.getBackground();
        background.setColor(CalldoradoApplication.O(context).h().w(context));
        binding.u.setBackgroundDrawable(background);
        binding.u.setTextColor(colorCustomization.E());

        binding.w.setBackgroundResource(R.drawable.a0);
        background = (GradientDrawable) binding.w.getBackground();
        background.setColor(CalldoradoApplication.O(context).h().w(context));
        binding.w.setBackgroundDrawable(background);
        binding.w.setIconColor(a.b(context, R.drawable.H));
        binding.w.setTextColor(colorCustomization.E());

        binding.s.setBackgroundResource(R.drawable.a0);
        background = (GradientDrawable) binding.s.getBackground();
        background.setColor(CalldoradoApplication.O(context).h().w(context));
        binding.s.setBackgroundDrawable(background);
        binding.s.setIconColor(a.b(context, R.drawable.m));
        binding.s.setTextColor(colorCustomization.E());

        binding.v.setBackgroundResource(R.drawable.a0);
        background = (GradientDrawable) binding.v.getBackground();
        background.setColor(CalldoradoApplication.O(context).h().w(context));
        binding.v.setBackgroundDrawable(background);
        binding.v.setIconColor(a.b(context, R.drawable.S));
        binding.v.setTextColor(colorCustomization.E());

        binding.x.setBackgroundResource(R.drawable.a0);
        background = (GradientDrawable) binding.x.getBackground();
        background.setColor(CalldoradoApplication.O(context).h().w(context));
        binding.x.setBackgroundDrawable(background);
        binding.x.setIconColor(a.b(context, R.drawable.Q));
        binding.x.setTextColor(colorCustomization.E());

        binding.y.setBackgroundResource(R.drawable.a0);
        background = (GradientDrawable) binding.y.getBackground();
        background.setColor(CalldoradoApplication.O(context).h().w(context));
        binding.y.setBackgroundDrawable(background);
        binding.y.setIconColor(a.b(context, R.drawable.j));
        binding.y.setTextColor(colorCustomization.E());

        return binding.z;
    }

    @Override
    public boolean isActionTab() {
        // Returns false, unlike AfterCallEmailTab, which returns true and supplies no root view.
        return false;
    }

    public final void onContactClicked() {
        String number = getCallData(context).getPhone();

        // An empty number skips every branch below and just opens the contacts list, with no
        // minimizeWic and no stat.
        if(number.length() > 0) {
            boolean isInContact = getCallData(context).isInContacts();

            // Spam is checked first, so a spam number never reaches save or edit; it goes to
            // Calldorado.b with the country zip code and number.
            if(getCallData(context).isSpam()) {
                Calldorado.b(context, getCallData(context).getCountryZipCode(), number, null);
            } else if (!isInContact && !contactAdded) {
                Logger.debug(TAG, "isNotInContacts");
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, getCallData(context).getPhone());

                startActivity(intent);
                minimizeWic();

                StatsReceiver.g(context, "aftercall_click_save");
            } else {
                Logger.debug(TAG, "isInContacts");

                ContactApi contactApi = ContactApi.b();
                // This lookup uses ContactApi.e, not the d used by refreshContactState; if it
                // finds nothing the click does nothing.
                Contact contact = contactApi.e(context, getCallData(context).getPhone());
                if(contact == null) {
                    return;
                }

                Intent i = new Intent(Intent.ACTION_EDIT);
                i.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.a())));

                startActivity(i);
                minimizeWic();

                StatsReceiver.g(context, "aftercall_click_edit");
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
            startActivity(intent);
        }
    }

    public final void onSmsClicked() {
        String number = getCallData(context).getPhone();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.fromParts("sms", number, null));
        startActivity(intent);

        minimizeWic();

        StatsReceiver.g(context, "aftercall_click_sms");
    }
}
