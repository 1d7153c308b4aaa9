/*
 * Carries one recording's metadata and converts it to and from a ';'-separated line. toString
 * writes eight fields (contact name, number, start, end, path, duration, note and size), each
 * followed by ';', and the String constructor reads them back. The remaining fields are not part
 * of that line.
 */
package com.zenrelix.callu;

import java.io.File;

public class FileInfo {

	public File file;
	public boolean verified = false;
	public String name = "";
	public String label = "";
	public String folder = "";
	public String contactName = "";
	public String phoneNumber = "";
	public String email = "";
	public String startTime = "";
	public String endTime = "";
	public String source = "";
	/** The call's direction as the phone listener stores it, e.g. "inc". */
	public String callType = "";
	public String path = "";
	public int durationSeconds = 0;
	public String note = "";
	public int sizeKb = 0;
	public boolean enabled;
	public int version;


	public FileInfo() {}

	/**
	 * Lines with fewer than seven fields leave every default in place. Parsing stops at the first
	 * exception, such as a non-numeric duration, and keeps the fields already set.
	 */
	public FileInfo(String str) {
		try {
			String[] fields = str.split("\\;");
			if (fields.length < 7) {
				return;
			}

			if (fields[0] != null  && fields[0].length() > 0) {
				contactName = fields[0];
			}

			if (fields[1] != null  && fields[1].length() > 0) {
				phoneNumber = fields[1];
			}

			if (fields[2] != null  && fields[2].length() > 0) {
				startTime = fields[2];
			}

			if (fields[3] != null  && fields[3].length() > 0) {
				endTime = fields[3];
			}

			if (fields[4] != null  && fields[4].length() > 0) {
				path = fields[4];
			}

			if (fields[5] != null  && fields[5].length() > 0) {
				String duration = fields[5];
				if (duration != null && duration.length() > 0) {
					durationSeconds = Integer.parseInt(duration);
				}

			}

			// A note containing ';' spans fields 6 up to the one before the size.
			int sizeIndex = Math.max(7, fields.length - 1);
			// Example: 'A;1;s;e;p;30;hi;there;120;' splits to nine fields, because split drops the
			// trailing empty one. sizeIndex is 8, the note becomes 'hi;there' and sizeKb is 120.
			// With only seven fields, index 7 is out of range, so the note is kept and sizeKb
			// stays 0.
			StringBuilder noteBuilder = new StringBuilder(fields[6]);
			for (int i = 7; i < sizeIndex; i++) {
				noteBuilder.append(';').append(fields[i]);
			}
			if (noteBuilder.length() > 0) {
				note = noteBuilder.toString();
			}


			if (fields[sizeIndex] != null  && fields[sizeIndex].length() > 0) {
				String sizeString = fields[sizeIndex];
				if (sizeString != null && sizeString.length() > 0) {
					sizeKb = Integer.parseInt(sizeString);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		String str = "";
		str += contactName;
		str += ";";

		str += phoneNumber;
		str += ";";

		str += startTime;
		str += ";";

		str += endTime;
		str += ";";

		str+= path;
		str += ";";

		str += durationSeconds;
		str += ";";

		str += note;
		str += ";";

		str += sizeKb;
		str += ";";

		return str;
	}

}
