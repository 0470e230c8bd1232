/*
 * Declares the backend's HTTP endpoints for Retrofit 1, which generates an implementation at
 * runtime that ApiClient obtains through RestAdapter.create. Each method returns an RxJava
 * Observable that sends its request only when subscribed. FormUrlEncoded methods send their map or
 * field as an application/x-www-form-urlencoded body. QueryMap entries become query parameters,
 * and each Path argument replaces its braced segment in the URL.
 */
package com.sytaren.ikomiks.api;

import com.sytaren.ikomiks.api.responses.ChangePasswordResponse;
import com.sytaren.ikomiks.api.responses.FetchChapterResponse;
import com.sytaren.ikomiks.api.responses.FetchPagesResponse;
import com.sytaren.ikomiks.api.responses.FirebaseTokenResponse;
import com.sytaren.ikomiks.api.responses.NewUserResponse;
import com.sytaren.ikomiks.api.responses.Response;
import com.sytaren.ikomiks.api.responses.SearchResponse;
import com.sytaren.ikomiks.api.responses.TokenResponse;
import com.sytaren.ikomiks.api.responses.UserLoginResponse;
import com.sytaren.ikomiks.models.Genre;
import com.sytaren.ikomiks.models.Result;

import java.util.List;
import java.util.Map;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

import rx.Observable;

public interface Service {

    @FormUrlEncoded
    @POST("/login/")
    Observable<UserLoginResponse> userLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/register/")
    Observable<NewUserResponse> newUser(@FieldMap Map<String, String> map);

    /**
     * A lone Field parameter also requires FormUrlEncoded, so the username travels in the body,
     * not the query.
     */
    @FormUrlEncoded
    @POST("/logout/")
    Observable<Response> userLogout(@Field("username") String username);

    /**
     * Carries no parameters, so the server judges only the auth header the interceptor added.
     */
    @GET("/check-session/")
    Observable<TokenResponse> checkToken();

    @FormUrlEncoded
    @POST("/change-password/")
    Observable<ChangePasswordResponse> changePassword(@FieldMap Map<String, String> map);

    /**
     * search, getComicList and getFeaturedComics all target this path and differ only in the
     * parameters their callers put in the map.
     */
    @GET("/comics/search/")
    Observable<SearchResponse> search(@QueryMap Map<String, String> map);

    @GET("/comics/search/")
    Observable<SearchResponse> getComicList(@QueryMap Map<String, String> map);

    @GET("/comics/chapters/")
    Observable<FetchChapterResponse> getChapterList(@QueryMap Map<String, String> map);

    @GET("/comics/chapters/pages/")
    Observable<FetchPagesResponse> getpages(@QueryMap Map<String, String> map);

    @GET("/comics/search/")
    Observable<SearchResponse> getFeaturedComics(@QueryMap Map<String, String> map);

    @GET("/comics/subscriptions/")
    Observable<SearchResponse> getSubscriptionList(@QueryMap Map<String, String> map);

    @GET("/comics/updates")
    Observable<SearchResponse> getUpdateList(@QueryMap Map<String, String> map);

    @GET("/comics/genres/")
    Observable<List<Genre>> getGenreList();

    @FormUrlEncoded
    @POST("/users/devices/")
    Observable<FirebaseTokenResponse> sendFirebaseToken(@FieldMap Map<String, String> map);

    /**
     * comicId is a String here but an int in the other path methods; either way it becomes a text
     * segment of the URL.
     */
    @FormUrlEncoded
    @POST("/vending/{comic_id}/purchase/")
    Observable<Response>  sendReceipt(@Path("comic_id") String comicId, @FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("/comics/{comic_id}/subscribe/")
    Observable<Response> subscribeComic(@Path("comic_id") int comicID, @FieldMap Map<String, String> map);

    /**
     * Sends no body, so the device id in the path alone picks the registration to remove.
     */
    @DELETE("/users/devices/{device_id}/")
    Observable<Response> deletefireBasetoken(@Path("device_id") String deviceid);

    @FormUrlEncoded
    @POST("/comics/{comic_id}/ratings/")
    Observable<Response> giveRating(@Path("comic_id")int comicID,@FieldMap Map<String, String> map);

    /**
     * Returns a single Result model rather than one of the response wrapper types.
     */
    @GET("/comics/detail/{id}/")
    Observable<Result> fetchComicDetail(@Path("id") int id);
}
