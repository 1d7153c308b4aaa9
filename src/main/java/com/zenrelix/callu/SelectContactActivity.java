/*
 * Lets the user pick a phone contact to attach to the recording named by the "file" extra.
 * queryContacts fills the shared cursor field, and loadContacts wraps it in a filterable list that
 * the search box narrows. A horizontal row shows recent picks, stored as JSON in MainAppData. A
 * pick from either list goes through selectContact, which saves the record, moves the contact to
 * the front of the recent list and returns RESULT_OK. The cursor stays open while the adapter
 * reads from it and is closed in onDestroy.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SelectContactActivity extends androidx.fragment.app.FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Holds the "file" extra read in onCreate; selectContact passes it unchanged to
     * saveRecordWithContact.
     */
    private String filePath = null;
    private ListView contactList = null;
    private ContactCursorAdapter contactAdapter = null;
    /**
     * Owned by this activity: queryContacts sets it, the list adapter reads rows from it, and
     * onDestroy closes it, so it must stay open for the activity's whole life.
     */
    private Cursor cursor = null;

    private EditText searchField = null;
    private TextView emptyView = null;

    /**
     * Last trimmed search text; it starts empty, so typing only spaces matches it and does not
     * refilter.
     */
    private String query = "";

    /**
     * Read once in onCreate, and onClick indexes into it by adapter position. addSuggestion saves
     * a fresh copy instead of changing this list, which is harmless only because the activity
     * finishes right after.
     */
    private ArrayList<SuggestedContact> suggestions = null;
    private RecyclerView suggestedList = null;

    /**
     * Replaces the whole stored JSON with the serialized list; loadSuggestions reads it back in
     * the same order.
     */
    private void saveSuggestions(ArrayList<SuggestedContact> suggestedList) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(suggestedList);
        MainAppData as = MainAppData.getInstance();
        as.setSuggestedContactsJson(jsonString);
    }

    /**
     * Themes 1 to 10 each pick their own title background, and any other value leaves the layout's
     * default; errors are reported, not thrown.
     */
    private void applyTheme(LinearLayout v) {
        try {
            int theme = MainAppData.getInstance().getTheme();
            if (theme == 1) {
                v.setBackgroundResource(R.drawable.select_contact_title_bg_theme1);

            } else if (theme == 2) {
                v.setBackgroundResource(R.drawable.select_contact_title_bg_theme2);
            } else if (theme == 3) {
                v.setBackgroundResource(R.drawable.select_contact_title_bg_theme3);
            } else if (theme == 4) {
                v.setBackgroundResource(R.drawable.select_contact_title_bg_theme4);
            } else if (theme == 5) {
                v.setBackgroundResource(R.drawable.select_contact_title_bg_theme5);
            } else if (theme == 6) {
                v.setBackgroundResource(R.drawable.select_contact_title_bg_theme6);
            } else if (theme == 7) {
                v.setBackgroundResource(R.drawable.select_contact_title_bg_theme7);
            } else if (theme == 8) {
                v.setBackgroundResource(R.drawable.select_contact_title_bg_theme8);
            } else if (theme == 9) {
                v.setBackgroundResource(R.drawable.select_contact_title_bg_theme9);
            } else if (theme == 10) {
                v.setBackgroundResource(R.drawable.select_contact_title_bg_theme10);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Filtering with an empty string brings back every row; with no adapter (no contacts) it does
     * nothing.
     */
    private void clearFilter() {
        try {
            if (contactAdapter != null) {
                contactAdapter.getFilter().filter("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches use no selection and sort by name ascending, so every phone row comes back and
     * a contact with two numbers shows twice. On an exception the cursor keeps its old value, null
     * at first, and loadContacts then shows the empty view.
     */
    private void queryContacts() {
        try {
            if (BuildVersionUtils.isLegacyApi) {
                String[] projection = new String[]{Contacts.Phones._ID,
                        Contacts.Phones.NAME,
                        Contacts.Phones.NUMBER,
                        Contacts.Phones.PERSON_ID
                };

                String selectionClause = null;
                String[] selectionArgs = null;
                String sortOrder = Contacts.Phones.NAME + " ASC";

                cursor = getContentResolver().query(Contacts.Phones.CONTENT_URI,
                        projection,
                        selectionClause,
                        selectionArgs,
                        sortOrder);

            } else {

                String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                };

                Uri contacturi = Uri.parse("content://com.android.contacts/data/phones");
                String selectionClause = null;
                String[] selectionArgs = null;
                String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";

                cursor = getContentResolver().query(contacturi,
                        projection,
                        selectionClause,
                        selectionArgs,
                        sortOrder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    private void finishActivity(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Set first so any exit that does not go through selectContact reports a cancel, including
        // the early finish just below.
        setResult(RESULT_CANCELED);
        Bundle extras = getIntent().getExtras();
        // With no extras there is no file to attach a contact to, so the screen closes before the
        // layout is inflated.
        if (extras == null) {
            finish();
            return;
        }
        filePath = extras.getString("file");

        CallRecorder.applyTheme(this);

        setContentView(R.layout.select_contact_activity);
         // loadContacts runs synchronously between showing and hiding this bar.
         ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        contactList = (ListView)findViewById(R.id.contact_list);

        emptyView = (TextView)findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);

        searchField = (EditText)findViewById(R.id.search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Reads the field rather than charSequence and trims it, so going from "ann" to
                // "ann " matches query and returns early without refiltering.
                String searchQuery = searchField.getText().toString().trim();
                if(query.equals(searchQuery)) {
                    return;
                }
                query = searchQuery;
                if(query.length() > 0) {
                    filterContacts(query);
                } else {
                    clearFilter();
                }
                // Either way the list jumps back to its first row, so results are not shown from
                // the old scroll offset.
                contactList.setSelection(0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        contactList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any scroll that starts, by drag or fling, hides the soft keyboard so more rows
                // are visible.
                if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        contactList.setOnItemClickListener(this);
        ImageButton ib = (ImageButton)findViewById(R.id.back);
        ib.setOnClickListener(view -> {
            finishActivity(view);
        });
        loadContacts();
        progressBar.setVisibility(View.GONE);

        LinearLayout suggestedContactsLayout = (LinearLayout)findViewById(R.id.suggested_contacts_layout);
        // Null only when no JSON is stored (or it parses to null); the suggestion row is then
        // hidden and both fields stay null, which onClick checks.
        suggestions = loadSuggestions();
        if(suggestions != null) {
            suggestedList = (RecyclerView) findViewById(R.id.suggested_contacts_list);

            // Not reversed, so index 0, the most recent pick, sits at the start of the row.
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(SelectContactActivity.this, LinearLayoutManager.HORIZONTAL, false);
            suggestedList.setLayoutManager(horizontalLayoutManagaer);

            SuggestedContactsAdapter scAdapter = new SuggestedContactsAdapter(this, suggestions, this);
            suggestedList.setAdapter(scAdapter);
            suggestedContactsLayout.setVisibility(View.VISIBLE);
        } else {
            suggestedContactsLayout.setVisibility(View.GONE);
        }

        LinearLayout titleView = (LinearLayout)findViewById(R.id.title);
        applyTheme(titleView);
    }

    /**
     * Returns null when nothing is stored; otherwise Gson rebuilds the list in stored order, most
     * recent first as addSuggestion writes it.
     */
    private ArrayList<SuggestedContact> loadSuggestions() {
        String jsonString = MainAppData.getInstance().getSuggestedContactsJson();
        if(jsonString != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<SuggestedContact>>(){}.getType();
            ArrayList<SuggestedContact> list = gson.fromJson(jsonString, listType);
            return list;
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            // The column indexes follow the projection order in queryContacts: 1 is the name, 2
            // the number, 3 (legacy) or 4 the contact id. Reordering that array changes what is passed here.
            Cursor cursor = (Cursor) contactAdapter.getItem(position);
            if (cursor != null) {
                selectContact(cursor.getString(1), cursor.getString(2), cursor.getString(BuildVersionUtils.isLegacyApi ? 3 : 4));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    /**
     * Order matters: the record is saved and the recent list updated before the result is set and
     * the activity finishes. The third argument is the contact id column from the list or the
     * stored id from a suggestion.
     */
    private void selectContact(String displayName, String number, String lookupKey) {
        CallDataManager.getInstance().saveRecordWithContact(this, filePath, displayName, number, lookupKey);

        addSuggestion(displayName, number, lookupKey);

        Intent i = new Intent();
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Only the focused view has a window token to hide the keyboard from; with no focus there is
     * nothing to do.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * A cursor with zero rows is handled like a failed query: the list is hidden, the empty view
     * shown, and contactAdapter stays null, so later filter calls do nothing. Exceptions here are
     * swallowed without a report.
     */
    private void loadContacts() {
        queryContacts();

        try {
            if (cursor != null && cursor.getCount() > 0) {
                contactAdapter = new ContactCursorAdapter(this, getApplicationContext(), cursor, null);
                contactList.setAdapter(contactAdapter);
                emptyView.setVisibility(View.GONE);
                contactList.setSelection(0);
                contactList.setVisibility(View.VISIBLE);
            } else {
                contactList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs the adapter's filter with the trimmed search text; with no contacts loaded the adapter
     * is null and nothing happens.
     */
    private void filterContacts(String query) {
        try {
            if (contactAdapter != null) {
                contactAdapter.getFilter().filter(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the cursor this activity opened; the isClosed check keeps a second close from
     * running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // While the search box holds text, back only clears it, which refills the list through the
        // text watcher; the next back leaves.
        if (searchField != null && !searchField.getText().toString().trim().isEmpty()) {
            searchField.setText("");
        } else {

            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the unlock time through PinLockManager each time the screen goes to the
        // background.
        PinLockManager.recordUnlockTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Context c = getApplicationContext();

        // When the lock is due, the PIN screen opens, the long-press menu is closed and this
        // picker finishes, leaving RESULT_CANCELED, so the user must open it again after
        // unlocking.
        if (PinLockManager.shouldShowLock(c)){
            Intent intent = new Intent(this, PinEntryDialog.class);
            startActivity(intent);
            try {
                CallRecorder.getInstance().closeLongpressMenu(0,0,0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Keeps the recent list most-recent-first with at most 10 entries; a match needs name, number
     * and id all equal. Examples: [A,B,C] and pick C gives [C,A,B]; pick A leaves the list as it
     * is and saves nothing; a new pick with 10 stored drops the last one and inserts at the front,
     * so the size stays 10.
     */
    private void addSuggestion(String displayName, String phoneNumber, String lookupKey) {
        try {
            ArrayList<SuggestedContact> list;
            list = loadSuggestions();
            int index = -1;
            if(list != null) {
                for (int i = 0; i < list.size(); i++) {
                    SuggestedContact item = list.get(i);
                    if (item != null && item.getName() != null && item.getName().equals(displayName) && item.getNumber() != null && item.getNumber().equals(phoneNumber)
                            && item.getContactId() != null && item.getContactId().equals(lookupKey)) {
                        index  = i;
                        break;
                    }
                }

                if (index != -1) {
                    if(index == 0) {
                        return;
                    }
                    list.remove(index);
                } else {
                    if(list.size() == 10) {
                        list.remove(9);
                    }
                }
                SuggestedContact item = new SuggestedContact();
                item.setName(displayName);
                item.setNumber(phoneNumber);
                item.setContactId(lookupKey);
                list.add(0, item);
            } else {
                // No stored list yet, so the contact starts a one-item list.
                list = new ArrayList<>(1);
                SuggestedContact item = new SuggestedContact();
                item.setName(displayName);
                item.setNumber(phoneNumber);
                item.setContactId(lookupKey);
                list.add(item);
            }
            saveSuggestions(list);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Both are null when no suggestions were stored, in which case the row was never
            // shown.
            if(suggestedList == null || suggestions == null) {
                return;
            }
            // NO_POSITION means the clicked view is not bound to an item at the moment, for
            // example during layout, so the click is ignored.
            int position = suggestedList.getChildAdapterPosition(view);
            if(position == RecyclerView.NO_POSITION) {
                return;
            }
            SuggestedContact contact = suggestions.get(position);
            selectContact(contact.getName(), contact.getNumber(), contact.getContactId());
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }
}
