/*
 * Holds helpers for building and reading the JSON payloads used when sharing to moments, plus
 * network and image utilities. info2JSon builds an article post with isArticle set to 1, and
 * uploadImage builds an image post with isArticle set to 0, using the same field names. list2Json
 * and json2List form a matching encode and decode pair, as do share2Json with getShareText and
 * getShareSingleImage, each keyed by fixed field names. getHtml downloads a page through
 * readInputStream, and getImgs or getImgsToJsoup pick candidate image URLs out of a page. The
 * parsing helpers catch JSON errors and return empty or partial results instead of throwing.
 */
package com.evlenor.ecloud.im.share;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ShareUtils {
    private static final String TAG = "ShareUtils";

    // 用来保存 value 对应的 key
    public static String getKeyByValue(Map map, String value) {
        // Scans every entry and compares the value's toString form with the argument. The loop
        // does not stop on a match, so the key of the last matching entry in iteration order wins.
        // An empty string is returned when nothing matches.
        String keys = "";
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String entryValue = entry.getValue().toString();
            if (entryValue != null && entryValue.equals(value)) {
                keys = (String) entry.getKey();
            }
        }
        return keys;
    }

    /**
     * Drains the stream in 1024-byte chunks into memory and returns the whole contents as one
     * array. The input stream is closed in all cases, including when a read throws, and that
     * exception still reaches the caller.
     */
    public static byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // 创建一个Buffer字符串
        byte[] buffer = new byte[1024];
        // 每次读取的字符串长度，如果为-1，代表全部读取完毕
        int len = 0;
        // 使用输入流把数据读入buffer
        try {
            while ((len = inStream.read(buffer)) != -1) {
                // 用输出流写出buffer里的数据，中间参数代表从哪个位置开始，len代表长度
                outStream.write(buffer, 0, len);
            }
        } finally {
            // 关闭输入流
            inStream.close();
        }
        // 把outStream里的数据写入内存
        return outStream.toByteArray();

    }

    /**
     * Reports the Content-Length header in kilobytes with three decimals; for example 2048 bytes
     * gives 2048 / 1024.0 = 2.0, formatted as "2.000". An empty string is returned when an
     * IOException is caught or the connection is not HTTP, while a malformed URL is thrown to the
     * caller.
     */
    public static String getFileSize(String filePath) throws MalformedURLException {
        // 构造URL
        URL url = new URL(filePath);
        String size = "";
        HttpURLConnection con = null;
        DecimalFormat fnum = new DecimalFormat("#0.000");
        try {
            // 打开连接
            con = (HttpURLConnection) url.openConnection();
            size = (fnum.format(con.getContentLength() / 1024.0));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                // Disconnects whether or not the size was read, so the connection is released on
                // both paths.
                con.disconnect();
            }
        }
        return size;
    }

    /**
     * Builds the article share post as a JSON string. pubImages is the text of an empty JSON
     * array, "[]", and ranges and rangeName carry the chosen visibility. Returns null if any put
     * fails, so callers must allow for null.
     */
    public static String info2JSon(String userCode, String pubWordsContent, String workoID, String articleUrl, String workoFrom, String articleIconUrl, String articleTile, String articleContent, String isAnonymous,
            String data, String rangeName, int ranges) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pubUserName", userCode);
            jsonObject.put("pubWordsContent", pubWordsContent);
            jsonObject.put("pubImages", new JSONArray().toString());
            jsonObject.put("workoID", workoID);
            jsonObject.put("workoFrom", workoFrom);// 链接来源名称
            // articleUrl must not be null, because toString is called on it.
            jsonObject.put("articleUrl", articleUrl.toString());
            jsonObject.put("articleIconUrl", articleIconUrl);
            jsonObject.put("articleTitle", articleTile);
            jsonObject.put("articleContent", articleContent);
            jsonObject.put("isArticle", 1);
            jsonObject.put("isAnonymous", isAnonymous);
            jsonObject.put("pubTime", data);
            jsonObject.put("ranges", ranges);
            jsonObject.put("rangeName", rangeName);
            LogUtil.i(TAG, jsonObject.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    //长拼图list -》json
    public static String list2Json(List<String> list) {
        // Wraps the list in an object under this key, which json2List reads back. For example,
        // [a.jpg, b.jpg] becomes {"LongForShareImagesData":["a.jpg","b.jpg"]}.
        final String LongForShareImagesData = "LongForShareImagesData";
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        for (String str : list) {
            try {
                array.put(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            jsonObject.put(LongForShareImagesData, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    //长拼图json->list
    public static List<String> json2List(String imgsJson) {
        // Returns an empty list on malformed JSON or a missing key. If reading fails partway
        // through the array, the names read so far are kept.
        List<String> list = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(imgsJson);
            JSONArray array = jsonObject.getJSONArray("LongForShareImagesData");
            for (int i = 0; i < array.length(); i++) {
                String imageName = array.getString(i);
                list.add(imageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //获取分享内容(链接或文字)
    public static String share2Json(String Textcontent, String SingleImgContent) {
        // Stores the text or link and a single image name under 'TextNameUrl' and 'SingleName',
        // which are the keys getShareText and getShareSingleImage read back.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TextNameUrl", Textcontent);// 文本内容标题
            jsonObject.put("SingleName", SingleImgContent);// 分享单张图片名称
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    //获取json分享内容(链接或文字)
    public static String getShareText(String json) {
        // Falls back to an empty string when the JSON is malformed or 'TextNameUrl' is absent,
        // because getString throws for a missing key.
        String Textcontent = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            Textcontent = jsonObject.getString("TextNameUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Textcontent;
    }

    //获取json分享单张图片
    public static String getShareSingleImage(String json) {
        // Same fallback as getShareText, but for the 'SingleName' key.
        String SingleImgContent = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            SingleImgContent = jsonObject.getString("SingleName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return SingleImgContent;
    }

    //图片转base64
    public static String image2Base64(String path) {
        // Decodes the file, re-encodes it as JPEG at quality 40 to shrink it, and returns the
        // bytes as Base64 with NO_WRAP, so the result has no line breaks and fits in a single JSON
        // string. The empty string is kept only if an IOException is caught.
        Bitmap bm = ImageUtil.decodeImage(path);
        String imgstringValue = "";
        try {
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 40, bStream);
            bStream.flush();
            byte[] bytes = bStream.toByteArray();
            bStream.close();
            imgstringValue = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("ln", "转换失败");
        }
        return imgstringValue;
    }

    /**
     * Builds an image share post with the same fields as info2JSon, but with the article fields
     * empty, workoFrom fixed to 'OUTER_SHARE' and isArticle set to 0. pubImages holds the list's
     * toString text, for example "[a, b]", rather than a nested JSON array. Returns null if a put
     * fails.
     */
    public static String uploadImage(String userCode, String pubWordsContent, String isAnonymous, String data, List<String> lists, String rangeName, int ranges) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pubUserName", userCode);
            jsonObject.put("pubWordsContent", pubWordsContent);
            jsonObject.put("pubImages", lists.toString());
            jsonObject.put("workoID", "");// 版块来源
            jsonObject.put("workoFrom", "OUTER_SHARE");// 链接来源名称
            jsonObject.put("articleUrl", "");
            jsonObject.put("articleIconUrl", "");
            jsonObject.put("articleTitle", "");
            jsonObject.put("isArticle", 0);
            jsonObject.put("isAnonymous", isAnonymous);
            jsonObject.put("pubTime", data);
            jsonObject.put("ranges", ranges);
            jsonObject.put("rangeName", rangeName);
            System.out.println(jsonObject.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads the page with a GET request, giving up after 5 seconds for either connecting or
     * reading, and decodes the body as UTF-8. Any network failure is thrown to the caller. Unlike
     * the other helpers, this is an instance method.
     */
    public String getHtml(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        InputStream inStream = conn.getInputStream();
        byte[] data = readInputStream(inStream);
        String html = new String(data, "utf-8");
        return html;
    }

    //第一种：用Jsoup解析
    public List<String> getImgsToJsoup(String html) throws IOException {
        List<String> strings = new ArrayList<String>();
        // The argument is handed to Jsoup as a URL to fetch, not parsed as markup, so it must be a
        // page address.
        Document document = Jsoup.connect(html).get();
        // Selects every element that has a src attribute. abs:src resolves that attribute against
        // the page URL.
        Elements elements = document.select("[src]");
        for (Element mElement : elements) {
            //获取图片url
            if (mElement.attr("abs:src").contains("logo") || mElement.attr("abs:src").contains("jpg") || mElement.attr("abs:src").contains("png")) {
                // Collects at most three URLs. An element is added while the list holds 0, 1 or 2
                // entries, and the loop stops at the next match after that.
                if (strings.size() > 2) {
                    break;
                } else {
                    strings.add(mElement.attr("abs:src"));
                }

            }
        }
        return strings;
    }

    //第二种：正则匹配
    public List<String> getImgs(String html) {
        // 保存图片的列表
        List<String> list = new ArrayList<String>();
        List<String> list2 = new ArrayList<String>();

        Pattern pattern = Pattern.compile("http://[\\d\\w.\\/\\-\\?\\=]+");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            String imgurl = matcher.group();
            if (imgurl.contains("cms-bucket")) {
                list.add(imgurl);
            } else if (imgurl.contains("logo")) {
                list.add(imgurl);
            }else if (imgurl.contains("png")||imgurl.contains("jpg")) {
                list.add(imgurl);
            }
        }
        //匹配https开头的链接
        Pattern pattern2 = Pattern.compile("https://[\\d\\w.\\/\\-\\?\\=]+");
        Matcher matcher2 = pattern2.matcher(html);
        while (matcher2.find()) {
            String imgurl = matcher2.group();
            if (imgurl.contains("png") || imgurl.contains("jpg")) {
                list.add(imgurl);
            }
            else if (imgurl.contains("logo")) {
                list.add(imgurl);
            }
        }

        //去重
        for(String img:list){
            // Removes duplicates while keeping first-seen order; for example, [x.png, y.jpg,
            // x.png] becomes [x.png, y.jpg].
            if(!list2.contains(img)){
                list2.add(img);
            }
        }
        return list2;
    }
}
