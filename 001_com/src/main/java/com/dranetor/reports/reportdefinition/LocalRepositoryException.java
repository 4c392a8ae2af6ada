/*
 * Exception for local repository failures that carries the data SaveLoadException takes: an fmei
 * code and extra info, plus either a resource factory, a message id, an optional argument and a
 * cause, or a wrapped CrystalException. Each constructor forwards to the matching superclass
 * constructor.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.SaveLoadException;

import java.io.IOException;

public class LocalRepositoryException extends SaveLoadException
{
    public LocalRepositoryException(String fmei, String moreInfo, CrystalResourcesFactory resFactory, String messageId)
    {
        super(fmei, moreInfo, resFactory, messageId);
    }
    
    public LocalRepositoryException(String fmei, String moreInfo, CrystalResourcesFactory resFactory, String messageId, Throwable cause)
    {
        super(fmei, moreInfo, resFactory, messageId, cause);
    }

    public LocalRepositoryException(String fmei, String moreInfo, CrystalResourcesFactory resFactory, String messageId, Object option1)
    {
        super(fmei, moreInfo, resFactory, messageId, option1);
    }

    public LocalRepositoryException(String fmei, String moreInfo, CrystalResourcesFactory resFactory, String messageId, Object option1, Throwable cause)
    {
        super(fmei, moreInfo, resFactory, messageId, option1, cause);
    }

    public LocalRepositoryException(String fmei, String moreInfo, CrystalException cause)
    {
        super(fmei, moreInfo, cause);
    }

    // uses the I/O error's message, or its class name when the message is empty
    public LocalRepositoryException(String fmei, String moreInfo, IOException ioe)
    {
        // A null message counts as empty too, so an IOException built without a message passes its
        // class name, such as java.io.IOException, as the argument of "IOError" from the common
        // resource factory. The I/O error itself stays attached as the cause.
        super(fmei, moreInfo, CommonResources.getFactory(), "IOError", ((ioe.getMessage() != null) && (ioe.getMessage().length() != 0)) ? ioe.getMessage() : ioe.getClass().getName(), ioe);
    }
}
