/*
 * Exception for image retrieval failures; every constructor forwards to CrystalException, which
 * builds the message from an internal code, free-form text, a resource factory and a message code.
 */
package com.dranetor.reports.common;

import java.io.IOException;

public class ImageRetrieverException extends CrystalException {
    public ImageRetrieverException(String internalCode, String freeFormMessage, CrystalResourcesFactory factory, String messageCode) {
        super(internalCode, freeFormMessage, factory, messageCode);
    }

    public ImageRetrieverException(String internalCode, String freeFormMessage, CrystalResourcesFactory factory, String messageCode, Throwable cause) {
        super(internalCode, freeFormMessage, factory, messageCode, cause);
    }

    public ImageRetrieverException(String internalCode, String freeFormMessage, CrystalResourcesFactory factory, String messageCode, Object messageArg) {
        super(internalCode, freeFormMessage, factory, messageCode, messageArg);
    }

    public ImageRetrieverException(String internalCode, String freeFormMessage, CrystalResourcesFactory factory, String messageCode, Object messageArg, Throwable cause) {
        super(internalCode, freeFormMessage, factory, messageCode, messageArg, cause);
    }

    public ImageRetrieverException(String internalCode, String freeFormMessage, CrystalException wrappedException) {
        super(internalCode, freeFormMessage, wrappedException);
    }

    /**
     * Uses the "IOError" message code with the exception's message as argument, or its class name
     * when the message is null or empty; for example a FileNotFoundException with no message
     * yields "java.io.FileNotFoundException". The IOException is kept as the cause.
     */
    public ImageRetrieverException(String internalCode, String freeFormMessage, IOException e) {
        super(internalCode, freeFormMessage, CommonResources.getFactory(), "IOError", e.getMessage() != null && e.getMessage().length() != 0 ? e.getMessage() : e.getClass().getName(), e);
    }
}
