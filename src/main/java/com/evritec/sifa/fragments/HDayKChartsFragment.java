/*
 * Daily K chart variant: it reports KChartType.DAY to the HKChartsFragment base and takes its
 * paddings from dimension resources, xlarge_space on the left and right and large_space on the top
 * and bottom.
 */
package com.evritec.sifa.fragments;

import com.evritec.sifa.R;

/**
 * description: 日K 页面.
 */
public class HDayKChartsFragment extends HKChartsFragment {

    @Override
    public VKChartsFragment.KChartType getType() {
        return VKChartsFragment.KChartType.DAY;
    }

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
