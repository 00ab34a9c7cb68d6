package com.up72.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests off the main thread, grouped by tag, so that a screen can cancel all of its own
 * requests when it goes away.
 */
public class UP72System {

    private static UP72System instance = new UP72System();

    private final Map<String, List<Request>> requests = new HashMap<>();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "up72-request");
            thread.setDaemon(true);
            return thread;
        }
    });

    private UP72System() {
    }

    public static UP72System getInstance() {
        return instance;
    }

    /**
     * Runs the request in the background unless its tag is cancelled first.
     */
    public void execute(final String tag, final Request request) {
        synchronized (requests) {
            List<Request> list = requests.get(tag);
            if (list == null) {
                list = new ArrayList<>();
                requests.put(tag, list);
            }
            list.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!request.isCancelled()) {
                        request.run();
                    }
                } finally {
                    synchronized (requests) {
                        List<Request> list = requests.get(tag);
                        if (list != null && list.remove(request) && list.isEmpty()) {
                            requests.remove(tag);
                        }
                    }
                }
            }
        });
    }

    /**
     * Marks every pending request of the tag as cancelled: none of them reports a result.
     */
    public void cancelRequestByTag(String tag) {
        List<Request> list;
        synchronized (requests) {
            list = requests.remove(tag);
        }
        if (list != null) {
            for (Request request : list) {
                request.cancel();
            }
        }
    }

    /**
     * A request reports its result only inside {@link #publish(Runnable)}, which does nothing once
     * the request is cancelled.
     */
    public abstract static class Request implements Runnable {
        private boolean cancelled;

        public synchronized boolean isCancelled() {
            return cancelled;
        }

        synchronized void cancel() {
            cancelled = true;
        }

        protected synchronized void publish(Runnable result) {
            if (!cancelled) {
                result.run();
            }
        }
    }
}
