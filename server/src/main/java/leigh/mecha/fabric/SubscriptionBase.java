package leigh.mecha.fabric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The subscriptions of a fabric, in the order they were made.
 */
public class SubscriptionBase<T> {
    private final List<LiteralMessageSubscription<T>> subscriptions = new CopyOnWriteArrayList<>();

    public void subscribe(LiteralMessageSubscription<T> subscription) {
        subscriptions.add(subscription);
    }

    public List<LiteralMessageSubscription<T>> getSubscriptions() {
        return subscriptions;
    }
}
