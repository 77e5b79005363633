package keyboard;

/**
 * The view that the keyboard manager redispatches unhandled key events to; HostView is the one.
 */
public interface KeyViewDelegate {
}
