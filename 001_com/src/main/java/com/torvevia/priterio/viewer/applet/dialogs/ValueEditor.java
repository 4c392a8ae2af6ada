package com.torvevia.priterio.viewer.applet.dialogs;

import java.awt.Component;

/**
 * An editor of one parameter value in its text form. The value is null while the text is not
 * valid. Observers are told of each change and when the user commits the value.
 */
interface ValueEditor {
    String getValue();

    void setValue(String value);

    /**
     * @return 1 for a single text field, 2 for an editor of several fields
     */
    int getKind();

    Component getEditorComponent();

    void addObserver(ValueEditorListener observer);

    void removeObserver(ValueEditorListener observer);
}
