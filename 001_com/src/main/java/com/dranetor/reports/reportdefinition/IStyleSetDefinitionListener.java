package com.dranetor.reports.reportdefinition;

/**
 * A report object that uses a style of the report's style set and is told when it changes.
 */
public interface IStyleSetDefinitionListener {
    /**
     * @return the ID of the style the listener uses, read when asked.
     */
    String getStyleID();

    /**
     * The style the listener uses changed.
     */
    void styleChanged();
}
