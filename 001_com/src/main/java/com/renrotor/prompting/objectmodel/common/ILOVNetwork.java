/*
 * Contract for a named group of prompts looked up by UUID, tied to an LOV data source, an
 * enterprise URI and a description. Through IPromptID it also carries an object type and ID, and
 * it is XML-serializable and clonable. isHierarchical, getHierarchicalPrompts and isValid report
 * on how the prompts depend on one another, and each may throw PromptingException.
 */
package com.renrotor.prompting.objectmodel.common;

import com.renrotor.lov.ILOVDataSource;
import com.renrotor.prompting.exceptions.PromptingException;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public abstract interface ILOVNetwork
        extends IXMLSerializable, IClone, IPromptID {
    public abstract String getName();

    public abstract void setName(String name);

    public abstract IPrompt getPrompt(UUID promptID);

    public abstract void addPrompt(IPrompt prompt);

    public abstract IPrompt removePrompt(UUID promptID);

    public abstract Collection<IPrompt> getAllPrompts();

    public abstract int getNumPrompts();

    public abstract ILOVDataSource getLOVDataSource();

    public abstract void setLOVDataSource(ILOVDataSource lovDataSource);

    public abstract String getEnterpriseURI();

    public abstract void setEnterpriseURI(String enterpriseURI);

    public abstract String getDescription();

    public abstract void setDescription(String description);

    public abstract boolean isHierarchical()
            throws PromptingException;

    /**
     * In LOVNetwork the list starts at the prompt that requires no other and follows each
     * dependent prompt in turn.
     */
    public abstract List<IPrompt> getHierarchicalPrompts()
            throws PromptingException;

    public abstract boolean isValid()
            throws PromptingException;
}
