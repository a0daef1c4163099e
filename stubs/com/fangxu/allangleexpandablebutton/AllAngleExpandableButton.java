// Stand-in for AllAngleExpandableButton (com.fangxu.allangleexpandablebutton): a main button that shows a row of buttons when tapped.
package com.fangxu.allangleexpandablebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AllAngleExpandableButton extends LinearLayout {
    private final List<View> expandViews = new ArrayList<>();
    private ButtonEventListener listener;
    private boolean expanded;

    public AllAngleExpandableButton(Context context) {
        this(context, null);
    }

    public AllAngleExpandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setButtonEventListener(ButtonEventListener listener) {
        this.listener = listener;
    }

    /**
     * @param buttonDatas     the buttons shown when expanded (indices 1..n)
     * @param firstButtonData the main button (index 0)
     */
    public void setButtonDatas(List<ButtonData> buttonDatas, ButtonData firstButtonData) {
        removeAllViews();
        expandViews.clear();
        for (int i = 0; i < buttonDatas.size(); i++) {
            View v = createButton(buttonDatas.get(i), i + 1);
            v.setVisibility(GONE);
            expandViews.add(v);
            addView(v);
        }
        addView(createButton(firstButtonData, 0));
        expanded = false;
    }

    private View createButton(ButtonData data, final int index) {
        View view;
        if (data.isIconButton()) {
            ImageView image = new ImageView(getContext());
            if (data.getIconResId() != 0) {
                image.setImageResource(data.getIconResId());
            }
            int pad = (int) (data.getIconPaddingDp() * getResources().getDisplayMetrics().density);
            image.setPadding(pad, pad, pad, pad);
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setText(data.getText());
            text.setGravity(Gravity.CENTER);
            text.setPadding(16, 8, 16, 8);
            view = text;
        }
        view.setBackgroundColor(data.getBackgroundColor());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == 0) {
                    if (expanded) {
                        collapse();
                    } else {
                        expand();
                    }
                } else {
                    collapse();
                }
                if (listener != null) {
                    listener.onButtonClicked(index);
                }
            }
        });
        return view;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        for (View v : expandViews) {
            v.setVisibility(VISIBLE);
        }
        expanded = true;
        if (listener != null) {
            listener.onExpand();
        }
    }

    public void collapse() {
        for (View v : expandViews) {
            v.setVisibility(GONE);
        }
        expanded = false;
        if (listener != null) {
            listener.onCollapse();
        }
    }
}
