/*
 * Keeps three in-memory lists of string IDs, one per key in Prefs, and stores them in the default
 * shared preferences as comma-separated text. Callers get the single instance and call loadlists
 * or initFirstTime before savelist. Saving happens only once the lists are marked loaded and
 * something has changed. The record type setting is read and written directly, without the lists.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrelix.lib.util.SharedPreferencesCompat;

import java.util.ArrayList;

public class ContactList {
	

	/**
	 * Replaced on every getinstance call, so preference access uses the most recently passed
	 * context.
	 */
	private static Context m_context = null;
	
	final static String rec_type_key ="rec_type";
	
	/**
	 * Indexes 0 to 2 match both selected_list and the listid argument.
	 */
	final static String[] Prefs = {"all_contact_list", "contact_contact_list", "unknown_contact_list"};
	 
	// singleton
	private static ContactList cl = null;
	
	private ArrayList<String>[] selected_list = new ArrayList[3];
	private boolean listloaded = false;
	private boolean dataChanged = false;
	
	public static ContactList getinstance(Context c) {
		m_context = c;
		if (cl == null) {
			cl = new ContactList();
		}
		return cl;
	}
	
	ContactList() {
		selected_list[0] = new ArrayList<String>();
		selected_list[1] = new ArrayList<String>();
		selected_list[2] = new ArrayList<String>();		
	}
	
	/**
	 * Linear search; a listid outside 0..2 gives false.
	 */
	public boolean isinlist(String id, int listid) {
		boolean result = false;
		
		if (listid >= 0 && listid <= 2) {
			int index = selected_list[listid].indexOf(id);
			if (index >= 0) {
				result = true;
			}
		}
		return result;
	}
	/**
	 * Out-of-range lists and duplicate IDs are ignored, and only a real insertion marks the data
	 * as changed.
	 */
	public void addtolist(String id, int listid) {
		if (listid >= 0 && listid <= 2) {
			if (!isinlist(id, listid)) {
				selected_list[listid].add(id);
				dataChanged = true;
			}
		}
	}
	public void removefromlist(String id, int listid) {
		if (listid >= 0 && listid <= 2) {
			selected_list[listid].remove(id);
			// Set even when the id was not present, so a later savelist rewrites all three keys.
			dataChanged = true;
		}		
	}
	
	/**
	 * Runs only once and appends to the current contents, so IDs added before loading stay
	 * alongside the stored ones.
	 */
	public void loadlists() {
		if (!listloaded) {
			dataChanged = false;
			for (int k=0; k<3; k++) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_context);
				String text = sp.getString(Prefs[k], "");	
				if (text.length() > 0) {
					// split drops trailing empty strings, so "12,34," written by savelist reads
					// back as 12 and 34.
					String[] result = text.split("\\,");
					for (int i = 0; i < result.length; i++) {
						selected_list[k].add(result[i]);
					}
				}
			}
			listloaded = true;
		}
	}
	
	public void savelist() {
		if (listloaded && dataChanged) {			
			dataChanged = false;
			for (int k=0; k<3; k++) {
				// Builds text such as "12,34," with a trailing comma; an empty list stores "".
				String strlist = "";
				for (int i=0; i < selected_list[k].size(); i++) {
					String id = selected_list[k].get(i);
					strlist += id;
					strlist += ",";
				}
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_context);
			    SharedPreferences.Editor spe = sp.edit();				    
				spe.putString(Prefs[k], strlist);
				
				SharedPreferencesCompat.apply(spe);
			}
		}
	}
	
	/**
	 * Marks the lists as loaded without reading them, so savelist can still write later changes.
	 */
	public void initFirstTime() {		
		listloaded = true;	
	}
	
	public String loadrectype() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_context);
		// Gives "999" when no value has been saved.
		String text = sp.getString(rec_type_key, "999");
		return text;
	}
	
	public void saverectype(String value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_context);
	    SharedPreferences.Editor spe = sp.edit();				    
		spe.putString(rec_type_key, value);
		SharedPreferencesCompat.apply(spe);
	}
}
