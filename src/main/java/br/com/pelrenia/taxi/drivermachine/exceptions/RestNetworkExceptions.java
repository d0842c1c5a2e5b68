/*
 * Gathers one exception type for each HTTP error status used. Each keeps the response body as text
 * so callers can read the server's error message. Since the base extends IOException, they can be
 * thrown from code that may only throw IOException.
 */
package br.com.pelrenia.taxi.drivermachine.exceptions;

import java.io.IOException;

/**
 * The HTTP errors RestErrorInterceptor throws, each with the answer's body.
 */
public class RestNetworkExceptions {

    /**
     * Only the message and the body are stored; callers tell the status apart by the subclass they
     * catch.
     */
    public static class RestNetworkException extends IOException {
        private final String body;

        /**
         * body may be whatever text the response carried, including an empty string.
         */
        public RestNetworkException(int code, String body, String message) {
            super(message);
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    /**
     * Every subclass fixes its status and reason phrase; callers only supply the body.
     */
    public static class BadRequest extends RestNetworkException {
        public BadRequest(String body) { super(400, body, "Bad Request"); }
    }

    public static class Unauthorized extends RestNetworkException {
        public Unauthorized(String body) { super(401, body, "Unauthorized"); }
    }

    public static class Forbidden extends RestNetworkException {
        public Forbidden(String body) { super(403, body, "Forbidden"); }
    }

    public static class NotFound extends RestNetworkException {
        public NotFound(String body) { super(404, body, "Not Found"); }
    }

    public static class MethodNotAllowed extends RestNetworkException {
        public MethodNotAllowed(String body) { super(405, body, "Method Not Allowed"); }
    }

    public static class Conflict extends RestNetworkException {
        public Conflict(String body) { super(409, body, "Conflict"); }
    }

    public static class TooManyRequestsException extends RestNetworkException {
        public TooManyRequestsException(String body) { super(429, body, "Too Many Requests"); }
    }

    public static class InternalServerError extends RestNetworkException {
        public InternalServerError(String body) { super(500, body, "Internal Server Error"); }
    }

    public static class BadGateway extends RestNetworkException {
        public BadGateway(String body) { super(502, body, "Bad Gateway"); }
    }

    public static class ServiceUnavailable extends RestNetworkException {
        public ServiceUnavailable(String body) { super(503, body, "Service Unavailable"); }
    }
}
