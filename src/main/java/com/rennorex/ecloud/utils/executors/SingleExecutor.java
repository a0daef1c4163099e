/*
 * Runs submitted runnables one at a time on one background thread, in the order they were queued,
 * and lets waiting entries be dropped by tag. Each call to execute appends a tagged entry to a
 * shared queue and hands the thread a drainer that polls that queue until it is empty. One drainer
 * may therefore run several entries, and later drainers may find nothing left. Cancelling edits
 * the same queue, so it only affects entries that no drainer has taken yet.
 */
package com.rennorex.ecloud.utils.executors;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class SingleExecutor {

    private LinkedBlockingQueue<RunTask> mQueue;
    private ExecutorService mService;

    public SingleExecutor() {
        mQueue = new LinkedBlockingQueue<>();
        mService = Executors.newSingleThreadExecutor();
    }

    public void execute(Runnable runnable) {
        execute(null, runnable);
    }

    public void execute(String tag, Runnable runnable) {
        mQueue.offer(new RunTask(tag, runnable));
        // Every submission adds one drainer, and drainers run in turn on the single thread, so
        // entries still run in queue order.
        mService.execute(new SingleRunnable(mQueue));
    }

    /**
     * A null tag empties the whole queue, and that is the only way to drop entries queued without
     * a tag, because tag.equals(null) is false.
     */
    public void cancel(String tag) {
        if (tag == null) {
            mQueue.clear();
        } else {
            Iterator<RunTask> iterator = mQueue.iterator();
            while (iterator.hasNext()) {
                RunTask task = iterator.next();
                if (!tag.equals(task.tag)) continue;
                try {
                    iterator.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static class RunTask {

        String tag;
        Runnable runnable;

        private RunTask(String tag, Runnable runnable) {
            this.tag = tag;
            this.runnable = runnable;
        }
    }

    private static class SingleRunnable implements Runnable {

        private LinkedBlockingQueue<RunTask> queue;

        private SingleRunnable(LinkedBlockingQueue<RunTask> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            RunTask task;
            while ((task = queue.poll()) != null) {
                task.runnable.run();
            }
        }
    }
}
