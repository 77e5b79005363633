/*
 * One shared list; CopyOnWriteArrayList lets listeners be added or removed while others iterate
 * over it, without ConcurrentModificationException.
 */
package layout;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The window-layout listeners of all activities.
 */
public final class LayoutHolder {
    public final CopyOnWriteArrayList<BiConsumerListener> listeners = new CopyOnWriteArrayList<>();
}
