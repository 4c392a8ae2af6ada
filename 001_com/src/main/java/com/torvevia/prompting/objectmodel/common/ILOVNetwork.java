/*
 * Declares the contract for a named, described collection of prompts that are looked up and
 * removed by UUID, bound to one LOV data source and an enterprise URI, and that can be serialized
 * to XML, cloned and stored as a repository object.
 */
package com.torvevia.prompting.objectmodel.common;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.prompting.exceptions.PromptingException;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IRepositoryObject;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.List;
import java.util.UUID;

public interface ILOVNetwork extends IXMLSerializable, IClone, IRepositoryObject
{
	public UUID getUUID();

	public String getName();

	public void setName(String name);

	public String getDescription();

	public void setDescription(String description);

	public void addPrompt(IPrompt prompt);
	
	public IPrompt getPrompt(UUID UUID);
	
	/**
	 * Unlike addPrompt, this bulk add declares a checked InvalidNetworkException, so callers must
	 * handle a list of prompts being rejected.
	 */
	public void addPrompts(List<IPrompt> prompts) throws PromptingException.InvalidNetworkException;

	public IPrompt removePrompt(UUID UUID);

	public int getNumPrompts();

	public ILOVDataSource getLOVDataSource();

	public void setLOVDataSource(ILOVDataSource dataSource);

	public String getEnterpriseURI();
		
	public void setEnterpriseURI(String URI);
	
	public boolean isHierarchical();
	
	public List<IPrompt> getAllPrompts();
	
	public boolean isValid();
	
	public void resetPromptChildren(IPrompt prompt);
}
