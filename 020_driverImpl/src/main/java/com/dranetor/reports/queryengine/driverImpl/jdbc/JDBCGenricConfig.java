/*
 * Loads the generic JDBC driver nodes from the engine configuration once, when the class
 * initializes, and answers lookups keyed by driver class name. The static block groups
 * configuration keys by node name. It builds one node per name holding its driver class, server
 * type, quoting flag and logon style, and appends it to the shared static list. Each public lookup
 * scans that list in order. A case-insensitive match on the driver class name wins at once, while
 * a node whose driver class name is blank supplies the fallback value.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.ServerDriverType;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.CrystalConfiguration;
import com.dranetor.reports.queryengine.driverImpl.jdbc.logonui.JDBCLogonStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JDBCGenricConfig
 *
 */
public class JDBCGenricConfig 
{
	/**
	 * Filled only by the static block. Its initializer runs first because it is declared above
	 * that block, so the block can append to it.
	 */
	private static ArrayList<GenericJDBCDriverNode> nodeList = new ArrayList<GenericJDBCDriverNode>();
	
	/**
	 * An inner, non-static class, so every node needs an enclosing JDBCGenricConfig instance to be
	 * created.
	 */
	class GenericJDBCDriverNode
	{
		public String getNodeName() {
			return nodeName;
		}
		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}
		public ServerDriverType getServerType() {
			return ServerType;
		}
		public void setServerType(ServerDriverType serverType) {
			ServerType = serverType;
		}
		public boolean isQuoteIdentifierOnOff() {
			return QuoteIdentifierOnOff;
		}
		public void setQuoteIdentifierOnOff(boolean quoteIdentifierOnOff) {
			QuoteIdentifierOnOff = quoteIdentifierOnOff;
		}
		public String getDriverClassName() {
			return DriverClassName;
		}
		public void setDriverClassName(String driverClassName) {
			DriverClassName = driverClassName;
		}
		
		public JDBCLogonStyle getLogonStyle() {
			return LogonStyle;
		}
		public void setLogonStyle(JDBCLogonStyle logonStyle) {
			LogonStyle = logonStyle;
		}
		String nodeName = "";
		ServerDriverType ServerType = ServerDriverType.UNKNOWN;
		boolean QuoteIdentifierOnOff = true;
		String DriverClassName = "";
		JDBCLogonStyle LogonStyle = JDBCLogonStyle.unknown;
		
		public  GenericJDBCDriverNode(String nodeName)
		{
			this.nodeName = nodeName;
		}
		
	}
	
	private JDBCGenricConfig() {
	}
	
	/**
	 * Serves as the enclosing instance for the nodes built below; it must be declared before the
	 * static block so it is non-null there.
	 */
	private static JDBCGenricConfig instance = new JDBCGenricConfig();
	// reads every generic JDBC driver node from the configuration
	static
	{
		CrystalConfiguration conf = Engine.getDefault().getConfigurationManager();
		
		Iterator<String> keys = conf.getKeys("Javaserver-configuration.JDBC." + "GenericJDBCDriver");
		
		// Length of the prefix; adding one skips the dot that follows it. For the key
		// Javaserver-configuration.JDBC.GenericJDBCDriver.MyNode.ServerType the substring is
		// MyNode, and a node name may itself hold dots since the cut ends at the last dot.
		int tempLenght = ("Javaserver-configuration.JDBC." + "GenericJDBCDriver").length();
		
		// Each node has several keys under it, so only the first key seen for a name creates the
		// node.
		HashMap<String, String> nodeNameMap = new HashMap<String, String>();
		while(keys.hasNext())
		{
			String fullName = keys.next();
			try
			{
				// A key with no dot after the prefix makes substring throw, and the catch below
				// skips it.
				fullName = fullName.substring(tempLenght+1, fullName.lastIndexOf("."));
				if (!nodeNameMap.containsKey(fullName))
				{
					GenericJDBCDriverNode tempNode = instance. new GenericJDBCDriverNode(fullName);
					nodeList.add(tempNode);
					
					// A missing DriverClassName defaults to a single space, which trims to blank
					// and so makes this node a fallback for the lookups below.
					String driverClassName = conf.getString("Javaserver-configuration.JDBC." + "GenericJDBCDriver." + fullName + ".DriverClassName", " ");
					tempNode.setDriverClassName(driverClassName);

					String serverType = conf.getString("Javaserver-configuration.JDBC." + "GenericJDBCDriver." + fullName + ".ServerType", " ");
					tempNode.setServerType(getServerDriverType(serverType));

					// Only the value off, in any case, turns quoting off; any other text,
					// including a missing entry read as ON, leaves it on.
					String strQuoteIdentifierOnOff = conf.getString("Javaserver-configuration.JDBC." + "GenericJDBCDriver." + fullName + ".QuoteIdentifierOnOff", "ON");
					boolean quoteIdentifierOnOff = true;
					if (strQuoteIdentifierOnOff.equalsIgnoreCase("off"))
					{
						quoteIdentifierOnOff = false;
					}
					tempNode.setQuoteIdentifierOnOff(quoteIdentifierOnOff);
					
					String strLogonStyle = conf.getString("Javaserver-configuration.JDBC." + "GenericJDBCDriver." + fullName + ".LogonStyle", "UNKNOWN");
					tempNode.setLogonStyle(JDBCLogonStyle.getLogonStyleByConfigString(strLogonStyle));
					
					nodeNameMap.put(fullName, fullName);
				}
			}
			catch (Exception exx)
			{
				// keys that do not name a driver node are skipped
			}
		}
	}
	
	/**
	 * An exact case-insensitive class match returns its flag; otherwise the result is the flag of
	 * the last blank-class node met, or true when there is none or the name is null. With nodes
	 * [blank:false, a.Driver:true], a.Driver gives true and b.Driver gives false.
	 */
	public static boolean isQuoteOnOffByDriverClassName(String driverClassName)
	{
		boolean isQuoteOnOff = true;
		boolean defaultValue = true;

		boolean found = false;

		if(nodeList != null && driverClassName != null)
		{
			for (int i = 0 ; i < nodeList.size(); i++)
			{
				
					GenericJDBCDriverNode node = nodeList.get(i);
					
					if (node.getDriverClassName().equalsIgnoreCase(driverClassName))
					{
						isQuoteOnOff = node.isQuoteIdentifierOnOff();
						found = true;
						break;
					}
					else if (node.getDriverClassName().trim().equalsIgnoreCase(""))
					{
						defaultValue = node.isQuoteIdentifierOnOff();
					}
			}
		}

		if (found)
		return isQuoteOnOff;
		else 
		return defaultValue;
	}
	
	
	/**
	 * Same scan as above: the matching node's logon style, else the last blank-class node's style,
	 * else unknown.
	 */
	public static JDBCLogonStyle getJDBCLogonStyleByDriverClassName(String driverClassName){
		JDBCLogonStyle logonStyle = JDBCLogonStyle.unknown;
		JDBCLogonStyle defaultValue = JDBCLogonStyle.unknown;

		boolean found = false;
		if(nodeList != null && driverClassName != null)
		{
			for (int i = 0 ; i < nodeList.size(); i++)
			{
				
					GenericJDBCDriverNode node = nodeList.get(i);
					
					if (node.getDriverClassName().equalsIgnoreCase(driverClassName))
					{
						logonStyle = node.getLogonStyle();
						found = true;
						break;
					}
					else if (node.getDriverClassName().trim().equalsIgnoreCase(""))
					{
						defaultValue = node.getLogonStyle();
					}
			}
		}

		if (found)
		return logonStyle;
		else 
		return defaultValue;
	}
	
	/**
	 * Gives the same result as isQuoteOnOffByDriverClassName for every input, by the same scan.
	 */
	public static boolean isQuoteIdentifierOnOff(String driverClassName)
	{
		boolean isQuoteIdentifierOnOff = true;
		boolean defaultValue = true;

		boolean found = false;
		if(nodeList != null  && driverClassName != null)
		{
			for (int i = 0 ; i < nodeList.size(); i++)
			{
				
					GenericJDBCDriverNode node = nodeList.get(i);
					
					if (node.getDriverClassName().equalsIgnoreCase(driverClassName))
					{
						isQuoteIdentifierOnOff = node.isQuoteIdentifierOnOff();
						found = true;
						break;
					}
					else if (node.getDriverClassName().trim().equalsIgnoreCase(""))
					{
						defaultValue = node.isQuoteIdentifierOnOff();
					}
			}
		}

		if (found)
		return isQuoteIdentifierOnOff;
		else 
		return defaultValue;
	}
	
	/**
	 * Same scan for the server type, returning UNKNOWN when there is neither a match nor a
	 * blank-class node.
	 */
	public static ServerDriverType getServerDriverTypeByDriverClassName(String driverClassName)
	{
		ServerDriverType serverType = ServerDriverType.UNKNOWN;
		ServerDriverType defaultType = ServerDriverType.UNKNOWN;

		boolean found = false;
		if(nodeList != null && driverClassName != null) 
		{
			for (int i = 0 ; i < nodeList.size(); i++)
			{
					GenericJDBCDriverNode node = nodeList.get(i);
					
					if (node.getDriverClassName().equalsIgnoreCase(driverClassName))
					{
						serverType = node.getServerType();
						found = true;
						break;
					}
					else if (node.getDriverClassName().trim().equalsIgnoreCase(""))
					{
						defaultType = node.getServerType();
					}
			}
		}

		if (found)
		return serverType;
		else 
		return defaultType;
	}
	
	/**
	 * The value Sybase, in any case, is mapped to JCONNECT before the enum lookup; other text is
	 * passed through unchanged.
	 */
	private static ServerDriverType getServerDriverType(String serverDriverType)
	{
		if (serverDriverType.equalsIgnoreCase("Sybase"))
			serverDriverType = "JCONNECT";
		return ServerDriverType.getServerDriverType(serverDriverType, "");
	}
}
