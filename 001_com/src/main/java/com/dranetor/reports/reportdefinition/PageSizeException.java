/*
 * A runtime exception type that only forwards its message id, class name, resource factory and
 * message text to its base class.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalRuntimeException;

public class PageSizeException extends CrystalRuntimeException {

    
    public PageSizeException(String messageID, String className, CrystalResourcesFactory messageFactory, String messageText){
        super(messageID, className, messageFactory, messageText);
    }
}
