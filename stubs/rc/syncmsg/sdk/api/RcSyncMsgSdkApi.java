// Stands in for rc.syncmsg.sdk.api.RcSyncMsgSdkApi, the roaming-message SDK of libromote_msg; called members only.
package rc.syncmsg.sdk.api;

import pbmsg.romingmsg.PbmsgRomingMsg;
import pbmsg.romingmsg.PbmsgSdkMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps each session's trusted intervals (the stretches whose messages are all on the device) and
 * answers sync requests in order. No roaming history is held here: a sync answers an empty list,
 * which the caller takes as the requested interval being complete.
 */
public class RcSyncMsgSdkApi {

	private static String host;
	private static String user;
	private static int lastReqid = 0;
	private static final LinkedBlockingQueue<PbmsgSdkMsg.SdkSyncMsgRsp> responses = new LinkedBlockingQueue<PbmsgSdkMsg.SdkSyncMsgRsp>();
	/** Trusted intervals per session, each {earlier, later}. */
	private static final Map<String, List<int[]>> trusted = new HashMap<String, List<int[]>>();

	public static synchronized boolean sdk_init(String serviceHost, String userName, String dbPath) {
		host = serviceHost;
		user = userName;
		trusted.clear();
		responses.clear();
		return host != null && user != null;
	}

	/** Queues a request; returns its id (0 when the SDK is not initialised). */
	public static synchronized int sdk_syncMsg(PbmsgSdkMsg.SdkSyncMsgReq req) {
		if (host == null) {
			return 0;
		}
		int reqid = ++lastReqid;
		List<PbmsgRomingMsg.SyncMsgRsp.MsgList> lists = new ArrayList<PbmsgRomingMsg.SyncMsgRsp.MsgList>();
		for (PbmsgRomingMsg.SyncMsgReq.Conversation c : req.getReq().getConversationsList()) {
			lists.add(new PbmsgRomingMsg.SyncMsgRsp.MsgList(0, 0, c.getIsgroup(),
					new ArrayList<PbmsgRomingMsg.SyncMsgRsp.MsgList.Conversation>()));
		}
		responses.add(new PbmsgSdkMsg.SdkSyncMsgRsp(reqid, 0, new PbmsgRomingMsg.SyncMsgRsp(lists)));
		return reqid;
	}

	/** Waits for the next answer. */
	public static PbmsgSdkMsg.SdkSyncMsgRsp sdk_getSyncMsg() throws InterruptedException {
		return responses.take();
	}

	/** True when reported intervals of the session cover etime..stime. */
	public static synchronized boolean sdk_isTrustInterval(PbmsgSdkMsg.SdkMsgInterval interval) {
		List<int[]> list = trusted.get(interval.getSid());
		if (list == null) {
			return false;
		}
		int from = Math.min(interval.getEtime(), interval.getStime());
		int to = Math.max(interval.getEtime(), interval.getStime());
		boolean grown = true;
		while (grown && from < to) {
			grown = false;
			for (int[] t : list) {
				if (t[0] <= from && t[1] > from) {
					from = t[1];
					grown = true;
				}
			}
		}
		return from >= to;
	}

	public static synchronized boolean sdk_reportTrustInterval(PbmsgSdkMsg.SdkMsgInterval interval) {
		int from = Math.min(interval.getEtime(), interval.getStime());
		int to = Math.max(interval.getEtime(), interval.getStime());
		List<int[]> list = trusted.get(interval.getSid());
		if (list == null) {
			list = new ArrayList<int[]>();
			trusted.put(interval.getSid(), list);
		}
		list.add(new int[] { from, to });
		return true;
	}
}
