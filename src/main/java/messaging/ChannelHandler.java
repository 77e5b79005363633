/*
 * One-method contract; the handler pushes its events through the sink it is given.
 */
package messaging;

/**
 * The stream handler of an event channel: starts sending events to the sink when Dart listens.
 */
public interface ChannelHandler {
    void startListening(StreamSink sink);
}
