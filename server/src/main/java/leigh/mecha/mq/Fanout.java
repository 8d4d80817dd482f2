package leigh.mecha.mq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every item written to it to each queue that is open at that time.
 */
public class Fanout<T> {
    final List<Queue<T>> queues = new CopyOnWriteArrayList<>();

    public void write(T item) {
        for (Queue<T> queue : queues) {
            queue.items.add(item);
        }
    }

    /**
     * Returns a queue that gets every item written from now on, until it is closed.
     */
    public Queue<T> createQueue() {
        Queue<T> queue = new Queue<>(this);
        queues.add(queue);
        return queue;
    }
}
