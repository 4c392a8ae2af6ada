/*
 * Declares a list-of-values type that can be XML-serialized and cloned, and that supplies metadata
 * and cursors over its rows.
 */
package com.torvevia.reports.crprompting;

import com.torvevia.lov.ILOVCursor;
import com.torvevia.lov.ILOVInfo;
import com.torvevia.lov.ILOVRowsetDescription;
import com.torvevia.prompting.exceptions.PromptingException;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;

public interface ICursorLOV extends CRPromptFactory.RSInfoForLOV.IContainer, IXMLSerializable,IClone {
    public ILOVInfo.ILOVMetadata getLOVMetadata();
    /**
     * Callers must handle a FetchLOVException when the requested rowset cannot be fetched.
     */
    public ILOVCursor getCursor(ILOVRowsetDescription rowsetDescription) throws PromptingException.FetchLOVException;
}
