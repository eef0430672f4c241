/*
 * Month variant of the K-chart fragment; it only selects the MONTH type.
 */
package com.evritec.sifa.fragments;

public class VMonthKChartsFragment extends VKChartsFragment {

    public VMonthKChartsFragment(){
    }

    @Override
    public KChartType getType() {
        return KChartType.MONTH;
    }
}
