/*
 * Declares a named, UUID-identified source of LOV objects that can be cloned, serialized to XML
 * and stored as a repository object. getLOVRowset turns an ILOVContext into rows and may throw
 * PromptingException. The locale, enterprise token and enterprise URI are given through setters
 * rather than with each request.
 */
package com.torvevia.lov;

import com.torvevia.prompting.exceptions.PromptingException;
import com.dranetor.sdk.occa.report.lib.ClonableList;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IRepositoryObject;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Locale;
import java.util.UUID;

public interface ILOVDataSource extends IXMLSerializable, IClone, IRepositoryObject
{
    UUID getUUID();
    String getName();
    void setName(String name);
    ClonableList<ILOVObject> getLOVObjects();
    ILOVObject getLOVObject(UUID lovObjectUUID);
    ILOVRowset getLOVRowset(ILOVContext ilovContext) throws PromptingException;    
    void setLocale(Locale locale);
    void setEnterpriseToken(String token); 
    String getEnterpriseURI();          
    void setEnterpriseURI(String entepriseURI);    
}
