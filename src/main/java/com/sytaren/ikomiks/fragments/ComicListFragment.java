/*
 * Shows a paged grid of comics for the list named by the intent extra "Category". loadDataSource
 * maps that name, or a sort chosen later, to a category and sort parameter and calls fetchfromAPI.
 * Each response is appended to resultList, and page advances when the response reports a next
 * page. The scroll listener asks for that page as the user nears the end, gated by checknext. The
 * sort spinner resets paging, clears pending requests, stores the sort as getFromExtras so later
 * pages keep it, and loads page 1 again.
 */
package com.sytaren.ikomiks.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.adapters.ComicListAdapter;
import com.sytaren.ikomiks.api.ApiClient;
import com.sytaren.ikomiks.api.responses.SearchResponse;
import com.sytaren.ikomiks.models.Result;
import com.sytaren.ikomiks.utils.LogUtil;
import com.sytaren.ikomiks.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ComicListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ComicListAdapter adapter;
    private Bundle extras;
    private ApiClient apiClient;
    private GridLayoutManager gridLayoutManager;

    /**
     * The list the adapter shows; responses append to it and a sort change clears it.
     */
    private List<Result> resultList;
    /**
     * Category parameter of the list on screen; named lists and the genre default set it, and the
     * sort cases reuse it.
     */
    private String currentCategory;
    private boolean isLoading = true;
    /**
     * Next page to request: starts at 1, goes up once per response that has a next page, and goes
     * back to 1 on a sort change.
     */
    private int page = 1;
    private Spinner sortspinner;
    /**
     * Starts as the "Category" extra, and the spinner replaces it with a sort parameter. Later
     * pages keep the sort only if those parameter strings equal the case labels "rating",
     * "subscription" and "latest_release_date" in loadDataSource.
     */
    private String getFromExtras;
    private TextView text_title;
    private ImageView back_ImageView;
    /**
     * True only while another page exists (or the last request failed) and no request for it is
     * pending; it gates pagination.
     */
    private boolean checknext = false;
    private String genrename;
    private String tag = null;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comic_list,container,false);
        resultList = new ArrayList<>();
        context = getActivity();
        // The activity must supply extras with "Category": a null value reaches the switch in
        // initView, and a switch on a null String throws NullPointerException.
        extras = getActivity().getIntent().getExtras();
        apiClient = Shared.apiClient;

        getFromExtras = extras.getString("Category");

        initView(view);
        return view;
    }

    public void initView(View view){
        page = 1;
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        text_title=(TextView)view.findViewById(R.id.textView4);

        // Three columns per row.
        gridLayoutManager = new GridLayoutManager(context,3);
        back_ImageView=(ImageView)view.findViewById(R.id.imageView_back);

        recyclerView.setLayoutManager(gridLayoutManager);

        //Initialiaze spinner view
        sortspinner = (Spinner) view.findViewById(R.id.spinner);
        sortspinner.getBackground().setColorFilter(getResources().getColor(R.color.tablayoutbg),  PorterDuff.Mode.SRC_ATOP);

        //using for back arrow at top
        back_ImageView.setOnClickListener(new backlistner());

        //Initialize select Category for spinnner
        switch (getFromExtras){
            case "my_komiks":
                // For my_komiks the spinner starts on index 2, which selectedspinner maps to the
                // subscription sort.
                sortspinner.setSelection(2,false);
                tag=getString(R.string.mykomiks);
                break;
            default:
                sortspinner.setSelection(0,false);
        }

        //Load from API
        loadDataSource();
        // The spinner and scroll listeners are attached after the first request has been issued.
        sortspinner.setOnItemSelectedListener(new selectedspinner());
        recyclerView.addOnScrollListener(new paginationlistener());
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is built after the request, and onNext attaches it. isLoading is passed by
        // value, so the adapter gets its value at this point and does not see later changes.
        adapter = new ComicListAdapter(context,resultList,isLoading);
    }

    /**
     * Called for the first page and again from the scroll listener for each further page, always
     * with the current page.
     */
    public void loadDataSource(){
        LogUtil.wtf(getFromExtras+" : "+currentCategory);
        // Null unless a genre is browsed, so later pages of a sorted genre keep to it.
        genrename = extras.getString(getString(R.string.genrename));
        switch (getFromExtras){
            // Named lists set their own title and parameter. Setting currentCategory after the
            // call is harmless because the call passes the string directly.
            case "my_komiks":
                text_title.setText(getString(R.string.mykomiks));
                fetchfromAPI( getString(R.string.mykomiks_param), null,page,null);
                currentCategory = getString(R.string.mykomiks_param);
                break;
            case "new_releases":
                text_title.setText(getString(R.string.newrelease));
                fetchfromAPI(getString(R.string.newrelease_param),null,page,null);
                currentCategory =getString(R.string.newrelease_param);
                break;

            case "most_popular":
                text_title.setText(getString(R.string.mostpopular));
               fetchfromAPI(getString(R.string.mostpopular_param),null,page,null);
                currentCategory = getString(R.string.mostpopular_param);
                break;
            // Sort cases keep the title, category and genre of the first load and only add the
            // sort parameter.
            case "rating":
                //Using currentCategory for param
                fetchfromAPI(currentCategory, getString(R.string.rating_param), page,genrename);
                break;
            case "subscription":
                //Using currentCategory for param
                fetchfromAPI(currentCategory,getString(R.string.subscription_param),page,genrename);
                break;
            case "latest_release_date":
                fetchfromAPI(currentCategory,getString(R.string.date_param),page,genrename);
                break;
            // Any other name is treated as a genre: category and genre name come from the extras,
            // and the genre name becomes the title.
            default:
                currentCategory = extras.getString(getString(R.string.category));
                genrename  = extras.getString(getString(R.string.genrename));
                text_title.setText(genrename);
                fetchfromAPI(currentCategory,null,page,genrename);
                LogUtil.wtf(currentCategory);
        }
    }

    /**
     * Offline, it only shows a toast and changes no state. From the scroll listener this leaves
     * checknext false afterwards, so scrolling asks for no more pages.
     */
    public void fetchfromAPI(String category,String sortby,int parampage,String genre){

        if(NetUtil.isNetworkAvailable(context)) {

            // The request is added to subscription so that a sort change can drop it with
            // subscription.clear().
            subscription.add(apiClient.getcomicLibrary(category, sortby, parampage,genre,new Subscriber<SearchResponse>() {

                @Override
                public void onCompleted() {
                    // The redraw happens here, once the stream ends, after onNext has appended the
                    // page.
                    isLoading = false;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    LogUtil.wtf(e.getLocalizedMessage());
                    // The page was not loaded, so the next scroll asks for it again.
                    checknext = true;
                }

                @Override
                public void onNext(SearchResponse searchResponse) {
                    LogUtil.wtf("Success " + searchResponse.results.size());
                    resultList.addAll(searchResponse.results);

                    // A non-null next link means another page exists, so page moves on and the
                    // scroll listener may ask for it.
                    if (searchResponse.next != null) {
                        checknext = true;
                        page++;
                    } else {
                        checknext = false;
                    }

                    for(int i =0;i<searchResponse.results.size();i++){
                        LogUtil.wtf(searchResponse.results.get(i).title);
                    }

                    // A non-empty list stays in the grid. An empty one switches to a single column
                    // and marks loading done.
                    if (resultList.size() != 0 && resultList !=null){
                        recyclerView.setLayoutManager(gridLayoutManager);
                    }else{
                        isLoading = false;
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                        adapter.notifyDataSetChanged();
                    }
                    // Attached once; a later page only adds rows, so the scroll position stays.
                    if (recyclerView.getAdapter() != adapter)
                        recyclerView.setAdapter(adapter);
                }
            }));
        }else{
            Toast.makeText(context, getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for the next page when the last visible row is within visibleThreshold of the end.
     * Example: 30 items and last visible index 20 give 30 <= 30, so a request goes out if
     * checknext is true.
     */
    public class paginationlistener extends RecyclerView.OnScrollListener{
        boolean loading = true;
        private int totalItemCount;
        private int lastVisibleItem;
        private int visibleThreshold = 10;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Reads from the fragment's gridLayoutManager, not from whichever layout manager the
            // RecyclerView holds at the moment.
            totalItemCount = gridLayoutManager.getItemCount();
            lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            if (totalItemCount <= (lastVisibleItem + visibleThreshold)){
                if (checknext) {
                    loadDataSource();
                    // Cleared only after loadDataSource runs; the response sets it again only when
                    // there is a next page or the request failed, so at most one page request is in
                    // flight.
                    checknext = false;
                }
                loading = true;
            }

        }
    }

    /**
     * Positions 1, 2 and 3 reload page 1 sorted by rating, subscriptions or date; position 0
     * reloads nothing and only redraws the current list.
     */
    public class selectedspinner implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            LogUtil.wtf(sortspinner.getItemAtPosition(position).toString());
            // page is reset and checknext cleared so scrolling waits until the first page of the
            // new order reports a next page.
            page = 1;
            checknext = false;
            // A page still pending for the earlier order would add its items to the new list.
            subscription.clear();
            switch (position){
                case 1:
                    // Each sort case switches to one column and empties the list; onNext puts the
                    // grid back once results arrive.
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    resultList.clear();
                    getFromExtras = getString(R.string.rating_param);
                    fetchfromAPI(currentCategory,getString(R.string.rating_param),page,genrename);
                    break;
                case 2:
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    resultList.clear();
                    getFromExtras = getString(R.string.subscription_param);
                    fetchfromAPI(currentCategory,getString(R.string.subscription_param ),page,genrename);
                    break;
                case 3:
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    resultList.clear();
                    getFromExtras = getString(R.string.date_param);
                    fetchfromAPI(currentCategory,getString(R.string.date_param),page,genrename);
                    break;
                // Position 0 issues no request; it reattaches the adapter and redraws the items
                // already in resultList.
                default:

                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * The back arrow closes the whole host activity, not only this fragment.
     */
    public class backlistner implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    }

}
