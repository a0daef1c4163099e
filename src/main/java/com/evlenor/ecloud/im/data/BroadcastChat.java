/*
 * Contract constants for broadcast conversations: a content URI, MIME types and four column sets.
 * BroadcastChatColumns describes a conversation, and BroadcastContentColumns describes each
 * broadcast in it along with its attachment fields. BroadcastMemberColumns holds per-broadcast
 * receive counts, and BroadcastReciverColumns holds department and user ids with a send status.
 * The sets share key names such as chatid and broadcast_id.
 */
package com.evlenor.ecloud.im.data;

import android.net.Uri;

public class BroadcastChat {
    public static final String AUTHORITY = "com.evlenor.ecloud.im.broadcast_chat";
    /**
     * Holds only Contact.AUTHORITY with no table path, unlike the other contract classes here,
     * which append one.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Contact.AUTHORITY);
    public static final String CONTENT_TYPE =
    		      "vnd.android.cursor.dir/im_broadcast_chat";
  	    	  
  	   public static final String CONTENT_ITEM_TYPE =
  	    		   "vnd.android.cursor.item/im_broadcast_chat";

    public interface BroadcastChatColumns {
          public static final String _ID                = "_id";
          public static final String CHAT_ID                  = "chatid";
          /**
           * This CONTENT_TYPE is the column name contenttype, not the MIME type of the outer
           * class; inside the interface the simple name means the column, so qualify it to get the
           * MIME constant.
           */
          public static final String CONTENT_TYPE                  = "contenttype";
          public static final String SUBJECT                  = "subject";
          public static final String CONTENT                  = "content";
          public static final String RECIVER  = "reciver";
          public static final String SEND_TIME = "sendtime" ;
    	  public static final String SELF_ID = "self_id" ;

     
    }
    
    public interface BroadcastContentColumns{
		 public static final String _ID                = "_id";
		 public static final String TITLE                  = "title";
		 public static final String CONTENT                  = "content";
		 public static final String CONTENT_TYPE = "contenttype";
		 public static final String BROADCAST_ID = "broadcast_id";
		 public static final String CHAT_ID = "chatid";
		 public static final String RECIVERCOUNT = "reciver_count";
		 public static final String SEND_TIME = "sendtime" ;
		 public static final String SEND_FLAG = "sendflag";
		 public static final String ATTACHMENT="attachment";
		 public static final String ATTACHMENT_NAME="attachment_name";
		 public static final String ATTACHMENT_URL="attachment_url";
		 public static final String ATTACHMENT_SIZE="attachment_size";
		 public static final String SELF_ID = "self_id" ;
		 public static final String EXT="ext";
    }

    public interface BroadcastMemberColumns{
		 public static final String _ID                = "_id";
		 public static final String BROADCAST_ID = "broadcast_id";
		 /**
		  * The constant name and the column differ: TOTAL_COUNT maps to recive_count.
		  */
		 public static final String TOTAL_COUNT = "recive_count";
		 public static final String NEW_COUNT = "new_count";
		 public static final String RECIVE_TIME ="recive_time";
		 public static final String USER_ID = "userid";
		 
    }

    /**
     * Each row carries a chatid with dept_id and user_id columns and a send_status.
     */
    public interface BroadcastReciverColumns{
		 public static final String _ID                = "_id";
		 public static final String CHATID                  = "chatid";
		 public static final String SEND_STATUS = "send_status";
		 public static final String DEPT_ID = "dept_id";
		 public static final String USER_ID = "user_id";
    }
}
