/*
 * Shows a list of genres in a RecyclerView, each row with the genre name and a cover image loaded
 * through Glide, or a single "no comics found" row when the list is empty. getItemCount and
 * getItemViewType both depend on the list size. An empty list therefore yields exactly one row of
 * view type 0, which onCreateViewHolder inflates as the placeholder layout and onBindViewHolder
 * fills with a message. Tapping a genre row opens ComicListActivity with the genre name and the
 * category "genre" as extras when NetUtil reports a network; otherwise it shows a short toast.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.activities.ComicListActivity;
import com.sytaren.ikomiks.models.Genre;
import com.sytaren.ikomiks.utils.LogUtil;
import com.sytaren.ikomiks.utils.NetUtil;

import java.util.List;

public class AllGenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Kept for the adapter's lifetime and used to inflate layouts, read assets and strings, drive
     * Glide and start activities.
     */
    private Context context;
    /**
     * Held by reference, not copied, so the caller's later changes reach the adapter once it is
     * notified.
     */
    private List<Genre> genres;

    public AllGenreAdapter(Context context, List<Genre> genres){
        this.context = context;
        this.genres = genres;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not the position: every row is type 1 while any
        // genre exists, and the lone row of an empty list is type 0.
        return genres.size() > 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == 1) {

            View v = LayoutInflater.from(context).inflate(R.layout.adapter_allgenre, parent, false);
            holder = new genreViewHolder(v);
        }

        else {
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_placeholder, parent, false);
            holder = new blankplaceholderView(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The typeface is built from the asset file on each bind.
        Typeface fontreg = Typeface.createFromAsset(context.getAssets(),"fonts/SourceSansPro-Regular_0.otf");

        // Matches the type 0 chosen for an empty list, so the cast to the placeholder holder
        // succeeds.
        if(genres.size() == 0) {
            blankplaceholderView view = (blankplaceholderView) holder;
            view.title_text.setText(context.getString(R.string.nocomicsfound));
        }

        else {
            final genreViewHolder view = (genreViewHolder) holder;
            view.genreText.setText(genres.get(position).name);
            Glide.with(context).load(genres.get(position).image).into(view.coverImageView);
            view.genreText.setTypeface(fontreg);

            // Each bind sets a new listener, replacing the one a recycled row carried, and
            // captures this bind's position.
            view.itemView.setOnClickListener(new View.OnClickListener() {

                // One Bundle per listener is reused across taps; both keys are overwritten on
                // every tap, so repeated taps send the same values.
                Bundle extra = new Bundle();

                @Override
                public void onClick(View v) {
                    LogUtil.wtf(String.valueOf(position));
                    // Both keys are taken from string resources, so ComicListActivity must look
                    // them up through the same resources.
                    extra.putString(context.getResources().getString(R.string.genrename), genres.get(position).name);
                    extra.putString(context.getResources().getString(R.string.category), "genre");
                    if(NetUtil.isNetworkAvailable(context))
                        context.startActivity(new Intent(context, ComicListActivity.class)
                                .putExtras(extra));
                    else Toast.makeText(context, context.getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives one row, for the placeholder.
        return genres.size() > 0 ? genres.size() : 1;
    }

    public class genreViewHolder extends RecyclerView.ViewHolder{

        public TextView genreText;
        public ImageView coverImageView;
        public RelativeLayout containerView;

        public genreViewHolder(View itemView) {
            super(itemView);

            genreText = (TextView)itemView.findViewById(R.id.genre_text);
            coverImageView = (ImageView)itemView.findViewById(R.id.imageView_cover);
            containerView = (RelativeLayout) itemView.findViewById(R.id.container);
        }
    }

    public class blankplaceholderView extends RecyclerView.ViewHolder {

        public TextView title_text;

        public blankplaceholderView(View itemView) {
            super(itemView);

            title_text = (TextView) itemView.findViewById(R.id.text_title);
        }
    }
}
