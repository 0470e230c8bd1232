/*
 * Presents search results as rows with cover, title, description, average rating, author name and
 * a subscription badge, and shows one placeholder row when the search returns nothing.
 * getItemViewType gives type 1 to every row when results exist and type 3 for the empty case.
 * onCreateViewHolder maps these to the result layout and the placeholder layout. onBindViewHolder
 * picks its branch from the holder's class: it fills a result row, sets the placeholder's
 * no-comics text, or makes a progress bar indeterminate. Tapping a result packs that comic, its
 * author, price and genres into a Bundle and opens ComicViewDetailActivity when online, or shows a
 * toast.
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
import com.sytaren.ikomiks.utils.LogUtil;
import com.sytaren.ikomiks.utils.NetUtil;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The results list is kept by reference from the constructor; all row counts and lookups read
     * it directly.
     */
    List<Result> resultList;
    Context context;



    @Override
    public int getItemViewType(int position) {

        // A non-empty list yields type 1 for every row, and an empty one yields type 3 for the
        // single placeholder row.
        return resultList.size() > 0? 1: resultList.size() == 0 ? 3 : 2;
    }

    public SearchResultAdapter(Context context,List<Result> resultList) {
        this.context = context;
        this.resultList = resultList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LogUtil.wtf("ViewType : " + viewType);


        // Type 1 maps to the search-result layout and type 3 to the placeholder; any other value
        // inflates the progress layout.
        if(viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_searchresult, parent, false);
            holder = new itemViewHolder(view);
        }else if(viewType == 3){
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_placeholder, parent, false);
                holder = new blankplaceholderView(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_progress, parent, false);
            holder = new itemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Both typefaces are created from the font assets on every bind.
        Typeface fontbold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold_0.otf");
        Typeface fontreg = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular_0.otf");

        // Dispatches on the holder's class rather than on the list size.
        if(holder instanceof itemViewHolder) {
            // The comic and author are captured for the click handler, so a tap sends exactly the
            // comic bound here.
            final Result comic = resultList.get(position);
            final User user = resultList.get(position).author.user;

            itemViewHolder view = (itemViewHolder) holder;
            view.titleText.setText(comic.title);
            view.descText.setText(comic.description);
            view.ratingText.setText(String.valueOf(comic.averageRating));
            // The name is first and last name joined by one space, e.g. a first name "A" and a
            // last name "B" give "A B".
            view.authorNameText.setText(user.getFirstName() + " " + user.getLastName());

            // GONE hides the badge for unsubscribed comics, and the else branch resets recycled
            // rows that had shown it.
            if(comic.hasSubscribed){
                view.subscriptionImageView.setVisibility(View.VISIBLE);
            }else{
                view.subscriptionImageView.setVisibility(View.GONE);
            }

            view.titleText.setTypeface(fontreg);
            view.descText.setTypeface(fontreg);
            // The author name is the only text set in the bold face; the other texts use the
            // regular face.
            view.authorNameText.setTypeface(fontbold);
            view.ratingText.setTypeface(fontreg);

            Glide.with(context).load(comic.thumbnail_image).centerCrop().into(view.coverImageView);


            holder.itemView.setOnClickListener(new View.OnClickListener() {

                // The Bundle is held by the listener and reused; each tap rewrites the same keys
                // before launching.
                Bundle extra = new Bundle();
                @Override
                public void onClick(View v) {
                        extra.putParcelable("result", comic);
                        LogUtil.wtf(String.valueOf(comic.averageRating));
                        extra.putParcelable("author", user);
                        extra.putParcelable("price", comic.price);
                        extra.putParcelableArrayList("genre", comic.genres);

                    // The detail screen is opened only with a network; otherwise the no-internet
                    // toast appears.
                    if(NetUtil.isNetworkAvailable(context)) {
                        context.startActivity(new Intent(context, ComicViewDetailActivity.class).putExtras(extra));
                    }else{
                        Toast.makeText(context, context.getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }else if(holder instanceof blankplaceholderView){
            blankplaceholderView view = (blankplaceholderView)holder;
            view.titleText.setText(context.getString(R.string.nocomicsfound));

        }else{
            ProgressViewHolder view = (ProgressViewHolder) holder;
            // Makes the bar animate without a known progress value.
            view.progressBar.setIndeterminate(true);

        }
    }

    @Override
    public int getItemCount() {

        // A null list yields no rows and an empty list yields one placeholder row; otherwise the
        // count equals the number of results, e.g. 6 gives 6.
        return resultList == null? 0 :resultList.size() > 0? resultList.size(): 1;
    }

    /**
     * Holder for a search-result row; its six views are looked up once, when the row is created.
     */
    public class itemViewHolder extends RecyclerView.ViewHolder{
        public TextView titleText;
        public TextView descText;
        public ImageView coverImageView;
        public TextView ratingText;
        public TextView authorNameText;
        public ImageView subscriptionImageView;

        public itemViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.text_title);
            descText = (TextView) itemView.findViewById(R.id.text_description);
            coverImageView = (ImageView) itemView.findViewById(R.id.imageView_cover);
            ratingText = (TextView) itemView.findViewById(R.id.text_rating);
            authorNameText = (TextView) itemView.findViewById(R.id.text_authorname);
            subscriptionImageView = (ImageView) itemView.findViewById(R.id.imageView_subscription);
        }
    }
    public class blankplaceholderView extends RecyclerView.ViewHolder{
        public TextView titleText;

        public blankplaceholderView(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text_title);
        }
    }
    /**
     * Holds the progress bar found by the id progressBar2, which the last branch of
     * onBindViewHolder sets indeterminate.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder{
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar2);
        }
    }

}
