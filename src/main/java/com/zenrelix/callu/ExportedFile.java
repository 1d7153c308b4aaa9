/*
 * Pairs a File with the name to show for it; both fields start null.
 */
package com.zenrelix.callu;

import java.io.File;

public class ExportedFile {
	public String displayName;
	
	public File file;
	
}
