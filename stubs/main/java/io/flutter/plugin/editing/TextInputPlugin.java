package io.flutter.plugin.editing;

/**
 * Stand-in for the Flutter engine's text-input plugin: b tells whether the input method is taking
 * text, j is the active text field's input connection (null when none).
 */
public class TextInputPlugin {
    public final InputMethod b = new InputMethod();
    public InputConnectionAdaptor j;

    public static final class InputMethod {
        public boolean acceptingText;

        public boolean isAcceptingText() {
            return acceptingText;
        }
    }
}
