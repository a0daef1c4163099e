/*
 * Contract constants for the conversation list table: a content URI, MIME types, the
 * per-conversation columns and a separate group timespan column set. ChatColumns names the fields
 * kept for each conversation, from type, creator and group through subject, content and newcount
 * to the deleted and is_top flags.
 */
package com.evlenor.ecloud.im.data;

import android.net.Uri;

public class Chat {
    public static final String AUTHORITY = "com.evlenor.ecloud.im.im_chat";
    /**
     * The authority comes from Contact.AUTHORITY rather than this class's AUTHORITY, with /im_chat
     * appended.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Contact.AUTHORITY
                                                      + "/im_chat");
    public static final String CONTENT_TYPE =
    		      "vnd.android.cursor.dir/im_chat";
  	    	  
  	   public static final String CONTENT_ITEM_TYPE =
  	    		   "vnd.android.cursor.item/im_chat";

    public interface ChatColumns {
          public static final String CHAT_ID                  = "chatid";
          public static final String CHAT_TYPE                = "chattype";
          public static final String CREATOR_ID               = "creatorid";
          public static final String CREATE_TIME              = "create_time";
          public static final String GROUP_ID                 = "groupid";
          public static final String USER_ID                  = "userid";
          public static final String CHAT_TIME                = "chattime";
          public static final String SUBJECT                  = "subject";
          public static final String CONTENT                	= "content";
          public static final String NEWS_COUNT               = "newcount";
          /**
           * A column name, contenttype, that shares its constant name with the outer MIME
           * constant; inside this interface the simple name means the column.
           */
          public static final String CONTENT_TYPE           = "contenttype";
          public static final String MSG_TYPE                 = "msg_type" ;
          public static final String RECEIPT                	= "receipt";
          public static final String DELETED                	= "deleted" ;
          public static final String GROUP_TYPE            	= "group_type";
		  /**会话状态更新类型*/
		  public static final String UPDATE_TYPE  = "update_type";
		  public static final String IS_TOP  = "is_top";
    }
    /**
     * Its id constant is named ID rather than _ID as in most column sets here, though the column
     * is still _id.
     */
    public interface GroupTimespanColumns {
        public static final String ID           = "_id";
        public static final String GROUP_ID         = "group_id";
        public static final String TIMESPAN         = "timespan";
        public static final String USER_ID         = "user_id";
          
    }
}
