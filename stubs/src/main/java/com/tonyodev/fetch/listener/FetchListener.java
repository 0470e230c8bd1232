// Stand-in for Fetch's com.tonyodev.fetch.listener.FetchListener: progress and status of downloads, on the main thread.
package com.tonyodev.fetch.listener;

public interface FetchListener {
    void onUpdate(long id, int status, int progress, long downloadedBytes, long fileSize, int error);
}
