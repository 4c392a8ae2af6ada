/*
 * Tracks which recognised keycode is present in the engine configuration. Engine creates one
 * manager and calls initialize. That call registers the manager as an observer of the
 * configuration manager and then reads the keycode values, and each configurationChanged call
 * reads them again. Only the exact keycode BO CR 11 is recognised, which sets both the keycode
 * string and its KeycodeInformation.
 */
package com.jalrolor.reports.common.engine;

import com.jalrolor.reports.common.engine.config.ConfigurationObserver;
import com.jalrolor.reports.common.engine.config.ObservableConfiguration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KeycodeManager implements ConfigurationObserver
{
	public static final String BO_CR_11_KEYCODE = "BO CR 11";
	
	private static final Logger logger = LogManager.getLogger("com.jalrolor.reports.common");
	
	public static final int VERSION_110 = 110;
	public static final int VERSION_115 = 115;
	
	/**
	 * Non-static inner class, so each instance holds a reference to its KeycodeManager; its fields
	 * are set only in the constructor and exposed by getters.
	 */
	public class KeycodeInformation
	{
		private int version = 0;
		private int servicePack = 0;
		private boolean flagA = false;
		private boolean secure = false;
		private boolean flagB = false;
		private boolean flagC = false;
		public KeycodeInformation(int version, int sp, boolean A, boolean secure, boolean B, boolean C)
		{
			this.version = version;
			this.servicePack = sp;
			this.flagA = A;
			this.secure = secure;
			this.flagB = B;
			this.flagC = C;
		}
		public int getServicePack()
		{
			return servicePack;
		}
		public boolean isSecure()
		{
			return secure;
		}
		public boolean isFlagA()
		{
			return flagA;
		}
		public int getVersion()
		{
			return version;
		}
		public boolean isFlagB()
		{
			return flagB;
		}
		public boolean isFlagC()
		{
			return flagC;
		}
	}
	
	// States
	private String keycode = null;
	private KeycodeInformation keycodeInformation = null;
	
	// Reference to Engine
	private Engine engine = null;
	
	/**
	 * Package-private, so only code in this package, such as Engine.getKeycodeManager, can
	 * construct it, and that code must call initialize afterwards.
	 */
	KeycodeManager(Engine engine)
	{	
		this.engine = engine;
	}
	
	void initialize()
	{
		// Registering before the first load means any later configuration change under the keycode
		// prefix triggers a fresh load.
		engine.getConfigurationManager().addObserver(this);
		loadKeycodes();
	}

	/**
	 * This function returns the latest keycode.
	 */
	public String getKeycode()
	{
		return keycode;
	}
	
	/**
	 * This function returns the keycode information
	 * of the latest keycode installed.
	 */
	public KeycodeInformation getKeycodeInformation()
	{
		return keycodeInformation;
	}
	
	private void loadKeycodes()
	{
		String[] kcArray = engine.getConfigurationManager().getStringArray(ConfigurationManager.CONFIG_KEYCODE);
		// Returns before applyKeycodes, so the keycode and information set by an earlier load stay
		// as they were.
		if (kcArray == null || kcArray.length == 0)
		{
			logger.warn("No keycodes found");
			return;
		}
		
		applyKeycodes(kcArray);
	}

	@Override
	public String getKeyPrefix()
	{
		return ConfigurationManager.CONFIG_KEYCODE;
	}

	@Override
	public void configurationChanged(ObservableConfiguration config)
	{
		loadKeycodes();
	}

	private void applyKeycodes(String[] kcArray)
	{
		// Clearing first means a list with no recognised entry leaves both getters returning null.
		keycode = null;
		keycodeInformation = null;
		
		for (int i = 0; i < kcArray.length; ++i)
		{
			// Exact, case-sensitive match. For example, ["X", "BO CR 11"] gives version 115,
			// service pack 0, flagA true, secure false, flagB true and flagC false, and a repeated
			// entry just sets the same values again.
			if (BO_CR_11_KEYCODE.equals(kcArray[i]))
			{
				keycode = BO_CR_11_KEYCODE;
				keycodeInformation = new KeycodeInformation(VERSION_115, 0, true, false, true, false);
			}
		}
	}
}
