/*
 * Draws a 3 by 3 grid of points and records the order in which a finger crosses them. Touch down
 * clears the path and falls through to the move handling, which adds each newly hit point once.
 * Touch up turns the path into a string of 1-based digits, then either compares it with passWord
 * or hands it to onGestureCodeInput. onDraw reads the same path and state, and clearDrawlineState
 * resets both after a delay through a main-thread handler, blocking input in the meantime.
 */
package com.ixvenor.EOP.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九个点与连线。点按 1-9 编号，手指抬起时把连过的点的编号串交给回调：
 * 验证模式下与密码比较（checkedSuccess / checkedFail），设置模式下交给 onGestureCodeInput。
 */
public class GestureDrawline extends View {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_SELECTED = 1;
    private static final int STATE_ERROR = 2;

    private boolean isVerify;
    private String passWord;
    private GestureCallBack callBack;

    /** 各点的圆心 x, y */
    private float[][] centers = new float[9][2];
    private float radius;
    /**
     * Indices 0-8 of the points hit, in order and without repeats.
     */
    private List<Integer> path = new ArrayList<>();
    private int state = STATE_NORMAL;
    private float moveX, moveY;
    private boolean touching = false;
    /**
     * False while a delayed clear is pending; touch events are then consumed but ignored.
     */
    private boolean enabledDraw = true;

    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bound to the main looper, so the delayed reset runs on the UI thread; its queue is also
     * flushed on each new touch down.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface GestureCallBack {

        /** 设置模式下输入完成 */
        void onGestureCodeInput(String inputCode);

        /** 验证模式下与密码相同 */
        void checkedSuccess();

        /** 验证模式下与密码不同 */
        void checkedFail();
    }

    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(8);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = Math.min(w, h);
        // Each cell is a third of the smaller side, and point i is centred in column i % 3 and row
        // i / 3. For example, size 900 gives cell 300, radius 75 and point 4 at (450, 450).
        float cell = size / 3f;
        radius = cell / 4f;
        for (int i = 0; i < 9; i++) {
            centers[i][0] = cell * (i % 3) + cell / 2;
            centers[i][1] = cell * (i / 3) + cell / 2;
        }
    }

    private int pointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centers[i][0];
            float dy = y - centers[i][1];
            // The hit area is a circle of radius times √2 around each centre, compared squared so
            // no square root is needed. For example, radius 75 accepts touches within about 106
            // px.
            if (dx * dx + dy * dy <= radius * radius * 2) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabledDraw) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels any pending delayed clear so it cannot wipe the new attempt.
                handler.removeCallbacksAndMessages(null);
                path.clear();
                state = STATE_SELECTED;
                touching = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                // The down event is handled as a move too, so the point under the first touch is
                // recorded.
                moveX = event.getX();
                moveY = event.getY();
                int index = pointAt(moveX, moveY);
                // A point already in the path is skipped, so passing over it again adds nothing.
                if (index >= 0 && !path.contains(index)) {
                    path.add(index);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // A gesture that touched no point fires no callback and leaves the state as
                // selected.
                if (path.isEmpty()) {
                    break;
                }
                StringBuilder code = new StringBuilder();
                for (int i : path) {
                    // Indices become 1-based digits; for example, path [0, 1, 2, 5] gives "1236".
                    code.append(i + 1);
                }
                if (isVerify) {
                    // A plain string comparison, so a null passWord never matches.
                    if (code.toString().equals(passWord)) {
                        callBack.checkedSuccess();
                    } else {
                        // The error state colours the path until clearDrawlineState resets it.
                        state = STATE_ERROR;
                        callBack.checkedFail();
                    }
                } else {
                    callBack.onGestureCodeInput(code.toString());
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * 延时清除连线；延时内不接受输入，错误时连线以错误色停留
     */
    public void clearDrawlineState(long delayTime) {
        // With a zero delay nothing is locked, and the reset is still posted to the handler rather
        // than run at once.
        if (delayTime > 0) {
            state = STATE_ERROR;
            enabledDraw = false;
            invalidate();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restores the resting state that onTouchEvent starts from: an empty path, the
                // normal colour and input enabled.
                path.clear();
                state = STATE_NORMAL;
                enabledDraw = true;
                invalidate();
            }
        }, delayTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One colour, chosen by state, is used for both the selected dots and the lines.
        int color = state == STATE_ERROR ? Color.parseColor("#F05050") : Color.parseColor("#3FA9F5");
        for (int i = 0; i < 9; i++) {
            boolean selected = path.contains(i);
            circlePaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            circlePaint.setStrokeWidth(4);
            circlePaint.setColor(selected ? color : Color.WHITE);
            // Selected points become filled dots at half radius; the others stay outlined circles
            // at full radius.
            canvas.drawCircle(centers[i][0], centers[i][1], selected ? radius / 2 : radius, circlePaint);
        }
        linePaint.setColor(color);
        // Joins consecutive path points, so n points give n - 1 segments.
        for (int i = 1; i < path.size(); i++) {
            float[] a = centers[path.get(i - 1)];
            float[] b = centers[path.get(i)];
            canvas.drawLine(a[0], a[1], b[0], b[1], linePaint);
        }
        // While the finger is down, an extra segment runs from the last point to the finger.
        if (touching && !path.isEmpty()) {
            float[] last = centers[path.get(path.size() - 1)];
            canvas.drawLine(last[0], last[1], moveX, moveY, linePaint);
        }
    }
}
