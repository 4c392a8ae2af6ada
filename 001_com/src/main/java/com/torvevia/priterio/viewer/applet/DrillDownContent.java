/*
 * Builds a content item that pairs one shared drill-down icon with the viewer's localized
 * groupByTotallerNode text at horizontal position x, then sets its style to 2.
 */
package com.torvevia.priterio.viewer.applet;

import com.dranetor.Utilities.ClickManager;
import com.dranetor.Utilities.IconAndTextContent;
import com.dranetor.Utilities.ManageImage;

import java.awt.Image;
import java.awt.image.ImageObserver;

class DrillDownContent extends IconAndTextContent
{
    public DrillDownContent(ViewerUI owningViewer,
                            ClickManager clickManager,
                            int x,
                            ImageObserver imageObserver)
    {
        super(clickManager,
              DrillDownContent.drillDownImage,
              owningViewer.getViewerStrings().groupByTotallerNode,
              x,
              imageObserver);
              
        setStyle(2);
    } //DrillDownContent
    
    
    /**
     * Static, so it is loaded once when the class initializes, before any constructor runs, and
     * every instance passes the same image to the superclass.
     */
    private static final Image drillDownImage =
        new ManageImage(null,
            "com/torvevia/priterio/viewer/applet/DrillDown.gif"
                       ).getImage();
} //DrillDownContent
