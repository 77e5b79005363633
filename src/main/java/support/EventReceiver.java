/*
 * Turns each received broadcast into one map event for a stream sink, keyed by the intent's extra
 * names.
 */
package support;

import messaging.StreamSink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Hands the extras of each broadcast it receives to the sink, as a map.
 */
public final class EventReceiver extends BroadcastReceiver {
    public final StreamSink sink;

    public EventReceiver(StreamSink sink) {
        this.sink = sink;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A fresh map for every broadcast, so an event already handed to the sink is never changed
        // by a later one.
        HashMap<String, Object> event = new HashMap<>();
        Bundle extras = intent.getExtras();
        // An intent without extras still produces one event, an empty map.
        if (extras != null) {
            for (String key : extras.keySet()) {
                event.put(key, extras.get(key));
            }
        }
        sink.success(event);
    }
}
