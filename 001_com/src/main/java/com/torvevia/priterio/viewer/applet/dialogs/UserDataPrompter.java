/*
 * Gathers the objects that report needing information and, when the viewer is interactive, shows
 * each of them as a page of a single DialogHost, returning whether it was confirmed. Callers clear
 * the list, add objects, then call prompt. The list is kept between prompts until clearInfoObjects
 * is called.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerUI;
import com.torvevia.priterio.viewer.core.EM_Object;
import com.torvevia.priterio.viewer.core.InfoPrompter;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

public class UserDataPrompter implements InfoPrompter
{
    private ViewerUI viewerUI;
    private Frame parentFrame;
    private Vector infoObjects = new Vector();

    public UserDataPrompter(ViewerUI viewerUI, Frame parentFrame)
    {
        this.viewerUI = viewerUI;
        this.parentFrame = parentFrame;
    }

    public void clearInfoObjects()
    {
        infoObjects.clear();
    }

    public void addInfoObject(EM_Object obj)
    {
        // Objects that need no information are skipped, so prompt only builds pages for those that
        // do.
        if( obj.needsInfo() )
            infoObjects.addElement(obj);
    }

    public void addInfoObjects(Enumeration objs)
    {
        while( objs.hasMoreElements() )
            addInfoObject((EM_Object)objs.nextElement());
    }

    public boolean prompt()
    {
        // Returns false without showing anything when the viewer is not interactive or no object
        // needs information.
        if( viewerUI.isInteractive() && infoObjects.size() != 0)
        {
            DialogHost dialogHost = new DialogHost(viewerUI.getViewerStrings(), parentFrame);
            Enumeration objects = infoObjects.elements();
            while( objects.hasMoreElements() )
                dialogHost.addPage((EM_Object)objects.nextElement());
            dialogHost.setVisible(true);
            return dialogHost.isConfirmed();
        }
        else
            return false;
    }
}
