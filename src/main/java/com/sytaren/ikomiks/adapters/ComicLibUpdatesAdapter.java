/*
 * Shows comic results as update cards with title, new-chapter count, description and cover, and
 * shows a single placeholder row when the list is empty. getItemCount and getItemViewType decide
 * the row shape together. An empty list still yields one row of view type 2, which
 * onCreateViewHolder inflates as the placeholder and onBindViewHolder fills with a no-comics
 * message. Tapping a card packs the result, its author, price and genres into a Bundle and opens
 * ComicViewDetailActivity, but only when NetUtil reports a network; otherwise a short toast
 * appears.
 */
package com.sytaren.ikomiks.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.activities.ComicViewDetailActivity;
import com.sytaren.ikomiks.models.ChapterResult;
import com.sytaren.ikomiks.models.Result;
import com.sytaren.ikomiks.models.User;
import com.sytaren.ikomiks.utils.LogUtil;
import com.sytaren.ikomiks.utils.NetUtil;

import java.util.List;

public class ComicLibUpdatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference from the constructor, so a caller that later changes this list must notify
     * the adapter before the rows reflect it.
     */
    private List<Result> resultList;
    private List<ChapterResult> chapterResultList;

    @Override
    public int getItemViewType(int position) {

        // The type depends on whether the list has entries, not on the position: every row is type
        // 1 when results exist, and the single fallback row is type 2 when the list is empty.
        return resultList.size() > 0? 1 : resultList.size() == 0? 2 : 0;
    }

    public ComicLibUpdatesAdapter(List<Result> resultList) {
        LogUtil.wtf("intitialize");
        this.resultList = resultList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LogUtil.wtf("ViewholderUpdates : " + viewType);

        // Type 1 inflates the update card, type 2 the placeholder and any other value the progress
        // layout. Each is inflated without attaching, because RecyclerView attaches the row
        // itself.
        return viewType == 1? new ComicLibraryUpdates(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comiclibraryupdates, parent, false))
                : viewType == 2? new blankplaceholderView(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_placeholder, parent, false))
                : new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_progress, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The context is taken from the row's own view, so string lookups and the click handler
        // work without the adapter storing one.
        final Context context = holder.itemView.getContext();
        if(holder instanceof ComicLibraryUpdates) {

            final ComicLibraryUpdates view = (ComicLibraryUpdates) holder;
            final Result result = resultList.get(position);
            final User user = result.author.user;

            view.title_Text.setText(result.title);
            // Prints the count followed by the localised suffix, e.g. an update_count of 3 gives
            // "3 " plus the newchap string.
            view.newchapter_Text.setText(result.update_count + " " + context.getString(R.string.newchap));
            view.description_Text.setText(result.description);

            // Glide loads the thumbnail asynchronously and center-crops it to fill the cover view.
            Glide.with(context).load(result.thumbnail_image).centerCrop().into(view.cover_ImageView);

            view.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A fresh Bundle is built on each tap; the keys result, author, price and
                    // genre are what the detail screen receives.
                    Bundle extra = new Bundle();
                    // Reads the result again by the captured position when tapped, while the
                    // author comes from the value captured at bind time.
                    Result clickedResult = resultList.get(position);
                            extra.putParcelable("result", clickedResult);
                            extra.putParcelable("author", user);
                            extra.putParcelable("price", clickedResult.price);
                            extra.putParcelableArrayList("genre", clickedResult.genres);

                    // The detail screen is started only when a network is available; otherwise
                    // nothing is launched and only the toast shows.
                    if(NetUtil.isNetworkAvailable(context)) {
                        context.startActivity(new Intent(context, ComicViewDetailActivity.class).putExtras(extra));
                    }else{
                        Toast.makeText(context, context.getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
                    }
                }

                })
            ;
        }else{
            // Any holder that is not an update card is treated as the placeholder and given the
            // no-comics text.
            blankplaceholderView view = (blankplaceholderView) holder;
            view.title_text.setText(context.getString(R.string.nocomicsfound));
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives no rows and an empty list gives one row for the placeholder; otherwise
        // there is one row per result, e.g. 5 results give 5 rows.
        return resultList == null? 0: resultList.size() > 0?resultList.size(): 1;
    }

    /**
     * Holds the four views of an update card, looked up once when the row is created so that
     * binding does not search the view tree again.
     */
    public class ComicLibraryUpdates extends RecyclerView.ViewHolder{

        TextView title_Text, newchapter_Text, description_Text;
        ImageView cover_ImageView;

        public ComicLibraryUpdates(View itemView) {
            super(itemView);

            title_Text = (TextView) itemView.findViewById(R.id.text_title);
            newchapter_Text = (TextView) itemView.findViewById(R.id.text_newchapter);
            description_Text = (TextView) itemView.findViewById(R.id.text_description);
            cover_ImageView = (ImageView) itemView.findViewById(R.id.imageView_cover);
        }
    }
    public class blankplaceholderView extends RecyclerView.ViewHolder{
        public TextView title_text;

        public blankplaceholderView(View itemView) {
            super(itemView);
            title_text = (TextView) itemView.findViewById(R.id.text_title);
        }
    }
    public class ProgressViewHolder extends RecyclerView.ViewHolder{
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar2);
        }
    }
}
