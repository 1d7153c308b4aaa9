/*
 * Fetches an ad settings document over HTTP on a background thread and, when the server answers
 * 200 with valid JSON, copies three integer settings into the MainAppData singleton.
 * doInBackground downloads through HttpDownloader, parses the body and passes the object to
 * applyConfig. Nothing is returned or delivered to the UI thread.
 */
package com.zenrelix.callu;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

/**
 * Downloads the ad settings JSON in the background and stores the accepted values in MainAppData.
 * The system property callu.adconfig.url, when set, points it at another server.
 */
public class AdConfigTask extends AsyncTask<String, String, String> {
    private String configUrl = System.getProperty("callu.adconfig.url", "https://config.example/ads/adconfig.txt");

    /**
     * The three keys are read in this order, and each value is stored only when it lies in 0..2,
     * so a value such as 3 is skipped. getInt throws on a missing or non-integer key, and the
     * single catch then ends the method. A missing first key therefore leaves all three settings
     * unchanged.
     */
    private void applyConfig(JSONObject jsonObject) {
        int value;

        try {
            value = jsonObject.getInt("useadincubelist");

            if (value >= 0 && value <= 2) {
                Log.i("CallRecorder", "Setting useList to:" + value);
                MainAppData.getInstance().setUseBribetraListAd(value);
            }

            value = jsonObject.getInt("useadincubebanner");

            if (value >= 0 && value <= 2) {
                Log.i("CallRecorder", "Setting useBribetraBanner to:" + value);
                MainAppData.getInstance().setUseBribetraBannerAd(value);
            }

            value = jsonObject.getInt("adincubeplayerconfig");

            if (value >= 0 && value <= 2) {
                Log.i("CallRecorder", "Setting useBribetraPlayerBanner to:" + value);
                MainAppData.getInstance().setBribetraPlayerConfig(value);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected String doInBackground(String... params) {
        HttpDownloader httpDownloader = new HttpDownloader();
        HttpDownloader.Response response = httpDownloader.download(configUrl);

        if (response.statusCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.body);
                Log.i("CallRecorder", "Received Ad Data:" + response.body);
                applyConfig(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("CallRecorder", "Received Ad Data Error");
        }

        return null;
    }
}
