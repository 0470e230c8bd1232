/*
 * Lists subscribed comics, each row with title, average rating, description and thumbnail, or one
 * "no comics found" row when the list is empty. Tapping a row opens ComicViewDetailActivity,
 * passing the comic, its author's user, its price and its genres as parcelable extras. This
 * happens only when NetUtil reports a network; otherwise a toast is shown. getItemCount gives 0
 * for a null list, 1 for an empty one, and the size otherwise. getItemViewType gives placeholder
 * type 0 for the empty case.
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
import com.sytaren.ikomiks.models.Result;
import com.sytaren.ikomiks.models.User;
import com.sytaren.ikomiks.utils.LogUtil;
import com.sytaren.ikomiks.utils.NetUtil;
import com.tonyodev.fetch.Fetch;
import com.tonyodev.fetch.request.Request;

import java.util.List;

public class ComicLibSubscribeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; it may be null, which getItemCount turns into zero rows.
     */
    private List<Result> resultList;
    private boolean isLoading;
    private int viewType = 0;
    private Request request;
    private Fetch fetch;

    public ComicLibSubscribeAdapter(List<Result> resultList){
        this.resultList = resultList;
    }

    public ComicLibSubscribeAdapter(List<Result> resultList, boolean isLoading){
        this.resultList = resultList;
        this.isLoading = isLoading;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list gives a count of 0, so RecyclerView never asks for a type in that case.
        return resultList.size() > 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();

            // Type 1 inflates the subscribed-comic layout, and any other type inflates the
            // placeholder.
            return viewType == 1 ?
                    new ComicLibrarySubscribed(LayoutInflater.from(context).inflate(R.layout.adapter_comiclibrarysubscribed, parent, false)):
                    new blankplaceholderView(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_placeholder, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder
                                                 holder, final int position) {

        final Context context = holder.itemView.getContext();

        LogUtil.wtf("viewType: "+ viewType);


        if(holder instanceof ComicLibrarySubscribed) {

            final Result comic = resultList.get(position);
            // author.user is read on every bind, so each Result needs a non-null author by then.
            final User user = comic.author.user;
            final ComicLibrarySubscribed view = (ComicLibrarySubscribed) holder;

            view.title_Text.setText(comic.title);
            view.rating_Text.setText(String.valueOf(comic.averageRating));
            view.description_Text.setText(comic.description);
            //Display image
            Glide.with(context)
                    .load(comic.thumbnail_image)
                    .centerCrop()
                    .into(view.cover_ImageView);

            // A new listener replaces the recycled row's one on each bind, capturing this bind's
            // position and user.
            view.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle extra = new Bundle();

                    // The size check and the lookup by position run at click time, reading the
                    // list as it is then, not the comic captured at bind.
                    if(resultList.size() > 0) {
                        Result result = resultList.get(position);

                        // The receiving activity must read these exact keys: "result", "author",
                        // "price" and "genre".
                        extra.putParcelable("result", result);
                        extra.putParcelable("author", user);
                        extra.putParcelable("price", result.price);
                        // putParcelableArrayList needs result.genres to be an ArrayList of
                        // Parcelable items.
                        extra.putParcelableArrayList("genre", result.genres);

                        if(NetUtil.isNetworkAvailable(context))
                            context.startActivity(new Intent(context, ComicViewDetailActivity.class)
                                    .putExtras(extra));
                        else Toast.makeText(context, context.getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        else {
            final blankplaceholderView view = (blankplaceholderView) holder;
                view.title_text.setText(context.getString(R.string.nocomicsfound));
        }
    }

    @Override
    public int getItemCount() {

        // Traced: a null list gives 0, an empty list gives 1 (the placeholder), and five comics
        // give 5.
        return resultList == null ? 0 :
                resultList.size() > 0 ?
                        resultList.size() : 1;
    }

    /**
     * Package-private holder whose views are found once from adapter_comiclibrarysubscribed and
     * are set again on each bind.
     */
    class ComicLibrarySubscribed extends RecyclerView.ViewHolder{

        TextView title_Text;
        TextView rating_Text;
        TextView description_Text;
        ImageView cover_ImageView;

        public ComicLibrarySubscribed(View itemView) {
            super(itemView);

            title_Text = (TextView) itemView.findViewById(R.id.text_title);
            rating_Text = (TextView) itemView.findViewById(R.id.text_rating);
            description_Text = (TextView) itemView.findViewById(R.id.text_description);
            cover_ImageView = (ImageView) itemView.findViewById(R.id.imageView_cover);
        }
    }

    public class loadingPlaceHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public loadingPlaceHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holds the message view of the placeholder layout, filled with the no-comics string on bind.
     */
    public class blankplaceholderView extends RecyclerView.ViewHolder {

        public TextView title_text;

        public blankplaceholderView(View itemView) {
            super(itemView);

            title_text = (TextView) itemView.findViewById(R.id.text_title);
        }
    }
}
