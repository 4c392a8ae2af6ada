package com.torvevia.visualization.common.internal;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.formatting.IFormatFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * Stocke les objets associés à leur UID de sérialisation et fournit de nouveaux UID.
 * 
 */
public class SerializationHelper
{
	private Hashtable hashTable_;
	private VersionHelper versionHelper_;
	private final IFormatFactory formatFactory_;

	/**
	 * renvoie le formatFactory_
	 * @return formatFactory_
	 */
	public IFormatFactory getFormatFactory()
	{
		return formatFactory_;
	}
	
	
	/**
	 * Cree un objet de type SerializationHelper Il faut y renseigner un versionHelper non null
	 * 
	 * @param  versionHelper un com.torvevia.visualization.common.internal.VersionHelper
	 */
	public SerializationHelper( VersionHelper versionHelper, IFormatFactory formatFactory )
	{
		// Hashtable is synchronized itself; the synchronized accessors also keep lookups and
		// registrations serialized on this helper.
		hashTable_ = new Hashtable();
		if ( versionHelper != null )
		{
			versionHelper_ = versionHelper;
		}
		else
		{
			// Rejected up front because both version getters call the version helper without a
			// null check.
			throw new VisualizationRuntimeException( "VIZ_00008_ERR_VERSIONHELPER_IS_NUL" );
		}
		// May be null when the single-argument constructor is used, so getFormatFactory can return
		// null.
		formatFactory_ = formatFactory;
	}

	/**
	 * Cree un objet de type SerializationHelper Il faut y renseigner un versionHelper non null
	 * 
	 * @param  versionHelper un com.torvevia.visualization.common.internal.VersionHelper
	 */
	public SerializationHelper( VersionHelper versionHelper )
	{
		this(versionHelper, null);
	}

	/**
	 * renvoie la version courante du document
	 */
	public VisuVersion getCurrentVersion()
	{
		return versionHelper_.getCurrentVersion();
	}

	/**
	 * renvoie la version du document sérialisé
	 */
	public VisuVersion getSerializedVersion()
	{
		return versionHelper_.getSerializedVersion();
	}

	/**
	 * retrouve un objet dans la hashtable à l'aide de son UID.
	 * 
	 * @param  uid l'UID de sérialisation
	 */
	public synchronized Object getObjectFromSerialUid( String uid )
	{
		return hashTable_.get( uid );
	}

	/**
	 * enregistre un objet associé à son UID de sérialisation dans la hashtable de l'instance courante 
	 * 
	 * @param o l'objet à enregistrer
	 * @param uid son UID de sérialisation
	 */
	public synchronized void registerObjectWithUid( Object o, String uid )
	{
		hashTable_.put( uid, o );
	}

	/**
	 * static counter field
	 */
	private static long counter = 0;
	
	/**
	 * static unique method to provide increasing long values
	 */
	private static synchronized long getNextCount( ) 
	{
		// Shared by all instances and threads, so UIDs are unique only within one JVM run and
		// restart at "0" after a reload; the long wraps after Long.MAX_VALUE.
		return counter++;
	}
	
	
	/**
	 * génère un UID de sérialisation
	 */
	public static String getSerialUid( )
	{
		return Long.toString ( getNextCount() );
	}

	public static final byte[] objectToBytes( Object arg ) throws IOException
	{
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;

		try
		{
			// Only the starting buffer capacity; the stream grows past it as needed.
			final int size = 50000;

			baos = new ByteArrayOutputStream( size );
			oos = new ObjectOutputStream( baos );

			oos.writeObject( arg );
			// Flush before close so all buffered object data reaches the byte array.
			oos.flush();
		}
		finally
		{
			try
			{
				if ( oos != null )
				{
					oos.close();
				}
			}
			catch ( Throwable t )
			{
			}
		}

		// If writeObject fails, the IOException propagates before this line is reached.
		return baos.toByteArray();
	}

	public static final Object bytesToObject( byte[] bytes ) throws IOException
	{
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		Object o;

		try
		{
			bais = new ByteArrayInputStream( bytes );
			ois = new ObjectInputStream( bais );

			try
			{
				o = ois.readObject();
			}
			catch(ClassNotFoundException e)
			{
				// A missing class is wrapped in an internal exception, so callers only declare
				// IOException.
				throw new VisualizationInternalException("Ouch, could not find class !!", e);
			}
		}
		finally
		{
			try
			{
				if ( ois != null )
				{
					ois.close();
				}
			}
			catch ( Throwable t )
			{
			}
		}

		return o;
	}

}
