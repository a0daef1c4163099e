/*
 * Fragment base where selectAll, unSelectAll and naviShrink do nothing and getNaviLevel returns 0,
 * for subclasses to override.
 */
package com.evlenor.ecloud.im.contact;

import android.support.v4.app.Fragment;

public class AbsFragment extends Fragment {
    public void selectAll() {

    }

    public void unSelectAll() {

    }

    public void naviShrink() {

    }

    public int getNaviLevel() {
        return 0;
    }
}
