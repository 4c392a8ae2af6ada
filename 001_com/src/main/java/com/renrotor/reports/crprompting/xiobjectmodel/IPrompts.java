/*
 * Declares an XML-serializable, clonable list of IPrompt that can also be searched for the prompt
 * with a given UUID.
 */
package com.renrotor.reports.crprompting.xiobjectmodel;

import com.renrotor.prompting.objectmodel.common.IPrompt;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.List;
import java.util.UUID;

public interface IPrompts extends List<IPrompt>, IXMLSerializable, IClone {
    IPrompt findPrompt(UUID promptId);
}
