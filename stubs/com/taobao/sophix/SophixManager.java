// Stand-in for the Sophix hot-fix SDK: there is no patch server, so a query finds no patch.
package com.taobao.sophix;

import android.util.Log;

public class SophixManager {
    private static final SophixManager INSTANCE = new SophixManager();

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    /** 查询补丁：没有可用补丁，不加载任何内容 */
    public void queryAndLoadNewPatch() {
        Log.i("SophixManager", "queryAndLoadNewPatch: no patch");
    }
}
