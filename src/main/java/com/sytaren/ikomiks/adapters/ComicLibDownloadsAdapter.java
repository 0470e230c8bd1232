/*
 * Shows the saved-chapter download queue from a Realm OrderedRealmCollection, one row per
 * SavedChapter. Each row has a cover, comic title, numbered chapter title, a progress bar and two
 * actions. Row 0 stands for the chapter DownloadManager is handling: its bar shows the manager's
 * progress and its action toggles pause and resume. A downloaded chapter shows a full bar and a
 * "Read" action that opens ReadComicActivity. Other chapters offer cancel, which pauses the
 * manager and asks for confirmation; it then either hands the chapter to the
 * OnSelectedChapterListener for deletion or resumes. An empty collection yields a single
 * placeholder row.
 */
package com.sytaren.ikomiks.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.activities.ReadComicActivity;
import com.sytaren.ikomiks.models.SavedChapter;
import com.sytaren.ikomiks.utils.DownloadManager;

import io.realm.OrderedRealmCollection;

import java.util.List;

public class ComicLibDownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as a plain List. The adapter only reads it, through size and get.
     */
    private List<SavedChapter> data;
    /**
     * Receives a chapter the user confirmed to cancel; the adapter deletes nothing itself.
     */
    private OnSelectedChapterListener listener;

    public ComicLibDownloadsAdapter(OrderedRealmCollection<SavedChapter> data, OnSelectedChapterListener listener){
        this.data = data;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is type 1 while the collection has items, and the lone row of an empty
        // collection is type 0.
        return data.size() > 0 && data != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == 1) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_comiclibrarydownloads, parent, false);
            return new ViewHolder(itemView);
        }

        else {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_placeholder, parent, false);
            return new blankplaceholderView(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The context comes from the row's own view, since the adapter stores none.
        final Context context = holder.itemView.getContext();

        if(holder instanceof ViewHolder){
            final SavedChapter chapter = data.get(position);
            final ComicLibDownloadsAdapter.ViewHolder view = (ViewHolder) holder;

            if(chapter.getUrl()!=null)
            Glide.with(context)
                    .load(chapter.getUrl())
                    .centerCrop()
                    .into(view.imageView);


            view.titleText.setText(chapter.getComicTitle());

            // %02d pads to two digits: order 3 with title "Intro" gives "03: Intro", and order 12
            // stays "12".
            String number = String.format("%02d", chapter.getOrder());
            view.chapterText.setText(number + ": " + chapter.getChapterTitle());

            // Label, progress and drawable are reset on every bind, so a recycled row does not
            // keep row 0's or a downloaded row's state.
            view.pause_text.setText("Downloading...");
            view.progressBar.setProgress(0);
            view.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.greenprogress));

            // The first entry is the one currently handled by the download manager
            if(position == 0) {
                // Only row 0 reads live progress; other unfinished rows stay at 0.
                view.progressBar.setProgress(DownloadManager.getInstance().getProgress());

                if(DownloadManager.getInstance().isDownloading())
                    view.pause_text.setText("Pause");

                else {
                    // While the manager is paused, row 0 offers "Resume" and switches to the
                    // complete_progress drawable.
                    view.pause_text.setText("Resume");
                    view.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.complete_progress));
                }
            }

            // This check runs after the row 0 block. A downloaded first row therefore ends with
            // 100, the complete drawable and "Read", whatever the manager's state.
            if(chapter.isHasDownloaded()){
                view.progressBar.setProgress(100);
                view.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.complete_progress));
                view.cancelText.setVisibility(View.GONE);
                view.pause_text.setText("Read");
            }

            else {
                view.cancelText.setVisibility(View.VISIBLE);
            }



            // A tap has three outcomes: a downloaded chapter opens the reader, row 0 toggles the
            // manager, and any other row does nothing.
            view.pause_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (chapter.isHasDownloaded()) {
                        Bundle extra = new Bundle();
                        extra.putString("chapterid", String.valueOf(chapter.getChapterId()));

                        context.startActivity(new Intent(context, ReadComicActivity.class)
                                .putExtras(extra));
                    }

                    else if (position == 0) {
                        if (DownloadManager.getInstance().isDownloading())
                            DownloadManager.getInstance().pause();

                        else DownloadManager.getInstance().resume();
                    }
                }
            });

            view.cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before pausing, so the dialog's Cancel can restore the earlier state.
                    final boolean isDownloading = DownloadManager.getInstance().isDownloading();
                    // The download is paused while the dialog is open, whatever button ends it.
                    DownloadManager.getInstance().pause();
                    new AlertDialog.Builder(context).setTitle("Confirmation")
                            .setMessage("Proceed to cancel download chapter, " + chapter.getChapterTitle() + "?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Proceed resumes the manager before passing the chapter to
                                    // the listener, even if it was paused before the tap.
                                    DownloadManager.getInstance().resume();
                                    ComicLibDownloadsAdapter.this.listener.onDelete(chapter);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel resumes only when a download was running before the
                                    // tap, leaving a paused manager paused.
                                    if (isDownloading)
                                        DownloadManager.getInstance().resume();
                                }
                            }).show();
                }
            });

        }

        else{
            blankplaceholderView view = (blankplaceholderView) holder;
            // setText takes the string resource id directly, so no lookup through the context is
            // needed.
            view.title_text.setText(R.string.nocomicsfound);
        }
    }

    @Override
    public int getItemCount() {
        // An empty collection still reports one row, for the placeholder.
        return data.size() > 0 ?
                data.size() : 1;
    }

    /**
     * Fields are package-private and are filled once by the constructor from
     * adapter_comiclibrarydownloads.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ProgressBar progressBar;
        TextView titleText;
        TextView chapterText;
        TextView pause_text;
        TextView cancelText;
        ImageView imageView;


        ViewHolder(View view){
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            pause_text = (TextView) view.findViewById(R.id.text_pause);
            titleText = (TextView) view.findViewById(R.id.text_title);
            chapterText = (TextView) view.findViewById(R.id.text_chapterinfo);
            cancelText = (TextView) view.findViewById(R.id.text_cancel);
            imageView = (ImageView) view.findViewById(R.id.imageView_cover);
        }
    }

    public class blankplaceholderView extends RecyclerView.ViewHolder {

        public TextView title_text;

        public blankplaceholderView(View itemView) {
            super(itemView);

            title_text = (TextView) itemView.findViewById(R.id.text_title);
        }
    }
    public interface OnSelectedChapterListener{
        void onDelete(SavedChapter chapter);
    }
}
