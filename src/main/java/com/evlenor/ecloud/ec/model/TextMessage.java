/*
 * Builds a plain text message from JSON or XML, storing the content and deriving a short title
 * from it. Both parsers set recipient, sender, creation time and content, then apply the same
 * title rule after parsing. Only the JSON path sets fromOrTo to 1; the XML path leaves it at 0.
 */
package com.evlenor.ecloud.ec.model;

import android.text.TextUtils;
import android.util.Xml;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class TextMessage extends PlatformMessage {

	private static final String ToUserElement = "ToUserName";
	private static final String FromUserElement = "FromUserName";	
	private static final String CreateTimeElement = "CreateTime";	
	/**
	 * The content name is lowercase; the JSON lookup needs exactly content, while XML matching
	 * ignores case.
	 */
	private static final String ContentElement = "content";	

	private String content;
	private int fromOrTo;
	
	public TextMessage() {
		super();
		this.contenttype = PlatformMessage.Text;
	}
	
	/**
	 * A missing key throws a caught JSONException before any setter runs, giving a message with
	 * null content and therefore a null title. A non-numeric CreateTime throws
	 * NumberFormatException, which escapes to the caller.
	 */
	public static TextMessage parseJson(String jsonStr) {	
		TextMessage textMessage = new TextMessage();
		try {
				JSONObject json = new JSONObject(jsonStr);
				String tousername = json.getString(ToUserElement);
				String fromusername = json.getString(FromUserElement);
				String createtime = json.getString(CreateTimeElement);			
				String content = json.getString(ContentElement);	
				textMessage.setTouser(tousername);
				textMessage.setFromuser(fromusername);
				textMessage.setCreatetime(Integer.valueOf(createtime));
				textMessage.setContent(content);	        
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Content longer than 20 chars is cut to its first 20 for the title, so a 25-char text
		// keeps chars 0 to 19. Content of 20 chars or fewer, empty content or null content is used
		// as is. Length counts UTF-16 units, so a cut can split a surrogate pair.
		if(!TextUtils.isEmpty(textMessage.getContent()) &&
			textMessage.getContent().length() > 20) {
			textMessage.setTitle(textMessage.getContent().substring(0,20));
		} else  {
			textMessage.setTitle(textMessage.getContent());
		}
		textMessage.setFromOrTo(1);
		return textMessage;
	}
	
	/**
	 * Walks the pull-parser events, creating the message at START_DOCUMENT and filling fields from
	 * matching tags. Any exception inside the loop is caught and the fields read so far are kept,
	 * after which the title rule runs on the content.
	 */
	public static TextMessage parse(String xml) {
		TextMessage textMessage = null;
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
                    textMessage = new TextMessage();
                    break;        	
                case XmlPullParser.START_TAG:// 开始元素事件  
                    String element = xmlPullParser.getName();  
                    if (element.equalsIgnoreCase(ToUserElement)) {
                        String tousername = xmlPullParser.nextText();
                        textMessage.setTouser(tousername);
                    } else if (element.equalsIgnoreCase(FromUserElement)) {
                    	String fromusername = xmlPullParser.nextText();
                    	textMessage.setFromuser(fromusername);
                    } else if (element.equalsIgnoreCase(CreateTimeElement)) {
                    	String createtime = xmlPullParser.nextText();
                    	textMessage.setCreatetime(Integer.valueOf(createtime));	     	                        	
                    } else if (element.equalsIgnoreCase(ContentElement)) {
                    	String content = xmlPullParser.nextText();
                    	textMessage.setContent(content);                            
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
		if(!TextUtils.isEmpty(textMessage.getContent()) &&
			textMessage.getContent().length() > 20) {
			textMessage.setTitle(textMessage.getContent().substring(0,20));
		} else  {
			textMessage.setTitle(textMessage.getContent());
		}
		return textMessage;
	}
		
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFromOrTo() {
		return fromOrTo;
	}

	public void setFromOrTo(int fromOrTo) {
		this.fromOrTo = fromOrTo;
	}
}
