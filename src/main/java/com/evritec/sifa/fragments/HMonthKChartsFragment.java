package com.evritec.sifa.fragments;

/**
 * Monthly variant: left and right padding share one dimension, top and bottom another.
 */
public class HMonthKChartsFragment extends HKChartsFragment {


    @Override
    public KChartType getType() {
        return KChartType.MONTH;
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
