package com.torvevia.reports.crprompting.xiobjectmodel;

import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.List;
import java.util.UUID;

/**
 * IPrompts contains a list of prompts to request values for.
 */
public interface IPrompts extends List<IPrompt>, IXMLSerializable, IClone
{
    /**
     * Returns the first prompt whose UUID matches, or null when none does.
     */
    public IPrompt findPrompt(UUID promptUUID);
}
