/*
 * Keeps the app's cache directory under a size cap and copies files byte for byte.
 * cleanCacheIfNeeded adds up the sizes of the top-level cache files and deletes the directory's
 * entries once the total passes the cap.
 */
package com.zenrelix.callu;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class CacheUtil {
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; the total must be strictly greater than this to trigger a
     * clean.
     */
    private static final long MAX_CACHE_SIZE = 5 * 1024 * 1024;

    static void cleanCacheIfNeeded(Context context) {
        long size = getCacheSize(context);
        if (size > MAX_CACHE_SIZE) {
            cleanCache(context);
        }
    }

    private static long getCacheSize(Context context) {
        Context appCtx = context.getApplicationContext();
        final File[] files = appCtx.getCacheDir().listFiles();
        if (files == null || files.length == 0) {
            return 0;
        }
        long length = 0;
        for (File file : files) {
            // Subdirectories are skipped, so their contents do not count toward the total.
            if (!file.isFile()) {
                continue;
            }
            length += file.length();
        }
        return length;
    }

    private static void cleanCache(Context context) {
        Context appCtx = context.getApplicationContext();
        final File[] files = appCtx.getCacheDir().listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            // The delete result is ignored, so entries that cannot be removed stay in place.
            file.delete();
        }
    }

    static void copyFile(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // len bytes actually read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The nested finally blocks close the output before the input, and the input is
                // still closed if opening the output throws.
                out.close();
            }
        } finally {
            in.close();
        }

    }
}
