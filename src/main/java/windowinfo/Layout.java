/*
 * Value type around a Rect; equals and hashCode both go by the bounds alone, so two equal rects
 * give equal layouts with equal hashes.
 */
package windowinfo;

import android.graphics.Rect;

/**
 * A window's layout: its bounds. Equal bounds make equal layouts.
 */
public final class Layout {
    public final Rect bounds;

    public Layout(Rect bounds) {
        this.bounds = bounds;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Layout && bounds.equals(((Layout) other).bounds);
    }

    @Override
    public int hashCode() {
        return bounds.hashCode();
    }
}
