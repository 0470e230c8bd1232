/*
 * Realm-persisted record of a chapter kept on the device. It holds comic and chapter ids and
 * titles, an order, a url, a user id, a download id, a downloaded flag and a time value. Realm
 * stores the private fields, and callers reach them only through the getters and setters. Once an
 * instance is managed by Realm, its setters must run inside a write transaction.
 */
package com.sytaren.ikomiks.models;

import io.realm.RealmObject;

public class SavedChapter extends RealmObject {

    private long chapterId;

    /**
     * No getter named getComicId exists; this field is read through getComidId and written through
     * setComicId.
     */
    private long comicId;
    private String comicTitle;
    private String chapterTitle;
    private int order;
    private String url;
    private String userId;
    private long downloadId;
    private boolean hasDownloaded;
    private long time;

    /**
     * Returns comicId; its name differs from the field and from setComicId.
     */
    public long getComidId() {
        return comicId;
    }

    public void setComicId(long comidId) {
        this.comicId = comidId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public String getComicTitle() {
        return comicTitle;
    }

    public void setComicTitle(String comicTitle) {
        this.comicTitle = comicTitle;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public boolean isHasDownloaded() {
        return hasDownloaded;
    }

    public void setHasDownloaded(boolean hasDownloaded) {
        this.hasDownloaded = hasDownloaded;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
