package leigh.mecha.http.server;

import java.util.Set;

import leigh.mecha.fabric.HandlerStatus;
import leigh.mecha.fabric.MessageReceiver;

/**
 * Receiver for the requests whose path starts with one of its prefixes; any other request passes on.
 */
public abstract class PrefixedHandler implements MessageReceiver<WebTransaction> {
    private final Set<String> prefixes;

    public PrefixedHandler(Set<String> prefixes) {
        this.prefixes = prefixes;
    }

    @Override
    public HandlerStatus handleMessage(WebTransaction transaction) throws Throwable {
        String path = transaction.httpServletRequest.getPathInfo();
        for (String prefix : prefixes) {
            if (path != null && path.startsWith(prefix)) {
                transaction.setPrefix(prefix);
                transaction.request.setHandled(true);
                return handlePrefixedWebRequest(transaction);
            }
        }
        return HandlerStatus.CONTINUE;
    }

    /**
     * Handles a request under one of the prefixes; getPathInfo() gives its path without the prefix.
     */
    public abstract HandlerStatus handlePrefixedWebRequest(WebTransaction transaction) throws Throwable;
}
