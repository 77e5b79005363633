package io.flutter.plugin.editing;

import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

/**
 * Stand-in for the Flutter engine's input connection of a text field: d is the field's text, e
 * its editor info. d(..) moves the caret by one character, e(..) to the start (up) or end (down);
 * with shift the selection's base stays. An editor action is kept in editorAction, where the
 * engine would send it to Dart.
 */
public class InputConnectionAdaptor extends BaseInputConnection {
    public final Editable d;
    public final EditorInfo e;
    public int editorAction = -1;

    public InputConnectionAdaptor(View view, Editable text, EditorInfo editorInfo) {
        super(view, true);
        this.d = text;
        this.e = editorInfo;
    }

    @Override
    public Editable getEditable() {
        return d;
    }

    @Override
    public boolean performEditorAction(int action) {
        editorAction = action;
        return true;
    }

    public boolean d(boolean left, boolean shift) {
        int end = Selection.getSelectionEnd(d);
        return moveCaret(shift, left ? Math.max(end - 1, 0) : Math.min(end + 1, d.length()));
    }

    public boolean e(boolean up, boolean shift) {
        return moveCaret(shift, up ? 0 : d.length());
    }

    private boolean moveCaret(boolean shift, int end) {
        int start = Selection.getSelectionStart(d);
        if (start < 0) {
            return false;
        }
        setSelection(shift ? start : end, end);
        return true;
    }
}
