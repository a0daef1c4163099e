package com.evlenor.ecloud.ui;

/**
 * 
 * @info 多媒体发送的回调接口
 * 
 */
public interface MmtfScreen extends Screen {
	/**
	 * 开始上传
	 */
	public void startUpload(String path);
	
	/**
	 * 传输进度
	 */
	public void onTransferred(long size, long totalSize);

	/**
	 * 上传成功
	 */
	public void onSuccess();

	/**
	 * 上传失败
	 */
	public void onFail();
	
	/**
	 * 上传缩略图成功
	 */
	public void onUploadSuccess();
	
	/**
	 * 上传缩略图失败
	 */
	public void onUploadFail();
}
