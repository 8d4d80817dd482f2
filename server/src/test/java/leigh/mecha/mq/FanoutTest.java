/*
 * Checks that each queue from createQueue gets, in order, only the items written between its
 * creation and its close, and that reading a drained queue gives null after roughly
 * Queue.READ_WAIT_MS.
 */
package leigh.mecha.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class FanoutTest {
    @Test
    void queueGetsItemsWrittenWhileOpenAndNullWhenNoneComes() throws InterruptedException {
        Fanout<String> fanout = new Fanout<>();
        Queue<String> first = fanout.createQueue();
        fanout.write("a");
        Queue<String> second = fanout.createQueue();
        fanout.write("b");
        second.close();
        fanout.write("c");
        assertEquals("a", first.read());
        assertEquals("b", first.read());
        assertEquals("c", first.read());
        // second was created after "a" and closed before "c", so it holds only "b".
        assertEquals("b", second.read());
        long start = System.nanoTime();
        assertNull(second.read());
        assertEquals(Queue.READ_WAIT_MS, (System.nanoTime() - start) / 1_000_000, 1000);
    }
}
