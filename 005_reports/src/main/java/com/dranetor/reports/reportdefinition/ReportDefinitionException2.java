package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalRuntimeException;

/**
 *
 * Localizable exception of the report definition
 *
 */
public class ReportDefinitionException2 extends CrystalException
{

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Constructor
     *
     * @param messageCatalog The CrystalResourcesFactory where the message id for this exception
     * 						 is located
     * @param messageID The message id to look-up in the catalog
     */
    public ReportDefinitionException2(CrystalResourcesFactory messageCatalog, String messageID)
    {
        // The message text is looked up in the catalog by messageID; this class resolves nothing
        // itself.
        super(messageCatalog, messageID);
    }

    /**
     * Constructor
     *
     * @param messageCatalog The CrystalResourcesFactory where the message id for this exception
     * 						 is located
     * @param messageID The message id to look-up in the catalog
     * @param throwable The inner exception if this exception is wrapping another exception
     */
    public ReportDefinitionException2(CrystalResourcesFactory messageCatalog, String messageID, Throwable throwable)
    {
        // Same as the two-argument form, with throwable handed on as the inner exception.
        super(messageCatalog, messageID, throwable);
    }

    /**
     * Constructor
     *
     * @param messageCatalog The CrystalResourcesFactory where the message id for this exception
     * 						 is located
     * @param messageID The message id to look-up in the catalog
     * @param arg A parameter to be inserted into the message text during localization
     */
    public ReportDefinitionException2(CrystalResourcesFactory messageCatalog, String messageID, Object arg)
    {
        // arg is handed to CrystalException for insertion into the message text.
        super(messageCatalog, messageID, arg);
    }

    /**
     * Constructor
     *
     * @param messageCatalog The CrystalResourcesFactory where the message id for this exception
     * 						 is located
     * @param messageID The message id to look-up in the catalog
     * @param arg A parameter to be inserted into the message text during localization
     * @param throwable The inner exception if this exception is wrapping another exception
     */
    public ReportDefinitionException2(CrystalResourcesFactory messageCatalog, String messageID, Object arg, Throwable throwable)
    {
        super(messageCatalog, messageID, arg, throwable);
    }

    /**
     *
     * @param parent
     */
    public ReportDefinitionException2(CrystalException parent)
    {
        // Builds this exception from an existing CrystalException. What is taken over from
        // parent is decided by CrystalException.
        super(parent);
    }

    /**
     * Constructors that also carry the two component ids (error code and module) of the failure.
     */
    public ReportDefinitionException2(String rootCauseID, String debugString, CrystalResourcesFactory messageCatalog, String messageID)
    {
        super(rootCauseID, debugString, messageCatalog, messageID);
    }

    public ReportDefinitionException2(String rootCauseID, String debugString, CrystalResourcesFactory messageCatalog, String messageID, Throwable throwable)
    {
        super(rootCauseID, debugString, messageCatalog, messageID, throwable);
    }

    public ReportDefinitionException2(String rootCauseID, String debugString, CrystalResourcesFactory messageCatalog, String messageID, Object arg)
    {
        super(rootCauseID, debugString, messageCatalog, messageID, arg);
    }

    public ReportDefinitionException2(String rootCauseID, String debugString, CrystalResourcesFactory messageCatalog, String messageID, Object arg, Throwable throwable)
    {
        super(rootCauseID, debugString, messageCatalog, messageID, arg, throwable);
    }

    public ReportDefinitionException2(String rootCauseID, String debugString, CrystalException parent)
    {
        super(rootCauseID, debugString, parent);
    }

    /**
     * Wraps an unchecked exception: its resource key stands as this exception's key and the
     * exception itself as the cause.
     */
    public ReportDefinitionException2(String rootCauseID, String debugString, CrystalRuntimeException parent)
    {
        super(rootCauseID, debugString, null, parent.getResourceKey(), null, parent);
    }

}
