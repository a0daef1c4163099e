// Stand-in for the iosdialog library's button click listener.
package com.sinping.iosdialog.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
