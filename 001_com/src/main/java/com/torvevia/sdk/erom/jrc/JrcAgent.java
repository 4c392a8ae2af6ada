package com.torvevia.sdk.erom.jrc;

import com.torvevia.reports.sdk.JRCCommunicationAdapter;
import com.torvevia.sdk.erom.remoteagent.Agent;
import com.torvevia.sdk.erom.remoteagent.Command;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Locale;

////////////////////////////////////
// JrcAgent
// Purpose: This class implements the Agent interface.
// It takes a command, submits its id and input to the
// JRC adapter and stores the returned object in the
// output field of the Command object.
//
/////////////////////////////////////

class JrcAgent implements Agent
{

    ////////////////////////////////
    // Member declarations.
    ///////////////////////////////
    JRCCommunicationAdapter mJrcAdapter;

    ////////////////////////
    // Constructors...
    ////////////////////////
    JrcAgent(String vbrokerName, Locale locale) throws ReportSDKException
    {
        mJrcAdapter = new JRCCommunicationAdapter(vbrokerName, locale);
    }

    // Create a local JrcAgent (without vbroker).
    JrcAgent(Locale locale) throws ReportSDKException
    {
        mJrcAdapter = new JRCCommunicationAdapter();
        mJrcAdapter.setLocale(locale);
    }

    ////////////////////////////////////
    // Helper functions.
    ////////////////////////////////////
    Object sendRequest(int id, Object input) throws ReportSDKException
    {
        // The input must implement IXMLSerializable or this cast throws ClassCastException; a null
        // input passes the cast unchanged.
        return mJrcAdapter.request(id, 0, "", null, (IXMLSerializable)input);
    }

    //////////////////////////////////////
    // Implementation of Agent interface
    //////////////////////////////////////

    // Execute the request (command).
    public void execute(Command command) throws ReportSDKException
    {
        // A null command is rejected up front rather than failing later inside the adapter.
        if (command == null)
        {
            throw new IllegalArgumentException();
        }
        Object output = sendRequest(command.getID(), command.getInput());
        // The adapter's result replaces any previous output; status is left untouched.
        command.setOutput(output);
    }

    public Locale getLocale()
    {
        Locale loc = Locale.getDefault();
        // Falls back to the JVM default locale only when no adapter has been set.
        if (mJrcAdapter != null)
        {
            loc = mJrcAdapter.getLocale();
        }
        return loc;
    }

    /**
     * Both getInternal forms delegate straight to the adapter and need it to be non-null.
     */
    public <T> T getInternal(Class<T> cls)
    {
        return mJrcAdapter.<T>getInternal(cls);
    }

    public <T> T getInternal(String key, Class<T> cls)
    {
        return mJrcAdapter.<T>getInternal(key, cls);
    }

}
