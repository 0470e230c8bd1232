/*
 * Shows one comic's details and chapter list, and runs purchase, subscription, rating and chapter
 * downloads from that screen. onAttach reads the comic, author, price and genres from the host
 * activity's intent; onCreateView builds the views, then requests the comic detail and the chapter
 * list through the shared ApiClient, observed on the main thread and added to the inherited
 * subscription. A fetched comic replaces the comic field, and subsribed() then sets visibility
 * from its subscribed and rated flags. Chosen chapters are queued in the DownloadManager
 * singleton, and a receiver registered only while resumed redraws the list on each UPDATE_UI
 * broadcast.
 */
package com.sytaren.ikomiks.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.SessionStore;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.activities.ComicViewDetailActivity;
import com.sytaren.ikomiks.activities.SplashActivity;
import com.sytaren.ikomiks.adapters.ChapterListAdapter;
import com.sytaren.ikomiks.api.ApiClient;
import com.sytaren.ikomiks.api.responses.FetchChapterResponse;
import com.sytaren.ikomiks.api.responses.Response;
import com.sytaren.ikomiks.models.ChapterResult;
import com.sytaren.ikomiks.models.Classification;
import com.sytaren.ikomiks.models.Data;
import com.sytaren.ikomiks.models.Data_;
import com.sytaren.ikomiks.models.Genre;
import com.sytaren.ikomiks.models.PageResult;
import com.sytaren.ikomiks.models.Price;
import com.sytaren.ikomiks.models.PurchaseReceipt;
import com.sytaren.ikomiks.models.Result;
import com.sytaren.ikomiks.models.SavedChapter;
import com.sytaren.ikomiks.models.User;
import com.sytaren.ikomiks.utils.DownloadManager;
import com.sytaren.ikomiks.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ComicDetailFragment extends BaseFragment {


    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ChapterListAdapter adapter;
    private RelativeLayout ratingContainer;
    private LinearLayout chapterContainer;
    private LinearLayout clickmoreContainer;
    private ImageView arrowImage;
    private TextView chapterlabelText;
    private TextView ratedText;
    private TextView releaseDateText;
    private TextView giveRatingText;
    private TextView downloadAllText;
    private TextView authorText;
    private TextView titleText;
    private TextView descriptionText;
    private TextView ratingText;
    private TextView buyButtonText;
    private ImageView imageView;
    private Classification classification;
    private List<Genre> genres;

    /**
     * Host activity, cast in onCreateView; it must be a ComicViewDetailActivity, since a priced
     * comic's SKU is handed to it.
     */
    private ComicViewDetailActivity inAppBillingActivity;
    /**
     * Null means the comic is subscribed to for free; non-null switches the buy button to a paid
     * purchase.
     */
    private Price price;
    private User author;
    /**
     * Starts as the intent's parcelable and is replaced by each fetchComic result, so later reads
     * see server flags such as hasSubscribed.
     */
    private Result comic;
    /**
     * Copied from the intent comic in onAttach and not changed by fetchComic; used for the detail
     * request, the receipt and saved chapters.
     */
    private int comic_id;
    private ApiClient apiClient;
    /**
     * Shared with the adapter, so fetch callbacks clear and refill it in place instead of
     * assigning a new list.
     */
    private List<ChapterResult> chapterResultList;
    private List<PageResult> coverImageList;



    /**
     * All extras are read before any view exists; the intent must carry a "result" parcelable,
     * because comic.id is read at once. The inherited context field is also set here for later
     * font and Glide use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        comic = getActivity().getIntent().getExtras().getParcelable("result");
        author = getActivity().getIntent().getExtras().getParcelable("author");
        price = getActivity().getIntent().getExtras().getParcelable("price");
        genres = getActivity().getIntent().getExtras().getParcelableArrayList("genre");
        comic_id = comic.id;
        this.context = getActivity();
        apiClient = Shared.apiClient;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_comic_detail, container, false);
        // Both lists are created before initView so that setAdapter hands this exact list instance
        // to ChapterListAdapter.
        chapterResultList = new ArrayList<>();
        coverImageList = new ArrayList<>();
        inAppBillingActivity = (ComicViewDetailActivity) getActivity();
        initView(view);
        // Called after initView because fetchComic shows the progressBar that initView looks up.
        fetchComic();
        fetchChapter();

        return view;
    }

    /**
     * Download-all hides its own button, queues every chapter listed at that moment, then starts
     * the DownloadManager once for the batch.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            downloadAllText.setVisibility(View.GONE);
            for (ChapterResult chapterResult : chapterResultList) {
                saveChapter(chapterResult);
            }

            DownloadManager.getInstance().startDownload();

        }
    };

    /**
     * A single row's chapter is queued and the download started right away.
     */
    private ChapterListAdapter.OnSelectedChapterListener onSelectedChapterListener = new ChapterListAdapter.OnSelectedChapterListener() {
        @Override
        public void onSelect(ChapterResult chapterResult) {
            saveChapter(chapterResult);
            DownloadManager.getInstance().startDownload();
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws every row whenever DownloadManager broadcasts UPDATE_UI.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so the receiver is only live
        // while the fragment is resumed.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.UPDATE_UI));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    public void initView(View view) {
        // createFromAsset throws if a font file is missing from assets, which would stop the view
        // from being built.
        Typeface fontbold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold_0.otf");
        Typeface fontbree = Typeface.createFromAsset(context.getAssets(), "fonts/BreeSerif.otf");
        Typeface fontreg = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular_0.otf");
        LogUtil.wtf("Date published: " + comic.datetime_published.toString());
        // Locale.US keeps month names in English whatever the device locale; the pattern gives
        // full month name, two-digit day, comma, four-digit year.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);



        ratedText = (TextView) view.findViewById(R.id.text_rated);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        chapterlabelText = (TextView) view.findViewById(R.id.chapter_text);
        downloadAllText = (TextView) view.findViewById(R.id.downloadall_text);
        giveRatingText = (TextView) view.findViewById(R.id.text_giverating);
        releaseDateText = (TextView) view.findViewById(R.id.text_release);
        ratingContainer = (RelativeLayout) view.findViewById(R.id.rating_container);
        chapterContainer = (LinearLayout) view.findViewById(R.id.chapter_container);
        buyButtonText = (TextView) view.findViewById(R.id.text_buybutton);
        arrowImage = (ImageView) view.findViewById(R.id.imageView_arrow);
        imageView = (ImageView) view.findViewById(R.id.imageView_cover);
        clickmoreContainer = (LinearLayout) view.findViewById(R.id.container_clickmore);
        titleText = (TextView) view.findViewById(R.id.text_title);
        authorText = (TextView) view.findViewById(R.id.text_author);
        descriptionText = (TextView) view.findViewById(R.id.text_description);
        ratingText = (TextView) view.findViewById(R.id.text_rating);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_chapters);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        Glide.with(this).load(comic.image).centerCrop().into(imageView);
        imageView.setColorFilter(getResources().getColor(R.color.forsearchdetailtext));
        titleText.setText(comic.title);
        LogUtil.wtf(String.valueOf(comic.averageRating));
        releaseDateText.setText("Release Date: "+formatter.format(comic.datetime_published));
        authorText.setText(author.getFirstName() + " " + author.getLastName());
        // Classification starts as None; refreshdescription rewrites this text once a fetched
        // comic carries a classification.
        descriptionText.setText(comic.description + "\n\n");
        descriptionText.append("Classification: None \nGenres: ");
        // Genre names are joined with ", " except after the last one: for A, B, C the loop appends
        // "A, ", "B, " then "C". A single genre takes the else branch, and an empty list appends
        // nothing.
        for (int i = 0; i < genres.size(); i++) {
            if(genres.size()>1 && i!=genres.size()-1)
                descriptionText.append(genres.get(i).name+", ");
            else
                descriptionText.append(genres.get(i).name);
        }
        // The price is shown with two decimals, so 49.5 appears as "49.50" in the label.
        if (price != null) {
            buyButtonText.setText("Buy (Php " + (String.format("%.02f",price.price) + ")"));
        }
        else {
            buyButtonText.setText("Subscribe");
            // The subscribe label is shown without any compound drawables.
            buyButtonText.setCompoundDrawables(null,null,null,null);
        }
        giveRatingText.setOnClickListener(new giveRatingListener());
        titleText.setTypeface(fontbree);
        ratingText.setTypeface(fontreg);
        giveRatingText.setTypeface(fontreg);
        releaseDateText.setTypeface(fontreg);
        chapterlabelText.setTypeface(fontreg);
        downloadAllText.setTypeface(fontreg);
        authorText.setTypeface(fontbold);
        descriptionText.setTypeface(fontreg);
        clickmoreContainer.setOnClickListener(new viewmorelistener());
        buyButtonText.setOnClickListener(new buyComicListener());
        downloadAllText.setOnClickListener(onClickListener);

        setAdapter();
    }
    public void refreshdescription(){
        LogUtil.wtf("refreshdesc");
        // Reads averageRating from the current comic, so after a fetch it shows the server value;
        // 4.5 gives "4.5/5.0".
        ratingText.setText(String.valueOf(comic.averageRating)+"/5.0");
        // Without a classification the description written by initView is left as it is.
        if(comic.classification != null) {
            descriptionText.setText(comic.description + "\n\n");
            descriptionText.append("Classification: " + comic.classification.name + "\nGenres: ");
            for (int i = 0; i < genres.size(); i++) {
                if (genres.size() > 1 && i != genres.size() - 1)
                    descriptionText.append(genres.get(i).name + ", ");
                else
                    descriptionText.append(genres.get(i).name);
            }
        }
    }

    public void setAdapter() {
        // The adapter gets the same list instance that the fetch callbacks refill, so
        // notifyDataSetChanged is enough to refresh it.
        adapter = new ChapterListAdapter(context, chapterResultList, onSelectedChapterListener);
        recyclerView.setAdapter(adapter);
        fetchChapter();
    }

    private void setDownloadAllVisibility() {
        int existedChapter = 0;
        for (ChapterResult chapterResult : chapterResultList) {
            if (DownloadManager.getInstance().isExisted(chapterResult.id)) {
                existedChapter++;
            }
        }
    }

    public void fetchChapter() {
        // onNext replaces the whole list with the reply's results, and onCompleted redraws again
        // once the stream ends.
        subscription.add(apiClient.fetchChapterList(String.valueOf(comic.id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FetchChapterResponse>() {
                    @Override
                    public void onCompleted() {
                        setDownloadAllVisibility();
                        adapter.notifyDataSetChanged();
                        LogUtil.wtf("onComplete fetch Chapter");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the list keeps whatever it held before.
                        LogUtil.wtf("Errorchap " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(FetchChapterResponse fetchChapterResponse) {
                        // Clearing and refilling keeps the adapter's list instance; a reply with
                        // null results would make addAll throw.
                        chapterResultList.clear();
                        chapterResultList.addAll(fetchChapterResponse.results);
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    public class giveRatingListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LogUtil.wtf("clicked in GiveRating");
            GiveRatingDialogFragment dialog = GiveRatingDialogFragment.newInstance();
            // Registers this fragment as the dialog's target with request code 1337, so the dialog
            // can report back to it.
            dialog.setTargetFragment(ComicDetailFragment.this, 1337);
            dialog.show(getFragmentManager(), "ratingdialog");
        }
    }

    public class viewmorelistener implements View.OnClickListener {
        /**
         * Toggle state lives in each listener instance, which starts collapsed.
         */
        boolean collapsed = true;

        @Override
        public void onClick(View v) {

            if (collapsed && descriptionText.getLineCount() > 5) {
                arrowImage.setRotation(90);
                collapsed = false;
                descriptionText.setMaxLines(descriptionText.getLineCount());
            } else {
                arrowImage.setRotation(270);
                collapsed = true;
                descriptionText.setMaxLines(5);
            }
        }
    }

    public class buyComicListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A priced comic passes its identifier to the activity as the billing SKU; a free one
            // is subscribed through the server.
            if (price != null){
                inAppBillingActivity.setITEM_SKU(price.identifier);
            }
            else {
                subscribetocomic();
            }

        }
    }
    public void subscribetocomic(){

        // When the call completes, the comic is fetched again so subsribed() can hide the buy
        // button once hasSubscribed is true.
        subscription.add(apiClient.subscribeComic(comic.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        fetchComic();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.wtf("subscription error" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(Response response) {
                        LogUtil.wtf(response.toString());
                    }
                }));
    }


    /**
     * Builds the download record from the chapter and the comic's id and title; the chapter's
     * cover image URL is stored as its url and the time as current epoch milliseconds.
     */
    private void saveChapter(ChapterResult chapterResult) {
        SavedChapter savedChapter = new SavedChapter();
        savedChapter.setChapterId(chapterResult.id);
        savedChapter.setComicId(comic_id);
        savedChapter.setComicTitle(comic.title);
        savedChapter.setChapterTitle(chapterResult.title);
        savedChapter.setOrder(chapterResult.order);
        savedChapter.setUrl(chapterResult.cover_image);
        savedChapter.setTime(System.currentTimeMillis());
        DownloadManager.getInstance().add(savedChapter);
        // Rows are redrawn right after queueing, without waiting for an UPDATE_UI broadcast.
        adapter.notifyDataSetChanged();
    }
    /**
     * Runs after each completed fetchComic. Views change only where a flag is true, and a false
     * flag leaves earlier states as they were. Subscribed and rated: the rating link becomes
     * VISIBLE then INVISIBLE, while the rated label ends VISIBLE.
     */
    public void subsribed(){
        LogUtil.wtf("aaa"+ String.valueOf(comic.hasSubscribed)+ " "+comic.averageRating+ " "+comic.hasRated);
        refreshdescription();
        progressBar.setVisibility(View.GONE);
        if(comic.hasSubscribed){
            giveRatingText.setVisibility(View.VISIBLE);
            ratedText.setVisibility(View.INVISIBLE);
            chapterContainer.setVisibility(View.VISIBLE);

            buyButtonText.setVisibility(View.GONE);
        }
        if(comic.hasRated){
            giveRatingText.setVisibility(View.INVISIBLE);
            ratedText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows the progress bar, wraps the billing data in a PurchaseReceipt and sends it for
     * comic_id; on completion fetchComic reloads the flags, and an error is only logged.
     */
    public void confirmPurchase(String payload,Data_ data_info){
        progressBar.setVisibility(View.VISIBLE);
        //Order Confirmation Purchase
        LogUtil.wtf("received receipt :" + payload);
        Data data = new Data(data_info);
        PurchaseReceipt purchaseReceipt = new PurchaseReceipt(50,data);
        LogUtil.wtf("Purchase Receipt \n" +purchaseReceipt.toString());
        subscription.add(apiClient.sendConfirmationReceipt(String.valueOf(comic_id),purchaseReceipt,new Subscriber<Response>() {
            @Override
            public void onCompleted() {
                LogUtil.wtf("Successful Purchase");
                fetchComic();
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.wtf("Error Purchase : "+e.getLocalizedMessage());
            }

            @Override
            public void onNext(Response response) {

            }
        } ));
    }

    /**
     * onNext stores the new Result, and onCompleted applies it through subsribed(), which also
     * hides the progress bar.
     */
    public void fetchComic(){
        progressBar.setVisibility(View.VISIBLE);
        subscription.add(apiClient.fetchComicDetail(comic_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {
                        subsribed();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        // Reads the HTTP response carried by the Retrofit error; it is null when
                        // no reply arrived.
                        retrofit.client.Response response = ((RetrofitError)e).getResponse();
                        // A 401 status deletes the stored access token, shows a message and starts
                        // SplashActivity as a new task with the old task cleared.
                        if(response != null && response.getStatus()==401){
                            SessionStore.DeleteAccessToken(context);
                            Toast.makeText(context,"Someone Logged In your account, please login again",Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(context,SplashActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onNext(Result result) {
                        comic = result;
                    }
                }));
    }
}
