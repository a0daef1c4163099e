package com.evlenor.ecloud.utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.rennorex.log.LogDBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The IM's local log: DBLog writes to the log store that the application opens, in the folder that the log upload sends. */
@RunWith(RobolectricTestRunner.class)
public class LogStoreTest {

    @Test
    public void errorLogIsStoredInTheDatabaseOfTheLogFolder() throws Exception {
        // one log thread per application: an earlier test's may have died
        ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
        DBLog.writeErrorMesage("发送失败: 超时");
        String message = null;
        for (int i = 0; i < 3000 && message == null; i++) {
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
        // the log upload sends the files of this folder
        assertEquals(FileHelper.ECLOUD_LOG + "sunac_log.zip", LogDBService.getDBPath());
    }
}
