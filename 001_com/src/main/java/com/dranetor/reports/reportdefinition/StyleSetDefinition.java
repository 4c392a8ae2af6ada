package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The style set of a main report. Report objects that use a style register here (also those of
 * subreports, which use the main report's styles) and are told when the style set changes.
 */
public final class StyleSetDefinition {
    private final List<IStyleSetDefinitionListener> listeners = new ArrayList<IStyleSetDefinitionListener>();

    /**
     * Starts the report's style set anew. Every style may differ afterwards, so each listener
     * that uses a style is told.
     */
    public void initStyleSet() {
        for (IStyleSetDefinitionListener listener : new ArrayList<IStyleSetDefinitionListener>(this.listeners)) {
            String styleID = listener.getStyleID();
            if (styleID != null && styleID.length() != 0) {
                listener.styleChanged();
            }
        }
    }

    public void addListener(IStyleSetDefinitionListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(IStyleSetDefinitionListener listener) {
        this.listeners.remove(listener);
    }
}
