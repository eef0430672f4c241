/*
 * Landscape time-share chart. It reuses the parent fragment's chart logic but inflates its own
 * layout once, caches it, and applies landscape paddings and axis text size. A double tap on the
 * chart closes the hosting activity.
 */
package com.evritec.sifa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evritec.sifa.R;
import com.evritec.sifa.components.VTimesView;

public class HTimesFragment extends VTimesFragment {

    /**
     * Only the double-tap gesture is handled here, and it finishes the activity rather than this
     * fragment.
     */
    private VTimesView.IOnMoveListener mOnMoveListener = new VTimesView.IOnMoveListener() {
        @Override
        public void onDoubleClick() {
            HTimesFragment.this.getActivity().finish();
        }
    };
    private View rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built and configured only on the first call, so paddings and listener are
        // set once. Later calls detach the cached view from its old parent so it can be attached
        // again.
        if(rootView == null){
            View mView = inflater.inflate(R.layout.fragment_h_times, container, false);
            // The cast requires the vtc element in this layout to be a VTimesView.
            mTimesView = (VTimesView) mView.findViewById(R.id.vtc);
            mTimesView.setPaddings(getPaddingLeft(), getPaddingRight(), getPaddingTop(), getPaddingBottom());
            mTimesView.setAxisTitleSize(getActivity().getResources().getDimension(R.dimen.xs_tv_size));
            mTimesView.setOnMoveListener(mOnMoveListener);
            rootView = mView;
        }else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null){
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Left and right use xlarge_space, and top and bottom use large_space, all read from resources
     * in pixels.
     */
    @Override
    public float getPaddingLeft() {
        return getResources().getDimension(R.dimen.xlarge_space);
    }

    @Override
    public float getPaddingRight() {
        return getResources().getDimension(R.dimen.xlarge_space);
    }

    @Override
    public float getPaddingTop() {
        return getResources().getDimension(R.dimen.large_space);
    }

    @Override
    public float getPaddingBottom() {
        return getResources().getDimension(R.dimen.large_space);
    }

}
