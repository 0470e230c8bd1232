/*
 * Shows the library as three tab pages in a pager that cannot be swiped, so only tab taps change
 * the page. The updates badge count is read from SessionStore when the view is built and again on
 * each "com.updates.refresh" local broadcast. Selecting or reselecting the Updates tab while the
 * badge shows sets the stored count to 0 and hides this badge and the activity's badge. It then
 * makes the Updates page reload by calling that page's receiver directly. The broadcast receiver
 * lives for the view: it is registered in onCreateView and unregistered in onDestroyView.
 */
package com.sytaren.ikomiks.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.SessionStore;
import com.sytaren.ikomiks.activities.HomeActivity;
import com.sytaren.ikomiks.utils.LogUtil;
import com.sytaren.ikomiks.utils.MyBroadCastReceiver;
import com.sytaren.ikomiks.views.BadgeView;
import com.sytaren.ikomiks.views.CustomViewPager;

/**
 * Library screen with three tabs, Subscribed (0), Updates (1) and Downloads (2), backed by a
 * non-swipeable pager and an updates badge.
 */
public class ComicLibraryFragment extends BaseFragment {
    private TabLayout tabLayout;
    private PagerAdapter adapter;
    private CustomViewPager viewPager;
    private BadgeView badgeView;
    private RelativeLayout viewBadgercontainer;
    /**
     * Index of the last tab selected, set in onTabSelected; onTabReselected uses it to look up the
     * page the pager holds.
     */
    private int position;
    /**
     * Action string that updateLocalBroadcastReceiver is registered against while the view exists.
     */
    IntentFilter intentFiler = new IntentFilter("com.updates.refresh");
    private MyBroadCastReceiver myBroadCastReceiver;

    //Refreshes the updates badge when an update broadcast arrives
    public final BroadcastReceiver updateLocalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.wtf("refreshComicLibrary");

              /*Gets the Badge Number*/
            int badgenum = SessionStore.getBadgeNumber(context);
            // Only a positive count shows the badge; a count of 0 leaves it as it is, since hiding
            // happens only in the tab listener.
            if (badgenum > 0) {
                LogUtil.wtf("setBadgeNumber : "+String.valueOf(badgenum));
                badgeView.setText(String.valueOf(badgenum));
                badgeView.setBadgePosition(2);
                badgeView.show();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comic_library, container,false);
        // Must be set before initView, which uses context for the tab fonts, the badge view and
        // SessionStore.
        context = getActivity();
        initView(view,0);
        // Registered after initView so badgeView already exists when a broadcast is delivered.
        LocalBroadcastManager.getInstance(context).registerReceiver(updateLocalBroadcastReceiver, intentFiler);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the same context and receiver used in onCreateView, so the receiver
        // stops when the view goes.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateLocalBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.wtf("onResume position "+position);
        // Selecting the tab that is already selected makes TabLayout call onTabReselected, so
        // returning to the Updates page while the badge shows also clears it.
        tabLayout.getTabAt(viewPager.getCurrentItem()).select();
    }

    /**
     * Order matters: tabs are added before changeTabsFont walks their views, and badgeView is
     * built last. The listener reads badgeView only when a tab is tapped, by which time it is set.
     */
    public void initView(View view, int lastpos){
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout_comiclibrary);
        viewPager = (CustomViewPager)view.findViewById(R.id.viewPager_comicLibrary);
        // With swiping off, the pager page changes only through setCurrentItem in the tab
        // listener.
        viewPager.setSwipeAble(false);
        viewBadgercontainer = (RelativeLayout)view.findViewById(R.id.viewBadgerUpdates);
        adapter = new PagerAdapter(getChildFragmentManager());

        tabLayout.addTab(tabLayout.newTab().setText(R.string.tabSubscribed));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tabUpdates));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tabDownloads));
        // Runs after the three addTab calls because it styles the tab views those calls create.
        changeTabsFont();
        viewPager.setAdapter(adapter);
        // A limit of 2 with three pages keeps every tab fragment alive, so switching tabs does
        // not recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.beginFakeDrag();
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager on the same index as the tab; tab order and getItem order must
                // match.
                viewPager.setCurrentItem(tab.getPosition());
                position = tab.getPosition();
                LogUtil.wtf("Last Position "+position);
                // Only index 1, the Updates tab, clears the badge.
                if(tab.getPosition() == 1){
                    // Checking visibility means later taps on Updates neither reset the count nor
                    // reload the page until the badge shows again.
                    if (badgeView.isShown()){
                        SessionStore.saveBadgeNumber(context,0);
                        badgeView.hide();
                        ((HomeActivity)getActivity()).hideBadge();
                        // The fragment that the pager holds for this page, not a new one; its
                        // refresh receiver reloads the list.
                        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, position);
                        if (fragment instanceof ComicTabUpdates) {
                            LogUtil.wtf("instance of updates");
                            ((ComicTabUpdates) fragment).updateLocalBroadcastReceiver.onReceive(context, null);
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Same steps as onTabSelected; position here still holds 1, set when this tab was
                // selected.
                if (tab.getPosition() == 1){

                    if (badgeView.isShown()){
                        SessionStore.saveBadgeNumber(context,0);
                        badgeView.hide();
                        ((HomeActivity)getActivity()).hideBadge();
                        // instantiateItem returns the page the pager already holds for this index
                        // rather than building a new one.
                        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, position);
                        if (fragment instanceof ComicTabUpdates) {
                            LogUtil.wtf("instance of updates");
                            ((ComicTabUpdates) fragment).updateLocalBroadcastReceiver.onReceive(context, null);
                        }
                    }
                }
            }
        });
        /*Attach the badgeview to the custom layout*/
        badgeView = new BadgeView(context,viewBadgercontainer);

        /*Gets the Badge Number*/
        int badgenum = SessionStore.getBadgeNumber(context);
        // Same rule as the receiver: only a positive stored count shows the badge at start.
        if (badgenum > 0) {
            badgeView.setText(String.valueOf(badgenum));
            badgeView.setBadgePosition(2);
            badgeView.show();
        }

    }

    /**
     * Loads two asset typefaces and gives the regular one to every TextView inside each tab view.
     * The tab views are reached through the TabLayout's first child, which is cast to a ViewGroup
     * holding one child per tab.
     */
    private void changeTabsFont(){

        Typeface fontbold = Typeface.createFromAsset(context.getAssets(),  "fonts/SourceSansPro-Bold_0.otf");
        Typeface fontreg = Typeface.createFromAsset(context.getAssets(),  "fonts/SourceSansPro-Regular_0.otf");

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
      * Builds each tab page on demand through getItem; FragmentStatePagerAdapter keeps and
      * restores their state.
      */
     class PagerAdapter extends FragmentStatePagerAdapter {
         /**
          * Must equal the number of tabs added in initView, or tabs and pages fall out of step.
          */
         int numofTabs =3;
         public PagerAdapter(FragmentManager fm) {
             super(fm);
         }

         @Override
         public Fragment getItem(int position) {
             BaseFragment fragment = null;

             // Positions follow the tab order in initView: 0 Subscribed, 1 Updates, 2 Downloads.
             switch (position){
                 case 0:
                     fragment = new ComicTabSubscribed();
                     break;
                 case 1:
                    fragment = new ComicTabUpdates();
                     break;
                 case 2:
                     fragment = new ComicTabDownloads();
                     break;
             }
             // Any position other than 0, 1 or 2 returns null.
             return fragment;
         }

         @Override
         public int getCount() {
             return numofTabs;
         }
     }
}
