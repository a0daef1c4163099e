/*
 * A group's name and member list, both fixed in the constructor with no setters. The list is
 * stored and returned exactly as passed, so changes made through it show here. Each member carries
 * an id, a name and an admin flag.
 */
package com.evlenor.ecloud.http.request.bean;

import java.util.List;

/**
 * 群信息：群名称和群成员
 */
public class GroupResponse {
    private String groupName;
    private List<Member> members;

    public GroupResponse(String groupName, List<Member> members) {
        this.groupName = groupName;
        this.members = members;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<Member> getMembers() {
        return members;
    }

    public static class Member {
        private int userID;
        private String userName;
        private int isAdmin;// 1 表示管理员

        public Member(int userID, String userName, int isAdmin) {
            this.userID = userID;
            this.userName = userName;
            this.isAdmin = isAdmin;
        }

        public int getUserID() {
            return userID;
        }

        public String getUserName() {
            return userName;
        }

        public int getIsAdmin() {
            return isAdmin;
        }

        /**
         * Only exactly 1 counts as admin; 0 or any other value reads as false.
         */
        public boolean isAdmin() {
            return isAdmin == 1;
        }
    }
}
