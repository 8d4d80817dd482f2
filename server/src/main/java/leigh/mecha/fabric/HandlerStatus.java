package leigh.mecha.fabric;

/**
 * What a receiver answers: CONTINUE lets the message go on to the next subscription, BREAK ends its delivery.
 */
public enum HandlerStatus {
    CONTINUE,
    BREAK
}
