/*
 * Provides one shared object that implements the migration callbacks the generated feed-definition
 * readers can call for each node and attribute, with the reader version, for the feed list,
 * definition, feed and data container types. Every callback has an empty body, so these calls
 * leave the generated objects unchanged.
 */
package com.torvevia.visualization.feed.definition;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.feed.definition.generated.IMigrationDataFeedsDefinition;
import com.torvevia.visualization.feed.definition.generated.XMLDataContainerDef;
import com.torvevia.visualization.feed.definition.generated.XMLDataFeedDefinition;
import com.torvevia.visualization.feed.definition.generated.XMLDataFeedDefinitionList;
import com.torvevia.visualization.feed.definition.generated.XMLFeedDef;

public final class MigrationDataFeedsDefinition implements IMigrationDataFeedsDefinition {
	/**
	 * Created eagerly when the class is loaded, so instance() always returns this same object.
	 */
	private static MigrationDataFeedsDefinition mig = new MigrationDataFeedsDefinition();

	/**
	 * A private constructor keeps instance() as the only way to obtain the migration object.
	 */
	private MigrationDataFeedsDefinition() {
		super();
	}

	public static MigrationDataFeedsDefinition instance() {
		return mig;
	}

	/**
	 * The overloads differ only in the generated type of the first argument, so the reader calls
	 * the one that matches the element it is reading.
	 */
	public void manageNode(XMLFeedDef xg, XmlReaderVersion xmlReaderVersion, String node) {
	}

	public void manageAttribute(XMLFeedDef xg, XmlReaderVersion xmlReaderVersion, String attribute,
			String value) {
	}

	public void manageNode(XMLDataFeedDefinition xg, XmlReaderVersion xmlReaderVersion, String node) {
	}

	public void manageAttribute(XMLDataFeedDefinition xg, XmlReaderVersion xmlReaderVersion, String attribute,
			String value) {
	}

	public void manageNode(XMLDataFeedDefinitionList xg, XmlReaderVersion xmlReaderVersion, String node) {
	}

	public void manageAttribute(XMLDataFeedDefinitionList xg, XmlReaderVersion xmlReaderVersion, String attribute,
			String value) {
	}

	public void manageAttribute(XMLDataContainerDef xg, XmlReaderVersion xmlReaderVersion, String attribute,
			String value) {
	}

	public void manageNode(XMLDataContainerDef xg, XmlReaderVersion xmlReaderVersion, String node) {
	}

}
