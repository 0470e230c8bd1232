/*
 * Shows one comic page image in a zoomable view. newInstance stores the image source in the
 * arguments, onCreateView reads it back, and initView loads it through Glide as a bitmap. Once the
 * bitmap arrives, its size is recorded and setZoom zooms pages that are wider than tall. Tapping
 * the page asks the reading activity to show its navigation.
 */
package com.sytaren.ikomiks.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.activities.ReadComicActivity;
import com.sytaren.ikomiks.utils.LogUtil;
import com.sytaren.ikomiks.views.TouchImageView;

public class ReadPageFragment extends Fragment {

    private TouchImageView page_Image;
    private ProgressBar progressBar;
    private String imagesource;
    private int pagewidth;
    private int pageheight;

    public static ReadPageFragment newInstance(int pagenum, String imagesource) {
        Bundle args = new Bundle();
        ReadPageFragment fragment = new ReadPageFragment();
        // Also kept in the arguments bundle, so a fragment recreated by the system has its source;
        // pagenum is ignored.
        fragment.imagesource = imagesource;
        args.putString("imagesource", imagesource);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_page, container, false);
        // Overwrites the field set in newInstance; for a fragment made by newInstance, both hold
        // the same value.
        imagesource = getArguments().getString("imagesource");

        initView(view);
        return view;
    }


    public void initView(View view){

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        page_Image = (TouchImageView) view.findViewById(R.id.image_page);


        // Loading a bitmap into a SimpleTarget hands the decoded image to the callback, so its
        // width and height can be read before it is shown; DiskCacheStrategy.ALL caches both the
        // source and the resized result.
        Glide.with(this)
                .load(imagesource)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        pageheight = resource.getHeight();
                        pagewidth = resource.getWidth();
                        page_Image.setImageBitmap(resource);
                        page_Image.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        setZoom();
                    }
                });


        page_Image.setOnClickListener(new onclicklistener());






    }

    /**
     * Only pages wider than tall are zoomed. A 1200 by 800 page gets zoom 2.5 with focus at (0,
     * 0.5), while an 800 by 1200 page or a square page only gets the matrix scale type.
     */
    public void setZoom(){

        LogUtil.wtf("height : " + pageheight + "\n width : " + pagewidth);

        if(pagewidth > pageheight){
            page_Image.setScaleType(ImageView.ScaleType.MATRIX);
            page_Image.setZoom(2.5f,  0, 0.5f);
        }else{
            page_Image.setScaleType(ImageView.ScaleType.MATRIX);
        }
        progressBar.setVisibility(View.GONE);


    }

    public class onclicklistener implements View.OnClickListener{

        /**
         * getActivity is cast to ReadComicActivity, so the host must be that activity.
         */
        @Override
        public void onClick(View v) {
            ((ReadComicActivity)getActivity()).shownav();
        }
    }



}
