/*
 * Sends each event to Dart as a success envelope on the event channel, with no reply expected.
 */
package messaging;

import app.printer.PrinterPlugin;

/**
 * Sends events of one stream to Dart. stream is the stream's handler, whose state is the event
 * channel (messenger, name and codec).
 */
public final class StreamSink {
    public final PrinterPlugin stream;

    public StreamSink(PrinterPlugin stream) {
        this.stream = stream;
    }

    public void success(Object event) {
        // Goes through two PrinterPlugin levels: stream.state is the channel, whose owner is the
        // Messenger, whose handle is the channel name and whose state is the codec. Each cast
        // throws ClassCastException if that wiring differs.
        PrinterPlugin channel = (PrinterPlugin) stream.state;
        ((Messenger) channel.owner).send((String) channel.handle, ((CallCodec) channel.state).encodeSuccess(event), null);
    }
}
