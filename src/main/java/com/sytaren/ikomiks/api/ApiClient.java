/*
 * Wraps a Retrofit 1 REST interface, running over OkHttp, for a comics backend. Each public method
 * builds a string map of form fields or query parameters and passes it to the Service proxy. It
 * returns either the raw RxJava Observable or a Subscription. setAccessToken must run first,
 * because it builds the proxy every request uses and fixes which auth header the interceptor adds.
 * Methods that take a Subscriber deliver results on the Android main thread and wrap that
 * Subscriber in CustomSubscriber, which clears the stored session on an HTTP 401. Methods that
 * return an Observable leave threading and error handling to the caller.
 */
package com.sytaren.ikomiks.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.sytaren.ikomiks.SessionStore;
import com.sytaren.ikomiks.api.responses.ChangePasswordResponse;
import com.sytaren.ikomiks.api.responses.FetchChapterResponse;
import com.sytaren.ikomiks.api.responses.FetchPagesResponse;
import com.sytaren.ikomiks.api.responses.FirebaseTokenResponse;
import com.sytaren.ikomiks.api.responses.NewUserResponse;
import com.sytaren.ikomiks.api.responses.Response;
import com.sytaren.ikomiks.api.responses.SearchResponse;
import com.sytaren.ikomiks.api.responses.TokenResponse;
import com.sytaren.ikomiks.api.responses.UserLoginResponse;
import com.sytaren.ikomiks.listeners.OnDisplayErrorListener;
import com.sytaren.ikomiks.models.Genre;
import com.sytaren.ikomiks.models.PurchaseReceipt;
import com.sytaren.ikomiks.models.Result;
import com.sytaren.ikomiks.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ApiClient {

    /**
     * Null until setAccessToken runs, and every request method dereferences it, so calling any of
     * them before that throws NullPointerException.
     */
    public Service service;
    private String baseUrl;
    private String apiKey;
    private String consumerSecret;
    private String consumerKey;
    private String username;
    private String password;
    /**
     * Held for the client's lifetime; CustomSubscriber uses it to delete the stored token and to
     * show the Toast.
     */
    private Context context;
    private OnDisplayErrorListener displayErrorListener;

    public ApiClient(String baseUrl, String apiKey, Context context, OnDisplayErrorListener displayErrorListener) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        this.context = context;
        this.displayErrorListener = displayErrorListener;
    }

    /**
     * Rebuilds the whole Retrofit proxy because the interceptor captures the token once, so this
     * must be called again whenever the token changes. Passing null makes later requests carry the
     * Api-Key header instead of Authorization.
     */
    public void setAccessToken(String accessToken) {
        service = createRetrofitService(accessToken);
    }

    private Service createRetrofitService(final String accessToken) {
        // Each connect or read may wait up to 60 seconds before the request fails and onError
        // fires.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient(okHttpClient))
                .setEndpoint(baseUrl)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Logged-in requests use the session token, anonymous ones the API key
                        if (accessToken != null) {
                            request.addHeader("Authorization", "Token " + accessToken);
                        } else {
                            request.addHeader("Api-Key", apiKey);
                        }
                    }
                })
                .build();
        // Retrofit generates the implementation from the annotations on Service, resolving each
        // relative path against baseUrl.
        return restAdapter.create(Service.class);
    }

    /**
     * The map keys are the form field names that Service.userLogin posts as a url-encoded body to
     * /login/.
     */
    public Observable<UserLoginResponse> userLogin(String username, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        return service.userLogin(map);
    }

    /**
     * Both password values are sent, as password1 and password2, and the client does no matching
     * check of its own.
     */
    public Observable<NewUserResponse> newUser(String firstname, String lastname, String username, String password, String confirmpassword, String email, String birthday) {
        Map<String, String> map = new HashMap<>();
        map.put("first_name", firstname);
        map.put("last_name", lastname);
        map.put("username", username);
        map.put("password1", password);
        map.put("password2", confirmpassword);
        map.put("email", email);
        map.put("birthday", birthday);
        return service.newUser(map);
    }

    public Observable<TokenResponse> checkToken() {
        return service.checkToken();
    }

    /**
     * The username goes as a single form field rather than a map, and this call leaves the stored
     * access token and the current proxy untouched.
     */
    public Observable<Response> userLogout(String username) {
        LogUtil.wtf(username);
        return service.userLogout(username);
    }

    public Observable<ChangePasswordResponse> changePassword(String old_password, String new_password1, String new_password2) {
        Map<String, String> params = new HashMap<>();
        params.put("old_password", old_password);
        params.put("new_password1", new_password1);
        params.put("new_password2", new_password2);
        return service.changePassword(params);
    }

    /**
     * Only query and page reach the request, so query "cat" with page 2 becomes search=cat&page=2
     * on /comics/search/. Results and errors then arrive on the main thread through
     * CustomSubscriber.
     */
    public Subscription search(String query, int limit, int page, int offset, Subscriber<SearchResponse> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("search", query);
        map.put("page", Integer.toString(page));
        Log.wtf("params", map.toString());
        return service.search(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<>(callback));
    }

    /**
     * Builds the same parameters as the overload below but adds no observeOn or CustomSubscriber,
     * so a 401 here does not clear the session.
     */
    public Observable<SearchResponse> getcomicLibrary(String category, String sortby, int page, String genre_type) {
        Map<String, String> map = new HashMap<>();
        map.put("category", category);
        map.put("sort", sortby);
        map.put("page", Integer.toString(page));
        map.put("genre_type", genre_type);
        Log.d("params", map.toString());
        return service.search(map);
    }

    /**
     * Hits /comics/search/ like search(), with category, sort, page and genre_type as query
     * parameters.
     */
    public Subscription getcomicLibrary(String category, String sortby, int page, String genre_type, Subscriber<SearchResponse> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("category", category);
        map.put("sort", sortby);
        map.put("page", Integer.toString(page));
        map.put("genre_type", genre_type);
        Log.wtf("params", map.toString());
        return service.search(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<>(callback));
    }

    public Observable<List<Genre>> getGenreList() {
        return service.getGenreList();
    }

    public Observable<FetchChapterResponse> fetchChapterList(String comicId) {
        Map<String, String> map = new HashMap<>();
        map.put("comic_id", comicId);
        Log.d("params", map.toString());
        return service.getChapterList(map);
    }

    /**
     * Same request as the Observable overload above, but delivered on the main thread with 401
     * handling.
     */
    public Subscription fetchChapterList(String comicId,Subscriber<FetchChapterResponse> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("comic_id", comicId);
        Log.d("params", map.toString());
        return service.getChapterList(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<>(callback));
    }

    /**
     * limit is passed through as the caller's string, unchanged.
     */
    public Observable<FetchPagesResponse> fetchPages(String chapter_id, String limit) {
        Map<String, String> map = new HashMap<>();
        map.put("chapter_id", chapter_id);
        map.put("limit", limit);
        Log.d("params", map.toString());
        return service.getpages(map);
    }

    /**
     * The fixed parameters category=featured and limit=3 go to the search path through a separate
     * Service method.
     */
    public Subscription getFeaturedComic(Subscriber<SearchResponse> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("category", "featured");
        map.put("limit", "3");
        Log.d("params", map.toString());
        return service.getFeaturedComics(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<>(callback));
    }

    /**
     * page is converted with String.valueOf, so page 1 is sent as page=1.
     */
    public Subscription getSubscriptionList(int page, Subscriber<SearchResponse> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        return service.getSubscriptionList(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<>(callback));
    }

    public Observable<SearchResponse> getUpdateList(int page) {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        return service.getUpdateList(map);
    }

    public Observable<FirebaseTokenResponse> sendFirebaseToken(String device_id, String token) {
        Map<String, String> map = new HashMap<>();
        map.put("device_id", device_id);
        map.put("token", token);
        Log.wtf("params", map.toString());
        return service.sendFirebaseToken(map);
    }

    /**
     * Platform and price are fixed strings in the form body, only the receipt data varies, and
     * comic_id goes into the URL path. purchaseReceipt and its data must be non-null, or the
     * toString call throws before any request is made.
     */
    public Subscription sendConfirmationReceipt(String comic_id, PurchaseReceipt purchaseReceipt, Subscriber<Response> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "2");
        map.put("price", "50");
        map.put("data", purchaseReceipt.data.toString());
        LogUtil.wtf("sendreceipt params : \n" + map + "\n comic_id = " + comic_id);
        return service.sendReceipt(comic_id, map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<>(callback));
    }

    /**
     * Posts an empty form body, so the comic id in the path alone selects what to subscribe to.
     */
    public Observable<Response> subscribeComic(int comic_id) {
        Map<String, String> map = new HashMap<>();
        return service.subscribeComic(comic_id, map);
    }

    public Observable<Response> DeleteFireBaseToken(String device_id) {
        return service.deletefireBasetoken(device_id);
    }

    /**
     * The rating is sent as its decimal string under score, so 4 becomes score=4.
     */
    public Observable<Response> giveRating(int comic_id, int rating) {
        Map<String, String> map = new HashMap<>();
        map.put("score", String.valueOf(rating));
        return service.giveRating(comic_id, map);
    }

    public Observable<Result> fetchComicDetail(int comic_id) {
        return service.fetchComicDetail(comic_id);
    }

    /**
     * Unlike the Observable overload above, this one delivers on the main thread and clears the
     * session on a 401.
     */
    public Subscription fetchComicDetail(int comic_id, Subscriber<Result> callback) {
        return service.fetchComicDetail(comic_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomSubscriber<>(callback));
    }

    /** Forwards to the wrapped subscriber and ends the session on a 401 response. */
    private class CustomSubscriber<T> extends Subscriber<T> {
        /**
         * The caller's subscriber; every event is forwarded to it in the order it arrives.
         */
        Subscriber<T> subscriber;

        CustomSubscriber(Subscriber<T> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onCompleted() {
            subscriber.onCompleted();
        }

        @Override
        public void onError(Throwable e) {
            // Only RetrofitError can carry an HTTP response. Network failures give a RetrofitError
            // with no response, and other throwables yield null, so neither takes the 401 branch.
            retrofit.client.Response retrofitResponse = e instanceof RetrofitError ? ((RetrofitError) e).getResponse() : null;
            if(retrofitResponse != null && retrofitResponse.getStatus() == 401){
                // The token is deleted before the listener and subscriber run, so both already see
                // it gone. The Toast needs the main thread, which observeOn guarantees in every
                // method that builds a CustomSubscriber.
                SessionStore.DeleteAccessToken(context);
                Toast.makeText(context, "Someone Logged In your account, please login again", Toast.LENGTH_LONG).show();
                displayErrorListener.onDisplayError(e);
                // The caller's onError still runs after the listener, so a 401 is reported to
                // both.
                subscriber.onError(e);
            }
            else{
                subscriber.onError(e);
            }

        }

        @Override
        public void onNext(T t) {
            subscriber.onNext(t);
        }
    }
}
