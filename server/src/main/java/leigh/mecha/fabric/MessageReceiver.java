/*
 * The HandlerStatus a receiver returns decides whether delivery continues.
 */
package leigh.mecha.fabric;

public interface MessageReceiver<T> {
    HandlerStatus handleMessage(T message) throws Throwable;
}
