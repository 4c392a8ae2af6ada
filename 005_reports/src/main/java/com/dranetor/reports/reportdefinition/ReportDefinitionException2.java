package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.LocalizableException;
import com.dranetor.reports.common.MessageCatalog;

/**
 *
 * Localizable exception of the report definition
 *
 */
public class ReportDefinitionException2 extends LocalizableException
{

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Constructor
     *
     * @param messageCatalog The MessageCatalog where the message id for this exception
     * 						 is located
     * @param messageID The message id to look-up in the catalog
     */
    public ReportDefinitionException2(MessageCatalog messageCatalog, String messageID)
    {
        // The message text is looked up in the catalog by messageID; this class resolves nothing
        // itself.
        super(messageCatalog, messageID);
    }

    /**
     * Constructor
     *
     * @param messageCatalog The MessageCatalog where the message id for this exception
     * 						 is located
     * @param messageID The message id to look-up in the catalog
     * @param throwable The inner exception if this exception is wrapping another exception
     */
    public ReportDefinitionException2(MessageCatalog messageCatalog, String messageID, Throwable throwable)
    {
        // Same as the two-argument form, with throwable handed on as the inner exception.
        super(messageCatalog, messageID, throwable);
    }

    /**
     * Constructor
     *
     * @param messageCatalog The MessageCatalog where the message id for this exception
     * 						 is located
     * @param messageID The message id to look-up in the catalog
     * @param arg A parameter to be inserted into the message text during localization
     */
    public ReportDefinitionException2(MessageCatalog messageCatalog, String messageID, Object arg)
    {
        // arg is handed to LocalizableException for insertion into the message text.
        super(messageCatalog, messageID, arg);
    }

    /**
     * Constructor
     *
     * @param messageCatalog The MessageCatalog where the message id for this exception
     * 						 is located
     * @param messageID The message id to look-up in the catalog
     * @param arg A parameter to be inserted into the message text during localization
     * @param throwable The inner exception if this exception is wrapping another exception
     */
    public ReportDefinitionException2(MessageCatalog messageCatalog, String messageID, Object arg, Throwable throwable)
    {
        super(messageCatalog, messageID, arg, throwable);
    }

    /**
     *
     * @param parent
     */
    public ReportDefinitionException2(LocalizableException parent)
    {
        // Builds this exception from an existing LocalizableException. What is taken over from
        // parent is decided by LocalizableException.
        super(parent);
    }

}
