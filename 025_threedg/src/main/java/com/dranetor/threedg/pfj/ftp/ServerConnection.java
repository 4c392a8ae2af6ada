package com.dranetor.threedg.pfj.ftp;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.EventObject;
import java.util.Vector;

/**
  Class encapsulating FTP connection info and connection state.

  Maintains the open socket, connection state, and last host message.
*/

public class ServerConnection
    implements Serializable
{
                                        /** Status mode for connected or
                                          unknown connection */
    public static final int STATE_OPEN      = 0xff;
                                        /** Status mode for disconnected */
    public static final int STATE_CLOSED    = 0x1;

    /**
     * The default host is an empty string, so setHost can compare with equals without a null
     * check.
     */
    protected String host                   = "";
    protected int port;
    protected String message                = "";
    protected volatile Socket socket                 = null;
    protected volatile BufferedReader reader         = null;
    protected volatile BufferedWriter writer         = null;

    protected Vector listeners              = new Vector();
    protected PropertyChangeSupport changeSupport = new PropertyChangeSupport (this);
    /**
     * Starts closed, so the first connect() opens the socket.
     */
    protected int state                     = STATE_CLOSED;

    /**
      Read state info, just the current host that is requested to be
      connected to.
      @returns Stored value.
     */
    public String getHost ()
    {
        return host;
    }

    /**
      Attempt to change the specified host.  Mark as closed for
      reconnection if it is different.
      @param _host New value for stored value.
     */
    public synchronized void setHost (String _host)
    {
        // Throws NullPointerException if _host is null. Only a change of host marks the connection
        // closed; the old socket is closed here.
        if (! _host.equals (host))
        {
            closeSocket();
            state = STATE_CLOSED;
            host = _host;
        }
    }

    /**
      Pass back the last message read (command return, event value, or
      error message).
      @returns Unparsed message seen from the last reply.
     */
    public String getMessage ()
    {
        return message;
    }

    /**
      Store the last message read, updating listeners.
      @param _message Value to store, possibly null.
     */
    protected void setMessage (String _message)
    {
        // A null previous message is reported to listeners as an empty string.
        String oldMessage = "";
        if (message != null)
          oldMessage = message;

        message = _message;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null.
        changeSupport.firePropertyChange ("ServerMessage", oldMessage, message);
    }

    //------------- Abstracted server get/set calls -------------------------------

    /**
      Mark the specified pfj.ftp event listener as one that should be fired
      @param listener Entity that should physically implement the interface.
     */
    public synchronized void addListener (FtpEventListener listener)
    {
        listeners.addElement (listener);
    }

    /**
      Mark the specified pfj.ftp event listener as one that should NOT be fired
      @param listener Entity that should physically implement the interface.
     */
    public synchronized void removeListener (FtpEventListener listener)
    {
        listeners.removeElement (listener);
    }

    /**
      Mark the specified client as one that should receive property-change events
      for an updated message.
      @param listener Entity that should physically implement the interface.
     */
    public synchronized void addChangeListener (PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener (listener);
    }

    /**
      Unmark the specified state-change event.
      @param listener Entity that should physically implement the interface.
     */
    public synchronized void removeChangeListener (PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener (listener);
    }

    //------------- socket information ------------------------------------

    /**
      If necessary, open a socket with the given host.  Prepare input and
      output channels for use.
      @throws IOException On failure to create the connection
     */
    protected synchronized void connect () throws IOException
    {
        // Does nothing unless the state is closed, so calling it again on an open connection is
        // harmless.
        if (state == STATE_CLOSED)
        {
            // Despite its name, fireClosed calls onLogin on each listener; it runs before the
            // socket is created.
            fireClosed();
            closeSocket();
            socket = new Socket ( getHost(), port );
            try
            {
            // Both directions use the "ASCII" charset name, so bytes outside ASCII are not carried
            // as written.
            reader = new BufferedReader (new InputStreamReader (
                socket.getInputStream(), "ASCII" ));
            writer = new BufferedWriter (new OutputStreamWriter (
                socket.getOutputStream(), "ASCII" ));
            //accept initial welcome header
            String msg = readWholeReply();
            // The welcome line is stored as the message; if the stream has already ended, readLine
            // returns null.
            setMessage (msg);
            }
            catch ( IOException e )
            {
                closeSocket();
                throw e;
            }
            fireConnected();
            // The state becomes open only after the greeting is read, so an IOException above
            // leaves it closed and a later call retries.
            state = STATE_OPEN;
        }
    }

    /**
      Pass the provided string out over the socket as a command to the remote system.
      @param command Value to pass.
      @returns String read from socket as an immediate response to that command.
     */
    protected String sendCommand (String command)
    {
        // Requires connect() to have run first; otherwise writer is null and this throws
        // NullPointerException.
        try
        {
            // Each command ends with "\r\n".
            writer.write ( command + "\r\n" );
            writer.flush();
        }
        catch ( IOException e1 )
        {
            closeSocket();
            state = STATE_CLOSED;
            fireFailed();
            // On a write failure listeners get onError and the caller gets "", the same
            // value returned after a read failure.
            return "";
        }
        try
        {
            // Reads the whole reply, including every line of a multi-line reply.
            String readBack = readWholeReply();
            setMessage (readBack);
            return readBack;
        }
        catch ( IOException e )
        {
            closeSocket();
            state = STATE_CLOSED;
            fireFailed();
            return "";
        }
    }

    private String readWholeReply () throws IOException
    {
        String line = reader.readLine();
        if (line != null && line.length() > 3 && line.charAt (3) == '-')
        {
            String end = line.substring (0, 3) + " ";
            do
                line = reader.readLine();
            while (line != null && ! line.startsWith (end));
        }
        return line;
    }

    private void closeSocket ()
    {
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch ( IOException e )
            {
            }
            socket = null;
        }
    }

    //------------- Event handling --------------------------------

    /**
      Send a notice to all raised listeners that something has caused a state
      change event to be generated.
     */
    protected void fireConnected()
    {
        // Each fire method below copies the listener list inside the lock and calls listeners
        // outside it, so a listener may add or remove listeners without disturbing the loop.
        EventObject evt = new EventObject ( this );

        Vector vector = null;
        int i = 0;

        synchronized (this)
        {
            if (listeners == null)
             return;
            vector = (Vector) listeners.clone();
        }

        while (i < vector.size())
        {
            FtpEventListener viewer = (FtpEventListener )vector.elementAt (i);
            // fireConnected calls onConnected; some other fire method names do not match the
            // callbacks they invoke.
            viewer.onConnected (evt);
            i++;
        }
    }

    /**
      Send a notice to all raised listeners that something has caused a state
      change event to be generated.
     */
    protected void fireReady()
    {
        EventObject evt = new EventObject ( this );

        Vector vector = null;
        int i = 0;

        synchronized (this)
        {
            if (listeners == null)
             return;
            vector = (Vector) listeners.clone();
        }

        while (i < vector.size())
        {
            FtpEventListener viewer = (FtpEventListener )vector.elementAt (i);
            // fireReady calls onClose.
            viewer.onClose (evt);
            i++;
        }
    }

    /**
      Send a notice to all raised listeners that something has caused a state
      change event to be generated.
     */
    protected void fireClosed()
    {
        EventObject evt = new EventObject ( this );

        Vector vector = null;
        int i = 0;

        synchronized (this)
        {
            if (listeners == null)
             return;
            vector = (Vector) listeners.clone();
        }

        while (i < vector.size())
        {
            FtpEventListener viewer = (FtpEventListener )vector.elementAt (i);
            viewer.onLogin (evt);
            i++;
        }
    }

    /**
      Send a notice to all raised listeners that something has caused a state
      change event to be generated.
     */
    protected void fireDataReceived()
    {
        EventObject evt = new EventObject ( this );

        Vector vector = null;
        int i = 0;

        synchronized (this)
        {
            if (listeners == null)
             return;
            vector = (Vector) listeners.clone();
        }

        while (i < vector.size())
        {
            FtpEventListener viewer = (FtpEventListener )vector.elementAt (i);
            // fireDataReceived calls onConnected.
            viewer.onConnected (evt);
            i++;
        }
    }

    /**
      Send a notice to all raised listeners that something has caused a state
      change event to be generated.
     */
    protected void fireFailed()
    {
        EventObject evt = new EventObject ( this );

        Vector vector = null;
        int i = 0;

        synchronized (this)
        {
            // Unlike the methods above, this has no null check on listeners.
            vector = (Vector) listeners.clone();
        }

        while (i < vector.size())
        {
            FtpEventListener viewer = (FtpEventListener )vector.elementAt (i);
            // fireFailed calls onError.
            viewer.onError (evt);
            i++;
        }
    }

    /**
      Send a notice to all raised listeners that something has caused a state
      change event to be generated.
     */
    protected void fireMessageChanged ()
    {
        EventObject evt = new EventObject ( this );

        Vector vector = null;
        int i = 0;

        synchronized (this)
        {
            vector = (Vector) listeners.clone();
        }

        while (i < vector.size())
        {
            FtpEventListener viewer = (FtpEventListener )vector.elementAt (i);
            // fireMessageChanged calls onError.
            viewer.onError (evt);
            i++;
        }
    }
}
