/*
 * Rewrites chat text containing emoticon codes of the form [/name]. Only codes whose name is a key
 * of ConstantModel.name_face_mapping are changed: findEmoticon turns them into an img tag with the
 * name as src, and findNotifictionEmoticon turns them into the literal [表情]. Both first gather the
 * distinct matches into a map, using getEmoticonContent to extract the name, then replace every
 * occurrence. isEmoticonContent looks for such img tags, and atoNormal strips anchor tags.
 */
package com.evlenor.ecloud.utils;

import com.evlenor.ecloud.model.ConstantModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天内容校验与处理
 */

public final class EmoticonRegexp {
    /**
     * 消息的表情转化，将字符转化成图片
     * @param msg 要进行表情转化的消息
     */

    public static String findEmoticon(String msg){

        // Keyed by the matched code, so a repeated code is stored once and a single replace covers
        // all its occurrences.
        HashMap<String,String> emoticons = new HashMap<>();
        String emoticonmsg = msg;
        // Matches "[/" followed by any characters other than "]" and then "]". For example,
        // "hi[/smile]!" with "smile" as a mapping key becomes "hi<img src=\"smile\"/>!".
        String regxp_img = "\\[/[^\\]]+]";
        Pattern p = Pattern.compile(regxp_img);
        Matcher m = p.matcher(msg);
        boolean flag = m.find();
        while(flag) {
            String findStr = m.group();
            String emoticonstr = getEmoticonContent(findStr);
            if(ConstantModel.name_face_mapping.containsKey(emoticonstr)){
                String emoticonsrc = "<img src=\""+emoticonstr+"\"/>";
                emoticons.put(findStr,emoticonsrc);
            }
            flag = m.find();
        }
        Iterator<String> it = emoticons.keySet().iterator();
        while(it.hasNext()){
            String replaylabel = it.next();
            String replacelabel = emoticons.get(replaylabel);
            emoticonmsg = emoticonmsg.replace(replaylabel,replacelabel);
        }
        return emoticonmsg;
    }

    /**
     * 获取表情文本
     * @param emoticon 要匹配的表情
     */
    private static String getEmoticonContent(String emoticon){
        String emoticonContent = "";
        // The lazy \S*? stops at the first "]", so "[/smile]" yields "smile". A code with a space
        // inside, such as "[/a b]", does not match and is returned whole for the lookup.
        String regxp_img = "\\[/(\\S*?)]";
        Pattern p = Pattern.compile(regxp_img);
        Matcher m = p.matcher(emoticon);
        boolean flag = m.find();
        if(flag){
            emoticonContent = m.group(1);
        }else{
            emoticonContent = emoticon;
        }
        return emoticonContent;
    }
    /**
     * 表情的内容校验
     */
    public static boolean isEmoticonContent(String content,String key){
        boolean result = false;
        // The key is spliced in as regex, so metacharacters in it act as pattern syntax. The three
        // patterns allow lowercase letters before the key, any non-space text between the key's
        // closing quote and "/>", or lowercase letters on both sides.
        String emoticonsrc1 = "<img src=\"[a-z]*"+key+"\"/>";
        String emoticonsrc2 = "<img src=\""+key+"\"(\\S*?)/>";
        String emoticonsrc3 = "<img src=\"[a-z]*"+key+"\"[a-z]*/>";
        Pattern p = Pattern.compile(emoticonsrc1);
        Matcher m = p.matcher(content);
        boolean flag = m.find();
        if(flag){
            return true;
        }
        p = Pattern.compile(emoticonsrc2);
        m = p.matcher(content);
        flag = m.find();
        if(flag){
            return true;
        }
        p = Pattern.compile(emoticonsrc3);
        m = p.matcher(content);
        flag = m.find();
        if(flag){
            return true;
        }
        return result;
    }

    /**
     * 将消息表情处理变成[表情]
     */
    public static String findNotifictionEmoticon(String msg){
        HashMap<String,String> emoticons = new HashMap<>();
        String emoticonmsg = msg;
        String regxp_img = "\\[/[^\\]]+]";
        Pattern p = Pattern.compile(regxp_img);
        Matcher m = p.matcher(msg);
        boolean flag = m.find();
        while(flag) {
            String findStr = m.group();
            String emoticonstr = getEmoticonContent(findStr);
            if(ConstantModel.name_face_mapping.containsKey(emoticonstr)){
                String emoticonsrc = "[表情]";
                emoticons.put(findStr,emoticonsrc);
            }
            flag = m.find();
        }
        Iterator<String> it = emoticons.keySet().iterator();
        while(it.hasNext()){
            String replaylabel = it.next();
            String replacelabel = emoticons.get(replaylabel);
            emoticonmsg = emoticonmsg.replace(replaylabel,replacelabel);
        }
        return emoticonmsg;
    }
    public static String atoNormal(String str){
        // Removes opening anchor tags with any attributes, and closing tags, keeping the link
        // text. For example, "<a href=\"x\">hi</a>" becomes "hi".
        return str.replaceAll("<a href[^>]*>","").replaceAll("</a>","");
    }
}
