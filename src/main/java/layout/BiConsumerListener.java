/*
 * Pairs an activity with the consumer that receives its layouts; activity and consumer are fixed,
 * while lastLayout is mutable and starts null.
 */
package layout;

import android.app.Activity;

import windowinfo.Layout;

import java.util.function.Consumer;

/**
 * Gets the new window layouts of one activity; lastLayout is the last one given.
 */
public final class BiConsumerListener {
    public final Activity activity;
    public final Consumer<Layout> consumer;
    public Layout lastLayout;

    public BiConsumerListener(Activity activity, Consumer<Layout> consumer) {
        this.activity = activity;
        this.consumer = consumer;
    }
}
