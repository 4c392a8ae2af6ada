/*
 * Declares a named, XML-serializable group of prompts with a description, a LOV URI and a CUID
 * that can be read but has no setter.
 */
package com.renrotor.reports.crprompting.xiobjectmodel;

import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.UUID;

public interface IPromptGroup extends IXMLSerializable
{
    public String getName();

    public void setName(String value);

    public IPrompts getPrompts();

    public void setPrompts(IPrompts value);

    String getLOVURI();
   void setLOVURI(String value);

    UUID getCUID();

    public abstract String getDescription();
    public abstract void setDescription(String value);
}
