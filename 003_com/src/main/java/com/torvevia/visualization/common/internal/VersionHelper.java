/*
 * Builds the current and serialized document versions as VisuVersion objects. The structure part
 * of the current version comes from a properties file, which is read once from the class path when
 * the class is initialized. The content part comes from the caller and defaults to "0.0". Both
 * versions are logged on construction and are only read back afterwards.
 */
package com.torvevia.visualization.common.internal;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Cette classe définit la version du document. 
 * 
 */
public class VersionHelper
{
	private static final ILogger LOGGER = LoggerManager.getLogger( VersionHelper.class.getName() );

	private VisuVersion currentVersion_;
	private VisuVersion serializedVersion_;

	/**
	 * Loaded in the static initializer, so an IOException from the resource surfaces as a
	 * VisualizationInternalException during class initialization.
	 */
	private static Properties propertiesVersion = getVersionProperties();


	public static VisuVersion getCurrentVersion( String xmlContentCurrentVersion )
	{
		String majorXmlStructure =propertiesVersion.getProperty( "majorXmlStructure" );
		String minorXmlStructure =propertiesVersion.getProperty( "minorXmlStructure" );

		String version = majorXmlStructure + "." + minorXmlStructure + ".";
		version = version + ( xmlContentCurrentVersion == null ? "0.0" : xmlContentCurrentVersion );
		return new VisuVersion( version );
	}


	/**
	 * Cree un objet de type VersionHelper initialisé avec la version définie dans le document
	 * 
	 * @param  xmlContentCurrentVersion un String
	 * @param  serializedVersion la version du document sérialisé
	 */
	public VersionHelper( String xmlContentCurrentVersion, String serializedVersion )
	{
		currentVersion_ = getCurrentVersion(xmlContentCurrentVersion);
		// VisuVersion replaces a null or unparsable string with its first version, so no check is
		// needed here.
		serializedVersion_= new VisuVersion( serializedVersion );

		LOGGER.info( "Current Version :" + currentVersion_ );
		LOGGER.info( "Serialized Version :" + serializedVersion );

	}

	/**
	 * Renvoie la version courante
	 */
	public VisuVersion getCurrentVersion()
	{
		return currentVersion_;
	}

	/**
	 * Renvoie la version du document sérialisé
	 */
	public VisuVersion getSerializedVersion()
	{
		return serializedVersion_;
	}

	private static Properties getVersionProperties( )
	{
		Properties props = new Properties();
		String versionFile = "com/torvevia/visualization/resources/cvomversion.properties";

		// Resolved through the class loader, so the path is taken from the class path root and has
		// no leading slash.
		URL url = VersionHelper.class.getClassLoader().getResource( versionFile );

		InputStream is;
		try
		{
			is = url.openStream();
			props.load(is);
			is.close();
		}
		catch ( IOException ioe )
		{
			throw new VisualizationInternalException(ioe);

		}
		return props;


	}
}
