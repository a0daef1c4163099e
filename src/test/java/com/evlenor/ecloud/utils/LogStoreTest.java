package com.evlenor.ecloud.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.rennorex.log.LogDBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The IM's local log: DBLog writes to the log store that the application opens, and the log upload sends its file. */
@RunWith(RobolectricTestRunner.class)
public class LogStoreTest {

    @Test
    public void errorLogIsStoredAndItsDatabaseIsAmongTheUploadedFiles() throws Exception {
        DBLog.writeErrorMesage("发送失败: 超时");
        String message = null;
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(20);
            try (Cursor c = LogDBService.getReadableDatabase().rawQuery(
                    "select level, message from log where message=?", new String[] {"发送失败: 超时"})) {
                if (c.moveToFirst()) {
                    assertEquals(4, c.getInt(0));
                    message = c.getString(1);
                }
            }
        }
        assertEquals("发送失败: 超时", message);
        List<String> paths = new ArrayList<>();
        FileHelper.getLogFilePaths("zhangsan", paths);
        assertTrue(paths.toString(), paths.contains(LogDBService.getDBPath()));
    }
}
