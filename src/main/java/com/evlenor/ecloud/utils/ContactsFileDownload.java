/*
 * Downloads one contact data file in the background and streams its records to a listener. The
 * type chosen at construction (1 department, 2 user-department, 3 user) picks the URL and password
 * from the ContactAck and decides which record parser runs. The DownloaderTask thread fetches the
 * file into FileHelper.ecloud_root. It then passes that file and the password to FileHelper's
 * decrypt step and reads the result line by line, handing parsed records to the listener in
 * batches. After the batches it makes one final call with null. Every listener callback runs on
 * the download thread, not on the caller's thread.
 */
package com.evlenor.ecloud.utils;

import android.content.Context;
import android.content.res.Resources;

import com.evlenor.ecloud.model.ChangeEmployee;
import com.evlenor.ecloud.model.ContactAck;
import com.evlenor.ecloud.model.DeptInfo;
import com.evlenor.ecloud.model.UserDept;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ContactsFileDownload {

    public interface DownloadListener {
        void onError();
        void onComplete();
        void onDeptData(ArrayList<DeptInfo> depts);
        void onDeptUserData(ArrayList<UserDept> userDepts);
        void onUserData(ArrayList<ChangeEmployee> users);
        void onCopySuccess();
        void onCopyFailure();
        void onTransferred(int percent);
    }

    private Context context;
    private DownloadListener listener;
    /**
     * Set once in the constructor. It is read by the constructor, download, parseFile and
     * parseLine, so all of them agree on which record format and callback to use.
     */
    private int type;//1、部门 2、员工部门 3、员工
    private String urlpath;
    private String password;
    private ArrayList<DeptInfo> depts = new ArrayList<DeptInfo>();
    private ArrayList<UserDept> userDepts = new ArrayList<UserDept>();
    private ArrayList<ChangeEmployee> users = new ArrayList<ChangeEmployee>();
    private DownloaderTask downloaderTask;
    private String fileName;
    private ContactAck contactAck;

    /**
     * type must be 1, 2 or 3, and the chosen path must contain a "." after its last "/". Otherwise
     * urlpath stays null or the substring call throws.
     */
    public ContactsFileDownload(Context context, DownloadListener listener, int type,ContactAck ack) {
        super();
        this.context = context;
        this.listener = listener;
        this.contactAck = ack;
        this.type = type;
        if(type ==1){
            urlpath = contactAck.pathDept;
            password = contactAck.psdDept;
        }else if(type == 2){
            urlpath = contactAck.pathDeptUser;
            password = contactAck.psdDeptUser;
        }else if(type ==3){
            urlpath = contactAck.pathUser;
            password = contactAck.psdUser;
        }
        // The base name of the URL without its extension is the name of the file that parseFile
        // opens. For example, ".../dir/dept.zip" gives "dept".
        fileName = urlpath.substring(urlpath.lastIndexOf("/")+1);
        fileName = fileName.substring(0,fileName.lastIndexOf("."));
    }

    /**
     * Each call starts a new thread, and every thread shares this object's lists and fields.
     */
    public void startDownload() {
        downloaderTask = new DownloaderTask();
        downloaderTask.start();
    }

    private class DownloaderTask extends Thread {
        private boolean isOk = false;
        public DownloaderTask() {

        }
        /**
         * Parsing happens only after a successful download. A NotFoundException from the decrypt
         * step reports onCopyFailure, but parseFile still runs afterward.
         */
        public void run() {
            download();
            if (!isOk) {
                return;
            }
            try {

                // The downloaded file is named after the type number, for example ecloud_root +
                // "1". parseFile then opens ecloud_root + fileName, so the decrypt step must leave
                // a file with that name in the root folder.
                FileHelper.DecrypttWithPsw(FileHelper.ecloud_root + type , FileHelper.ecloud_root,  password);

            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
                listener.onCopyFailure();
            }
                    parseFile();
        }

        /**
         * Reads the file in 1024-char chunks through the platform default charset. Text carried
         * over from the previous chunk is kept in partStr until a newline completes a line. A
         * final line with no trailing newline is never parsed. Read errors are only printed, with
         * no listener callback. The file is deleted only when parsing succeeds.
         */
        public void parseFile(){
            InputStream fs = null;
            File file = new File(FileHelper.ecloud_root + fileName);
            // 以字节流方式读取数据
            try {
                fs = new FileInputStream(file);
                Reader reader = new InputStreamReader(fs);
                char[] buf = new char[1024];
                int len = reader.read(buf);
                String partStr = len > 0 ? new String(buf,0,len) : "";
                // Drops everything up to and including the first newline, so the file's first line
                // is never parsed as a record.
                partStr = partStr.substring(partStr.indexOf("\n")+1);
                while(partStr.contains("\n")){
                    // split("\n")[0] is the text before the first newline. The substring after it
                    // keeps the rest for the next pass.
                    String lineStr = partStr.split("\n")[0];
                    partStr=  partStr.substring(partStr.indexOf("\n")+1);
                    parseLine(lineStr);
                }
                while (  (len = reader.read(buf)) != -1 ) {
                    String str = new String(buf,0,len);
                    partStr = partStr + str;
                    while(partStr.contains("\n")){
                        String lineStr = partStr.split("\n")[0];
                        partStr=  partStr.substring(partStr.indexOf("\n")+1);
                        parseLine(lineStr);
                    }
                }
                
                // The last partial batch is sent only if it is non-empty. The null call that
                // always follows lets the listener tell that the stream has ended.
                if(type == 1){
                	if(depts.size()>0){
                		listener.onDeptData(depts);
                	}
                	listener.onDeptData(null);
                }else if(type == 2){
                	if(userDepts.size()>0){
                		listener.onDeptUserData(userDepts);
                	}
                	listener.onDeptUserData(null);
                }else if(type ==3){
                	if(users.size()>0){
                		listener.onUserData(users);
                	}
                	listener.onUserData(null);
                }
                file.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }

        /**
         * Lines shorter than 8 characters are ignored. Fields are separated by "|". split drops
         * trailing empty strings, so a record that ends in empty fields yields a shorter array.
         * Fields that are not numbers make Integer.parseInt throw, and that exception is not
         * caught by parseFile.
         */
        private void parseLine(String line){
            String s= line.replace("\n", "");
            if(s.length()<8){
                return;
            }
            
            s= s.replace("|", "\n");
            s= s+"\n";
            String[] parts = s.split("\n");
            if(type == 1){
                DeptInfo dept = new DeptInfo();
                dept.setDeptid(Integer.parseInt(parts[0]));
                dept.setParentid(Integer.parseInt(parts[1]));
                dept.setDeptname(parts[2]);
                dept.setDeptname_en(parts[3]);
                dept.setEdittype(Integer.parseInt(parts[4]));
                dept.setSequence(Integer.parseInt(parts[5]));
                dept.setDeptphone(parts[6]);
                dept.setUpdatetime(Integer.parseInt(parts[7]));
                depts.add(dept);
                // The check is > 20, so each mid-stream callback carries 21 records. A fresh list
                // is then started, so the listener may keep the one it was given.
                if(depts.size()>20){
                    listener.onDeptData(depts);
                    depts = new ArrayList<DeptInfo>();
                }
            }else if(type == 2){
                UserDept  userDept = new UserDept();
                userDept.setDeptid(Integer.parseInt(parts[0]));
                userDept.setUserid(Integer.parseInt(parts[1]));
                userDept.setUsercode(parts[2]);
                userDept.setUsername(parts[3]);
                userDept.setUsernameEn(parts[4]);

                userDept.setSex(Integer.parseInt(parts[5]));
                userDept.setSort(Integer.parseInt(parts[6]));
                userDept.setUpdatetype(Integer.parseInt(parts[7]));
                userDept.setUpdateTime(Integer.parseInt(parts[8]));
                userDept.setRankid(Integer.parseInt(parts[9]));
                userDept.setWorkid(Integer.parseInt(parts[10]));
                userDept.setAreaid(Integer.parseInt(parts[11]));
                // The logo field is optional. When it is missing or empty, parts has only 12
                // entries and the logo URL is set to "".
                if(parts.length>12){
                    userDept.setLogourl(parts[12]);
                }else{
                    userDept.setLogourl("");
                }
                userDepts.add(userDept);
                if(userDepts.size()>20){
                    listener.onDeptUserData(userDepts);
                    userDepts = new ArrayList<UserDept>();
                }
            }else if(type ==3){
                // Only the user id (field 0) and the update type (field 15) are kept, so a user
                // line needs at least 16 non-trailing-empty fields.
                ChangeEmployee user = new ChangeEmployee();
                user.setUserid(Integer.parseInt(parts[0]));
                user.setUpdateType(Integer.parseInt(parts[15]));
                users.add(user);
                if(users.size()>20){
                    listener.onUserData(users);
                    users = new ArrayList<ChangeEmployee>();
                }
            }
        }

        /**
         * Saves the response to "<type>_part" and renames it to "<type>" only after the whole body
         * has been written. Any earlier "<type>" file is deleted first. It reports onComplete or
         * onError exactly once per path taken, and any exception turns into onError.
         */
        private void download() {
            try {
                String fileHttp = urlpath;
                String savePath = FileHelper.ecloud_root;
                String tempName =  type +"_part";
                String fileName ="" + type;
                File tempFile = new File(savePath + tempName);
                File saveFile = new File(savePath + fileName);
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                File file = new File(savePath);
                if(!file.exists()){
                    file.mkdirs();
                }
                URL url = new URL(fileHttp);
                HttpURLConnection http = null;
                // With times starting at 1, the loop makes exactly one attempt. A non-200 response
                // uses it up, and the loop then ends with isOk false.
                int times = 1;// 错误重新尝试。
                isOk = false;
                while (times > 0) {
                    times--;
                    http = (HttpURLConnection) url.openConnection();
                    // setFollowRedirects is static in HttpURLConnection, so it turns off redirect
                    // following for every connection created afterward in the process, not just
                    // this one.
                    HttpURLConnection.setFollowRedirects(false);
                    http.setConnectTimeout(10 * 1000);
                    http.setReadTimeout(30 * 1000);
                    http.setRequestMethod("GET");
                    http.setRequestProperty("Accept", "*/*");
                    http.setRequestProperty("Accept-Language", "zh-CN");
                    http.setRequestProperty("Charset", "UTF-8");
                    http.setRequestProperty("Connection", "close");
                    http.connect();
                    if (http.getResponseCode() != 200) {
                        isOk = false;
                        continue;
                    }

                    int fileSize = http.getContentLength();
                    InputStream inStream = http.getInputStream();
                    byte[] buffer = new byte[1024];
                    FileOutputStream fos = null;
                    int offset = 0;
                    int receive = 0;

                    float num;
                    int process;
                    try {
                        fos = new FileOutputStream(tempFile);
                        while ((offset = inStream.read(buffer, 0, 1024)) != -1) {
                            fos.write(buffer, 0, offset);

                            receive += offset; // 累计下载量
                            // For example, 512 of 2048 bytes gives 25. When the server sends no
                            // length, fileSize is -1 and no percentage is reported.
                            if (fileSize > 0) {
                                num = Float.valueOf(receive) / fileSize;
                                process = (int) (num * 100);

                                listener.onTransferred(process);
                            }
                        }
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                        inStream.close();
                        http.disconnect();
                    }

                    // The renameTo result is not checked, so isOk becomes true even if the rename
                    // does not happen.
                    tempFile.renameTo(saveFile);
                    isOk = true;
                    break;
                }

                if (http != null) {
                    http.disconnect();
                }
                if (isOk) {
                    listener.onComplete();
                } else {
                    listener.onError();
                }

            } catch (Exception ex) {
                isOk = false;
                ex.printStackTrace();
                listener.onError();
            }
        }

        /**
         * Returns the lowercased extension including the dot, for example "a.TXT" gives ".txt". A
         * name whose only dot is its first or last character returns "".
         */
        private String getExtension(String fileName) {
            String ext = "";// 扩展名
            int i = fileName.lastIndexOf('.');
            if (i > 0 && i < fileName.length() - 1) {
                ext = fileName.substring(i).toLowerCase();
            }
            return ext;
        }

        /**
         * Returns the text before the last dot, for example "dept.zip" gives "dept". It returns ""
         * when there is no dot or the dot is the first or last character.
         */
        private String getFileName(String fileName) {
            String name = "";
            int i = fileName.lastIndexOf('.');
            if (i > 0 && i < fileName.length() - 1) {
                name = fileName.substring(0, i);
            }
            return name;
        }
    }

}
