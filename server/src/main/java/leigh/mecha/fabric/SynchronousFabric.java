package leigh.mecha.fabric;

/**
 * Delivers each message on the sender's thread to the matching subscriptions, in order, until a receiver answers
 * BREAK.
 */
public class SynchronousFabric<T> implements MessageFabric<T> {
    private final SubscriptionBase<T> subscriptionBase = new SubscriptionBase<>();

    @Override
    public void send(String key, T message) throws Throwable {
        for (LiteralMessageSubscription<T> subscription : subscriptionBase.getSubscriptions()) {
            if (subscription.matches(key)
                    && subscription.getReceiver().handleMessage(message) == HandlerStatus.BREAK) {
                return;
            }
        }
    }

    @Override
    public SubscriptionBase<T> getSubscriptionBase() {
        return subscriptionBase;
    }
}
