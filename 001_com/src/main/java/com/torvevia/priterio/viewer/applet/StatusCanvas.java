/*
 * A Swing label that shows either a status message or a temporary tip, and the tip wins whenever
 * it is non-empty. The first non-empty tip starts one daemon thread. That thread wakes every
 * second and clears the tip after five wakes without a new tip. Setters and the countdown
 * synchronize on this object. After shutDown, setters ignore their calls and the thread returns at
 * its next wake.
 */
package com.torvevia.priterio.viewer.applet;

import javax.swing.JLabel;

public class StatusCanvas extends JLabel
    implements Runnable
{

    public StatusCanvas()
    {
        // Both strings are set before updateText runs, because updateText reads their lengths.
        messageText = "";
        tipText = "";
        updateText();
    }

    public void shutDown()
    {
        stopped = true;
    }

    public synchronized void setMessage(String s)
    {
        if (stopped)
        {
            return;
        }
        // Setting the same text again does nothing, which avoids a needless label update.
        if (!messageText.equals(s))
        {
            messageText = s;
            updateText();
        }
    }

    public synchronized void setTip(String s)
    {
        if (stopped)
        {
            return;
        }
        if (!tipText.equals(s))
        {
            tipText = s;
            if (!tipText.equals(""))
            {
                // Every new non-empty tip resets the countdown to 5, so a tip shown again during
                // its countdown stays for a full five more wakes.
                tipCountdown = 5;
                // Only one tip thread is ever created; it keeps running after a tip clears and
                // serves later tips.
                if (tipThread == null)
                {
                    tipThread = new Thread(this, "Tip");
                    tipThread.setPriority(4);
                    try
                    {
                        tipThread.setDaemon(true);
                    }
                    catch (Exception _ex) { }
                    tipThread.start();
                }
            }
            updateText();
        }
    }

    private void updateText()
    {
        // An empty tip lets the message show, and when both are empty the label shows a single
        // space instead of empty text.
        String s = tipText.length() <= 0 ? messageText : tipText;
        setText(s.length() != 0 ? s : " ");
    }

    public void run()
    {
        do
        {
            try
            {
                Thread.sleep(1000L);
            }
            catch (InterruptedException _ex) { }
            if (stopped)
            {
                return;
            }
            try
            {
                synchronized (this)
                {
                    // Only a countdown above zero is decremented. Reaching exactly 0 clears the
                    // tip through setTip, which is re-entrant on this same lock, and a countdown
                    // already at 0 stays idle.
                    if (tipCountdown > 0 && --tipCountdown == 0)
                    {
                        setTip("");
                    }
                }
            }
            catch (ThreadDeath threaddeath)
            {
                throw threaddeath;
            }
            catch (Throwable throwable)
            {
                System.err.println("Problem while updating status:");
                throwable.printStackTrace();
            }
        } while (true);
    }

    private String messageText;
    private String tipText;
    private int tipCountdown;
    private Thread tipThread;
    private boolean stopped;
    private static final int tipDuration = 5;

}
