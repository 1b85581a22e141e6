package com.fentavio.ads.api;

import com.fentavio.ads.data.ASAdRequest;
import com.fentavio.ads.data.ASAdResponse;
import com.fentavio.ads.data.PingParams;
import com.fentavio.ads.data.SessionInitResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit service class to send POST and GET requests to AdServer.
 */
public interface AdServerService {

    /**
     * Retrofit needs a base url to generate the service,
     * so a dummy url is given when various urls are sent
     * to this service.
     */
    String DUMMY_BASE_URL = "http://dummy.example";

    /**
     * Sends ad requests to AdServer
     * @param url The URL request will be send to
     * @param adRequest Ad request JSON object
     * @return Ad response JSON object
     */
    @Headers({"Content-Type: application/json"})
    @POST
    Call<ASAdResponse> sendAdRequest(@Url String url, @Body ASAdRequest adRequest);

    /**
     * Sends impressions to store impressions
     * @param url Impression url received from server
     */
    @Headers({"Content-Type: application/json"})
    @GET
    Call<ResponseBody> sendImpression(@Url String url);

    /**
     * Sends video tracking events
     * @param url Tracking event url received from server
     */
    @Headers({"Content-Type: application/json"})
    @GET
    Call<ResponseBody> sendVideoTrackingEvent(@Url String url);

    /**
     * Sends Initialize Session Event
     * @param pingParams PingParams object
     * @return SessionInitResponse containing configurations
     */
    @Headers({"Content-Type: application/json"})
    @POST("initialize/session")
    Call<SessionInitResponse> sendSessionInitialize(@Body PingParams pingParams);

    /**
     * Sent only when no SDK version is stored yet or the stored one differs. The body is ignored,
     * and any response, whatever its status, marks the version as recorded.
     */
    @Headers({"Content-Type: application/json"})
    @POST("initialize/sdk")
    Call<ResponseBody> sendSDKInitialize(@Body PingParams pingParams);
}
