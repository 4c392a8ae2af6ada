/*
 * A data engine failure carrying a localizable message. Each of the five constructors passes its
 * arguments unchanged to LocalizableException. The first four take a message catalog and developer
 * details, optionally with a details object and a nested cause. The last copies another
 * LocalizableException.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.LocalizableException;
import com.dranetor.reports.common.MessageCatalog;

public class DataEngineException extends LocalizableException {

	public DataEngineException(MessageCatalog catalog, String devdetails) {
        super(catalog, devdetails);
    }

    public DataEngineException(MessageCatalog catalog, String devdetails,
            Throwable nestedframe) {
        super(catalog, devdetails, nestedframe);
    }

    public DataEngineException(MessageCatalog catalog, String devdetails,
                               Object details) {
        super(catalog, devdetails, details);
    }

    public DataEngineException(MessageCatalog catalog, String devdetails,
                               Object details, Throwable nestedframe) {
        super(catalog, devdetails, details, nestedframe);
    }

    public DataEngineException(LocalizableException other) {
        super(other);
    }
}
