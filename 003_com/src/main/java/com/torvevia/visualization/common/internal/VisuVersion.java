package com.torvevia.visualization.common.internal;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class VisuVersion
{
	private static final ILogger LOGGER = LoggerManager.getLogger( VisuVersion.class.getName() );
	
	/**
	 * Define the first version of visualization to be able to handle the visualization version 
	 */
	public static final String FIRSTVERSION = "1.0.0.0";
	
	
	/**
	 * number of major version of xml structure
	 */
	private int majorXmlStructure_;

	/**
	 * number of minor version of xml structure
	 */
	private int minorXmlStructure_;

	/**
	 * number of major version of xml content 
	 */
	private int majorXmlContent_;


	/**
	 * number of minor version of xml content 
	 */
	private int minorXmlContent_;


	static final String DOT = ".";

	/**
	 * Cree un objet de type VisuVersion à partir d'une version de la forme a.b.c.d
	 * 
	 * @param  version un String
	 */
	public VisuVersion( String version )
	{
		int[] xmlVersionList = null;
		try
		{
			// A null version is treated as the first version.
			xmlVersionList = intArrayFromString( version == null ? FIRSTVERSION : version );
		}
		catch (Exception e)
		{
			LOGGER.debug( "invalid string version :" + version );
			// Any parse failure, such as a non-numeric part, falls back to FIRSTVERSION, so bad
			// input is only logged at debug level.
			xmlVersionList = intArrayFromString( FIRSTVERSION );
		}

		// Only strings that parse to exactly four parts are accepted; e.g. "1.2.3" parses without
		// error but is rejected here.
		if ( xmlVersionList.length == 4 )
		{
			majorXmlStructure_ = xmlVersionList[0];
			minorXmlStructure_ = xmlVersionList[1];
			majorXmlContent_ = xmlVersionList[2];
			minorXmlContent_ = xmlVersionList[3];
		}
		else
		{
			throw new VisualizationRuntimeException("VIZ_00074_ERR_VERSION_HAS_AN_INVAL",  new Object[] { version } );
		}

	}

	private String getXmlStructureVersion()
	{
		return String.valueOf( majorXmlStructure_ ) + DOT
		+ String.valueOf( minorXmlStructure_ );
	}


	private String getXmlContentVersion()
	{
		return String.valueOf( majorXmlContent_ ) + DOT
		+ String.valueOf( minorXmlContent_ );
	}

	/**
	 * Renvoie la version courante sous forme de String formattée
	 */
	public String getXmlVersion()
	{
		return ( getXmlStructureVersion()
				+ DOT + getXmlContentVersion() );
	}

	/**
	 * renvoie un String formattée de la version
	 */
	public String toString()
	{
		return ( getXmlVersion() );
	}

	/**
	 * Transforme un String de version d'un document en tableau d'entiers
	 * 
	 */
	private int[] intArrayFromString( String ver )
	{
		ArrayList al = new ArrayList();

		// Empty parts are skipped by StringTokenizer, so "1..2.3.4" gives four numbers rather than
		// an error.
		StringTokenizer st = new StringTokenizer( ver, VisuVersion.DOT );
		while ( st.hasMoreTokens() )
		{
			al.add( st.nextToken() );
		}

		int[] result = new int[al.size()];
		for ( int i = 0; i < al.size(); i++ )
		{
			// Integer.parseInt accepts signed values such as "-1" and throws on text or values
			// above the int range.
			result[i] = Integer.parseInt( (String)al.get( i ) );
		}
		return ( result );
	}
	
	
	
	public boolean equals( Object obj )
	{
		boolean result = false;
		if ( obj instanceof VisuVersion )
		{
			VisuVersion version = (VisuVersion) obj;
			result =        majorXmlStructure_ == version.majorXmlStructure_
						  && minorXmlStructure_ == version.minorXmlStructure_
						  && majorXmlContent_ == version.majorXmlContent_
						  && minorXmlContent_ == version.minorXmlContent_;
						  
					   
		}
		return result;
	}

	public int hashCode()
	{
		// Combines all four parts, which equals also compares, so equal versions get equal hash
		// codes.
		int result = majorXmlStructure_;
		result = 31 * result + minorXmlStructure_;
		result = 31 * result + majorXmlContent_;
		result = 31 * result + minorXmlContent_;
		return result;
	}

}
