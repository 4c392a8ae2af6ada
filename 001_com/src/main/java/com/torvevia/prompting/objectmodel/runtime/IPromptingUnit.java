package com.torvevia.prompting.objectmodel.runtime;

import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.List;
import java.util.UUID;

/**
 * A prompting unit is the metadata instance modelizing a resolve prompting request, which typically represent
 * a prompt in the interface or a reprompt request.
 * It's a unit of retrieval for resolve prompting requests, dedicated to the resolution of a specified prompt, and also
 * an unit of retrieval for the get prompts service that returns only an IPrompts object, the list of prompts definitions.
 */
public interface IPromptingUnit extends IXMLSerializable
{

    /**
     * Returns the identification of the prompting request unit
     *
     * @return the id of the unit
     */
    List<String> getID();

    /**
     * Sets the id of the prompting request unit
     *
     * @param idToSet new id to set
     */
    void setID(List<String> idToSet);

    /**
     * Method to get the name of the unit
     *
     * @return the name of the unit
     */
    String getName();

    /**
     * Method to set the name of the unit
     *
     * @param nameToSet new name to set
     */
    void setName(String nameToSet);

    /**
     * Method to get the description of the unit
     *
     * @return the description of the unit
     */
    String getDescription();

    /**
     * Method to set the description of the unit
     *
     * @param descToSet new description
     */
    void setDescription(String descToSet);

    /**
     * Returns the uuid of the LOVNetwork definition to use when resolving this prompting unit.
     * Returns null if none.
     *
     * @return the uuid of the LOVNetwork, or null
     */
    UUID getLOVNetworkUUID();

    /**
     * set the uuid of the LOVNetwork definition to use when resolving this prompting unit.
     *
     * @param uuid new uuid to use
     */
    void setLOVNetworkUUID(UUID uuid);

    /**
     * @return the list of IDs of every prompt definition required to resolve this unit. This IDs stands as
     * the prompts UUID, the first matching part of the address of the prompt definition.
     */
    List<UUID> getRequiredPromptIDs();

    /**
     * Add one required <code>IPrompt</code> to the list of <code>IPrompt</code>s required by this
     * <code>IPromptingUnit</code>.
     * @param uuid id of the prompt to add to the list
     */
    void addRequiredPromptID(UUID uuid);

}
