/*
 * Decodes a new-schedule notice into a ScheduleModel. On delivery it answers the server with an
 * Out0105 carrying the schedule id, then hands the model to onCreateScheduleNotice. The body has a
 * 418-byte fixed part: creator id, schedule id, title, content, group id, start and end times,
 * prompt type, operation type and a user count. One four-byte user id follows for each counted
 * user. decode must run before messageReceived, since model is only built there.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0105;
import com.evlenor.ecloud.model.ScheduleModel;

/**
 *
 * @Description: 新增日程通知
 */
public final class In0104 extends IncomingMessage {

  private ScheduleModel model;

  @Override
  public void messageReceived(ECloudSession session) {
    ECloudMessenger messenger = session.getMessenger();
    // 回复新增日程通知
    Out0105 outgoing = new Out0105(model.getScheduleId());
    messenger.send(outgoing);

    // 通知上层
    messenger.onCreateScheduleNotice(model);
  }

  @Override
  public void decode(byte[] content) {
    super.decode(content);
    int index = 0;
    byte[] parameter = new byte[4];
    System.arraycopy(this.body, index, parameter, 0, 4);
    // 创建者用户id
    int creator_id = bytes4ToInt(parameter);
    index += 4;

    byte[] _schedule_id = new byte[20];
    System.arraycopy(this.body, index, _schedule_id, 0, _schedule_id.length);
    // 日程id
    String schedule_id = new String(_schedule_id).trim();

    index += _schedule_id.length;
    // The title and content widths of 61 and 301 bytes place the group id at offset 386, and the
    // start time at 406.
    byte[] _schedule_title = new byte[61];
    System.arraycopy(this.body, index, _schedule_title, 0, _schedule_title.length);
    // 日程标题
    String schedule_title = new String(_schedule_title).trim();

    index += _schedule_title.length;
    byte[] _schedule_content = new byte[301];
    System.arraycopy(this.body, index, _schedule_content, 0, _schedule_content.length);
    // 日程内容
    String schedule_content = new String(_schedule_content).trim();

    index += _schedule_content.length;
    byte[] _groupid = new byte[20];
    System.arraycopy(this.body, index, _groupid, 0, _groupid.length);
    // 群组ID
    String groupid = new String(_groupid).trim();
    index += 20;

    System.arraycopy(this.body, index, parameter, 0, 4);
    // 开始时间
    int starttime = bytes4ToInt(parameter);
    index += 4;

    System.arraycopy(this.body, index, parameter, 0, 4);
    // 结束时间
    int endtime = bytes4ToInt(parameter);
    index += 4;

    byte[] _type = new byte[1];
    // Both one-byte types are read as signed bytes, so raw values above 127 become negative.
    System.arraycopy(this.body, index, _type, 0, _type.length);
    // 提示类型
    int type = _type[0];
    index += _type.length;

    byte[] _poertype = new byte[1];
    System.arraycopy(this.body, index, _poertype, 0, _poertype.length);
    // 操作类型

    int operType = _poertype[0];
    index += _poertype.length;

    // 用户数量
    System.arraycopy(this.body, index, parameter, 0, 2);
    // The user count is the two-byte value at offset 416, right after the two one-byte types.
    int userNum = bytes2ToInt(parameter);
    index += 2;
    int[] users = new int[userNum];

    // User ids start at offset 418. With three users they sit at 418, 422 and 426, so the body
    // must reach 430 bytes; a count of 0 gives an empty array and skips the loop.
    for (int i = 0; i < userNum; i++) {
      System.arraycopy(this.body, index, parameter, 0, 4);
      // 用户id
      users[i] = bytes4ToInt(parameter);
      index += 4;
    }

    // The model is only created after every field has been read, so an exception while reading
    // leaves model unset.
    model = new ScheduleModel();

    model.setCreatorId(creator_id);

    model.setScheduleId(schedule_id.trim());
    model.setTitle(schedule_title);
    model.setContent(schedule_content);
    model.setChatid(groupid.trim());

    model.setStarttime(starttime);
    model.setEndtime(endtime);
    model.setType(type);
    model.setUserNum(userNum);
    model.setUsers(users);
    model.setOperType(operType);
  }
}
