// Stand-in for the Fetch download library (com.tonyodev.fetch.Fetch): downloads files over OkHttp on a
// background thread, with pause/resume (HTTP Range) and updates posted to listeners on the main thread.
package com.tonyodev.fetch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.tonyodev.fetch.listener.FetchListener;
import com.tonyodev.fetch.request.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class Fetch {

    public static final int STATUS_DOWNLOADING = 901;
    public static final int STATUS_PAUSED = 902;
    public static final int STATUS_DONE = 903;
    public static final int STATUS_ERROR = 904;
    private static final int STATUS_REMOVED = 905;

    // Downloads are shared by every instance, as the library's service is; listeners belong to one.
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "fetch");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Map<Long, Task> TASKS = new ConcurrentHashMap<>();
    private static final List<FetchListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

    private final List<FetchListener> listeners = new ArrayList<>();

    private static class Task {
        final long id;
        final Request request;
        volatile int status = STATUS_DOWNLOADING;
        volatile Call call;
        long downloaded, fileSize = -1;

        Task(long id, Request request) {
            this.id = id;
            this.request = request;
        }
    }

    private Fetch() {
    }

    /**
     * The context is ignored and no service or database is started: downloads live only in the
     * static TASKS map, so they are lost when the process ends, unlike the library, which keeps
     * its requests in a database.
     */
    public static Fetch newInstance(Context context) {
        return new Fetch();
    }

    public void addFetchListener(FetchListener listener) {
        listeners.add(listener);
        LISTENERS.add(listener);
    }

    /** Starts the download at once and returns its id. */
    public long enqueue(Request request) {
        // No queued status is ever reported here; the download goes straight to the single
        // background thread and begins once earlier downloads on that thread finish.
        Task task = new Task(IDS.incrementAndGet(), request);
        TASKS.put(task.id, task);
        start(task);
        return task.id;
    }

    public void pause(long id) {
        Task task = TASKS.get(id);
        if (task == null || task.status != STATUS_DOWNLOADING) return;
        task.status = STATUS_PAUSED;
        if (task.call != null) task.call.cancel();
        post(task, STATUS_PAUSED, 0);
    }

    /** Continues from the bytes already written (Range), or restarts when the server ignores the range. */
    public void resume(long id) {
        Task task = TASKS.get(id);
        if (task == null || (task.status != STATUS_PAUSED && task.status != STATUS_ERROR)) return;
        task.status = STATUS_DOWNLOADING;
        start(task);
    }

    /** Cancels the download and deletes its file unless it was done. */
    public void remove(long id) {
        Task task = TASKS.remove(id);
        if (task == null) return;
        boolean done = task.status == STATUS_DONE;
        task.status = STATUS_REMOVED;
        if (task.call != null) task.call.cancel();
        if (!done) file(task).delete();
    }

    public void removeAll() {
        for (Long id : TASKS.keySet()) remove(id);
    }

    /** Releases this instance: its listeners get no more updates. */
    public void release() {
        LISTENERS.removeAll(listeners);
        listeners.clear();
    }

    private static File file(Task task) {
        return new File(task.request.dirPath, task.request.fileName);
    }

    private static void start(final Task task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    private static void download(Task task) {
        if (task.status != STATUS_DOWNLOADING) return;
        File file = file(task);
        file.getParentFile().mkdirs();
        long have = task.downloaded > 0 && file.length() == task.downloaded ? task.downloaded : 0;
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(task.request.url);
        for (Map.Entry<String, String> h : task.request.headers.entrySet()) builder.header(h.getKey(), h.getValue());
        if (have > 0) builder.header("Range", "bytes=" + have + "-");
        Call call = CLIENT.newCall(builder.build());
        task.call = call;
        boolean complete = false;
        try {
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) {
                    // The listener's error argument is the HTTP status code here, or -1 for an I/O
                    // failure, rather than one of the library's own error constants.
                    fail(task, response.code());
                    return;
                }
                if (response.code() != 206) have = 0;
                long length = response.body().contentLength();
                task.fileSize = length < 0 ? -1 : have + length;
                task.downloaded = have;
                int progress = progress(task);
                post(task, STATUS_DOWNLOADING, 0);
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file, have > 0);
                try {
                    byte[] buffer = new byte[8192];
                    while (task.status == STATUS_DOWNLOADING) {
                        int n = in.read(buffer);
                        if (n == -1) {
                            complete = true;
                            break;
                        }
                        out.write(buffer, 0, n);
                        task.downloaded += n;
                        if (progress(task) != progress) {
                            progress = progress(task);
                            post(task, STATUS_DOWNLOADING, 0);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.body().close();
            }
            if (complete && task.status == STATUS_DOWNLOADING) {
                task.fileSize = task.downloaded;
                task.status = STATUS_DONE;
                post(task, STATUS_DONE, 0);
            }
        } catch (IOException e) {
            if (!call.isCanceled()) fail(task, -1);
        } finally {
            if (task.status == STATUS_REMOVED) file.delete();
        }
    }

    private static void fail(Task task, int error) {
        if (task.status != STATUS_DOWNLOADING) return;
        task.status = STATUS_ERROR;
        post(task, STATUS_ERROR, error);
    }

    private static int progress(Task task) {
        return task.fileSize > 0 ? (int) (task.downloaded * 100 / task.fileSize) : 0;
    }

    /** Tells the listeners on the main thread, unless the download has left that status by then. */
    private static void post(final Task task, final int status, final int error) {
        final int progress = progress(task);
        final long downloaded = task.downloaded, fileSize = task.fileSize;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (task.status != status) return;
                for (FetchListener l : LISTENERS) l.onUpdate(task.id, status, progress, downloaded, fileSize, error);
            }
        });
    }
}
