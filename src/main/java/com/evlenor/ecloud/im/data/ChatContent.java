/*
 * Contract constants for chat messages and related tables. The URI and MIME types sit in the
 * nested ChatContents class, while the outer class holds AUTHORITY and four column sets. These
 * cover each message with its read, send and receipt flags and attachment fields, the members of a
 * chat, the read flag of each attachment, and per-message reader records with a read time.
 */
package com.evlenor.ecloud.im.data;

import android.net.Uri;

public class ChatContent {
    public static final String AUTHORITY = "com.evlenor.ecloud.im.chat_content";
    
    public static final class ChatContents {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + Contact.AUTHORITY
                                                          + "/ecloud_chat_content");
        /**
         * The mime type of {@link com.evlenor.ecloud.im.data.ChatContent}
         * included in this provider.
         */
        public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/ecloud_chat_content";

        public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/ecloud_chat_content";
    }

    /**
     * Shares the chatid column name with ChatColumns and the msg_id name with ChatReaderColumns.
     */
    public interface ChatContentColumns {
          public static final String _ID             	= "_id";
          public static final String CHAT_ID          	= "chatid";
          public static final String USER_ID          	= "userid";
          public static final String CHAT_TIME        	= "chattime";
          public static final String CONTENT          	= "content";
          public static final String READ_FLAG        	= "readflag";
          public static final String READ_TIME        	= "readtime";
          public static final String SEND_FLAG        	= "sendflag";
          public static final String LISTEN_FLAG      	= "listenflag";
          public static final String OWNERID          	= "ownerid";
          /**
           * Another CONTENT_TYPE constant that names the column contenttype; only qualified access
           * to ChatContents.CONTENT_TYPE gives the MIME type.
           */
          public static final String CONTENT_TYPE     	= "contenttype";
          /**
           * The column string keeps mixed case, fromToFlag, unlike the lower-case names around it.
           */
          public static final String FROMTOFLAG       	= "fromToFlag";
          public static final String ATTACHMENT       	= "attachment";
		  public static final String ATTACHMENT_NAME    = "attachment_name";
		  public static final String ATTACHMENT_URL    	= "attachment_url";
          public static final String ATTACHMENT_SIZE  	= "attachment_size";
          /**
           * The constant YUNFILEID maps to the column cloudfileid.
           */
          public static final String YUNFILEID        	= "cloudfileid";
          public static final String ISTHUMBNAIL      	= "isthumbnail";
          public static final String ISAITE           	= "isaite";
          public static final String MSG_ID           	= "msg_id" ;
          public static final String MSG_TYPE         	= "msg_type" ;
          public static final String RECEIPT          	= "receipt" ;
		  public static final String RECEIPT_TAG 		= "receipt_read_tag" ;
		  public static final String YHBY_READ_TAG     	= "yhby_read_tag";
		  public static final String YHWY_SRC_MSG_ID    = "yhwy_src_msg_id";
    }
    
    public interface ChatMemberColumns {
        public static final String _ID          	  = "_id";
        public static final String USER_ID           = "userid";
        public static final String USER_NAME         = "username";
          
    }
    public interface AttachmentColumns {
        public static final String _ID          	   = "_id";
        public static final String ATTACMENT_ID        = "attachment_id";//附件ID
        public static final String READ_FLAG           = "read_flag";//标签已读未读0未读，1已读
          
    }
    /**
     * Each reader row carries a msg_id, a userid with its username, and read_flag and read_time.
     */
    public interface ChatReaderColumns {
        public static final String _ID          	    = "_id";
        public static final String USER_ID             = "userid";
        public static final String USER_NAME           = "username";
        public static final String MSG_ID              = "msg_id" ;
        public static final String READ_FLAG           = "read_flag";
        public static final String READ_TIME           = "read_time";

    }
}
