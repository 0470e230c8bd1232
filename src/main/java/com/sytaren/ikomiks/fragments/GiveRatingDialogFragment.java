/*
 * Lets the user pick a rating of one to five stars and submit it for the comic passed in the host
 * activity's intent. Each star tap redraws all five stars and stores the choice in starValue.
 * Submit checks that a star was picked, then sends Shared.apiClient.giveRating with the comic's
 * id. On completion it asks the target fragment, which must be a ComicDetailFragment, to reload
 * the comic, then closes the dialog. The request is held in subscription, which is cleared when
 * the view is destroyed.
 */
package com.sytaren.ikomiks.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.Shared;
import com.sytaren.ikomiks.api.responses.Response;
import com.sytaren.ikomiks.models.Result;
import com.sytaren.ikomiks.utils.LogUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class GiveRatingDialogFragment extends DialogFragment {
    private Context context;
    private Result result;
    /**
     * Selected star count, 0 until a star is tapped; submit refuses to send while it is 0.
     */
    private int starValue = 0;
    /**
     * Holds the rating request so onDestroyView can unsubscribe it if the dialog view goes away
     * before the reply arrives.
     */
    protected CompositeSubscription subscription = new CompositeSubscription();
    private TextView star1Text, star2Text, star3Text, star4Text, star5Text, submitRatingText;

    /**
     * The arguments are empty because the comic comes from the activity's intent, so callers must
     * also call setTargetFragment with a ComicDetailFragment before showing the dialog.
     */
    public static GiveRatingDialogFragment newInstance() {
        Bundle args = new Bundle();
        GiveRatingDialogFragment fragment = new GiveRatingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_give_rating_dialog, container, false);
        initView(view);
        context = getActivity();
        // Read from the host activity's intent extras under the key "result"; the submit handler
        // needs its id, so the activity must have been started with that parcelable.
        result = getActivity().getIntent().getExtras().<Result>getParcelable("result");
        return view;
    }

    public void initView(View view)
    {
        star1Text = (TextView) view.findViewById(R.id.text_1star);
        star2Text = (TextView) view.findViewById(R.id.text_2star);
        star3Text = (TextView) view.findViewById(R.id.text_3star);
        star4Text = (TextView) view.findViewById(R.id.text_4star);
        star5Text = (TextView) view.findViewById(R.id.text_5star);
        submitRatingText = (TextView) view.findViewById(R.id.text_submitrating);
        // All listener instances share the fragment's fields, so onClick tells the clicked view
        // apart by its id.
        star1Text.setOnClickListener(new starRatingListener());
        star2Text.setOnClickListener(new starRatingListener());
        star3Text.setOnClickListener(new starRatingListener());
        star4Text.setOnClickListener(new starRatingListener());
        star5Text.setOnClickListener(new starRatingListener());
        submitRatingText.setOnClickListener(new starRatingListener());


    }



    @Override
    public void onDestroyView() {
        // clear() unsubscribes a pending rating request, so its callbacks, which touch the target
        // fragment and dismiss the dialog, do not run after the view is gone; the composite stays
        // usable afterwards.
        if(subscription.hasSubscriptions())
            subscription.clear();
        super.onDestroyView();
    }




    public class starRatingListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            // Each star case fills the stars up to the tapped one and empties the rest. For
            // example, tapping the third shows ★★★☆☆ and sets starValue to 3, and tapping it again
            // just redraws the same state.
            switch(v.getId()) {
                case R.id.text_1star: {
                    star1Text.setText("★");
                    star2Text.setText("☆");
                    star3Text.setText("☆");
                    star4Text.setText("☆");
                    star5Text.setText("☆");
                    starValue = 1;
                  break;
                }

                case R.id.text_2star:
                    star1Text.setText("★");
                    star2Text.setText("★");
                    star3Text.setText("☆");
                    star4Text.setText("☆");
                    star5Text.setText("☆");
                    starValue = 2;
                    break;

                case R.id.text_3star:
                    star1Text.setText("★");
                    star2Text.setText("★");
                    star3Text.setText("★");
                    star4Text.setText("☆");
                    star5Text.setText("☆");
                    starValue = 3;
                    break;

                case R.id.text_4star:
                    star1Text.setText("★");
                    star2Text.setText("★");
                    star3Text.setText("★");
                    star4Text.setText("★");
                    star5Text.setText("☆");
                    starValue = 4;
                    break;

                case R.id.text_5star:
                    star1Text.setText("★");
                    star2Text.setText("★");
                    star3Text.setText("★");
                    star4Text.setText("★");
                    star5Text.setText("★");
                    starValue = 5;
                    break;

                case R.id.text_submitrating:
                    // Leaves the dialog open and sends nothing.
                    if(starValue == 0)
                    {
                        Toast.makeText(getContext(),"Please select a rating.",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // With starValue 3 this reads "Thanks for rating this comic! 3 star(s)!"; it
                    // is shown as soon as submit is tapped, before the server replies.
                    String rateMessage = String.format("Thanks for rating this comic! %d star(s)!", starValue);
                    Toast.makeText(getContext(),rateMessage,Toast.LENGTH_SHORT).show();


                    subscription.add(
                            Shared.apiClient.giveRating(result.id,starValue).subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Response>() {
                                @Override
                                public void onCompleted() {
                                    LogUtil.wtf("AAA Rating success");
                                    // The cast requires that the caller set a ComicDetailFragment
                                    // as target. fetchComic runs before dismiss so the detail
                                    // screen reloads the comic with the new rating.
                                    ComicDetailFragment fragment = (ComicDetailFragment) getTargetFragment();
                                    fragment.fetchComic();
                                    dismiss();

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Only logged, so the dialog stays open with the chosen stars
                                    // and tapping submit sends the rating again.
                                    LogUtil.wtf("Rating Error  "+e.getLocalizedMessage());
                                }

                                @Override
                                public void onNext(Response response) {

                                }
                            })
                    );
                    break;



            }
        }
    }


}
