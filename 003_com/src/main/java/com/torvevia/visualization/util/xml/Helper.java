package com.torvevia.visualization.util.xml;

/**
 * Static helpers for attribute lookup and debug output to standard out; the shared indent counter
 * is a mutable static, not tied to any one reader.
 */
public class Helper {
	
	/**
	 * Returns the value of the attribute of the current element with the given name.
	 * @param sAtt Es el nombre con el prefijo incluido
	 * @return the attribute value, or null if there is no such attribute
	 */
	public static String searchAttribute(XmlReader xr, String sAtt) {
		// The attribute is matched on its qualified form "prefix:name", or the bare name when
		// there is no prefix; the first match wins and null is returned when none matches.
		String sRet = null;
		for (int i=0;i<xr.getAttributeCount();i++) {
			
			String sPrefix = xr.getAttributePrefix(i);
			String sAttName = xr.getAttributeName(i);

			String sAttribute = (sPrefix != null?sPrefix:"") + 
								((sPrefix != null && sAttName != null)?":":"") + 
								(sAttName != null?sAttName:"");
			if (sAttribute.equals(sAtt)) {
				sRet = xr.getAttributeValue(i);
				break;
			}
		}
		return sRet;
	}
	
	public static void print(String sGen, Object obj) {
		System.out.print("("+ sGen + ":" + (obj == null?"?":obj.toString())+")");
	}

	public static void print(String sGen, RefObject obj) {
		System.out.print("("+ sGen + ":" + (obj == null?"?":obj.id)+")");
	}

	public static void print(String sGen, boolean obj) {
		System.out.print("("+ sGen + ":" + obj +")");
	}

	public static void print(String sGen, int obj) {
		System.out.print("("+ sGen + ":" + obj +")");
	}

	public static void println(String sGen) {
		String sIdent = "";
		// Each indent level adds two dashes, so an indent of 2 gives a "----" prefix.
		for (int i=0;i<indent;i++) {
			sIdent += "--";
		}
		System.out.print("\n" + sIdent + sGen + "\n");
	}

	public static void print(String sGen) {
		String sIdent = "";
		for (int i=0;i<indent;i++) {
			sIdent += "--";
		}
		System.out.print("\n" + sIdent + sGen);
	}

	public static void print(String sGen, double obj) {
		System.out.print("("+ sGen + ":" + obj +")");
	}

	public static int indent = 0;

}
