package leigh.mecha.fabric;

public interface MessageFabric<T> {
    /**
     * Delivers the message to the subscriptions of its key; what a receiver throws reaches the sender.
     */
    void send(String key, T message) throws Throwable;

    SubscriptionBase<T> getSubscriptionBase();
}
