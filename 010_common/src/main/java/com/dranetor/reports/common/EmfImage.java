/*
 * Wraps EMF data as a report image. isEmf checks the bytes from offset to the end of the array
 * with Metafile.isEMF. load parses the same range through the inherited loadMetafile and returns
 * an EmfImage that offers EMF, DIB and JPEG as output formats.
 */
package com.dranetor.reports.common;

import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.reports.common.format.ImageFormat;

public class EmfImage extends MetafileImage
{

	private static final ImageFormat[] SUPPORTED_FORMATS = {
		ImageFormat.EMF,
		ImageFormat.DIB,
		ImageFormat.JPEG
	};

	public static boolean isEmf( byte[] data, int offset )
	{
		return Metafile.isEMF( data, offset, data.length - offset );
	}

	/**
	 * When the inherited dumpFiles flag is set, the raw bytes are first written to a numbered
	 * file.
	 */
	public static ReportImage load( byte[] data, int offset )
	{
		// for debug only
		if( dumpFiles )
			dumpToFile( data, offset, "emf" );
		// Attempt to load the metafile
		Metafile metafile = loadMetafile( data, offset );
		// loadMetafile logs an IOException and returns null, so callers of load must handle a null
		// image.
		if( metafile == null )
			return null;
		return new EmfImage( metafile );
	}

	private EmfImage( Metafile metafile )
	{
		super( ImageFormat.EMF, metafile, SUPPORTED_FORMATS );
	}

}
