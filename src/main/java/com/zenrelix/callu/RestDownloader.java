/*
 * Performs an HTTP GET and returns the body text with a simplified status. Only 200 and 204 are
 * passed through, and every other outcome becomes 500.
 */
package com.zenrelix.callu;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestDownloader {
    public class DownloadResponse {
        public String strJson;
        public int statusCode;
    }
    public DownloadResponse urlGet(String strUrl) {
        DownloadResponse responseRet = new DownloadResponse();
        // Preset to 500 so that any path that sets nothing else still reports failure.
        responseRet.statusCode = 500;
        HttpURLConnection urlConnection = null;
        try {
           URL url = new URL(strUrl);
           urlConnection = (HttpURLConnection) url.openConnection();
           int responseCode = urlConnection.getResponseCode();
           if ( responseCode == 200 ) {
               InputStream in = new BufferedInputStream(urlConnection.getInputStream());
               BufferedReader reader = new BufferedReader(new InputStreamReader(in));
               StringBuilder result = new StringBuilder();
               String line;
               // Lines are joined without their line breaks, which suits single-document JSON
               // bodies.
               while ((line = reader.readLine()) != null) {
                     result.append(line);
               }
               reader.close();
               responseRet.strJson = result.toString();
               responseRet.statusCode = 200;
           }
           else if ( responseCode == 204 ) {
               // A 204 response has no body, so strJson stays null.
               responseRet.statusCode = 204;
           }
           else {
               responseRet.statusCode = 500;
           }
        }
	     catch(Exception e){
	          Log.i("","Json Downloader, System Error" + e);
              responseRet.statusCode = 500;
	     }
	     finally {
	          if (urlConnection != null) {
	              // Runs on success, on a non-200 response and after an exception.
	              urlConnection.disconnect();
	          }
	     }
	     return responseRet;
	 }
}
