package com.evritec.sifa.fragments;

/**
 * Week-period K chart; the type selects the broadcast action and the detail tab index.
 */
public class VWeekKChartsFragment extends VKChartsFragment {

    public VWeekKChartsFragment(){
    }

    @Override
    public KChartType getType() {
        return KChartType.WEEK;
    }
}
