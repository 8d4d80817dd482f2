/*
 * Groups the Jetty request and the servlet request and response for one HTTP call, so a receiver
 * can read the request and write the reply. It also carries a settable path prefix that
 * getPathInfo() cuts from the front of the servlet path info. The prefix must be set before
 * getPathInfo() is called.
 */
package leigh.mecha.http.server;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;

/**
 * This class encapsulates an HTTP transaction.  It includes several handles into Jetty so that a user can respond.
 */
public final class WebTransaction {
    public final Request request;
    public final HttpServletRequest httpServletRequest;
    public final HttpServletResponse httpServletResponse;
    
    /**
     * Null until setPrefix() is called.
     */
    private String prefix;
    
    public WebTransaction(Request request, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        this.request = request;
        this.httpServletRequest = httpServletRequest;
        this.httpServletResponse = httpServletResponse;
    }
    
    @Override
    public String toString() {
        // Object's default class name and hash are appended after the braces.
        return "WebRequest{" +
                "request=" + request +
                ", httpServletRequest=" + httpServletRequest +
                ", httpServletResponse=" + httpServletResponse +
                "} " + super.toString();
    }
    
    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPathInfo() {
        // Drops prefix.length() characters without checking that they match. For example, path
        // info "/api/users/7" with prefix "/api" gives "/users/7". An unset prefix or null path
        // info throws NullPointerException, and a prefix longer than the path info throws
        // StringIndexOutOfBoundsException.
        return this.httpServletRequest.getPathInfo().substring(prefix.length());
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebTransaction that = (WebTransaction) o;

        // Only the three Jetty handles count, so transactions that differ only in prefix are
        // equal.
        if (httpServletRequest != null ? !httpServletRequest.equals(that.httpServletRequest) :
                that.httpServletRequest != null) return false;
        if (httpServletResponse != null ? !httpServletResponse.equals(that.httpServletResponse) :
                that.httpServletResponse != null) return false;
        return request != null ? request.equals(that.request) : that.request == null;
    }

    @Override
    public int hashCode() {
        // Same three fields as equals(), combined with the usual multiply-by-31 scheme.
        int result = request != null ? request.hashCode() : 0;
        result = 31 * result + (httpServletRequest != null ? httpServletRequest.hashCode() : 0);
        result = 31 * result + (httpServletResponse != null ? httpServletResponse.hashCode() : 0);
        return result;
    }
}
