/*
 * Runs a paged comic search on the text typed into an edit field and lists the results. Pressing
 * Enter resets the result list and the page counter, requests page 1 and attaches a fresh adapter
 * over the list. After that, the scroll listener requests the next page when the user nears the
 * end. fetchSearch appends each page to the shared comics list and advances page while responses
 * report a further page, and checknextpage keeps the scroll listener from starting another page
 * while one is pending.
 */
package com.sytaren.ikomiks.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.adapters.SearchResultAdapter;
import com.sytaren.ikomiks.api.ApiClient;
import com.sytaren.ikomiks.api.responses.SearchResponse;
import com.sytaren.ikomiks.models.Comic;
import com.sytaren.ikomiks.models.Result;
import com.sytaren.ikomiks.utils.LogUtil;
import com.sytaren.ikomiks.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class SearchFragment extends BaseFragment {

    private EditText searchEdit;
    private RelativeLayout searchpreviewContainer;
    private RecyclerView searchRecycleView;
    private Comic comic;
    private SearchResultAdapter searchResultAdapter;
    private List<Result> comics;
    private ApiClient apiClient;
    /**
     * True only while the last response reported a next page, or the last request failed; it gates
     * the scroll listener from requesting more.
     */
    private boolean checknextpage = false;
    /**
     * The page the next request asks for; each Enter resets it to 1, and onNext raises it when a
     * further page exists.
     */
    private int page = 1;


    private int[] data;


    public SearchFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_search, container, false);

        context = getContext();

        comics = new ArrayList<>();
        apiClient = Shared.apiClient;

        initView(view);

        return view;
    }

    public void initView(View view){

        Typeface fontbold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold_0.otf");
        Typeface fontreg = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular_0.otf");

        searchEdit = (EditText) view.findViewById(R.id.edit_search);

        searchpreviewContainer = (RelativeLayout) view.findViewById(R.id.searchpreview_container);
        searchRecycleView = (RecyclerView) view.findViewById(R.id.recycler_search);
        searchRecycleView.setLayoutManager(new LinearLayoutManager(context));

        searchEdit.setOnKeyListener(new onkeylistener());
        searchRecycleView.addOnScrollListener(new paginationlistener());


        searchEdit.setTypeface(fontreg);

    }

    /**
     * Reads the field's text at each call, so a page requested by scrolling uses whatever the
     * field holds at that moment. Without a network it only shows a toast and leaves checknextpage
     * as it was, which is false after a scroll, so scrolling loads nothing more until the next
     * Enter.
     */
    public void fetchSearch(int parampage){

        String search = searchEdit.getText().toString();


        if(NetUtil.isNetworkAvailable(context)){
            subscription.add(apiClient.search(search, 0, parampage , 0,
                    new Subscriber<SearchResponse>() {
                        @Override
                        public void onCompleted() {
                            searchResultAdapter.notifyDataSetChanged();
                        }
                        @Override
                        public void onError(Throwable e) {
                            LogUtil.wtf("Error Message: " + e.getMessage());
                            // The page was not loaded, so the next scroll asks for it again.
                            checknextpage = true;
                        }
                        @Override
                        public void onNext(SearchResponse searchResponse) {
                            // A non-null next means more results: after page 1 returns with next
                            // set, page becomes 2 and the next scroll to the end asks for page 2.
                            // A null next stops pagination.
                            if(searchResponse.next != null){
                                checknextpage = true;
                                page++;
                            }else{
                                checknextpage = false;
                            }
                            // Results are appended, so the list grows page by page; only Enter
                            // clears it.
                            for(int x = 0; x < searchResponse.results.size(); x++){
                                comics.add(searchResponse.results.get(x));
                            }

                            LogUtil.wtf("search size " + searchResponse.results.size());

                        }

                    }
            ));

        }else{
            Toast.makeText(context, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
        }


    }


    public class onkeylistener implements View.OnKeyListener{

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            boolean handled = false;
            // Only the key-down Enter is handled, so the matching key-up does not start a second
            // search; returning true consumes the key.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // An empty field only shows a notice; the search still runs with the empty text.
                if(TextUtils.isEmpty(searchEdit.getText())){
                    Toast.makeText(context, getString(R.string.displayallcomic), Toast.LENGTH_LONG).show();
                }
                LogUtil.wtf(searchEdit.getText().toString());
                searchpreviewContainer.setVisibility(View.GONE);
                // Dropping a pending page, clearing the results and resetting to page 1 makes each
                // new search start fresh instead of appending to earlier results.
                subscription.clear();
                comics.clear();
                page = 1;
                fetchSearch(page);
                // The adapter wraps the comics list itself, so pages appended later appear through
                // notifyDataSetChanged.
                searchResultAdapter = new SearchResultAdapter(context , comics);
                searchRecycleView.setAdapter(searchResultAdapter);

                handled = true;
            }

            return handled;
        }
    }


    @Override
    public void onDestroyView() {


        // Hides the soft keyboard through this view's window token while the view still exists,
        // before super.onDestroyView.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        super.onDestroyView();
    }

    public class paginationlistener extends RecyclerView.OnScrollListener{

        boolean loading = true;

        private int visibleThreshold = 10;
        private int lastVisibleItem, totalItemCount;

        /**
         * Read once when the listener is built, so initView must set the LinearLayoutManager
         * before adding this listener.
         */
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) searchRecycleView.getLayoutManager();

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            totalItemCount = linearLayoutManager.getItemCount();
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            // Fires once the last visible position is within 10 of the item count: with 25 items
            // and last visible position 15, 25 <= 25 loads more. Clearing checknextpage first
            // stops the many onScrolled calls of one fling from repeating the request, and the
            // response sets it again.
            if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                if(checknextpage){
                    checknextpage = false;
                    fetchSearch(page);
                }
                loading = true;
            }
        }
    }





}
