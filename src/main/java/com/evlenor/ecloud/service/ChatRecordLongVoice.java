/*
 * Records voice in segments of at most 60 seconds on a background thread. Each segment starts a
 * VoiceRecorder on a new temporary .amr file; when a 60-second wait runs out, the segment is
 * stopped, sent through the callback with length 60, and a fresh file is started. stopRecodeVoice
 * ends the current segment and sends it if it lasted at least 2 seconds, while close stops it and
 * deletes its file unsent. Both only act after startRecordVoice has created the thread.
 */
package com.evlenor.ecloud.service;

import com.evlenor.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 连续录音大于60s的录音处理
 * @ClassName: ChatRecordLongVoice
 */
public class ChatRecordLongVoice {

	private SendVoiceCallback voiceCallback;
	
	private File audioFile;
	private String voiceSavePath;
	private RecordVoiceThread voiceThread;
	private VoiceRecorder voiceRecorder;
	
	public interface SendVoiceCallback{
		void sendVoice(String path,int recordLen, String recordName);
	}
	
	
	public ChatRecordLongVoice(String voiceSavePath,SendVoiceCallback voiceCallback){
		this.voiceSavePath = voiceSavePath;
		this.voiceCallback = voiceCallback;
	}
	
	public void recordVoice() {
		try {
			// 创建语音文件和采样类
			File iRecAudioDir = new File(voiceSavePath);
			if (!iRecAudioDir.exists()) {
				iRecAudioDir.mkdirs();
			}
			// Gives each segment a unique file name in the directory. On IOException both fields
			// become null, which ends the thread's loop.
			audioFile = File.createTempFile("record", ".amr", iRecAudioDir);
			voiceRecorder = new VoiceRecorder(audioFile.getAbsolutePath());
			voiceRecorder.measureStart();

		} catch (IOException e) {
			audioFile = null;
			voiceRecorder = null;
			e.printStackTrace();
		}
	}
	
	public void startRecordVoice(){
		voiceThread = new RecordVoiceThread();
		voiceThread.start();
	}
	
	public void stopRecodeVoice(){
		if(voiceThread != null){
			voiceThread.stopVoice();
		}
	}
	
	/**
	 * Only drops the reference, so later stop and close calls do nothing.
	 */
	public void destory(){
		voiceThread = null;
	}
	
	/**
	 * Reads the current audioFile, so it must run before recordVoice replaces it.
	 */
	public void sendVoice(int recordLen){
		voiceCallback.sendVoice(audioFile.getAbsolutePath(), recordLen, audioFile.getName());
		
	}
	
	
	private class RecordVoiceThread extends Thread{

		private boolean isRunning = true;
		private boolean isStop = false;
		private Object object = new Object();
		private long starttime = 0;
		
		@Override
		public void run() {
			starttime = System.currentTimeMillis(); 
			recordVoice();
			while(voiceRecorder != null){
				synchronized (object) {
					try {
						// If stop or close came first, the wait is skipped and the flags are acted
						// on at once.
						if(isRunning){
							object.wait(60000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(isStop){
						voiceRecorder.measureStop();
						audioFile.delete();
						break;
						
					}else if(isRunning){
						voiceRecorder.measureStop();
						sendVoice(60);
						recordVoice();
						starttime = System.currentTimeMillis(); 
						continue;
					}else{
						// Stopping 45.7 s after start gives 45; 1.9 s gives 1, which is not sent.
						int recordLen = (int)((System.currentTimeMillis() - starttime)/1000);
						voiceRecorder.measureStop();
						if(recordLen >= 2){
							sendVoice(recordLen);
						}
						break;
					}
				}
			}
		}
		
		public void stopVoice(){
			synchronized (object) {
				isRunning = false;
				object.notify();
				
			}
		}
		
		public void close(){
			synchronized (object) {
				isRunning = false;
				isStop = true;
				object.notify();
				
			}
		}
	}


	public void close() {
		if(voiceThread != null){
			voiceThread.close();
		}
		
	}
}
