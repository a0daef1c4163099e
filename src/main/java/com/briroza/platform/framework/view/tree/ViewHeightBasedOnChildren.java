/*
 * Sets a GridView's layout height so that all of its items fit without scrolling, assuming four
 * columns. It adds up the measured height of one item view for each row and then adds 5dp of
 * spacing between rows.
 */
package com.briroza.platform.framework.view.tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class ViewHeightBasedOnChildren {

    Context context;

    public ViewHeightBasedOnChildren(final Context context) {
        this.context = context;
    }

    /**
     * 动态设置GridView的高度，按每行4列计算
     **/
    @SuppressLint("NewApi")
	public void setListViewHeightBasedOnChildren(GridView gr) {
        ListAdapter listAdapter = gr.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // 总的View的高度
        int totalHeight = 0;
        // listAdapter.getCount()是数据的项数
        final int count = listAdapter.getCount();
        // The number of rows is the item count divided by four, rounded up, so 10 items give 2
        // full rows plus a remainder of 2, which makes 3 rows.
        int rowCount = count / 4;
        int yushu = count%4;
        if (yushu > 0 ) {
            rowCount = rowCount + 1;
        }
        for (int i = 0; i < rowCount; i++) {
            // 获取子项的View
            View listItem = listAdapter.getView(i, null, gr);
            // 测量子项View 的宽高
            listItem.measure(0, 0);
            // 把子项的实际高度，添加到总高度中
            totalHeight += listItem.getMeasuredHeight();
        }

        int divierHeight = 0;
        try {

          divierHeight = dip2px(context,5);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // 获取到GridView相对于父组件的参数,主要是高度的参数
        ViewGroup.LayoutParams params = gr.getLayoutParams();
        int numColumn = rowCount;
        // Three rows of 100px at density 2 get a 10px gap twice, giving 320px; an empty adapter
        // gives 0 rows, so the height becomes 0.
        params.height = totalHeight + divierHeight * Math.max(numColumn - 1, 0);
        // 把参数重新设置给GridView
        gr.setLayoutParams(params);
    }
    
    public int dip2px(Context context, float dpValue) {
        // Without a context the spacing falls back to 0.
        if (context == null)
            return 0;
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, so 5dp at density 1.5 gives
        // 7.5 + 0.5 = 8px.
        return (int) (dpValue * scale + 0.5f);
    }

}
