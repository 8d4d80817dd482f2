/*
 * Wraps each HTTP request Jetty passes to this handler in a new WebTransaction and sends it, on
 * the same thread, through a fabric held by this pipeline under the single "service" key. Callers
 * get the fabric from getServicePipeline(). Failures from the fabric or its receivers are turned
 * into a 500 response instead of reaching Jetty. Equality, hashing and text form depend only on
 * the fabric.
 */
package leigh.mecha.http.server;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import leigh.mecha.fabric.MessageFabric;
import leigh.mecha.fabric.SynchronousFabric;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public final class WebPipeline extends AbstractHandler {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(WebPipeline.class);
    
    /**
     * handle() uses this key for every request, whatever its path or method.
     */
    public static final String KEY_SERVICE = "service";
    
    /**
     * Created once per pipeline, so anything attached to it is shared by every request this
     * handler serves, on any Jetty thread.
     */
    private final MessageFabric<WebTransaction> servicePipeline = new SynchronousFabric<>();
    
    public MessageFabric<WebTransaction> getServicePipeline() { return servicePipeline; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebPipeline that = (WebPipeline) o;

        // Two pipelines are equal only when their fabrics are equal.
        return servicePipeline != null ? servicePipeline.equals(that.servicePipeline) :
                that.servicePipeline == null;
    }

    @Override
    public int hashCode() {
        return servicePipeline != null ? servicePipeline.hashCode() : 0;
    }
    
    @Override
    public String toString() {
        return "WebPipeline{" +
                "servicePipeline=" + servicePipeline +
                '}';
    }
    
    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest httpServletRequest,
                       HttpServletResponse httpServletResponse) throws IOException, ServletException {
        
        // A fresh transaction for each call, with its prefix left unset.
        WebTransaction wr = new WebTransaction(baseRequest, httpServletRequest, httpServletResponse);
        
        logger.debug("handle(): Received web request: {}", wr);
        
        // Anything a receiver throws, including Errors, stops here and becomes a 500 unless the response is
        // committed, so handle() never passes a failure back to Jetty.
        try {
            servicePipeline.send(KEY_SERVICE, wr);
        }
        catch (Throwable e) {
            // The receiver's failure is logged only at debug level.
            logger.debug("Handler threw", e);
            try {
                httpServletResponse.sendError(500);
            }
            catch (IOException | IllegalStateException e1) {
                // A failed error page is logged and dropped, so handle() still returns normally.
                logger.warn("Attempted to return an error 500 page, but failed: {}", e1);
            }
        }
    }
}
