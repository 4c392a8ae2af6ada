package com.torvevia.visualization.graphic;

import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLProperty;

import java.util.Locale;

/**
 * Supplies, at run time, the definition of a setting whose values are not fixed in the settings
 * definition file (for example the list of maps): the property definition for a locale.
 */
public interface ISettingsCallback {

    XMLProperty getXmlProperty(Locale objLocale);
}
