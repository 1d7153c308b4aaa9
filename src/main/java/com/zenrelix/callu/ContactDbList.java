/*
 * Keeps a per-contact selection flag in three SQLite tables, chosen by a list id of 0, 1 or 2,
 * plus a recording-type string in the default shared preferences. isinlist reads a contact's flag
 * and, when the contact has no row, inserts one through addtolist with a default that depends on
 * the list; isunchecked only reports an explicitly cleared flag. Each database method gets its
 * database through a new CallDbHelper and logs exceptions to Crashlytics instead of throwing them.
 * The preference methods use the Context last passed to getinstance, so getinstance must run
 * before them.
 */
package com.zenrelix.callu;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.zenrelix.lib.util.SharedPreferencesCompat;

public class ContactDbList {
	private static ContactDbList instance = null;
	/**
	 * Replaced on every getinstance call, even when the instance already exists.
	 */
	private static Context m_context = null;
	static final String rec_type_key= "rec_type";

	public static ContactDbList getinstance(Context con) {
		m_context = con;

		if (instance == null) {
			instance = new ContactDbList();
		}

		return instance;
	}

	/**
	 * A listId outside 0 to 2 changes nothing; newvalue is written into the SQL text as an int,
	 * while sender is bound as a parameter.
	 */
	public void updateSelected(String sender, int listId, int newvalue) {
		try {
			CallDbHelper smsDbHelper = new CallDbHelper(CallRecorderApp.getInstance());
        	SQLiteDatabase db = smsDbHelper.getDbInstance();
        	
        	if (listId == 0) {
        		db.execSQL("UPDATE all_contact_list SET selected = " + newvalue + " WHERE userid = ?", new Object[]{sender});
        	}
        	else if (listId == 1) {
        		db.execSQL("UPDATE contact_contact_list SET selected = " + newvalue + " WHERE userid = ?", new Object[]{sender});
        	}
        	else if (listId == 2) {
        		db.execSQL("UPDATE unknown_contact_list SET selected = " + newvalue + " WHERE userid = ?", new Object[]{sender});
        	}
		}
		catch (Exception e) {
	        e.printStackTrace();
			Crashlytics.logException(e);	        
		}		
	}

	/**
	 * Returns true only when a row exists with selected = 0, so a contact with no row gives false;
	 * a listid outside 0 to 2 leaves mcur null, and the resulting exception is logged before false
	 * is returned.
	 */
	public boolean isunchecked(String sender, int listid) {
		Cursor mcur = null;
		try {
			boolean result = false;
			CallDbHelper smsDbHelper = new CallDbHelper(
					CallRecorderApp.getInstance());
			SQLiteDatabase db = smsDbHelper.getDbInstance();
			if (listid == 0) {
				String sql = "SELECT * FROM all_contact_list WHERE userid = ? AND selected = 0";
				mcur = db.rawQuery(sql, new String[]{String.valueOf(sender)});
			}
			else if (listid == 1) {
				String sql = "SELECT * FROM contact_contact_list WHERE userid = ? AND selected = 0";
				mcur = db.rawQuery(sql, new String[]{String.valueOf(sender)});	    		
			}
			else if (listid == 2) {
				String sql = "SELECT * FROM unknown_contact_list WHERE userid = ? AND selected = 0";
				mcur = db.rawQuery(sql, new String[]{String.valueOf(sender)});	    		
			}    		
			
			int count = mcur.getCount();
	        if (count > 0) {
	        	 result = true;    		        		
			} 
	        return result;
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		} finally {
			if (mcur != null) {
				mcur.close();
			}
		}
		return false;
	}
	
	
	//Return current call record setting
	public boolean isinlist(String sender, int listid) {
		Cursor mcur = null;
    	boolean result = false;
		try {
			CallDbHelper smsDbHelper = new CallDbHelper(
					CallRecorderApp.getInstance());
			SQLiteDatabase db = smsDbHelper.getDbInstance();
    		if (listid == 0) {
	    		String sql = "SELECT * FROM all_contact_list WHERE userid = ?";
	    		mcur = db.rawQuery(sql, new String[]{String.valueOf(sender)});	    		
    		}
    		else if (listid == 1) {
	    		String sql = "SELECT * FROM contact_contact_list WHERE userid = ?";
	    		mcur = db.rawQuery(sql, new String[]{String.valueOf(sender)});	    		
    		}
    		else if (listid == 2) {
	    		String sql = "SELECT * FROM unknown_contact_list WHERE userid = ?";
	    		mcur = db.rawQuery(sql, new String[]{String.valueOf(sender)});	    		
    		}
    		

			// Only the first matching row's selected value is read.
			int recordrec = 0;

	        int count = mcur.getCount();
	        if (count > 0) {
	        	mcur.moveToFirst(); 
	            int selcol = mcur.getColumnIndex("selected");    
	            recordrec = mcur.getInt(selcol);
				if (recordrec == 1) {
					result = true;
				}
			}
			else {
				//If the sender isn't in the DB we want to add him
				if (listid == 0) {
					addtolist(sender, listid, 1);
				}
				else if (listid == 1) {
					addtolist(sender, listid, 1);
				}
				else if (listid == 2) {
					addtolist(sender, listid, 0);
				}
				//New entries of the first two lists start out selected
				if (listid == 0 || listid == 1) {
					result = true;
				}
    		}    		
		}

		catch (Exception e) {
	        e.printStackTrace();
			Crashlytics.logException(e);	        
		}
		 finally {
			if (mcur != null) {
				mcur.close();
			}
		}
		
    	return result;		
	}
	
	
	/**
	 * Removes every row from all three tables but keeps the tables themselves.
	 */
	public synchronized void deleteLists() {
		try {
			CallDbHelper smsDbHelper = new CallDbHelper(
					CallRecorderApp.getInstance());
			SQLiteDatabase db = smsDbHelper.getDbInstance();
			db.delete("all_contact_list", null, null);
			
			db.delete("contact_contact_list", null, null);
			
			db.delete("unknown_contact_list", null, null);
		}

		catch (Exception e) {
	        e.printStackTrace();
			Crashlytics.logException(e);	        
		}	
	}
	
	//Add sender in call list
	public synchronized void addtolist(String sender, int listId, int selected_value) {
		try {
			// sender must parse as an int; a value such as "+1555" throws NumberFormatException,
			// which is caught below, so nothing is inserted.
			int id =Integer.parseInt(sender);
			CallDbHelper smsDbHelper = new CallDbHelper(
					CallRecorderApp.getInstance());
			SQLiteDatabase db = smsDbHelper.getDbInstance();

			if (listId == 0) {
	    		ContentValues values = new ContentValues();
	    		values.put("userid", id);
	    		values.put("selected", selected_value);
	    		db.insert("all_contact_list", null, values);    		
			}	
			else if (listId == 1) {
	    		ContentValues values = new ContentValues();
	    		values.put("userid", id);
	    		values.put("selected", selected_value);
	    		db.insert("contact_contact_list", null, values);    		
			}
			else if (listId == 2) {
	    		ContentValues values = new ContentValues();
	    		values.put("userid", id);
	    		values.put("selected", selected_value);
	    		db.insert("unknown_contact_list", null, values);    		
			}
			
		}

		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}

	public String loadrectype() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(m_context);
		// Falls back to "999" when no value has been saved.
		String type = settings.getString(rec_type_key, "999");
		return type;
	}

	public void saverectype(String value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(m_context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(rec_type_key, value);
		SharedPreferencesCompat.apply(editor);
	}
	
	
}
