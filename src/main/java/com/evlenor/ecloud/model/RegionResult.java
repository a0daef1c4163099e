/*
 * Records a region choice as one country, one state, a set of city ids and the raw result string,
 * and is Serializable so it can go through Java serialization whole.
 */
package com.evlenor.ecloud.model;

import java.io.Serializable;
import java.util.HashSet;

public class RegionResult implements Serializable {
    /**
     * 国
     */
    private int selectCountry;
    /**
     * 省
     */
    private int selectState;
    /**
     * 城市
     */
    private HashSet<Integer> selectCity;

    private String result;//原始数据

    public int getSelectCountry() {
        return selectCountry;
    }

    public void setSelectCountry(final int selectCountry) {
        this.selectCountry = selectCountry;
    }

    public int getSelectState() {
        return selectState;
    }

    public void setSelectState(final int selectState) {
        this.selectState = selectState;
    }

    /**
     * Returns the set itself, so adding or removing a city changes this object; null until
     * setSelectCity runs. A HashSet keeps no order and drops duplicates, so adding city 5 twice
     * leaves one entry.
     */
    public HashSet<Integer> getSelectCity() {
        return selectCity;
    }

    /**
     * Keeps the reference passed in rather than a copy.
     */
    public void setSelectCity(final HashSet<Integer> selectCity) {
        this.selectCity = selectCity;
    }

    public String getResult() {
        return result;
    }

    public void setResult(final String result) {
        this.result = result;
    }

}
