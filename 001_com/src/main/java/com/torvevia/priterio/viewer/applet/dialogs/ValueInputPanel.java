/*
 * Contract for a panel that edits a parameter value, possibly over several pages indexed by an
 * int, checks its validity, takes a default, resets, and registers ValueChangeListener objects.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.core.EMParameterValue;

interface ValueInputPanel
{
    int getPageCount();
    
    EMParameterValue getParameterValue(final int p0);
    
    void setParameterValue(final EMParameterValue p0);
    
    boolean isValueValid();
    
    void setDefaultValue(final EMParameterValue p0);
    
    void reset();
    
    void addListener(final ValueChangeListener p0);
    
    void removeListener(final ValueChangeListener p0);
}
