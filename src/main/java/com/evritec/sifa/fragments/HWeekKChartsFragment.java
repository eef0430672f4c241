/*
 * Weekly landscape K-line chart: picks the WEEK type and the paddings the base class applies to
 * its chart view.
 */
package com.evritec.sifa.fragments;

import com.evritec.sifa.R;

public class HWeekKChartsFragment extends HKChartsFragment {
    @Override
    public KChartType getType() {
        return KChartType.WEEK;
    }

    /**
     * Left and right use xlarge_space, and top and bottom use large_space, read from resources in
     * pixels.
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
