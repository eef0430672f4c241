package com.evritec.sifa.fragments;

/**
 * Weekly variant with the same paddings as the monthly one.
 */
public class HWeekKChartsFragment extends HKChartsFragment {
    @Override
    public KChartType getType() {
        return KChartType.WEEK;
    }

    @Override
    public float getPaddingLeft() {
        return getResources().getDimension(2131296363);
    }

    @Override
    public float getPaddingRight() {
        return getResources().getDimension(2131296363);
    }

    @Override
    public float getPaddingTop() {
        return getResources().getDimension(2131296364);
    }

    @Override
    public float getPaddingBottom() {
        return getResources().getDimension(2131296364);
    }
}
