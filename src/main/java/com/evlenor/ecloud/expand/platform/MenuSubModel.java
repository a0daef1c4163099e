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
    @SerializedName(Json.TYPE)
    int type;
    @SerializedName(Json.CONTENT)
    String content;
    @SerializedName(Json.TEXT)
    String text;
    @SerializedName(Json.CHILDMENU)
    List<Menu> childmenu;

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

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getText() {
        return text;
    }

    public List<Menu> getChildmenu() {
        return childmenu;
    }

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

        String FMENUID = "fmenuid";


    }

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
        @SerializedName(Json.TYPE)
        int type;
        @SerializedName(Json.CONTENT)
        String content;
        @SerializedName(Json.TEXT)
        String text;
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
