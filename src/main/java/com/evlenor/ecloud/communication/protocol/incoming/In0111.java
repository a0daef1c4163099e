/*
 * Decodes a notice that a schedule was deleted: a four-byte creator id, a 20-byte schedule id and
 * a 20-byte group id at offsets 0, 4 and 24, 44 bytes in all. The three values are forwarded in
 * that order to onDeleteScheduleNotice.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;

/**
 * 
 * @Description: 日程删除通知
 */
public final class In0111 extends IncomingMessage {

  /**
   * 创建者id=communication user_id
   */
  private int creatorId;

  /**
   * Starts as an empty string and decode replaces it with a String built from the body, so the
   * field is never null.
   */
  private String schedule_id = "";

  private String groupid;

  @Override
  public void messageReceived(ECloudSession session) {
    ECloudMessenger messenger = session.getMessenger();
    messenger.onDeleteScheduleNotice(creatorId, schedule_id, groupid);
  }

  @Override
  public void decode(byte[] content) {
    super.decode(content);
    int index = 0;
    byte[] _userid = new byte[4];
    System.arraycopy(this.body, index, _userid, 0, _userid.length);
    //创建者用户id
    this.creatorId = bytes4ToInt(_userid);
    index += _userid.length;

    byte[] _schedule_id = new byte[20];
    System.arraycopy(this.body, index, _schedule_id, 0, _schedule_id.length);
    //日程id
    this.schedule_id = new String(_schedule_id).trim();
    index += _schedule_id.length;

    // The group id begins at offset 24 and is trimmed like the schedule id; a body shorter than 44
    // bytes makes arraycopy throw.
    byte[] _groupid = new byte[20];
    System.arraycopy(this.body, index, _groupid, 0, _groupid.length);
    // 群id
    this.groupid = new String(_groupid).trim();
  }
}
