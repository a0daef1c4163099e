/*
 * Builds a news message holding an ordered list of articles, each with a title, description,
 * picture link and target link, from either a JSON string or an XML string. Both static parsers
 * create one outer message and create each article through that message's inner-class constructor.
 * They append each article with addImageItem and copy an article title onto the message title. The
 * constructor presets the content type to the news type, so the base class dispatcher returns a
 * correctly tagged object.
 */
package com.evlenor.ecloud.ec.model;

import android.text.TextUtils;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class NewsMessage extends PlatformMessage {

	private static final String ToUserElement = "ToUserName";
	private static final String FromUserElement = "FromUserName";
	private static final String CreateTimeElement = "CreateTime";	
	private static final String ArticlesElement = "Articles";
	private static final String ItemElement = "item";
	/**
	 * Article-level names are lowercased before the JSON lookup, so JSON articles must use the
	 * keys title, description, picurl and url, while top-level keys keep their mixed case.
	 */
	private static final String TitleElement = "title";
	private static final String DescriptionElement = "description";
	private static final String PicUrlElement = "PicUrl";
	private static final String UrlElement = "Url";
	
	/**
	 * Items are only ever appended through addImageItem, in the order they are read.
	 */
	private ArrayList<NewsItem> imageItems = new ArrayList<NewsItem>();
	
	public NewsMessage() {
		super();
		this.contenttype = PlatformMessage.News;
	}
	
	/**
	 * Non-static inner class, so each item must be created through an existing message instance,
	 * as in imageMessage.new NewsItem().
	 */
	public class NewsItem {
		private String title;
		private String description;
		private String imageurl;
		private String imagelink;
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getImageurl() {
			return imageurl;
		}
		public void setImageurl(String imageurl) {
			this.imageurl = imageurl;
		}
		public String getImagelink() {
			return imagelink;
		}
		public void setImagelink(String imagelink) {
			this.imagelink = imagelink;
		}
	}
	
	/**
	 * Articles are added to the list as they are read, while createtime, sender and recipient are
	 * set only after the loop. A missing key in any article throws a caught JSONException, which
	 * returns a message with the earlier articles but no header fields.
	 */
	public static NewsMessage parseJson(String jsonStr) {
		NewsMessage imageMessage = new NewsMessage();
		try {
			JSONObject json = new JSONObject(jsonStr);
			String tousername = json.getString(ToUserElement);
			String fromusername = json.getString(FromUserElement);
			String createtime = json.getString(CreateTimeElement);						
			JSONArray articles = json.getJSONArray(ArticlesElement);
			for(int i=0;i<articles.length();i++) {
				NewsItem imageItem = imageMessage.new NewsItem();
				JSONObject article = articles.getJSONObject(i);
				String title = article.getString(TitleElement.toLowerCase());
				String description = article.getString(DescriptionElement.toLowerCase());
				String imageurl = article.getString(PicUrlElement.toLowerCase());				
				String imagelink = article.getString(UrlElement.toLowerCase());
				imageItem.setTitle(title);
				// The message title is copied while it is still null or empty, so it becomes the
				// first non-empty article title; with articles titled "" and "Weekly" it ends up
				// "Weekly".
				if(TextUtils.isEmpty(imageMessage.getTitle())){
					imageMessage.setTitle(title);
				}
				imageItem.setDescription(description);
				imageItem.setImageurl(imageurl);
				imageItem.setImagelink(imagelink);
				imageMessage.addImageItem(imageItem);
			}
			// A non-numeric CreateTime raises NumberFormatException, which this catch does not
			// cover, so it propagates to the caller.
			imageMessage.setCreatetime(Integer.valueOf(createtime));	
			imageMessage.setFromuser(fromusername);
			imageMessage.setTouser(tousername);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageMessage;
	}
	
	/**
	 * The current item is held across events: an item start tag opens it, the four child tags fill
	 * it, and the matching end tag appends it, so title, description, PicUrl and Url elements must
	 * sit inside an item. Any exception is caught and the message parsed so far is returned.
	 */
	public static NewsMessage parse(String xml) {
		NewsMessage imageMessage = null;
		NewsItem imageItem = null;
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
                    imageMessage = new NewsMessage();
                    break;        	
                case XmlPullParser.START_TAG:// 开始元素事件  
                    String element = xmlPullParser.getName();  
                    if (element.equalsIgnoreCase(ToUserElement)) {
                        String tousername = xmlPullParser.nextText();
                        imageMessage.setTouser(tousername);
                    } else if (element.equalsIgnoreCase(FromUserElement)) {
                    	String fromusername = xmlPullParser.nextText();
                    	imageMessage.setFromuser(fromusername);
                    } else if (element.equalsIgnoreCase(CreateTimeElement)) {
                    	String createtime = xmlPullParser.nextText();
                    	imageMessage.setCreatetime(Integer.valueOf(createtime));	     	                        	
                    } else if (element.equalsIgnoreCase(ItemElement)) {
                    	// A fresh item per start tag keeps articles from sharing fields; the
                    	// previous item has already been appended at its end tag.
                    	imageItem = imageMessage.new NewsItem();                  	
                    } else if (element.equalsIgnoreCase(TitleElement)) {
                    	String title = xmlPullParser.nextText();
                    	imageItem.setTitle(title);
                    	// Applies the same first-non-empty rule as the JSON path, to titles in
                    	// document order.
                    	if(TextUtils.isEmpty(imageMessage.getTitle())){
                    		imageMessage.setTitle(title);
    					}
                	} else if (element.equalsIgnoreCase(DescriptionElement)) {
                    	String description = xmlPullParser.nextText();	                        	
                    	imageItem.setDescription(description);                        	
                    } else if (element.equalsIgnoreCase(PicUrlElement)) {
                    	String imageurl = xmlPullParser.nextText();	                        	
                    	imageItem.setImageurl(imageurl);                        	
                    } else if (element.equalsIgnoreCase(UrlElement)) {
                    	String imagelink = xmlPullParser.nextText();	                        	
                    	imageItem.setImagelink(imagelink);                        	
                    } 
                    break;  
                case XmlPullParser.END_TAG:// 结束元素事件  
                     element = xmlPullParser.getName();  
                     if (element.equalsIgnoreCase(ItemElement)) {
                    	 imageMessage.addImageItem(imageItem);
                     } 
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
	    return imageMessage;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers show up in this
	 * message.
	 */
	public ArrayList<NewsItem> getImageItems() {
		return imageItems;
	}
	public void addImageItem(NewsItem imageItem) {
		imageItems.add(imageItem);
	}
}
