/*
 * Shows a title, a content text and a hint text taken from resource ids that setHintTexts
 * supplies, under the same back or menu action bar used elsewhere. An AdsBase delegate is bound to
 * the fragment and its view once the texts are set, and it is released in onDestroy. needsRefresh
 * returns the result of asking that delegate to show an interstitial.
 */
package com.bratebex.manager.move.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.manager.move.app.R;
import com.bratebex.manager.move.app.ads.AdsBase;
import com.bratebex.manager.move.app.ads.GdtAds;
import com.bratebex.manager.move.app.ui.activity.MainActivity;
import com.bratebex.manager.move.app.ui.widget.ActionBar;

public class HintFragment extends VisibleFragment {
    private static final String TAG = HintFragment.class.getSimpleName();

    private Context context;

    private int titleRes;
    private int contentRes;
    private int hintRes;

    /**
     * One delegate per fragment instance, created at construction and used from bind through
     * release.
     */
    private AdsBase delegate = new GdtAds();

    /**
     * Must run before onCreateView; the fields start at 0, which is not a valid resource id for
     * setText.
     */
    public final void setHintTexts(final int titleRes, final int contentRes, final int hintRes) {
        this.titleRes = titleRes;
        this.contentRes = contentRes;
        this.hintRes = hintRes;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Released before super so the delegate lets go of the fragment before teardown finishes.
        delegate.release();
        super.onDestroy();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_hint, container, false);

        ActionBar actionBar = (ActionBar)view.findViewById(R.id.action_bar);
        actionBar.left.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final Activity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof MainActivity) {
                        ((MainActivity)activity).getSlidingMenu().toggle();
                    } else {
                        activity.finish();
                        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    }
                }
            }
        });
        actionBar.titleView.setText(titleRes);

        ((TextView)view.findViewById(R.id.content)).setText(contentRes);
        ((TextView)view.findViewById(R.id.hint)).setText(hintRes);

        // Bound after the texts are set and before viewCreated is raised.
        delegate.bindFragment(this, view);

        // Every things is well prepared, now we can handle some events
        viewCreated = true;
        // Calls this class's own markVisible override, which defers to super.
        if (visible) {
            markVisible();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public final void markVisible() {
        super.markVisible();
    }

    @Override
    public final void markHidden() {
        super.markHidden();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public final boolean needsRefresh() {
        // Calling this also tries to show an ad, and the returned boolean is whatever
        // showInterstitial reports.
        return delegate.showInterstitial();
    }
}
