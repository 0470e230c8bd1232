/*
 * Shows a chapter's pages in a ViewPager, one ReadPageFragment per page. initView first looks for
 * a folder named after the chapterid extra under the DownloadManager directory. If that folder has
 * files, their sorted absolute paths become the page list; otherwise fetchPage loads the pages
 * from the API. The adapter's page count is the size of pageResults, which the network path fills
 * in onNext and hands to the pager only in onCompleted. Navigation buttons move between pages or
 * close the screen, and navigationShown tracks whether the button bar is visible.
 */
package com.sytaren.ikomiks.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.api.ApiClient;
import com.sytaren.ikomiks.api.responses.FetchPagesResponse;
import com.sytaren.ikomiks.fragments.ReadPageFragment;
import com.sytaren.ikomiks.models.PageResult;
import com.sytaren.ikomiks.utils.DownloadManager;
import com.sytaren.ikomiks.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReadComicActivity extends BaseActivity {

    private ViewPager viewPager;
    private ImageView imageStart, imageFastForward, imageNext, imagePrev, imageClose;
    private RelativeLayout navigation_container;
    private ApiClient apiClient;
    /**
     * Holds page sources, either local file paths for downloaded chapters or API results; both the
     * adapter and the navigation buttons read it.
     */
    private List<PageResult> pageResults;
    private TextView placeholdertext;
    private String chapterId;
    /**
     * Starts true, treating the navigation bar as visible when the screen opens.
     */
    private boolean navigationShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_comic);
        apiClient = Shared.apiClient;
        pageResults = new ArrayList<>();
        // getExtras() must be non-null; the activity expects a chapterid string extra.
        chapterId = getIntent().getExtras().getString("chapterid");
        initView();

    }

    public void initView() {
        LogUtil.wtf("initVIew");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        navigation_container = (RelativeLayout) findViewById(R.id.navigation_container);
        imageStart = (ImageView) findViewById(R.id.image_start);
        imageFastForward = (ImageView) findViewById(R.id.image_fastforward);
        imageNext = (ImageView) findViewById(R.id.image_next);
        imagePrev = (ImageView) findViewById(R.id.image_previous);
        imageClose = (ImageView) findViewById(R.id.image_close);
        placeholdertext = (TextView)findViewById(R.id.textView2);
        imageStart.setOnClickListener(new onclickfunctions());
        imageFastForward.setOnClickListener(new onclickfunctions());
        imageNext.setOnClickListener(new onclickfunctions());
        imagePrev.setOnClickListener(new onclickfunctions());
        imageClose.setOnClickListener(new onclickfunctions());
        viewPager.setOnClickListener(new onclickfunctions());
        // A downloaded chapter is stored in a folder named by its chapter id inside the download
        // directory.
        String path = DownloadManager.getInstance().getDir()+"/"+chapterId;
        File f = new File(path);
        if(f.exists()){
        File file[] = f.listFiles();
        // Files are ordered by comparing path names as text, so 10.jpg sorts before 2.jpg, while
        // 02.jpg sorts before 10.jpg.
        Arrays.sort(file);
            if(file.length!=0){
        for (int i=0; i < file.length; i++)
        {
            PageResult pageResult = new PageResult();
            pageResult.image = file[i].getAbsolutePath();
            pageResults.add(pageResult);
        }
        // getCount uses pageResults.size(), so the page count follows the list built above.
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), 10);
        viewPager.setAdapter(adapter); }
        else {
            // A folder that exists but is empty is treated like a missing one.
            fetchPage();
        }
        }
        else{fetchPage();}
    }

    public void fetchPage() {
        // The total_page string resource is passed as the second argument.
        subscription.add(apiClient.fetchPages(chapterId,getString(R.string.total_page))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FetchPagesResponse>() {

            @Override
            public void onCompleted() {
                // The adapter is set only after all results have arrived; an empty result hides
                // the pager and shows the placeholder text.
                PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), 10);
                viewPager.setAdapter(adapter);
                if(pageResults.size() <= 0){
                    placeholdertext.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only logs the error; no adapter is set.
                LogUtil.wtf("Errorpage "+ e.getLocalizedMessage());
            }

            @Override
            public void onNext(FetchPagesResponse fetchPagesResponse) {
                // Appends each batch, so several onNext calls build up one list.
                for(int i = 0; i < fetchPagesResponse.results.size(); i++){
                    pageResults.add(fetchPagesResponse.results.get(i));
                }
            }
        }));
    }


    public class onclickfunctions implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // Positions are clamped at both ends. With 5 pages, lastposition is 4, so next on page
            // 4 stays on 4 and previous on page 0 stays on 0.
            int position = viewPager.getCurrentItem();
            int lastposition = pageResults.size() - 1;
            switch (view.getId()){
                case R.id.image_start:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.image_fastforward:
                    viewPager.setCurrentItem(lastposition);
                    break;
                case R.id.image_next:
                    viewPager.setCurrentItem(position == lastposition ? position :  position + 1 );
                    break;
                case R.id.image_previous:
                    viewPager.setCurrentItem(position == 0 ? position : position - 1 );
                    break;
                case R.id.image_close:
                    finish();
                    break;
                case R.id.viewPager:
                    // A tap on the pager can only show the bar; hiding it goes through shownav.
                    if(!navigationShown) {
                        navigation_container.setVisibility(View.VISIBLE);
                        navigationShown = true;
                    }
                    break;
            }
        }
    }

    /**
     * Toggles the bar and the flag together so they stay in step.
     */
    public void shownav(){
        if(!navigationShown) {
            navigation_container.setVisibility(View.VISIBLE);
            navigationShown = true;
        }else{
            navigationShown = false;
            navigation_container.setVisibility(View.GONE);
        }
    }

    class PagerAdapter extends FragmentStatePagerAdapter {
        int numofPages;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.numofPages = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment gets its position and the image source stored for that position
            // in pageResults.
            return ReadPageFragment.newInstance( position,pageResults.get(position).image);

        }

        @Override
        public int getCount() {
            return pageResults.size();
        }

    }

}
