/*
 * Declares an LOV object: a named, UUID-identified set of fields with its filter type and the
 * UUIDs it depends on. The static variant also exposes rows as prompt value lists, added one at a
 * time or all removed.
 */
package com.torvevia.lov;

import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.List;
import java.util.UUID;

public interface ILOVObject extends IXMLSerializable, IClone 
{
    public interface IStaticLOVObject extends ILOVObject
    {
        List <IPromptValue.IPromptValueList> getRows();
        void addRow(IPromptValue.IPromptValueList row);
        void removeRows();
    }
    
    String getName();
    List<ILOVField> getFields();
    ILOVContext.FilterType getFilterType();
    UUID getUUID();
    List<UUID> getDependentUUIDs();
}
