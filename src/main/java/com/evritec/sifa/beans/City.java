package com.evritec.sifa.beans;

import java.util.List;

/**
 * One province with the names of its cities.
 */
public class City {
    private String provinceName;
    private List<String> citys;

    public City() {
        super();
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public List<String> getCitys() {
        return citys;
    }

    public void setCitys(List<String> citys) {
        this.citys = citys;
    }
}
