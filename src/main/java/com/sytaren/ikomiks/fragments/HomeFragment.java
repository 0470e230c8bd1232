/*
 * Builds the home screen: a carousel of featured comics, three horizontal rows of comics by
 * category and a three-column grid of genres. onCreateView creates the backing lists, binds the
 * views through initView and starts the featured request. When that request ends, setAdapter
 * attaches adapters over the row lists and starts the three row requests and the genre request,
 * and these fill their lists and refresh their adapters. The row lists are created once and then
 * filled in place, so each row adapter keeps pointing at the list its request updates. The more
 * buttons open the comic list screen for a row's category, and the search image switches the host
 * activity's tab.
 */
package com.sytaren.ikomiks.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.activities.ComicListActivity;
import com.sytaren.ikomiks.activities.HomeActivity;
import com.sytaren.ikomiks.adapters.AllGenreAdapter;
import com.sytaren.ikomiks.adapters.MyKomiksAdapter;
import com.sytaren.ikomiks.api.ApiClient;
import com.sytaren.ikomiks.api.responses.SearchResponse;
import com.sytaren.ikomiks.models.Genre;
import com.sytaren.ikomiks.models.Result;
import com.sytaren.ikomiks.utils.LogUtil;
import com.sytaren.ikomiks.utils.NetUtil;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeFragment extends BaseFragment{


    private RecyclerView mykomiksView;
    private RecyclerView mostpopularView;
    private RecyclerView newreleaseView;
    private RecyclerView allgenreView;

    private RecyclerView.LayoutManager mykomiklayoutmanager;
    private RecyclerView.LayoutManager newreleaselayoutmanager;
    private RecyclerView.LayoutManager mostpopularlayoutmanager;

    private TextView genreLabel;
    private TextView mykomiksLabel;
    private TextView mostpopularLabel;
    private TextView newreleasesLabel;

    private ImageView mostpopularmore;
    private ImageView mykomiksmore;
    private ImageView newreleasemore;
    private ImageView searchImage;

    private MyKomiksAdapter myKomiksAdapter;
    private MyKomiksAdapter mostpopularAdapter;
    private MyKomiksAdapter newreleasesAdapter;

    private AllGenreAdapter allGenreAdapter;

    /**
     * Like mykomiksresultList, these are created once in onCreateView and after that only cleared
     * and refilled, because the adapters from setAdapter and the carousel listener read these same
     * list objects.
     */
    private List<Result> mostpopularresultList;
    private List<Result> newreleasesList;
    private List<Result> featuredcomics;

    private int [] sampleImages = {R.drawable.hulyen, R.drawable.rodskiepatotskie, R.drawable.janjancomics};
    private String [] data;
    private List<Genre> genres;


    private CarouselView carouselView;
    private ProgressBar progressBar;


    private List<Result> mykomiksresultList;
    private ApiClient apiClient;


    private boolean isLoading = true;
    private int numBadge;

    public HomeFragment() {
        // Required empty public constructor
    }



    /**
     * numBadge starts at 0 on a new instance, so adding numbadge leaves it equal to numbadge; the
     * arguments bundle stays empty.
     */
    public static HomeFragment newInstance(int numbadge) {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.numBadge += numbadge;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs initView again on the view returned by onCreateView, which rebinds layout managers,
     * listeners and fonts; initView sets no adapters, so rows that are already loaded keep their
     * adapters and data. On first display this repeats the initView call made in onCreateView.
     */
    public void onResume() {
        initView(getView());
        super.onResume();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // context must be set before initView, which uses it for the layout managers and the font
        // assets.
        context = getActivity();

        // The lists must exist before fetchfeaturecomic and setAdapter run, since both read them.
        mykomiksresultList = new ArrayList<>();
        mostpopularresultList = new ArrayList<>();
        newreleasesList = new ArrayList<>();
        featuredcomics = new ArrayList<>();
        apiClient = Shared.apiClient;

        initView(view);
        // Only the featured request starts here; the row and genre requests start when it ends,
        // whether it succeeds or fails.
        fetchfeaturecomic();


        return view;
    }

    /**
     * Only finds and configures views; it starts no requests and sets no adapters, so calling it
     * again from onResume does not reload anything.
     */
    public void initView(View view){

        data = new
                String[]{"Horror", "Action", "Adventure", "Slice of Life", "Fantasy", "Romance", "Drama", "Sci-fi", "School Life"};

        mykomiksView = (RecyclerView) view.findViewById(R.id.mykomiks_recyclerview);
        mostpopularView = (RecyclerView) view.findViewById(R.id.mostpopular_recyclerview);
        newreleaseView = (RecyclerView) view.findViewById(R.id.newrelease_recyclerview);
        allgenreView = (RecyclerView) view.findViewById(R.id.allgenre_recyclerview);
        carouselView = (CarouselView) view.findViewById(R.id.carouselView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        mykomiksmore = (ImageView) view.findViewById(R.id.ImageView_mykomiks_more);
        mostpopularmore = (ImageView) view.findViewById(R.id.ImageView_mostpopular_more);
        newreleasemore = (ImageView) view.findViewById(R.id.ImageView_newreleases_more);
        searchImage = (ImageView) view.findViewById(R.id.image_search);


        mykomiklayoutmanager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mostpopularlayoutmanager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        newreleaselayoutmanager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        // Genres are laid out three per row; their adapter is set later, in fetchforGenres.
        allgenreView.setLayoutManager(new GridLayoutManager(context, 3));
        mykomiksView.setLayoutManager(mykomiklayoutmanager);
        mostpopularView.setLayoutManager(mostpopularlayoutmanager);
        newreleaseView.setLayoutManager(newreleaselayoutmanager);


        // Tells each RecyclerView that changes to its items do not change its own size, so it can
        // skip relaying out the container.
        mykomiksView.setHasFixedSize(true);
        mostpopularView.setHasFixedSize(true);
        newreleaseView.setHasFixedSize(true);


        // The carousel asks this listener for the image of a page, so featuredcomics must hold at
        // least as many items as the page count set in fetchfeaturecomic.
        carouselView.setImageListener(new carouselListener());

        // Each button gets its own listener instance, and the listener tells the rows apart by
        // view id.
        mykomiksmore.setOnClickListener(new onclickListener());
        mostpopularmore.setOnClickListener(new onclickListener());
        newreleasemore.setOnClickListener(new onclickListener());
        searchImage.setOnClickListener(new onclickSearchListener());




        Typeface fontbold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold_0.otf");
        Typeface fontreg = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular_0.otf");

        mykomiksLabel = (TextView) view.findViewById(R.id.mykomiks_label);
        mostpopularLabel = (TextView) view.findViewById(R.id.mostpopular_label);
        newreleasesLabel = (TextView) view.findViewById(R.id.newrelease_label);
        genreLabel = (TextView) view.findViewById(R.id.genre_label);

        mykomiksLabel.setTypeface(fontreg);
        mostpopularLabel.setTypeface(fontreg);
        newreleasesLabel.setTypeface(fontreg);
        genreLabel.setTypeface(fontreg);


    }

    /**
     * Called from onCompleted or onError of the featured request. The row adapters wrap the list
     * fields themselves, so the fetch methods below fill those lists in place and then only need
     * notifyDataSetChanged. The four requests run independently, and a failure in one does not
     * stop the others.
     */
    public void setAdapter(){

        myKomiksAdapter = new MyKomiksAdapter(context, mykomiksresultList);
        mykomiksView.setAdapter(myKomiksAdapter);

        mostpopularAdapter = new MyKomiksAdapter(context,  mostpopularresultList);
        mostpopularView.setAdapter(mostpopularAdapter);

        newreleasesAdapter = new MyKomiksAdapter(context, newreleasesList);
        newreleaseView.setAdapter(newreleasesAdapter);

        fetchforMyKomiks();
        fetchforMostPopular();
        fetchforNewReleases();
        fetchforGenres();

    }

    public void fetchfeaturecomic(){
        // When the featured request fails, the carousel stays empty and the rows still load.
        subscription.add(apiClient.getFeaturedComic(new Subscriber<SearchResponse>() {
            @Override
            public void onCompleted() {
                // Both branches set the page count to the list size, so the count never exceeds
                // what carouselListener can read from featuredcomics.
                if(featuredcomics.size() != 0){
                    carouselView.setPageCount(featuredcomics.size());
                }else{
                    carouselView.setPageCount(0);
                }
                // The rows start loading only after the carousel has its page count.
                setAdapter();
            }

            @Override
            public void onError(Throwable e) {
                setAdapter();
            }

            @Override
            public void onNext(SearchResponse searchResponse) {
                int totalresult = searchResponse.results.size();

                // Appends without clearing; the list is created fresh in onCreateView just before
                // this request starts, so results are not doubled.
                for(int x = 0 ; x < totalresult; x++){
                    Result result = searchResponse.results.get(x);
                    featuredcomics.add(result);
                }
            }
        }));
    }

    /**
     * Requests the library for the category in R.string.mykomiks_param; the same string is sent as
     * the category when the row's more button opens the full list.
     */
    public void fetchforMyKomiks(){
        subscription.add(

                apiClient.getcomicLibrary(getString(R.string.mykomiks_param), null, 1, null, new Subscriber<SearchResponse>() {
                    @Override
                    public void onCompleted() {
                        myKomiksAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is only logged; onCompleted does not run, so the row keeps
                        // what it already showed, which is nothing on first load.
                        LogUtil.wtf(e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(SearchResponse searchResponse) {

                        // Clearing before addAll makes a response replace the row's contents
                        // rather than append to them.
                        mykomiksresultList.clear();

                        LogUtil.wtf("Success" +  "mykomiks" + " clear " + searchResponse.results.size());

                        mykomiksresultList.addAll(searchResponse.results);
                        isLoading = false;
                    }
                })

        );
    }

    /**
     * Same flow as fetchforMyKomiks, for the category in R.string.mostpopular_param and the most
     * popular row.
     */
    public void fetchforMostPopular(){
        subscription.add(

                apiClient.getcomicLibrary(getString(R.string.mostpopular_param), null, 1, null, new Subscriber<SearchResponse>() {
                    @Override
                    public void onCompleted() {
                        mostpopularAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.wtf(e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(SearchResponse searchResponse) {

                        mostpopularresultList.clear();

                        LogUtil.wtf("Success" +  "mostpopular" + " clear " + searchResponse.results.size());

                        mostpopularresultList.addAll(searchResponse.results);
                        isLoading = false;
                    }
                })

        );
    }

    /**
     * Same flow as fetchforMyKomiks, for the category in R.string.newrelease_param and the new
     * releases row.
     */
    public void fetchforNewReleases(){
        subscription.add(

                apiClient.getcomicLibrary(getString(R.string.newrelease_param), null, 1, null, new Subscriber<SearchResponse>() {
                    @Override
                    public void onCompleted() {
                        newreleasesAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.wtf(e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(SearchResponse searchResponse) {

                        newreleasesList.clear();

                        LogUtil.wtf("Success" + " clear " + searchResponse.results.size());

                        newreleasesList.addAll(searchResponse.results);
                        isLoading = false;
                    }
                })

        );
    }

    /**
     * Unlike the row requests, this one sets its threads here: the work runs on a new thread and
     * the callbacks run on the main thread, which the adapter and view calls inside them need. The
     * adapter is built in onNext because the list comes from the response rather than from a field
     * that is filled in place.
     */
    public void fetchforGenres(){
        subscription.add(
                apiClient.getGenreList()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<List<Genre>>() {
                            @Override
                            public void onCompleted() {
                                allGenreAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtil.wtf("Error Genre : " + e.getLocalizedMessage());
                            }

                            @Override
                            public void onNext(List<Genre> genreResponses) {
                                genres = genreResponses;
                                allGenreAdapter = new AllGenreAdapter(context, genreResponses);
                                allgenreView.setAdapter(allGenreAdapter);

                            }

                        })
        );
    }


    /**
     * Acts only when a network is available; otherwise the click is ignored without a message. The
     * category it sends is the same parameter string the row's request used, so the list screen
     * shows that row's category.
     */
    public class onclickListener implements View.OnClickListener{
        /**
         * One bundle per listener instance is reused on every click; putString overwrites the same
         * key, so the extra holds only the latest category.
         */
        Bundle extra = new Bundle();

        @Override
        public void onClick(View v) {
            if(NetUtil.isNetworkAvailable(context)){
                switch (v.getId()) {
                    case R.id.ImageView_mykomiks_more:

                        extra.putString(getString(R.string.category), getString(R.string.mykomiks_param));

                        startActivity(new Intent(context, ComicListActivity.class).putExtras(extra));
                        break;

                    case R.id.ImageView_mostpopular_more:

                        extra.putString(getString(R.string.category), getString(R.string.mostpopular_param));

                        startActivity(new Intent(context, ComicListActivity.class).putExtras(extra));
                        break;

                    case R.id.ImageView_newreleases_more:

                        extra.putString(getString(R.string.category), getString(R.string.newrelease_param));

                        startActivity(new Intent(context, ComicListActivity.class).putExtras(extra));
                        break;

                }
            }


        }
    }

    public class onclickSearchListener implements View.OnClickListener{

        /**
         * getActivity is cast to HomeActivity, so this fragment must be hosted by that activity,
         * or the click throws ClassCastException.
         */
        @Override
        public void onClick(View v) {
            ((HomeActivity)getActivity()).SelectTab(1);
        }
    }

    public class carouselListener implements ImageListener {

        @Override
        public void setImageForPosition(int position, ImageView imageView) {

            // Positions stay below the page count set in fetchfeaturecomic, which equals
            // featuredcomics.size(), so get(position) stays in range.
            Result result = featuredcomics.get(position);
            String imageUrl = result.image.replace(":8000", "");
            LogUtil.wtf("imageUrl: " + imageUrl);

            // Loads result.image and scales it to fit inside the page while keeping its aspect
            // ratio.
            Glide.with(context).load(result.image).fitCenter().into(imageView);

        }
    }






}
