package com.pelroria.meteoservislib.data;

import com.pelroria.meteoservislib.event.EventBus;
import com.pelroria.meteoservislib.event.StatusEvent;
import com.pelroria.meteoservislib.request.DataRequest;

import java.util.LinkedList;

/**
 * Runs data requests one at a time, in the order they were posted, on one worker thread started by
 * init(). Posts StatusEvent "update_started" when work begins after idle and "all_updates_finished"
 * when the queue has drained; the requests post their own per-source events.
 */
public final class DataStore extends EventBus implements Runnable {
    private Object lock = new Object();
    private LinkedList<DataRequest> queue = new LinkedList<DataRequest>();
    // the request the worker is running, or null
    private DataRequest current = null;
    // between update_started and all_updates_finished
    private boolean active = false;
    private Thread worker = null;

    public DataStore() {
        super();
    }

    public final void init() {
        worker = new Thread(this, "DataStore");
        // The worker must not keep the process alive on its own.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Appends the request to the queue.
     */
    public final void post(DataRequest request) {
        // Marked before it enters the queue, so the flag is already set when the worker can take
        // the request.
        request.setQueued(true);
        synchronized (lock) {
            queue.addLast(request);
            lock.notifyAll();
        }
    }

    /**
     * A queued request is removed; the running one is stopped through its source's clearData().
     */
    public final void cancel(DataRequest request) {
        boolean removed;
        boolean running;
        synchronized (lock) {
            // Removes only the first occurrence, so a request posted twice stays queued once.
            removed = queue.remove(request);
            running = (current == request);
        }
        if (removed) {
            request.setQueued(false);
        }
        if (running) {
            // Called outside the lock, so post and the worker are not held up while the request
            // stops.
            request.cancel();
        }
    }

    /**
     * True while a request is queued or running.
     */
    public final boolean isBusy() {
        synchronized (lock) {
            return current != null || !queue.isEmpty();
        }
    }

    @Override
    public final void run() {
        while (true) {
            DataRequest request;
            boolean starting;
            synchronized (lock) {
                // The loop rechecks after each wake-up, so a spurious wake-up or a cancel that
                // empties the queue goes back to waiting.
                while (queue.isEmpty()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the worker; requests still queued are never run.
                        return;
                    }
                }
                request = queue.removeFirst();
                current = request;
                starting = !active;
                active = true;
            }
            // Events are posted outside the lock, so listeners may post or cancel requests.
            if (starting) {
                postEvent(new StatusEvent("update_started"));
            }
            // Runs outside the lock, so post, cancel and isBusy do not wait for the request.
            request.run();
            boolean drained;
            synchronized (lock) {
                current = null;
                // A request posted while another ran keeps active set, so all_updates_finished
                // comes only once nothing is left.
                drained = queue.isEmpty();
                if (drained) {
                    active = false;
                }
            }
            if (drained) {
                postEvent(new StatusEvent("all_updates_finished"));
            }
        }
    }
}
