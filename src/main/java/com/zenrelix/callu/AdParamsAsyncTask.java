/*
 * Downloads a JSON ad configuration on a background thread and stores three integer settings from
 * it in MainAppData. doInBackground fetches the URL through RestDownloader and parses the body
 * only on HTTP 200. It then hands the resulting object to parseData and always returns null.
 */
package com.zenrelix.callu;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

public class AdParamsAsyncTask extends AsyncTask<String, String, String> {

    private final String TAG = "CallRecorder";

    private String URL;

    public AdParamsAsyncTask() {
        this.URL = "http://ads-config.example/adparams.txt";
    }

    @Override
    protected String doInBackground(String... params) {
        JSONObject jsonObject = null;

        RestDownloader restDownloader = new RestDownloader();
        RestDownloader.DownloadResponse downloadResponse = restDownloader.urlGet(this.URL);

        // Any other status only logs an error, and the previously stored settings stay as they
        // were.
        if (downloadResponse.statusCode == 200) {
            try {
                jsonObject = new JSONObject(downloadResponse.strJson);
                Log.i(TAG, "Received Ad Data:"+downloadResponse.strJson);
                parseData(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Received Ad Data Error");
        }
        return null;
    }

    private void parseData(JSONObject jsonObject) {
        try {
            // getInt throws if a key is absent or not a number, and the single catch then skips
            // every later key. For example, a missing "useadincubelist" leaves all three settings
            // unchanged. A value is stored only if it lies in 0..2, so 2 is kept while 3 or -1 is
            // ignored.
            int iVal = jsonObject.getInt("useadincubelist");

            if (iVal >= 0 && iVal <= 2) {
                Log.i(TAG, "Setting useList to:"+iVal);
                MainAppData.getInstance().setUseBribetraListAd(iVal);
            }

            iVal = jsonObject.getInt("useadincubebanner");

            if (iVal >= 0 && iVal <= 2) {
                Log.i(TAG, "Setting useBribetraBanner to:"+iVal);
                MainAppData.getInstance().setUseBribetraBannerAd(iVal);
            }

            iVal = jsonObject.getInt("adincubeplayerconfig");

            if (iVal >= 0 && iVal <= 2) {
                Log.i(TAG, "Setting useBribetraPlayerBanner to:"+iVal);
                MainAppData.getInstance().setBribetraPlayerConfig(iVal);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
