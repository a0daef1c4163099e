/*
 * Serializable holder for the JSON returned after a cloud-disk file upload. Static String
 * constants name the JSON keys, and each matches the public instance field of the same name, such
 * as MOUNTID for mount_id. The fields are public and also have getters and setters, so both paths
 * reach the same values; ChatContentModel.toChatCloudFileModel reads filename and filesize from an
 * instance built by ChatCloudFile2Json.
 */
package com.evlenor.ecloud.model;

import java.io.Serializable;

/**
 * 云盘文件上传成功json数据格式
 */

public class ChatCloudFileModel implements Serializable {

    /**
     * Key names, not values; being static, they are not written when an instance is serialized.
     */
    public static String FILETYPE = "filetype";             //文件类型
    public static String FILEHASH = "filehash";             //文件hash
    public static String FILESIZE = "filesize";             //文件大小
    public static String FILENAME = "filename";             //文件名
    public static String FULLPATH = "fullpath";             //文件路径
    public static String MOUNTID = "mount_id";              //哪个存储服务器
    public static String ISSAVETOCLOUD = "is_save_to_cloud";//是否保存到云盘
    public static String TOKEN = "token";                   //令牌
    public static String FILELINK= "filelink";              //文件链接


    public int filetype;
    public String filehash;
    public String filelink;
    /**
     * A long, while ChatContentModel narrows it with an int cast, so a size above 2147483647 does
     * not survive that conversion.
     */
    public long filesize;
    public String filename;
    public String fullpath;
    public int mount_id;
    public int is_save_to_cloud;
    public String token;

    /**
     * Prints all nine instance fields; string fields are wrapped in single quotes, so a null
     * prints as 'null' with the quotes.
     */
    @Override
    public String toString() {
        return "ChatCloudFileModel{" +
                "filetype=" + filetype +
                ", filehash='" + filehash + '\'' +
                ", filelink='" + filelink + '\'' +
                ", filesize=" + filesize +
                ", filename='" + filename + '\'' +
                ", fullpath='" + fullpath + '\'' +
                ", mount_id=" + mount_id +
                ", is_save_to_cloud=" + is_save_to_cloud +
                ", token='" + token + '\'' +
                '}';
    }

    public String getFilelink() {
        return filelink;
    }

    public void setFilelink(String filelink) {
        this.filelink = filelink;
    }


    public int getFiletype() {
        return filetype;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    public String getFilehash() {
        return filehash;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFullpath() {
        return fullpath;
    }

    public void setFullpath(String fullpath) {
        this.fullpath = fullpath;
    }

    public int getMount_id() {
        return mount_id;
    }

    public void setMount_id(int mount_id) {
        this.mount_id = mount_id;
    }

    public int getIs_save_to_cloud() {
        return is_save_to_cloud;
    }

    public void setIs_save_to_cloud(int is_save_to_cloud) {
        this.is_save_to_cloud = is_save_to_cloud;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
