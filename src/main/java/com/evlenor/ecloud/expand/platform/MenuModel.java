/*
 * Gson-mapped root of a menu payload, holding the top-level entries under the fathermenu key; it
 * counts as valid only when that list is non-null and has at least one entry.
 */
package com.evlenor.ecloud.expand.platform;

import com.evlenor.ecloud.expand.IExpandModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuModel implements IExpandModel{

    @SerializedName(Json.FATHERMENU)
    List<MenuSubModel> fathermenu;

    public List<MenuSubModel> getFathermenu() {
        return fathermenu;
    }

    public void setFathermenu(List<MenuSubModel> fathermenu) {
        this.fathermenu = fathermenu;
    }

    @Override
    public boolean isValid() {
        return fathermenu != null && !fathermenu.isEmpty();
    }


    public static interface Json extends IExpandModel.Json {

        String FATHERMENU = "fathermenu";

    }
}
