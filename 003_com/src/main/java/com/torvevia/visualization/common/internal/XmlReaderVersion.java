package com.torvevia.visualization.common.internal;

import com.torvevia.visualization.util.xml.XmlReader;

/**
 * An xml reader together with the version of the document model that reads (current version) and
 * the version the document was written with (serialized version); the bindings read through
 * getXmlReader and migrate old ids by comparing the two versions.
 */
public class XmlReaderVersion
{
	private final XmlReader xmlReader_;
	private final VisuVersion currentVersion_;
	private final VisuVersion serializedVersion_;

	public XmlReaderVersion( XmlReader xmlReader, VisuVersion currentVersion, VisuVersion serializedVersion )
	{
		xmlReader_ = xmlReader;
		currentVersion_ = currentVersion;
		serializedVersion_ = serializedVersion;
	}

	public XmlReader getXmlReader()
	{
		return xmlReader_;
	}

	public VisuVersion getCurrentVersion()
	{
		return currentVersion_;
	}

	public VisuVersion getSerializedVersion()
	{
		return serializedVersion_;
	}
}
