/*
 * Wraps a list of DaiBanModel items under the key dblists, with a package-private field and plain
 * accessors.
 */
package com.evlenor.ecloud.model;

import java.util.List;

public class DBListModel {
    List<DaiBanModel> dblists;

    public List<DaiBanModel> getDblists() {
        return dblists;
    }

    public void setDblists(List<DaiBanModel> dblists) {
        this.dblists = dblists;
    }
}
