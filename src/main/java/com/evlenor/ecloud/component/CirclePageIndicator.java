/*
 * Draws a row of outlined circles showing a ViewPager's position, with a filled circle that
 * cross-fades between neighbours as the pager scrolls. setParent links the pager and page count
 * and installs a listener that forwards scroll and selection events as messages to mHandler, which
 * stores the position and redraws. The same handler drives optional auto-play: startPlay schedules
 * a message that advances the pager, wrapping back to the first page, and the message reschedules
 * itself until onDestory clears the queue. Tapping a circle selects its page, and nothing is drawn
 * or measured until setParent supplies more than one page.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class CirclePageIndicator extends View{

    private ViewPager mPager;
    private Paint mPaint;
    private GestureDetector mDetector;
    private int count;
    private int radius;
    private float position;
    /**
     * Message 0 carries the fractional scroll position (page plus offset); message 1 carries the
     * selected page index.
     */
    private static class PageChangerListener implements ViewPager.OnPageChangeListener{

        Handler handler;
        public PageChangerListener(Handler handler) {
            this.handler = handler;
        }
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = position+positionOffset;
            handler.sendMessage(msg);
        }
        @Override
        public void onPageSelected(int position) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = position;
            handler.sendMessage(msg);
        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
    /**
     * Created during field initialisation, so it runs on the thread that built the view. Message 2
     * is the auto-play tick: from position 2 with count 3 it moves to (2 + 1) % 3 = 0.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    position = (Float)msg.obj;
                    CirclePageIndicator.this.postInvalidate();
                    break;
                case 1:
                    position=(Integer)msg.obj;
                    CirclePageIndicator.this.postInvalidate();
                    break;
                case 2:
                    position = ((int)position+1)%count;
                    mPager.setCurrentItem((int)position);
                    CirclePageIndicator.this.postInvalidate();
                    mHandler.sendEmptyMessageDelayed(2, duration);
                    break;
            }
        }
    };
    public CirclePageIndicator(Context context) {
        super(context);
        count=0;
        radius=15;
        position=0;
        duration=8000;
    }
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        count=0;
        radius=15;
        position=0;
        duration=8000;
    }

    /**
     * Must be called before startPlay and before the view is shown, because init builds the paint
     * and the touch detector and onDraw skips drawing while the paint is null.
     */
    public void setParent(ViewPager vp,int n){
        count=n;
        mPager = vp;
        mPager.addOnPageChangeListener(new PageChangerListener(mHandler));

        init();
    }
    public void setRadius(int r){
        radius=r;
    }
    private long duration;
    /*
     * set duration to play scroll animation, only positive values are accepted
     * @param time to play scroll animation
     */
    public void setDuration(long time){
        // Zero or negative times are ignored, keeping the previous duration (8000 ms by default).
        if(time>0){
            duration = time;
        }
    }
    public void startPlay(){
        if(count>1){
            // Clearing pending messages first stops repeated calls from stacking several auto-play
            // loops. The first tick waits an extra 3000 ms, which is 11000 ms with the default
            // duration.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(2, duration+3000);
        }
    }
    public void startPlay(long time){
        setDuration(time);
        startPlay();
    }
    private void init(){
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#AAAAAA"));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float x = e.getX();

                // Each circle and the gap after it are 2 * radius wide, so x / radius / 2 gives a
                // slot index in which even slots are circles. With radius 15, x = 70 gives 70 / 15
                // = 4, then 2, so page 1; taps that land in gaps do nothing.
                int pos = (int) x / radius/2;
                if(pos%2==0)
                    mPager.setCurrentItem(pos/2);
                return super.onSingleTapUp(e);
            }
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what lets the detector receive the later up event.
                return true;
            }
        });
        postInvalidate();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(count>1){
            // Circles are 2 * radius wide with 2 * radius gaps, plus a 4 px margin; three circles
            // of radius 15 give 2 * 5 * 15 + 4 = 154 wide by 34 high.
            setMeasuredDimension(2*(count*2-1)*radius+4, 2*radius+4);
        }else{
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mPaint==null||count<=1)return;
        int x = 1;
        int y = 1;
        mPaint.setColor(Color.parseColor("#327ed3"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2.0f);
        for(int i=0;i<count;i++){
            canvas.drawCircle(x+radius, y+radius, radius, mPaint);
            x+=radius*4;

        }

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The fractional part of position, scaled to 0–255, fades the current page's fill out and
        // the next page's fill in. At 2.5, both get about half alpha: 128 and 127.
        int alpha = 255-(int)(position*100.0f%100.0f*2.55);
        mPaint.setColor(Color.argb(alpha,50,126,211));
        // Circle centres sit 4 * radius apart, starting at 1 + radius, matching the outlines drawn
        // above.
        canvas.drawCircle(1+(int)(position)*4*radius+radius, y+radius, radius, mPaint);
        alpha = (int)(position*100.0f%100.0f*2.55);
        mPaint.setColor(Color.argb(alpha,50,126,211));
        canvas.drawCircle(1+(int)(position+1)*4*radius+radius, y+radius, radius, mPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mDetector!=null)
            return mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Stops auto-play and drops pending position updates; call it when the view is discarded.
     */
    public void onDestory() {
        mHandler.removeCallbacksAndMessages(null);
    }

}
