// Stand-in for AllAngleExpandableButton's listener: index 0 is the main button, 1..n the expanded ones.
package com.fangxu.allangleexpandablebutton;

public interface ButtonEventListener {
    void onButtonClicked(int index);

    void onExpand();

    void onCollapse();
}
