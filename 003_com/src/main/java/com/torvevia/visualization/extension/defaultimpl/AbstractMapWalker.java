package com.torvevia.visualization.extension.defaultimpl;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLStateItem;
import com.torvevia.visualization.internal.classloader.ClassLoaderHelper;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * AbstractMapWalker gathers all logic necessary to walk through maps
 * using drill paths.
 */
public abstract class AbstractMapWalker
{
  //  -------------------------------------- [Class Constants] ---------------------------------------

  /** Logger */      
  private static final ILogger LOG                              = LoggerManager.getLogger(AbstractMapWalker.class.getName());
      
  /** Message: "Drill path {0} has already been defined. Only the last definition is taken into account." */      
  private static final String MSG_LOG_DRILL_PATH_ALREADY_EXISTS = "Drill path {0} has already been defined. Only the last definition is taken into account.";
  
  /** Message: "Class {0} not found." */      
  private static final String MSG_LOG_CLASS_NOT_FOUND				= "Class {0} not found.";
      
  /** Message: "Method {0} of class {1} failed." */
  private static final String MSG_LOG_METHOD_FAILED			= "Method {0} of class {1} failed.";


  
  //  ---------------------------------- [Attribute Constants] ----------------------------------
  
  /** drill paths by ID */
  private HashMap objHashMapDrillPaths_ = new HashMap();
  
  private static final String PCXML_MAP_CLASS   = "com.torvevia.visualization.geographics.pcxml.PcxmlMap";

  private static final String PCXML_MAP_APPLY_FORMULA_METHOD = "mapLocationMatchesPathFormula";

  /**
   * Add a new drill path definition.
   * Parameters are: ID and definition of the drill path.
   * 
   * @param strDrillPathId ID of the drill path.
   * @param objDrillPath Definition of the drill path.
   */
  public void defineDrillPath(String strDrillPathId, DrillPath objDrillPath)
  {
    // Redefining an ID replaces the earlier path; only a warning is logged and the old definition
    // is discarded.
    if(objHashMapDrillPaths_.put(strDrillPathId, objDrillPath) != null)
    {
      if(LOG.isWarnEnabled())
      {
        LOG.warn(MessageFormat.format(MSG_LOG_DRILL_PATH_ALREADY_EXISTS, new Object[] { strDrillPathId }));
      }
    }
  }

	/**
	 * Test whether a map location matches a path formula, using PcxmlMap loaded by reflection.
	 */
	public boolean mapLocationMatchesPathFormula(String strMapLocation, String strPathFormula)
	{
		// PcxmlMap may not be available at runtime
		Class objClass	= null;
		
		// The map class is looked up again on every call, and the formula matching in DrillPath
		// calls this once per registered key.
		try
		{
			objClass	= ClassLoaderHelper.loadClass(PCXML_MAP_CLASS);
		
		}
		catch(ClassNotFoundException objClassNotFoundException)
		{
      if(LOG.isWarnEnabled())
      {
        LOG.warn(MessageFormat.format(MSG_LOG_CLASS_NOT_FOUND, new Object[] { PCXML_MAP_CLASS }), objClassNotFoundException);
      }
		}

    if(objClass == null)
    {
      if(LOG.isWarnEnabled())
      {
        LOG.warn(MessageFormat.format(MSG_LOG_CLASS_NOT_FOUND, new Object[] { PCXML_MAP_CLASS }));
      }
      return false;
    }
    
    try
    {
      Method[] aobjMethods = objClass.getMethods();
      
      int iMethodCount = aobjMethods.length;
      Method objMethod = null;
      
      for(int iMethodIndex = 0; iMethodIndex < iMethodCount; iMethodIndex++)
      {
        objMethod = aobjMethods[iMethodIndex];        
        if(objMethod.getName().equals(PCXML_MAP_APPLY_FORMULA_METHOD))
        {
          // The first public method with this name is invoked statically with two String
          // arguments; its result must be a Boolean, or the cast fails and the catch below returns
          // false.
          return ((Boolean)objMethod.invoke(null, new Object[] { strMapLocation, strPathFormula })).booleanValue();
        }
      }
      
      return false;
    }
    catch(Throwable objThrowable)
    {
      if(LOG.isWarnEnabled())
      {
        LOG.warn(MessageFormat.format(MSG_LOG_METHOD_FAILED, new Object[] { PCXML_MAP_APPLY_FORMULA_METHOD, PCXML_MAP_CLASS }), objThrowable);
      }
      return false;
    }
	}

	/**
	 * Retrieve the target map location formula for a given source map location
	 * and for a given drill operation.
	 *
	 * If not found, return the fallback formula.
	 *
	 * @param strSourceMapLocation Source map location.
	 * @param strDrillPathId Drill path to be used for drill (if null or empty, all drill paths are tested)
   * @param iDrillDirection Drill direction: 0 for down, 1 for up.
	 * @param strFallbackMapLocation Fallback formula.
	 * @return Target location formula.
	 */
	public String getTargetDrillPathFormula(String strSourceMapLocation, String strDrillPathId, int iDrillDirection, String strFallbackMapLocation)
	{
    // With an explicit ID, an unknown ID or a path without a match falls back through the
    // DrillPath lookup to the fallback value; the other drill paths are never tried.
    if(strDrillPathId != null && strDrillPathId.length() != 0)
    {
      DrillPath objDrillPath = (DrillPath)objHashMapDrillPaths_.get(strDrillPathId);
      if(objDrillPath != null)
      {
        return objDrillPath.getTargetDrillPathFormula(strSourceMapLocation, iDrillDirection, strFallbackMapLocation);
      }
    }
    else
    {
      // Check all drill paths
      Iterator objIteratorDrillPaths = objHashMapDrillPaths_.values().iterator();
      DrillPath objDrillPath = null;
      String strTargetDrillPathFormula = null;
      while (objIteratorDrillPaths.hasNext())
      {
        objDrillPath = (DrillPath)objIteratorDrillPaths.next();
        // Passing null as the fallback lets a null result mean "no match" so the search can
        // continue; which path wins among several matches depends on HashMap iteration order.
        strTargetDrillPathFormula = objDrillPath.getTargetDrillPathFormula(strSourceMapLocation, iDrillDirection, null);
        if(strTargetDrillPathFormula != null)
        {
          return strTargetDrillPathFormula;
        }
      }        
    }
			
		return strFallbackMapLocation;
	}
		
	/**
	 * Test whether a map location can drill:
	 *
	 * @param strSourceMapLocation Source map location.
   * @param strDrillPathId Drill path to be used for drill (if null or empty, all drill paths are tested)
	 * @param iDrillDirection Drill direction: 0 for down, 1 for up.
	 * @return true if the location can drill to a target location.
	 */
	public boolean mapIsDrillable(String strSourceMapLocation, String strDrillPathId, int iDrillDirection)
	{
		// A null fallback makes a null result mean that no drill path matched.
		return (getTargetDrillPathFormula(strSourceMapLocation, strDrillPathId, iDrillDirection, null) != null);
	}

	/**
	 * Get all available Drill path IDs from a given location.
	 * 
	 * @param strSourceMapLocation Source map location.
   * @param iDrillDirection Drill direction: 0 for down, 1 for up.
	 * @return An ArrayList containing all available drill path IDs.
   */
	public ArrayList getAvailableDrillPathIds(String strSourceMapLocation, int iDrillDirection)
	{
		ArrayList objArrayListDrillPathIds = new ArrayList();
    
    Iterator objIteratorEntryDrillPaths = objHashMapDrillPaths_.entrySet().iterator();
    DrillPath objDrillPath = null;
    Map.Entry objMapEntry = null;
    while(objIteratorEntryDrillPaths.hasNext())
    {
      objMapEntry = (Map.Entry)objIteratorEntryDrillPaths.next();
      objDrillPath = (DrillPath)objMapEntry.getValue();
      if(objDrillPath.isAvailableFor(strSourceMapLocation, iDrillDirection))
      {
        // The resulting order of IDs follows HashMap iteration and is not stable.
        objArrayListDrillPathIds.add(objMapEntry.getKey());
      }
    }
  
		return objArrayListDrillPathIds;
	}
		
  /**
   * Creates a state item with the given ID and name.
   * 
   * @param strId
   * @param strName
   * @return the new state item
   */
  protected final XMLStateItem createXmlStateItem(String strId, String strName)
  {
    XMLStateItem objXmlStateItem = new XMLStateItem();
    objXmlStateItem.m_a_Id = strId;
    objXmlStateItem.m_a_Name = strName;
    return objXmlStateItem;
  }


  // -----------------------------------------------------------------------------------------------------
  
                
  /**
   * DrillPath 
   */
  public class DrillPath {

    /** maintains a two-way association between source path formulas and target path formulas.
     *  Each source formula key maps to the list of its target formulas. */    
    private HashMap[] objHashMapPathFormulas_ = new HashMap[] { new HashMap(),  new HashMap() }; // [drill down, drill up]

    /**
     * Add a drill to the drill path definition, in both directions.
     * 
     * @param strTopPathFormula Path formula of the upper level. Drilling down from it leads to the bottom formula.
     * @param strBottomPathFormula Path formula of the lower level. Drilling up from it leads to the top formula.
     */
    public void addDrill(String strTopPathFormula, String strBottomPathFormula)
    {
      // 1. top to bottom
      addDrillOneDirection(0, strTopPathFormula, strBottomPathFormula);
      
      // 2. bottom to top
      addDrillOneDirection(1, strBottomPathFormula, strTopPathFormula);
    }

    
    /** PRIVATE: add a path formula association
     * 
     * @param iDirectionIndex
     * @param strSourcePathFormula
     * @param strTargetPathFormula
     */
    private void addDrillOneDirection(int iDirectionIndex, String strSourcePathFormula, String strTargetPathFormula) 
    {
      // get already registered paths if any
      ArrayList objArrayListTargetPathFormulas = (ArrayList)objHashMapPathFormulas_[iDirectionIndex].get(strSourcePathFormula);
      
      if(objArrayListTargetPathFormulas == null)    // no target path formulas registered
      {
        // register that rule
        objArrayListTargetPathFormulas = new ArrayList(); // for one or more paths
        
        objArrayListTargetPathFormulas.add(strTargetPathFormula);
        
        objHashMapPathFormulas_[iDirectionIndex].put(strSourcePathFormula, objArrayListTargetPathFormulas);      
      }
      else if(!objArrayListTargetPathFormulas.contains(strTargetPathFormula))   // new broadcast path
      {
        objArrayListTargetPathFormulas.add(strTargetPathFormula);
        
        // This put is redundant, since the list already in the map was modified in place.
        objHashMapPathFormulas_[iDirectionIndex].put(strSourcePathFormula, objArrayListTargetPathFormulas);    
      }      
    }


    /**
     * Retrieve the target map location formula for a given source map location
     * and for a given drill operation.
     * 
     * If not found, return the fallback formula.
     *  
     * @param strSourceMapLocation
     * @param iDrillDirection
     * @param strFallbackMapLocation
     * @return target path formula
     */
    public String getTargetDrillPathFormula(String strSourceMapLocation, int iDrillDirection, String strFallbackMapLocation)
    {
      String strTargetDrillPathFormula = strFallbackMapLocation;
      
      // first try the exact location
      if(objHashMapPathFormulas_[iDrillDirection].containsKey(strSourceMapLocation))
      {
        return (String)((ArrayList)objHashMapPathFormulas_[iDrillDirection].get(strSourceMapLocation)).get(0);
      }
      
      // else do a formula check for each hashmap path key ...
      Iterator objIteratorEntryPathFormulas = objHashMapPathFormulas_[iDrillDirection].entrySet().iterator();
      Map.Entry objMapEntry = null;
      while(objIteratorEntryPathFormulas.hasNext())
      {
        objMapEntry = (Map.Entry)objIteratorEntryPathFormulas.next();
        // Formula keys are tried in HashMap order, so when several keys match a location, the one
        // chosen is arbitrary.
        if(mapLocationMatchesPathFormula(strSourceMapLocation, (String)objMapEntry.getKey()))
        {
          // retrieve associated path
          return (String)((ArrayList)objMapEntry.getValue()).get(0);
        }
      }

      return strTargetDrillPathFormula;
    }
    
    
    /** test whether this drill path can drill
     *
     * @param strSourceMapLocation
     * @param iDrillDirection
     * @return true if the location can drill in the given direction
     */    
		public boolean isAvailableFor(String strSourceMapLocation, int iDrillDirection)
    {
      if(objHashMapPathFormulas_[iDrillDirection].containsKey(strSourceMapLocation))
      {
        return true;
      }
      
      // else do a formula check for each hashmap path key ...
      Iterator objIteratorKeyPathFormulas = objHashMapPathFormulas_[iDrillDirection].keySet().iterator();
      String strSourcePathFormula = null;
      while(objIteratorKeyPathFormulas.hasNext())
      {
        strSourcePathFormula = (String)objIteratorKeyPathFormulas.next();
        if(mapLocationMatchesPathFormula(strSourceMapLocation, strSourcePathFormula))
        {
          return true;
        }
      }

      return false;
    } 

  }
}
