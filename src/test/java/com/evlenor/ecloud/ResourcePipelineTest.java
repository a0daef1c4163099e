/*
 * Inflates one IM layout under Robolectric, wraps it in a LabelHolder whose dept tip view must be
 * found, and reads the packagename string back as "com.evlenor.ecloud", so both the generated R
 * ids and the packaged resources must resolve.
 */
package com.evlenor.ecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import com.evlenor.ecloud.im.activity.adapter.holder.LabelHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void layoutInflatesThroughGeneratedRAndResourcesApk() {
        // A null parent means the row is inflated without layout params from a container, which is
        // enough for findViewById inside LabelHolder.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.im_dept_labelnode, null);
        LabelHolder holder = new LabelHolder(row);
        assertNotNull(holder.getDeptTip());
        assertEquals("com.evlenor.ecloud", RuntimeEnvironment.getApplication().getString(R.string.packagename));
    }
}
