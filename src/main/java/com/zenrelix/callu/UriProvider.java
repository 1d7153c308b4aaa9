/*
 * Produces a content Uri for sharing a file through FileProvider. It falls back when getUriForFile
 * throws IllegalArgumentException for a file outside the provider's configured paths. Before
 * Android N the fallback is a plain file Uri; from N on, the file is copied into the app cache and
 * the copy is shared. Callers must handle null, which is returned when the copy fails with an
 * IOException or OutOfMemoryError.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

class UriProvider {
    static Uri getShareUri(Context context, String authority, File file) {
        try {
            return FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            ErrorReporter.recordError(e);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Log.w(UriProvider.class.getSimpleName(), "Returning Uri.fromFile to avoid 'external-path' bug for pre-N devices", e);
                return Uri.fromFile(file);
            } else {
                Log.w(UriProvider.class.getSimpleName(), "ANR Risk -- Copying the file to cache to avoid 'external-path' bug for N+ devices", e);

                // The copy keeps the source name, so a second file with the same name overwrites
                // the earlier copy. The cache is trimmed first if it is large.
                File cacheFilePath = new File(context.getApplicationContext().getCacheDir().getAbsolutePath(), file.getName());
                CacheUtils.clearCacheIfLarge(context);
                try {
                    CacheUtils.copyFile(file, cacheFilePath);
                    Log.i(UriProvider.class.getSimpleName(), "Completed Android N+ file copy. Attempting to return the cached file");
                    return FileProvider.getUriForFile(context, authority, cacheFilePath);

                } catch (IOException e1) {
                    Log.e(UriProvider.class.getSimpleName(), "Failed to copy the file", e1);
                    ErrorReporter.recordError(e1);
                    return null;
                }
                catch (OutOfMemoryError e2) {
                    Log.e(UriProvider.class.getSimpleName(), "Failed to copy the file - OutOfMemoryError", e2);
                    ErrorReporter.recordError(e2);
                    return null;
                }
            }
        }
    }
}
