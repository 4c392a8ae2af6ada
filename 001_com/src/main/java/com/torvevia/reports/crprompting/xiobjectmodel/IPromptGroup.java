package com.torvevia.reports.crprompting.xiobjectmodel;

import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.UUID;

/**
 * IPromptGroup defines the extra information needed for a set of related prompts.
 * This is the actual object contained in the container that can be edited.
 */
public interface IPromptGroup extends IXMLSerializable
{
    /**
     * This property gets the prompt group name.
     * 
     * @return Name of prompt group.
     */
    public String getName();

    /**
     * This property sets the prompt group name.
     * 
     * @param name Name of prompt group.
     */
    public void setName(String name);

    /**
     * This property gets the prompt group description.
     * 
     * @return Description of prompt group.
     */
    public String getDescription();

    /**
     * This property sets the prompt group description.
     * 
     * @param description Description of prompt group.
     */
    public void setDescription(String description);

    /**
     * This property gets the set of prompts to request values for.
     * 
     * @return Collection of prompts.
     */
    public IPrompts getPrompts();

    /**
     * This property sets the set of prompts to request values for.
     * 
     * @param prompts Collection of prompts.
     */
    public void setPrompts(IPrompts prompts);

    /**
     * This property gets the URI for the LOV data source.
     * 
     * @return URI for LOV data source for prompt group
     */
    public String getLOVURI();

    /**
     * This property sets the URI for the LOV data source.
     * 
     * @param lovURI URI for LOV data source for prompt group
     */
    public void setLOVURI(String lovURI);

    /**
     * This property gets the document CUID
     * 
     * @return document CUID
     */
    public UUID getCUID();
}
