package com.torvevia.visualization.extension.defaultimpl;

import com.torvevia.visualization.graphic.ISettingsCallback;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLMultiState;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLProperty;
import com.torvevia.visualization.internal.util.ResourceFormat;
import com.torvevia.visualization.internal.util.Resources;

import java.util.Locale;

/**
 * Default map walker defining the drill paths between the standard maps.
 */
public class DefaultMapWalker extends AbstractMapWalker implements ISettingsCallback {

	
  /**
   * Entries line up by index with MAP_NAMES; the two arrays must keep the same length and order.
   */
  private static final String[] MAP_LOCATIONS = new String[] {
		"World/World_Country.pcxml",
		"Continent/Asia.pcxml",
		"Continent/Oceania.pcxml",
		"Continent/Africa.pcxml",
		"Continent/NorthAmerica.pcxml",
		"Continent/SouthAmerica.pcxml",
		"Continent/Europe.pcxml",
		"Country/US/US1.pcxml",
		"Country/CA/CA1.pcxml",
		"Country/FR/FR1.pcxml",
		"Country/DE/DE1.pcxml",
		"Country/UK/UK1.pcxml",
		"Country/IT/IT1.pcxml",
		"Country/ES/ES1.pcxml",
		"Country/NL/NL1.pcxml"
	};

  private static final String[] MAP_NAMES = new String[] {
  	"ids_World",
  	"ids_Asia",
  	"ids_Oceania",
  	"ids_Africa",
  	"ids_North_America",
  	"ids_South_America",
  	"ids_Europe",
  	"ids_United_States",
  	"ids_Canada",
  	"ids_France",
  	"ids_Germany",
  	"ids_United_Kingdom",
  	"ids_Italy",
  	"ids_Spain",
  	"ids_Netherlands"
  };


  /**
   * Taken from MAP_LOCATIONS only, so a shorter MAP_NAMES array would cause an index error in
   * getXmlProperty.
   */
  private static final int MAP_COUNT = MAP_LOCATIONS.length; 

  private static final String[] MAP_DRILLPATHS = new String[] {
		"Country/%_CODE/%_CODE1.pcxml",		// Drill from world and continents to countries
		"US/State_County/%_NAME.pcxml"		// Drill from US to US states
  };

  /**
   * Defines the "country" and "state" drill paths.
   */
  public DefaultMapWalker() {
    super();
    
    // Create and define with folder %_CODE
    DrillPath objDrillPath1 = new DrillPath();
    // Indices 0 to 6 are the world and continent maps; each drills down to the country pattern,
    // and because addDrill registers both ways, that pattern drills up to the first of them, the
    // world map.
    objDrillPath1.addDrill(MAP_LOCATIONS[0], MAP_DRILLPATHS[0]);
    objDrillPath1.addDrill(MAP_LOCATIONS[1], MAP_DRILLPATHS[0]);
    objDrillPath1.addDrill(MAP_LOCATIONS[2], MAP_DRILLPATHS[0]);
    objDrillPath1.addDrill(MAP_LOCATIONS[3], MAP_DRILLPATHS[0]);
    objDrillPath1.addDrill(MAP_LOCATIONS[4], MAP_DRILLPATHS[0]);
    objDrillPath1.addDrill(MAP_LOCATIONS[5], MAP_DRILLPATHS[0]);
    objDrillPath1.addDrill(MAP_LOCATIONS[6], MAP_DRILLPATHS[0]);
    defineDrillPath("country", objDrillPath1);
    
    // Create and define with folder %_NAME
    DrillPath objDrillPath2 = new DrillPath();
    // Index 7 is the US map, so only it drills down to state maps.
    objDrillPath2.addDrill(MAP_LOCATIONS[7], MAP_DRILLPATHS[1]);
    defineDrillPath("state", objDrillPath2);
  }

  /**
   * This method is called to retrieve the XML property listing the available maps.
   * 
   * @param objLocale The locale to use to enumerate the states.
   * @return The XMLProperty corresponding to this state.
   */
  public XMLProperty getXmlProperty(Locale objLocale) {
    XMLMultiState objMultiState = new XMLMultiState();
    Resources objResources = Resources.getResources(new String[] { "com.torvevia.visualization.common.exceptions.generated.VisuGeneratedMessages" }, objLocale, ResourceFormat.DEFAULT);
    
    // Add all maps
  	for(int iMapIndex = 0; iMapIndex < MAP_COUNT; iMapIndex++)
  	{
  		// Each item's ID is the map file location and its name is the localized label for that
  		// location.
  		objMultiState.m_list_Item.add(createXmlStateItem(MAP_LOCATIONS[iMapIndex], objResources.getMessage(MAP_NAMES[iMapIndex])));
  	}
    
    return objMultiState;
  }

}
