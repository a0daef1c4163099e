/*
 * Describes one account entry and parses a list of them from XML. The static parse fills a
 * caller-supplied list and returns the sequence number found in the same document, so one call
 * yields both the entries and the sequence value. Each account element becomes a new instance that
 * the following child tags fill, and that instance is appended when the account end tag is
 * reached. The parser never sets id, userid or imgpath.
 */
package com.evlenor.ecloud.ec.model;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Platform {
	
	/**
	 * Element names are matched ignoring case; gid fills pid and name fills code.
	 */
	private static final String sequenceElement = "sequence";
	private static final String accountElement = "account";
	private static final String gidElement = "gid";	
	private static final String nameElement = "name";
	private static final String attentionElement = "attention";
	private static final String presentElement = "present";
	private static final String titleElement = "title";
	private static final String imgElement = "img";
	private static final String descElement = "desc";
	private static final String appstatusElement = "appstatus";

	private int id;
	private int userid;
	private int pid;
	private String code;
	private int attention;
	private int present;
	private String title;
	private String imgurl;
	private String imgpath;
	private String desc;
	private int appstatus;
	
	/**
	 * Entries are appended to platforms in document order, and the list is not cleared first, so
	 * entries from earlier calls remain. Any exception, such as a non-numeric gid, attention,
	 * present, appstatus or sequence, is caught and stops the walk. Entries completed before it
	 * stay in the list, and the sequence read so far is returned, or 0 if none was read.
	 */
	public static int parse(String xml, ArrayList<Platform> platforms) {
		Platform platform = null;
		int sequence = 0;
		try{
	    	StringReader sr = new StringReader(xml);  
            XmlPullParser xmlPullParser = Xml.newPullParser();  
            xmlPullParser.setInput(sr);  
      
            //产生第一个事件  
            int eventType = xmlPullParser.getEventType();
            // element is declared outside the switch so both the START_TAG and END_TAG cases can
            // assign it.
            String element;
              
            //只要不是文档结束事件，就继续循环
            while(eventType != XmlPullParser.END_DOCUMENT){
            	switch (eventType) {
                case XmlPullParser.START_DOCUMENT:// 文档开始事件,可以进行数据初始化处理
                    break;        	
                case XmlPullParser.START_TAG:// 开始元素事件  
                    element = xmlPullParser.getName();  
                    if (element.equalsIgnoreCase(sequenceElement)) {
                        String seq = xmlPullParser.nextText();
                        // If several sequence elements appear, the last one wins.
                        sequence = Integer.valueOf(seq);
                    } else if (element.equalsIgnoreCase(accountElement)) {
	                	// Child tags must sit inside an account element. Before the first account
	                	// there is no instance to write to, and after an account closes the tags
	                	// would still write to the entry already added.
	                	platform = new Platform();
	                } else if (element.equalsIgnoreCase(gidElement)) {
	                	String pid = xmlPullParser.nextText();	                	
	                	platform.setPid(Integer.valueOf(pid));
                    } else if (element.equalsIgnoreCase(nameElement)) {
                    	String code = xmlPullParser.nextText();
                    	platform.setCode(code);        	
                    } else if (element.equalsIgnoreCase(attentionElement)) {
                    	String attention = xmlPullParser.nextText();
                    	platform.setAttention(Integer.valueOf(attention));     	                        	
                    } else if (element.equalsIgnoreCase(presentElement)) {
                    	String present = xmlPullParser.nextText();
                    	platform.setPresent(Integer.valueOf(present));                    	
                	} else if (element.equalsIgnoreCase(titleElement)) {
                		String title = xmlPullParser.nextText();	                        	
                		platform.setTitle(title);                        	
                    } else if (element.equalsIgnoreCase(imgElement)) {
                    	String imageurl = xmlPullParser.nextText();	                        	
                    	platform.setImgurl(imageurl);                        	
                    } else if (element.equalsIgnoreCase(descElement)) {
                    	String desc = xmlPullParser.nextText();	                        	
                    	platform.setDesc(desc);     
                    } else if (element.equalsIgnoreCase(appstatusElement)) {
                    	String appstatus = xmlPullParser.nextText();	                        	
                    	platform.setAppstatus(Integer.valueOf(appstatus));   
                    } 
                    break;  
                case XmlPullParser.END_TAG:// 结束元素事件  
                     element = xmlPullParser.getName();  
                     // Only a closing account tag adds the entry, so an account cut off by a parse
                     // error is not appended.
                     if (element.equalsIgnoreCase(accountElement)) {
                    	 platforms.add(platform);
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
	    return sequence;
	}
	
	public int getAttention() {
		return attention;
	}
	public void setAttention(int attention) {
		this.attention = attention;
	}
	public int getPresent() {
		return present;
	}
	public void setPresent(int present) {
		this.present = present;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getImgpath() {
		return imgpath;
	}
	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAppstatus() {
		return appstatus;
	}
	public void setAppstatus(int appstatus) {
		this.appstatus = appstatus;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
