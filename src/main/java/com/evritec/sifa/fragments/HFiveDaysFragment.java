/*
 * Builds the five-day chart view once and reuses it whenever the fragment's view is recreated. It
 * uses the HFiveDayView from fragment_five_days, sets its paddings and axis title size from
 * dimension resources, and installs a double-click listener that finishes the host activity.
 */
package com.evritec.sifa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evritec.sifa.R;
import com.evritec.sifa.components.HFiveDayView;
import com.evritec.sifa.components.VFiveDayView;

/**
 * description: five day view; double click closes the activity.
 */
public class HFiveDaysFragment extends VFiveDaysFragment {

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached in rootView. On later calls it is first detached from its old parent,
        // because a view that still has a parent cannot be added to the new container.
        if (rootView == null) {
            View mView = inflater.inflate(R.layout.fragment_five_days, container, false);
            // setup the FiveDayView
            mFiveDayView = (HFiveDayView) mView.findViewById(R.id.five_day);
            // Paddings come from the overrides below: xlarge_space on the left and right,
            // large_space on the top and bottom.
            mFiveDayView.setPaddings(getPaddingLeft(), getPaddingRight(), getPaddingTop(), getPaddingBottom());
            mFiveDayView.setOnMoveListener(mOnMoveListener);
            mFiveDayView.setAxisTitleSize(getActivity().getResources().getDimension(R.dimen.xs_tv_size));
            rootView = mView;
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Assigned during field initialization, so it already exists when onCreateView registers it.
     */
    private VFiveDayView.IOnMoveListener mOnMoveListener = new VFiveDayView.IOnMoveListener() {
        @Override
        public void onDoubleClick() {
            getActivity().finish();
        }
    };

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
