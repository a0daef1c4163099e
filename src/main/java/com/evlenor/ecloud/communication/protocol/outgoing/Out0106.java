/*
 * Encodes a 33-byte request with function number 106. It carries a user id, an enterprise id,
 * three one-byte type codes, and three 4-byte time values for departments, department users and
 * users. Fields are written in order with a running index, and the getters return the type codes
 * as passed to the constructor.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class Out0106 extends OutgoingMessage {

	private final int mUserid;
	private final int menterpriseid;
	private int typeDept;
	private int typeDeptUser;
	private int typeUser;
	private int timeDept;
	private int timeDeptUser;
	private int timeUser;
	

	public Out0106(int userid,int enterpriseid, int typeDept, int typeDeptUser, int typeUser, int timeDept, int timeDeptUser,
			int timeUser) {
		mUserid = userid;
		menterpriseid = enterpriseid;
		this.typeDept = typeDept;
		this.typeDeptUser = typeDeptUser;
		this.typeUser = typeUser;
		this.timeDept = timeDept;
		this.timeDeptUser = timeDeptUser;
		this.timeUser = timeUser;
		this.functionNo = 106;
		
	}

	
	public int getTypeDept() {
		return typeDept;
	}
	public int getTypeDeptUser() {
		return typeDeptUser;
	}
	public int getTypeUser() {
		return typeUser;
	}
	
	public byte[] encode() {

		// 33 is the 8-byte header, plus 4 for the user id and 4 for the enterprise id, plus 2
		// fixed bytes, 3 type bytes, and 12 for the three times.
		length = 33;
		content = new byte[length];

		byte[] parameter = new byte[4];
		
		int index = 0;

		intToBytes2(length, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
		index += 2;

		intToBytes2(functionNo, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
		index += 2;

		intToBytes4(transactionId, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;

		intToBytes4(mUserid, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;
		
		intToBytes4(menterpriseid, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;
		
		// Offsets 16 and 17 always hold 1 and 0, and no field sets them.
		System.arraycopy(new byte[]{(byte) 1}, 0, content, index, 1);
		index += 1;
		
		System.arraycopy(new byte[]{(byte) 0}, 0, content, index, 1);
		index += 1;
		
		// Each type is cast to a byte, so only its low 8 bits are sent; 300 becomes 44.
		content[index] = (byte) typeDept;
		index += 1;
		
		content[index] = (byte) typeDeptUser;
		index += 1;
		
		content[index] = (byte) typeUser;
		index += 1;
		
		// The times start at offset 21 (16 + 2 + 3) and end exactly at byte 33.
		intToBytes4(timeDept, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;

		intToBytes4(timeDeptUser, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;
		
		intToBytes4(timeUser, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
		index += 4;
		

		
		return content;

	}

}
