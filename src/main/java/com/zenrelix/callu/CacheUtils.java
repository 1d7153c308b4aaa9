/*
 * Keeps the app's cache directory under 5 MB and copies files. clearCacheIfLarge sums the sizes of
 * the plain files directly inside getCacheDir() and, past the limit, calls delete on every entry
 * there. copyFile is an independent byte-stream copy.
 */
package com.zenrelix.callu;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class CacheUtils {

    // Deletes all files in the app's cache directory once the cache
    // grows beyond the limit.
    static void clearCacheIfLarge(Context context)
    {
        // 5*1024*1024 = 5,242,880 bytes; a total exactly equal to this does not trigger deletion.
        long cacheLimit = 5*1024*1024; // 5MB
        long cacheSize = getCacheSize(context);
        if (cacheSize > cacheLimit)
        {
            deleteCacheFiles(context);
        }
    }

    static void copyFile(File src, File dest) throws IOException
    {
        InputStream in = new FileInputStream(src);
        try
        {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The nested finally blocks close the output first, then the input, even if the
                // copy or the opening of the output throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void deleteCacheFiles(Context context)
    {
        // listFiles returns null when the directory can't be read, and that case is treated as
        // nothing to delete.
        File[] files = (context.getApplicationContext().getCacheDir()).listFiles();
        if (files == null || files.length == 0)
        {
            return;
        }
        for (File f : files){
            f.delete();
        }
    }

    private static long getCacheSize(Context context)
    {
        long cacheSize = 0;
        File[] files = (context.getApplicationContext().getCacheDir()).listFiles();
        if (files == null || files.length == 0)
        {
            return cacheSize;
        }
        for (File f : files){
            // Subdirectories are skipped, so only top-level files count toward the total.
            if (f.isFile()) {
                cacheSize += f.length();
            }
        }
        return cacheSize;
    }
}
