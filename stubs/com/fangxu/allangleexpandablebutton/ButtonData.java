// Stand-in for AllAngleExpandableButton's ButtonData: text or icon of one button and its background colour.
package com.fangxu.allangleexpandablebutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class ButtonData {

    private String text;
    private Drawable icon;
    private float iconPadding;
    private int backgroundColor = Color.WHITE;

    public static ButtonData buildTextButton(String text) {
        ButtonData data = new ButtonData();
        data.text = text;
        return data;
    }

    public static ButtonData buildIconButton(Context context, int iconResId, float iconPaddingDp) {
        ButtonData data = new ButtonData();
        data.icon = context.getResources().getDrawable(iconResId, context.getTheme());
        data.iconPadding = iconPaddingDp;
        return data;
    }

    public void setBackgroundColorId(Context context, int colorId) {
        backgroundColor = context.getResources().getColor(colorId, context.getTheme());
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    String getText() {
        return text;
    }

    Drawable getIcon() {
        return icon;
    }

    float getIconPadding() {
        return iconPadding;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }
}
