package com.torvevia.visualization.xml;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.xml.generated.IMigrationcvomroot;
import com.torvevia.visualization.xml.generated.XMLFile;
import com.torvevia.visualization.xml.generated.XMLLoader;
import com.torvevia.visualization.xml.generated.XMLProvider;
import com.torvevia.visualization.xml.generated.XMLcvom;

/**
 * Migration hooks for the elements of the cvom root schema.
 * 
 */
final public class Migrationcvomroot implements IMigrationcvomroot {

	/**
	 * Created eagerly at class load, so instance() never returns null and needs no locking.
	 */
	private static Migrationcvomroot instance = new Migrationcvomroot();

	/**
	 * Private so the single shared instance is the only one; callers go through instance().
	 */
	private Migrationcvomroot() {
	}

	/**
	 * Returns the singleton instance of this class
	 * 
	 * @return the singleton instance
	 */
	public static Migrationcvomroot instance() {
		// Every generated reader calls this once per attribute, so the same object sees all
		// element types.
		return instance;
	}

	/**
	 * Manage migration for File 
	 * @param file -root element
	 * @param readerVersion - xml reader
	 * @param nodeName - node name
	 */
	public void manageNode(XMLFile file,
			XmlReaderVersion readerVersion, String nodeName) {
	}

	/**
	 * Manage migration for File attributes
	 * @param file - root element
	 * @param readerVersion - xml reader
	 * @param attributeName - attribute name
	 * @param attributeValue - attribute value 
	 */
	public void manageAttribute(XMLFile file,
			XmlReaderVersion readerVersion, String attributeName, String attributeValue) {
	}

	/**
	 * Manage migration for Provider 
	 * @param def -root element
	 * @param readerVersion - xml reader
	 * @param nodeName - node name
	 */
	public void manageNode(XMLProvider def, XmlReaderVersion readerVersion,
			String nodeName) {
	}

	/**
	 * Manage migration for Provider attributes
	 * @param def - root element
	 * @param readerVersion - xml reader
	 * @param attributeName - attribute name
	 * @param attributeValue - attribute value 
	 */
	public void manageAttribute(XMLProvider def, XmlReaderVersion readerVersion,
			String attributeName, String attributeValue) {
	}

	/**
	 * Manage migration for Loader 
	 * @param loader -root element
	 * @param readerVersion - xml reader
	 * @param nodeName - node name
	 */
	public void manageNode(XMLLoader loader,
			XmlReaderVersion readerVersion, String nodeName) {
	}

	/**
	 * Manage migration for Loader attributes
	 * @param loader - root element
	 * @param readerVersion - xml reader
	 * @param attributeName - attribute name
	 * @param attributeValue - attribute value 
	 */
	public void manageAttribute(XMLLoader loader, XmlReaderVersion readerVersion,
			String attributeName, String attributeValue) {
	}

	/**
	 * Manage migration for cvom 
	 * @param cvomFile -root element
	 * @param readerVersion - xml reader
	 * @param nodeName - node name
	 */
	public void manageNode(XMLcvom cvomFile,
			XmlReaderVersion readerVersion, String nodeName) {
	}

	/**
	 * Manage migration for cvom attributes
	 * @param cvomFile - root element
	 * @param readerVersion - xml reader
	 * @param attributeName - attribute name
	 * @param attributeValue - attribute value 
	 */
	public void manageAttribute(XMLcvom cvomFile, XmlReaderVersion readerVersion,
			String attributeName, String attributeValue) {
	}
}
