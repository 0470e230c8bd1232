package com.sytaren.ikomiks.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's fragments: the host as context, and the requests started for the view, which
 * are cleared with it (the fragment may make a new view and start more).
 */
public class BaseFragment extends Fragment {

    protected Context context;
    protected CompositeSubscription subscription = new CompositeSubscription();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Null until the fragment is attached.
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        // clear, unlike unsubscribe, leaves the composite usable for the requests of the next
        // view.
        subscription.clear();
        super.onDestroyView();
    }
}
