package com.dranetor.report.web.jsf;

import java.io.Serializable;
import java.util.EventListener;

import javax.faces.event.FacesListener;

/** This is the class that will be used as the wrapper FacesListener for JSF
 *  viewer events that are handled by a registered ReportViewerListener.
 * 
 *  A facesListener is created whenever a ViewerListener is added to a viewer.
 */
public class JSFFacesListener implements FacesListener, Serializable {
    /** The ReportViewerListener which is wrapped by this JSF FacesListener */
    private EventListener m_internalListener = null;

    /** Constructor
     * 
     */
    public JSFFacesListener() {
        // The no-argument form leaves the wrapped listener unset, so getInternalListener returns
        // null until setInternalListener is called.
        m_internalListener = null;
    }

    /** Constructor
     * 
     * @param aInternalListener A ReportViewerListener which is wrapped by this JSF FacesListener
     */
    public JSFFacesListener(EventListener aInternalListener) {
        // The listener is stored as given, with no null check and no copy, so a null argument is
        // kept.
        m_internalListener = aInternalListener;
    }

    /** Accessor for the property internalListener.
     * 
     * @return Returns the value of internalListener.
     */
    public EventListener getInternalListener() {
        return m_internalListener;
    }

    /** Modifier for the value of property internalListener.
     * 
     * @param aInternalListener The desired value for the property internalListener.
     */
    public void setInternalListener(EventListener aInternalListener) {
        m_internalListener = aInternalListener;
    }
}
