/*
 * Turns a received packet into an empty message object of the right type. recognize reads the
 * function number from bytes 2 and 3, looks it up in a static table that maps function numbers to
 * IncomingMessage subclasses, and builds a new instance through that class's public no-argument
 * constructor. The object is not decoded here: Session.recognizeMessage calls decode on it
 * afterwards with the same bytes. An unknown number and a failed construction both return null,
 * and Session then skips the packet. One shared instance is used, and it keeps no per-call state.
 */
package com.evlenor.ecloud.communication.net;

import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.communication.protocol.incoming.In0022;
import com.evlenor.ecloud.communication.protocol.incoming.In0025;
import com.evlenor.ecloud.communication.protocol.incoming.In0028;
import com.evlenor.ecloud.communication.protocol.incoming.In0030;
import com.evlenor.ecloud.communication.protocol.incoming.In0038;
import com.evlenor.ecloud.communication.protocol.incoming.In0039;
import com.evlenor.ecloud.communication.protocol.incoming.In0042;
import com.evlenor.ecloud.communication.protocol.incoming.In0044;
import com.evlenor.ecloud.communication.protocol.incoming.In0046;
import com.evlenor.ecloud.communication.protocol.incoming.In0048;
import com.evlenor.ecloud.communication.protocol.incoming.In0049;
import com.evlenor.ecloud.communication.protocol.incoming.In0052;
import com.evlenor.ecloud.communication.protocol.incoming.In0053;
import com.evlenor.ecloud.communication.protocol.incoming.In0056;
import com.evlenor.ecloud.communication.protocol.incoming.In0058;
import com.evlenor.ecloud.communication.protocol.incoming.In0059;
import com.evlenor.ecloud.communication.protocol.incoming.In0062;
import com.evlenor.ecloud.communication.protocol.incoming.In0063;
import com.evlenor.ecloud.communication.protocol.incoming.In0066;
import com.evlenor.ecloud.communication.protocol.incoming.In0070;
import com.evlenor.ecloud.communication.protocol.incoming.In0071;
import com.evlenor.ecloud.communication.protocol.incoming.In0074;
import com.evlenor.ecloud.communication.protocol.incoming.In0075;
import com.evlenor.ecloud.communication.protocol.incoming.In0082;
import com.evlenor.ecloud.communication.protocol.incoming.In0084;
import com.evlenor.ecloud.communication.protocol.incoming.In0086;
import com.evlenor.ecloud.communication.protocol.incoming.In0088;
import com.evlenor.ecloud.communication.protocol.incoming.In0090;
import com.evlenor.ecloud.communication.protocol.incoming.In0091;
import com.evlenor.ecloud.communication.protocol.incoming.In0095;
import com.evlenor.ecloud.communication.protocol.incoming.In0098;
import com.evlenor.ecloud.communication.protocol.incoming.In0099;
import com.evlenor.ecloud.communication.protocol.incoming.In0101;
import com.evlenor.ecloud.communication.protocol.incoming.In0103;
import com.evlenor.ecloud.communication.protocol.incoming.In0104;
import com.evlenor.ecloud.communication.protocol.incoming.In0106a;
import com.evlenor.ecloud.communication.protocol.incoming.In0110;
import com.evlenor.ecloud.communication.protocol.incoming.In0111;
import com.evlenor.ecloud.communication.protocol.incoming.In0114;
import com.evlenor.ecloud.communication.protocol.incoming.In0118;
import com.evlenor.ecloud.communication.protocol.incoming.In0120;
import com.evlenor.ecloud.communication.protocol.incoming.In0122;
import com.evlenor.ecloud.communication.protocol.incoming.In0131;
import com.evlenor.ecloud.communication.protocol.incoming.In0132;
import com.evlenor.ecloud.communication.protocol.incoming.In0135;
import com.evlenor.ecloud.communication.protocol.incoming.In0137;
import com.evlenor.ecloud.communication.protocol.incoming.In0141;
import com.evlenor.ecloud.communication.protocol.incoming.In0143;
import com.evlenor.ecloud.communication.protocol.incoming.In0149;
import com.evlenor.ecloud.communication.protocol.incoming.In0160;
import com.evlenor.ecloud.communication.protocol.incoming.In0176;
import com.evlenor.ecloud.communication.protocol.incoming.In0178;
import com.evlenor.ecloud.communication.protocol.incoming.In0184;
import com.evlenor.ecloud.communication.protocol.incoming.In0185;
import com.evlenor.ecloud.communication.protocol.incoming.In0187;
import com.evlenor.ecloud.communication.protocol.incoming.In0188;
import com.evlenor.ecloud.communication.protocol.incoming.In0191;
import com.evlenor.ecloud.communication.protocol.incoming.In0192;
import com.evlenor.ecloud.communication.protocol.incoming.In0207;
import com.evlenor.ecloud.communication.protocol.incoming.In0209;
import com.evlenor.ecloud.communication.protocol.incoming.In0210;
import com.evlenor.ecloud.communication.protocol.incoming.In0302;
import com.evlenor.ecloud.communication.protocol.incoming.In0303;
import com.evlenor.ecloud.communication.protocol.incoming.In0350;
import com.evlenor.ecloud.communication.protocol.incoming.In0371;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 识别收到的消息
 */
public final class MessageRecognizer {
	private final static MessageRecognizer instance = new MessageRecognizer();

	/**
	 * Maps each function number to a message class. It is filled once in the static block below
	 * and only read afterwards, so lookups from several threads need no lock.
	 */
	private final static Map<Integer, Class<? extends IncomingMessage>> normalMappingMap = new HashMap<Integer, Class<? extends IncomingMessage>>();
	static {
		// Each key is the function number as returned by ByteBufferUtils.bytes2ToInt. A repeated
		// key would overwrite the earlier class, because put replaces the existing value.
		normalMappingMap.put(22, In0022.class);
		normalMappingMap.put(25, In0025.class);
		normalMappingMap.put(28, In0028.class);
		normalMappingMap.put(30, In0030.class);
		normalMappingMap.put(38, In0038.class);
		normalMappingMap.put(39, In0039.class);
		normalMappingMap.put(42, In0042.class);
		normalMappingMap.put(44, In0044.class);
		normalMappingMap.put(46, In0046.class);
		normalMappingMap.put(48, In0048.class);
		normalMappingMap.put(49, In0049.class);
		normalMappingMap.put(52, In0052.class);
		normalMappingMap.put(53, In0053.class);
		normalMappingMap.put(56, In0056.class);
		normalMappingMap.put(58, In0058.class);
		normalMappingMap.put(59, In0059.class);
		normalMappingMap.put(62, In0062.class);
		normalMappingMap.put(63, In0063.class);
		normalMappingMap.put(66, In0066.class);
		normalMappingMap.put(70, In0070.class);
		normalMappingMap.put(71, In0071.class);
		normalMappingMap.put(74, In0074.class);
		normalMappingMap.put(75, In0075.class);
		normalMappingMap.put(82, In0082.class);
		normalMappingMap.put(84, In0084.class);
		normalMappingMap.put(86, In0086.class);
		normalMappingMap.put(88, In0088.class);
		normalMappingMap.put(90, In0090.class);
		normalMappingMap.put(91, In0091.class);
		normalMappingMap.put(95, In0095.class);
		normalMappingMap.put(98, In0098.class);
		normalMappingMap.put(99, In0099.class);
		normalMappingMap.put(101, In0101.class);
		normalMappingMap.put(103, In0103.class);
		normalMappingMap.put(104, In0104.class);
		// Number 107 is bound to In0106a. Dispatch goes by this key alone, so the digits in a
		// class name play no part in lookup.
		normalMappingMap.put(107, In0106a.class);
		normalMappingMap.put(110, In0110.class);
		normalMappingMap.put(111, In0111.class);
		normalMappingMap.put(114, In0114.class);
		normalMappingMap.put(118, In0118.class);
		normalMappingMap.put(120, In0120.class);
		normalMappingMap.put(122, In0122.class);
		normalMappingMap.put(131, In0131.class);
		normalMappingMap.put(132, In0132.class);
		normalMappingMap.put(135, In0135.class);
		normalMappingMap.put(137, In0137.class);
		normalMappingMap.put(141, In0141.class);
		normalMappingMap.put(143, In0143.class);
		normalMappingMap.put(149, In0149.class);
		normalMappingMap.put(160, In0160.class);
		normalMappingMap.put(176, In0176.class);
		normalMappingMap.put(178, In0178.class);
		normalMappingMap.put(184, In0184.class);
		normalMappingMap.put(185, In0185.class);
		normalMappingMap.put(187, In0187.class);
		normalMappingMap.put(188, In0188.class);
		normalMappingMap.put(191, In0191.class);
		normalMappingMap.put(192, In0192.class);
		normalMappingMap.put(207, In0207.class);
		normalMappingMap.put(209, In0209.class);
		normalMappingMap.put(210, In0210.class);
		normalMappingMap.put(302, In0302.class);
		normalMappingMap.put(303, In0303.class);
		normalMappingMap.put(350, In0350.class);
		normalMappingMap.put(371, In0371.class);
	}

	private MessageRecognizer() {
	}

	/**
	 * Returns the instance created eagerly when the class is initialized.
	 */
	public static final synchronized MessageRecognizer getInstance() {
		return instance;
	}

	public IncomingMessage recognize(byte[] bytebuffer) {
		// A packet starts with a two-byte length and then a two-byte function number, so bytes 2
		// and 3 are copied out. The array must hold at least 4 bytes, or arraycopy throws
		// IndexOutOfBoundsException; Session ensures this by rejecting packets shorter than 4.
		byte[] _funNo = new byte[2];
		System.arraycopy(bytebuffer, 2, _funNo, 0, _funNo.length);
		int funNo = ByteBufferUtils.bytes2ToInt(_funNo);

		// Logs every function number read, known or not, before the lookup.
		LogHelper.test("SocketSession---收到的应答功能号：" + funNo);
		Class<? extends IncomingMessage> c = normalMappingMap.get(funNo);
		if (c != null) {
			return getMessageInstance(c);
		} else {
			DBLog.writeLoseMesage("MessageRecognizer，未识别的功能号：" + funNo);
			LogHelper.test("MessageRecognizer+未识别的功能号："
					+ funNo);
			return null;
		}
	}

	/**
	 * 识别消息
	 * 
	 * @param funNo
	 * @return
	 */
	public IncomingMessage recognize(int funNo) {
		// Same lookup for a caller that already holds the function number, with no byte parsing
		// and no logging of unknown numbers. Null means the number is not in the table or its
		// class could not be built.
		Class<? extends IncomingMessage> c = normalMappingMap.get(funNo);
		if (c != null) {
			return getMessageInstance(c);
		}
		return null;
	}

	private IncomingMessage getMessageInstance(
			Class<? extends IncomingMessage> c) {
		// Each mapped class needs a public no-argument constructor, because getConstructor() finds
		// only public ones. A missing constructor, an abstract class or an exception thrown by the
		// constructor is swallowed here, so callers get the same null as for an unknown number.
		try {
			Constructor<? extends IncomingMessage> constructor = c
					.getConstructor();
			// A fresh object on every call, so one packet's decoded fields are not reused for the
			// next.
			return constructor.newInstance();
		} catch (Exception e) {
		}

		// Reached only when construction failed.
		return null;
	}
}
