package leigh.mecha.mq;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One reader's queue on a Fanout.
 */
public class Queue<T> implements AutoCloseable {
    /**
     * How long read() waits for an item; well under the web server's 30 s idle timeout.
     */
    public static final long READ_WAIT_MS = 5000;

    final LinkedBlockingQueue<T> items = new LinkedBlockingQueue<>();
    private final Fanout<T> fanout;

    Queue(Fanout<T> fanout) {
        this.fanout = fanout;
    }

    /**
     * Returns the next item, or null when none came within READ_WAIT_MS.
     */
    public T read() throws InterruptedException {
        return items.poll(READ_WAIT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Detaches the queue from its fanout.
     */
    @Override
    public void close() {
        fanout.queues.remove(this);
    }
}
