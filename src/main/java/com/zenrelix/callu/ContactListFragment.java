/*
 * Shows the device's phone contacts in a list with a three-way call-type selector, a search bar
 * and buttons that hand navigation to the hosting CallRecorder activity. onCreateView wires the
 * views, restores the saved call type from ContactDbList and tries showContacts. If MainAppData
 * reports that contacts are not yet created, it registers a local broadcast receiver instead, and
 * onPositionChanged can build the list later, once. setupAdapter owns the contacts cursor and
 * closes the old one before each new query. onDestroy closes the last cursor and unregisters the
 * receiver. The selected mode lives in the static callType and is persisted through ContactDbList.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ContactListFragment extends Fragment implements PositionListener {
	/**
	 * Holds 0, 1 or 2 for radio rb1, rb2 or rb3. The value stored in ContactDbList is one higher
	 * ("1" to "3"). It is static, so every instance and caller sees the last value set.
	 */
	public static int callType;
	/**
	 * Owned here: setupAdapter closes any open cursor before querying again, and onDestroy closes
	 * the last one. It stays null when the query throws.
	 */
	Cursor contactCursor;
	View rootView = null;
	private ListView contactList = null;
    private Context appContext;
	private TextView detailInstructions;
	
	private RadioGroup callTypeGroup;
	RadioButton ignoreAllRadio;
	RadioButton ignoreContactsRadio;
	RadioButton recordContactsRadio;

	TextView ignoreAllLabel;
	TextView ignoreContactsLabel;
	TextView recordContactsLabel;

    public LinearLayout buttonsHolder;
    public RelativeLayout searchHolder;

    ImageButton refreshButton;
    ImageButton searchButton;
    ImageButton recordButton;
    ImageButton memoryButton;
    ImageButton themeButton;

    ImageButton searchBackButton;
    public EditText searchEdit;
    ImageButton searchClearButton;

    private ContactCursorAdapter contactsAdapter = null;

	ProgressBar loadingProgress;
    /**
     * Set once in onCreateView when the receiver is registered and never cleared, so onDestroy
     * unregisters exactly when a registration happened.
     */
    boolean receiverRegistered = false;
    Handler handler; // handler for the received broadcast messages
    FinishBroadcastReceiver receiver = null;
    LocalBroadcastManager localBroadcastManager = null;
    /**
     * Becomes true once showContacts passes its readiness check, even if the query found no rows,
     * so onPositionChanged stops rebuilding the list from then on.
     */
    boolean adapterSet = false;

    /**
     * Does nothing until MainAppData reports the contacts as created. Otherwise it queries again,
     * attaches the adapter, hides the progress bar and marks the adapter as set. It runs from
     * onCreateView and from onPositionChanged.
     */
    private void showContacts() {
        if (!MainAppData.getInstance().getContactsCreated()) {
            return;
        }

        CallRecorderApp.getAppContext();

        setupAdapter();
        // findViewById may have returned null if the layout lacks the progress bar.
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }

        adapterSet = true;
    }

	/**
	 * Picks the provider by API level. Below SDK 5 it reads the legacy Contacts.Phones table with
	 * id, name, number and person id. Otherwise it reads the data/phones URI with id,
	 * display_name, data1, lookup key and contact id. Both are sorted by name ascending with no
	 * row filter. Any exception is swallowed, leaving contactCursor as setupAdapter left it, which
	 * is null.
	 */
	private void queryContacts() {

        try {
            if (BuildVersionUtils.isLegacyApi) {
                contactCursor = getActivity().getContentResolver().query(android.provider.Contacts.Phones.CONTENT_URI, new String[]{"_id", // 0
                                android.provider.Contacts.Phones.NAME,                      // 1
                                android.provider.Contacts.Phones.NUMBER,                      // 2
                                android.provider.Contacts.Phones.PERSON_ID                      // 3
                        },
                        null,
                        null,
                        android.provider.Contacts.Phones.NAME + " ASC");// sortOrder
            } else {
                contactCursor = getActivity().getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"),
                        new String[]{"_id",
                                "display_name",
                                "data1",
                                ContactsContract.Contacts.LOOKUP_KEY,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                        null,
                        null,
                        "display_name" + " ASC");// sortOrder
            }
        } catch(Exception e) {
        }
	}


	/**
	 * Both arguments are ignored; the fragment is created without an arguments bundle.
	 */
	public static ContactListFragment newInstance(String title, String annotation) {
		ContactListFragment fragment = new ContactListFragment();
		return fragment;
	}

    /**
     * Rebuilds from scratch: the previous cursor is closed and both fields are cleared before
     * querying. A failed or empty query therefore leaves contactsAdapter null, and filterContacts
     * and clearFilter become no-ops. The adapter receives this fragment as its PositionListener.
     */
    private void setupAdapter() {
        if (contactCursor != null && !contactCursor.isClosed()) {
            contactCursor.close();
        }
        contactCursor = null;
        contactsAdapter = null;
        queryContacts();
        try {
            if (contactCursor != null) {
                // With zero rows no adapter is created and the list view is not given a new one.
                if(contactCursor.getCount()>0) {
                    // create the adapter
                    contactsAdapter = new ContactCursorAdapter(getActivity(), getActivity().getApplicationContext(), contactCursor, this);

                    contactList.setAdapter(contactsAdapter);
                }
            }
        } catch(Exception e) {
        }
    }


	/**
	 * button takes 1, 2 or 3 (callType plus one). The chosen label gets the player_title color and
	 * its radio the secondary accent; the other two get lighter gray and the light accent. Any
	 * other value changes nothing. The radio backgrounds must be GradientDrawable shapes or the
	 * cast throws.
	 */
	private void updateCallTypeColors(int button){

		if (button == 1) {
			ignoreAllLabel.setTextColor(getResources().getColor(R.color.player_title));
			ignoreContactsLabel.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
			recordContactsLabel.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
			((GradientDrawable)ignoreAllRadio.getBackground()).setColor(MainAppData.getInstance().getSecondaryAccentColor());
			((GradientDrawable)ignoreContactsRadio.getBackground()).setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
			((GradientDrawable)recordContactsRadio.getBackground()).setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
		} else if (button == 2) {
			ignoreAllLabel.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
			ignoreContactsLabel.setTextColor(getResources().getColor(R.color.player_title));
			recordContactsLabel.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
			((GradientDrawable)ignoreAllRadio.getBackground()).setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
			((GradientDrawable)ignoreContactsRadio.getBackground()).setColor(MainAppData.getInstance().getSecondaryAccentColor());
			((GradientDrawable)recordContactsRadio.getBackground()).setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
		} else if (button == 3) {
			ignoreAllLabel.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
			ignoreContactsLabel.setTextColor(getResources().getColor(R.color.text_color_lighter_gray));
			recordContactsLabel.setTextColor(getResources().getColor(R.color.player_title));
			((GradientDrawable)ignoreAllRadio.getBackground()).setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
			((GradientDrawable)ignoreContactsRadio.getBackground()).setColor(MainAppData.getInstance().getSecondaryAccentLightColor());
			((GradientDrawable)recordContactsRadio.getBackground()).setColor(MainAppData.getInstance().getSecondaryAccentColor());
		}
	}
	/**
	 * Both buttons control the search bar. Clearing the text fires the TextWatcher below, which
	 * passes an empty filter to the activity.
	 */
	View.OnClickListener searchBarListener = new View.OnClickListener() {
		public void onClick(View v) {
		   if (v.getId() == R.id.button_search_back) {
               ((CallRecorder)getActivity()).toggleSearch(false);
		   } else if (v.getId() == R.id.button_search_clear) {
               searchEdit.setText("");
		   }
	   }
    };
	/**
	 * Every branch casts the host activity to CallRecorder, so this fragment works only inside
	 * that activity. Settings screens are opened as new fragment instances on each click.
	 */
	View.OnClickListener mainButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
		   if (v.getId() == R.id.button_refresh) {
               // the refresh button has no action
		   } else if (v.getId() == R.id.button_search) {
               ((CallRecorder)getActivity()).toggleSearch(true);
		   } else if (v.getId() == R.id.button_rec) {
               ((CallRecorder)getActivity()).showFragment(new RecordSettingsFragment());
		   } else if (v.getId() == R.id.button_rec) {
               ((CallRecorder)getActivity()).showFragment(new RecordSettingsFragment());
		   } else if (v.getId() == R.id.button_memory) {
               ((CallRecorder)getActivity()).showFragment(new MemorySettingsFragment());
		   } else if (v.getId() == R.id.button_theme) {
			   ((CallRecorder)getActivity()).showThemeChooser();
		   }
	   }
    };

	/**
	 * Maps rb1, rb2 and rb3 to callType 0, 1 and 2 and persists "1", "2" and "3". rb1 and rb2
	 * share the ignore-contacts instruction text, and rb3 gets the record-contacts text.
	 * notifyDataSetChanged makes the visible rows redraw for the new mode. This also fires when
	 * onCreateView calls check on the group, so the loaded value is written straight back.
	 */
	RadioGroup.OnCheckedChangeListener callTypeListener = new RadioGroup.OnCheckedChangeListener(){

		public void onCheckedChanged(RadioGroup group, int checkedId){
			if (checkedId == R.id.rb1) {
				callType = 0;
				ContactDbList.getinstance(appContext).saverectype("1");
				detailInstructions.setText(getResources().getString(R.string.detail_instructions_ignore_contacts));	
				updateCallTypeColors(1);
				if (contactsAdapter != null) {
					contactsAdapter.notifyDataSetChanged();
				}
			} else if (checkedId == R.id.rb2) {
				callType = 1;
				ContactDbList.getinstance(appContext).saverectype("2");	
				detailInstructions.setText(getResources().getString(R.string.detail_instructions_ignore_contacts));
				updateCallTypeColors(2);
				if (contactsAdapter != null) {
					contactsAdapter.notifyDataSetChanged();
				}
			} else if (checkedId == R.id.rb3) {
				callType = 2;
				ContactDbList.getinstance(appContext).saverectype("3");	
				detailInstructions.setText(getResources().getString(R.string.detail_instructions_record_contacts));
				updateCallTypeColors(3);
				if (contactsAdapter != null) {
					contactsAdapter.notifyDataSetChanged();
				}
			}	
		}
	};

    /**
     * Its three arguments are not read. It builds the list only while adapterSet is false. If
     * contacts are still not created, showContacts returns without setting the flag, so a later
     * call can try again. Exceptions are printed, not rethrown.
     */
    @Override
    public void onPositionChanged(int contactId, int selectedId, int lengthLimitId) {
        Log.i("ContactListFragment", "RECEIVED CONTACTS_LOADED");
        try {
            if (!adapterSet) {
                Log.i("ContactListFragment", "SETTING ADAPTER");
                showContacts();
            } else {
                Log.i("ContactListFragment", "NOT SETTING ADAPTER");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Inflated with no parent, so root layout params from the XML are not applied. If
			// inflation throws, the error is reported and the fragment gets no view.
			rootView = inflater.inflate(R.layout.contact_list, null);
		} catch (Exception e) {
			ErrorReporter.recordError(e);
		    return null;
	    }

        // Registers only when contacts are not yet loaded, and only once per instance. The handler
        // receives this fragment, and the receiver listens for Constants.contactsLoadedAction on
        // the local broadcast manager obtained from the activity.
        if (!receiverRegistered && !MainAppData.getInstance().getContactsCreated()) {
            Log.e("ContactListFragment", "REGISTERING_RECEIVER");
            receiverRegistered = true;
            handler = new WeakMessageHandler(this);

            // create and register receiver
            receiver = new FinishBroadcastReceiver(handler);
            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            localBroadcastManager.registerReceiver(receiver, new IntentFilter(Constants.contactsLoadedAction));
        }

		// Background colors come from the current theme in MainAppData. The header backgrounds
		// must be GradientDrawable shapes.
		LinearLayout contactBack = (LinearLayout)rootView.findViewById(R.id.contact_back);
		contactBack.setBackgroundColor(MainAppData.getInstance().getSecondaryColor());

		GradientDrawable buttonShape = (GradientDrawable)((RelativeLayout)rootView.findViewById(R.id.header1)).getBackground();
		buttonShape.setColor(MainAppData.getInstance().getSecondaryLightColor());

		buttonShape = (GradientDrawable)((RelativeLayout)rootView.findViewById(R.id.header2)).getBackground();
		buttonShape.setColor(MainAppData.getInstance().getSecondaryLightColor());

		ignoreAllRadio = (RadioButton)rootView.findViewById(R.id.rb1);
		ignoreContactsRadio = (RadioButton)rootView.findViewById(R.id.rb2);
		recordContactsRadio = (RadioButton)rootView.findViewById(R.id.rb3);

		ignoreAllLabel = (TextView)rootView.findViewById(R.id.label1);
		ignoreContactsLabel = (TextView)rootView.findViewById(R.id.label2);
		recordContactsLabel = (TextView)rootView.findViewById(R.id.label3);

        refreshButton = (ImageButton) rootView.findViewById(R.id.button_refresh);
        refreshButton.setOnClickListener(mainButtonListener);

        searchButton = (ImageButton) rootView.findViewById(R.id.button_search);
        searchButton.setOnClickListener(mainButtonListener);

        recordButton = (ImageButton) rootView.findViewById(R.id.button_rec);
        recordButton.setOnClickListener(mainButtonListener);

        memoryButton = (ImageButton) rootView.findViewById(R.id.button_memory);
        memoryButton.setOnClickListener(mainButtonListener);

        themeButton = (ImageButton) rootView.findViewById(R.id.button_theme);
        themeButton.setOnClickListener(mainButtonListener);

        buttonsHolder = (LinearLayout) rootView.findViewById(R.id.buttons_holder);
        searchHolder = (RelativeLayout) rootView.findViewById(R.id.search_holder);
        searchBackButton = (ImageButton) rootView.findViewById(R.id.button_search_back);
        searchBackButton.setOnClickListener(searchBarListener);

        searchClearButton = (ImageButton) rootView.findViewById(R.id.button_search_clear);
        searchClearButton.setOnClickListener(searchBarListener);

        searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
        // On each edit the whole current text, not just the changed part, is sent to the
        // activity's filterList.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String filter = searchEdit.getText().toString();
                ((CallRecorder)getActivity()).filterList(filter);
            }
        });
		contactList = (ListView)rootView.findViewById(R.id.contact_list);

		// appContext, detailInstructions and the radio and label fields must be assigned before
		// callTypeGroup.check runs. check triggers callTypeListener, which uses all of them.
		appContext = getActivity().getApplicationContext();

		detailInstructions = (TextView)rootView.findViewById(R.id.detail_incstructions);

		callTypeGroup = (RadioGroup)rootView.findViewById(R.id.rg_call_type);
		callTypeGroup.setOnCheckedChangeListener(callTypeListener);

		// loadrectype must return a numeric string; otherwise Integer.parseInt throws
		// NumberFormatException and nothing here catches it.
		int callSetting = Integer.parseInt(ContactDbList.getinstance(appContext).loadrectype());
		
		// 999 is handled as setting 1, so it selects rb1.
		if (callSetting == 999) {
			callSetting = 1;
		}
		// Example: a stored "3" checks rb3, sets callType to 2 and shows the record-contacts text.
		// A value outside 1 to 3 leaves no radio checked and callType at its previous static
		// value.
		if (callSetting == 1) {
			callType = 0;
			// check fires callTypeListener, which repeats this branch's work and saves the same
			// value again.
			callTypeGroup.check(R.id.rb1);
			detailInstructions.setText(getResources().getString(R.string.detail_instructions_ignore_contacts));
			updateCallTypeColors(1);
		} else if (callSetting == 2) {
			callType = 1;
			callTypeGroup.check(R.id.rb2);	
			detailInstructions.setText(getResources().getString(R.string.detail_instructions_ignore_contacts));
			updateCallTypeColors(2);
		}	
		if (callSetting == 3) {
			callType = 2;
			callTypeGroup.check(R.id.rb3);
			detailInstructions.setText(getResources().getString(R.string.detail_instructions_record_contacts));	
			updateCallTypeColors(3);
		}
		
	    loadingProgress = (ProgressBar)rootView.findViewById(R.id.loadingprogress);

        // If contacts are not ready yet, this returns at once and the progress bar stays until
        // showContacts runs again.
        showContacts();
        FrameLayout overlay = (FrameLayout) rootView.findViewById(R.id.filter_not_available);
        if (overlay != null) {
            // The filter_not_available overlay is shown on API 28 (P) and above and hidden below
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                overlay.setVisibility(View.VISIBLE);
            } else {
                overlay.setVisibility(View.GONE);
            }
        }

		return rootView;
	}

    /**
     * Unregisters the receiver if one was registered and closes the last contacts cursor; errors
     * while closing are only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            localBroadcastManager.unregisterReceiver(receiver);
            Log.e("ContactListFragment", "UNREGISTERING_RECEIVER");
        }

        try {
            if (contactCursor != null) {
                if (!contactCursor.isClosed()) {
                    contactCursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	@Override
    public void onPause() {
	   super.onPause();
	}

    /**
     * Hands the text to the adapter's Filter, which filters asynchronously; without an adapter
     * nothing happens.
     */
    public void filterContacts(String filter) {
        try {
            if (contactsAdapter != null) {
                contactsAdapter.getFilter().filter(filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes an empty string through the same Filter to reset the list.
     */
    public void clearFilter() {
        try {
            if (contactsAdapter != null) {
                contactsAdapter.getFilter().filter("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
