/*
 * decodeCall, encodeSuccess and encodeError serve calls that arrive from Dart. encodeCall and
 * decodeEnvelope serve calls sent to Dart, and StreamSink uses encodeSuccess for events.
 */
package messaging;

import callback.ResultCallback;

import support.MethodCall;

import java.nio.ByteBuffer;

/**
 * Encodes method calls and their reply envelopes.
 */
public interface CallCodec {
    ByteBuffer encodeCall(MethodCall call);

    MethodCall decodeCall(ByteBuffer message);

    ByteBuffer encodeSuccess(Object result);

    ByteBuffer encodeError(String code, String message, Object details);

    /**
     * Hands a reply envelope's result or error to the callback.
     */
    void decodeEnvelope(ByteBuffer envelope, ResultCallback callback);
}
