/*
 * Uploads a local file over a raw socket by writing HTTP/1.1 requests by hand on a background
 * thread that upload starts. A GET to the token endpoint returns JSON with result, token and
 * uploadsize. If the server already holds the whole file, that token is reported at once;
 * otherwise a POST sends the remaining bytes from that offset and the token in the second JSON
 * reply is reported. Progress and outcome go through UploadListener. The worker and cancel share
 * the socket and stream fields: cancel closes them from another thread to unblock the worker, and
 * the worker's finally block closes them again.
 */
package com.evlenor.ecloud.utils;

import android.content.Context;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.http.profile.ProfileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public final class FileUploader {

	private final UploadListener listener;
	/**
	 * Volatile because cancel reads and closes it from a thread other than the upload thread.
	 */
	private volatile Socket socket = null;
	private volatile boolean cancelled = false;
	/**
	 * The file, response and request streams are held in fields so that cancel can close them
	 * while the worker is blocked on them.
	 */
	private InputStream fs = null;
	private InputStream is = null;
	private OutputStream out = null;
	private Thread uploadThread;
	/**
     * 上传类型：2 走文件上传地址，其余走图片上传地址
     */
	private int fileType = 0;
	private Context context;

	/**
	 *
	 * @param listener
	 *            上传状态回调接口
	 * @param uploadType
	 *            上传类型
	 * @param context
	 *            上下文对象
	 */
	public FileUploader(UploadListener listener, int uploadType, Context context)
	{
		this.listener = listener;
		this.context = context;
		fileType = uploadType;
	}

	/**
	 * With a nonzero contentLe it makes exactly that many reads, which is how a JSON body of known
	 * Content-Length is taken. With zero it reads up to and including a newline, stopping after
	 * 101 bytes at most, so an over-long header line comes back split. For example,
	 * "Content-Length: 57\r\n" is returned with its CRLF, which is why the blank line is matched
	 * as "\r\n". Bytes are decoded with the default charset.
	 */
	private static String readLine(InputStream is, int contentLe) throws IOException{
		ArrayList<Byte> lineByteList = new ArrayList<>();
		byte readByte;
		int total = 0;
		if(contentLe!=0){
			do{
					readByte = (byte) is.read();
					lineByteList.add(Byte.valueOf(readByte));
					total++;
			}while(total < contentLe);
		}else{
			do{
				int b = is.read();
				if(b == -1)
					throw new IOException("connection closed");
				readByte = (byte) b;
				lineByteList.add(Byte.valueOf(readByte));
			}while((lineByteList.size()<=100)&&(readByte!='\n')); //字节字节的读
		}
		byte[] tmpByteArr = new byte[lineByteList.size()];
		for (int i = 0; i < lineByteList.size(); i++)
			tmpByteArr[i] = lineByteList.get(i).byteValue();
		lineByteList.clear();
		return new String(tmpByteArr);
	}


	/**
	 * 取消上传
	 */
	public void cancel() {

		// Closing the socket and streams below makes a read or write that is blocked in the worker
		// throw, so the worker ends through its catch and finally blocks.
		cancelled = true;
		listener.onCancel();

		if(out!=null){
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(fs!=null){
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(is!=null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(socket!=null){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		uploadThread.interrupt();
	}

	/**
	 * 开始上传文件
	 * 
	 * @param params
	 *            上传相关参数，一般上传文件路径、类型等
	 * @param path
	 *            上传文件文件路径
	 */
	public void upload(final Map<String, String> params, final String path) {
		LogHelper.test("lnLog文件上传的路径："+path);
		cancelled = false;
		// 开启线程，调用http请求访问服务器进行文件上传
		uploadThread = new Thread() {
			@Override
			public void run() {
				try {
					// Only filetype "4" with a url the server reports as valid skips the upload;
					// every other case falls through to the token request.
					if(params!=null&&params.get("filetype").equals("4")){//文件已在服务器上时直接返回其地址
						String url = params.get("url");
						boolean isValid = ChatContentDownLoad.isFileValidInServer(url);
						if(isValid){
							if(!cancelled)
								listener.onSuccess(url);
							return;
						}
					}
					File file=new File(path);
					long totalSize=file.length();
					String fileName = file.getName();
					// The encoded name goes into the URL suffix, while the raw name is used in the
					// form header below.
					String newFileName = URLEncoder.encode(fileName);
					//开头结尾
					StringBuilder start=new StringBuilder();
					LogHelper.test("upload----totalSize="+totalSize/1024+"KB");
					start.append("Content-Disposition: form-data; name=\"file\"; filename=\""+file.getName()+"\"\r\n");
					start.append("Content-Type: application/octet-stream\r\n");
					start.append("\r\n");
					start.toString().getBytes();

					URL url = new URL(ECloudApp.i().GetProperURL(ProfileManager.profile().getFileUploadUrl()));
					LogHelper.test("upload="+ECloudApp.i().GetProperURL(ProfileManager.profile().getFileUploadUrl()));
					// url.getPort() is -1 when the configured URL has no explicit port, and
					// InetSocketAddress rejects that, so the upload URL must carry a port or the
					// attempt ends in onError.
					InetSocketAddress isa = new InetSocketAddress(url.getHost(), url.getPort());
					socket = new Socket();
					// Checked after the field is set so that a cancel arriving during setup stops
					// the upload before it connects.
					if(cancelled)
						return;
					socket.connect(isa, 5000);//设置连接时间，超过这个时间则认为连接失败
					socket.setTcpNoDelay(true);//数据量小可以立即传输
					socket.setSoTimeout(40000);//设置读取超时时间40s
					out = socket.getOutputStream();
					PrintStream ps;
					ps = new PrintStream(out, true, "UTF-8");

					String newUrlSuffix = "";
//根据上传类型选择上传地址，在已传递的参数上拼接文件路径等参数，发送获取上传Token的urlSuffix
					if (fileType == 2) {
						newUrlSuffix = ChatContentDownLoad.new_newUrlSuffix(path, newFileName, totalSize, 2, null);
						ps.println("GET "+ ProfileManager.profile().getFileUploadPost() + "/token/?" + newUrlSuffix + " HTTP/1.1");
					} else {
						newUrlSuffix = ChatContentDownLoad.new_newUrlSuffix(path, newFileName, totalSize, 1, null);
						ps.println("GET "+ProfileManager.profile().getImageUploadPost() + "/token/?" + newUrlSuffix + " HTTP/1.1");
					}
					//初始内容长度为0

					ps.println("Content-Length: "+String.valueOf(0));//实体数据长度
					ps.println("Host: "+ ProfileManager.profile().getUploadHost());//主机地址
					ps.println("");//空行
					String tmpStr="";
					is = socket.getInputStream();

					// Lines before the status line are skipped. A stream that closes first makes
					// readLine throw, which is reported as an error.
					while(true){
						tmpStr=readLine(is, 0);
						if(tmpStr.startsWith("HTTP/1.1"))
							break;
					}

					int len = 0;//元数据长度
					if((tmpStr.startsWith("HTTP/1.1")&&tmpStr.contains("200"))==true){
						while(true){
							tmpStr = readLine(is, 0);
							if(tmpStr.startsWith("Content-Length")){
									// For example, "Content-Length: 57\r\n" splits on ':' to "
									// 57\r\n", which trims to 57 and is then used as the body
									// length.
									len = Integer.parseInt(tmpStr.split(":")[1].trim());
							}
							if(tmpStr.equals("\r\n"))
							break;
						}
						// If no Content-Length header came, len stays 0 and the body is read as a
						// single line instead.
						String tokenJson = readLine(is, len);
						JSONObject jsonObject = new JSONObject(tokenJson);
						String result = jsonObject.getString("result");
						String token = jsonObject.getString("token");
						String strSize = jsonObject.getString("uploadsize");
						// A non-numeric uploadsize throws NumberFormatException, which ends in
						// onError.
						int uploadsize = Integer.valueOf(strSize);
						if(result.equals("success")){
								// The server already has at least totalSize bytes, so no POST is
								// sent and the token is the result.
								if(uploadsize>=totalSize){
									listener.onSuccess(token);
									return;
								}
								if(fileType==2){
									newUrlSuffix=ChatContentDownLoad.new_newUrlSuffix(path,newFileName,totalSize,2,token);
									ps.println("POST "+ProfileManager.profile().getFileUploadPost()+"/upload/?" + newUrlSuffix + " HTTP/1.1");
								}else{
									newUrlSuffix=ChatContentDownLoad.new_newUrlSuffix(path,newFileName,totalSize,1,token);
									ps.println("POST "+ProfileManager.profile().getImageUploadPost()+"/upload/?" + newUrlSuffix + " HTTP/1.1");
								}
								// Resume example: totalSize 5000 and uploadsize 2048 give a
								// Content-Length of 2952 and a Content-Offset of 2048, and 2048
								// file bytes are skipped before sending.
								ps.println("Content-Length: "+String.valueOf(totalSize-uploadsize));
							ps.println("Content-Offset: "+String.valueOf(uploadsize));
							ps.println("Host: "+ProfileManager.profile().getUploadHost());
							ps.println("");
							/* 开始上传文件 */
							fs = new FileInputStream(file);
							byte[] buf = new byte[1024];
								fs.skip(uploadsize);//直接跳到上次上传的点
							long sendcount = uploadsize;
							while ((len = fs.read(buf)) != -1) {
								//文件数据
								out.write(buf, 0, len);
					    		sendcount += len;
								// Progress counts bytes already on the server. After the first
								// 1024-byte chunk in the example above, sendcount is 3072, and
								// 3072/5000*100 = 61.44 is truncated to 61.
								listener.onTransferred((int) ((float) sendcount/(float)totalSize * 100));
				    		}
			    		out.flush();
						while(true){
							tmpStr=readLine(is, 0);
							if(tmpStr.startsWith("HTTP/1.1"))
								break;
						}
						// The reset stops the last chunk size read from the file from being taken
						// as the body length when the reply lacks Content-Length.
						len=0;//元数据长度
						if((tmpStr.startsWith("HTTP/1.1")&&tmpStr.contains("200"))==true){
							while(true){

								tmpStr=readLine(is, 0);
								if(tmpStr.startsWith("Content-Length")){
									len = Integer.parseInt(tmpStr.split(":")[1].trim());
								}
								if(tmpStr.equals("\r\n"))
									break;
							}
							String uploadJson = readLine(is, len);
							jsonObject = new JSONObject(uploadJson);
							result = jsonObject.getString("result");
							token = jsonObject.getString("token");
							if(result.equals("success")){
								listener.onSuccess(token);
							}
							else{
								DBLog.writeLoseMesage("FileUploader upload() result:"+result);
								listener.onError();
							}
						}
						else listener.onError();
		            	}
						else
							listener.onError();
					}
					else
						listener.onError();
				}catch (Exception e) {
					// Any exception lands here, including the ones caused by cancel closing the
					// streams.
					DBLog.writeLoseMesage("FileUploader Exception:" + e.getMessage());
					e.printStackTrace();
					listener.onError();
				} finally {
					// Runs on every path, including the early returns after an immediate success.
					if (out != null) {
						try {
							out.close();
						}
						catch (IOException e) {
								e.printStackTrace();
						}
					}

					if (fs != null) {
						try {
							fs.close();
						}
						catch (IOException e) {
								e.printStackTrace();
						}
					}

					if (is != null) {
						try {
							is.close();
						}
						catch (IOException e) {
								e.printStackTrace();
						}
					}

					if (socket != null) {
						try {
							socket.close();
						}
						catch (IOException e) {
								e.printStackTrace();
						}
					}
				}
			}
		};

		uploadThread.start();
	}

	/**
	 * All callbacks run on the upload thread except onCancel, which runs on the thread that calls
	 * cancel. onTransferred receives a percentage from 0 to 100.
	 */
	public interface UploadListener {
		void onSuccess(String result);
		void onError();
		void onCancel();
		void onTransferred(int progress);
	}
}
