package com.dranetor.reports.queryengine.driverImpl.javabean.logonui;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.value.StringValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The JavaBeanLogonDialog class represents the UI that is shown to the user when logging on to a data source through
 * the Java Bean connector.
 *  
 */
public class JavaBeanLogonDialog
{

	private String dialogCaption = "Java Bean Connection";

	/**
	 * Created once per dialog. Constructing it triggers the one-time label load.
	 */
	private JavaBeanConnectionInfoPage logonInfoPage = new JavaBeanConnectionInfoPage();


    public JavaBeanLogonDialog()
	{
                  
		
	}

	
	/**
	 * Returns the same page instance that fetchLogonUI uses.
	 */
	public JavaBeanConnectionInfoPage GetConnectionInfoPage()
	{
		return logonInfoPage;
	}

	/**
	 * Method fetchLogonUI. This method just creates the logon UI as part of fetchLogonUI.
	 * 
	 * @param existingLogonProperties The existing logon properties.
	 * @return List<UIProperty> The dialog caption and the connection info page.
	 */
	public List<UIProperty>  fetchLogonUI(List<ParameterInfo> existingLogonProperties)
	{
		// Always two entries: the caption first, then the connection info page.
		List<UIProperty> logonUI = new ArrayList<UIProperty>();

		// dialog caption
		UIProperty dialogCaptionProperty = UIProperty.newProperty("PropInfo_DialogCaption").setValue(StringValue.fromString(dialogCaption));
		logonUI.add(dialogCaptionProperty);

		// User info tab
		UIProperty logonInfoPageUIProperty = logonInfoPage.getUIProperty();
		logonUI.add(logonInfoPageUIProperty);
		
		return logonUI;
	}

	

}
