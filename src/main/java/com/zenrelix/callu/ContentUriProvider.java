package com.zenrelix.callu;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;

/**
 * Generates a content Uri for the given file using FileProvider.getUriForFile. If that fails,
 * pre-N devices get a plain file Uri, while on Android N and up the file is copied to cache
 * and a content Uri for the copy is returned.
 */
class ContentUriProvider {

    /**
     * May return null when the fallback copy fails, so callers must handle a null Uri.
     */
    static Uri getUriForFile(@NonNull Context context, @NonNull String authority, @NonNull File file) {
        try {
            // This will throw an exception if file is not one of the roots in the provider_paths
            Uri uri = FileProvider.getUriForFile(context, authority, file);
            return uri;

        } catch(IllegalArgumentException ex) {
            Crashlytics.logException(ex);

            // Before Android N a file Uri can still be handed to other apps; from N onward such
            // Uris are rejected, hence the copy below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Just use a Uri.fromFile
                Log.w(ContentUriProvider.class.getSimpleName(), "Returning Uri.fromFile to avoid " +
                        "'external-path' bug for pre-N devices", ex);
                return Uri.fromFile(file);
            }

            Log.w(ContentUriProvider.class.getSimpleName(), "ANR Risk -- Copying the file to " +
                    "cache to avoid 'external-path' bug for N+ devices", ex);


            Context appContext = context.getApplicationContext();
            File cacheDir = appContext.getCacheDir();
            // The copy keeps only the file name, so files with the same name from different
            // folders share one cache path.
            File fileOnCache = new File(cacheDir.getAbsolutePath(), file.getName());

            // Ensure some space available in cacheDir
            CacheUtil.cleanCacheIfNeeded(context);

            // Only IOException and OutOfMemoryError are caught. If the cache dir is not a provider
            // root, getUriForFile throws IllegalArgumentException out of this method.
            try {
                // The copy runs on the caller's thread; a large file on the main thread can block
                // the UI.
                CacheUtil.copyFile(file, fileOnCache);
                Log.i(ContentUriProvider.class.getSimpleName(), "Completed Android N+ file copy. " +
                        "Attempting to return the cached file");
                return FileProvider.getUriForFile(context, authority, fileOnCache);

            } catch(IOException ioEx) {
                // Something went wrong during the copy
                Log.e(ContentUriProvider.class.getSimpleName(), "Failed to copy the file", ioEx);
                Crashlytics.logException(ioEx);
                return null;

            } catch(OutOfMemoryError ex2) {
                Log.e(ContentUriProvider.class.getSimpleName(), "Failed to copy the file - OutOfMemoryError", ex2);
                Crashlytics.logException(ex2);
                return null;
            }
        }
    }
}
