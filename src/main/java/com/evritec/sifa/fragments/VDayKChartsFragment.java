/*
 * Day variant of the K-chart fragment; it only selects the DAY type.
 */
package com.evritec.sifa.fragments;

public class VDayKChartsFragment extends VKChartsFragment {

    public VDayKChartsFragment(){
    }

    @Override
    public KChartType getType() {
        return KChartType.DAY;
    }
}
