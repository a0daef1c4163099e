/*
 * Delivers queued integer change types to the chat screen one at a time, each after a short delay.
 * notifyChanged adds types from any thread, and run takes them in order under the queue lock. It
 * waits, then posts each type to a Handler, which calls YhbyChangedBg on the looper of the thread
 * that built this object. stopYhby ends both the wait and the loop.
 */
package com.evlenor.ecloud.service;

import android.os.Handler;
import android.os.Message;

import com.evlenor.ecloud.ui.ChatScreen;

import java.util.Vector;

public class YhbyChangeBg extends Thread {
	private Vector<Integer> queue = new Vector<Integer>();
	private ChatScreen screen;
	private boolean isRunning = true;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			screen.YhbyChangedBg(msg.what);
		}
	};

	public YhbyChangeBg(ChatScreen screen) {
		super();
		this.screen = screen;
	}

	@Override
	public void run() {
		while (isRunning) {
			synchronized (queue) {
				if (queue.isEmpty()) {
					if (!isRunning)
						return;
					try {
						queue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (!queue.isEmpty()) {
					// Type 1 is held for 800 ms before delivery, and every other type for 500 ms.
					Integer types = queue.remove(0);
					if (types == 1 || types == 1) {
						try {
							pause(800L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						try {
							pause(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					handler.sendEmptyMessage(types);
				} else {
					// Waking with an empty queue ends the thread for good, so it cannot be
					// restarted.
					isRunning = false;
					return;
				}
			}
		}

	}

	/**
	 * Must be called while holding the queue lock, because wait gives up that lock so
	 * notifyChanged can still add types. A notify from a new type wakes it early, but left is
	 * recomputed from end, so the full delay is still served. Clearing isRunning cuts the delay
	 * short.
	 */
	private void pause(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		long left = ms;
		while (isRunning && left > 0) {
			queue.wait(left);
			left = end - System.currentTimeMillis();
		}
	}

	public void notifyChanged(int types) {
		synchronized (queue) {
			queue.add(types);
			queue.notify();
		}
	}

	public void stopYhby() {
		synchronized (queue) {
			isRunning = false;
			queue.notifyAll();
		}
	}

}
