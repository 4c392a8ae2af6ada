/*
 * Describes a prompting unit with a title, a description, a UUID, prompt constraints and a list of
 * child unit ids, and makes it XML-serializable through IXMLSerializable.
 */
package com.renrotor.prompting.objectmodel.runtime;

import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.List;
import java.util.UUID;

public interface IPromptingUnit extends IXMLSerializable
{
	String getTitle();
	void setTitle( String title );
	String getDescription();
	void setDescription( String description );
	UUID getUnitId();
	void setUnitId( UUID id );
	IPromptingUnitPromptConstraints getPromptConstraints();
	void setPromptConstraints( IPromptingUnitPromptConstraints constraints );
	List<UUID> getChildIds();
	void addChildId( UUID id );
}
