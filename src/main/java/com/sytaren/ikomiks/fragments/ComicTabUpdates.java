/*
 * Shows a paged list of updated comics in a RecyclerView, loading pages from
 * Shared.apiClient.getUpdateList and appending them to one results list that the adapter displays.
 * initView starts the fetch for the current page and wires up the list. Each response appends its
 * results, and when it carries a next link it advances page and sets checknextpage. That flag lets
 * the scroll listener request the next page once the user nears the end. A local broadcast with
 * action "com.updates.refresh" resets paging and reloads from page 1 while the view exists.
 */
package com.sytaren.ikomiks.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.adapters.ComicLibUpdatesAdapter;
import com.sytaren.ikomiks.api.responses.SearchResponse;
import com.sytaren.ikomiks.models.ChapterResult;
import com.sytaren.ikomiks.models.Result;
import com.sytaren.ikomiks.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ComicTabUpdates extends BaseFragment {
    private RecyclerView recyclerView;
    private ComicLibUpdatesAdapter adapter;
    /**
     * Next page to request, starting at 1. onNext increments it only when the response has a next
     * link, so after page 1 arrives with one it holds 2, and after the last page it keeps that
     * page's number.
     */
    private int page = 1;
    /**
     * True only while the last response had a "next" link (or the last fetch failed) and no fetch
     * for that page is in flight; the scroll listener clears it before fetching, so one scroll
     * burst starts one request.
     */
    private boolean checknextpage = false;
    /**
     * Action the refresh receiver listens for; both registration points use this same filter.
     */
    IntentFilter intentFiler = new IntentFilter("com.updates.refresh");

    /**
     * LocalBroadcastManager delivers on the main thread. Nothing happens when getView() is null,
     * meaning there is no view to rebuild. Clearing results and resetting page before initView
     * makes the reload start from page 1 into an empty list.
     */
    public final BroadcastReceiver updateLocalBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.wtf("onReceiveRefresh");
            if(getView() != null) {
               results.clear();
               page = 1;
               initView(getView());
            }
        }
    };

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateLocalBroadcastReceiver);
        super.onDestroyView();
    }
    @Override
    public void onPause() {
        // Unregistered here so refreshes are not handled while paused; the second unregister in
        // onDestroyView is ignored by LocalBroadcastManager for a receiver it no longer holds.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateLocalBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Unregistering first keeps the receiver from being held twice when onCreateView already
        // registered it, so one broadcast triggers one reload.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateLocalBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateLocalBroadcastReceiver, intentFiler);
        super.onResume();
    }



    /**
     * Shared with the adapter by reference: onNext appends to it, and the receiver and
     * onCreateView clear it, so changes appear only after notifyDataSetChanged.
     */
    private List<Result> results = new ArrayList<>();
    private List<ChapterResult> chapterResultList = new ArrayList<>();




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_comic_tab_updates, container, false);
        try {
            // Also registered here, before onResume, so a refresh sent between view creation and
            // resume is not missed. onResume registers the same receiver again in place of this one.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateLocalBroadcastReceiver, intentFiler);
            LogUtil.wtf("Register Receiver Success");
        }
        catch (Exception e)
        {
            LogUtil.wtf("RR Error " + e.getLocalizedMessage());
        }
        // Resets paging and the results when the view is recreated, so page 1 is not added twice.
        results.clear();
        page = 1;
        initView(view);
        return view;
    }

    public void initView(View view) {
        // The request starts before the adapter exists; its callbacks are posted to the main
        // thread and so run after this method returns, when adapter has been set.
        fetchChapterUpdates(page);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addOnScrollListener(new paginationlistener());
        adapter = new ComicLibUpdatesAdapter(results);
        recyclerView.setAdapter(adapter);
    }

    public void fetchChapterUpdates(int pagecount) {
        // The network call runs on a new thread and its callbacks on the main thread, so results
        // and the adapter are only touched from the UI thread.
        subscription.add(
                Shared.apiClient.getUpdateList(pagecount)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<SearchResponse>() {
                            @Override
                            public void onCompleted() {
                                // One notify after the whole page has been appended. It is not
                                // reached on error, so a failed page leaves the list as it was.
                                adapter.notifyDataSetChanged();
                                LogUtil.wtf("getUpdates complete");
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtil.wtf("errorupdates " + e.getLocalizedMessage());
                                // The page was not loaded, so the next scroll asks for it again.
                                checknextpage = true;
                            }

                            @Override
                            public void onNext(SearchResponse searchResponse) {
                                //for number of pages in pagination
                                if(!(searchResponse.next == null))
                                {
                                    checknextpage = true;
                                    page++;
                                }
                                else checknextpage = false;
                                // Results are appended after earlier pages in response order, so
                                // page 2's items follow page 1's.
                                for(int i = 0;i<searchResponse.results.size();i++)
                                {
                                    Result result = searchResponse.results.get(i);
                                    results.add(result);

                                    LogUtil.wtf("title: " + result.title);
                                }
                                LogUtil.wtf("size: " + String.valueOf(results.size()));
                            }



                        }));

    }


    /**
     * Starts the next page load when the last visible row is within visibleThreshold rows of the
     * end.
     */
    public class paginationlistener extends RecyclerView.OnScrollListener
    {
        boolean loading = true;
        private int visibleThreshold = 10;
        private int lastVisibleItem, totalItemCount;
        /**
         * Taken from the outer recyclerView when the listener is built, so it must be created
         * after setLayoutManager, as initView does.
         */
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();;


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With 20 items the load starts once row 10 is visible (20 <= 10 + 10), but not at
                // row 9 (20 > 19); with 10 or fewer items it holds whenever any row is visible.
                if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // near the end of the list: load the next page if there is one
                    if(checknextpage) {
                        // Cleared before the call so further scroll events during the request do
                        // not start a second fetch for the same page; onNext or onError sets it
                        // again.
                        checknextpage = false;
                        fetchChapterUpdates(page);
                    }
                    loading = true;
                }

        }

    }

}
