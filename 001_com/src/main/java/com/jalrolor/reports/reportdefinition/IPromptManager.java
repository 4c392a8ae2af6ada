package com.jalrolor.reports.reportdefinition;

import com.renrotor.lov.ILOVDataSources;
import com.renrotor.prompting.objectmodel.common.ILOVNetworks;
import com.renrotor.prompting.objectmodel.common.IPromptID;
import com.renrotor.reports.crprompting.CRPromptObjectType;
import com.renrotor.reports.crprompting.CRPromptingException;

import java.util.UUID;

public interface IPromptManager
{
	void removePrompt(IPromptID promptID) throws CRPromptingException;

	void addPrompt(IPromptID object) throws CRPromptingException;

	/**
	 * Maps a UUID to an IPromptID. removePrompt takes the IPromptID, so look it up here first.
	 */
	IPromptID getPromptID(UUID guid);

	ILOVNetworks getNetworks();

	ILOVDataSources getDataSources();

	/**
	 * The prompting object stored under the URI with the given type; null when there is none.
	 */
	Object getPromptObject(String uri, CRPromptObjectType type);

	/**
	 * The URI under which the object with this ID is stored.
	 */
	String getUriById(UUID id);
}
