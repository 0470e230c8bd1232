/*
 * Shows the user's subscribed comics in one column, paged from getSubscriptionList. Each response
 * appends its results to the shared list, and the adapter redraws in onCompleted. When a response
 * has a next link, page advances and checknextpage is set. The scroll listener then asks for that
 * page near the end of the list, clearing the flag first so only one request is pending.
 */
package com.sytaren.ikomiks.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.adapters.ComicLibSubscribeAdapter;
import com.sytaren.ikomiks.api.ApiClient;
import com.sytaren.ikomiks.api.responses.SearchResponse;
import com.sytaren.ikomiks.models.Result;
import com.sytaren.ikomiks.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ComicTabSubscribed extends BaseFragment {

    /**
     * Set only by newInstance and only logged.
     */
    private int tabSelected;
    private RecyclerView recyclerView;
    private ComicLibSubscribeAdapter adapter;
    private List<Result> results;
    private int page = 1;
    private boolean checknextpage = false;
    private boolean isLoading = true;
    /*APi*/
    private ApiClient apiClient;

    public static ComicTabSubscribed newInstance(int tab){
        ComicTabSubscribed fragment = new ComicTabSubscribed();
        fragment.tabSelected = tab;
        LogUtil.wtf("Tab Selected: "+fragment.tabSelected );
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comic_tab, container, false);
        // Each new view starts again from page 1 with an empty list.
        page = 1;
        results = new ArrayList<>();
        apiClient = Shared.apiClient;
        initView(view);
        return view;
    }

    public void initView(View view){

        // results already exists from onCreateView, so the adapter below wraps the same list that
        // the response appends to.
        fetchSubscribedComics(page);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        adapter = new ComicLibSubscribeAdapter(results);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The listener reads the layout manager when it is built, so it must be built after
        // setLayoutManager.
        recyclerView.addOnScrollListener(new paginationlistener());
        recyclerView.setAdapter(adapter);
    }

    public void fetchSubscribedComics(int pagecount){
        subscription.add(apiClient.getSubscriptionList(pagecount,new Subscriber<SearchResponse>() {
            @Override
            public void onCompleted() {
                // Redraws here rather than in onNext, after the page's items have been added.
                isLoading =false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // An error leaves checknextpage as it was; after a scroll request that is false,
                // so scrolling asks for no more pages.
                LogUtil.wtf("Error on fetch Subscribe "+e.getLocalizedMessage());
            }

            @Override
            public void onNext(SearchResponse searchResponse) {

                // A non-null next link advances page and lets the scroll listener request it.
                if (searchResponse.next != null ){
                    checknextpage = true;
                    page ++;
                }else{
                    checknextpage = false;
                }

                for (int i = 0; i < searchResponse.results.size(); i++){
                    Result result = searchResponse.results.get(i);
                    results.add(result);
                }
            }
        }));
    }

    /*Pagination for recyclerview*/
    public class paginationlistener extends RecyclerView.OnScrollListener{
        boolean loading = true;
        private int totalItemCount;
        private int lastVisibleItem;
        private int visibleThreshold = 10;

        /**
         * Captured once when the listener is built; a layout manager set later is not seen.
         */
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            totalItemCount = linearLayoutManager.getItemCount();
            lastVisibleItem =linearLayoutManager.findLastVisibleItemPosition();
            // Example: 25 items and last visible index 15 give 25 <= 25, so the next page is
            // requested if checknextpage is true.
            if (totalItemCount <= (lastVisibleItem + visibleThreshold)){
                if (checknextpage){
                    // Cleared before the request, so further scroll events cannot start a second
                    // one; only a response with a next link sets it again.
                    checknextpage = false;
                    fetchSubscribedComics(page);
                }
                loading = true;

            }

        }
    }
}
