package com.evlenor.ecloud.component;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class SecretCountDownTextView extends AppCompatTextView {

    private static final int MAX = 30;

    private int time = MAX;

    private OnSecretCountDownListener mListener;

    public SecretCountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SecretCountDownTextView(Context context) {
        this(context, null);
    }

    public SecretCountDownTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Resets to the maximum and shows it, then ticks once a second. From 30 the text runs "30s", "29s" and so
     * on. onZero fires on the tick that shows "1s", and one more tick shows "0s" and stops.
     */
    public void start() {
        time = MAX;
        updateTime();
        postDelayed(countDownRunnable, 1000);
    }

    public void onDestroy() {
        mListener = null;
        // With time at -1, a pending tick does not reschedule itself.
        time = -1;
        if(mListener!=null){
            mListener.onZero();
        }
    }

    private void updateTime() {
        // Post-decrement, so the shown value is the one before lowering.
        setText(time-- + "s");
    }

    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime();
            if (time >= 0) {
                postDelayed(countDownRunnable, 1000);
            }
            if (time == 0) {
                if (mListener != null) {
                    mListener.onZero();
                }
            }
        }
    };

    public void setOnSecretCountDownListener(OnSecretCountDownListener listener) {
        mListener = listener;
    }

    public interface OnSecretCountDownListener {
        void onZero();
    }
}
