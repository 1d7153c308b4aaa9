/*
 * Limits the number, total size or age of mp3 and wav recordings in one folder, according to user
 * settings. runCleanup reads the settings from the default shared preferences. It lists the
 * folder's audio files newest first through loadFiles and sortFiles, turns each into a RecFileData
 * via CallDataManager, and passes that list to one of three cleaners chosen by the limit type.
 * Each cleaner indexes a six-entry table with the stored option and deletes through FileUtil. The
 * count and size cleaners keep files from index 0, the newest, onward.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MemoryManager {
	private static String TAG = "CallRecorder";
	private String m_folder;
	private Context m_context;
	boolean m_usemm = false;
	FileUtil fu;
	private int mm_type = 1;
	private int mm_option = 0;
	int [] filescount = {10, 50, 100, 200, 500, 1000};
	long [] filesizes = {5242880, 10485760, 52428800, 104857600, 209715200, 524288000};
	int [] days = {7, 14, 30, 60, 90, 180};
	public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;
	private static final int sevenDays = 7 * 24 * 60 * 60 * 1000;
	private static final long tsNewTimestamp = System.currentTimeMillis()
            - sevenDays;
	private ArrayList<RecFileData> FileList;
	private int m_folderindex;

	public MemoryManager(String folder, Context ctx, int folderindex)
	{
		m_folder = folder;
		m_context = ctx;
		m_folderindex = folderindex;
		fu = new FileUtil(ctx);
		
	}

	/**
	 * Type 1 selects a file count, 2 a total size and 3 an age, each with its own option key. Any
	 * other type leaves mm_option unchanged, and runCleanup then calls no cleaner.
	 */
	private void getSettings()
	  {
		  final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
		  m_usemm = prefs.getBoolean("USE_MEMORY_LIMIT", false);
		  mm_type = prefs.getInt("MEMORY_LIMIT_TYPE", 1);
		  if(mm_type == 1)
		  {
			  mm_option = prefs.getInt("FILE_NUMBER_LIMIT_OPTION", 2);
		  }
		  else if(mm_type == 2)
		  {
			  mm_option = prefs.getInt("FILE_SIZE_LIMIT_OPTION", 0);
		  }
		  else if(mm_type == 3)
		  {
			  mm_option = prefs.getInt("FILE_DATE_LIMIT_OPTION", 0);
		  }

	  }

	public boolean runCleanup()	{
		getSettings();
		if(m_usemm == false)
		{
			return false;
		}

		try {
			FileList = new ArrayList<>();
			File[] files = loadFiles();
			int totalsize = 0;
			String timestamp = "";
			if (files != null) {
				int rows = files.length;
				for (int i = 0; i < rows; i++) {
					File file = files[i];
					// Files for which getData returns null are left out of the list, so they are
					// neither counted nor deleted.
					RecFileData rfd = CallDataManager.getInstance()
							.getData(file.getAbsolutePath(), file);
					if (rfd != null) {
						totalsize = totalsize + rfd.size;
						timestamp = rfd.timestamp;
						FileList.add(rfd);
					}
				}
				if (mm_type == 1) {
					cleanbyfilecount(FileList.size());
				} else if (mm_type == 2) {
					cleanbyfilesize(totalsize, FileList.size());
				} else if(mm_type == 3) {
					cleanbydate(timestamp, FileList.size());
				}
			}
			// Every path returns false, whether or not files were deleted.
			return false;
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);

		}
		return false;
	}
	  
	  
	  private void cleanbyfilecount(int rows)
	  {
			try {
				if(mm_option < 0 || mm_option > 5)
				{
					return;
				}
				// Example: option 2 keeps 100 files; with 130 listed, indices 100 to 129, the 30
				// oldest, are deleted.
				int counttoleave = filescount[mm_option];
				if(rows <= counttoleave)
				{
					return;
				}
				int cnt = counttoleave;
				for (int i = cnt; i < rows; i++)
				{
					RecFileData rfd  = FileList.get(i);
					if(rfd != null)
					{
						fu.deleteFile(rfd.file);
					} 
				}
				
				int totalsize = 0;
				
				for (int i = 0; i < cnt; i++)
				{
					RecFileData rfd  = FileList.get(i);
					if(rfd != null)
					{
						totalsize = totalsize + rfd.size;
					} 
				}

			}
			catch (Exception e)
			{
				Log.e(TAG, "", e);
			}	

	  }

		private void cleanbyfilesize(int totalsize, int rows)
		{

			if(mm_option < 0 || mm_option > 5)
			{
				return;
			}
			try {
				long sizetolimit = filesizes[mm_option];
				if(totalsize <= sizetolimit)
				{
					return;
				}
				int cnt = rows;
				long sizeleft = 0L;
				for (int i = 0; i < cnt; i++) {
					RecFileData rfd = FileList.get(i);
					if(rfd != null)
					{
						// The check runs before a file is added, so files are kept until the
						// running total first exceeds the limit, and every later, older file is
						// deleted. Example: the limit is 5,242,880 bytes and the newest-first
						// sizes are 3,000,000, 3,000,000 and 1,000,000. The first two are kept
						// (total 6,000,000) and the third is deleted.
						if(sizeleft > sizetolimit) {
							fu.deleteFile(rfd.file);
						} else
						{
							sizeleft = sizeleft + rfd.size;
						}
					}

				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	  
		private void cleanbydate(String timestamp, int rows)
		{
			if(mm_option < 0 || mm_option > 5)
			{
				return;
			}
			try {
				  int daystocleanat = days[mm_option];
				  int cnt = rows;
				  for (int i = 0; i < cnt; i++)
				  {
					RecFileData rfd  = FileList.get(i);
					if (rfd != null)
					{
						long ts = getdaydifference(rfd.timestamp);

						// The test is strictly greater, so with option 0 (7 days) a file 7 days
						// old is kept and one 8 days old is deleted. A timestamp that does not
						// parse throws, and the catch ends the pass for the remaining files.
						if (ts > daystocleanat) {
							fu.deleteFile(rfd.file);
						}
					}
				  }
			}
			catch (Exception e)
			{
				Log.e(TAG, "", e);
			}	

	  }
		
		private long getdaydifference(String timestampString)
		{
			long timestamp = Long.parseLong(timestampString);
			long now = System.currentTimeMillis();
			Date filedate = new Date(timestamp);
			Date today = new Date(now);
			
			// Both times are turned into whole days since the epoch by integer division, so the
			// result counts UTC midnights passed, not elapsed 24-hour spans. A file from 23:59 UTC
			// is one day old two minutes later.
			long fileday = filedate.getTime() / MILLIS_PER_DAY;
			long today2 = today.getTime() / MILLIS_PER_DAY;

			return today2-fileday;
		}
		
	private RecFileData updateCallData(File f)
	{
		RecFileData rfd = new RecFileData();
		String filename = f.getName();
		String path = f.getAbsolutePath();
		String duration = "0";
		String durationstring = "0";
		String format = "";
		
		rfd.file = f;
		rfd.filename = filename;
		rfd.Phone = filename;
		rfd.duration = duration;
		rfd.durationstring = durationstring;
		rfd.format = format;
		long ts = f.lastModified();
		rfd.timestamp = "" + ts;
		
		if(filename.startsWith("CALLU_", 0))
		{
			String fn = filename;
			String[] data = fn.split("\\_");
			int count = data.length;
			if(count == 4)
			{
				rfd.Phone = data[3];
				int ind = rfd.Phone.length();
				rfd.Phone = rfd.Phone.substring(0,  ind - 4);
				
				rfd.Phone = rfd.Phone.replace("p", "+");
			}
		}

	    return rfd;
	}

	
	public File[] sortFiles(File[] files)
	{
		Arrays.sort(files, new Comparator() {
		    public int compare(Object o1, Object o2) {
		        try{
		        File f1 = (File)o1;
		        File f2 = (File)o2;
		        long time1 = f1.lastModified();
		        long time2 = f2.lastModified();
		        
		        if( time1 > time2){
		            return -1;
		        }else if(time1 < time2){
		            return 1;
		        }else{
		            return 0;
		        }
		        }catch(Exception e){
		        	return 0;
		        }
		    }
		});
		return files;
	}
			
	public File[] loadFiles() {
		File[] kids = null;
		try {
			File home = new File(m_folder);
			FilenameFilter filter = new FilenameFilter() {

				public boolean accept(File dir, String name) {
					String lowercaseName = name.toLowerCase();
					// The match ignores case and needs no dot, so any name ending in mp3 or wav is
					// accepted.
					return (lowercaseName.endsWith("mp3")
							|| lowercaseName.endsWith("wav"));
				}
			};
			
			// listFiles returns null if the folder is missing or unreadable. sortFiles then
			// throws, the catch logs it, and null is returned, which runCleanup checks.
			kids = home.listFiles(filter);
			kids = sortFiles(kids);
			
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		}
		
		return kids;
	}
	
	
}
