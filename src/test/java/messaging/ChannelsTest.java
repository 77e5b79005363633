/*
 * Covers both directions of MainActivity's messenger. The first test plays Dart on the key
 * channel, decoding each call and replying with a success or an error. It checks how
 * keyChannel.sendCommand hands those replies to a Reply. The second test plays Dart on the event
 * channel and drives listen and cancel through Launch.call. It sends app-local broadcasts that
 * should arrive as map events only while a stream is active.
 */
package messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.example.mitienda_inventory.MainActivity;

import launch.Launch;
import launch.Launch.Reply;

import support.MethodCall;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Calls from Java to Dart and the event stream to Dart, through MainActivity's messenger.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private final DefaultCallCodec codec = DefaultCallCodec.INSTANCE;
    private final List<Object> received = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void callsDartAndGetsItsResultOrError() {
        activity.messenger.dartHandlers.put(MainActivity.KEY_CHANNEL, (message, reply) -> {
            MethodCall call = codec.decodeCall(message);
            received.add(call.payload);
            // Echoes the arguments back on success; the method name fail gets an error with code
            // BAD, message refused and details 7.
            reply.send(call.payload.equals("fail") ? codec.encodeError("BAD", "refused", 7) : codec.encodeSuccess(call.host));
        });
        Reply result = new Reply();
        Reply error = new Reply();

        activity.keyChannel.sendCommand("echo", Map.of("sku", "A1"), result);
        activity.keyChannel.sendCommand("fail", null, error);
        // A null result callback is accepted, and the call still reaches Dart, as the received
        // list shows.
        activity.keyChannel.sendCommand("quiet", null, null);

        assertEquals(Map.of("sku", "A1"), result.result);
        assertEquals("BAD refused 7", error.code + " " + error.message + " " + error.details);
        assertEquals(List.of("echo", "fail", "quiet"), received);
    }

    private Reply stream(String method) throws InterruptedException {
        return Launch.call(activity, MainActivity.EVENT_CHANNEL, method, null);
    }

    private void broadcast(String sku) {
        // Targets this app's package. Idling the main looper delivers the broadcast before the
        // next step.
        activity.sendBroadcast(new Intent(MainActivity.EVENT_ACTION).putExtra("sku", sku).setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamsBroadcastsUntilCancelled() throws Exception {
        activity.messenger.dartHandlers.put(MainActivity.EVENT_CHANNEL, (message, reply) -> {
            Reply event = new Reply();
            codec.decodeEnvelope(message, event);
            received.add(event.result);
        });

        assertNull(stream("listen").code);
        broadcast("A1");
        // A second listen while already listening still succeeds, and B2 arrives only once.
        assertNull(stream("listen").code);
        broadcast("B2");
        assertNull(stream("cancel").code);
        // After cancel, C3 is not streamed; a second cancel reports that no stream is active, and
        // an unknown method gets NOT_IMPLEMENTED.
        broadcast("C3");

        assertEquals(List.of(Map.of("sku", "A1"), Map.of("sku", "B2")), received);
        assertEquals("No active stream to cancel", stream("cancel").message);
        assertEquals("NOT_IMPLEMENTED", stream("pause").code);
    }
}
