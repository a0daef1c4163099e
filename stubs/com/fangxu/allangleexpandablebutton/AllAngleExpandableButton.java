// Stand-in for AllAngleExpandableButton: a main button that shows or hides a row of sub buttons.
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

/**
 * Unlike the library, which animates its sub buttons out around the main button at chosen angles,
 * this stub lays them in a plain horizontal row and shows or hides them at once.
 */
public class AllAngleExpandableButton extends LinearLayout {

    private List<View> subButtons = new ArrayList<>();
    private ButtonEventListener listener;
    private boolean expanded = false;

    public AllAngleExpandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
    }

    public void setButtonDatas(List<ButtonData> buttonDatas, ButtonData mainButtonData) {
        removeAllViews();
        subButtons.clear();
        for (int i = 0; i < buttonDatas.size(); i++) {
            View button = createButton(buttonDatas.get(i), i + 1);
            button.setVisibility(GONE);
            subButtons.add(button);
            addView(button);
        }
        addView(createButton(mainButtonData, 0));
    }

    public void setButtonEventListener(ButtonEventListener listener) {
        this.listener = listener;
    }

    private View createButton(ButtonData data, final int index) {
        View view;
        if (data.getIcon() != null) {
            ImageView imageView = new ImageView(getContext());
            int padding = (int) (data.getIconPadding() * getResources().getDisplayMetrics().density);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setImageDrawable(data.getIcon());
            view = imageView;
        } else {
            TextView textView = new TextView(getContext());
            textView.setText(data.getText());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(20, 10, 20, 10);
            view = textView;
        }
        view.setBackgroundColor(data.getBackgroundColor());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClicked(index);
                }
                setExpanded(index == 0 && !expanded);
            }
        });
        return view;
    }

    private void setExpanded(boolean expand) {
        if (expand == expanded) {
            return;
        }
        expanded = expand;
        for (View button : subButtons) {
            button.setVisibility(expand ? VISIBLE : GONE);
        }
        if (listener != null) {
            if (expand) {
                listener.onExpand();
            } else {
                listener.onCollapse();
            }
        }
    }
}
