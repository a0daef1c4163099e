/*
 * Builds a music message from either a JSON string or an XML string, filling the recipient,
 * sender, creation time, title, description and two music links. Both static parsers start from a
 * fresh instance whose content type the constructor presets to the music type, so the type
 * dispatcher in the base class gets a correctly tagged object. The title lives in this class's own
 * field, which shadows the base class field, and the overridden accessors read and write that
 * field.
 */
package com.evlenor.ecloud.ec.model;

import android.util.Xml;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MusicMessage extends PlatformMessage {
	
	/**
	 * Both parsers share these key names; the JSON lookup is case-sensitive, while the XML loop
	 * compares element names ignoring case.
	 */
	private static final String ToUserElement = "ToUserName";
	private static final String FromUserElement = "FromUserName";
	private static final String CreateTimeElement = "CreateTime";
	private static final String TitleElement = "Title";
	private static final String DescriptionElement = "Description";		
	private static final String MusicUrl = "MusicUrl";
	private static final String HQMusicUrl = "HQMusicUrl";

	private String title;
	private String description;
	private String musicurl;
	private String hqmusicurl;
	
	public MusicMessage() {
		super();
		this.contenttype = PlatformMessage.Music;
	}
	
	/**
	 * All seven keys are read before any setter runs, so a single missing key throws a
	 * JSONException that is caught and yields an empty music message rather than a partial one.
	 */
	public static MusicMessage parseJson(String jsonStr) {
		MusicMessage musicMessage = new MusicMessage();
		try {
			JSONObject json = new JSONObject(jsonStr);
			String tousername = json.getString(ToUserElement);
			String fromusername = json.getString(FromUserElement);
			String createtime = json.getString(CreateTimeElement);			
			String title = json.getString(TitleElement);	
			String description = json.getString(DescriptionElement);	
			String musicurl = json.getString(MusicUrl);
			String hqmusicurl = json.getString(HQMusicUrl);
			
			musicMessage.setTouser(tousername);
			musicMessage.setFromuser(fromusername);
			// A non-numeric CreateTime throws NumberFormatException, which the JSONException catch
			// does not cover, so it propagates to the caller instead of a message being returned.
			musicMessage.setCreatetime(Integer.valueOf(createtime));
			musicMessage.setTitle(title);
			musicMessage.setDescription(description);
			musicMessage.setMusicurl(musicurl);
			musicMessage.setHqmusicurl(hqmusicurl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return musicMessage;
	}
	
	/**
	 * Walks the pull-parser events once; every exception, including a bad CreateTime number, is
	 * caught and the message built so far is returned, so a failure halfway leaves later fields
	 * null.
	 */
	public static MusicMessage parse(String xml) {
		MusicMessage musicMessage = null;
		    try{
		    	StringReader sr = new StringReader(xml);  
	            XmlPullParser xmlPullParser = Xml.newPullParser();  
	            xmlPullParser.setInput(sr);  
	      
	            //产生第一个事件  
	            int eventType = xmlPullParser.getEventType();
	              
	            //只要不是文档结束事件，就继续循环
	            while(eventType != XmlPullParser.END_DOCUMENT){
	            	switch (eventType) {
	                    case XmlPullParser.START_DOCUMENT:// 文档开始事件,可以进行数据初始化处理  
	                        // A new parser reports START_DOCUMENT as its first event, so the
	                        // instance exists before any tag is handled.
	                        musicMessage = new MusicMessage();
	                        break;        	
	                    case XmlPullParser.START_TAG:// 开始元素事件  
	                        String element = xmlPullParser.getName();  
	                        if (element.equalsIgnoreCase(ToUserElement)) {
	                            // nextText consumes the element's text and leaves the parser on
	                            // its end tag, so the following next() moves past this element.
	                            String tousername = xmlPullParser.nextText();
	                            musicMessage.setTouser(tousername);
	                        } else if (element.equalsIgnoreCase(FromUserElement)) {
	                        	String fromusername = xmlPullParser.nextText();
	                        	musicMessage.setFromuser(fromusername);
	                        } else if (element.equalsIgnoreCase(CreateTimeElement)) {
	                        	String createtime = xmlPullParser.nextText();
	                        	musicMessage.setCreatetime(Integer.valueOf(createtime));	     	                        	
	                        } else if (element.equalsIgnoreCase(TitleElement)) {
	                        	String title = xmlPullParser.nextText();
	                        	musicMessage.setTitle(title);	
	                        } else if (element.equalsIgnoreCase(DescriptionElement)) {
	                        	String description = xmlPullParser.nextText();	                        	
	                        	musicMessage.setDescription(description);                        	
	                        } else if (element.equalsIgnoreCase(MusicUrl)) {
	                        	String musicurl = xmlPullParser.nextText();	                        	
	                        	musicMessage.setMusicurl(musicurl);                        	
	                        } else if (element.equalsIgnoreCase(HQMusicUrl)) {
	                        	String hqmusicurl = xmlPullParser.nextText();	                        	
	                        	musicMessage.setHqmusicurl(hqmusicurl);                        	
	                        } 
	                        break;  
	                    case XmlPullParser.END_TAG:// 结束元素事件  
	                         
	                        break;  
	                    case XmlPullParser.TEXT:  
	                         break;  
	                    default:  
	                        break;  
	            	}
	                 //进入下一个元素并触发相应事件
	                 eventType = xmlPullParser.next();
	            } 	    
	        } catch(Exception ex) { 
	        	ex.printStackTrace();
	        }
		return musicMessage;	
	}
	
	@Override
	public String getTitle() {
		// Returns this class's own title field; neither the setter nor the parsers here touch the
		// inherited field of the same name.
		return title;
	}
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getMusicurl() {
		return musicurl;
	}
	public void setMusicurl(String musicurl) {
		this.musicurl = musicurl;
	}
	public String getHqmusicurl() {
		return hqmusicurl;
	}
	public void setHqmusicurl(String hqmusicurl) {
		this.hqmusicurl = hqmusicurl;
	}
}
