// Stand-in for AllAngleExpandableButton (com.fangxu.allangleexpandablebutton): button events.
package com.fangxu.allangleexpandablebutton;

public interface ButtonEventListener {
    /**
     * @param index 0 is the main button, 1..n the expanded buttons in the order given
     */
    void onButtonClicked(int index);

    void onExpand();

    void onCollapse();
}
