/*
 * Hosts the main screen, where a four-tab bar drives a non-swipeable pager showing the home,
 * search, library and settings fragments, which the inner adapter creates on demand. onCreate
 * registers a receiver for the com.firebase.received action and reads an optional chapter_update
 * extra. It then builds the tabs and pager in initView and starts the shared DownloadManager,
 * which onDestroy closes. initView also shows the library tab badge from the stored count and
 * sends the device id and stored push token to the API. Selected tab icons are drawn at full alpha
 * and the others at 50, and switching pages needs a network connection.
 */
package com.sytaren.ikomiks.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.SessionStore;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.api.ApiClient;
import com.sytaren.ikomiks.api.responses.FirebaseTokenResponse;
import com.sytaren.ikomiks.fragments.BaseFragment;
import com.sytaren.ikomiks.fragments.ComicLibraryFragment;
import com.sytaren.ikomiks.fragments.HomeFragment;
import com.sytaren.ikomiks.fragments.SearchFragment;
import com.sytaren.ikomiks.fragments.SettingsFragment;
import com.sytaren.ikomiks.models.ChapterUpdate;
import com.sytaren.ikomiks.utils.DownloadManager;
import com.sytaren.ikomiks.utils.LogUtil;
import com.sytaren.ikomiks.utils.MyBroadCastReceiver;
import com.sytaren.ikomiks.utils.NetUtil;
import com.sytaren.ikomiks.views.BadgeView;
import com.sytaren.ikomiks.views.CustomViewPager;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeActivity extends BaseActivity {
    /**
     * Holds four tabs, indices 0 to 3, which match the adapter positions; index 0 is the home tab
     * that a back press returns to.
     */
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * Created once in onCreate and reused by every register and unregister call in the lifecycle
     * methods.
     */
    private MyBroadCastReceiver myBroadCastReceiver;
    private BadgeView badgeView;
    private RelativeLayout viewBadgercontainer;
    private ApiClient apiClient;
    private FragmentManager fragmentManager;
    /**
     * Set only when the launching intent carries a chapter_update extra; otherwise it stays null.
     */
    private ChapterUpdate chapterUpdate;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Registers for the same broadcast action as onCreate and pairs with the unregister call
        // in onPause.
        IntentFilter callInterceptorIntentFilter = new IntentFilter("com.firebase.received");
        registerReceiver(myBroadCastReceiver, callInterceptorIntentFilter);
        checkForCrashes();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, mirroring the registration in onResume.
        unregisterReceiver(myBroadCastReceiver);
        unregisterManagers();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.wtf("AAA onDestroy");
        // Closes the singleton that onCreate initialised; each new HomeActivity calls init on it
        // again.
        DownloadManager.getInstance().close();
        unregisterManagers();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);
        apiClient = Shared.apiClient;
        // The receiver is handed this activity before it is registered, so the reference is in
        // place by the time a broadcast can arrive.
        myBroadCastReceiver = new MyBroadCastReceiver();
        myBroadCastReceiver.activityHandler(this);
        IntentFilter callInterceptorIntentFilter = new IntentFilter("com.firebase.received");
        registerReceiver(myBroadCastReceiver, callInterceptorIntentFilter);
        if(this.getIntent().hasExtra("chapter_update")) {
            chapterUpdate = this.getIntent().getParcelableExtra("chapter_update");
        }
        initView();
        // Starts the shared download manager for the stored user id against the live_url string
        // resource, passing the application context rather than the activity.
        DownloadManager.getInstance().init(getApplicationContext(),SessionStore.getUserId(getApplicationContext()),getResources().getString(R.string.live_url));

    }


    @Override
    public void onBackPressed() {

        // On any tab other than home, back jumps to home first. The tab is selected as well, so
        // the tab bar and its icon alpha match the page. Example: on library (2), back goes to 0,
        // and a second back shows the exit dialog.
        if(viewPager.getCurrentItem()!=0){
            viewPager.setCurrentItem(0);
            tabLayout.getTabAt(0).select();
        }
        else {
            new AlertDialog.Builder(context)
                    .setTitle("Exit")
                    .setMessage("Do you really want to close the application?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only the Yes button passes the back press on to the superclass; No
                            // dismisses the dialog and keeps the activity open.
                            HomeActivity.super.onBackPressed();
                        }
                    }).setNegativeButton(android.R.string.no, null).show();

        }
    }


    private void checkForCrashes() {
        // Crash reporting is registered only when the app id string resource is non-empty, so
        // builds without an id skip it.
        if (!TextUtils.isEmpty(getString(R.string.hockey_app_id))) {
            CrashManager.register(this);
        }
    }

    private void unregisterManagers() {
        // Uses the same guard as checkForCrashes, so UpdateManager is unregistered only when an id
        // is configured; called from both onPause and onDestroy.
        if (!TextUtils.isEmpty(getString(R.string.hockey_app_id))) {
            UpdateManager.unregister();
        }
    }

    public void sendTokentoAPI() {
        String device_id = SessionStore.getDeviceId(this);
        String Token = SessionStore.getFirebaseToken(this);
        // The request runs on a new thread and its callbacks run on the main thread; the outcome
        // is only logged and the response body is not read.
        subscription.add(apiClient.sendFirebaseToken(device_id, Token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FirebaseTokenResponse>() {

                    @Override
                    public void onCompleted() {
                        LogUtil.wtf("FirebaseToken Sent");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.wtf("FirebaseToken Error: "+ e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(FirebaseTokenResponse firebaseTokenResponse) {

                    }
                }));

    }

    public void initView() {

        tabLayout = (TabLayout) findViewById(R.id.bottom_nav_bar);
        viewBadgercontainer = (RelativeLayout) findViewById(R.id.viewBadgercontainer);
        viewPager = (CustomViewPager) findViewById(R.id.fragment_container);
        // Swiping is disabled and the touch listener below consumes every touch, so the page
        // changes only through tab selection or SelectTab.
        viewPager.setSwipeAble(false);
        fragmentManager = getSupportFragmentManager();
        viewPager.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        tabLayout.addTab(tabLayout.newTab().setText(R.string.homenavitem).setIcon(R.drawable.ikomikshome_active));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.searchnavitem).setIcon(R.drawable.ikomikssearch_active));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.librarynavitem).setIcon(R.drawable.ikomikslibrary_active));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.morenavitem).setIcon(R.drawable.ikomiksmore_active));
        // The page count comes from the tabs just added, so the adapter reports four pages.
        adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        // Tab 0 starts selected and keeps full alpha; the other icons start dimmed to match the
        // 255/50 scheme used in the listener.
        tabLayout.getTabAt(1).getIcon().setAlpha(50);
        tabLayout.getTabAt(2).getIcon().setAlpha(50);
        tabLayout.getTabAt(3).getIcon().setAlpha(50);
        // Runs after all tabs are added because it walks the tab views that addTab created.
        changeTabsFont();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                HomeActivity.this.hideSoftKeyboard();
                // When offline, the pager stays on its current page and the icon is not
                // brightened; only a toast is shown.
                if(NetUtil.isNetworkAvailable(context)){
                    tab.getIcon().setAlpha(255);
                    viewPager.setCurrentItem(tab.getPosition());
                }
                else{
                    Toast.makeText(context,getString(R.string.nointernet),Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setAlpha(50);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The badge must exist before setBadgeText, which dereferences badgeView.
        badgeView = new BadgeView(this, viewBadgercontainer);
        setBadgeText();
        sendTokentoAPI();
    }

    private void changeTabsFont() {

        Typeface fontbold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold_0.otf");
        Typeface fontreg = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular_0.otf");

        // Relies on the TabLayout's first child being the strip that holds one ViewGroup per tab.
        // Each tab's TextView children get the regular font, and icons are left alone.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(fontreg);
                }
            }
        }
    }

    /**
     * Selecting the tab runs the selection listener, so the network check and page switch apply
     * just as for a tap.
     */
    public void SelectTab(int position){
        tabLayout.getTabAt(position).select();
    }

    public void setBadgeText(){
        // Reads the stored count; for example, 3 shows "3" on a badge placed at position 2, and a
        // count of 0 hides the badge.
        int number = SessionStore.getBadgeNumber(this);
        if(number!=0){
            badgeView.setText(String.valueOf(number));
            badgeView.setBadgePosition(2);
            badgeView.show();
        }
        else{
            badgeView.hide();
        }
    }

    public void hideBadge(){
        badgeView.hide();
    }

    /**
     * Maps tab positions to new fragments; FragmentStatePagerAdapter calls getItem only when a
     * page has no saved fragment to restore.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            BaseFragment fragment = null;
            // The toast is only a warning; the fragment is still created when offline.
            if (!NetUtil.isNetworkAvailable(context)) {
                Toast.makeText(context, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
            }
            switch (position) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new SearchFragment();
                    break;
                case 2:
                    fragment = new ComicLibraryFragment();
                    break;
                case 3:
                    fragment = new SettingsFragment();
                    break;
                // Positions beyond 3 fall back to the home fragment, though getCount keeps
                // positions below the tab count.
                default:
                    fragment = new HomeFragment();
                    break;
            }

            return fragment;
        }


        @Override
        public int getCount() {
            return mNumOfTabs;
        }

    }
}
