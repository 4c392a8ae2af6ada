/*
 * Exposes a report viewer as a bean whose settings are bound properties. Each setter compares the
 * new value with the cached field, passes it to printControls or reportAlbum when they exist, and
 * fires a property change only when the value really changed. Setters for the print and export
 * buttons, the group tree display and the zoom factor first check Environment or a range and then
 * ask the vetoable listeners, so a change can be refused before any field is touched. Callbacks
 * such as zoomFactorChanged, currentPageNumberChanged and viewActivated copy state from the viewer
 * back into cached fields, which keeps getters and events matched to what the user does. Settings
 * go through writeExternal and readExternal, which share a layout announced by a leading type
 * string. View, server request and hyperlink events go to listener lists that are copied before
 * each dispatch.
 */
package com.dranetor.ReportViewer;

import com.torvevia.priterio.viewer.core.LocalizedStrings;
import com.dranetor.Utilities.Environment;

import java.applet.AppletContext;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Most settings, and the printControls, reportAlbum and reportChannels references, come from
 * ReportViewer. The transient fields declared here hold runtime state that writeExternal does not
 * write.
 */
public class ReportViewerBean extends ReportViewer
    implements Externalizable
{

    /**
     * Java serialization records serialVersionUID in the stream and refuses a mismatch when
     * reading, so changing this constant makes streams written earlier unreadable.
     */
    private static final long serialVersionValue = 81985529216486895L;
    private static final long serialVersionUID = serialVersionValue;
    /**
     * setHasPrintButton, setHasExportButton, setShowGroupTree and setZoomFactor consult these
     * listeners before they assign. destroy sets this to null, so the add and remove methods below
     * expect a bean that has not been destroyed.
     */
    private transient VetoableChangeSupport vetoableChangeSupport;
    /**
     * Sentinel zoom values outside the percentage range. setZoomFactor accepts these two as well
     * as 25 to 400.
     */
    public static final int zoomToWholePage = -1;
    public static final int zoomToPageWidth = -2;
    /**
     * Page state cached from the viewer by the *Changed callbacks. It starts at 0 and false, and
     * viewActivated refreshes it from reportAlbum.
     */
    private transient int currentPageNumber;
    private transient int lastPageNumber;
    private transient boolean lastPageNumberKnown;
    private transient String currentViewName;
    /**
     * Derived in currentViewNameChanged and never set directly by a public setter.
     */
    private transient boolean canCloseCurrentView;
    private transient boolean busy;
    private transient String searchText;
    private transient String currentMessage;
    private transient String currentTip;
    /**
     * Each dispatch loop walks a clone of its list, so a listener that adds or removes listeners
     * during a notification does not disturb the loop in progress.
     */
    private transient Vector viewChangeListeners;
    private transient Vector serverRequestListeners;
    private transient Vector hyperlinkListeners;
    /**
     * Integer format codes. toMSExcel has the value 2, the same as toMSExcelFormattedData, so
     * either name gives the same code.
     */
    public static final int toCrystalReport = 0;
    public static final int toMSWord = 1;
    public static final int toMSExcelFormattedData = 2;
    public static final int toRTF = 3;
    public static final int toPDF = 4;
    public static final int toMSExcelDataOnly = 5;
    public static final int toMSWordEditable = 6;
    public static final int toCSV = 7;
    public static final int toMSExcel = 2;

    /**
     * Externalizable deserialization builds the object through this public no-argument constructor
     * and only then calls readExternal. That is why every transient field that needs a value is
     * set here. The strings start empty so that the equals checks in the *Changed methods and in
     * setMessage and showTip have a non-null current value to compare against.
     */
    public ReportViewerBean()
    {
        vetoableChangeSupport = new VetoableChangeSupport(this);
        currentViewName = "";
        searchText = "";
        currentMessage = "";
        currentTip = "";
        viewChangeListeners = new Vector();
        serverRequestListeners = new Vector();
        hyperlinkListeners = new Vector();
    }

    /**
     * Applies the parent's defaults, then limits the print and export buttons to what Environment
     * allows. Hyperlinks are turned off, so hyperlinkClicked ignores clicks until
     * setEnableHyperlink(true) is called.
     */
    void resetDefaults()
    {
        super.resetDefaults();
        hasPrintButton = Environment.canPrint();
        hasExportButton = Environment.canWriteFile();
        enableHyperlink = false;
    }

    /**
     * All three defaults return null, so this subclass supplies no code base, document base or
     * applet context of its own.
     */
    public URL getDefaultCodeBase()
    {
        return null;
    }

    public URL getDefaultDocumentBase()
    {
        return null;
    }

    public AppletContext getDefaultAppletContext()
    {
        return null;
    }

    /**
     * Listener lists and veto support are cleared before the parent teardown.
     * viewerStrings is cleared only after super.destroy, so the parent teardown still
     * sees it.
     */
    public void destroy()
    {
        vetoableChangeSupport = null;
        viewChangeListeners = null;
        serverRequestListeners = null;
        hyperlinkListeners = null;
        super.destroy();
        viewerStrings = null;
    }

    /**
     * Writes a type string first, with one character for each value that follows, then writes the
     * values in exactly that order. readExternal counts through this string to learn how many
     * values are present. With two report specifications the string is "i", six "S", the
     * 18-character fixed block, two "S" and five "B", which is 32 characters; with none it is 24.
     * Null parameters, formulas and titles are written as empty strings.
     */
    public void writeExternal(ObjectOutput objectoutput)
        throws IOException
    {
        // i is the number of report specifications, or 0 when the array is null. It sets both the
        // type string and the loops below.
        int i = 0;
        if(reportSpecifications != null)
            i = reportSpecifications.length;
        // Type string describing the layout of the fields that follow
        String s = "i";
        for(int k = 0; k < i; k++)
            s += "SSS";

        // The fixed block: locale string, 13 booleans, the zoom int and three more booleans, in
        // the order they are written below.
        s += "SBBBBBBBBBBBBBiBBB";
        for(int l = 0; l < i; l++)
            s += "S";

        s += "BBBBB";
        objectoutput.writeObject(s);
        objectoutput.writeInt(i);
        for(int i1 = 0; i1 < i; i1++)
        {
            objectoutput.writeUTF(reportSpecifications[i1].reportName);
            if(reportSpecifications[i1].reportParameters == null)
                objectoutput.writeUTF("");
            else
                objectoutput.writeUTF(reportSpecifications[i1].reportParameters);
            if(reportSpecifications[i1].selectionFormula == null)
                objectoutput.writeUTF("");
            else
                objectoutput.writeUTF(reportSpecifications[i1].selectionFormula);
        }

        // The locale is stored as its string form. readExternal reads this slot but does not apply
        // it.
        objectoutput.writeUTF(getLocale().toString());
        objectoutput.writeBoolean(hasToolBar);
        objectoutput.writeBoolean(hasExportButton);
        objectoutput.writeBoolean(hasPrintButton);
        objectoutput.writeBoolean(hasRefreshButton);
        objectoutput.writeBoolean(hasGroupTree);
        objectoutput.writeBoolean(showGroupTree);
        objectoutput.writeBoolean(hasTextSearchControls);
        // Placeholder slots written as false. They keep the positions in line with the type string
        // and with readExternal, which reads and discards them.
        objectoutput.writeBoolean(false);
        objectoutput.writeBoolean(false);
        objectoutput.writeBoolean(canDrillDown);
        objectoutput.writeBoolean(promptOnRefresh);
        objectoutput.writeBoolean(false);
        objectoutput.writeBoolean(hasZoomControl);
        objectoutput.writeInt(zoomFactor);
        objectoutput.writeBoolean(enableHyperlink);
        objectoutput.writeBoolean(showReportTooltips);
        objectoutput.writeBoolean(showLogo);
        // Titles are written after the fixed block rather than beside each specification's other
        // strings. This matches the second run of "S" characters in the type string.
        for(int j1 = 0; j1 < i; j1++)
            if(reportSpecifications[j1].reportTitle == null)
                objectoutput.writeUTF("");
            else
                objectoutput.writeUTF(reportSpecifications[j1].reportTitle);

        objectoutput.writeBoolean(showControlTooltips);
        objectoutput.writeBoolean(hasStopButton);
        objectoutput.writeBoolean(hasBusyIndicator);
        objectoutput.writeBoolean(enableInteractiveSort);
        objectoutput.writeBoolean(interactive);
    }

    /**
     * Reads values in the order writeExternal wrote them, using pos as an index into the type
     * string. A value is read only while pos is below the string's length; otherwise it takes the
     * default in its else branch. A shorter string therefore gives defaults for the trailing
     * settings, and a longer one is drained by the final switch. Example: a 24-character string
     * with a count of 0 fills every fixed field and skips nothing.
     */
    public void readExternal(ObjectInput objectinput)
        throws IOException, ClassNotFoundException
    {
        String s = "";
        try
        {
            // Any failure to get the type string, including a value that is not a String, is
            // reported as an IOException with a fixed message.
            s = (String)objectinput.readObject();
        }
        catch(Exception ex)
        {
            throw new IOException("Bad serialized data.");
        }
        // pos counts the values consumed so far; i is how many values the stream declares.
        int pos = 0;
        int i = s.length();
        int j;
        if(pos < i)
        {
            j = objectinput.readInt();
            pos++;
        } else
        {
            j = 0;
        }
        // A count of zero or less leaves reportSpecifications null, and the title loop below then
        // does nothing.
        if(j > 0)
        {
            reportSpecifications = createSpecifications(j);
            for(int k = 0; k < j; k++)
            {
                // If the string ends before a specification's three slots, that entry keeps
                // whatever createSpecifications gave it.
                if(pos < i)
                {
                    reportSpecifications[k].reportName = objectinput.readUTF();
                    pos++;
                    reportSpecifications[k].reportParameters = objectinput.readUTF();
                    pos++;
                    reportSpecifications[k].selectionFormula = objectinput.readUTF();
                    pos++;
                }
            }

        } else
        {
            reportSpecifications = null;
        }
        if(pos < i)
        {
            // The stored locale is read only to stay aligned; the current locale is left as it is.
            objectinput.readUTF();
            pos++;
        }
        if(pos < i)
        {
            hasToolBar = objectinput.readBoolean();
            pos++;
        } else
        {
            hasToolBar = true;
        }
        if(pos < i)
        {
            // A stored true survives only if Environment still allows writing files, so a stream
            // cannot turn on a button the current environment rules out. The print button below
            // follows the same rule. The defaults for absent slots differ: export defaults to
            // true, print to false.
            hasExportButton = objectinput.readBoolean() && Environment.canWriteFile();
            pos++;
        } else
        {
            hasExportButton = true;
        }
        if(pos < i)
        {
            hasPrintButton = objectinput.readBoolean() && Environment.canPrint();
            pos++;
        } else
        {
            hasPrintButton = false;
        }
        if(pos < i)
        {
            hasRefreshButton = objectinput.readBoolean();
            pos++;
        } else
        {
            hasRefreshButton = true;
        }
        if(pos < i)
        {
            hasGroupTree = objectinput.readBoolean();
            pos++;
        } else
        {
            hasGroupTree = true;
        }
        if(pos < i)
        {
            showGroupTree = objectinput.readBoolean();
            pos++;
        } else
        {
            showGroupTree = true;
        }
        if(pos < i)
        {
            hasTextSearchControls = objectinput.readBoolean();
            pos++;
        } else
        {
            hasTextSearchControls = true;
        }
        // Two placeholder slots that writeExternal fills with false. They are read only to keep
        // pos aligned.
        if(pos < i)
        {
            objectinput.readBoolean();
            pos++;
        }
        if(pos < i)
        {
            objectinput.readBoolean();
            pos++;
        }
        if(pos < i)
        {
            canDrillDown = objectinput.readBoolean();
            pos++;
        } else
        {
            canDrillDown = true;
        }
        if(pos < i)
        {
            promptOnRefresh = objectinput.readBoolean();
            pos++;
        } else
        {
            promptOnRefresh = true;
        }
        if(pos < i)
        {
            // This slot is consumed but not applied. statusCanvasOnStart is set to false only when the
            // slot is absent.
            objectinput.readBoolean();
            pos++;
        } else
        {
            statusCanvasOnStart = false;
        }
        if(pos < i)
        {
            hasZoomControl = objectinput.readBoolean();
            pos++;
        } else
        {
            hasZoomControl = true;
        }
        if(pos < i)
        {
            // zoomFactor is taken as read, without the 25 to 400 range check that setZoomFactor
            // applies.
            zoomFactor = objectinput.readInt();
            pos++;
        } else
        {
            zoomFactor = 100;
        }
        if(pos < i)
        {
            enableHyperlink = objectinput.readBoolean();
            pos++;
        } else
        {
            enableHyperlink = false;
        }
        if(pos < i)
        {
            showReportTooltips = objectinput.readBoolean();
            pos++;
        } else
        {
            showReportTooltips = true;
        }
        if(pos < i)
        {
            showLogo = objectinput.readBoolean();
            pos++;
        } else
        {
            showLogo = true;
        }
        // One title per specification, using the count j read at the start. Titles are skipped
        // once the type string runs out.
        for(int l = 0; l < j; l++)
            if(pos < i)
            {
                reportSpecifications[l].reportTitle = objectinput.readUTF();
                pos++;
            }

        if(pos < i)
        {
            showControlTooltips = objectinput.readBoolean();
            pos++;
        } else
        {
            showControlTooltips = true;
        }
        if(pos < i)
        {
            hasStopButton = objectinput.readBoolean();
            pos++;
        } else
        {
            hasStopButton = true;
        }
        if(pos < i)
        {
            hasBusyIndicator = objectinput.readBoolean();
            pos++;
        } else
        {
            hasBusyIndicator = true;
        }
        if(pos < i)
        {
            enableInteractiveSort = objectinput.readBoolean();
            pos++;
        } else
        {
            enableInteractiveSort = true;
        }
        if(pos < i)
        {
            interactive = objectinput.readBoolean();
            pos++;
        } else
        {
            interactive = true;
        }
        // Skip any remaining fields described by the type string
        for(; pos < i; pos++)
            switch(s.charAt(pos))
            {
            // Type characters: lower-case b, c, s, i, l, f and d select the matching primitive
            // read, B a boolean, S a UTF string and o an object.
            case 98: // 'b'
                objectinput.readByte();
                break;

            case 99: // 'c'
                objectinput.readChar();
                break;

            case 115: // 's'
                objectinput.readShort();
                break;

            case 105: // 'i'
                objectinput.readInt();
                break;

            case 108: // 'l'
                objectinput.readLong();
                break;

            case 102: // 'f'
                objectinput.readFloat();
                break;

            case 100: // 'd'
                objectinput.readDouble();
                break;

            case 66: // 'B'
                objectinput.readBoolean();
                break;

            case 83: // 'S'
                objectinput.readUTF();
                break;

            case 111: // 'o'
                objectinput.readObject();
                break;

            // An unknown type character means the remaining values cannot be skipped in step, so
            // reading stops with an IOException.
            default:
                throw new IOException("Bad serialized data.");
            }

    }

    public void addVetoableChangeListener(VetoableChangeListener vetoablechangelistener)
    {
        vetoableChangeSupport.addVetoableChangeListener(vetoablechangelistener);
    }

    public void removeVetoableChangeListener(VetoableChangeListener vetoablechangelistener)
    {
        vetoableChangeSupport.removeVetoableChangeListener(vetoablechangelistener);
    }

    public boolean isInteractive()
    {
        return interactive;
    }

    public boolean getInteractive()
    {
        return isInteractive();
    }

    /**
     * Boolean events pass the negation of the new value as the old value. This is correct because
     * the event fires only after the flag has actually flipped. The same pattern repeats in the
     * boolean setters and callbacks below.
     */
    public void setInteractive(boolean flag)
    {
        if(interactive != flag)
        {
            interactive = flag;
            firePropertyChange("interactive", new Boolean(!interactive), new Boolean(interactive));
        }
    }

    public Object getReportSource()
    {
        return super.getReportSource();
    }

    /**
     * Unlike most setters here, there is no equality test. The old value is read before super
     * replaces it, so the event carries the previous source.
     */
    public void setReportSource(Object obj)
    {
        Object obj1 = getReportSource();
        super.setReportSource(obj);
        firePropertyChange("reportSource", obj1, obj);
    }

    public String getReportName()
    {
        return super.getReportName();
    }

    /**
     * The name is trimmed before anything else, so it must not be null. The event is fired on
     * every call, even when the name has not changed.
     */
    public void setReportName(String s)
    {
        s = s.trim();
        String s1 = getReportName();
        super.setReportName(s);
        firePropertyChange("reportName", s1, s);
    }

    public String getReportTitle()
    {
        return super.getReportTitle();
    }

    /**
     * The condition is true when exactly one side is null, or when both are non-null and differ.
     * Example: with the title "Sales", setting " Sales " trims to "Sales" and fires nothing, while
     * setting null fires with the old value "Sales".
     */
    public void setReportTitle(String s)
    {
        if(s != null)
            s = s.trim();
        String s1 = getReportTitle();
        if(s1 == null != (s == null) || s1 != null && s != null && !s1.equals(s))
        {
            super.setReportTitle(s);
            firePropertyChange("reportTitle", s1, s);
        }
    }

    public String getReportParameter()
    {
        return super.getReportParameters();
    }

    /**
     * Uses the same trimming and null-aware comparison as setReportTitle. The bean property is
     * named reportParameter, in the singular, while it reads and writes the parent's
     * reportParameters.
     */
    public void setReportParameter(String s)
    {
        if(s != null)
            s = s.trim();
        String s1 = getReportParameter();
        if(s1 == null != (s == null) || s1 != null && s != null && !s1.equals(s))
        {
            super.setReportParameters(s);
            firePropertyChange("reportParameter", s1, s);
        }
    }

    public String getLanguage()
    {
        return getLocale().toString();
    }

    /**
     * Compares against the current locale's string form. The event carries the caller's string as
     * the new value, not the string of the resulting locale.
     */
    public void setLanguage(String s)
    {
        String s1 = getLanguage();
        if(!s1.equals(s))
        {
            setLocale(LocalizedStrings.toLocale(s));
            firePropertyChange("language", s1, s);
        }
    }

    public boolean getHasToolBar()
    {
        return hasToolBar;
    }

    /**
     * Shows or hides printControls, then revalidates the root pane so the layout accounts for the
     * space the toolbar takes or frees.
     */
    public void setHasToolBar(boolean flag)
    {
        if(hasToolBar != flag)
        {
            hasToolBar = flag;
            if(printControls != null)
                printControls.setVisible(hasToolBar);
            getRootPane().revalidate();
            firePropertyChange("hasToolBar", new Boolean(!hasToolBar), new Boolean(hasToolBar));
        }
    }

    /**
     * Reports what Environment allows, whatever the current state of hasPrintButton.
     */
    public boolean isPrintingPossible()
    {
        return Environment.canPrint();
    }

    public boolean getPrintingPossible()
    {
        return isPrintingPossible();
    }

    public boolean getHasPrintButton()
    {
        return hasPrintButton;
    }

    /**
     * Order matters: the Environment check comes first, then the vetoable listeners, and only then
     * the assignment. A refusal at either step therefore leaves the field and the controls
     * unchanged. Turning the button off skips the Environment check. printControls.start receives
     * the full current set of flags, not only the one that changed.
     */
    public void setHasPrintButton(boolean flag)
        throws PropertyVetoException
    {
        if(hasPrintButton != flag)
        {
            if(flag && !Environment.canPrint())
                throw new PropertyVetoException("Cannot print.", new PropertyChangeEvent(this, "hasPrintButton", new Boolean(hasPrintButton), new Boolean(flag)));
            vetoableChangeSupport.fireVetoableChange("hasPrintButton", new Boolean(hasPrintButton), new Boolean(flag));
            hasPrintButton = flag;
            if(printControls != null)
                printControls.start(hasPrintButton, hasExportButton, hasStopButton, hasRefreshButton, hasInteractiveParameterControls, hasGroupTree, hasZoomControl, zoomFactor, hasTextSearchControls, hasBusyIndicator, showControlTooltips);
            firePropertyChange("hasPrintButton", new Boolean(!hasPrintButton), new Boolean(hasPrintButton));
        }
    }

    public boolean isExportingPossible()
    {
        return Environment.canWriteFile();
    }

    public boolean getExportingPossible()
    {
        return isExportingPossible();
    }

    public boolean getHasExportButton()
    {
        return hasExportButton;
    }

    /**
     * Same sequence as setHasPrintButton, with Environment.canWriteFile as the gate when the
     * button is being turned on.
     */
    public void setHasExportButton(boolean flag)
        throws PropertyVetoException
    {
        if(hasExportButton != flag)
        {
            if(flag && !Environment.canWriteFile())
                throw new PropertyVetoException("Cannot export.", new PropertyChangeEvent(this, "hasExportButton", new Boolean(hasExportButton), new Boolean(flag)));
            vetoableChangeSupport.fireVetoableChange("hasExportButton", new Boolean(hasExportButton), new Boolean(flag));
            hasExportButton = flag;
            if(printControls != null)
                printControls.start(hasPrintButton, hasExportButton, hasStopButton, hasRefreshButton, hasInteractiveParameterControls, hasGroupTree, hasZoomControl, zoomFactor, hasTextSearchControls, hasBusyIndicator, showControlTooltips);
            firePropertyChange("hasExportButton", new Boolean(!hasExportButton), new Boolean(hasExportButton));
        }
    }

    public boolean getHasStopButton()
    {
        return hasStopButton;
    }

    /**
     * Not vetoable: the flag is assigned at once and printControls.start is given the full flag
     * set.
     */
    public void setHasStopButton(boolean flag)
    {
        if(hasStopButton != flag)
        {
            hasStopButton = flag;
            if(printControls != null)
                printControls.start(hasPrintButton, hasExportButton, hasStopButton, hasRefreshButton, hasInteractiveParameterControls, hasGroupTree, hasZoomControl, zoomFactor, hasTextSearchControls, hasBusyIndicator, showControlTooltips);
            firePropertyChange("hasStopButton", new Boolean(!hasStopButton), new Boolean(hasStopButton));
        }
    }

    public boolean getHasRefreshButton()
    {
        return hasRefreshButton;
    }

    public void setHasRefreshButton(boolean flag)
    {
        if(hasRefreshButton != flag)
        {
            hasRefreshButton = flag;
            if(printControls != null)
                printControls.start(hasPrintButton, hasExportButton, hasStopButton, hasRefreshButton, hasInteractiveParameterControls, hasGroupTree, hasZoomControl, zoomFactor, hasTextSearchControls, hasBusyIndicator, showControlTooltips);
            firePropertyChange("hasRefreshButton", new Boolean(!hasRefreshButton), new Boolean(hasRefreshButton));
        }
    }

    public boolean getHasGroupTree()
    {
        return hasGroupTree;
    }

    /**
     * Removing the tree also hides it through setShowGroupTree(false), which can be vetoed. In
     * that case the flag goes back to true, and the veto is thrown again as a hasGroupTree change
     * from true to false. Adding the tree does not show it; showGroupTree keeps its value and is
     * passed to reportAlbum as it is.
     */
    public void setHasGroupTree(boolean flag)
        throws PropertyVetoException
    {
        if(hasGroupTree != flag)
        {
            hasGroupTree = flag;
            if(!hasGroupTree)
                try
                {
                    setShowGroupTree(false);
                }
                catch(PropertyVetoException propertyvetoexception)
                {
                    hasGroupTree = true;
                    throw new PropertyVetoException(propertyvetoexception.getMessage(), new PropertyChangeEvent(this, "hasGroupTree", new Boolean(true), new Boolean(false)));
                }
            if(printControls != null)
                printControls.start(hasPrintButton, hasExportButton, hasStopButton, hasRefreshButton, hasInteractiveParameterControls, hasGroupTree, hasZoomControl, zoomFactor, hasTextSearchControls, hasBusyIndicator, showControlTooltips);
            if(reportAlbum != null)
                reportAlbum.changeGroupTree(hasGroupTree, showGroupTree);
            firePropertyChange("hasGroupTree", new Boolean(!hasGroupTree), new Boolean(hasGroupTree));
        }
    }

    public boolean getShowGroupTree()
    {
        return showGroupTree;
    }

    /**
     * Showing the tree requires hasGroupTree, while hiding it is always allowed past that check.
     * When printControls exists, the toggle is handed to it and neither the field nor the event
     * changes here. groupWidthChanged is the method that records the new state, and viewActivated
     * calls it with the album's state.
     */
    public void setShowGroupTree(boolean flag)
        throws PropertyVetoException
    {
        if(showGroupTree != flag)
        {
            if(flag && !hasGroupTree)
                throw new PropertyVetoException("No group tree to show.", new PropertyChangeEvent(this, "showGroupTree", new Boolean(showGroupTree), new Boolean(flag)));
            vetoableChangeSupport.fireVetoableChange("showGroupTree", new Boolean(showGroupTree), new Boolean(flag));
            if(printControls == null)
            {
                showGroupTree = flag;
                firePropertyChange("showGroupTree", new Boolean(!showGroupTree), new Boolean(showGroupTree));
            } else
            {
                printControls.toggleGroupTree();
            }
        }
    }

    /**
     * Records the displayed state of the tree without the checks or veto in setShowGroupTree, and
     * fires only on a real change.
     */
    public void groupWidthChanged(boolean flag)
    {
        if(showGroupTree != flag)
        {
            showGroupTree = flag;
            firePropertyChange("showGroupTree", new Boolean(!showGroupTree), new Boolean(showGroupTree));
        }
    }

    public boolean getHasZoomControl()
    {
        return hasZoomControl;
    }

    public void setHasZoomControl(boolean flag)
    {
        if(hasZoomControl != flag)
        {
            hasZoomControl = flag;
            if(printControls != null)
                printControls.start(hasPrintButton, hasExportButton, hasStopButton, hasRefreshButton, hasInteractiveParameterControls, hasGroupTree, hasZoomControl, zoomFactor, hasTextSearchControls, hasBusyIndicator, showControlTooltips);
            firePropertyChange("hasZoomControl", new Boolean(!hasZoomControl), new Boolean(hasZoomControl));
        }
    }

    /**
     * Accepts -1, -2, or any value from 25 to 400 inclusive. For example, 20 or 401 is refused
     * before the listeners are asked. When printControls exists and hasZoomControl is true, the
     * value is handed to printControls and zoomFactorChanged is the method here that updates the
     * field. Otherwise the field, reportAlbum and the event are all updated directly.
     */
    public void setZoomFactor(int i)
        throws PropertyVetoException
    {
        if(zoomFactor != i)
        {
            if(i != -1 && i != -2 && (i < 25 || i > 400))
                throw new PropertyVetoException("Zoom factor out of range.", new PropertyChangeEvent(this, "zoomFactor", new Integer(zoomFactor), new Integer(i)));
            vetoableChangeSupport.fireVetoableChange("zoomFactor", new Integer(zoomFactor), new Integer(i));
            if(printControls == null || !hasZoomControl)
            {
                int j = zoomFactor;
                zoomFactor = i;
                if(reportAlbum != null)
                    reportAlbum.setZoomFactor(zoomFactor);
                firePropertyChange("zoomFactor", new Integer(j), new Integer(zoomFactor));
            } else
            {
                printControls.setZoomFactor(i);
            }
        }
    }

    /**
     * Records a zoom value reported by the viewer, without the range check or veto, and fires only
     * on a change.
     */
    public void zoomFactorChanged(int i)
    {
        if(zoomFactor != i)
        {
            int j = zoomFactor;
            zoomFactor = i;
            firePropertyChange("zoomFactor", new Integer(j), new Integer(zoomFactor));
        }
    }

    public boolean getHasTextSearchControls()
    {
        return hasTextSearchControls;
    }

    public void setHasTextSearchControls(boolean flag)
    {
        if(hasTextSearchControls != flag)
        {
            hasTextSearchControls = flag;
            if(printControls != null)
                printControls.start(hasPrintButton, hasExportButton, hasStopButton, hasRefreshButton, hasInteractiveParameterControls, hasGroupTree, hasZoomControl, zoomFactor, hasTextSearchControls, hasBusyIndicator, showControlTooltips);
            firePropertyChange("hasTextSearchControls", new Boolean(!hasTextSearchControls), new Boolean(hasTextSearchControls));
        }
    }

    public boolean getHasBusyIndicator()
    {
        return hasBusyIndicator;
    }

    public void setHasBusyIndicator(boolean flag)
    {
        if(hasBusyIndicator != flag)
        {
            hasBusyIndicator = flag;
            if(printControls != null)
                printControls.start(hasPrintButton, hasExportButton, hasStopButton, hasRefreshButton, hasInteractiveParameterControls, hasGroupTree, hasZoomControl, zoomFactor, hasTextSearchControls, hasBusyIndicator, showControlTooltips);
            firePropertyChange("hasBusyIndicator", new Boolean(!hasBusyIndicator), new Boolean(hasBusyIndicator));
        }
    }

    public boolean getCanDrillDown()
    {
        return canDrillDown;
    }

    /**
     * Not vetoable. The value is pushed to reportAlbum when one exists and fired as an event.
     */
    public void setCanDrillDown(boolean flag)
    {
        if(canDrillDown != flag)
        {
            canDrillDown = flag;
            if(reportAlbum != null)
                reportAlbum.setCanDrillDown(canDrillDown);
            firePropertyChange("canDrillDown", new Boolean(!canDrillDown), new Boolean(canDrillDown));
        }
    }

    public int getCurrentPageNumber()
    {
        return currentPageNumber;
    }

    /**
     * Callbacks like this one, and the lastPageNumber, lastPageNumberKnown, busy and searchText
     * ones below, only cache the value and fire an event on a change. They send nothing back to
     * the viewer.
     */
    public void currentPageNumberChanged(int i)
    {
        if(currentPageNumber != i)
        {
            int j = currentPageNumber;
            currentPageNumber = i;
            firePropertyChange("currentPageNumber", new Integer(j), new Integer(currentPageNumber));
        }
    }

    public int getLastPageNumber()
    {
        return lastPageNumber;
    }

    public void lastPageNumberChanged(int i)
    {
        if(lastPageNumber != i)
        {
            int j = lastPageNumber;
            lastPageNumber = i;
            firePropertyChange("lastPageNumber", new Integer(j), new Integer(lastPageNumber));
        }
    }

    public boolean isLastPageNumberKnown()
    {
        return lastPageNumberKnown;
    }

    public boolean getLastPageNumberKnown()
    {
        return isLastPageNumberKnown();
    }

    public void lastPageNumberKnownChanged(boolean flag)
    {
        if(lastPageNumberKnown != flag)
        {
            lastPageNumberKnown = flag;
            firePropertyChange("lastPageNumberKnown", new Boolean(!lastPageNumberKnown), new Boolean(lastPageNumberKnown));
        }
    }

    public String getCurrentViewName()
    {
        return currentViewName;
    }

    /**
     * After recording the name, it derives canCloseCurrentView: true for any view whose name
     * differs from viewerStrings.mainReport. destroy clears viewerStrings, so this must run before
     * destroy.
     */
    public void currentViewNameChanged(String s)
    {
        if(!currentViewName.equals(s))
        {
            String s1 = currentViewName;
            currentViewName = s;
            firePropertyChange("currentViewName", s1, currentViewName);
            canCloseCurrentViewChanged(!currentViewName.equals(viewerStrings.mainReport));
        }
    }

    public boolean getCanCloseCurrentView()
    {
        return canCloseCurrentView;
    }

    public void canCloseCurrentViewChanged(boolean flag)
    {
        if(canCloseCurrentView != flag)
        {
            canCloseCurrentView = flag;
            firePropertyChange("canCloseCurrentView", new Boolean(!canCloseCurrentView), new Boolean(canCloseCurrentView));
        }
    }

    public boolean isBusy()
    {
        return busy;
    }

    public boolean getBusy()
    {
        return isBusy();
    }

    public void busyChanged(boolean flag)
    {
        if(busy != flag)
        {
            busy = flag;
            firePropertyChange("busy", new Boolean(!busy), new Boolean(busy));
        }
    }

    public String getSearchText()
    {
        return searchText;
    }

    public void searchTextChanged(String s)
    {
        if(!searchText.equals(s))
        {
            String s1 = searchText;
            searchText = s;
            firePropertyChange("searchText", s1, searchText);
        }
    }

    /**
     * Reads only the first specification. It returns "" when there are none, but can return null
     * if that entry's formula is null.
     */
    public String getSelectionFormula()
    {
        return reportSpecifications == null || reportSpecifications.length == 0 ? "" : reportSpecifications[0].selectionFormula;
    }

    /**
     * Uses the same trimming and null-aware comparison as setReportTitle. Unless exactly one
     * specification exists, the array is replaced by a single new one, so setting a formula when
     * there are three specifications leaves only one. Unlike the other report setters, it writes
     * the field directly instead of calling a parent setter.
     */
    public void setSelectionFormula(String s)
    {
        if(s != null)
            s = s.trim();
        String s1 = getSelectionFormula();
        if(s1 == null != (s == null) || s1 != null && s != null && !s1.equals(s))
        {
            if(reportSpecifications == null || reportSpecifications.length != 1)
                reportSpecifications = createSpecifications(1);
            reportSpecifications[0].selectionFormula = s;
            firePropertyChange("selectionFormula", s1, s);
        }
    }

    public boolean getPromptOnRefresh()
    {
        return promptOnRefresh;
    }

    /**
     * Pushes the new flag to every report channel before firing, so open channels follow the
     * change at once.
     */
    public void setPromptOnRefresh(boolean flag)
    {
        if(promptOnRefresh != flag)
        {
            promptOnRefresh = flag;
            if(reportChannels != null)
            {
                for(int i = 0; i < reportChannels.length; i++)
                    reportChannels[i].setPromptOnRefresh(promptOnRefresh);

            }
            firePropertyChange("promptOnRefresh", new Boolean(!promptOnRefresh), new Boolean(promptOnRefresh));
        }
    }

    /**
     * Reads statusCanvasOnStart, which readExternal sets to false only when that slot is absent
     * from the stream.
     */
    public boolean getHasStatusBar()
    {
        return statusCanvasOnStart;
    }

    /**
     * The setter has no body, so hasStatusBar can be read but never changed through this bean.
     */
    public void setHasStatusBar(boolean flag)
    {
    }

    public String getCurrentMessage()
    {
        return currentMessage;
    }

    /**
     * The parent shows the message first. The cached copy and event then change only when the text
     * differs from the previous one.
     */
    void setMessage(String s, boolean flag)
    {
        super.setMessage(s, flag);
        if(!currentMessage.equals(s))
        {
            String s1 = currentMessage;
            currentMessage = s;
            firePropertyChange("currentMessage", s1, currentMessage);
        }
    }

    public String getCurrentTip()
    {
        return currentTip;
    }

    /**
     * Same pattern as setMessage: the parent displays the tip, then currentTip is cached and fired
     * on a change.
     */
    public void showTip(String s)
    {
        super.showTip(s);
        if(!currentTip.equals(s))
        {
            String s1 = currentTip;
            currentTip = s;
            firePropertyChange("currentTip", s1, currentTip);
        }
    }

    public boolean getEnableHyperlink()
    {
        return enableHyperlink;
    }

    /**
     * Besides updating reportAlbum, this flag gates hyperlinkClicked, which drops clicks while it
     * is false.
     */
    public void setEnableHyperlink(boolean flag)
    {
        if(enableHyperlink != flag)
        {
            enableHyperlink = flag;
            if(reportAlbum != null)
                reportAlbum.setEnableHyperlink(enableHyperlink);
            firePropertyChange("enableHyperlink", new Boolean(!enableHyperlink), new Boolean(enableHyperlink));
        }
    }

    public boolean getEnableInteractiveSort()
    {
        return enableInteractiveSort;
    }

    public void setEnableInteractiveSort(boolean flag)
    {
        if(enableInteractiveSort != flag)
        {
            enableInteractiveSort = flag;
            if(reportAlbum != null)
                reportAlbum.setEnableInteractiveSort(enableInteractiveSort);
            firePropertyChange("enableInteractiveSort", new Boolean(!enableInteractiveSort), new Boolean(enableInteractiveSort));
        }
    }

    public boolean getShowControlTooltips()
    {
        return showControlTooltips;
    }

    /**
     * Only printControls is told about control tooltips; report tooltips go to reportAlbum in
     * setShowReportTooltips.
     */
    public void setShowControlTooltips(boolean flag)
    {
        if(showControlTooltips != flag)
        {
            showControlTooltips = flag;
            if(printControls != null)
                printControls.setShowControlTooltips(showControlTooltips);
            firePropertyChange("showControlTooltips", new Boolean(!showControlTooltips), new Boolean(showControlTooltips));
        }
    }

    public boolean getShowReportTooltips()
    {
        return showReportTooltips;
    }

    public void setShowReportTooltips(boolean flag)
    {
        if(showReportTooltips != flag)
        {
            showReportTooltips = flag;
            if(reportAlbum != null)
                reportAlbum.setShowReportTooltips(showReportTooltips);
            firePropertyChange("showReportTooltips", new Boolean(!showReportTooltips), new Boolean(showReportTooltips));
        }
    }

    public boolean getShowLogo()
    {
        return showLogo;
    }

    /**
     * printControls is repainted explicitly after the change so the logo appears or disappears
     * immediately.
     */
    public void setShowLogo(boolean flag)
    {
        if(showLogo != flag)
        {
            showLogo = flag;
            if(printControls != null)
            {
                printControls.setShowLogo(showLogo);
                printControls.repaint();
            }
            firePropertyChange("showLogo", new Boolean(!showLogo), new Boolean(showLogo));
        }
    }

    /**
     * Alias pair that reads and writes the same showLogo property, so events are fired under the
     * name showLogo.
     */
    public boolean getShowCrystalLogo()
    {
        return getShowLogo();
    }

    public void setShowCrystalLogo(boolean flag)
    {
        setShowLogo(flag);
    }

    /**
     * Vector allows duplicates, so a listener added twice is notified twice, and removeElement
     * drops only its first occurrence. The same holds for the server request and hyperlink lists.
     */
    public void addViewChangeListener(ViewChangeListener viewchangelistener)
    {
        viewChangeListeners.addElement(viewchangelistener);
    }

    public void removeViewChangeListener(ViewChangeListener viewchangelistener)
    {
        viewChangeListeners.removeElement(viewchangelistener);
    }

    /**
     * Every listener is called even if an earlier one throws. ThreadDeath is rethrown so thread
     * termination still works; any other Throwable is printed to standard error and the loop goes
     * on.
     */
    public void viewOpened(String s)
    {
        ViewChangeEvent viewchangeevent = new ViewChangeEvent(this, s);
        Enumeration enumeration = ((Vector)viewChangeListeners.clone()).elements();
        while(enumeration.hasMoreElements()) 
        {
            ViewChangeListener viewchangelistener = (ViewChangeListener)enumeration.nextElement();
            try
            {
                viewchangelistener.viewOpened(viewchangeevent);
            }
            catch(ThreadDeath threaddeath)
            {
                throw threaddeath;
            }
            catch(Throwable throwable)
            {
                System.err.println("Problem notifying view listeners (opened):");
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Listeners are notified first, then the cached view name, group tree state and page fields
     * are refreshed from reportAlbum. Property events for the newly active view therefore follow
     * the view event.
     */
    public void viewActivated(String s)
    {
        ViewChangeEvent viewchangeevent = new ViewChangeEvent(this, s);
        Enumeration enumeration = ((Vector)viewChangeListeners.clone()).elements();
        while(enumeration.hasMoreElements()) 
        {
            ViewChangeListener viewchangelistener = (ViewChangeListener)enumeration.nextElement();
            try
            {
                viewchangelistener.viewActivated(viewchangeevent);
            }
            catch(ThreadDeath threaddeath)
            {
                throw threaddeath;
            }
            catch(Throwable throwable)
            {
                System.err.println("Problem notifying view listeners (activated):");
                throwable.printStackTrace();
            }
        }
        currentViewNameChanged(s);
        if(reportAlbum != null)
        {
            groupWidthChanged(reportAlbum.isGroupTreeShowing());
            currentPageNumberChanged(reportAlbum.getCurPageN());
            lastPageNumberChanged(reportAlbum.getLastPageN());
            lastPageNumberKnownChanged(reportAlbum.isLastPageNKnown());
        }
    }

    /**
     * Only notifies listeners; cached view state is left for the next viewActivated to refresh.
     */
    public void viewClosed(String s)
    {
        ViewChangeEvent viewchangeevent = new ViewChangeEvent(this, s);
        Enumeration enumeration = ((Vector)viewChangeListeners.clone()).elements();
        while(enumeration.hasMoreElements()) 
        {
            ViewChangeListener viewchangelistener = (ViewChangeListener)enumeration.nextElement();
            try
            {
                viewchangelistener.viewClosed(viewchangeevent);
            }
            catch(ThreadDeath threaddeath)
            {
                throw threaddeath;
            }
            catch(Throwable throwable)
            {
                System.err.println("Problem notifying view listeners (closed):");
                throwable.printStackTrace();
            }
        }
    }

    public void addServerRequestListener(ServerRequestListener serverrequestlistener)
    {
        serverRequestListeners.addElement(serverrequestlistener);
    }

    public void removeServerRequestListener(ServerRequestListener serverrequestlistener)
    {
        serverRequestListeners.removeElement(serverrequestlistener);
    }

    /**
     * Same dispatch pattern as viewOpened, with one event shared by every listener.
     */
    public void requestStarted(int i, URL url, String s)
    {
        ServerRequestEvent serverrequestevent = new ServerRequestEvent(this, i, url, s);
        Enumeration enumeration = ((Vector)serverRequestListeners.clone()).elements();
        while(enumeration.hasMoreElements()) 
        {
            ServerRequestListener serverrequestlistener = (ServerRequestListener)enumeration.nextElement();
            try
            {
                serverrequestlistener.requestStarted(serverrequestevent);
            }
            catch(ThreadDeath threaddeath)
            {
                throw threaddeath;
            }
            catch(Throwable throwable)
            {
                System.err.println("Problem notifying server request listeners (started):");
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Picks the event constructor in a fixed order: the flag, then the exception, then s1, then
     * the plain form. Example: with flag true and a non-null exception, the flag wins and the
     * exception is not put in the event.
     */
    public void requestEnded(int i, URL url, String s, boolean flag, Exception exception, String s1)
    {
        ServerRequestEvent serverrequestevent;
        if(flag)
            serverrequestevent = new ServerRequestEvent(this, i, url, s, true);
        else
        if(exception != null)
            serverrequestevent = new ServerRequestEvent(this, i, url, s, exception);
        else
        if(s1 != null)
            serverrequestevent = new ServerRequestEvent(this, i, url, s, s1);
        else
            serverrequestevent = new ServerRequestEvent(this, i, url, s);
        Enumeration enumeration = ((Vector)serverRequestListeners.clone()).elements();
        while(enumeration.hasMoreElements()) 
        {
            ServerRequestListener serverrequestlistener = (ServerRequestListener)enumeration.nextElement();
            try
            {
                serverrequestlistener.requestEnded(serverrequestevent);
            }
            catch(ThreadDeath threaddeath)
            {
                throw threaddeath;
            }
            catch(Throwable throwable)
            {
                System.err.println("Problem notifying server request listeners (ended):");
                throwable.printStackTrace();
            }
        }
    }

    public void addHyperlinkListener(HyperlinkListener hyperlinklistener)
    {
        hyperlinkListeners.addElement(hyperlinklistener);
    }

    public void removeHyperlinkListener(HyperlinkListener hyperlinklistener)
    {
        hyperlinkListeners.removeElement(hyperlinklistener);
    }

    /**
     * Does nothing while hyperlinks are disabled, which is the default that resetDefaults sets.
     */
    public void hyperlinkClicked(URL url)
    {
        if(!enableHyperlink)
            return;
        HyperlinkEvent hyperlinkevent = new HyperlinkEvent(this, url);
        Enumeration enumeration = ((Vector)hyperlinkListeners.clone()).elements();
        while(enumeration.hasMoreElements()) 
        {
            HyperlinkListener hyperlinklistener = (HyperlinkListener)enumeration.nextElement();
            try
            {
                hyperlinklistener.hyperlinkClicked(hyperlinkevent);
            }
            catch(ThreadDeath threaddeath)
            {
                throw threaddeath;
            }
            catch(Throwable throwable)
            {
                System.err.println("Problem notifying hyperlink listeners (clicked):");
                throwable.printStackTrace();
            }
        }
    }

    /**
     * This and the command methods below forward to reportAlbum and do nothing while it is null.
     */
    public void closeCurrentView()
    {
        if(reportAlbum != null)
            reportAlbum.closeCurTab();
    }

    public void showPage(int i)
    {
        if(reportAlbum != null)
            reportAlbum.showPage(i);
    }

    public void showLastPage()
    {
        if(reportAlbum != null)
            reportAlbum.showLastPage();
    }

    public void stopAllCommands()
    {
        if(reportAlbum != null)
            reportAlbum.stopJobs();
    }

    public void printView()
    {
        if(reportAlbum != null)
            reportAlbum.printReport();
    }

    /**
     * Shorthand that passes 0 for both of the middle arguments of the four-argument form.
     */
    public void exportView(int i, File file)
    {
        exportView(i, 0, 0, file);
    }

    public void exportView(int i, int j, int k, File file)
    {
        if(reportAlbum != null)
            reportAlbum.exportView(i, j, k, file);
    }

    /**
     * Shorthand for refreshReport(true).
     */
    public void refreshReport()
    {
        refreshReport(true);
    }

    public void refreshReport(boolean flag)
    {
        if(reportAlbum != null)
            reportAlbum.refresh(flag);
    }

    /**
     * Updates the toolbar's search text and the album's search, then records searchText and fires
     * its event if the text changed.
     */
    public void searchForText(String s)
    {
        if(printControls != null)
            printControls.setSearchText(s);
        if(reportAlbum != null)
            reportAlbum.showTextSearch(s);
        searchTextChanged(s);
    }

    /**
     * The two boolean arguments are not used; the call behaves exactly like searchForText(s).
     */
    public void searchForText(String s, boolean flag, boolean flag1)
    {
        searchForText(s);
    }

}
