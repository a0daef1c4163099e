/*
 * Base for messages from the platform, holding recipient, sender, creation time, title and content
 * type, and choosing the concrete subclass to parse a raw JSON or XML string. Each static parser
 * reads only the MsgType value, then hands the whole original string to the matching subclass
 * parser, so the document is read twice.
 */
package com.evlenor.ecloud.ec.model;

import android.util.Xml;

import com.evlenor.ecloud.IMessage;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public abstract class PlatformMessage extends IMessage {
	
	private static final String MsgType = "MsgType";
	/**
	 * Type values are compared exactly and case-sensitively; Image has no branch in either
	 * dispatcher, so an image message yields null.
	 */
	public static final String Text = "text";
	public static final String Image = "image";
	public static final String Music = "music";
	public static final String News = "news";
	
	protected String touser;
	protected String fromuser;
	protected int createtime;	
	protected String title;
	protected String contenttype;
	
	/**
	 * A malformed string, a missing MsgType key or any type other than text, music or news returns
	 * null; a caught JSONException leaves contenttype empty, which matches no branch.
	 */
	public static PlatformMessage parseJson(String jsonStr) {		
		String contenttype = "";
		try {
				JSONObject json = new JSONObject(jsonStr);
				contenttype = json.getString(MsgType);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		if(contenttype.equals(PlatformMessage.Text)) {
			return TextMessage.parseJson(jsonStr);
		} else if(contenttype.equals(PlatformMessage.Music)) {
			return MusicMessage.parseJson(jsonStr);
		} else if(contenttype.equals(PlatformMessage.News)) {
			return NewsMessage.parseJson(jsonStr);
		}
		return null;	
	}
	
	/**
	 * Stops at the first MsgType element, matched ignoring case, through isDone, so the rest of
	 * the document is not scanned here. The value from nextText is used untrimmed, so whitespace
	 * around it makes the dispatch return null.
	 */
	public static PlatformMessage parse(String xml) {
		String contenttype = "";
		try{
			boolean isDone = false;
			StringReader sr = new StringReader(xml);  
           XmlPullParser xmlPullParser = Xml.newPullParser();  
           xmlPullParser.setInput(sr);  
     
           //产生第一个事件  
           int eventType = xmlPullParser.getEventType();
             
           //只要不是文档结束事件，就继续循环
           while(eventType != XmlPullParser.END_DOCUMENT && !isDone){
           	switch (eventType) {
			   case XmlPullParser.START_DOCUMENT:// 文档开始事件,可以进行数据初始化处理  
				break;        	
               case XmlPullParser.START_TAG:// 开始元素事件  
                   String element = xmlPullParser.getName();  
                   if (element.equalsIgnoreCase(MsgType)) {
	                	contenttype = xmlPullParser.nextText();
	                	isDone = true;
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
	    }	catch(Exception ex) {	
	    	ex.printStackTrace();
	    }	
		if(contenttype.equals(PlatformMessage.Text)) {
			return TextMessage.parse(xml);
		} else if(contenttype.equals(PlatformMessage.Music)) {
			return MusicMessage.parse(xml);
		} else if(contenttype.equals(PlatformMessage.News)) {
			return NewsMessage.parse(xml);
		}
		return null;
	}
	
	/**
	 * Reports source 0; none of the subclasses here override it.
	 */
	@Override
	public int getMessageSource(){
		return 0;
	}
		
	public String getTouser() {
		return touser;
	}
	public void setTouser(String touser) {
		this.touser = touser;
	}
	public String getFromuser() {
		return fromuser;
	}
	public void setFromuser(String fromuser) {
		this.fromuser = fromuser;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCreatetime() {
		return createtime;
	}

	public void setCreatetime(int createtime) {
		this.createtime = createtime;
	}
	public String getContenttype() {
		return contenttype;
	}
	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}
}
