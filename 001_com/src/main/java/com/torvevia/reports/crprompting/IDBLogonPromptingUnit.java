package com.torvevia.reports.crprompting;

import com.torvevia.prompting.objectmodel.runtime.IPromptingUnit;

import java.util.UUID;

/**
 * Interface to a prompting unit for prompting for database logon information.
 * @see IPromptingUnit
 *
 */
public interface IDBLogonPromptingUnit extends IPromptingUnit {

	/**
	 * Enumeration of the prompt types in a database login (server, database, userId, password);
	 */
	public enum DBLogonPromptType { Server, Database, UserId, Password };
	
	/**
	 * The string to put into the prompt metadata to designate which prompt refers to which DB info.
	 */
	public static final String DBLogonPromptTypeMetadataKey = "PromptTypeKey";
	
	/**
	 * Gets the uuid of prompt that prompts for the designated enum of DBLogonPromptType
	 * @param promptType the type of DB info (Server, Database, UserID, Password) to ask for
	 * @return the uuid of the prompt that prompts the caller for that type of info. null if it doesn't exist
	 */
	public UUID getDBPromptUUID(DBLogonPromptType promptType);
}
