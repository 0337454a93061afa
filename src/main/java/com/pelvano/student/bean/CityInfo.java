/*
 * Holds a name and three ids, all stored as Strings, with a getter and a setter for each of the
 * four fields. Being Serializable, it can be passed through Intent extras or Bundles.
 */
package com.pelvano.student.bean;

import java.io.Serializable;

/**
 * A province, city or district of the address picker. name holds whichever level this is.
 */
public class CityInfo implements Serializable {
    private String name;
    /**
     * The ids are Strings, so a caller comparing them must use equals rather than a numeric test.
     */
    private String provinceId;
    private String cityId;
    private String countyId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }
}
