package com.torvevia.priterio.viewer.applet.dialogs;

/**
 * Is told when the text of a {@link ValueEditor} changes and when its value is committed.
 */
interface ValueEditorListener {
    void valueChanged(ValueEditor editor);

    void valueValidated(ValueEditor editor);
}
