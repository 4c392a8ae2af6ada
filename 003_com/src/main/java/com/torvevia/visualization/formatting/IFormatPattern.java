package com.torvevia.visualization.formatting;

/**
 * A format pattern, stored in documents in its serialized form.
 */
public interface IFormatPattern {
    String getSerializedForm();
}
