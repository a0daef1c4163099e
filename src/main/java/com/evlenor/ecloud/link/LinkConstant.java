package com.evlenor.ecloud.link;

public interface LinkConstant {
	
	String CONTACT_BOOK = "com.briroza.platform.common.module.organization.activity.OrgActivity";
	
	String CONTACT_DETAIL = "com.briroza.platform.common.module.user.activity.UserDetailActivity";
	
	String BROWSER = "com.ixvenor.EOP.module.workbench.activity.WebViewActivity";

	String ACTION_CHOOSE_MEB_RECEVIER = "com.rennorex.contact.select";

    String FORWARD_RESULT = "result";

    int FORWARD_SUCCESS = 0;
}
