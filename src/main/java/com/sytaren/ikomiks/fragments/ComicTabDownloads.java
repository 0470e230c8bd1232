/*
 * Lists saved chapters from DownloadManager, getAll(false) first and then getAll(true), in one
 * list. The list is rebuilt on each resume, after a delete, and when a DownloadManager.UPDATE_UI
 * broadcast carries status Fetch.STATUS_DONE; other broadcasts only redraw the rows. The receiver
 * is registered on the activity in onResume and unregistered in onPause, so updates arrive only
 * while the tab is resumed.
 */
package com.sytaren.ikomiks.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.adapters.ComicLibDownloadsAdapter;
import com.sytaren.ikomiks.models.SavedChapter;
import com.sytaren.ikomiks.utils.DownloadManager;
import com.tonyodev.fetch.Fetch;

import io.realm.RealmList;

public class ComicTabDownloads extends BaseFragment {

    RecyclerView recyclerView;
    ComicLibDownloadsAdapter adapter;

    /**
     * Deleting cancels the chapter's download by id and then rebuilds the list from
     * DownloadManager.
     */
    private ComicLibDownloadsAdapter.OnSelectedChapterListener onSelectedChapterListener = new ComicLibDownloadsAdapter.OnSelectedChapterListener() {
        @Override
        public void onDelete(SavedChapter chapter) {
            DownloadManager.getInstance().cancel(chapter.getChapterId());
            refreshData();
        }
    };


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing "status" extra reads as 0 and only redraws.
            adapter.notifyDataSetChanged();

            // Every update redraws the rows, but a finished download also rebuilds the list from
            // DownloadManager.
            if(intent.getIntExtra("status", 0) == Fetch.STATUS_DONE) {
                refreshData();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        View view = inflater.inflate(R.layout.fragment_comic_tab_downloads2,container,false);
        initView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on the activity, not through LocalBroadcastManager; onPause removes it, so
        // the pair must stay matched.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.UPDATE_UI));

        refreshData();

    }

    /**
     * Builds a new adapter on every call rather than updating the old one. The receiver's
     * notifyDataSetChanged therefore always acts on the newest adapter.
     */
    private void refreshData() {
        RealmList<SavedChapter> savedChapters = new RealmList<>();
        savedChapters.addAll(DownloadManager.getInstance().getAll(false));
        savedChapters.addAll(DownloadManager.getInstance().getAll(true));
        adapter = new ComicLibDownloadsAdapter(savedChapters, onSelectedChapterListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

    }


    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    public void initView(View view){
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);

    }
}
