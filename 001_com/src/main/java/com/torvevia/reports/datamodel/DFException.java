/*
 * Data foundation error built on CrystalRuntimeException. Each constructor hands its message text,
 * ID and resource factory and name (or a wrapped CrystalException or IOException) straight to the
 * superclass, optionally with a resource argument and a cause.
 */
package com.torvevia.reports.datamodel;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalRuntimeException;

import java.io.IOException;

public class DFException extends CrystalRuntimeException {
    /**
     * Fixed serialization version; changing it stops older serialized instances from being read
     * back.
     */
    static final long serialVersionUID = 0L;

    public DFException(String messageText, String messageID, CrystalResourcesFactory resourcesFactory, String resourceName) {
        super(messageText, messageID, resourcesFactory, resourceName);
    }

    public DFException(String messageText, String messageID, CrystalResourcesFactory resourcesFactory, String resourceName, Throwable t) {
        super(messageText, messageID, resourcesFactory, resourceName, t);
    }

    public DFException(String messageText, String errorID, CrystalResourcesFactory resourcesFactory, String resourceName, Object resourceArg) {
        super(messageText, errorID, resourcesFactory, resourceName, resourceArg);
    }

    public DFException(String messageText, String errorID, CrystalResourcesFactory resourcesFactory, String resourceName, Object resourceArg, Throwable t) {
        super(messageText, errorID, resourcesFactory, resourceName, resourceArg, t);
    }

    /**
     * Wraps an existing CrystalException instead of naming a resource.
     */
    public DFException(String messageText, String errorID, CrystalException crystalException) {
        super(messageText, errorID, crystalException);
    }

    /**
     * Reports an IOException under the common resources' "IOError" entry. The exception's message
     * is the argument, or its class name (e.g. "java.io.FileNotFoundException") when the message
     * is null or empty, and the exception also becomes the cause. ioException must not be null,
     * since its message is read before the superclass runs.
     */
    public DFException(String messageText, String errorID, IOException ioException) {
        super(messageText, errorID, CommonResources.getFactory(), "IOError", ((ioException.getMessage() == null || ioException.getMessage().length() == 0) ? ioException.getClass().getName() : ioException.getMessage()), ioException);
    }
}
