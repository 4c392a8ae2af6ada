package com.jalrolor.proxy.remoteagent;

import java.util.EventListener;

/**
 * Defines the interface with the communication adapter events  
 */

public interface ICommunicationChannelEventListener extends EventListener
{
	/**
	 * A communication event occurred.
	 */
	void onCommunicationEvent( CommunicationChannelEvent event );	
}
