/*
 * Builds the logon dialog description for a CS bridge connection and routes later dialog events to
 * CSLogonUIHandler. fetchLogonUI lazily creates a CSEnvironment from the driver name, network
 * layer and database target, plus any session values found in the existing logon properties. It
 * then returns a caption property followed by the pages parsed from the environment's connection
 * description. The environment is cached in a field and shared by both public methods, so
 * fetchLogonUI must run before handleUIRequest, which reads the field without a null check.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge.logonui;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.logonui.ILogonUI;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSConnectionDescriptionHelper;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSEnvironment;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSEnvironmentFactory;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSLocalModeEnvironment;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSUtils;

import java.util.ArrayList;
import java.util.List;

public class CSLogonUI implements ILogonUI {

	private final String	driverName;
	private final String	networkLayer;
	private final String	databaseTarget;
	/**
	 * Set at most once by createEnvironment and reused afterwards; it stays null when the factory
	 * throws.
	 */
	private CSEnvironment	environment;

	public CSLogonUI(String driverName, String networkLayer, String databaseTarget) {
		this.driverName = driverName;
		this.networkLayer = networkLayer;
		this.databaseTarget = databaseTarget;
	}

	public List<UIProperty> fetchLogonUI(List<ParameterInfo> existingLogonProperties) {
		List<UIProperty> uiProperties = new ArrayList<UIProperty>();
		createEnvironment(existingLogonProperties);
		// A failed creation or a non-local environment yields an empty list, so no dialog
		// properties are offered at all.
		if (environment == null || !environment.isLocal()) {
			return uiProperties;
		}
		// Existing values are copied into the environment only when more than three properties are
		// supplied; with exactly three nothing is copied and logonParametersChanged is not called.
		if (existingLogonProperties != null && existingLogonProperties.size() > 3) {
			CSUtils.fillExistingParameterValues(environment.getLogonRequiredParameters(), existingLogonProperties);
			environment.logonParametersChanged();
		}
		
		// The caption shown for the dialog is the network layer string passed to the constructor.
		UIProperty dialogCaptionProperty = UIProperty.newProperty("PropInfo_DialogCaption").setValue(
				StringValue.fromString(networkLayer));
		uiProperties.add(dialogCaptionProperty);

		List<UIProperty> pages = CSConnectionDescriptionHelper.parseLogonUIProperties(environment.getConnectionDescription());
		uiProperties.addAll(pages);
		return uiProperties;
	}

	public List<UIProperty> handleUIRequest(int handlerID, UIMessage uiMessage, List<UIProperty> currentLogonUI) {
		// The cast to CSLocalModeEnvironment depends on isLocal() being true. A non-local
		// environment gets an empty update list.
		return environment.isLocal() ? 
				CSLogonUIHandler.HandleUIRequest(handlerID, uiMessage,((CSLocalModeEnvironment)environment).getLogonRequiredParameters(),currentLogonUI)
				:
				new ArrayList<UIProperty>();
	}

	private void createEnvironment(List<ParameterInfo> existingLogonProperties) {
		// Only the first successful call builds an environment. After a failed call the field is
		// still null, so the next fetchLogonUI tries to create it again.
		if (environment != null) return;

                CSEnvironmentFactory factory = CSEnvironmentFactory.newInstance();
		factory.setDriverName(driverName);
		factory.setNetworkLayer(networkLayer);
		factory.setDatabaseTarget(databaseTarget);
                factory.setSyncConnectDescription(true);
                
                // Names are matched ignoring case, and only entries with a non-null value are
                // used. The value must be a StringValue, because it is cast without a check.
                if (existingLogonProperties != null) for (ParameterInfo p : existingLogonProperties) {
                    if (p.m_Name.equalsIgnoreCase("Logon Token") && p.currentValue != null) {
                        factory.setLogonToken(((StringValue)p.currentValue).getString());
                    }
                    if (p.m_Name.equalsIgnoreCase("SERIALIZED_SESSION") && p.currentValue != null) {
                        factory.setSerializedSession(((StringValue)p.currentValue).getString());                        
                    }
                    if (p.m_Name.equalsIgnoreCase("Info Object Cuid") && p.currentValue != null) {
                        factory.setConnectionCUID(((StringValue)p.currentValue).getString());
                    }                    
                }                   
				
		// Any exception from create() is swallowed, and fetchLogonUI then treats the missing
		// environment as "return an empty list".
		try {
			environment = factory.create();
		} catch (Exception e) {
			// environment stays null when it cannot be created
		}
	}

}
