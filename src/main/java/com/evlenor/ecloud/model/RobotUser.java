/*
 * Holds one robot user's id, attribute, type and greeting, with plain accessors.
 */
package com.evlenor.ecloud.model;

public class RobotUser {
    /**
        * @param	wUserID	  	用户ID
        * @param	dwAttribute	  	用户属性	  （byte转int）
        * @param	dwType	  	用户类型   ：0-初始状态  ,1-正式群成员（byte转int）
        * @param	aszGreetingStr	问候语
    */
    private int userId;
    /**
     * The doc above names these fields wUserID, dwAttribute, dwType and aszGreetingStr; they are
     * stored as userId, attribute, userType and greetingStr, in that order.
     */
    private int attribute;
    private int userType;
    private String greetingStr;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Accepts any int; the 0 and 1 meanings in the doc are not enforced by this setter.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getGreetingStr() {
        return greetingStr;
    }

    public void setGreetingStr(String greetingStr) {
        this.greetingStr = greetingStr;
    }
}
