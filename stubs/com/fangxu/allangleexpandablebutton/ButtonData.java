// Stand-in for AllAngleExpandableButton (com.fangxu.allangleexpandablebutton): one button's text or icon and colour.
package com.fangxu.allangleexpandablebutton;

import android.content.Context;
import android.graphics.Color;

public class ButtonData {
    private String text;
    private int iconResId;
    private float iconPaddingDp;
    private int backgroundColor = Color.WHITE;

    private ButtonData() {
    }

    public static ButtonData buildTextButton(String text) {
        ButtonData data = new ButtonData();
        data.text = text;
        return data;
    }

    public static ButtonData buildIconButton(Context context, int iconResId, float iconPaddingDp) {
        ButtonData data = new ButtonData();
        data.iconResId = iconResId;
        data.iconPaddingDp = iconPaddingDp;
        return data;
    }

    public void setBackgroundColorId(Context context, int colorId) {
        this.backgroundColor = context.getResources().getColor(colorId);
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public String getText() {
        return text;
    }

    public int getIconResId() {
        return iconResId;
    }

    public float getIconPaddingDp() {
        return iconPaddingDp;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isIconButton() {
        return text == null;
    }
}
