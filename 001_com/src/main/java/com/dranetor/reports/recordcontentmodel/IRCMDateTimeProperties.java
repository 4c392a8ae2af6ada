package com.dranetor.reports.recordcontentmodel;

import com.priterio.sdk.enums.DateTimeOrder;

/**
 * This interface is used to expose the date-time params (order and separator).
 * In general, only people doing specific rendering of date/time objects need to
 * interrogate this data.
 */
public interface IRCMDateTimeProperties {

    /**
     * Identifies the order that the date and time pieces are rendered in.
     *
     * @return one of the date/time order formats.
     */
    DateTimeOrder dateTimeOrder();

    /**
     * Identifies the string that separates the date/time pieces when
     * presented to the user.
     *
     * @return a separator string.
     */
    String separator();

}
