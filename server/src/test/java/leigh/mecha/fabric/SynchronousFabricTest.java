/*
 * Checks SynchronousFabric's delivery rules with receivers that record "name:message" into the
 * shared seen list. Subscriptions match only an exact key, and they run in the order they were
 * subscribed. Delivery stops at the first BREAK. A receiver's exception propagates out of send()
 * and ends delivery. JUnit creates a new instance for each test, so seen and fabric start empty
 * every time.
 */
package leigh.mecha.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SynchronousFabricTest {
    final List<String> seen = new ArrayList<>();
    final SynchronousFabric<String> fabric = new SynchronousFabric<>();

    /**
     * Each receiver records what it got and returns the fixed answer, which lets one test mix
     * CONTINUE and BREAK.
     */
    void subscribe(String name, String key, HandlerStatus answer) {
        fabric.getSubscriptionBase().subscribe(new LiteralMessageSubscription<>(message -> {
            seen.add(name + ":" + message);
            return answer;
        }, key));
    }

    @Test
    void deliversInOrderToExactKeyUntilBreak() throws Throwable {
        subscribe("a", "service", HandlerStatus.CONTINUE);
        // "servic" is a prefix of the key but not equal to it, so b is never called.
        subscribe("b", "servic", HandlerStatus.BREAK);
        subscribe("c", "service", HandlerStatus.BREAK);
        subscribe("d", "service", HandlerStatus.CONTINUE);
        fabric.send("service", "m");
        // a continues, b does not match, c breaks, so d is never reached.
        assertEquals(List.of("a:m", "c:m"), seen);
    }

    @Test
    void receiverThrowReachesSender() {
        fabric.getSubscriptionBase().subscribe(new LiteralMessageSubscription<>(message -> {
            throw new IllegalStateException(message);
        }, "k"));
        // Subscribed after the throwing receiver, so it would record only if delivery went on past
        // the exception.
        subscribe("after", "k", HandlerStatus.CONTINUE);
        assertThrows(IllegalStateException.class, () -> fabric.send("k", "m"));
        // Empty: the throw ended delivery before "after" ran.
        assertEquals(List.of(), seen);
    }
}
