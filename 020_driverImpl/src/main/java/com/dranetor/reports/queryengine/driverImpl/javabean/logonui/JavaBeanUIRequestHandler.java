package com.dranetor.reports.queryengine.driverImpl.javabean.logonui;

import com.torvevia.reports.jdbinterface.logonui.UIElementUpdater;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.queryengine.driverImpl.javabean.JavaBeanDriver;
import com.dranetor.reports.queryengine.driverImpl.javabean.LibManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The JavaBeanUIRequestHandler class is responsible for handling the UIRequests.
 *
 */
public class JavaBeanUIRequestHandler
{
	/**
	 * Handler ID registered by JavaBeanConnectionInfoPage for the class dropdown. Changing it here
	 * changes both sides.
	 */
	public static final int classesDropdownComboID = 101;


    public JavaBeanUIRequestHandler()
    {
    }



    /**
     *
     * Handles UI Requests by calling the appropriate handler based on handlerID
     *
     * @param handlerID
     * @param uiMessage
     * @param currentLogonUI
     * @return The UI updates to apply, or null if the message needs none.
     */
    public List<UIProperty> HandleUIRequest(int handlerID, UIMessage uiMessage, List<UIProperty> currentLogonUI)
    {
        List<UIProperty> uiUpdates = null;

        switch (handlerID)
        {
        case classesDropdownComboID:
            if (uiMessage == UIMessage.dropDown)
            {
                    uiUpdates = HandleClassesDropdown(currentLogonUI);
            }
            break;
        default:
        	throw new IllegalArgumentException();
        }

        return uiUpdates;
    }


    /**
     *
     * When the dropdown link is clicked, a list of classes is placed into the drop down.
     * Classes are retrieved from the Java Bean classes path.
     *
     * @param currentLogonUI The UI elements that need to be updated.
     * @return List of UI updates that need to be made.
     */

	private List<UIProperty> HandleClassesDropdown(List<UIProperty> currentLogonUI)

    {
        List<UIProperty> uiUpdates = new ArrayList<UIProperty>();

        LibManager lib = new LibManager();
    		
    		// Runs before javaBeanClassesPath is read below.
    		JavaBeanDriver.initilizeParameters();
   
    		lib.setClassPath(JavaBeanDriver.javaBeanClassesPath);
    		Set<String> classesSet = lib.getAllClassBySet();
    		// List order follows the iteration order of the returned set.
    		List<String> classesList = new ArrayList<String>(classesSet);
    		
    		// The update targets the element by its property name, which is the same name that
    		// JavaBeanConnectionInfoPage gave it.
    		UIProperty uiUpdate = UIElementUpdater.buildUpdateListProperty(JavaBeanConnectionInfoPage.javabeanClassName, classesList);
            uiUpdates.add(uiUpdate);
    			
 
        return uiUpdates;
    }

}
