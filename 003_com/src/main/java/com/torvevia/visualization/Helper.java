package com.torvevia.visualization;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Private helper functions
 */
final class Helper {
	private static final ILogger LOG	= LoggerManager.getLogger( Helper.class.getName() );

	/**
	 * Private, only static methods.
	 */
	private Helper() {
	}

	/**
	 * Transform a string into array using "[;]" separator
	 * @param defaultValue  String to split
	 * @return array of strings
	 */
	static String[] stringToArray(String defaultValue) {
		// Empty tokens are dropped, so "a;;b" gives {a, b} and an empty string gives an empty
		// array.
		String[] result = null;
		ArrayList list	= new ArrayList();
		StringTokenizer st = new StringTokenizer(defaultValue, ";");
		while (st.hasMoreElements()) {
			list.add(st.nextToken());
		}
		result = new String[list.size()];
		list.toArray(result);
		return result;
	}
	/**
	 * Transform a string into bitmap
	 * @param output  Bitmap description
	 * @return bitmap
	 */
	static int decodeSupportedLanguage(String output) {
		// Token values are ORed, so listing the same language twice sets its bit only once.
		int result = 0;
		StringTokenizer st = new StringTokenizer(output, "|");
		while (st.hasMoreElements()) {
			int ot = SupportedLanguage.fromString(st.nextToken());
			result |= ot;
		}
		return result;
	}
	/**
	 * build all possible variations of resource paths to try to open
	 *
	 * @param strFileName  File name
	 * @param strRootPackagePath  Package path for the file name
	 * @return array of all possible path variations to find this resource
	 */
	static String[] buildResourcePaths(String strFileName, String strRootPackagePath) {
		// If the requested root package is different from the visualization default root package
		// then check in enother root package
		if (strRootPackagePath.equals( "com/torvevia/visualization/resources/" ) == false
				&& strRootPackagePath.length() != 0) {

			return new String[] {
					strRootPackagePath + strFileName ,
					strFileName ,
					"com/torvevia/visualization/resources/" + strFileName 
			};
		} else {
			return new String[] {
					strFileName ,
					"com/torvevia/visualization/resources/" + strFileName 
			};
		}
	}
	/**
	 * get package path from file name.
	 *
	 * @param strFileName  File name
	 * @param strDefaultPackagePath  Default value if package path not in file name
	 * @return package path for the file name or the value strDefaultPackagePath if nothing found
	 */
	static String getPackagePath(String strFileName, String strDefaultPackagePath) {
		// Keeps the trailing slash. For example, "a/b/c.xml" gives "a/b/".
		int iLastSlashPosition = strFileName.lastIndexOf("/");
		if (iLastSlashPosition != -1) {
			return strFileName.substring(0, iLastSlashPosition + 1);
		}
		else {
			return strDefaultPackagePath;
		}
	}
	/**
	 * Creates the XmlReader from a resource name
	 *
	 * @param fileNames  Array of possible fileName
	 * @return Corresponding XmlReader
	 * @throws VisualizationInternalException
	 */
	static XmlReader file2Reader(String[] fileNames) {
		// Tries each name in order. Failures log a warning and move on, and only a failure on the
		// last name throws.
		XmlReader reader = null;
		int iNameCount = fileNames.length;
		for (int iNameIndex = 0; iNameIndex < iNameCount; iNameIndex++) {
			try {
				URL url = Helper.class.getClassLoader().getResource(fileNames[iNameIndex]);
				if (url == null) {
					if (iNameIndex == iNameCount - 1) {
						throw new VisualizationInternalException("Invalid fileName: " + fileNames[iNameIndex]);
					}
					else {
						if (LOG.isWarnEnabled() ) {
							LOG.warn("Invalid fileName: " + fileNames[iNameIndex]);
						}
						continue;
					}
				}
				// url.getFile is used only for the directory check. A resource inside a jar does
				// not resolve to a real file, so isDirectory is false and the stream is still
				// opened.
				File file = new File(url.getFile());
				if (file == null) {
					if (iNameIndex == iNameCount - 1) {
						throw new VisualizationInternalException("Invalid fileName: " + fileNames[iNameIndex]);
					}
					else {
						if (LOG.isWarnEnabled() ) {
							LOG.warn("Invalid fileName: " + fileNames[iNameIndex]);
						}
						continue;
					}
				}
				if (file.isDirectory()) {
					if (iNameIndex == iNameCount - 1) {
						throw new VisualizationInternalException("Invalid fileName (directory): " + fileNames[iNameIndex]);
					}
					else {
						if (LOG.isWarnEnabled() ) {
							LOG.warn("Invalid fileName (directory): " + fileNames[iNameIndex]);
						}
						continue;
					}
				}
				InputStream is = url.openStream();
				boolean created = false;
				try {
					reader = new XmlReader( is );
					created = true;
				} finally {
					if (!created) {
						try {
							is.close();
						} catch (IOException ignored) {
						}
					}
				}
				return reader;
			} catch (java.io.FileNotFoundException fnfe) {
				if (iNameIndex == iNameCount - 1) {
					throw new VisualizationInternalException("FileNotFoundException fileName: " + fileNames[iNameIndex], fnfe);
				}
				else {
					if (LOG.isWarnEnabled() ) {
						LOG.warn("FileNotFoundException fileName: " + fileNames[iNameIndex], fnfe);
					}
				}
			} catch (java.io.IOException e) {
				if (iNameIndex == iNameCount - 1) {
					throw new VisualizationInternalException("IOException fileName: " + fileNames[iNameIndex], e);
				}
				else {
					if (LOG.isWarnEnabled() ) {
						LOG.warn("IOException fileName: " + fileNames[iNameIndex], e);
					}
				}
			} catch (XmlException xmle) {
				if (iNameIndex == iNameCount - 1) {
					throw new VisualizationInternalException("XmlException fileName: " + fileNames[iNameIndex], xmle);
				}
				else {
					if (LOG.isWarnEnabled() ) {
						LOG.warn("XmlException fileName: " + fileNames[iNameIndex], xmle);
					}
				}
			}
		}
		// Reached only when the array is empty, because the last name either returns or throws.
		throw new VisualizationInternalException("Wrong code in method file2Reader of class com.torvevia.visualization.Helper.");
	}
	/**
	 * Load a xml resource
	 *
	 * @param fileNames  Array of possible file location 
	 * @return loaded VisuXmlRoot instance
	 */
	static VisuXmlRoot file2Root(String[] fileNames) {
		try {
			VisuXmlRoot root = null;
			XmlReader reader =  file2Reader(fileNames);
			try {
				root = new VisuXmlRoot();
				root.unmarshall(reader, null);
			} finally {
				// The reader is closed whether or not unmarshall succeeds.
				reader.close();
			}
			return root;
		}catch (XmlException xmle){
			throw new VisualizationInternalException("XmlException",xmle);
		}
	}
}
