/*
 * Callback receiving the adapter position of a tapped grid cell.
 */
package com.evlenor.ecloud.im.multimage.I;

public interface OnItemClickListener {
    void onItemClick(int postion);
}
