package com.zenrelix.callu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Adapter for the contact picker rows; each row's checkbox adds or removes the contact in
 * ContactDbList under ContactListFragment.selectedlist.
 */
public class ContactsAdapter extends CursorAdapter implements Filterable {
    // This projection is used in devices prior Android 2.0.
    public final static String[] PHONES_PROJECTION =
            new String[] {
                    android.provider.BaseColumns._ID,
                    android.provider.Contacts.People.NAME ,
                    android.provider.Contacts.People.NUMBER,
                    "person"
            };
    // This projection is used in Android 2.0 and up.
    public final static String[] PHONES_PROJECTION_ECLAIR =
            new String[] {
                    android.provider.BaseColumns._ID,
                    android.provider.ContactsContract.Contacts.DISPLAY_NAME ,
                    android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
                    android.provider.ContactsContract.Contacts.LOOKUP_KEY,
                    android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID
            };
    /**
     * Column indexes used below (1 name, 2 number, 4 contact id) match PHONES_PROJECTION_ECLAIR,
     * where index 4 is CONTACT_ID; before Eclair the contact id is "person", index 3.
     */
    private ContentResolver mContent;
    private LayoutInflater mInflater;
    private Activity m_activity;

    String mSearchString;
    boolean searchActive;
    private Context m_context;
    private ContactListFragment m_clf;

    /** Constructor
     * @param activity The Activity that creates the ListAdapter
     * @param context The context of the app
     * @param c Cursor of Contact data
     */
    public ContactsAdapter(Activity activity, Context context, Cursor c, ContactListFragment clf) {
        super(context, c);
        mContent = context.getContentResolver();
        mInflater = LayoutInflater.from(context);
        m_activity = activity;
        m_context = context;
        m_clf = clf;
    }

    public void setSearch(String search) {
        mSearchString = search;
        searchActive = true;
        notifyDataSetChanged();
    }

    /**
     * Returns early when no search is active, so repeated calls cause no extra list refresh.
     */
    public void stopSearch() {
        if (!searchActive) {
            return;
        }
        searchActive = false;
        notifyDataSetChanged();
    }

    /**
     * Callback when about to create a new View to display a Contact
     * @param context The context the app is running in
     * @param cursor The Cursor of contact data
     * @param parent The parent View of the new View for the contact
     * @return  The View for the new contact
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.contact_row, parent, false);
        try {
            final TextView nameView = (TextView) view.findViewById(R.id.user_name);
            final TextView labelView = (TextView) view.findViewById(R.id.phone_number);
            final ImageView photoView = (ImageView) view.findViewById(R.id.avatar_image);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_contact);
            setTheme(checkBox);

            // The contact id doubles as the key for the selection list and as the image loader
            // key.
            String contactKey = cursor.getString(ContactWrapper.PRE_ECLAIR ? 3 : 4);
            // avoid repaint
            checkBox.setOnCheckedChangeListener(null);

            // Only ever sets the box to checked here, so the row depends on the freshly inflated
            // checkbox starting unchecked.
            if (ContactDbList.getinstance(m_context).isinlist(contactKey, ContactListFragment.selectedlist)) {
                checkBox.setChecked(true);
            }

            // change listener
            checkBox.setOnCheckedChangeListener(new MyCheckedChangeListener());

            // null is to avoid that leftover bitmap to appear
            photoView.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(contactKey, photoView, CallRecorder.getimageoptions());

            // Bind the Contact's name to the name TextView
            final String name = cursor.getString(1);
            nameView.setText(name);

            // Bind the Contact's phone number to the phone number TextView
            labelView.setText(cursor.getString(2));

            // The tag must hold the key before any user toggle, because MyCheckedChangeListener
            // reads the key from the tag.
            checkBox.setTag(contactKey);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return view;
    }

    private void setTheme(CheckBox checkBox) {
        try {
            int theme = MainAppData.getInstance().getTheme();
            // Themes 1 to 10 each pick a selector; any other value keeps the checkbox drawable
            // from the layout.
            if (theme == 1) {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme1);
            } else if (theme == 2) {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme2);
            } else if (theme == 3) {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme3);
            } else if (theme == 4) {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme4);
            } else if (theme == 5) {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme5);
            } else if (theme == 6) {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme6);
            } else if (theme == 7) {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme7);
            } else if (theme == 8) {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme8);
            } else if (theme == 9) {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme9);
            } else if (theme == 10) {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme10);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Callback when an existing View is about to be used for a new
     * purpose. This is where we bind the values in a Cursor to views
     * @param view The existing View to reuse
     * @param context The context the app is running in
     * @param cursor The Cursor that has the data for the contact
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            TextView nameView = (TextView) view.findViewById(R.id.user_name);
            TextView labelView = (TextView) view.findViewById(R.id.phone_number);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_contact);

            ImageView avatar_image = (ImageView) view.findViewById(R.id.avatar_image);
            TextView first_letter = (TextView) view.findViewById(R.id.first_letter);
            TextView second_letter = (TextView) view.findViewById(R.id.second_letter);
            String name = cursor.getString(1);
            nameView.setText(name);

            labelView.setText(cursor.getString(2));
            String contactKey = cursor.getString(ContactWrapper.PRE_ECLAIR ? 3 : 4);
            // Set before the new listener is attached, so a toggle on a recycled row updates the
            // current contact, not the previous one.
            checkBox.setTag(contactKey);
            avatar_image.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(contactKey, avatar_image, CallRecorder.getimageoptions());

            // change color
            RelativeLayout letters = (RelativeLayout) view.findViewById(R.id.letters_back);
            // The letters_back background must be a GradientDrawable; otherwise the cast throws,
            // and the catch skips the checkbox and initials binding below.
            GradientDrawable drawable = (GradientDrawable) letters.getBackground();
            drawable.setColor(MainAppData.getInstance().getSecondaryColor());

            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.contact_row_back);
            int position;
            position = cursor.getPosition();
            int count = cursor.getCount();
            // The first check wins, so a single-row list (count 1) gets the "first" background.
            if (position == 0) {
                relativeLayout.setBackgroundResource(R.drawable.contact_row_background_first);
            } else if (position == count - 1) {
                relativeLayout.setBackgroundResource(R.drawable.contact_row_background_last);
            } else {
                relativeLayout.setBackgroundResource(R.drawable.contact_row_background_new);
            }

            // avoid repaint
            checkBox.setOnCheckedChangeListener(null);

            if (ContactDbList.getinstance(m_context).isinlist(contactKey, ContactListFragment.selectedlist)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            // change listener
            checkBox.setOnCheckedChangeListener(new MyCheckedChangeListener());

            // A missing or empty name shows "?" in place of initials.
            if (name == null || name.length() == 0) {
                first_letter.setText("?");
                second_letter.setText("");
            } else {
                // Clear any remaining text from previous uses
                first_letter.setText("");
                second_letter.setText("");

                // Initials come from the first two whitespace-separated words: "Mary Ann Lee"
                // gives "M" and "A". A leading space gives an empty first token, so " Bob" shows
                // only "B" in the second slot.
                final String[] split = name.split("\\s+");
                if (split != null && split.length > 0) {
                    // Should practically never be less than 1, but doesn't hurt to confirm it to
                    // avoid crashes
                    if (split[0] != null && split[0].length() > 0) {
                        first_letter.setText(split[0].substring(0, 1));
                    }
                    if (split.length > 1 && split[1] != null && split[1].length() > 0) {
                        second_letter.setText(split[1].substring(0, 1));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Override to return the phone number instead of a location
     * @param cursor The data for the contact
     * @return The phone number of the contact
     */
    @Override
    public String convertToString(Cursor cursor) {
        // Column 2 is the phone number in both projections.
        return cursor.getString(2);
    }

    /**
     * Create a Cursor based on the constraint object
     * @param constraint Search text to match contacts with
     * @return Cursor of contacts that match constraint, or of all phones if constraint is null
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A filter query provider set on the adapter takes precedence over the built-in query.
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }

        StringBuilder buffer = null;
        String[] args = null;
        // A null constraint leaves selection and args null, so every phone row is returned.
        if (constraint != null) {
            buffer = new StringBuilder();
            if (ContactWrapper.PRE_ECLAIR) {
                buffer.append("UPPER(");
                buffer.append(android.provider.Contacts.People.NAME);
                buffer.append(") GLOB ? ");
                buffer.append(" OR ");
                buffer.append(Contacts.PhonesColumns.NUMBER);
                buffer.append(" GLOB ?");
            } else {
                buffer.append("UPPER(");
                buffer.append(android.provider.ContactsContract.Contacts.DISPLAY_NAME);
                buffer.append(") GLOB ? ");
                buffer.append(" OR ");
                buffer.append(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER);
                buffer.append(" GLOB ?");
            }
            // The trailing "*" makes GLOB a prefix match, and upper-casing both sides makes names
            // match regardless of case: "jo" becomes "JO*" and matches "John Smith". Digit-only
            // numbers are unaffected by the upper-casing.
            args = new String[] {constraint.toString().toUpperCase() + "*", constraint.toString().toUpperCase() + "*"};
        }
        if (ContactWrapper.PRE_ECLAIR) {
            return mContent.query(android.provider.Contacts.Phones.CONTENT_URI, PHONES_PROJECTION,
                    buffer == null ? null : buffer.toString(), args, "name ASC");
        } else {
            return mContent.query(
                    Uri.parse("content://com.android.contacts/data/phones"), PHONES_PROJECTION_ECLAIR,
                    buffer == null ? null : buffer.toString(), args, "display_name ASC");
        }
    }

    public class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is set to the contact key in newView and bindView before this listener is
            // attached.
            String contactKey = (String) buttonView.getTag();
            if (isChecked) {
                ContactDbList.getinstance(m_context).updateSelected(contactKey, ContactListFragment.selectedlist, 1);
            } else {
                ContactDbList.getinstance(m_context).updateSelected(contactKey, ContactListFragment.selectedlist, 0);
            }
        }
    }
}
