package app.aftercall;

import com.calldorado.network.db.CustomReportingList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The ad-reporting server's API: posts the custom ad reports.
 */
interface ReportApi {

    @POST("reports")
    Call<JSONObject> sendReports(@Body CustomReportingList reports);
}
