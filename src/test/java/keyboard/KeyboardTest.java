/*
 * Each test builds MainActivity and installs a fake Dart handler on the key channel that counts
 * messages and answers handled according to dartHandles. Key-down events are then dispatched
 * through the activity. textField attaches an InputConnectionAdaptor over an Editable and marks
 * the input method as accepting text, so a key Dart leaves unhandled lands in that field. The
 * tests check where each key ends up: in the text, the caret, the editor action or a focused child
 * view.
 */
package keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.example.mitienda_inventory.MainActivity;

import messaging.DefaultCallCodec;

import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import io.flutter.plugin.editing.InputConnectionAdaptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Key events sent to MainActivity as Android does, with Dart answering on the key channel.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private MainActivity activity;
    private boolean dartHandles;
    private int sentToDart;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each dispatched key reaches this handler once, and the handled flag in the reply decides
        // whether Android goes on to process the key.
        activity.messenger.dartHandlers.put(MainActivity.KEY_CHANNEL, (message, reply) -> {
            sentToDart++;
            reply.send(DefaultCallCodec.INSTANCE.encodeSuccess(Map.of("handled", dartHandles)));
        });
        // Runs whatever setup posted to the main looper before any key is pressed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Editable textField(String text, int start, int end, int inputType) {
        Editable editable = Editable.Factory.getInstance().newEditable(text);
        // start may exceed end: the selection keeps its base at start and its moving end at end.
        Selection.setSelection(editable, start, end);
        EditorInfo info = new EditorInfo();
        info.inputType = inputType;
        info.imeOptions = EditorInfo.IME_ACTION_DONE;
        activity.view.textInputPlugin.j = new InputConnectionAdaptor(activity.view, editable, info);
        activity.view.textInputPlugin.b.acceptingText = true;
        return editable;
    }

    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void unhandledKeysEditTheTextField() {
        // Selecting from 4 back to 1 covers hel, so typing x turns shelf into sxf with the caret
        // at 2. Left then moves the caret to 1, and down moves it to the end, 3.
        Editable text = textField("shelf", 4, 1, EditorInfo.TYPE_CLASS_TEXT);

        press(KeyEvent.KEYCODE_X);
        assertEquals("sxf", text.toString());
        assertEquals(2, Selection.getSelectionEnd(text));
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, Selection.getSelectionStart(text));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(3, Selection.getSelectionStart(text));
        // Enter performs the field's IME action, DONE, and inserts no newline, so the text stays
        // sxf.
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals(EditorInfo.IME_ACTION_DONE, activity.view.textInputPlugin.j.editorAction);
        assertEquals("sxf", text.toString());
        // All four keys went to Dart first, and Dart left each one unhandled.
        assertEquals(4, sentToDart);
    }

    @Test
    public void handledKeyIsLeftAlone() {
        Editable text = textField("shelf", 0, 0, EditorInfo.TYPE_CLASS_TEXT);
        // Dart claims the key, so the field never sees it.
        dartHandles = true;

        press(KeyEvent.KEYCODE_X);

        assertEquals("shelf", text.toString());
        assertEquals(1, sentToDart);
    }

    @Test
    public void unhandledKeyWithoutTextFieldGoesBackToViewsOnce() {
        int[] keysSeen = {0};
        View child = new View(activity);
        child.setFocusable(true);
        // The listener counts every call and returns true; a count of 1 shows that an unhandled
        // key goes back to the views just once.
        child.setOnKeyListener((view, keyCode, event) -> ++keysSeen[0] > 0);
        activity.view.addView(child, 10, 10);
        child.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();

        press(KeyEvent.KEYCODE_X);

        assertEquals(1, keysSeen[0]);
        assertEquals(1, sentToDart);
    }
}
