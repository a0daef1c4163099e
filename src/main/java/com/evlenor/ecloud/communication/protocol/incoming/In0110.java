/*
 * Decodes the reply to a delete-schedule request, a four-byte result and a 20-byte schedule id, 24
 * bytes in all. It passes both to onDeleteSchedule, then writes an info log line under the
 * SocketSession tag.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 
 * @Description: 删除日程回函
 */
public final class In0110 extends IncomingMessage {

  /**
   * 0：成功； <br>
   * 非0：失败；参见错误码
   */
  private int result;

  /**
   * 日程编号
   */
  private String schedule_id = "";

  @Override
  public void messageReceived(ECloudSession session) {
    ECloudMessenger messenger = session.getMessenger();
    messenger.onDeleteSchedule(result, schedule_id);
    Log.i("SocketSession", "返回删除应答");
  }

  @Override
  public void decode(byte[] content) {
    super.decode(content);
    int index = 0;
    byte[] _result = new byte[4];
    System.arraycopy(this.body, index, _result, 0, _result.length);
    this.result = bytes4ToInt(_result);
    index += _result.length;

    // The id follows the result at offset 4; trim drops any space or NUL padding in the fixed
    // field, and a body under 24 bytes makes arraycopy throw.
    byte[] _schedule_id = new byte[20];
    System.arraycopy(this.body, index, _schedule_id, 0, _schedule_id.length);
    this.schedule_id = new String(_schedule_id).trim();
  }
}
