/*
 * Binds comic results to feature-comic tiles that show cover, title, average rating and a
 * subscription badge, and shows a single placeholder row when the list is empty. The Context given
 * to the constructor is used for inflation, font assets, Glide and starting activities.
 * getItemCount reports one row for an empty list. onBindViewHolder then checks the list size, not
 * the holder type, to fill that row with a no-comics message. A tap packs the result, its author,
 * price and genres into a Bundle and opens ComicViewDetailActivity when a network is available, or
 * shows a toast otherwise.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.activities.ComicViewDetailActivity;
import com.sytaren.ikomiks.models.Result;
import com.sytaren.ikomiks.models.User;
import com.sytaren.ikomiks.utils.NetUtil;

import java.util.List;

public class ComicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Result> resultList;
    /**
     * Read only by getItemViewType when the list is empty; the two-argument constructor leaves it
     * false.
     */
    private boolean isLoading;


    public ComicListAdapter(Context context, List<Result> resultList) {
        this.context = context;
        this.resultList = resultList;

    }

    public ComicListAdapter(Context context, List<Result> resultList, boolean isLoading) {
        this.context = context;
        this.resultList = resultList;
        this.isLoading = isLoading;
    }

    @Override
    public int getItemViewType(int position) {

        // With results, every row is type 1. With an empty list, the single row is type 0 when
        // isLoading is set and type 2 otherwise.
        return resultList.size() > 0 ? 1 : isLoading ?  0 : 2 ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Type 1 gets the feature tile; types 0 and 2 both reach the last branch and get the
        // placeholder layout.
        if(viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_featurecomic, parent, false);
            holder = new ComicListAdapter.ViewHolder(view);
        }else if(viewType == 3){
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_loading, parent, false);
            holder = new loadingPlaceHolder(view);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_placeholder, parent, false);
            holder = new blankplaceholderView(view);

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,  final int position) {
        // Both typefaces are created from the font assets on every bind; the regular one is
        // applied to the title and rating.
        Typeface fontbold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold_0.otf");
        Typeface fontreg = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular_0.otf");

        // A non-empty list means every holder came from the type 1 branch, so the cast to
        // ViewHolder matches; an empty list means the single row is the placeholder.
        if(resultList.size() != 0) {
            ViewHolder view = (ViewHolder) holder;
            final Result comic = resultList.get(position);
            final User user = comic.author.user;
            Glide.with(context).load(comic.thumbnail_image).into(view.imageView);
            view.titleText.setText(comic.title);
            view.ratingText.setText(String.valueOf(comic.averageRating));
            view.titleText.setTypeface(fontreg);
            view.ratingText.setTypeface(fontreg);

            // GONE removes the badge from the layout for unsubscribed comics. The explicit else
            // resets a recycled tile that earlier showed the badge.
            if(comic.hasSubscribed){
                view.subscriptionImageView.setVisibility(View.VISIBLE);
            }else{
                view.subscriptionImageView.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                // This Bundle belongs to the listener and is reused across taps; each tap
                // overwrites the same four keys before launching.
                Bundle extra = new Bundle();

                @Override
                public void onClick(View v) {


                    Result result = resultList.get(position);
                            extra.putParcelable("result", result);
                            extra.putParcelable("author", user);
                            extra.putParcelable("price", result.price);
                            extra.putParcelableArrayList("genre", result.genres);

                    // The detail screen opens only with a network; without one, the user sees the
                    // no-internet toast instead.
                    if (NetUtil.isNetworkAvailable(context)) {
                        context.startActivity(new Intent(context, ComicViewDetailActivity.class).putExtras(extra));
                    } else {
                        Toast.makeText(context, context.getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }else{
            blankplaceholderView view = (blankplaceholderView)holder;
            view.title_text.setText(context.getString(R.string.nocomicsfound));

        }

    }

    @Override
    public int getItemCount() {
        // An empty list still counts as one row so the placeholder appears, e.g. 0 results give 1
        // row and 7 results give 7.
        return resultList.size() > 0? resultList.size(): 1;
    }

    /**
     * Holder for a feature tile; its cover, title, rating and badge views are found once, when the
     * row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView titleText;
        public ImageView imageView;
        public TextView ratingText;
        public ImageView subscriptionImageView;
        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView_cover);
            titleText = (TextView) itemView.findViewById(R.id.text_title);
            ratingText = (TextView) itemView.findViewById(R.id.text_rating);
            subscriptionImageView = (ImageView) itemView.findViewById(R.id.imageView_subscription);
        }
    }

    public class loadingPlaceHolder extends RecyclerView.ViewHolder{
        public ProgressBar progressBar;

        public loadingPlaceHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    public class blankplaceholderView extends RecyclerView.ViewHolder{
        public TextView title_text;

        public blankplaceholderView(View itemView) {
            super(itemView);
            title_text = (TextView) itemView.findViewById(R.id.text_title);
        }
    }
}
