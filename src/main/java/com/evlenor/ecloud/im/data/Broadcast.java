/*
 * Contract constants for the broadcast notice table: its content URIs, MIME types and column
 * names, covering sender, receiver, send time, read flag and url.
 */
package com.evlenor.ecloud.im.data;

import android.net.Uri;

public class Broadcast {
    public static final String AUTHORITY = "com.evlenor.ecloud.im.broadcast";
    public static final Uri CONTENT_URI = Uri.parse("content://" + Contact.AUTHORITY
                                                      + "/im_broadcast");

    public static final Uri CONTENT_URI_WORK = Uri.parse("content://" + Contact.AUTHORITY + "/im_broadcast");
    public static final String CONTENT_TYPE =
    		      "vnd.android.cursor.dir/im_broadcast";
  	    	  
  	   public static final String CONTENT_ITEM_TYPE =
  	    		   "vnd.android.cursor.item/im_broadcast";

    /**
     * Sender and receiver each have an id column and a name column: sendid with sender, and
     * recverid with recver.
     */
    public interface BroadcastColumns {
          public static final String _ID                = "_id";
          public static final String NOTICE_ID                  = "noticeid";
          public static final String TITLE                  = "title";
          public static final String CONTENT                  = "content";
          public static final String SENDER_ID  = "sendid";
          public static final String SENDER_NAME               = "sender";
          public static final String RECVER_ID                  = "recverid";
          public static final String RECVER                  = "recver";
          public static final String SEND_TIME                   = "sendtime";
          public static final String READ_FLAG                   = "read_flag";
          public static final String URL							="url";

     
    }
}
