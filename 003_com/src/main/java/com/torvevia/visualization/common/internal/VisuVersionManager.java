package com.torvevia.visualization.common.internal;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.graphic.xml.migration.generated.XMLMigProperty;
import com.torvevia.visualization.graphic.xml.migration.generated.XMLMigRegion;
import com.torvevia.visualization.graphic.xml.migration.generated.XMLMigration;
import com.torvevia.visualization.graphic.xml.migration.generated.XMLMigrationRegion;
import com.torvevia.visualization.graphic.xml.migration.generated.XMLMigrations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Knows the current version of a provider's definitions and the id migrations its Migration
 * files declare: for the graphics serialized with an older version, the region and property ids
 * that were renamed since, each table keyed by parent uid and region id ("*" matches any).
 */
public class VisuVersionManager
{
	private final VisuVersion currentVersion_;
	/** Migration tables by serialized version (as written): a list of MigrationRegion each. */
	private final Map migrations_ = new HashMap();

	/**
	 * @param xmlContentCurrentVersion version of the provider's definition content
	 */
	public VisuVersionManager( String xmlContentCurrentVersion )
	{
		currentVersion_ = VersionHelper.getCurrentVersion( xmlContentCurrentVersion );
	}

	public VisuVersion getCurrentVersion()
	{
		return currentVersion_;
	}

	/**
	 * Adds the tables of a Migrations file.
	 * @throws VisualizationRuntimeException when a version declares a parent/region key twice
	 */
	public void addMigrations( XMLMigrations xmlMigrations )
	{
		for ( Iterator it = xmlMigrations.m_list_Migration.iterator() ; it.hasNext() ; )
		{
			XMLMigration migration = (XMLMigration) it.next();
			String version = migration.m_a_version;
			ArrayList regions = (ArrayList) migrations_.get( version );
			if ( regions == null )
			{
				regions = new ArrayList();
				migrations_.put( version, regions );
			}
			for ( Iterator itr = migration.m_list_MigrationRegion.iterator() ; itr.hasNext() ; )
			{
				XMLMigrationRegion xmr = (XMLMigrationRegion) itr.next();
				MigrationRegion mr = new MigrationRegion( new ParentRegionKey( xmr.m_a_parentUid, xmr.m_a_Id ) );
				if ( regions.contains( mr ) )
				{
					throw new VisualizationRuntimeException( "VIZ_00075_ERR_DUPLICATE_KEY_IN_VIS",
							new Object[] { mr.getKey().toString() } );
				}
				for ( Iterator itm = xmr.m_list_MigRegion.iterator() ; itm.hasNext() ; )
				{
					XMLMigRegion x = (XMLMigRegion) itm.next();
					mr.addRegionId( x.m_a_OldId, x.m_a_CurrentId );
				}
				for ( Iterator itm = xmr.m_list_MigProperty.iterator() ; itm.hasNext() ; )
				{
					XMLMigProperty x = (XMLMigProperty) itm.next();
					mr.addPropertyId( x.m_a_OldId, x.m_a_CurrentId );
				}
				regions.add( mr );
			}
		}
	}

	/**
	 * @param serializedVersion version the id was written with
	 * @param parentUid uid of the graphic holding the region
	 * @param regionId the region id as written
	 * @return the region id today; the id itself when no table renames it
	 */
	public String getCurrentRegionId( String serializedVersion, String parentUid, String regionId )
	{
		ArrayList regions = getRegions( serializedVersion );
		ParentRegionKey key = new ParentRegionKey( parentUid, ParentRegionKey.STAR );
		for ( int i = 0 ; i < regions.size() ; i++ )
		{
			MigrationRegion mr = (MigrationRegion) regions.get( i );
			if ( mr.getKey().equals( key ) )
			{
				String id = mr.getCurrentRegionId( regionId );
				if ( !id.equals( regionId ) )
				{
					return id;
				}
			}
		}
		return regionId;
	}

	/**
	 * @param serializedVersion version the id was written with
	 * @param parentUid uid of the graphic holding the region
	 * @param regionId id of the region holding the property
	 * @param propertyId the property id as written
	 * @return the property id today; the id itself when no table renames it
	 */
	public String getCurrentPropertyId( String serializedVersion, String parentUid, String regionId, String propertyId )
	{
		ArrayList regions = getRegions( serializedVersion );
		ParentRegionKey key = new ParentRegionKey( parentUid, regionId );
		for ( int i = 0 ; i < regions.size() ; i++ )
		{
			MigrationRegion mr = (MigrationRegion) regions.get( i );
			if ( mr.getKey().equals( key ) )
			{
				String id = mr.getCurrentPropertyId( propertyId );
				if ( !id.equals( propertyId ) )
				{
					return id;
				}
			}
		}
		return propertyId;
	}

	private ArrayList getRegions( String serializedVersion )
	{
		if ( serializedVersion == null )
		{
			return new ArrayList();
		}
		ArrayList regions = (ArrayList) migrations_.get( serializedVersion );
		return regions == null ? new ArrayList() : regions;
	}
}
