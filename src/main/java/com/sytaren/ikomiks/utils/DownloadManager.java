/*
 * Keeps a per-user queue of saved chapters in Realm and downloads them one at a time through
 * Fetch, as one shared instance. add stores a chapter with hasDownloaded false, and startDownload
 * picks the oldest pending one by time, deletes any stale archive and enqueues a request. When
 * Fetch reports done, the listener extracts the archive, and changeStateToDone marks the record
 * downloaded, then starts the next chapter. Every update is broadcast as UPDATE_UI. The
 * three-argument init must run first, since it sets realm, fetch, userId, dir and baseUrl.
 */
package com.sytaren.ikomiks.utils;

import android.content.Context;
import android.content.Intent;

import com.sytaren.ikomiks.SessionStore;
import com.sytaren.ikomiks.models.SavedChapter;
import com.tonyodev.fetch.Fetch;
import com.tonyodev.fetch.listener.FetchListener;
import com.tonyodev.fetch.request.Request;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;

public class DownloadManager {

    /**
     * Opened in init and closed in close; every query here also filters on userId.
     */
    private Realm realm;

    public static final String UPDATE_UI = "download-manager-update-ui";

    private static final DownloadManager instance = new DownloadManager();

    private Context context;
    private String userId;

    private Fetch fetch;

    /**
     * A copy made with new that holds only chapterId and downloadId of the download in flight;
     * null means none, and startDownload checks that so only one download runs.
     */
    private SavedChapter downloadingChapter;

    /**
     * Set in init as filesDir + "/" + userId; for user "7" archives land in
     * <filesDir>/7/<chapterId>.cbz.
     */
    private String dir;

    /**
     * Last percentage Fetch reported, kept so screens can poll it through getProgress.
     */
    private int progress;

    private boolean isDownloading;

    private String baseUrl;

    /**
     * Receives Fetch progress for the current request, drives the done step and tells listening
     * screens through a broadcast.
     */
    private FetchListener fetchListener = new FetchListener() {
        @Override
        public void onUpdate(long id, int status, int progress, long downloadedBytes, long fileSize, int error) {
            LogUtil.wtf("AAA id= " + id);
            LogUtil.wtf("AAA status= " + status);
            LogUtil.wtf("AAA progress= " + progress);
            LogUtil.wtf("AAA error= " + error);
            LogUtil.wtf("AAA downloadbyts= " + downloadedBytes);

            LogUtil.wtf("AAA fileSize= " + fileSize);

            // The chapter this update is about, taken before a finished download starts the next.
            long chapterId = downloadingChapter != null ? downloadingChapter.getChapterId() : 0;

            // changeStateToDone clears downloadingChapter and may enqueue the next chapter, so
            // extraction must come first and chapterId had to be read above.
            if (status == Fetch.STATUS_DONE) {
                // extract
                ZipUtil.extract(dir + "/", String.valueOf(downloadingChapter.getChapterId()));

                changeStateToDone();
            } else if (status == Fetch.STATUS_PAUSED) {
                isDownloading = false;
            }

            // Stored for every status, paused included, so getProgress shows where a paused
            // download stopped.
            DownloadManager.this.progress = progress;

            Intent intent = new Intent(UPDATE_UI);
            intent.putExtra("downloadId", id);
            intent.putExtra("status", status);
            // Sends 0 when no chapter was current.
            intent.putExtra("chapterId", chapterId);
            context.sendBroadcast(intent);
        }
    };


    public static DownloadManager getInstance() {
        return instance;
    }


    /**
     * Only clears Fetch's queue and releases it; it sets no userId, dir or listener, so the other
     * methods need the three-argument init.
     */
    public void init(Context context) {
        this.context = context;

        realm = Realm.getDefaultInstance();

        fetch = Fetch.newInstance(this.context);

        //////////// remove existing download
        fetch.removeAll();
        fetch.release();
    }

    public void init(Context context, String userId, String baseUrl) {
        this.context = context;
        this.userId = userId;
        this.baseUrl = baseUrl;

        realm = Realm.getDefaultInstance();

        fetch = Fetch.newInstance(this.context);

        // Registered before startDownload so updates for the first enqueued request reach the
        // listener.
        fetch.addFetchListener(fetchListener);

        dir = context.getFilesDir() + "/" + this.userId;
        progress = 0;

        File parent = new File(dir);
        // mkdir makes only the last level, which is enough because getFilesDir already exists.
        parent.mkdir();

        startDownload();
    }

    /**
     * Skips a chapter this user already has; a new record takes the manager's userId instead of
     * the chapter's, and this method does not start a download itself.
     */
    public void add(SavedChapter chapter) {
        SavedChapter savedChapter = getChapter(chapter.getChapterId());

        if (savedChapter == null) {
            realm.beginTransaction();
            savedChapter = realm.createObject(SavedChapter.class);
            savedChapter.setChapterId(chapter.getChapterId());
            savedChapter.setComicId(chapter.getComidId());
            savedChapter.setComicTitle(chapter.getComicTitle());
            savedChapter.setChapterTitle(chapter.getChapterTitle());
            savedChapter.setUrl(chapter.getUrl());
            savedChapter.setOrder(chapter.getOrder());
            savedChapter.setTime(chapter.getTime());

            savedChapter.setUserId(this.userId);
            savedChapter.setHasDownloaded(false);

            realm.commitTransaction();
        }
    }

    public void startDownload() {

        // Returns early with nothing done while a download is in flight; the next chapter is
        // picked up from changeStateToDone or cancel.
        if (downloadingChapter == null) {
            RealmResults<SavedChapter> results = getAll(false);

            if (results == null || results.isEmpty()) {
                return;
            }
            // getAll sorts by time ascending, so index 0 is the oldest pending chapter.
            SavedChapter toDownloadChapter = results.get(0);

            if (toDownloadChapter != null) {

                // delete if exists
                File cbz = new File(dir + "/" + toDownloadChapter.getChapterId() + ".cbz");
                LogUtil.wtf("AAA " +cbz.getAbsolutePath());
                if (cbz.exists()) {
                    LogUtil.wtf("AAA exists" +cbz.getAbsolutePath());
                    cbz.delete();
                }

                downloadingChapter = new SavedChapter();
                downloadingChapter.setChapterId(toDownloadChapter.getChapterId());
                long downloadId = fetch.enqueue(
                        createRequest(String.valueOf(toDownloadChapter.getComidId()), String.valueOf(toDownloadChapter.getChapterId()))
                );
                downloadingChapter.setDownloadId(downloadId);

                isDownloading = true;
            }
        }
    }

    /**
     * Stops and forgets the current download if it is this chapter, deletes the record, then moves
     * on to the next pending one; an unknown chapterId does nothing.
     */
    public void cancel(long chapterId) {
        SavedChapter savedChapter = realm.where(SavedChapter.class)
                .equalTo("userId", this.userId)
                .equalTo("chapterId", chapterId)
                .findFirst();

        if (savedChapter != null) {
            if (downloadingChapter != null && savedChapter.getChapterId() == downloadingChapter.getChapterId()) {
                // A downloadId of 0 is treated as no request having been enqueued.
                if (downloadingChapter.getDownloadId() != 0) {
                    fetch.remove(downloadingChapter.getDownloadId());
                }
                downloadingChapter = null;
                isDownloading = false;
            }

            realm.beginTransaction();
            savedChapter.deleteFromRealm();
            realm.commitTransaction();

            startDownload();
        }
    }

    public boolean isExisted(long chapterId) {
        return getChapter(chapterId) != null;
    }

    public void close() {
        realm.close();

        fetch.removeAll();
        fetch.release();
    }

    /**
     * Pass false for the pending queue and true for finished chapters; both come out oldest first.
     */
    public RealmResults<SavedChapter> getAll(boolean isDownloaded) {
        return realm.where(SavedChapter.class).equalTo("userId", this.userId)
                .equalTo("hasDownloaded", isDownloaded).findAllSorted("time", Sort.ASCENDING);
    }

    public boolean isChapterDownloadComplete(long chapterId) {
        SavedChapter chapter = getChapter(chapterId);
        return chapter != null && chapter.isHasDownloaded();
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public int getProgress() {
        return progress;
    }

    public String getDir() {
        return dir;
    }

    /**
     * Returns null when this user has no record for the chapter, which isExisted and
     * isChapterDownloadComplete rely on.
     */
    private SavedChapter getChapter(long chapterId) {
        SavedChapter savedChapter = realm.where(SavedChapter.class)
                .equalTo("userId", this.userId)
                .equalTo("chapterId", chapterId)
                .findFirst();

        return savedChapter;
    }

    /**
     * Call only while a download is current, since it reads downloadingChapter's downloadId.
     */
    public void pause() {
        isDownloading = false;
        fetch.pause(downloadingChapter.getDownloadId());
    }


    public void resume() {
        isDownloading = true;
        fetch.resume(downloadingChapter.getDownloadId());
    }

    /**
     * With baseUrl "B", comic 5 and chapter 12 this requests B/comics/5/chapters/12/download/ into
     * dir/12.cbz, sending "Token " plus the stored access token.
     */
    private Request createRequest(String comicId, String chapterId) {

        String url = this.baseUrl + "/comics/" + comicId + "/chapters/" + chapterId + "/download/";
        Request request = new Request(url, this.dir, chapterId + ".cbz");
        request.addHeader("Authorization", "Token " + SessionStore.restoreAccessToken(context));

        return request;
    }

    /**
     * Swaps the pending record for a new one with the same fields and hasDownloaded true, drops
     * the finished Fetch request, clears the current download and starts the next.
     */
    private void changeStateToDone() {
        SavedChapter savedChapter = getChapter(downloadingChapter.getChapterId());
        if (savedChapter != null) {

            if (downloadingChapter.getDownloadId() != 0) {
                fetch.remove(downloadingChapter.getDownloadId());
            }

            // Begins a transaction only if none is open, because Realm rejects a nested
            // beginTransaction.
            if (!realm.isInTransaction()) {
                realm.beginTransaction();
            }

            SavedChapter chapter = realm.createObject(SavedChapter.class);
            chapter.setChapterId(savedChapter.getChapterId());
            chapter.setComicId(savedChapter.getComidId());
            chapter.setComicTitle(savedChapter.getComicTitle());
            chapter.setChapterTitle(savedChapter.getChapterTitle());
            chapter.setUrl(savedChapter.getUrl());
            chapter.setOrder(savedChapter.getOrder());
            chapter.setTime(savedChapter.getTime());

            chapter.setUserId(this.userId);
            chapter.setHasDownloaded(true);

            savedChapter.deleteFromRealm();
            realm.commitTransaction();
        }

        downloadingChapter = null;
        isDownloading = false;
        startDownload();
    }
}
