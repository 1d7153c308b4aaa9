/*
 * Reads a whole text file from the app's assets into one string, so callers never handle streams
 * or I/O errors themselves.
 */
package com.zenrelix.lib.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetUtil {
    private static final String TAG = "AssetUtil";

    /**
     * Joins lines with a newline and adds none at the end, decoding with the platform default
     * charset. A missing file or a read error is logged, and the method returns whatever was read
     * so far, often an empty string.
     */
    public static String readFile(Context context, String filePath) {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        try {
            is = context.getAssets().open(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            boolean isFirst = true;
            while ((line = reader.readLine()) != null) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("\n");
                }

                sb.append(line);
            }

        }
        catch (IOException e) {
            Log.e(TAG, "readFile", e);
        } finally {

            try {
                if (is != null) {
                    is.close();
                }
            }
            catch (IOException e) {
                Log.e(TAG, "readFile::is.close", e);
            }

        }

        return sb.toString();
    }
}
