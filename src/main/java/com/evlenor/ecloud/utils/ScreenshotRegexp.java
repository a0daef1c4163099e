/*
 * Extracts inline image tags of the form [#name.ext] from chat text. Each public method scans for
 * tags ending in a common image extension, strips the [# ] wrapper with getEscapeContent, keeps
 * only names that pass isValidImage, and records them in the caller's map as tag → file name.
 * Every key in the map is then removed from the text, or swapped for a placeholder, and the
 * trimmed text is returned.
 */
package com.evlenor.ecloud.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：查找图片的正则表达式
 */
public final class ScreenshotRegexp{

    /**
     * The map is filled in place and also drives the replacement pass, so entries already in it
     * before the call are stripped from the message too.
     */
    public static String findImages(String message ,HashMap<String ,String> images){
        if (TextUtils.isEmpty(message)){
            return "";
        }
        Matcher m = null;
        String imagemsg = message;
        String regxp_img = "\\[#[^\\]]+?\\.(jpg|gif|bmp|png|jpeg|JPG|GIF|BMP|PNG|JPEG)]";
        Pattern p = Pattern.compile(regxp_img);
        m = p.matcher(message);
        if (m==null){
            return message;
        }
        boolean flag = m.find();
        while (flag){
            String findStr = m.group();
            String imageStr = getEscapeContent(findStr);
            if (isValidImage(imageStr)){
                images.put(findStr ,imageStr);
            }
            flag = m.find();
        }

        for (String key : images.keySet()){
            imagemsg = imagemsg.replace(key ,"");
        }

        return imagemsg.trim();
    }

    private static String getEscapeContent(String imagetr){
        String regxp_img = "\\[#(\\S*?)]";
        Pattern p = Pattern.compile(regxp_img);
        Matcher m = p.matcher(imagetr);
        boolean flag = m.find();
        if (flag){
            // Whitespace stops \S*?, so "[#my pic.png]" yields no group; the whole tag is returned
            // and isValidImage rejects it because it starts with '['.
            return m.group(1);
        }
        return imagetr;
    }

    private static boolean isValidImage(String imagetr){
        // Only ASCII letters and digits before the dot are accepted: "abc1.png" passes, "a_b.png"
        // fails. The pattern is anchored at the start only, so anything after the extension is not
        // checked.
        String regxp_img = "^[A-Za-z0-9]+?\\.(jpg|jpeg|gif|bmp|png|JPG|GIF|BMP|PNG|JPEG)";
        Pattern p = Pattern.compile(regxp_img);
        Matcher m = p.matcher(imagetr);
        return m.find();
    }
    
    public static String findCollectionImages(String message, HashMap<String, String> images) {
		if (TextUtils.isEmpty(message))
		{
			return "";
		}
		Matcher m = null;
		String imagemsg = message;
		String regxp_img = "\\[#[^\\]]+?\\.(jpg|jpeg|gif|bmp|png|JPG|JPEG|GIF|BMP|PNG|JPEG)]";
		Pattern p = Pattern.compile(regxp_img);
		m = p.matcher(message);
		if (m == null)
		{
			return message;
		}
		boolean flag = m.find();
		while (flag)
		{
			String findStr = m.group();
			String imageStr = getEscapeContent(findStr);
			if (isValidImage(imageStr))
			{
				images.put(findStr, imageStr);
			}
			flag = m.find();
		}

		for (String key : images.keySet())
		{
			// Same scan as findImages, but each valid tag is replaced by a visible placeholder
			// instead of being removed.
			imagemsg = imagemsg.replace(key, "[图片]");
		}

		return imagemsg.trim();
	}
}
