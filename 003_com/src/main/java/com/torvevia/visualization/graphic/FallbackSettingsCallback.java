/*
 * Returns a new text property definition on every call, whatever the locale: free entry, maximum
 * length 256 and an empty default value.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLProperty;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLText;

import java.util.Locale;

public class FallbackSettingsCallback implements ISettingsCallback {


    public XMLProperty getXmlProperty(Locale objLocale) {
		XMLText xmlText =  new XMLText();
		xmlText.m_a_FreeEntry = true;
		xmlText.m_a_MaxLength = 256;
		xmlText.m_a_DefaultValue = "";
		return xmlText;
	}

}
