/*
 * Gson-mapped top-level menu entry, with its nested child items held as the inner Menu class.
 * Fields are filled through the Json key constants, so a missing number reads as 0 and a missing
 * string as null. An entry is valid only when it has at least one child item, so an entry with no
 * children fails isValid even when its own fields are set.
 */
package com.evlenor.ecloud.expand.platform;

import com.evlenor.ecloud.expand.IExpandModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuSubModel implements IExpandModel {

    @SerializedName(Json.ACCOUNTID)
    String accountid;
    @SerializedName(Json.NAME)
    String name;
    @SerializedName(Json.ID)
    int id;
    @SerializedName(Json.SORT)
    int sort;
    @SerializedName(Json.STATE)
    int state;
    /**
     * Kept as a string here, while the nested Menu reads the same key as an int.
     */
    @SerializedName(Json.TYPE)
    String type;
    @SerializedName(Json.CONTENT)
    String content;
    @SerializedName(Json.TEXT)
    String text;
    /**
     * Child entries; whether this list is non-empty is the only thing isValid checks.
     */
    @SerializedName(Json.CHILDMENU)
    List<Menu> childmenu;
    @SerializedName(Json.CHANNEL)
    int channel;
    @SerializedName(Json.ACTION)
    String action;
    @SerializedName(Json.KEYWORD)
    String keyword;

    @Override
    public boolean isValid() {
        return childmenu != null && !childmenu.isEmpty();
    }

    public String getAccountid() {
        return accountid;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getSort() {
        return sort;
    }

    public int getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getText() {
        return text;
    }

    /**
     * 1 打开外链（action 为地址），其他值交给应用内页面（type 与 keyword）
     */
    public int getChannel() {
        return channel;
    }

    public String getAction() {
        return action;
    }

    public String getKeyword() {
        return keyword;
    }

    public List<Menu> getChildmenu() {
        return childmenu;
    }

    /**
     * Key names for the annotations in this file; in this file, only the nested Menu uses FMENUID.
     */
    public interface Json extends IExpandModel.Json{

        String ACCOUNTID = "accountid";
        String NAME = "name";
        String ID = "id";
        String SORT = "sort";
        String STATE = "state";
        String TYPE = "type";
        String CONTENT = "content";
        String TEXT = "text";
        String CHILDMENU = "childmenu";
        String CHANNEL = "channel";
        String ACTION = "action";
        String KEYWORD = "keyword";

        String FMENUID = "fmenuid";



    }

    /**
     * One child item of a top-level entry; it reuses the outer keys plus fmenuid and has no
     * validity check of its own.
     */
    public static class Menu{
        @SerializedName(Json.ACCOUNTID)
        String accountid;
        @SerializedName(Json.NAME)
        String name;
        @SerializedName(Json.ID)
        int id;
        @SerializedName(Json.SORT)
        int sort;
        @SerializedName(Json.STATE)
        int state;
        /**
         * Parsed as an int, unlike the outer type field, so a non-numeric string under this key
         * makes Gson fail the whole parse.
         */
        @SerializedName(Json.TYPE)
        int type;
        @SerializedName(Json.CONTENT)
        String content;
        @SerializedName(Json.TEXT)
        String text;
        /**
         * Read from the fmenuid key, which the outer class does not map.
         */
        @SerializedName(Json.FMENUID)
        String fmenuid;

        public String getAccountid() {
            return accountid;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public int getSort() {
            return sort;
        }

        public int getState() {
            return state;
        }

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getText() {
            return text;
        }

        public String getFmenuid() {
            return fmenuid;
        }
    }

}
