/*
 * Owns one LayoutHolder, created with the binding and never replaced because the field is final.
 */
package binding;

import layout.LayoutHolder;

/**
 * What the window-layout tracker is bound to: the holder of its listeners.
 */
public final class PluginBinding {
    public final LayoutHolder layoutHolder = new LayoutHolder();
}
