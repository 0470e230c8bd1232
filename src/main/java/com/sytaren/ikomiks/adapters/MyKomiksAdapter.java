/*
 * Lists the user's comics as feature tiles with cover, title, average rating and a subscription
 * marker. When the list is empty it shows one placeholder row with its image hidden.
 * getItemViewType and getItemCount both switch on whether the list is empty. onCreateViewHolder
 * therefore builds either tiles or the single placeholder, and onBindViewHolder picks its branch
 * from the list size alone. Tapping a tile gathers the result, its author, price and genres into a
 * Bundle and starts ComicViewDetailActivity if NetUtil finds a network; otherwise it shows a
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
import com.sytaren.ikomiks.models.Price;
import com.sytaren.ikomiks.models.Result;
import com.sytaren.ikomiks.models.User;
import com.sytaren.ikomiks.utils.NetUtil;

import java.util.List;

public class MyKomiksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private boolean isLoading;
    private List<Result> resultList;

    @Override
    public int getItemViewType(int position) {
        // Every row is type 1 when there are results, and the lone placeholder row is type 2 when
        // there are none.
        return resultList.size() > 0 ?  1: 2;
    }

    public MyKomiksAdapter(Context context, List<Result> resultList) {
        this.context = context;
        this.resultList = resultList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Any type other than 1 inflates the placeholder layout.
        if(viewType == 1){
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_featurecomic, parent, false);
            holder = new myViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_placeholder, parent, false);
            holder = new blankplaceholderView(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The typefaces are created from assets on each bind; the regular one styles the title and
        // rating.
        Typeface fontbold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold_0.otf");
        Typeface fontreg = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular_0.otf");

        // A non-empty list guarantees the holder is a myViewHolder, because getItemViewType
        // returned 1 for every row.
        if(resultList.size() > 0){

            Result result = resultList.get(position);
            final myViewHolder view = (myViewHolder)holder;
            // The author is captured here for the click handler, which reads the result and price
            // afresh when tapped.
            final User user = resultList.get(position).author.user;
                Glide.with(context).load(result.thumbnail_image).centerCrop().into(view.coverImageView);
                view.ratingText.setText(String.valueOf(resultList.get(position).averageRating));
                view.titleText.setText(result.title);
                view.titleText.setTypeface(fontreg);
                view.ratingText.setTypeface(fontreg);

                // INVISIBLE keeps the marker's space, so tiles keep the same layout whether or not
                // the comic is subscribed; the else resets recycled rows.
                if(result.hasSubscribed){
                    view.subimage.setVisibility(View.VISIBLE);
                }else{
                    view.subimage.setVisibility(View.INVISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    // The Bundle is owned by the listener and reused, with the four keys
                    // overwritten on every tap.
                    Bundle extra = new Bundle();

                    @Override
                    public void onClick(View v) {

                        // Looks up the result and its price by the captured position at tap time.
                        Result result = resultList.get(position);
                        Price price = result.price;
                            extra.putParcelable("result", result);
                            extra.putParcelable("author", user);
                            extra.putParcelable("price", price);
                            extra.putParcelableArrayList("genre", result.genres);
                        // The activity is started only when a network is available; otherwise the
                        // no-internet toast is shown.
                        if(NetUtil.isNetworkAvailable(context)) {
                            context.startActivity(new Intent(context, ComicViewDetailActivity.class).putExtras(extra));
                        }else{
                            Toast.makeText(context, context.getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
                        }
                    }
                })
            ;


        }else{
            blankplaceholderView view = (blankplaceholderView)holder;
            view.titleText.setText(context.getString(R.string.nocomicsfound));
            // The placeholder's image is hidden so that only the no-comics text is shown.
            view.image.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row for the placeholder, e.g. 0 results give 1 row and 4
        // results give 4.
        return resultList.size() > 0? resultList.size(): 1;
    }

    /**
     * Holder for a comic tile; its views are found once, when the row is created.
     */
    public class myViewHolder extends RecyclerView.ViewHolder{
       public TextView titleText;
        public ImageView coverImageView;
        public TextView ratingText;
        public ImageView subimage;

        public myViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView)itemView.findViewById(R.id.text_title);
            coverImageView = (ImageView)itemView.findViewById(R.id.imageView_cover);
            ratingText = (TextView)itemView.findViewById(R.id.text_rating);
            subimage = (ImageView)itemView.findViewById(R.id.imageView_subscription);
        }

    }

    public class loadingPlaceHolder extends RecyclerView.ViewHolder{
        public ImageView image;
        public TextView titleText;
        public ProgressBar progressBar;
        public loadingPlaceHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            titleText = (TextView) itemView.findViewById(R.id.text_title);
            progressBar =(ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Placeholder holder. It looks up an image, a title and a progress bar; binding uses the title
     * and hides the image.
     */
    public class blankplaceholderView extends RecyclerView.ViewHolder{
        public ImageView image;
        public TextView titleText;
        public ProgressBar progressBar;
        public blankplaceholderView(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            titleText = (TextView) itemView.findViewById(R.id.text_title);
            progressBar =(ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
