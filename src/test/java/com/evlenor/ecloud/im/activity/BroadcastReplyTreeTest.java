/*
 * Builds one department that holds three people and a sub-department, then sorts those children
 * with BroadcastreplySortUtils.sortContact against a map of reply counts keyed by user id. It then
 * places them under the department and renders rows through BroadcastReplyListAdapter under
 * Robolectric. The sort is checked by the order of the titles, and the adapter by the text of each
 * row's reply-count label, so both checks read the same userReply map.
 */
package com.evlenor.ecloud.im.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.adapter.BroadcastReplyListAdapter;
import com.evlenor.ecloud.utils.BroadcastreplySortUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows that BroadcastReplyListActivity inserts when a department is opened: the people who
 * replied come first, then those who did not, each by name, with the sub-departments after them.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastReplyTreeTest {

    @Test
    public void openedDepartmentListsRepliesFirst() {
        // The root department, id 5, with no parent. The children below name it as their parent,
        // and its reply total comes from deptReply.
        DeptElement dept = new DeptElement(5, "研发部", 0, 0, null);
        ArrayList<DeptElement> children = new ArrayList<DeptElement>();
        // The third constructor argument is 1 for the three people and 0 for the two departments
        // in this data.
        children.add(new DeptElement(3, "Carol", 1, 1, dept));
        children.add(new DeptElement(1, "Alice", 1, 1, dept));
        children.add(new DeptElement(2, "Bob", 1, 1, dept));
        children.add(new DeptElement(6, "测试组", 0, 1, dept));
        // Reply counts keyed by user id: ids 3 and 2 have replied (2 and 1 replies) and id 1 has
        // 0. The zero is what puts id 1 after the others and makes its row read 未回复.
        HashMap<Integer, Integer> userReply = new HashMap<Integer, Integer>();
        userReply.put(3, 2);
        userReply.put(2, 1);
        userReply.put(1, 0);
        HashMap<Integer, Integer> deptReply = new HashMap<Integer, Integer>();
        deptReply.put(5, 3);

        // Traced: ids 2 and 3 have replies and come first in name order, then id 1 with none. The
        // sub-department, which has no userReply entry, ends the list.
        BroadcastreplySortUtils.sortContact(children, userReply);
        assertEquals("Bob", children.get(0).getTitle());
        assertEquals("Carol", children.get(1).getTitle());
        assertEquals("Alice", children.get(2).getTitle());
        assertEquals("测试组", children.get(3).getTitle());

        // The adapter's rows are the department at position 0, with setFold(true) set on it,
        // followed by the sorted children at positions 1 to 4.
        ArrayList<DeptElement> rows = new ArrayList<DeptElement>();
        rows.add(dept);
        dept.setFold(true);
        rows.addAll(children);
        BroadcastReplyListAdapter adapter = new BroadcastReplyListAdapter(RuntimeEnvironment.getApplication(), rows, deptReply, userReply);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Position 0 takes its count from deptReply (5 maps to 3), position 2 is id 3 with 2
        // replies, and position 3 is id 1 with 0.
        assertEquals("3条回复", count(adapter.getView(0, null, parent)));
        assertEquals("2条回复", count(adapter.getView(2, null, parent)));
        assertEquals("未回复", count(adapter.getView(3, null, parent)));
    }

    /**
     * Reads the reply-count label from a row the adapter built.
     */
    private static String count(View row) {
        return ((TextView) row.findViewById(R.id.reply_item_count)).getText().toString();
    }
}
