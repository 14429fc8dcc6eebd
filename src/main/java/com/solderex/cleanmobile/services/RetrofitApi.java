/*
 * Declares the server's HTTP endpoints as a Retrofit interface, and Retrofit builds the
 * implementation at runtime. Each relative path resolves against the base URL, @Query arguments
 * become URL query parameters, @Field arguments become a form-encoded body, and @Body arguments
 * are written by the configured converter. Every method returns an RxJava 2 Observable, which
 * needs an RxJava call adapter on the Retrofit builder, and no request is sent until the
 * Observable is subscribed. Methods returning Response<String> give back the status, headers and
 * raw body text, while the others have the converter map the body onto a model class.
 */
package com.solderex.cleanmobile.services;

import com.solderex.cleanmobile.models.Account;
import com.solderex.cleanmobile.models.AlertItems;
import com.solderex.cleanmobile.models.Badges;
import com.solderex.cleanmobile.models.CollectionPoint;
import com.solderex.cleanmobile.models.Group;
import com.solderex.cleanmobile.models.InstallOrderedRouteParameters;
import com.solderex.cleanmobile.models.InstallParameters;
import com.solderex.cleanmobile.models.InstallResponse;
import com.solderex.cleanmobile.models.MenuList;
import com.solderex.cleanmobile.models.ServiceComponentInfo;
import com.solderex.cleanmobile.models.ServiceEvents;
import com.solderex.cleanmobile.models.SetPhotoResponse;
import com.solderex.cleanmobile.models.StorageCredentials;

import io.reactivex.Observable;

import java.util.List;
import java.util.Locale;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/***********************************************************************************************************
    The RetrofitApi interface defines the HTTP requests between the app and the server.
 **********************************************************************************************************/
public interface RetrofitApi {
    /**
     * Sends the credentials in a form-encoded POST body rather than the URL, and the raw Response
     * lets the caller check the status code and headers as well as the body text.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<Response<String>> loginUser(@Field("email") String email,
                                           @Field("password") String password);

    /**
     * All seven values travel as query parameters of a GET, and Retrofit leaves a parameter out of
     * the URL when its argument is null.
     */
    @GET("userAgreement")
    Observable<Response<String>> acceptTerms(
            @Query("action") String action,
            @Query("objectType") String objectType,
            @Query("userId") String userId,
            @Query("lastPrivacyPolicyVersion") String privacyPolicyVersion,
            @Query("lastPrivacyPolicyDate") String privacyPolicyDate,
            @Query("lastTermsVersion") String termsVersion,
            @Query("lastTermsDate") String termsDate);

    /**
     * The account number goes in the query string, and the converter maps the body, a JSON array,
     * onto a list of Account objects.
     */
    @Headers({ "Content-Type: application/json" })
    @GET("account")
    Observable< List<Account> > getAccounts(
            @Query("account") String accountNumber);

    /**
     * Eleven filters and options become query parameters, Boolean mobile is written as the text
     * true or false, and any null filter is omitted from the URL.
     */
    @GET("alerts")
    Observable<AlertItems> getAlerts(
            @Query("accountFilter") String accountFilter,
            @Query("mobile") Boolean mobile,
            @Query("action") String action,
            @Query("objectType") String objectType,
            @Query("activeFilter") String activeFilter,
            @Query("sortedBy") String sortedBy,
            @Query("sortDirection") String sortDirection,
            @Query("componentFilter") String componentFilter,
            @Query("categoryTypeFilter") String categoryTypeFilter,
            @Query("groupFilter") String groupFilter,
            @Query("isOrderedRouteFilter") String isOrderedRouteFilter);

    /**
     * Takes the same five parameters as getServiceBadgeInfo but targets the badges path, and both
     * results convert into a Badges model.
     */
    @Headers({ "Content-Type: application/json" })
    @GET("badges")
    Observable<Badges> getBadgeInfo(
            @Query("accountFilter") String accountFilter,
            @Query("mobile") Boolean mobile,
            @Query("action") String action,
            @Query("objectType") String objectType,
            @Query("componentFilter") String componentFilter);

    /**
     * Several methods share the service path, so what the server returns depends on the action and
     * objectType values the caller passes.
     */
    @GET("service")
    Observable<Badges> getServiceBadgeInfo(
            @Query("accountFilter") String accountFilter,
            @Query("mobile") Boolean mobile,
            @Query("action") String action,
            @Query("objectType") String objectType,
            @Query("componentFilter") String componentFilter);

    /**
     * Fetches the Group list for one account number, with mobile sent as a query flag.
     */
    @Headers({ "Content-Type: application/json" })
    @GET("tag")
    Observable< List<Group> > getGroups(
            @Query("account") String accountNumber,
            @Query("mobile") Boolean mobile);

    /**
     * Sends nine query parameters to the rtc/run path and converts the reply into a list of
     * CollectionPoint objects, leaving null filters out of the URL.
     */
    @GET("rtc/run")
    Observable< List<CollectionPoint>> getCollectionPoints(
            @Query("accountFilter") String accountFilter,
            @Query("mobile") Boolean mobile,
            @Query("action") String action,
            @Query("objectType") String objectType,
            @Query("reasonFilter") String reasonFilter,
            @Query("streamFilter") String streamFilter,
            @Query("groupFilter") String groupFilter,
            @Query("predictiveFilter") String predictiveFilter,
            @Query("isOrderedRouteFilter") String isOrderedRouteFilter);

    /**
     * Unlike the other account lookups, this one returns the body as raw text inside a Response,
     * so the caller parses it and can still read the status and headers.
     */
    @Headers({ "Content-Type: application/json" })
    @GET("stream")
    Observable<Response<String>> getStreamsInfo(
            @Query("account") String accountNumber,
            @Query("mobile") Boolean mobile);

    /**
     * A GET on the photo path that returns StorageCredentials, while setPhotoInfo uses the same
     * path with POST.
     */
    @GET("photo")
    Observable<StorageCredentials> getStorageCredentials(
            @Query("mobile") Boolean mobile,
            @Query("accountId") String accountId,
            @Query("action") String action,
            @Query("objectType") String objectType);

    /**
     * Ten values go in a form-encoded POST body, so a long photo string travels in the body
     * instead of the URL, and the timestamp field is filled from the date argument.
     */
    @FormUrlEncoded
    @POST("photo")
    Observable<SetPhotoResponse> setPhotoInfo(
            @Field("accountId") String accountId,
            @Field("mobile") Boolean mobile,
            @Field("action") String action,
            @Field("objectType") String objectType,
            @Field("componentIds") String componentIds,
            @Field("comment") String comment,
            @Field("photo") String photo,
            @Field("serviceType") String serviceType,
            @Field("serviceEventId") String serviceEventId,
            @Field("timestamp") String date);

    /**
     * Sends a serviceEventId to the service path and returns the raw Response rather than a model.
     */
    @GET("service")
    Observable<Response<String>> notifyPhotoUploads(
            @Query("mobile") Boolean mobile,
            @Query("action") String action,
            @Query("objectType") String objectType,
            @Query("serviceEventId") String serviceEventId);

    /**
     * The Java parameter dataType is sent under the name objectType, and the Locale is written in
     * its toString form, such as en_US for US English.
     */
    @GET("service")
    Observable<MenuList> getReportIssuesList(
            @Query("mobile") Boolean mobile,
            @Query("action") String action,
            @Query("objectType") String dataType,
            @Query("menuType") String menuType,
            @Query("language") Locale language);

    /**
     * Looks up a ServiceComponentInfo on the service path, filtered by account and serial number.
     */
    @GET("service")
    Observable<ServiceComponentInfo> getServiceComponentInfo(
            @Query("mobile") Boolean mobile,
            @Query("action") String action,
            @Query("objectType") String objectType,
            @Query("accountFilter") String accountFilter,
            @Query("serialNumberFilter") String serialNumberFilter);

    /**
     * Takes the same five parameters as getServiceBadgeInfo on the same path, but converts the
     * body into ServiceEvents instead of Badges.
     */
    @GET("service")
    Observable<ServiceEvents> getServiceEvents(
            @Query("accountFilter") String accountFilter,
            @Query("mobile") Boolean mobile,
            @Query("action") String action,
            @Query("objectType") String objectType,
            @Query("componentFilter") String componentFilter);

    /**
     * A form-encoded POST to the service path, and unlike fixIssue it sends no mobile field.
     */
    @FormUrlEncoded
    @POST("service")
    Observable<ServiceEvents> createNewIssue(
            @Field("accountId") String accountId,
            @Field("action") String action,
            @Field("objectType") String objectType,
            @Field("serviceReason") String serviceReason,
            @Field("serviceType") String serviceType,
            @Field("comment") String comment,
            @Field("componentId") String componentId);

    /**
     * A form-encoded POST carrying serviceState and serviceEventId along with comment and
     * componentId, with the reply converted into ServiceEvents.
     */
    @FormUrlEncoded
    @POST("service")
    Observable<ServiceEvents> fixIssue(
            @Field("mobile") Boolean mobile,
            @Field("accountId") String accountId,
            @Field("action") String action,
            @Field("objectType") String objectType,
            @Field("serviceState") String serviceState,
            @Field("serviceEventId") String serviceEventId,
            @Field("comment") String comment,
            @Field("componentId") String componentId);

    /**
     * Puts four query parameters in the URL and has the converter serialize the InstallParameters
     * object into the request body.
     */
    @POST("install")
    Observable<InstallResponse> doInstallation(
            @Query("mobile") Boolean mobile,
            @Query("accountId") String accountId,
            @Query("action") String action,
            @Query("objectType") String objectType,
            @Body InstallParameters installParameters);

    /**
     * Sent as a POST: action and apiVersion go in the query string, the route parameters object is
     * serialized into the body, and the reply comes back as raw text.
     */
    @POST("order/routes")
    Observable<Response<String>> getOrderedRoutesInfo(
            @Query("action") String action,
            @Query("apiVersion") String apiVersion,
            @Body InstallOrderedRouteParameters installOrderedRouteParameters);
}
