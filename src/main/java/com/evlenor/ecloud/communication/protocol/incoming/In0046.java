/*
 * Decodes the server's reply carrying one employee's detailed profile and hands it to the
 * messenger. decode runs first: after super.decode it walks body with a running offset, reading
 * fixed-width numbers and length-prefixed text into a new Employee, with a bit mask choosing which
 * optional fields are present. messageReceived then pairs the reply with its Out0045 request to
 * recover the album-update flag, and forwards the result, that flag and the Employee to
 * onEmployeeInfoDownload.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.communication.protocol.outgoing.Out0045;
import com.evlenor.ecloud.model.Employee;

/**
 * 详细资料应答
 * 
 */
public final class In0046 extends IncomingMessage {
	// 结果
	private int result;
	/**
	 * Stays null unless decode sees a result of 0, so the messenger receives null for a failed
	 * reply.
	 */
	private Employee employee;

	/**
	 * 消息接收
	 */
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		// state carries the album-update flag of the paired Out0045 request, or 0 when there is
		// none.
		int state = 0;
		OutgoingMessage outmsg = getOutgoingMessage();
		if (null != outmsg) {
			// The paired request is assumed to be an Out0045; any other outgoing type here would
			// throw ClassCastException.
			Out0045 out = (Out0045) outmsg;
			state = out.getUpdatealbum();
		}
		
		messenger.onEmployeeInfoDownload(result, state, employee);
		
		Log.i("In0046", String.format("收到详细资料应答result=%d", result));
	}

	/**
	 * 消息解码
	 */
	@Override
	public void decode(byte[] data) {
		// Everything below reads body, not data directly.
		super.decode(data);

		// Byte offsets into body are result at 0, a second 4-byte value at 4, user id at 8, two
		// unread bytes at 12, the presence mask at 14, and optional fields from 18 onward.
		int index = 0;
		byte param[] = new byte[4];
		System.arraycopy(body, index, param, 0, param.length);
		result = bytes4ToInt(param);

		// Any result other than 0 leaves employee null and ignores the rest of the body.
		if (result == 0) {
			index += param.length;
			System.arraycopy(body, index, param, 0, param.length);
			bytes4ToInt(param); //错误代码
			if (result == 0) {
				employee = new Employee();
				// Bit cursor into validbit: each if below tests bit len and then increments it, so
				// the blocks must stay in wire order with bit 0 first. For validbit 0b110, bit 0
				// is clear so no leading 4 bytes are skipped, then bits 1 and 2 read username and
				// username_en.
				int len = 0;

				// The user id and the mask are always present; only the fields after the mask are
				// optional.
				index += param.length; //4
				System.arraycopy(body, index, param, 0, param.length);
				int userid = bytes4ToInt(param);
				employee.setUserid(userid); //工号

				index += param.length; //4
				index += 2; //跳过2字节

				System.arraycopy(body, index, param, 0, param.length);
				// 有效位
				int validbit = bytes4ToInt(param);

				index += param.length; //4
				// An absent field takes no bytes, so index moves only inside a block whose bit is
				// set; bit 0 marks 4 bytes that are skipped unread.
				if (1 == ((validbit >> len++) & 1)) { //跳过
					index += 4;
				}

				// Text fields carry an ASCII decimal length before their bytes: three digits for
				// slen fields (up to 999) and two for clen fields (up to 99). The arrays are
				// refilled for each field.
				byte slen[] = new byte[3];
				byte clen[] = new byte[2];
				if (1 == ((validbit >> len++) & 1)) { //username
					System.arraycopy(body, index, slen, 0, slen.length);
					String strlen = new String(slen).trim();
					// The prefix is trimmed before parsing, so a prefix of only spaces makes
					// Integer.parseInt throw NumberFormatException, which propagates out of
					// decode.
					int valuelen = Integer.parseInt(strlen);
					index += slen.length; //3
					// For example, the prefix "012" at offset 18 moves index to 21 and reads 12
					// bytes, or fewer if body ends earlier, through boundedLength.
					byte value[] = new byte[boundedLength(valuelen, index)];
					System.arraycopy(body, index, value, 0, value.length);
					// Bytes are decoded with the platform default charset, and trim drops padding
					// spaces and control characters at both ends.
					String username = new String(value).trim();
					employee.setUsername(username); //username

					index += value.length;
				}

				if (1 == ((validbit >> len++) & 1)) { //username_en
					System.arraycopy(body, index, slen, 0, slen.length);
					String strlen = new String(slen).trim();
					int valuelen = Integer.parseInt(strlen);
					index += slen.length; //3
					byte value[] = new byte[boundedLength(valuelen, index)];
					System.arraycopy(body, index, value, 0, value.length);
					String username = new String(value).trim();
					employee.setUsernameEn(username); //username

					index += value.length;
				}

				if (1 == ((validbit >> len++) & 1)) { //usercode
					System.arraycopy(body, index, clen, 0, clen.length);
					String strlen = new String(clen).trim();
					int valuelen = Integer.parseInt(strlen);
					index += clen.length; //2
					byte value[] = new byte[boundedLength(valuelen, index)];
					System.arraycopy(body, index, value, 0, value.length);
					String usercode = new String(value).trim();
					employee.setUsercode(usercode); //usercode

					index += value.length;
				}

				if (1 == ((validbit >> len++) & 1)) { //sex
					// Sex arrives as one ASCII digit, so the character '1' yields 1.
					int sex = body[index] - '0';
					employee.setSex(sex); //sex

					index += 1;
				}
				if (1 == ((validbit >> len++) & 1)) { //address
					// Address uses a wider four-digit length prefix, allowing up to 9999 bytes.
					byte alen[] = new byte[4];
					System.arraycopy(body, index, alen, 0, 4);
					String strlen = new String(alen).trim();
					int valuelen = Integer.parseInt(strlen);
					index += 4;
					byte value[] = new byte[boundedLength(valuelen, index)];
					System.arraycopy(body, index, value, 0, value.length);
					String address = new String(value).trim();
					employee.setAddress(address); //address

					index += value.length;
				}
				if (1 == ((validbit >> len++) & 1)) { //position
					System.arraycopy(body, index, slen, 0, slen.length);
					String strlen = new String(slen).trim();
					int valuelen = Integer.parseInt(strlen);
					index += slen.length; //3
					byte value[] = new byte[boundedLength(valuelen, index)];
					System.arraycopy(body, index, value, 0, value.length);
					String position = new String(value).trim();
					employee.setPosition(position); //position

					index += value.length;
				}
				if (1 == ((validbit >> len++) & 1)) { //tel
					System.arraycopy(body, index, clen, 0, clen.length);
					String strlen = new String(clen).trim();
					int valuelen = Integer.parseInt(strlen);
					index += clen.length; //2
					byte value[] = new byte[boundedLength(valuelen, index)];
					System.arraycopy(body, index, value, 0, value.length);
					String tel = new String(value).trim();
					employee.setTel(tel); //tel

					index += value.length;
				}
				if (1 == ((validbit >> len++) & 1)) { //phone
					System.arraycopy(body, index, clen, 0, clen.length);
					String strlen = new String(clen).trim();
					int valuelen = Integer.parseInt(strlen);
					index += clen.length; //2
					byte value[] = new byte[boundedLength(valuelen, index)];
					System.arraycopy(body, index, value, 0, value.length);
					String phone = new String(value).trim();
					employee.setPhone(phone); //phone

					index += value.length;
				}
				if (1 == ((validbit >> len++) & 1)) { //email
					System.arraycopy(body, index, clen, 0, clen.length);
					String strlen = new String(clen).trim();
					int valuelen = Integer.parseInt(strlen);
					index += clen.length; //2
					byte value[] = new byte[boundedLength(valuelen, index)];
					System.arraycopy(body, index, value, 0, value.length);
					String email = new String(value).trim();
					employee.setEmail(email); //email

					index += value.length;
				}
				if (1 == ((validbit >> len++) & 1)) { //postcode
					System.arraycopy(body, index, clen, 0, clen.length);
					String strlen = new String(clen).trim();
					int valuelen = Integer.parseInt(strlen);
					index += clen.length; //2
					byte value[] = new byte[boundedLength(valuelen, index)];
					System.arraycopy(body, index, value, 0, value.length);
					String postcode = new String(value).trim();
					employee.setPostcode(postcode); //postcode

					index += value.length;
				}
				if (1 == ((validbit >> len++) & 1)) { //fax
					System.arraycopy(body, index, clen, 0, clen.length);
					String strlen = new String(clen).trim();
					int valuelen = Integer.parseInt(strlen);
					index += clen.length; //2
					byte value[] = new byte[boundedLength(valuelen, index)];
					System.arraycopy(body, index, value, 0, value.length);
					String fax = new String(value).trim();
					employee.setFax(fax); //fax

					index += value.length;
				}
				if (1 == ((validbit >> len++) & 1)) { //updatetime
					System.arraycopy(body, index, param, 0, param.length);
					int updatetime = bytes4ToInt(param);
					employee.setUpdateTime(updatetime); //updatetime

					index += param.length;
				}
				if (1 == ((validbit >> len++) & 1)) { //updatetype
					// Like sex, the update type is a single ASCII digit.
					int updatetype = body[index] - '0';
					employee.setUpdateType(updatetype); //updatetype

					index += 1;
				}
				// These three presence bits mark 4, 4 and 51 bytes that are skipped unread.
				if (1 == ((validbit >> len++) & 1)) { //跳过
					index += 4;
				}
				if (1 == ((validbit >> len++) & 1)) { //跳过
					index += 4;
				}
				if (1 == ((validbit >> len++) & 1)) { //跳过
					int x = 51;
					index += x;
				}
				if (1 == ((validbit >> len++) & 1)) { //album
					// Album is a fixed 7-byte text field with no length prefix, trimmed of
					// padding.
					byte albumcount[] = new byte[7];
					System.arraycopy(body, index, albumcount, 0, albumcount.length);
					String album = new String(albumcount).trim();
					employee.setAlbum(album); //album

					index += 7;
				}
				if (1 == ((validbit >> len++) & 1)) { //albumupdatetime
					System.arraycopy(body, index, param, 0, param.length);
					int albumupdatetime = bytes4ToInt(param);
					employee.setAlbumUpdateTime(albumupdatetime); //albumupdatetime

					index += param.length;
				}
				if (1 == ((validbit >> len++) & 1)) { //sign
					System.arraycopy(body, index, clen, 0, clen.length);
					String strlen = new String(clen).trim();
					int valuelen = 0;
					// For sign, hometel and emergencytel, a blank length prefix counts as 0 and
					// gives an empty string, where the earlier text fields would fail in parseInt.
					if (strlen.length() == 0) {
						valuelen = 0;
					}
					else {
						valuelen = Integer.parseInt(strlen);
					}
					index += clen.length; //2
					byte value[] = new byte[boundedLength(valuelen, index)];
					System.arraycopy(body, index, value, 0, value.length);
					String sign = new String(value).trim();
					employee.setSign(sign); //sign

					index += value.length;
				}
				if (1 == ((validbit >> len++) & 1)) { //hometel
					System.arraycopy(body, index, clen, 0, clen.length);
					String strlen = new String(clen).trim();
					int valuelen = 0;
					if (strlen.length() == 0) {
						valuelen = 0;
					}
					else {
						valuelen = Integer.parseInt(strlen);
					}
					index += clen.length; //2
					byte value[] = new byte[boundedLength(valuelen, index)];
					System.arraycopy(body, index, value, 0, value.length);
					String hometel = new String(value).trim();
					employee.setHometel(hometel); //hometel

					index += value.length;
				}
				if (1 == ((validbit >> len++) & 1)) { //emergencytel
					System.arraycopy(body, index, clen, 0, clen.length);
					String strlen = new String(clen).trim();
					int valuelen = 0;
					if (strlen.length() == 0) {
						valuelen = 0;
					}
					else {
						valuelen = Integer.parseInt(strlen);
					}
					index += clen.length; //2
					byte value[] = new byte[boundedLength(valuelen, index)];
					System.arraycopy(body, index, value, 0, value.length);
					String emergencytel = new String(value).trim();
					employee.setEmergencytel(emergencytel); //emergencytel

					index += value.length;
				}
				if (1 == ((validbit >> len++) & 1)) { //msgToTel
					// Unlike sex, these one-byte fields take the raw signed byte rather than an
					// ASCII digit, so values above 127 come out negative.
					int msgToTel = body[index];
					employee.setMsgSynType(msgToTel); //msgToTel;

					index += 1;
				}
				
				if (1 == ((validbit >> len++) & 1)) { //usertype
					int type = body[index];
					employee.setUserType(type); //type;

					index += 1;
				}
				if (1 == ((validbit >> len++) & 1)) { //isforbidden
					int type = body[index];
					employee.setIsForbidden(type); //type;

					index += 1;
				}
				
				if (1 == ((validbit >> len++) & 1)) { //birth
					byte p[] = new byte[4];
					System.arraycopy(body, index, p, 0, p.length);
					int birth = bytes4ToInt(p);
					employee.setBirth(birth);
					index += p.length;
				}
				
				// Bits 26 and 27 mark a 4-byte field and a 1-byte field that are passed over
				// without being stored.
				if (1 == ((validbit >> len++) & 1)) { //跳过
					System.arraycopy(body, index, param, 0, param.length);
					bytes4ToInt(param);

					index += param.length;
				}
				
				if (1 == ((validbit >> len++) & 1)) { //跳过
					bytes4ToInt(param);

					index += 1;
				}
				
				if (1 == ((validbit >> len++) & 1)) { //onlinestate
					int onlinestate = body[index];
					employee.setOnlineStatus(onlinestate); //onlinestate;

					index += 1;
				}
				
				// Login type is the last field, so index is not advanced after it.
				if (1 == ((validbit >> len++) & 1)) { //logintype
					int logintype = body[index];
					employee.setLoginType(logintype); //logintype;
				}
			}
		}
	}

	/**
	 * Clamps a declared text length to the bytes left in body, so a truncated reply copies only
	 * what remains. A length of 30 with 10 bytes left returns 10, and an index past the end
	 * returns 0.
	 */
	private int boundedLength(int valuelen, int index) {
		return Math.max(0, Math.min(valuelen, body.length - index));
	}
}
