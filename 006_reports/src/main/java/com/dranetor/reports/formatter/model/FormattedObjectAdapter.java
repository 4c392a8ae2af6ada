package com.dranetor.reports.formatter.model;

import com.dranetor.reports.formatter.formatter.objectformatter.ContainerFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;

/**
 * Base for objects whose formatter is a {@link ContainerFormatter}.
 */
abstract class FormattedObjectAdapter extends ReportObject {

    /**
     * Subclasses provide the formatter through createAreaFormat.
     */
    protected FormattedObjectAdapter() {

    }

    /**
     * @return the {@link ContainerFormatter} backing this object
     */
    protected abstract ContainerFormatter createAreaFormat();

    /**
     * @return the {@link ContainerFormatter} of this object as a {@link FormattedObject}
     * @see ReportObject#getBaseFormatter()
     */
    protected FormattedObject getBaseFormatter( ) {
        // This delegates to createAreaFormat on every call, so whether the result is cached
        // depends on the subclass.
        return createAreaFormat();
    }
   
    
}
