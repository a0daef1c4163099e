/*
 * Contract constants for the common group table: a content URI, MIME types, and columns for a
 * group's name, user id, group id, tag and deleted flag.
 */
package com.evlenor.ecloud.im.data;

import android.net.Uri;

public class CommonGroup {
	 public static final String AUTHORITY = "com.evlenor.ecloud.im";
	 /**
	  * The authority is Contact.AUTHORITY rather than this class's AUTHORITY, with /commongroup
	  * appended.
	  */
	 public static final Uri CONTENT_URI= Uri.parse("content://" + Contact.AUTHORITY
             + "/commongroup");
	    public static final String CONTENT_TYPE =
	    		      "vnd.android.cursor.dir/commongroup";
	    	  
	    	  public static final String CONTENT_ITEM_TYPE =
	    		   "vnd.android.cursor.item/commongroup"; 
	    
	    public interface CommonGroupColumns {
	        public static final String _ID          	 = "_id";
	        public static final String GROUPNAME                = "groupname";
	        public static final String USERID               = "userid";
	        public static final String ISDELETED              = "isdeleted";
	        public static final String GROUPID                 = "groupid";
	        public static final String GROUPTAG                = "grouptag";
	          
	    }
}
