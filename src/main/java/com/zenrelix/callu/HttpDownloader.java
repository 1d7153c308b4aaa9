/*
 * Performs a blocking HTTP GET and folds the outcome into a Response holding a status code and,
 * for 200 only, the body text.
 */
package com.zenrelix.callu;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    public Response download(String httpUrl) {
        Response response = new Response();
        // Preset to 500 so that any path that throws reports an internal error. Only 200 and 204
        // are passed through, and every other status also becomes 500.
        response.statusCode = 500;

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(httpUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            int statusCode = urlConnection.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder result = new StringBuilder();
                String inputLine;

                try {
                    // readLine drops line terminators, so a body spread over several lines is
                    // joined with no separator. The reader decodes with the platform default
                    // charset.
                    while ((inputLine = reader.readLine()) != null) {
                        result.append(inputLine);
                    }
                } finally {
                    reader.close();
                }

                response.body = result.toString();
                response.statusCode = HttpURLConnection.HTTP_OK;
            } else if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                response.statusCode = HttpURLConnection.HTTP_NO_CONTENT;
            } else {
                response.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            }

        } catch (Exception e) {
            Log.i("", "Json Downloader, System Error" + e);
            ErrorReporter.recordError(e);
            response.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        } finally {
            // Disconnect runs on success and failure alike.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return response;
    }

    /**
     * An inner, non-static class, so it is created through a HttpDownloader instance. body stays
     * null for 204 and for errors.
     */
    public class Response {
        public int statusCode;
        public String body;
    }
}
