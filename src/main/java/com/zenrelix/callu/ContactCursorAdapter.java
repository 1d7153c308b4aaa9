/*
 * Supplies the contact list rows: newView inflates a contact_row layout and caches its child views
 * in a ViewHolder tag, bindView fills that holder from the current cursor row, and
 * runQueryOnBackgroundThread builds the replacement cursor when a filter runs. Selection state
 * lives in ContactDbList, keyed by contact id and ContactListFragment.callType. bindView reads it
 * to set each checkbox, and ContactCheckListener writes it back when the user toggles one. The
 * constructor initialises the shared ImageLoader singleton, which bindView then uses for avatars.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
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

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Binds contact rows from a contacts cursor and filters them by name or number prefix. Column
 * reads in bindView and convertToString use the DATA_PROJECTION order, or the PHONE_PROJECTION
 * order on the legacy API.
 */
public class ContactCursorAdapter extends CursorAdapter implements Filterable {


    /**
     * Child views of one inflated row, looked up once in newView and stored as the row's tag, so
     * bindView, which runs on every recycle, avoids repeated findViewById calls.
     */
    public static class ViewHolder {
        TextView userName;
        TextView phoneNumber;
        ImageView avatar;
        CheckBox checkBox;
        TextView firstLetter;
        TextView secondLetter;
        RelativeLayout lettersBack;
        RelativeLayout contactRowBack;
    }

    /**
     * Legacy-API columns: index 1 is the name, 2 the number, and 3 the person id that bindView
     * uses as the contact key.
     */
    public static final String[] PHONE_PROJECTION = new String[]{
            Contacts.People._ID,
            Contacts.People.NAME,
            Contacts.Phones.NUMBER,
            Contacts.Phones.PERSON_ID
    };

    /**
     * Indices 1 and 2 hold name and number as in the legacy projection, but the contact key sits
     * at index 4 (CONTACT_ID); LOOKUP_KEY at index 3 is not read by bindView.
     */
    public static final String[] DATA_PROJECTION = new String[]{
            ContactsContract.Data._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Data.CONTACT_ID
    };

    /**
     * Used only by runQueryOnBackgroundThread to query the contacts provider.
     */
    private ContentResolver resolver;
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * Kept apart from the bindView parameter so ContactCheckListener and the checked-state lookup
     * have a context for ContactDbList.
     */
    private Context context;

    /**
     * Only tested for null: when the adapter is built without a fragment, checkbox toggles are
     * ignored and never reach ContactDbList.
     */
    private ContactListFragment filterListener;

    /**
     * Initialises ImageLoader with the app configuration on each construction, so the loader is
     * ready before the first bindView asks for an avatar.
     */
    public ContactCursorAdapter(Activity activity, Context context, Cursor c, ContactListFragment listener) {
        super(context, c);
        resolver = context.getContentResolver();
        inflater = LayoutInflater.from(context);
        this.activity = activity;
        this.context = context;
        this.filterListener = listener;

		// UIL:
        ImageLoader.getInstance().init(CallRecorder.createImageLoaderConfig(context));
	}

	/**
	 * Persists a user toggle. The button's tag holds the contact id set in bindView, so
	 * updateSelected receives that id under the current ContactListFragment.callType, with 1 for
	 * checked and 0 for unchecked.
	 */
	public class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (filterListener == null)
            {
                return;
            }

            String name = (String)buttonView.getTag();
            if (isChecked) {
                ContactDbList.getinstance(context).updateSelected(name, ContactListFragment.callType, 1 );
            } else {
                ContactDbList.getinstance(context).updateSelected(name, ContactListFragment.callType, 0);
            }
        }
    }

    /**
     * Maps theme ids 1 through 10 to matching checkbox selectors. Any other id sets nothing, so a
     * recycled checkbox keeps the drawable it already had.
     */
    private void applyCheckboxTheme(Context context, CheckBox checkBox)
    {
        try
        {
            MainAppData appSettings = MainAppData.getInstance();
            int themeId = appSettings.getTheme();

            if (themeId == 1)
            {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme1);
            }
            else if (themeId == 2)
            {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme2);
            }
            else if (themeId == 3)
            {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme3);
            }
            else if (themeId == 4)
            {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme4);
            }
            else if (themeId == 5)
            {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme5);
            }
            else if (themeId == 6)
            {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme6);
            }
            else if (themeId == 7)
            {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme7);
            }
            else if (themeId == 8)
            {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme8);
            }
            else if (themeId == 9)
            {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme9);
            }
            else if (themeId == 10)
            {
                checkBox.setButtonDrawable(R.drawable.checkbox_selector_theme10);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Any exception while binding is reported and swallowed, which can leave the row only partly
     * updated.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // newView returns null when inflation fails, so a null row is skipped here.
        if (view == null){
            return;
        }

        try {
            ViewHolder holder = (ViewHolder) view.getTag();

            //set contact/phone values to views
            String name = cursor.getString(1);
            holder.userName.setText(name);

            holder.phoneNumber.setText(cursor
                    .getString(2));

            // Picks the contact key: on the legacy API index 3 is PERSON_ID, otherwise index 4 is
            // CONTACT_ID.
            String id = cursor.getString(BuildVersionUtils.isLegacyApi ? 3 : 4);
            // Clears the previous avatar so a recycled row does not show another contact's picture
            // while the new one loads. The id string itself is the image URI handed to the loader.
            holder.avatar.setImageDrawable(null);

            ImageLoader.getInstance().displayImage(id, holder.avatar, CallRecorder.getDisplayOptions());

            // Tints the initials background with the app's current secondary colour on every bind,
            // so a colour change shows on the next rebind.
            GradientDrawable shape = (GradientDrawable) holder.lettersBack.getBackground();
            MainAppData appSettings = MainAppData.getInstance();
            shape.setColor(appSettings.getSecondaryColor());


            // Position and count decide the first-row and last-row backgrounds below.
            int position = cursor.getPosition();
            int count = cursor.getCount();

            // Rows without a name show '?' and an empty second letter.
            if (name == null || name.length() == 0) {
                holder.firstLetter.setText("?");
                holder.secondLetter.setText("");
            } else {
                // Both letters are cleared first because the row is recycled, and a one-word name
                // must not keep an old second letter. Example: 'Anna Maria Lopez' splits on
                // whitespace to give 'A' and 'M'. ' Bob' with a leading space splits to '' and
                // 'Bob', so the first letter stays empty and the second is 'B'.
                holder.firstLetter.setText("");
                holder.secondLetter.setText("");
                String[] nameParts = name.split("\\s+");
                if (nameParts != null && nameParts.length > 0) {
                    if (nameParts[0] != null && nameParts[0].length() > 0) {
                        String displayString = nameParts[0];
                        holder.firstLetter.setText(nameParts[0].substring(0, 1));
                    }

                    if (nameParts.length > 1) {
                        if (nameParts[1] != null && nameParts[1].length() > 0) {
                            String displayString = nameParts[1];
                            holder.secondLetter.setText(nameParts[1].substring(0, 1));
                        }
                    }

                }
            }

            // In the contact picker the rows are plain and have no checkbox, so no selection state
            // is read or written.
            if (activity instanceof SelectContactActivity) {
                holder.contactRowBack.setBackgroundResource(R.drawable.call_row_background_new);
                holder.checkBox.setVisibility(View.GONE);


            } else {

                // Order matters: with a single row, position 0 is also count - 1, and that row
                // gets the first-row background.
                if (position == 0) {
                    holder.contactRowBack.setBackgroundResource(R.drawable.contact_row_background_first);
                } else if (position == (count - 1)) {
                    holder.contactRowBack.setBackgroundResource(R.drawable.contact_row_background_last);
                } else {
                    holder.contactRowBack.setBackgroundResource(R.drawable.contact_row_background_new);
                }


                applyCheckboxTheme(context, holder.checkBox);

                // Stores the contact id where ContactCheckListener will read it.
                holder.checkBox.setTag(id);

                // Detaches the listener before applying the stored state. Otherwise setChecked on
                // a recycled row would fire the previous listener and write a toggle the user
                // never made.
                holder.checkBox.setOnCheckedChangeListener(null);
                if (ContactDbList.getinstance(this.context).isinlist(id, ContactListFragment.callType)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }

                // A fresh listener is attached only after the state is set, so only user taps
                // reach updateSelected.
                holder.checkBox.setOnCheckedChangeListener(new ContactCheckListener());

            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Returns column 2, the phone number, so a completion built on this adapter inserts the number
     * rather than the name.
     */
    @Override
    public String convertToString(Cursor cursor) {
        return cursor.getString(2);
    }

    /**
     * Returns null when inflation throws, and bindView checks for that. The holder is stored as
     * the view's tag, which bindView casts back.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = null;
        try {

            view = inflater.inflate(R.layout.contact_row, parent, false);
        } catch (Exception e) {
            ErrorReporter.recordError(e);
            return null;
        }

        ViewHolder holder = new ViewHolder();
        holder.userName = (TextView) view.findViewById(R.id.user_name);
        holder.phoneNumber = (TextView) view.findViewById(R.id.phone_number);
        holder.avatar = (ImageView) view.findViewById(R.id.avatar_image);
        holder.checkBox = (CheckBox) view.findViewById(R.id.check_contact);
        holder.firstLetter = (TextView) view.findViewById(R.id.first_letter);
        holder.secondLetter = (TextView) view.findViewById(R.id.second_letter);
        holder.lettersBack = (RelativeLayout) view.findViewById(R.id.letters_back);
        holder.contactRowBack = (RelativeLayout) view.findViewById(R.id.contact_row_back);

        view.setTag(holder);
        return view;
    }

    /**
     * A FilterQueryProvider, if one is set, replaces this query entirely.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }
        StringBuilder buffer = null;
        String[] args = null;
        // A null constraint leaves both selection and arguments null, so every phone row comes
        // back.
        if (constraint != null) {
            buffer = new StringBuilder();
            if (BuildVersionUtils.isLegacyApi) {
                // SQLite GLOB is case sensitive, so the name is uppercased in SQL and the pattern
                // is uppercased in Java. The number is matched against the same pattern.
                buffer.append("UPPER(");
                buffer.append(Contacts.People.NAME);
                buffer.append(") GLOB ? ");
                buffer.append(" OR ");
                buffer.append(Contacts.Phones.NUMBER);
                buffer.append(" GLOB ?");
            } else {
                buffer.append("UPPER(");
                buffer.append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                buffer.append(") GLOB ? ");
                buffer.append(" OR ");
                buffer.append(ContactsContract.CommonDataKinds.Phone.NUMBER);
                buffer.append(" GLOB ?");
            }

            // Example: constraint 'ann' gives 'ANN*' for both placeholders, matching names that
            // start with Ann. Constraint '12' gives '12*', which matches numbers such as 1234. An
            // empty constraint gives '*', which matches any non-null value.
            args = new String[]{constraint.toString().toUpperCase() + '*',
                    constraint.toString().toUpperCase() + '*'};
        }

        // Both branches sort by name ascending and use the projection whose column order bindView
        // relies on.
        if (BuildVersionUtils.isLegacyApi) {
            return resolver.query(Contacts.Phones.CONTENT_URI, PHONE_PROJECTION,
                    buffer == null ? null : buffer.toString(), args,
                    Contacts.People.NAME + " ASC");
        } else {
            return resolver.query(Uri.parse("content://com.android.contacts/data/phones"), DATA_PROJECTION,
                    buffer == null ? null : buffer.toString(), args,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        }
    }

}
