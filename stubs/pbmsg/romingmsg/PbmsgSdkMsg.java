// Stands in for pbmsg.romingmsg.PbmsgSdkMsg, the protobuf messages of the roaming-message SDK (libromote_msg); called members only.
package pbmsg.romingmsg;

public final class PbmsgSdkMsg {

	private PbmsgSdkMsg() {
	}

	/** A sync request handed to the SDK. */
	public static final class SdkSyncMsgReq {
		private final PbmsgRomingMsg.SyncMsgReq req;

		private SdkSyncMsgReq(PbmsgRomingMsg.SyncMsgReq req) {
			this.req = req;
		}

		public PbmsgRomingMsg.SyncMsgReq getReq() {
			return req;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private PbmsgRomingMsg.SyncMsgReq req;

			public Builder setReq(PbmsgRomingMsg.SyncMsgReq.Builder req) {
				this.req = req.build();
				return this;
			}

			public SdkSyncMsgReq build() {
				return new SdkSyncMsgReq(req);
			}
		}
	}

	/** The SDK's answer to one sync request. */
	public static final class SdkSyncMsgRsp {
		private final int reqid;
		private final int ret;
		private final PbmsgRomingMsg.SyncMsgRsp rsp;

		public SdkSyncMsgRsp(int reqid, int ret, PbmsgRomingMsg.SyncMsgRsp rsp) {
			this.reqid = reqid;
			this.ret = ret;
			this.rsp = rsp;
		}

		public int getReqid() {
			return reqid;
		}

		public int getRet() {
			return ret;
		}

		public PbmsgRomingMsg.SyncMsgRsp getRsp() {
			return rsp;
		}
	}

	/** A time interval of one session: stime is the later bound, etime the earlier one. */
	public static final class SdkMsgInterval {
		private final String sid;
		private final int stime;
		private final int etime;

		private SdkMsgInterval(String sid, int stime, int etime) {
			this.sid = sid;
			this.stime = stime;
			this.etime = etime;
		}

		public String getSid() {
			return sid;
		}

		public int getStime() {
			return stime;
		}

		public int getEtime() {
			return etime;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private String sid = "";
			private int stime;
			private int etime;

			public Builder setSid(String sid) {
				this.sid = sid;
				return this;
			}

			public Builder setStime(int stime) {
				this.stime = stime;
				return this;
			}

			public Builder setEtime(int etime) {
				this.etime = etime;
				return this;
			}

			public SdkMsgInterval build() {
				return new SdkMsgInterval(sid, stime, etime);
			}
		}
	}
}
