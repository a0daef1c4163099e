/*
 * Calls communicationService.keepAlive about once every 60 seconds until stopAlive is called.
 */
package com.evlenor.ecloud.service;

/**
 * 类名称：AliveThread
 * 类描述：后台服务通信线程
 * */
public class AliveThread extends Thread {
	private boolean isRunning = true;
	private Object object = new Object();
	private CommunicationService communicationService;

	public AliveThread(CommunicationService communicationService) {
		this.communicationService = communicationService;
	}

	@Override
	public void run() {
		while (isRunning) {
			synchronized (object) {
				try {
					object.wait(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// stopAlive sets the flag and notifies under the same lock, which wakes the wait
				// early; this check then skips a final keepAlive.
				if (isRunning) {
					communicationService.keepAlive();
				}
			}
		}
	}

	public void stopAlive() {
		synchronized (object) {
			isRunning = false;
			object.notify();
		}
	}
}
