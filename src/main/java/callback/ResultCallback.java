/*
 * Two-outcome callback; DefaultCallCodec.decodeEnvelope and ReplyAdapter.send each invoke exactly
 * one of its methods per reply.
 */
package callback;

/**
 * Receives the result of a method call: a success value, or an error code, message and details.
 */
public interface ResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);
}
