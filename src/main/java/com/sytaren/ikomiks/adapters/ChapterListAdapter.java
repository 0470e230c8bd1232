/*
 * Lists a comic's chapters with number, title, optional cover, a "new" marker, a read button and a
 * save button. The save label follows the chapter's state in DownloadManager. Read opens
 * ReadComicActivity with the chapter id passed as the string extra "chapterid". Save is delegated:
 * the adapter changes the label to "Saving..." and hands the chapter to the listener given in the
 * constructor. On the next bind the label comes from DownloadManager's isExisted and
 * isChapterDownloadComplete for that chapter id.
 */
package com.sytaren.ikomiks.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.activities.ReadComicActivity;
import com.sytaren.ikomiks.models.ChapterResult;
import com.sytaren.ikomiks.utils.DownloadManager;
import com.sytaren.ikomiks.utils.LogUtil;

import java.util.List;

public class ChapterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ChapterResult> chapterResultList;
    /**
     * Called from a save click with the chapter to save, so it must be non-null whenever a "Save"
     * row can be tapped.
     */
    private OnSelectedChapterListener listener;

    public ChapterListAdapter(Context context, List<ChapterResult> chapterResultList, OnSelectedChapterListener listener){
        this.listener = listener;
        this.context = context;
        this.chapterResultList = chapterResultList;
    }

    /**
     * The hosting code starts a save through this callback. The adapter itself only queries
     * DownloadManager and never adds to it.
     */
    public interface OnSelectedChapterListener{
        void onSelect(ChapterResult chapter);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is type 1 while the list holds any chapter.
        return chapterResultList.size() > 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 1){
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_chapter, parent, false);
            holder = new viewHolder(v); }

        else {
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_placeholder, parent, false);
            holder = new blankplaceholderView(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Typeface fontreg = Typeface.createFromAsset(context.getAssets(),"fonts/SourceSansPro-Regular_0.otf");

        // The branch is chosen by the holder's class rather than by the list size.
        if(holder instanceof ChapterListAdapter.viewHolder){

            viewHolder view = (viewHolder) holder;

           final ChapterResult chapterResult = chapterResultList.get(position);


            // For example, order 3 shows "CHAPTER 3".
            view.chapternum_Text.setText("CHAPTER " +chapterResult.order);
            view.chaptertitle_Text.setText(chapterResult.title);
            view.chaptertitle_Text.setTypeface(fontreg);
            view.chapternum_Text.setTypeface(fontreg);
            view.newchapter_text.setTypeface(fontreg);

            LogUtil.wtf("@ChapterListAdapter orig cover: "+chapterResult.cover_image);

             // Glide is asked to load a cover only when the chapter has a URL.
             if(chapterResult.cover_image!=null) {
                Glide.with(context).load(chapterResult.cover_image).centerCrop().into(view.cover_Image);
            }

            // The marker is set in both branches so a recycled row does not keep it. INVISIBLE
            // keeps the marker's space in the layout.
            if(chapterResult.is_new == true)
                view.newchapter_text.setVisibility(View.VISIBLE);

            else view.newchapter_text.setVisibility(View.INVISIBLE);

            view.readButton.setOnClickListener(new View.OnClickListener() {

                // One Bundle per listener is reused across taps; the "chapterid" key is
                // overwritten each time.
                Bundle extra = new Bundle();

                @Override
                public void onClick(View v) {
                    extra.putString("chapterid", String.valueOf(chapterResult.id));
                    context.startActivity(new Intent(context, ReadComicActivity.class)
                            .putExtras(extra));
                }
            });

            // A chapter known to DownloadManager shows "Saving..." until its download is complete,
            // then "Saved"; the save listener of a recycled row is dropped in that branch.
            if(DownloadManager.getInstance().isExisted(chapterResult.id)){
                view.saveText.setOnClickListener(null);
                view.saveText.setText("Saving...");
                // A completed download overrides the "Saving..." set just above.
                if(DownloadManager.getInstance().isChapterDownloadComplete(chapterResult.id))
                    view.saveText.setText("Saved");}
            else {
                view.saveText.setText("Save");
                // The click only changes the label. The row shows "Saved" after a later rebind,
                // once DownloadManager reports the download complete.
                view.saveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.saveText.setText("Saving...");
                        // The chapter captured at bind time is passed on, not a lookup by position
                        // at click time.
                        listener.onSelect(chapterResult);
                    }
                });
            }
        }

        else{
            blankplaceholderView view = (blankplaceholderView) holder;
            // Only reached when a placeholder holder was created, that is when the list was empty
            // at creation.
            view.titleText.setText(context.getString(R.string.nochaptersfound));
        }
    }

    @Override
    public int getItemCount() {
        // The count is exactly the list size, with no extra row added.
        return chapterResultList.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder{

        TextView chaptertitle_Text;
        TextView chapternum_Text;
        TextView readButton;
        TextView newchapter_text;
        TextView saveText;
        ImageView cover_Image;

        public viewHolder(View itemView) {
            super(itemView);

            newchapter_text = (TextView)itemView.findViewById(R.id.text_newchapter);
            cover_Image = (ImageView)itemView.findViewById(R.id.imageView_cover);
            chapternum_Text = (TextView)itemView.findViewById(R.id.text_chapternum);
            chaptertitle_Text = (TextView)itemView.findViewById(R.id.text_chaptertitle);
            readButton = (TextView)itemView.findViewById(R.id.text_readbutton);
            saveText = (TextView)itemView.findViewById(R.id.text_savebutton);
        }
    }

    public class blankplaceholderView extends RecyclerView.ViewHolder {

        public TextView titleText;

        public blankplaceholderView(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.text_title);
        }
    }
}
