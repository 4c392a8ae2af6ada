/*
 * Declares a clonable, XML-serializable field of an LOV object: name, UUID, description,
 * qualifier, prompt value type, length and an int of attributes. getUniqueName has no matching
 * setter; LOVContext.LOVFilter.toString prints it.
 */
package com.torvevia.lov;

import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.UUID;

public interface ILOVField extends IXMLSerializable,  IClone 
{
    String getName();
    void setName(String name);
    UUID getUUID();
    void setUUID(UUID uuid);
    String getDescription();
    void setDescripiton(String descripiton);
    String getUniqueName();
    String getQualifier();
    void setQualifier(String qualifier);    
    PromptValueType getValueType();
    void setValueType(PromptValueType valueType);
    int getLength();
    void setLength(int length);    
    int getAttributes();
    void setAttributes(int attributes);
}
