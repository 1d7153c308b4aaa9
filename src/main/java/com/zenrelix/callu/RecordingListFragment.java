/*
 * Shows one tab's recordings in a TouchableListView, where the tab is given by the argument index.
 * A CallListAdapter reads FileListData for that index, and resolveFolders picks the tab's source
 * and destination folders. Loads are delegated to a RecordingsFragment found by tag, which calls
 * setupAdapter or onDataLoaded when a load completes. Taps open CallPlayer, while long presses and
 * the refresh button fill MultiSelectList and ask the host activity to show its long-press menu;
 * the host activity is always cast to CallRecorder. List scroll offsets are fed to
 * QuickReturnHandler to slide the toolbar.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.quickreturn.QuickReturnHandler;
import com.zenrelix.quickreturn.ListViewScrollTracker;
import com.zenrelix.quickreturn.TouchableListView;

import java.io.File;
import java.sql.Date;

/**
 * List of recordings for one tab, chosen by index; the toolbar is hidden and shown through
 * QuickReturnHandler as the list scrolls or hides.
 */
public class RecordingListFragment extends Fragment implements PositionListener, TouchableListView.Callbacks {
	/**
	 * Replaced by every setupAdapter call; callers read it through a null check.
	 */
	public CallListAdapter adapter;
	public EditText searchEdit;
	public LinearLayout buttonsHolder;
	public RelativeLayout searchHolder;

	ImageButton refreshButton;
	ImageButton searchButton;
	ImageButton recButton;
	ImageButton memoryButton;
	ImageButton themeButton;

	ImageButton backSearchButton;
	ImageButton clearSearchButton;

	/**
	 * Captured in refreshFolders from the first visible position and that row's top pixel, then
	 * restored by setupAdapter through setSelectionFromTop.
	 */
	int savedPosition = 0;
	int savedOffset = 0;

	/**
	 * Set by resolveFolders. For index 0, folder is the default location and destFolder the
	 * favorites; index 1 swaps them. Any other index leaves both null, which the null checks below
	 * report.
	 */
	String folder;
	String destFolder;
	int index = 0;

	/**
	 * Makes refreshFolders skip a new load while one is running, unless refreshAll is passed;
	 * setupAdapter and onDataLoaded clear it.
	 */
	private boolean loading = false;
	ImageView emptyImage;
	View rootView = null;
	public TouchableListView listView = null;
	/**
	 * First visible position from the previous onScroll, used to detect jumps of more than one
	 * row.
	 */
	private int lastFirstVisible = 0;
	private Context appContext;

	private QuickReturnHandler quickReturn;
	private ListViewScrollTracker scrollTracker;
	private View layoutToolbar;
	/**
	 * Kept so onDestroyView can remove the listener it registered.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	/**
	 * Used only to post selectFirstRunnable.
	 */
	private Handler handler = new WeakMessageHandler(this);
	/**
	 * The row's tag must be a MainLayoutViews. selectedIndex is an adapter index, and one is added
	 * because openRecording expects a ListView position that counts the header and subtracts one.
	 * Example: selectedIndex 3 becomes 4, then holder position 3.
	 */
	View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				MainLayoutViews row = (MainLayoutViews)view.getTag();
				int position = row.selectedIndex;

				FileInfo fileinfo = adapter.getItem(position);
				openRecording(fileinfo, row.root, position+1, true);
			} catch (Exception ex) {
				ex.printStackTrace();
				ErrorReporter.recordError(ex);
			}
		}
	};

	/**
	 * Opens SelectContactActivity with the item's folder field as the "file" extra; the result
	 * comes back under CallRecorder.otherRequestCode.
	 */
	View.OnClickListener contactClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				MainLayoutViews row = (MainLayoutViews)view.getTag();
				FileInfo fileinfo = adapter.getItem(row.selectedIndex);

				Intent intent =	new Intent();
				intent.setClass(getActivity(), SelectContactActivity.class);
				intent.putExtra("file", fileinfo.folder);
				startActivityForResult(intent, CallRecorder.otherRequestCode);
			} catch (Exception ex) {
				ex.printStackTrace();
				ErrorReporter.recordError(ex);
			}
		}
	};

	/**
	 * Builds a RecordRowHolder from the row's child views found by tag, toggles it in the adapter
	 * and returns whatever showLongpressMenu returns. That return value becomes the long-click
	 * "consumed" result. position is a ListView position, so one is subtracted to get the adapter
	 * index.
	 */
	private boolean openRecording(FileInfo fileinfo, View row, int position, boolean isClick) {
		if (folder == null || destFolder == null) {
			ErrorReporter.recordError(new NullPointerException("m_folder or m_destfolder is null"));
			return false;
		}

		RecordRowHolder rowHolder = new RecordRowHolder();

		rowHolder.rowView = (View)row.findViewWithTag("zika_row_header");
		rowHolder.frame = (FrameLayout)row.findViewWithTag("row_delimiter");
		rowHolder.container = (RelativeLayout)row.findViewWithTag("check_frame");
		rowHolder.imageView = (ImageView)row.findViewWithTag("check_mark_tag");


		rowHolder.position = position - 1;
		rowHolder.titleText = fileinfo.label;
		String contactName;
		// A non-empty email field is used in preference to contactName.
		if (fileinfo.email != null && fileinfo.email.length() > 0) {
			contactName = fileinfo.email;
		} else {
			contactName = fileinfo.contactName;
		}
		rowHolder.sizeText = contactName;
		rowHolder.dateText = folder;
		rowHolder.durationText = destFolder;

		String phoneNumber = fileinfo.contactName;
		String startDate = fileinfo.startTime;
		File inputFile = fileinfo.file;

		// When selectRow reports false, all visible rows are redrawn on the UI thread.
		if (adapter.selectRow(rowHolder.position, rowHolder) == false) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (listView != null) {
						listView.invalidateViews();
					}
				}
			});
		}

		return ((CallRecorder) getActivity()).showLongpressMenu(fileinfo, rowHolder.position, index);
	}

	/**
	 * The index travels in the arguments Bundle, so it survives fragment recreation; onCreateView
	 * reads it back.
	 */
	public static RecordingListFragment newInstance(int index) {
		RecordingListFragment flist = new RecordingListFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		flist.setArguments(args);


		return flist;
	}

	/**
	 * From API 29 the fallback locations are used instead of the storage locations; any index
	 * other than 0 or 1 leaves both fields unchanged.
	 */
	private void resolveFolders() {
		if (index == 0) {
			if (Build.VERSION.SDK_INT >= 29) {
				folder = MainAppData.getInstance().getDefaultLocationFallback();
				destFolder = MainAppData.getInstance().getFavoritesLocationFallback();
			} else {
				folder = MainAppData.getInstance().getDefaultStorageLocation();
				destFolder = MainAppData.getInstance().getFavoritesStorageLocation();
			}
		} else if (index == 1) {
			if (Build.VERSION.SDK_INT >= 29) {
				folder = MainAppData.getInstance().getFavoritesLocationFallback();
				destFolder = MainAppData.getInstance().getDefaultLocationFallback();
			} else {
				folder = MainAppData.getInstance().getFavoritesStorageLocation();
				destFolder = MainAppData.getInstance().getDefaultStorageLocation();
			}
		}
	}

	View pendingView;
	/**
	 * Items with version above 0 or enabled true are not selectable and return false, so the long
	 * click is not consumed; any exception also returns false. getItemAtPosition takes a ListView
	 * position that includes the header.
	 */
	private boolean handleItemLongClick(AdapterView<?> l, View view, int position, long id) {
		try {
			FileInfo item = (FileInfo)l.getItemAtPosition(position);	
			if (item.version > 0 || item.enabled == true) {
				return false;
			}

			return openRecording(item, view, position, false);
		} catch (Exception ex) {
			ex.printStackTrace();

			return false;
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener{
	    @Override
	    public void onItemClick(AdapterView<?> l, View view, int position, long id) {

	    	// While the long-press menu is open, a tap changes the selection like a long press
	    	// instead of playing the recording.
	    	if (CallRecorder.longpressMenuShown == true) {
				handleItemLongClick(l, view, position, id);
				return;
			}

			if (folder == null) {
				ErrorReporter.recordError(new NullPointerException("m_folder is null"));
				return;
			}

	    	FileInfo item = (FileInfo)l.getItemAtPosition(position);
	    	
	    	if (item == null) {
	    		return;
	    	}

			Log.w("RecListFragment", "CallLog just got an item clicked: "+item.label);
	    	File selFile = new File(folder + "/" + item.label);

		    Intent intent = new Intent(RecordingListFragment.this.getActivity().getApplicationContext(), CallPlayer.class);
            intent.setData(Uri.fromFile(selFile));

		    try {
				// startTime must be epoch milliseconds in text. A non-numeric value throws here,
				// so no extras are added, yet the player still starts with only the file URI.
				Date d = new Date(Long.parseLong(item.startTime));
				String datetime;
				datetime = d.toLocaleString();
		    	
				intent.putExtra("date", datetime);
		    	intent.putExtra("phone", item.contactName);
		    	intent.putExtra("name", item.email);
		    	intent.putExtra("userid", item.source);
		    	intent.putExtra("duration", item.path);
		    	intent.putExtra("intduration", item.endTime);
		    	intent.putExtra("filename", item.label);
		    	intent.putExtra("ct", item.phoneNumber);
		    	intent.putExtra("size", ""+item.durationSeconds);
		    	intent.putExtra("format", item.note);
				intent.putExtra("index", index);
				intent.putExtra("fullpath", selFile.getAbsolutePath());
				intent.putExtra("folder", folder);
			} catch (Exception ex) {
		    	ex.printStackTrace();
			}

            // The player opens with an upward slide animation.
            startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		}
	  }		

	private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> l, View view,
									   int position, long id) {
			return handleItemLongClick(l, view, position, id);
		}
	}
	
	@Override
	public void onPositionChanged(int position, int offset, int count) {
		
	}	

	/**
	 * Showing the list turns off the QuickReturnHandler settle; hiding it turns the settle back
	 * on.
	 */
	@Override
	public void onListShown() {
		setQuickReturnVisible(false);
	} 

	@Override
	public void onListHidden() {	
		setQuickReturnVisible(true);
	}

	/**
	 * The scroll position is saved first, so it is captured even when a later check returns early.
	 * On API 29 exactly, nothing loads until isUpgradeMoveFile is true. Any exception, including a
	 * null listView, is logged and swallowed.
	 */
	public void refreshFolders(boolean refreshAll, boolean delayOnly) {
		try {
			if (!refreshAll && loading) {
				Log.i("RecListFragment", "Refresh all from Service, DIR LOADING ALREADY, returning...");
				return;
			}

			savedPosition = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			savedOffset = (v == null) ? 0 : v.getTop();


			if (Build.VERSION.SDK_INT == 29 && !MainAppData.getInstance().isUpgradeMoveFile()) {
				return;
			}

			// cleared again once the directory has been loaded
			loading = true;
			resolveFolders();

			if (getActivity() == null) {
				return;
			}

			if (folder == null) {
				ErrorReporter.recordError(new NullPointerException("m_folder is null"));
				return;
			}

			FragmentManager fmrg = getActivity().getSupportFragmentManager();
			// A single task fragment is shared by tag across tabs and is created only if absent.
			// commitAllowingStateLoss lets it be added even after the activity saved its state;
			// startLoad then receives this tab's index and folder.
			RecordingsFragment taskFragment = (RecordingsFragment) fmrg.findFragmentByTag("LoadFilesTaskFragment");
			if (taskFragment == null) {
				taskFragment = new RecordingsFragment();
				fmrg.beginTransaction()
						.add(taskFragment, "LoadFilesTaskFragment")
						.commitAllowingStateLoss();
			}
			taskFragment.startLoad(index, folder);
		} catch (Exception e) {
			Log.e("RecListFragment", "Error in RefreshFolders:", e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view;

		try {
			// Inflated without a parent; if inflation fails the error is reported and a null view
			// is returned.
			rootView = inflater.inflate(R.layout.call_log_new, null);
			view = rootView;  
		} catch (Exception e) {
			ErrorReporter.recordError(e);

			return null;
		}

		RelativeLayout callLogholder = (RelativeLayout) view.findViewById(R.id.call_log_back);
		callLogholder.setBackgroundColor(MainAppData.getInstance().getSecondaryLightColor());
		 
		listView = (TouchableListView)rootView.findViewById(R.id.play_file_list);
		quickReturn = new QuickReturnHandler();

		// Tracks the list so onScroll can turn positions into a pixel offset.
		scrollTracker = new ListViewScrollTracker(listView);

		View headerView = inflater.inflate(R.layout.header_item, null);
		// The header shifts every ListView position one above its adapter index, which
		// openRecording and refreshSelection correct for.
		listView.addHeaderView(headerView);
		listView.setCallbacks(this);

		final LinearLayout toolbar = (LinearLayout) rootView.findViewById(R.id.toolbar_holder);
		buttonsHolder = (LinearLayout) rootView.findViewById(R.id.buttons_holder);
		searchHolder = (RelativeLayout) rootView.findViewById(R.id.search_holder);

		backSearchButton = (ImageButton) rootView.findViewById(R.id.button_search_back);
		backSearchButton.setOnClickListener(searchButtonListener);
		clearSearchButton = (ImageButton) rootView.findViewById(R.id.button_search_clear);
		clearSearchButton.setOnClickListener(searchButtonListener);

		refreshButton = (ImageButton) rootView.findViewById(R.id.button_refresh);
		refreshButton.setOnClickListener(toolbarButtonListener);
		searchButton = (ImageButton) rootView.findViewById(R.id.button_search);
		searchButton.setOnClickListener(toolbarButtonListener);
		recButton = (ImageButton) rootView.findViewById(R.id.button_rec);
		recButton.setOnClickListener(toolbarButtonListener);
		memoryButton = (ImageButton) rootView.findViewById(R.id.button_memory);
		memoryButton.setOnClickListener(toolbarButtonListener);
		themeButton = (ImageButton) rootView.findViewById(R.id.button_theme);
		themeButton.setOnClickListener(toolbarButtonListener);

		searchEdit = (EditText)rootView.findViewById(R.id.search_edit);
		// Each keystroke sends the full search text to CallRecorder.filterList, which may call
		// filterRecordings back.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String filterString = searchEdit.getText().toString();
				((CallRecorder)getActivity()).filterList(filterString);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Runs on every layout pass and re-initialises quickReturn with the toolbar's current
		// height, so height changes are picked up.
		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				quickReturn.init(toolbar, toolbar.getHeight());
			}
		};

		toolbar.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		layoutToolbar = toolbar;
		layoutListener = listener;

		emptyImage = (ImageView) view.findViewById(R.id.empty_list);
		// Needs the "index" argument set by newInstance; resolveFolders and the adapter both
		// depend on it.
		index = getArguments().getInt("index");
		resolveFolders();

		Context ctx = getActivity().getApplicationContext();
		appContext = ctx;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int first, int visibleCount, int total) {
				// Example: moving from position 5 to 8 clears CallRecorder.unusedFlag, while a
				// move from 5 to 6 does not.
				if (Math.abs(lastFirstVisible - first) > 1) {
					CallRecorder.unusedFlag = false;
				}
				lastFirstVisible = first;

				try {
					// The tracker's offset goes to QuickReturnHandler through
					// updateScrollPosition; failures are only printed, so scrolling continues.
					int topPosition = scrollTracker.calculateIncrementalOffset(first, visibleCount);
					updateScrollPosition(topPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Called last because the adapter needs appContext and index, both set above.
		setupAdapter();
			
		return view; 
	}

	@Override
	public void onDestroyView() {
		if (layoutToolbar != null && layoutListener != null) {
			// Removes the listener so the tree observer does not keep the old toolbar after the
			// view is destroyed.
			layoutToolbar.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		}
		layoutToolbar = null;
		layoutListener = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i("RecListFragment", "CallLog onResume about to load recording list again, does this work?, index:" + index);
		// A reload runs when new recordings are flagged, when no list exists yet for this index,
		// or when the list is dirty. Otherwise the selection for this tab is cleared and any open
		// long-press menu is closed.
		if (CallRecorder.loadingData) {
			Log.i("RecListFragment", "CallLog Refreshing Folder, new recordings");
			refreshFolders(false, true);
		} else if (FileListData.getInstance(index) == null) {
			refreshFolders(false, true);
		} else if (FileListData.getdataDirty(index)) {
			refreshFolders(false, true);
		} else {
			MultiSelectList.getinstance().getList(index).clear();

			if (CallRecorder.longpressMenuShown) {
				((CallRecorder)getActivity()).closeLongpressMenu(0, 0, 0);
			}
		}
	}
	
	/**
	 * Runs when a load finishes; expects FileListData to hold a non-null list for this index.
	 */
	public void onDataLoaded() {
		// Ends the guard set in refreshFolders, so later refreshes can run.
		loading = false;

		Log.e("RecListFragment", "DATA LOADED. Index: "+index+", Folder: "+folder);
		adapter.reloadData();

		ProgressBar progress = (ProgressBar)rootView.findViewById(R.id.loadingprogress); 
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}

		if (FileListData.getInstance(index).size() == 0) {
			emptyImage.setVisibility(View.VISIBLE);
		} else {
			emptyImage.setVisibility(View.GONE);
		}
	}

	public void updateScrollPosition(int position) {
		quickReturn.onScrollChanged(position);
	}

	public void setQuickReturnVisible(boolean isVisible) {
		quickReturn.setSettleEnabled(isVisible);
	}

	/**
	 * Reopens the long-press menu with no item at position 1 for this tab; refreshSelection posts
	 * it after its loop.
	 */
	final Runnable selectFirstRunnable = new Runnable() {
		@Override
		public void run() {
			FragmentActivity activity = getActivity();
			if (activity instanceof CallRecorder) {
				((CallRecorder) activity).showLongpressMenu(null, 1, index);
			}
		}
	};

	View.OnClickListener toolbarButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Handle clicks for menu buttons
			if (view.getId() == R.id.button_refresh) {
				// The refresh button selects every eligible row through refreshSelection.
				refreshSelection();
			} else if (view.getId() == R.id.button_search) {
				((CallRecorder) getActivity()).toggleSearch(true);
			} else if (view.getId() == R.id.button_rec) {
				((CallRecorder) getActivity()).showFragment(new RecordSettingsFragment());
			} else if (view.getId() == R.id.button_rec) {
				((CallRecorder) getActivity()).showFragment(new RecordSettingsFragment());
			} else if (view.getId() == R.id.button_memory) {
				((CallRecorder) getActivity()).showFragment(new MemorySettingsFragment());
			} else if (view.getId() == R.id.button_theme) {
				((CallRecorder) getActivity()).showThemeChooser();
			}
		}
	};

	View.OnClickListener searchButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Handle clicks for menu buttons
			if (view.getId() == R.id.button_search_back) {
				((CallRecorder)getActivity()).toggleSearch(false);
			} else if (view.getId() == R.id.button_search_clear) {
				// Clearing the text fires the text watcher, which applies an empty filter.
				searchEdit.setText("");
			}
		}
	};

	/**
	 * Clears this tab's selection, then adds a holder for every item that is not enabled and has
	 * version 0, and opens the menu for the first such item. Example: with three items where item
	 * 0 is enabled, items 1 and 2 are added and the menu opens for item 1. Items without a visible
	 * row get a holder without views.
	 */
	public void refreshSelection() {
		try {
			boolean m_longPressStarted = false;

			ArrayAdapter<FileInfo> adapt = adapter;
			if (adapt == null) {
				return;
			}

			if (folder == null || destFolder == null) {
				ErrorReporter.recordError(new NullPointerException("m_folder or m_destfolder is null"));
				return;
			}

			int count = adapt.getCount();
			MultiSelectList.getinstance().getList(index).clear();

			for (int i=0; i<count; i++) {
				FileInfo item = adapter.getItem(i);
				if (item.enabled == true || item.version != 0) {
					continue;
				}

				RecordRowHolder rowHolder = new RecordRowHolder();

				View rowParent = null;
				// Child views exist only for visible rows and are counted from the first visible
				// position; the +1 skips the header. Rows without a view still get a holder with
				// position and text.
				View row = listView.getChildAt(i + 1 - listView.getFirstVisiblePosition());
				if (row != null) {
					rowParent = row;
					rowHolder.rowView = (View) rowParent.findViewWithTag("zika_row_header");
					rowHolder.frame = (FrameLayout) rowParent.findViewWithTag("row_delimiter");
					rowHolder.container = (RelativeLayout) rowParent.findViewWithTag("check_frame");
					rowHolder.imageView = (ImageView) rowParent.findViewWithTag("check_mark_tag");
				}

				rowHolder.position = i;
				rowHolder.titleText = item.label;
				rowHolder.dateText = folder;
				rowHolder.durationText = destFolder;

				String phoneNumber = item.contactName;
				String startDate = item.startTime;
				File inputFile = item.file;

				MultiSelectList.getinstance().getList(index).add(rowHolder);
				// select first unused row and open longpress panel
				if (m_longPressStarted == false) {
					((CallRecorder)getActivity()).showLongpressMenu(item, i, index);
					m_longPressStarted = true;
				}
			}


			if (m_longPressStarted) {
				// With a delay of 0 the runnable still waits until the current message finishes;
				// the adapter then redraws the rows with their new selection.
				handler.postDelayed(selectFirstRunnable, 0);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Ignored until setupAdapter has created an adapter.
	 */
	public void filterRecordings(String filterWord) {
		CallListAdapter adapt = adapter;
		if (adapt != null) {
			adapter.applyFilter(filterWord);
		}
	}

	/**
	 * Creates a new adapter on every call; the FileListData list for this index may still be null
	 * before the first load.
	 */
	public void setupAdapter() {
		// Clears the loading guard, because a fresh adapter reads whatever FileListData currently
		// holds.
		loading = false;

		Log.i("RecListFragment", "DIR LOADED, Setting adapter. Index: "+index+", Folder: "+folder);
		ProgressBar progress = (ProgressBar)rootView.findViewById(R.id.loadingprogress);
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}

		adapter = new CallListAdapter(appContext, index, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnItemLongClickListener(new ItemLongClickListener());
		// Restores the position saved by refreshFolders; both values are 0 before the first
		// refresh.
		listView.setSelectionFromTop(savedPosition, savedOffset);

		// Unlike onDataLoaded, a null list is accepted here and shown as empty.
		if (FileListData.getInstance(index) == null || FileListData.getInstance(index).size() == 0) {
			emptyImage.setVisibility(View.VISIBLE);
		} else {
			emptyImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Drops any active filter; does nothing before the first setupAdapter.
	 */
	public void refreshAdapter() {
		CallListAdapter adapt = adapter;
		if (adapt != null) {
			adapter.resetFilter();
		}
	}
}
