/*
 * Parses a chat message's JSON text into a ChatCloudFileModel; each field is read with an opt
 * getter, so a missing key leaves 0 or an empty string, and text that still fails to parse returns
 * null.
 */
package com.evlenor.ecloud.utils;

import com.evlenor.ecloud.model.ChatCloudFileModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatCloudFile2Json {
	public static ChatCloudFileModel getCloudFileModel(String msgContentJson) {
		ChatCloudFileModel chatCloudFileModel = new ChatCloudFileModel();
		try {
			// Text without a "filesize" key gets {"files prepended before parsing; a null argument
			// throws NullPointerException here, which the JSONException handler does not catch.
			if(!msgContentJson.contains("filesize")){
				msgContentJson = "{\"files" + msgContentJson;
			}
			JSONObject json = new JSONObject(msgContentJson);
			chatCloudFileModel.setFiletype(json.optInt(ChatCloudFileModel.FILETYPE));
			chatCloudFileModel.setFilehash(json.optString(ChatCloudFileModel.FILEHASH));
			chatCloudFileModel.setFilename(json.optString(ChatCloudFileModel.FILENAME));
			chatCloudFileModel.setFilesize(json.optLong(ChatCloudFileModel.FILESIZE));
			chatCloudFileModel.setIs_save_to_cloud(json.optInt(ChatCloudFileModel.ISSAVETOCLOUD));
			chatCloudFileModel.setToken(json.optString(ChatCloudFileModel.TOKEN));
			chatCloudFileModel.setFullpath(json.optString(ChatCloudFileModel.FULLPATH));
			chatCloudFileModel.setMount_id(json.optInt(ChatCloudFileModel.MOUNTID));
			chatCloudFileModel.setFilelink(json.optString(ChatCloudFileModel.FILELINK));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return chatCloudFileModel;
	}
}
