// Stands in for pbmsg.romingmsg.PbmsgRomingMsg, the protobuf messages of the roaming-message sync; called members only.
package pbmsg.romingmsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plain-Java imitations of the generated message classes for the roaming-message sync: requests
 * are assembled through builders, while responses are made directly by public constructors, and
 * each value is fixed once built.
 */
public final class PbmsgRomingMsg {

	private PbmsgRomingMsg() {
	}

	/** Request: the conversations whose messages are wanted. */
	public static final class SyncMsgReq {
		private final List<Conversation> conversations;

		private SyncMsgReq(List<Conversation> conversations) {
			this.conversations = conversations;
		}

		public List<Conversation> getConversationsList() {
			return conversations;
		}

		public Conversation getConversations(int index) {
			return conversations.get(index);
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private final List<Conversation> conversations = new ArrayList<Conversation>();

			public Builder addConversations(Conversation conversation) {
				conversations.add(conversation);
				return this;
			}

			public Conversation getConversations(int index) {
				return conversations.get(index);
			}

			public SyncMsgReq build() {
				return new SyncMsgReq(Collections.unmodifiableList(new ArrayList<Conversation>(conversations)));
			}
		}

		/** One conversation and the interval (activetime back to endtime) to fetch, num messages from index. */
		public static final class Conversation {
			private final String sessionid;
			private final int isgroup;
			private final int userid;
			private final String activetime;
			private final String endtime;
			private final long index;
			private final int num;

			private Conversation(Builder b) {
				sessionid = b.sessionid;
				isgroup = b.isgroup;
				userid = b.userid;
				activetime = b.activetime;
				endtime = b.endtime;
				index = b.index;
				num = b.num;
			}

			public String getSessionid() {
				return sessionid;
			}

			public int getIsgroup() {
				return isgroup;
			}

			public String getActivetime() {
				return activetime;
			}

			public String getEndtime() {
				return endtime;
			}

			public long getIndex() {
				return index;
			}

			public static Builder newBuilder() {
				return new Builder();
			}

			public static final class Builder {
				private String sessionid = "";
				private int isgroup;
				private int userid;
				private String activetime = "";
				private String endtime = "";
				private long index;
				private int num;

				/**
				 * A null session id is stored as given here, whereas protobuf-java generated
				 * setters reject null with a NullPointerException.
				 */
				public Builder setSessionid(String sessionid) {
					this.sessionid = sessionid;
					return this;
				}

				public Builder setIsgroup(int isgroup) {
					this.isgroup = isgroup;
					return this;
				}

				public Builder setUserid(int userid) {
					this.userid = userid;
					return this;
				}

				public Builder setActivetime(String activetime) {
					this.activetime = activetime;
					return this;
				}

				public String getActivetime() {
					return activetime;
				}

				public Builder setEndtime(String endtime) {
					this.endtime = endtime;
					return this;
				}

				public String getEndtime() {
					return endtime;
				}

				public Builder setIndex(long index) {
					this.index = index;
					return this;
				}

				public long getIndex() {
					return index;
				}

				public Builder setNum(int num) {
					this.num = num;
					return this;
				}

				public Conversation build() {
					return new Conversation(this);
				}
			}
		}
	}

	/** Response: one message list per requested conversation. */
	public static final class SyncMsgRsp {
		private final List<MsgList> msglist;

		/**
		 * Protobuf-generated messages have no public constructor and are built through a builder
		 * or parsed from bytes; this one keeps the list it is given without copying, so later
		 * changes to that list show through.
		 */
		public SyncMsgRsp(List<MsgList> msglist) {
			this.msglist = msglist;
		}

		public List<MsgList> getMsglistList() {
			return msglist;
		}

		public static final class MsgList {
			private final int total;
			private final int latelytime;
			private final int isgroup;
			private final List<Conversation> conversations;

			public MsgList(int total, int latelytime, int isgroup, List<Conversation> conversations) {
				this.total = total;
				this.latelytime = latelytime;
				this.isgroup = isgroup;
				this.conversations = conversations;
			}

			public int getTotal() {
				return total;
			}

			public int getLatelytime() {
				return latelytime;
			}

			public int getIsgroup() {
				return isgroup;
			}

			public List<Conversation> getConversationsList() {
				return conversations;
			}

			/** One roamed message; the text is Base64. */
			public static final class Conversation {
				private final long srcuserid;
				private final long destuserid;
				private final String isgroup;
				private final String groupid;
				private final String message;
				private final String msgtype;
				private final String allreply;
				private final String allmsgid;
				private final long srcmsgid;
				private final int sendtime;
				private final int filelen;
				private final String fileurl;

				public Conversation(long srcuserid, long destuserid, String isgroup, String groupid, String message,
						String msgtype, String allreply, String allmsgid, long srcmsgid, int sendtime, int filelen,
						String fileurl) {
					this.srcuserid = srcuserid;
					this.destuserid = destuserid;
					this.isgroup = isgroup;
					this.groupid = groupid;
					this.message = message;
					this.msgtype = msgtype;
					this.allreply = allreply;
					this.allmsgid = allmsgid;
					this.srcmsgid = srcmsgid;
					this.sendtime = sendtime;
					this.filelen = filelen;
					this.fileurl = fileurl;
				}

				public long getSrcuserid() {
					return srcuserid;
				}

				public long getDestuserid() {
					return destuserid;
				}

				public String getIsgroup() {
					return isgroup;
				}

				public String getGroupid() {
					return groupid;
				}

				public String getMessage() {
					return message;
				}

				public String getMsgtype() {
					return msgtype;
				}

				public String getAllreply() {
					return allreply;
				}

				public String getAllmsgid() {
					return allmsgid;
				}

				public long getSrcmsgid() {
					return srcmsgid;
				}

				public int getSendtime() {
					return sendtime;
				}

				public int getFilelen() {
					return filelen;
				}

				public String getFileurl() {
					return fileurl;
				}
			}
		}
	}
}
