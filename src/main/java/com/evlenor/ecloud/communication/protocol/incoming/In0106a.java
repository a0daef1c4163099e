/*
 * Decodes the reply to a contact-directory request into a ContactAck. After a two-byte stamp and a
 * four-byte result, a successful reply carries six one-byte flags, three 100-byte file paths each
 * followed by a 21-byte key, and three four-byte version numbers. messageReceived runs the base
 * handling first, then passes the result and the ack to onContactsAck.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.ContactAck;

/**
 *
 * @Description: 通讯录Ack响应
 */
public class In0106a extends IncomingMessage {

  /** result 4字节 0 ：成功；非0：错误此时不检查其他字段 */
  private int result;

  private ContactAck contactAck;

  /** 构造方法 */
  public In0106a() {
    // Created here and assigned nowhere else, so onContactsAck always gets a non-null object, even
    // when a non-zero result stops decode before any field is filled.
    contactAck = new ContactAck();
  }

  @Override
  public void messageReceived(ECloudSession session) {
    super.messageReceived(session);
    ECloudMessenger messenger = session.getMessenger();
    messenger.onContactsAck(result, contactAck);
  }

  @Override
  public void decode(byte[] content) {
    super.decode(content);
    int index = 0;
    byte[] parameter = new byte[4];
    // Only the first two bytes of the four-byte buffer are filled for the stamp at offset 0.
    System.arraycopy(this.body, index, parameter, 0, 2);
    // 忽略stamp
    int stamp =bytes2ToInt(parameter);
    index += 2;

    // result 4字节；0 ：成功；非0：错误此时不检查其他字段
    System.arraycopy(this.body, index, parameter, 0, 4);
    // The result occupies offsets 2 to 5.
    this.result = bytes4ToInt(parameter);

    index += 4;

    if (result != 0) {
      return;
    }

    // Six single raw bytes at offsets 6 to 11: three type bytes, then three download bytes, each
    // set in dept, dept-user, user order.
    contactAck.typeDept = (this.body[index]);
    index += 1;
    contactAck.typeDeptUser = (this.body[index]);
    index += 1;
    contactAck.typeUser = (this.body[index]);
    index += 1;
    contactAck.downLoadDept = (this.body[index]);
    index += 1;
    contactAck.downLoadDeptUser = (this.body[index]);
    index += 1;
    contactAck.downLoadUser = (this.body[index]);
    index += 1;

    // Both buffers are reused for all three pairs; each copy fills the whole buffer, so a shorter
    // earlier string cannot leave bytes behind.
    byte[] bytePath = new byte[100];
    byte[] bytePsw = new byte[21];

    // Paths are 100 bytes and keys 21, so the three path-and-key pairs start at offsets 12, 133
    // and 254.
    System.arraycopy(this.body, index, bytePath, 0, bytePath.length);
    // 部门文件路径
    contactAck.pathDept = new String(bytePath).trim();
    index += bytePath.length;
    // 部门文件密钥
    System.arraycopy(this.body, index, bytePsw, 0, bytePsw.length);
    contactAck.psdDept = new String(bytePsw).trim();
    index += bytePsw.length;
    // 部门用户关联文件
    System.arraycopy(this.body, index, bytePath, 0, bytePath.length);
    contactAck.pathDeptUser = new String(bytePath).trim();
    index += bytePath.length;
    // 部门用户关联文件密钥
    System.arraycopy(this.body, index, bytePsw, 0, bytePsw.length);
    contactAck.psdDeptUser = new String(bytePsw).trim();
    index += bytePsw.length;
    // 用户文件
    System.arraycopy(this.body, index, bytePath, 0, bytePath.length);
    contactAck.pathUser = new String(bytePath).trim();
    index += bytePath.length;
    // 用户文件密钥
    System.arraycopy(this.body, index, bytePsw, 0, bytePsw.length);
    contactAck.psdUser = new String(bytePsw).trim();
    index += bytePsw.length;

    // 部门版本号 4字节
    System.arraycopy(this.body, index, parameter, 0, 4);
    // The three versions sit at offsets 375, 379 and 383, so a full success reply is 387 bytes
    // long.
    contactAck.timeDept = bytes4ToInt(parameter);
    index += 4;
    // 部门用户关联版本号 4字节
    System.arraycopy(this.body, index, parameter, 0, 4);
    contactAck.timeDeptUser = bytes4ToInt(parameter);
    index += 4;
    // 用户基本资料版本 4字节
    System.arraycopy(this.body, index, parameter, 0, 4);
    contactAck.timeUser = bytes4ToInt(parameter);
    index += 4;
  }
}
