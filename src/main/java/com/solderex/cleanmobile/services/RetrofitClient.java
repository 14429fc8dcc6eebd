package com.solderex.cleanmobile.services;

import android.content.Context;

import com.google.gson.Gson;
import com.solderex.cleanmobile.CleanMobileApplication;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/***********************************************************************************************************
    The RetrofitClient class builds the RetrofitApi for the server at CleanMobileApplication.ApiBaseUrl.
    Every request carries the stored cookies, every response's cookies are stored, and a 401 marks
    the session as expired.
 **********************************************************************************************************/
public class RetrofitClient {

    private static RetrofitClient instance = null;

    private final Context context;
    private final String baseUrl;
    private final RetrofitApi myApi;

    private RetrofitClient(Context context) {
        this.context = context;
        this.baseUrl = CleanMobileApplication.ApiBaseUrl;

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // Send the stored cookies back: the name=value part of each stored header.
                    List<String> stored = new ArrayList<String>(CleanMobileApplication.getOtherCookies(context));
                    stored.add(CleanMobileApplication.getAuthCookie(context));
                    StringBuilder cookieHeader = new StringBuilder();
                    for (String header : stored) {
                        String cookie = header == null ? "" : header.split(";", 2)[0].trim();
                        if (!cookie.isEmpty()) {
                            cookieHeader.append(cookieHeader.length() > 0 ? "; " : "").append(cookie);
                        }
                    }
                    Request request = chain.request();
                    if (cookieHeader.length() > 0) {
                        request = request.newBuilder().header("Cookie", cookieHeader.toString()).build();
                    }
                    return chain.proceed(request);
                })
                .addInterceptor(new ReceivedCookiesInterceptor(context))
                .addInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    // The server refused the session: the next auth alert sends the user to log in.
                    if (response.code() == 401) {
                        CleanMobileApplication.needToLoginAgain = true;
                    }
                    return response;
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        myApi = retrofit.create(RetrofitApi.class);
    }

    /**
     * The client is rebuilt when the application or its base URL has changed since it was built.
     */
    public static synchronized RetrofitClient getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext
                || !instance.baseUrl.equals(CleanMobileApplication.ApiBaseUrl)) {
            instance = new RetrofitClient(appContext);
        }
        return instance;
    }

    public RetrofitApi getMyApi() {
        return myApi;
    }
}
