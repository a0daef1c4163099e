// Stand-in for the iosdialog library (com.sinping.iosdialog): button click callback of NormalDialog.
package com.sinping.iosdialog.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
