package com.evritec.sifa.beans;

import java.util.List;

/**
 * One moving-average line (MA5/10/20/60) of the K chart.
 */
public class MALineEntity {
    private String title;
    private int lineColor;
    private List<Float> lineData;

    public MALineEntity() {
        super();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public List<Float> getLineData() {
        return lineData;
    }

    public void setLineData(List<Float> lineData) {
        this.lineData = lineData;
    }
}
