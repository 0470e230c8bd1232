/*
 * Declares a realmGet$ and realmSet$ accessor pair for each of ten stored fields of a saved
 * chapter, including its ids, titles, url, order, time, download id, downloaded flag and user id.
 * Realm's proxy classes implement it so reads and writes on managed objects go through the
 * database.
 */
package io.realm;

public interface SavedChapterRealmProxyInterface {
    public long realmGet$chapterId();
    public void realmSet$chapterId(long value);
    public long realmGet$comicId();
    public void realmSet$comicId(long value);
    public String realmGet$comicTitle();
    public void realmSet$comicTitle(String value);
    public String realmGet$chapterTitle();
    public void realmSet$chapterTitle(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public int realmGet$order();
    public void realmSet$order(int value);
    public long realmGet$time();
    public void realmSet$time(long value);
    public long realmGet$downloadId();
    public void realmSet$downloadId(long value);
    public boolean realmGet$hasDownloaded();
    public void realmSet$hasDownloaded(boolean value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
}
