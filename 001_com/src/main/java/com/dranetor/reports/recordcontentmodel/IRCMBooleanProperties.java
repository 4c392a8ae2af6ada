package com.dranetor.reports.recordcontentmodel;

import com.priterio.sdk.enums.BooleanOutputType;

/**
 * This interface is used to expose rendering hints for boolean content.
 */
public interface IRCMBooleanProperties {

    /**
     * Controls how boolean values will be rendered as strings.
     *
     * @return a boolean output type to determine the textual representation of the boolean field.
     */
    BooleanOutputType booleanOutputType();
}
