/*
 * Shows one tab of recorded calls: 0 for the default storage folder, 1 for favorites. It binds a
 * FileAdapter to a list that has a header row, opens the player on a click, and handles selection
 * on a long press. The tab's files come from a LoadFilesTaskFragment, and dataLoaded or
 * setfileadapter takes them when loading ends. The index, top and dirloading fields carry scroll
 * position and loading state across those calls. Toolbar, search box and quick-return toolbar are
 * wired in onCreateView, which must run before the refresh and selection methods because they use
 * fileList, root and m_adapter.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.zenrelix.quickreturn.ListViewScrollTracker;
import com.zenrelix.quickreturn.QuickReturnHandler;
import com.zenrelix.quickreturn.TouchableListView;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;

public class RecListFragment extends Fragment implements IPendingTask, TouchableListView.Callbacks{
	static final String TAG = "RecListFragment";
	private Context m_context;
	public FileAdapter m_adapter;
	public TouchableListView fileList = null;
    /**
     * First visible position seen by the previous onScroll call, used to detect jumps of more than
     * one row.
     */
    private int lastvisibleitem = 0;
	/**
	 * Tab index taken from the arguments; setFolders maps only 0 and 1 to folders, so any other
	 * value leaves m_folder and m_destfolder unset.
	 */
	int m_index = 0;
	View root = null;
	String m_folder;
	String m_destfolder;
	/**
	 * Set while a directory load is under way, so RefreshFolders(false, ...) does not start a
	 * second load; cleared by setfileadapter and dataLoaded.
	 */
	private boolean dirloading = false;
    ImageButton btn_refresh, btn_search, btn_searchback, btn_searcclear, btn_rec, btn_recordsettings, btn_theme, btn_memory;
    public EditText ed_search;
    public LinearLayout ll_buttonsholder;
    public RelativeLayout  rl_searchholder;
    private QuickReturnHandler quickReturnHandler;
    private ListViewScrollTracker mScrollTracker;
	private int previousposition;
	private Handler mHandlerPost = new NotificationHandler(this);
    ImageView emptyList;
    View overlayParent;
	 /**
	  * Scroll position saved by RefreshFolders: the first visible list position and that row's top
	  * offset in pixels. setfileadapter restores the list to it.
	  */
	 int index = 0, top = 0;

    View.OnClickListener dotsSelect = new View.OnClickListener(){
        public void onClick(View v){
            try {
                // find the views
                RecItemViewHolder viewHolder = (RecItemViewHolder)v.getTag();
                // The list has a header view at position 0, so the adapter index plus 1 gives the
                // list position that invokeSelectItem expects; it subtracts the 1 again.
                int itemId = viewHolder.position +1;
                RecFileData fd = m_adapter.getItem(viewHolder.position);

                invokeSelectItem(fd, viewHolder.callRowHolder, itemId, true);
            }
            catch ( Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    };


	/**
	 * Factory method to generate a new instance of the fragment given an index.
	 */
	public static RecListFragment newInstance(int index) {
		// The index is stored in the arguments rather than a field, so onCreateView can read it
		// from getArguments().
		RecListFragment f = new RecListFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

    public void setSearch(String search){
        // Calls made before onCreateView has built the adapter are ignored.
        if ( m_adapter != null ){
            m_adapter.setSearch(search);
        }
    }

    public void stopSearch() {
        if ( m_adapter != null ){
            m_adapter.stopSearch();
        }
    }

	public void setSyncStatus(int index, int status) {
			// Both arguments are ignored; the list is only redrawn so the rows pick up status from
			// their data.
			m_adapter.notifyDataSetChanged();
	}

	public void RemoveItem(int n)
	{

		try {
            // n is an adapter index. Index 0 is skipped because the item before it is read as a
            // possible header.
            if (n> 0) {
                RecFileData fd;
                RecFileData fdnext = null;
                fd = m_adapter.getItem(n - 1);
                if (m_adapter.getCount() > n + 1) {
                    fdnext = m_adapter.getItem(n + 1);
                }
				// fd and fdnext were read before this removal, so they are the neighbours in the
				// old indexing. Example: rows header, A, header, B; RemoveItem(1) reads the header
				// at 0 and the header at 2, removes A, then removes the first header because it
				// has no items left.
				m_adapter.remove(m_adapter.getItem(n));

                // if the header is orphaned remove it too
                if (fd != null & fd.isheader && (fdnext==null || fdnext.isheader)) {
                    m_adapter.remove(fd);
                }
            }
			m_adapter.getCount();
			m_adapter.notifyDataSetChanged();

		}
		catch (Exception ex){
			Log.e(TAG, "Error in setting adapter:", ex);
		}
	}

    /**
     * position is a list position that counts the header row, so position - 1 is the adapter
     * index. The tagged sub-views of row v are handed to the adapter along with the file data, so
     * the adapter can restyle the row's check mark and delimiter.
     */
    private boolean invokeSelectItem(RecFileData fd,  View v, int position, boolean manual){
        ListItemRecFileData lid = new ListItemRecFileData();
        View f1 = v.findViewWithTag("zika_row_header");
        FrameLayout del1 = (FrameLayout) v.findViewWithTag("row_delimiter");
        RelativeLayout cf1 =  (RelativeLayout)v.findViewWithTag("check_frame");
        ImageView cm1 = (ImageView)v.findViewWithTag("check_mark_tag");

        lid.viewHolder = f1;
        lid.delimiter = del1;
        lid.checkHolder = cf1;
        lid.checkMark = cm1;
        lid.position = position - 1;
        lid.filename = fd.filename;
        // Rows with no contact name show the phone number instead.
        if (fd.name != null && fd.name.length() > 0) {
            lid.name = fd.name;
        } else {
            lid.name = fd.Phone;
        }
        lid.folder = m_folder;
        lid.destfolder = m_destfolder;
        lid.Phone = fd.Phone;
        lid.date = fd.timestamp;
        lid.file = fd.file;
        // When the adapter reports the item as not selected, all visible rows are redrawn on the
        // UI thread so earlier highlights are cleared.
        boolean isselected = m_adapter.selectItem(position - 1, lid);
        if(!isselected){
            //refresh selected views
            FragmentActivity a = this.getActivity();
            a.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    if ( fileList != null ) {
                        fileList.invalidateViews();
                    }
                }

            });
        }
        // The activity decides the final result, so the caller returns what
        // CallRecorder.setNewSelectedItem reports.
        return ((CallRecorder)getActivity()).setNewSelectedItem(fd, position-1, m_index);



    }
	/**
	 * Common path for a long press and for a click while the menu is active. It resolves the row's
	 * data and rejects ad rows and headers with false.
	 */
	private boolean setNewSelectedItem(AdapterView<?> arg0, View v,
			int position, long id) {

		try {
			RecFileData fd = (RecFileData) arg0.getItemAtPosition(position);
			if (fd.isAd > 0 || fd.isheader) {
				return false;
			}

            boolean result = invokeSelectItem(fd, v, position, false);
            return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Replaces this tab's multi-selection with every item that is not a header or an ad. Only rows
	 * that are on screen get their views attached.
	 */
	public void selectAll() {
		try {
			if ( m_adapter == null ) {
				return;
			}
			int i =0;
			int ritem = 0;
			int itemcount = m_adapter.getCount();
            // Cleared even when the list then turns out to have no selectable rows.
            MultiSelectList.getinstance().getList(m_index).clear();
			int firstid = -1;

			for(i=0; i < itemcount; i= i + 1) {
				RecFileData fdx = m_adapter.getItem(i);
				if ( fdx.isheader || fdx.isAd != 0) {
					continue;
				}
				ListItemRecFileData lid = new ListItemRecFileData();
				// getChildAt counts only attached rows, starting at the first visible one. The + 1
				// for the header gives the list position of item i, from which the first visible
				// position is taken away. Rows with no child view carry only their data fields.
				View v = this.fileList.getChildAt(i+1 - this.fileList.getFirstVisiblePosition());
				if ( v != null ) {
					View f1 = v.findViewWithTag("zika_row_header");
					FrameLayout del1 = (FrameLayout) v.findViewWithTag("row_delimiter");
					RelativeLayout cf1 =  (RelativeLayout)v.findViewWithTag("check_frame");
					ImageView cm1 = (ImageView)v.findViewWithTag("check_mark_tag");

					lid.viewHolder = f1;
					lid.delimiter = del1;
					lid.checkHolder = cf1;
					lid.checkMark = cm1;
				}
				lid.position = i;
				lid.filename = fdx.filename;
				lid.folder = m_folder;
				lid.destfolder = m_destfolder;
				lid.Phone = fdx.Phone;
				lid.date = fdx.timestamp;
				lid.file = fdx.file;
				MultiSelectList.getinstance().getList(m_index).add(lid);
				// the first selectable item becomes the selected one
				if ( firstid == -1 ) {
					firstid = i;
					((CallRecorder)getActivity()).setNewSelectedItem(fdx, i, m_index);
					ritem = 1;
				}
			}

            // Only when at least one row was selected: the follow-up call is queued with no delay,
            // and the adapter redraws the check marks.
            if ( ritem != 0 ) {
                mHandlerPost.postDelayed(loadAsync, 0);

                m_adapter.notifyDataSetChanged();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }	
	
	/**
	 * Sends the activity a selection update with null data and position 1 for this tab. It is
	 * queued by selectAll after the first row has been reported.
	 */
	final Runnable loadAsync = new Runnable(){
		  public void run() {
			  ((CallRecorder)getActivity()).setNewSelectedItem(null, 1, m_index);
		  }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	/**
	 * Tab 0 moves items from the default location to favorites, and tab 1 the other way, so the
	 * two folders swap roles.
	 */
	private void setFolders() {
		// Set folders
		if ( m_index == 0 ) {
			m_folder = MainAppData.getInstance().getDefaultStorageLocation();
			m_destfolder = MainAppData.getInstance().getFavoritesStorageLocation();
		}
		else if ( m_index == 1 ) {
			m_folder = MainAppData.getInstance().getFavoritesStorageLocation();
			m_destfolder = MainAppData.getInstance().getDefaultStorageLocation();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {

        // Order matters here: fileList and the header must exist before the adapter is set, and
        // m_index and m_context must be set before setfileadapter runs at the end.
        root = inflator.inflate(R.layout.call_log_new, null);
        RelativeLayout backLayout = (RelativeLayout)root.findViewById(R.id.call_log_back);
        backLayout.setBackgroundColor(MainAppData.getInstance().getSecondaryLightColor());

		fileList = (TouchableListView) root.findViewById(R.id.play_file_list);

        quickReturnHandler = new QuickReturnHandler();
        mScrollTracker = new ListViewScrollTracker(fileList);

        // add header
        View headerView = inflator.inflate(R.layout.header_item, null);
        // Because of this header, list positions are adapter indices plus 1 throughout this class.
        fileList.addHeaderView(headerView);


        fileList.setCallbacks(this);

        final LinearLayout llholder = (LinearLayout)root.findViewById(R.id.toolbar_holder);
        ll_buttonsholder = (LinearLayout)root.findViewById(R.id.buttons_holder);

        rl_searchholder = (RelativeLayout)root.findViewById(R.id.search_holder);

        btn_searchback = (ImageButton)root.findViewById(R.id.button_search_back);
        btn_searchback.setOnClickListener(searchActions);
        btn_searcclear = (ImageButton)root.findViewById(R.id.button_search_clear);
        btn_searcclear.setOnClickListener(searchActions);
        btn_refresh = (ImageButton)root.findViewById(R.id.button_refresh);
        btn_refresh.setOnClickListener(toolbarActions);
        btn_search = (ImageButton)root.findViewById(R.id.button_search);
        btn_search.setOnClickListener(toolbarActions);
        btn_recordsettings = (ImageButton)root.findViewById(R.id.button_rec);
        btn_recordsettings.setOnClickListener(toolbarActions);
        btn_memory = (ImageButton)root.findViewById(R.id.button_memory);
        btn_memory.setOnClickListener(toolbarActions);
        btn_theme = (ImageButton)root.findViewById(R.id.button_theme);
        btn_theme.setOnClickListener(toolbarActions);

        final EditText ed_searchfinal = (EditText)root.findViewById(R.id.search_edit);
        ed_search = ed_searchfinal;

        // search as the text changes
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // The activity receives the full current text on each change, including the empty
                // string after a clear.
                String newText = ed_searchfinal.getText().toString();
                ((CallRecorder)getActivity()).search(newText);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing to do in here
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do in here
            }

        });

        // Runs on every layout pass, so the quick-return handler always has the toolbar's current
        // height.
        llholder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
                quickReturnHandler.init(llholder, llholder.getHeight());
            }
        });
        emptyList = (ImageView) root.findViewById(R.id.empty_list);

		m_index = getArguments().getInt("index");

        setFolders();


		m_context = getActivity().getApplicationContext();
		fileList.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int first, int visible, int total) {
				
				// Jumping by more than one row between scroll callbacks, for example from first 3
				// to first 7, clears CallRecorder.lp_menu_showing. Scrolling one row at a time
				// leaves it set.
				int delta = 	Math.abs(lastvisibleitem - first);
				if ( delta > 1 ) {
					CallRecorder.lp_menu_showing = false;
				}
				lastvisibleitem = first;
                try {
					// Converts the change in visible rows into a pixel offset and feeds it to the
					// quick-return toolbar.
					int mScrollY = mScrollTracker.calculateIncrementalOffset(first, visible);
					RecListFragment.this.onDetailScroll(mScrollY);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}
		});

		setfileadapter();

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "CallLog onResume about to load recording list again, does this work?, index:" + m_index);
			// Reloads when the activity reports new recordings, when no cached list exists for
			// this tab, or when that list is marked dirty.
			if ( 	CallRecorder.newrecordings ) {
			Log.i(TAG, "CallLog Refreshing Folder, new recordings");
			this.RefreshFolders(false, true);
			}
			else {
				ArrayList<RecFileData> list;
				list = FileListData.getInstance(m_index);
				if ( list == null ) {
					this.RefreshFolders(false, true);
				}
				else {
					boolean dirty = FileListData.getdataDirty(m_index);
					if(  dirty == true ) {
						this.RefreshFolders(false, true);
					}
					else{
						// Cached data is still valid, so the list is kept, and only the
						// multi-selection and the open menu are reset.
						MultiSelectList.getinstance().getList(m_index).clear();
                        if (CallRecorder.lp_menu_active) {
                            ((CallRecorder)getActivity()).CloseLPMenu( 0,0,0);
                        }

					}
				}
			}
		
	}


	/**
	 * recordings == true skips the in-progress check, so a load can start even while another is
	 * running. The current scroll position is saved first so setfileadapter can restore it.
	 */
	public void RefreshFolders(boolean recordings, boolean showLoader) {
		try{

			// is dir loading ongoing already
			if (recordings == false ) {
				if(dirloading)
				{
					Log.i(TAG, "Refresh all from Service, DIR LOADING ALREADY, returning...");
					return;
				}
			}
			index=fileList.getFirstVisiblePosition();
			View vx = fileList.getChildAt(0);
			top = (vx == null) ? 0 : vx.getTop();
			dirloading = true;
			setFolders();
            FragmentActivity activity = getActivity();
            if ( activity == null) {
                return;
            }
            FragmentManager fm = activity.getSupportFragmentManager();
			// Reuses one task fragment, found by its tag, across calls. commitAllowingStateLoss
			// lets the add go through even after the activity has saved its state.
			LoadFilesTaskFragment loadingScreenFragment = (LoadFilesTaskFragment)fm.findFragmentByTag("LoadFilesTaskFragment");
			if ( loadingScreenFragment == null ) {
				loadingScreenFragment = new LoadFilesTaskFragment();
                fm.beginTransaction().add(loadingScreenFragment, "LoadFilesTaskFragment").commitAllowingStateLoss();
			}
			loadingScreenFragment.loadFiles( m_index, m_folder);
		}
		catch(Exception e){
			Log.e(TAG, "Error in RefreshFolders:", e);
		}
	}

	public void setfileadapter() {
		// Ends a load: it clears the loading flag, hides the progress bar and builds a fresh
		// adapter for this tab's data.
		dirloading = false;
		
		Log.i(TAG, "DIR LOADED, Setting adapter. Index: " + m_index + ", Folder: " + m_folder );
		
        // hide the loading indicator
		ProgressBar cbl = (ProgressBar)root.findViewById(R.id.loadingprogress);
		if ( cbl != null ) {
			  cbl.setVisibility(View.GONE);
		}

			m_adapter = new FileAdapter(m_context, m_index, this);
		fileList.setAdapter(m_adapter);
		fileList.setOnItemClickListener(new CallItemClickListener());
		fileList.setOnItemLongClickListener(new CallItemLongClickListener());

        // Restores the position and pixel offset saved by RefreshFolders. Both are 0 before the
        // first refresh.
        fileList.setSelectionFromTop(index, top);

        // The empty-list image shows only when a cached list exists and holds no items; a missing
        // list hides it.
        if ( FileListData.getInstance(m_index) != null && FileListData.getInstance(m_index).size() == 0) {
            emptyList.setVisibility(View.VISIBLE);
        } else {
            emptyList.setVisibility(View.GONE);
        }
	}


    View.OnClickListener searchActions =new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_search_back) {
                ((CallRecorder)getActivity()).toogleSearch(false);
            } else if (v.getId() == R.id.button_search_clear) {
                // Setting the text fires the TextWatcher, which runs a search with the empty
                // string.
                ed_search.setText("");
            }
        }
    };

    View.OnClickListener toolbarActions =new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // The refresh button selects all items; it does not reload the folder.
            if (v.getId() == R.id.button_refresh) {
                selectAll();
            } else if (v.getId() == R.id.button_search) {
                ((CallRecorder) getActivity()).toogleSearch(true);
            } else if (v.getId() == R.id.button_rec) {
                ((CallRecorder)getActivity()).switchContent(new SettingsFragment());
            }else if (v.getId() == R.id.button_rec) {
                ((CallRecorder)getActivity()).switchContent(new SettingsFragment());
            } else if (v.getId() == R.id.button_memory) {
                ((CallRecorder)getActivity()).switchContent(new MemorySettingsFragment());
            } else if (v.getId() == R.id.button_theme) {
                ((CallRecorder)getActivity()).insertThemePicker();
            }
        }
    };

	/**
	 * Unlike setfileadapter, this keeps the existing adapter and only tells it that new data has
	 * arrived.
	 */
	public void dataLoaded() {
		this.dirloading = false;
		Log.e(TAG, "DATA LOADED. Index: " + this.m_index + ", Folder: " + m_folder );
		m_adapter.dataLoaded();
		ProgressBar cbl = (ProgressBar)root.findViewById(R.id.loadingprogress);
		if ( cbl != null ) {
			  cbl.setVisibility(View.GONE);
		}

        if ( FileListData.getInstance(m_index).size() == 0) {
            emptyList.setVisibility(View.VISIBLE);
        } else {
            emptyList.setVisibility(View.GONE);
        }
	}

    // selects the item while the lp_menu is active, otherwise opens the player
    private class CallItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            if (CallRecorder.lp_menu_active) {
                RecListFragment.this.setNewSelectedItem(arg0, arg1, position, arg3);
                return;
            } else {

                RecFileData fdx = (RecFileData) arg0.getItemAtPosition(position);
                if (fdx == null) {
                    return;
                }
                Log.w( TAG, "CallLog just got an item clicked: " + fdx.filename );
                // The file's path is rebuilt from the tab's folder and the stored file name.
                File file = new File( m_folder +"/" + fdx.filename );
                Intent intent1 = new Intent(getActivity().getApplicationContext(), CallPlayer.class);
                intent1.setData(Uri.fromFile(file));
                try {
                    // The timestamp is parsed as milliseconds. If parsing fails, the catch skips
                    // every extra, and the player still starts with only the file URI.
                    intent1.putExtra("date", new Date(Long.parseLong(fdx.timestamp)).toLocaleString() );
                    intent1.putExtra("phone", fdx.Phone );
                    intent1.putExtra("name", fdx.name );
                    intent1.putExtra("userid", fdx.user_id );

                    intent1.putExtra("duration", fdx.durationstring );
                    intent1.putExtra("intduration", fdx.duration );
                    intent1.putExtra("filename", fdx.filename);
                    intent1.putExtra("ct", fdx.type );
                    intent1.putExtra("size", "" + fdx.size);
                    intent1.putExtra("format", fdx.format );
                    intent1.putExtra("index", m_index );
                    intent1.putExtra("fullpath", file.getAbsolutePath());
                    intent1.putExtra("folder", m_folder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(intent1);
                // Called right after startActivity so the slide-up animation applies to this
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        }
    }



	
	private class CallItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// The selection result is returned, which tells the list whether the long
					// press was handled.
					return RecListFragment.this.setNewSelectedItem(arg0, arg1, position, arg3);
		}
	}

    public void onDetailTouchChanged(boolean touched) {
        // While a finger is down the toolbar does not settle; it settles again on up or cancel.
        quickReturnHandler.setSettleEnabled(!touched);
    }

    public void onDetailScroll(int scroll) {
        quickReturnHandler.onScrollChanged(scroll);
    }

    @Override
    public void onDownMotionEvent() {
        onDetailTouchChanged(true);
    }

    @Override
    public void onUpOrCancelMotionEvent() {
        onDetailTouchChanged(false);

    }

    @Override
    public void onPendingTaskStatus(int taskid, int status, int level) {

    }
}
