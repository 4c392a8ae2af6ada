package com.dranetor.report.web.jsf;

import com.dranetor.report.web.viewer.CrDocumentViewTypeEnum;
import com.dranetor.report.web.viewer.CrHtmlUnitEnum;
import com.dranetor.report.web.viewer.CrPrintMode;
import com.dranetor.report.web.viewer.CrToolPanelViewTypeEnum;

import java.util.Locale;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;
import javax.servlet.jsp.JspException;

/**
 * JSP tag that carries every viewer attribute as a String and, in setProperties, either binds it
 * as a value expression or converts it and sets it directly on a UIReportPageViewer.
 */
public class JSFViewerTag extends UIComponentTag {

    private final static String DEFAULT_ZOOM_PERCENTAGE = "100";

    private final static String DEFAULT_HEIGHT = "600";

    private final static String DEFAULT_LEFT = "0";

    private final static String DEFAULT_TOP = "0";

    private final static String DEFAULT_WIDTH = "800";

    /**
     * Boolean flags are kept as the strings "true" and "false" so that a tag attribute can hold
     * either a literal or a value expression.
     */
    private static final String TRUE_STRING = Boolean.TRUE.toString();

    private static final String FALSE_STRING = Boolean.FALSE.toString();

    /** The default name of the stylesheet used with the viewer */
    private static final String DEFAULT_STYLE_SHEET = "style.css";

    private final static String DEFAULT_HYPERLINK_TARGET = "_self";

    private final static String DEFAULT_VIEWER_NAME = "CrystalViewer";

    private String enablePageToGrow = TRUE_STRING;

    private String height = DEFAULT_HEIGHT;

    private String width = DEFAULT_WIDTH;

    private String left = DEFAULT_LEFT;

    private String top = DEFAULT_TOP;

    private String toolPanelViewType = CrToolPanelViewTypeEnum.groupTree.toString();

    private String documentViewType = CrDocumentViewTypeEnum.printLayout.toString();

    private String displayPage = TRUE_STRING;

    private String displayToolbar = TRUE_STRING;

    /**
     * A null width or unit skips that attribute in setProperties, so the component keeps its own
     * default.
     */
    private String toolPanelWidth = null;

    private String toolPanelWidthUnit = null;

    private String zoomPercentage = DEFAULT_ZOOM_PERCENTAGE;

    private String styleSheet = DEFAULT_STYLE_SHEET;

    private String displayDrilldownTabs = TRUE_STRING;

    /**
     * A null print mode is skipped in setProperties and never reaches the viewer.
     */
    private String printMode = null;

    private String allowDatabaseLogonPrompting = TRUE_STRING;

    private String allowDrillDown = TRUE_STRING;

    private String allowParameterPrompting = TRUE_STRING;

    private String hyperlinkTarget = DEFAULT_HYPERLINK_TARGET;

    private String productLocale = null;

    private String displayToolbarExportButton = TRUE_STRING;

    private String displayToolbarFindPageButton = TRUE_STRING;

    private String displayToolbarPageNavigationButtons = TRUE_STRING;

    private String displayToolbarPrintButton = TRUE_STRING;

    /**
     * Unlike the other toolbar buttons, the refresh button is off by default.
     */
    private String displayToolbarRefreshButton = FALSE_STRING;

    private String displayToolbarFindButton = TRUE_STRING;

    private String displayToolbarToggleTreeButton = TRUE_STRING;

    private String displayToolbarToggleParameterPanelButton = TRUE_STRING;

    private String displayToolbarZoomList = TRUE_STRING;

    private String displayToolbarLogo = TRUE_STRING;

    private String reportSource = null;

    private String viewerName = DEFAULT_VIEWER_NAME;

    private String databaseLogonInfos = null;

    private String parameterFields = null;

    /** Default constructor
     */
    public JSFViewerTag() {
        // no extra work
    }

    public String getComponentType() {
        // Must match the component type under which UIReportPageViewer is registered, or the tag
        // cannot create its component.
        return "PriteRio.UIReportPageViewer";
    }

    public String getRendererType() {
        // Must match the renderer type under which ViewerHtmlRenderer is registered.
        return "PriteRio.ViewerHtmlRenderer";
    }

    /** This is the method that we'll use to set all of the viewer's attributes given the
     *   values set by the user.
     *   
     * @param component The UIComponent that we need to set the attributes for.
     */

    protected void setProperties(UIComponent component) {
        // The base class applies the standard attributes first; the viewer-specific ones follow.
        super.setProperties(component);

        if (reportSource != null) {
            // reportSource, databaseLogonInfos and parameterFields accept only value expressions,
            // because a literal string cannot stand for those objects; a literal throws
            // IllegalArgumentException.
            if (!isValueReference(reportSource))
                throw new IllegalArgumentException(
                        "Only report source objects are accepted");
            component.setValueBinding("reportSource", getFacesContext().getApplication()
                    .createValueBinding(reportSource));
        }

        if (databaseLogonInfos != null) {
            if (!isValueReference(databaseLogonInfos))
                throw new IllegalArgumentException(
                        "Only ConnectionInfos objects are accepted");
            component.setValueBinding("databaseLogonInfos", getFacesContext().getApplication()
                    .createValueBinding(databaseLogonInfos));
        }

        if (parameterFields != null) {
            if (!isValueReference(parameterFields))
                throw new IllegalArgumentException("Only Fields objects are accepted");
            component.setValueBinding("parameterFields", getFacesContext().getApplication()
                    .createValueBinding(parameterFields));
        }

        // Everything below needs the typed setters, so for any other component type only the three
        // bindings above are applied.
        if (component instanceof UIReportPageViewer) {
            UIReportPageViewer viewer = (UIReportPageViewer) component;

            if (zoomPercentage != null) {
                if (isValueReference(zoomPercentage)) {
                    component.setValueBinding("zoomPercentage", getFacesContext()
                            .getApplication().createValueBinding(zoomPercentage));
                } else {
                    // A literal that is not an integer, such as "100%", throws
                    // NumberFormatException and the tag fails; the same applies to the width and
                    // position attributes below.
                    viewer.setZoomPercentage(Integer.parseInt(zoomPercentage));
                }
            }

            if (toolPanelWidth != null) {
                if (isValueReference(toolPanelWidth)) {
                    component.setValueBinding("toolPanelWidth", getFacesContext().getApplication()
                            .createValueBinding(toolPanelWidth));
                } else {
                    viewer.setToolPanelWidth(Integer.parseInt(toolPanelWidth));
                }
            }



            if (height != null) {
                if (isValueReference(height)) {
                    // Layout attributes are bound under "crystal"-prefixed names, not under the
                    // attribute name itself, so the component must read them under those names.
                    component.setValueBinding("crystalheight", getFacesContext().getApplication()
                            .createValueBinding(height));
                } else {
                    viewer.setHeight(Integer.parseInt(height));
                }
            }

            if (left != null) {
                if (isValueReference(left)) {
                    component.setValueBinding("crystalleft", getFacesContext().getApplication()
                            .createValueBinding(left));
                } else {
                    viewer.setLeft(Integer.parseInt(left));
                }
            }

            if (top != null) {
                if (isValueReference(top)) {
                    component.setValueBinding("crystaltop", getFacesContext().getApplication()
                            .createValueBinding(top));
                } else {
                    viewer.setTop(Integer.parseInt(top));
                }
            }

            if (width != null) {
                if (isValueReference(width)) {
                    component.setValueBinding("crystalwidth", getFacesContext().getApplication()
                            .createValueBinding(width));
                } else {
                    viewer.setWidth(Integer.parseInt(width));
                }
            }

            if (allowDatabaseLogonPrompting != null) {
                if (isValueReference(allowDatabaseLogonPrompting)) {
                    component.setValueBinding("allowdatabaselogonprompting", getFacesContext()
                            .getApplication().createValueBinding(allowDatabaseLogonPrompting));
                } else {
                    // Boolean.valueOf gives true only for "true" in any case; any other literal,
                    // such as "yes", becomes false.
                    viewer.setAllowDatabaseLogonPrompting(Boolean
                            .valueOf(allowDatabaseLogonPrompting));
                }
            }

            if (allowDrillDown != null) {
                if (isValueReference(allowDrillDown)) {
                    component.setValueBinding("allowdrilldown", getFacesContext().getApplication()
                            .createValueBinding(allowDrillDown));
                } else {
                    viewer.setAllowDrillDown(Boolean.valueOf(allowDrillDown));
                }
            }

            if (allowParameterPrompting != null) {
                if (isValueReference(allowParameterPrompting)) {
                    component.setValueBinding("allowparameterprompting", getFacesContext()
                            .getApplication().createValueBinding(allowParameterPrompting));
                } else {
                    viewer.setAllowParameterPrompting(Boolean.valueOf(allowParameterPrompting));
                }
            }

            if (toolPanelViewType != null) {
                if (isValueReference(toolPanelViewType)) {
                    component.setValueBinding("toolpanelviewtype", getFacesContext().getApplication()
                            .createValueBinding(toolPanelViewType));
                } else {
                    // fromString decides how an unknown name is handled; unlike the width unit and
                    // print mode below, no exception is caught here.
                    viewer.setToolPanelViewType(CrToolPanelViewTypeEnum
                            .fromString(toolPanelViewType));
                }
            }

            if (documentViewType != null) {
                if (isValueReference(documentViewType)) {
                    component.setValueBinding("documentviewtype", getFacesContext().getApplication()
                            .createValueBinding(documentViewType));
                } else {
                    viewer.setDocumentViewType(CrDocumentViewTypeEnum.fromString(documentViewType));
                }
            }

            if (displayPage != null) {
                if (isValueReference(displayPage)) {
                    component.setValueBinding("displaypage", getFacesContext().getApplication()
                            .createValueBinding(displayPage));
                } else {
                    viewer.setDisplayPage(Boolean.valueOf(displayPage));
                }
            }

            if (displayToolbar != null) {
                if (isValueReference(displayToolbar)) {
                    component.setValueBinding("displaytoolbar", getFacesContext().getApplication()
                            .createValueBinding(displayToolbar));
                } else {
                    viewer.setDisplayToolbar(Boolean.valueOf(displayToolbar));
                }
            }

            if (displayToolbarExportButton != null) {
                if (isValueReference(displayToolbarExportButton)) {
                    component.setValueBinding("displayexportbutton", getFacesContext()
                            .getApplication().createValueBinding(displayToolbarExportButton));
                } else {
                    viewer.setDisplayToolbarExportButton(Boolean.valueOf(displayToolbarExportButton));
                }
            }

            if (displayToolbarFindButton != null) {
                if (isValueReference(displayToolbarFindButton)) {
                    component.setValueBinding("displayfindbutton", getFacesContext().getApplication()
                            .createValueBinding(displayToolbarFindButton));
                } else {
                    viewer.setDisplayToolbarFindButton(Boolean.valueOf(displayToolbarFindButton));
                }
            }

            if (displayToolbarFindPageButton != null) {
                if (isValueReference(displayToolbarFindPageButton)) {
                    component.setValueBinding("displayfindpagebutton", getFacesContext()
                            .getApplication().createValueBinding(displayToolbarFindPageButton));
                } else {
                    viewer.setDisplayToolbarFindPageButton(Boolean.valueOf(displayToolbarFindPageButton));
                }
            }

            if (displayToolbarLogo != null) {
                if (isValueReference(displayToolbarLogo)) {
                    component.setValueBinding("displaylogo", getFacesContext().getApplication()
                            .createValueBinding(displayToolbarLogo));
                } else {
                    viewer.setDisplayToolbarLogo(Boolean.valueOf(displayToolbarLogo));
                }
            }

            if (displayToolbarPageNavigationButtons != null) {
                if (isValueReference(displayToolbarPageNavigationButtons)) {
                    component.setValueBinding("displaypagenavigationbuttons",
                            getFacesContext().getApplication().createValueBinding(
                                    displayToolbarPageNavigationButtons));
                } else {
                    viewer.setDisplayToolbarPageNavigationButtons(Boolean
                            .valueOf(displayToolbarPageNavigationButtons));
                }
            }

            if (displayToolbarPrintButton != null) {
                if (isValueReference(displayToolbarPrintButton)) {
                    component.setValueBinding("displayprintbutton", getFacesContext().getApplication()
                            .createValueBinding(displayToolbarPrintButton));
                } else {
                    viewer.setDisplayToolbarPrintButton(Boolean.valueOf(displayToolbarPrintButton));
                }
            }

            if (displayToolbarRefreshButton != null) {
                if (isValueReference(displayToolbarRefreshButton)) {
                    component.setValueBinding("displayrefreshbutton", getFacesContext()
                            .getApplication().createValueBinding(displayToolbarRefreshButton));
                } else {
                    viewer.setDisplayToolbarRefreshButton(Boolean.valueOf(displayToolbarRefreshButton));
                }
            }

            if (displayToolbarToggleTreeButton != null) {
                if (isValueReference(displayToolbarToggleTreeButton)) {
                    component.setValueBinding("displaytoggletreebutton", getFacesContext()
                            .getApplication().createValueBinding(displayToolbarToggleTreeButton));
                } else {
                    viewer.setDisplayToolbarToggleTreeButton(Boolean
                            .valueOf(displayToolbarToggleTreeButton));
                }
            }

            if (displayToolbarToggleParameterPanelButton != null) {
                if (isValueReference(displayToolbarToggleParameterPanelButton)) {
                    component.setValueBinding("displaytoggleparameterbutton", getFacesContext()
                            .getApplication().createValueBinding(
                                    displayToolbarToggleParameterPanelButton));
                } else {
                    viewer.setDisplayToolbarToggleParameterPanelButton(Boolean
                            .valueOf(displayToolbarToggleParameterPanelButton));
                }
            }

            if (displayDrilldownTabs != null) {
                if (isValueReference(displayDrilldownTabs)) {
                    component.setValueBinding("displaydrilldowntabs", getFacesContext().getApplication()
                            .createValueBinding(displayDrilldownTabs));
                } else {
                    viewer.setDisplayDrilldownTabs(Boolean.valueOf(displayDrilldownTabs));
                }
            }

            if (displayToolbarZoomList != null) {
                if (isValueReference(displayToolbarZoomList)) {
                    component.setValueBinding("displayzoomlist", getFacesContext().getApplication()
                            .createValueBinding(displayToolbarZoomList));
                } else {
                    viewer.setDisplayToolbarZoomList(Boolean.valueOf(displayToolbarZoomList));
                }
            }

            if (enablePageToGrow != null) {
                if (isValueReference(enablePageToGrow)) {
                    component.setValueBinding("enablepagetogrow", getFacesContext().getApplication()
                            .createValueBinding(enablePageToGrow));
                } else {
                    viewer.setEnablePageToGrow(Boolean.valueOf(enablePageToGrow));
                }
            }

            if (toolPanelWidthUnit != null) {
                if (isValueReference(toolPanelWidthUnit)) {
                    component.setValueBinding("toolpanelwidthunit", getFacesContext().getApplication()
                            .createValueBinding(toolPanelWidthUnit));
                } else {
                	// An unknown unit name throws IndexOutOfBoundsException from fromString; it is
                	// ignored and the component keeps its current unit.
                	try {
                		viewer.setToolPanelWidthUnit(CrHtmlUnitEnum.fromString( toolPanelWidthUnit ) );	
                	} catch ( IndexOutOfBoundsException e ) {
                		// value does not match any member of enum
                	}                    
                }
            }

            if ((printMode != null) ) {
            	if (isValueReference(printMode)) {
            		component.setValueBinding("printmode", getFacesContext().getApplication()
            				.createValueBinding(printMode));
            	} else {
            		// An unknown print mode is ignored in the same way, leaving the component's
            		// print mode unchanged.
            		try {	
            			viewer.setPrintMode(CrPrintMode.fromString( printMode ));
            		} catch ( IndexOutOfBoundsException e ) {
            			// value does not match any member of enum
            		}
            	}
            }
            
            if (styleSheet != null) {
                if (isValueReference(styleSheet)) {
                    component.setValueBinding("crystalstylesheet", getFacesContext().getApplication()
                            .createValueBinding(styleSheet));
                } else {
                    viewer.setStyleSheet(styleSheet);
                }
            }

            if (hyperlinkTarget != null) {
                if (isValueReference(hyperlinkTarget)) {
                    component.setValueBinding("hyperlinktarget", getFacesContext().getApplication()
                            .createValueBinding(hyperlinkTarget));
                } else {
                    viewer.setHyperlinkTarget(hyperlinkTarget);
                }
            }

            if (productLocale != null) {
                if (isValueReference(productLocale)) {
                    component.setValueBinding("productlocale", getFacesContext().getApplication()
                            .createValueBinding(productLocale));
                } else {
                    // A locale string of length 1, 3 or 4 gives null from toLocale, and that null
                    // is passed on to the viewer.
                    viewer.setProductLocale(toLocale(productLocale));
                }
            }

            if (viewerName != null) {
                if (isValueReference(viewerName)) {
                    component.setValueBinding("viewername", getFacesContext().getApplication()
                            .createValueBinding(viewerName));
                } else {
                    viewer.setViewerName(viewerName);
                }
            }

        }
    }

    /** Setter for the property reportSource.
     *
     * @param aReportSource Setter for the value of property reportSource.
     */
    public void setReportSource(String aReportSource) {
        reportSource = aReportSource;
    }

    /** Accessor for the property reportSource.
     *
     * @return Accessor for the value of property reportSource.
     */
    public String getReportSource() {
        return reportSource;
    }

    /** Accessor for the property printMode.
     *
     * @return Accessor for the value of property printMode.
     */
    public String getPrintMode() {
        return printMode;
    }
    
    /** Setter for the property printMode.
    *
    * @param printMode New value for the property printMode.
    */
    public void setPrintMode(String printMode) {
        this.printMode = printMode;
    }

    /** Accessor for the property allowDatabaseLogonPrompting.
     *
     * @return Accessor for the value of property allowDatabaseLogonPrompting.
     */
    public String isAllowDatabaseLogonPrompting() {
        return allowDatabaseLogonPrompting;
    }

    /** Accessor for the property allowDrillDown.
     *
     * @return Accessor for the value of property allowDrillDown.
     */
    public String isAllowDrillDown() {
        return allowDrillDown;
    }

    /** Accessor for the property allowParameterPrompting.
     *
     * @return Accessor for the value of property allowParameterPrompting.
     */
    public String isAllowParameterPrompting() {
        return allowParameterPrompting;
    }

    /** Accessor for the property displayGroupTree.
     *
     * @return Accessor for the value of property displayGroupTree.
     */
    public String isDisplayGroupTree() {
        // Group-tree display is derived from the tool panel view type, so it is true only when the
        // type is exactly groupTree.
        if (CrToolPanelViewTypeEnum.groupTree.toString().equals(toolPanelViewType)) {
            return TRUE_STRING;
        } else {
            return FALSE_STRING;
        }
    }

    /** Accessor for the property toolPanelViewType.
     *
     * @return Accessor for the value of property toolPanelViewType.
     */
    public String getToolPanelViewType() {
        return (toolPanelViewType);
    }

    /** Accessor for the property documentViewType.
     *
     * @return Accessor for the value of property documentViewType.
     */
    public String getDocumentViewType() {
        return (documentViewType);
    }

    /** Accessor for the property displayPage.
     *
     * @return Accessor for the value of property displayPage.
     */
    public String isDisplayPage() {
        return displayPage;
    }

    /** Accessor for the property displayToolbar.
     *
     * @return Accessor for the value of property displayToolbar.
     */
    public String isDisplayToolbar() {
        return displayToolbar;
    }

    /** Accessor for the property displayToolbarExportButton.
     *
     * @return Accessor for the value of property displayToolbarExportButton.
     */
    public String isDisplayToolbarExportButton() {
        return displayToolbarExportButton;
    }

    /** Accessor for the property displayToolbarFindButton.
     *
     * @return Accessor for the value of property displayToolbarFindButton.
     */
    public String isDisplayToolbarFindButton() {
        return displayToolbarFindButton;
    }

    /** Accessor for the property displayToolbarFindPageButton.
     *
     * @return Accessor for the value of property displayToolbarFindPageButton.
     */
    public String isDisplayToolbarFindPageButton() {
        return displayToolbarFindPageButton;
    }

    /** Accessor for the property displayToolbarToggleTreeButton.
     *
     * @return Accessor for the value of property displayToolbarToggleTreeButton.
     */
    public String isDisplayToolbarToggleTreeButton() {
        return displayToolbarToggleTreeButton;
    }

    /** Accessor for the property displayToolbarToggleParameterPanelButton.
     *
     * @return Accessor for the value of property displayToolbarToggleParameterPanelButton.
     */
    public String isDisplayToolbarToggleParameterPanelButton() {
        return displayToolbarToggleParameterPanelButton;
    }

    /** Accessor for the property displayToolbarLogo.
     *
     * @return Accessor for the value of property displayToolbarLogo.
     */
    public String isDisplayToolbarLogo() {
        return displayToolbarLogo;
    }

    /** Accessor for the property displayToolbarPageNavigationButtons.
     *
     * @return Accessor for the value of property displayToolbarPageNavigationButtons.
     */
    public String isDisplayToolbarPageNavigationButtons() {
        return displayToolbarPageNavigationButtons;
    }

    /** Accessor for the property displayToolbarPrintButton.
     *
     * @return Accessor for the value of property displayToolbarPrintButton.
     */
    public String isDisplayToolbarPrintButton() {
        return displayToolbarPrintButton;
    }

    /** Accessor for the property displayToolbarRefreshButton.
     *
     * @return Accessor for the value of property displayToolbarRefreshButton.
     */
    public String isDisplayToolbarRefreshButton() {
        return displayToolbarRefreshButton;
    }

    /** Accessor for the property displayToolbarViewList.
     *
     * @return Accessor for the value of property displayToolbarViewList.
     */
    public String isDisplayToolbarViewList() {
        // Same property as isDisplayDrilldownTabs
        return isDisplayDrilldownTabs();
    }

    /** Accessor for the property displayDrilldownTabs.
     *
     * @return Accessor for the value of property displayDrilldownTabs.
     */
    public String isDisplayDrilldownTabs() {
        return displayDrilldownTabs;
    }


    /** Accessor for the property displayToolbarZoomList.
     *
     * @return Accessor for the value of property displayToolbarZoomList.
     */
    public String isDisplayToolbarZoomList() {
        return displayToolbarZoomList;
    }


    /** Accessor for the property enablePageToGrow.
     *
     * @return Accessor for the value of property enablePageToGrow.
     */
    public String isEnablePageToGrow() {
        return enablePageToGrow;
    }

    /** Accessor for the property groupTreeWidth
     * 
     * @return Value of the property groupTreeWidth
     */
    public String getGroupTreeWidth() {
        // Group tree width is an alias for the tool panel width; both share one field.
        return toolPanelWidth;
    }

    /** Accessor for the property toolPanelWidth
     * 
     * @return Value of the property toolPanelWidth
     */
    public String getToolPanelWidth() {
        return toolPanelWidth;
    }

    /** Accessor for the property groupTreeWidthUnit
     * 
     * @return Value of the property groupTreeWidthUnit
     */
    public String getGroupTreeWidthUnit() {
        return getToolPanelWidthUnit();
    }

    /** Accessor for the property toolPanelWidthUnit
     * 
     * @return Value of the property toolPanelWidthUnit
     */
    public String getToolPanelWidthUnit() {
        return toolPanelWidthUnit;
    }

    /** Accessor for the property height
     * 
     * @return Value of the property height
     */
    public String getHeight() {
        return height;
    }

    /** Accessor for the property hyperlinkTarget
     * 
     * @return Value of the property hyperlinkTarget
     */
    public String getHyperlinkTarget() {
        return hyperlinkTarget;
    }

    /** Accessor for the property left
     * 
     * @return Value of the property left
     */
    public String getLeft() {
        return left;
    }

    /** Accessor for the property styleSheet
     * 
     * @return Value of the property styleSheet
     */
    public String getStyleSheet() {
        return styleSheet;
    }

    /** Accessor for the property top
     * 
     * @return Value of the property top
     */
    public String getTop() {
        return top;
    }

    /** Accessor for the property viewerName
     * 
     * @return Value of the property viewerName
     */
    public String getViewerName() {
        return viewerName;
    }

    /** Accessor for the property width
     * 
     * @return Value of the property width
     */
    public String getWidth() {
        return width;
    }

    /** Accessor for the property zoomPercentage
     * 
     * @return Value of the property zoomPercentage
     */
    public String getZoomPercentage() {
        return zoomPercentage;
    }

    /** Setter for the value of property allowDatabaseLogonPrompting.
     * 
     * @param aAllowDatabaseLogonPrompting New value for the property allowDatabaseLogonPrompting.
     */
    public void setAllowDatabaseLogonPrompting(String aAllowDatabaseLogonPrompting) {
        allowDatabaseLogonPrompting = aAllowDatabaseLogonPrompting;
    }

    /** Setter for the value of property allowDrillDown.
     * 
     * @param aAllowDrillDown New value for the property allowDrillDown.
     */
    public void setAllowDrillDown(String aAllowDrillDown) {
        allowDrillDown = aAllowDrillDown;
    }

    /** Setter for the value of property allowParameterPrompting.
     * 
     * @param aAllowParameterPrompting New value for the property allowParameterPrompting.
     */
    public void setAllowParameterPrompting(String aAllowParameterPrompting) {
        allowParameterPrompting = aAllowParameterPrompting;
    }

    /** Setter for the value of property displayGroupTree.
     * 
     * @param aDisplayGroupTree New value for the property displayGroupTree.
     */
    public void setDisplayGroupTree(String aDisplayGroupTree) {
        // Any value other than "true", in any case, including null, switches the tool panel to
        // none rather than leaving it unchanged.
        if (TRUE_STRING.equalsIgnoreCase(aDisplayGroupTree)) {
            setToolPanelViewType(CrToolPanelViewTypeEnum.groupTree.toString());
        } else {
            setToolPanelViewType(CrToolPanelViewTypeEnum.none.toString());
        }

    }

    public void setToolPanelViewType(String toolPanelViewType) {
        this.toolPanelViewType = toolPanelViewType;
    }
    
    public void setDocumentViewType(String documentViewType) {
        this.documentViewType = documentViewType;
    }

    /** Setter for the value of property displayPage.
     * 
     * @param aDisplayPage New value for the property displayPage.
     */
    public void setDisplayPage(String aDisplayPage) {
        displayPage = aDisplayPage;
    }

    /** Setter for the value of property displayToolbar.
     * 
     * @param aDisplayToolbar New value for the property displayToolbar.
     */
    public void setDisplayToolbar(String aDisplayToolbar) {
        displayToolbar = aDisplayToolbar;
    }

    /** Setter for the value of property displayToolbarExportButton.
     * 
     * @param aDisplayToolbarExportButton New value for the property displayToolbarExportButton.
     */
    public void setDisplayToolbarExportButton(String aDisplayToolbarExportButton) {
        displayToolbarExportButton = aDisplayToolbarExportButton;
    }

    /** Setter for the value of property displayToolbarFindButton.
     * 
     * @param aDisplayToolbarFindButton New value for the property displayToolbarFindButton.
     */
    public void setDisplayToolbarFindButton(String aDisplayToolbarFindButton) {
        displayToolbarFindButton = aDisplayToolbarFindButton;
    }

    /** Setter for the value of property displayToolbarFindPageButton.
     * 
     * @param aDisplayToolbarFindPageButton New value for the property displayToolbarFindPageButton.
     */
    public void setDisplayToolbarFindPageButton(String aDisplayToolbarFindPageButton) {
        displayToolbarFindPageButton = aDisplayToolbarFindPageButton;
    }

    /** Setter for the value of property displayToolbarToggleTreeButton.
     * 
     * @param aDisplayToolbarToggleTreeButton New value for the property displayToolbarToggleTreeButton.
     */
    public void setDisplayToolbarToggleTreeButton(String aDisplayToolbarToggleTreeButton) {
        displayToolbarToggleTreeButton = aDisplayToolbarToggleTreeButton;
    }

    /** Setter for the value of property displayToolbarToggleParameterPanelButton.
     * 
     * @param aDisplayToolbarToggleParameterPanelButton New value for the property displayToolbarToggleParameterPanelButton.
     */
    public void setDisplayToolbarToggleParameterPanelButton(
            String aDisplayToolbarToggleParameterPanelButton) {
        displayToolbarToggleParameterPanelButton = aDisplayToolbarToggleParameterPanelButton;
    }

    /** Setter for the value of property displayToolbarLogo.
     * 
     * @param aDisplayToolbarLogo New value for the property displayToolbarLogo.
     */
    public void setDisplayToolbarLogo(String aDisplayToolbarLogo) {
        displayToolbarLogo = aDisplayToolbarLogo;
    }

    /** Setter for the value of property displayToolbarPageNavigationButtons.
     * 
     * @param aDisplayToolbarPageNavigationButtons New value for the property displayToolbarPageNavigationButtons.
     */
    public void setDisplayToolbarPageNavigationButtons(String aDisplayToolbarPageNavigationButtons) {
        displayToolbarPageNavigationButtons = aDisplayToolbarPageNavigationButtons;
    }

    /** Setter for the value of property displayToolbarPrintButton.
     * 
     * @param aDisplayToolbarPrintButton New value for the property displayToolbarPrintButton.
     */
    public void setDisplayToolbarPrintButton(String aDisplayToolbarPrintButton) {
        displayToolbarPrintButton = aDisplayToolbarPrintButton;
    }

    /** Setter for the value of property displayToolbarRefreshButton.
     * 
     * @param aDisplayToolbarRefreshButton New value for the property displayToolbarRefreshButton.
     */
    public void setDisplayToolbarRefreshButton(String aDisplayToolbarRefreshButton) {
        displayToolbarRefreshButton = aDisplayToolbarRefreshButton;
    }

    /** Setter for the value of property displayToolbarViewList.
     * 
     * @param aDisplayToolbarViewList New value for the property displayToolbarViewList.
     */
    public void setDisplayToolbarViewList(String aDisplayToolbarViewList) {
        // Same property as setDisplayDrilldownTabs
        setDisplayDrilldownTabs(aDisplayToolbarViewList);
    }

    /** Setter for the value of property displayDrilldownTabs.
     * 
     * @param aDisplayDrilldownTabs New value for the property displayDrilldownTabs.
     */
    public void setDisplayDrilldownTabs(String aDisplayDrilldownTabs) {
        displayDrilldownTabs = aDisplayDrilldownTabs;
    }

    /** Setter for the value of property displayToolbarZoomList.
     * 
     * @param aDisplayToolbarZoomList New value for the property displayToolbarZoomList.
     */
    public void setDisplayToolbarZoomList(String aDisplayToolbarZoomList) {
        displayToolbarZoomList = aDisplayToolbarZoomList;
    }

    /** Setter for the value of property enablePageToGrow.
     * 
     * @param aEnablePageToGrow New value for the property enablePageToGrow.
     */
    public void setEnablePageToGrow(String aEnablePageToGrow) {
        enablePageToGrow = aEnablePageToGrow;
    }

    /** Setter for the value of property groupTreeWidth.
     * 
     * @param aGroupTreeWidth New value for the property groupTreeWidth.
     * @throws JspException Required by the tools library
     */
    public void setGroupTreeWidth(String aGroupTreeWidth) throws JspException {
        setToolPanelWidth(aGroupTreeWidth);
    }

    /** Setter for the value of property toolPanelWidth.
     * 
     * @param aToolPanelWidth New value for the property toolPanelWidth.
     * @throws JspException Required by the tools library
     */
    public void setToolPanelWidth(String aToolPanelWidth) throws JspException {
        toolPanelWidth = aToolPanelWidth;
    }

    /** Setter for the value of property height.
     * 
     * @param aHeight New value for the property height.
     */
    public void setHeight(String aHeight) {
        height = aHeight;
    }

    /** Setter for the value of property hyperlinkTarget.
     * 
     * @param aHyperlinkTarget New value for the property hyperlinkTarget.
     */
    public void setHyperlinkTarget(String aHyperlinkTarget) {
        hyperlinkTarget = aHyperlinkTarget;
    }

    /** Setter for the value of property left.
     * 
     * @param aLeft New value for the property left.
     */
    public void setLeft(String aLeft) {
        left = aLeft;
    }

    /** Setter for the value of property styleSheet.
     * 
     * @param aStyleSheet New value for the property styleSheet.
     */
    public void setStyleSheet(String aStyleSheet) {
        styleSheet = aStyleSheet;
    }

    /** Setter for the value of property top.
     * 
     * @param aTop New value for the property top.
     */
    public void setTop(String aTop) {
        top = aTop;
    }

    /** Setter for the value of property viewerName.
     * 
     * @param aViewerName New value for the property viewerName.
     */
    public void setViewerName(String aViewerName) {
        viewerName = aViewerName;
    }

    /** Setter for the value of property width.
     * 
     * @param aWidth New value for the property width.
     */
    public void setWidth(String aWidth) {
        width = aWidth;
    }

    /** Setter for the value of property zoomPercentage.
     * 
     * @param aZoomPercentage New value for the property zoomPercentage.
     */
    public void setZoomPercentage(String aZoomPercentage) {
        zoomPercentage = aZoomPercentage;
    }

    public String getDatabaseLogonInfos() {
        return (this.databaseLogonInfos);
    }
    
    public String getParameterFields() {
        return (this.parameterFields);
    }
    
    /** Setter for the value of property databaseLogonInfos
     * 
     * @param aDatabaseLogonInfos New value for the property databaseLogonInfos
     */
    public void setDatabaseLogonInfos(String aDatabaseLogonInfos) {
        databaseLogonInfos = aDatabaseLogonInfos;
    }


    public void setParameterFields(String parameterFields) {
        this.parameterFields = parameterFields;
    }

    /** Setter for property productLocale
     * 
     * @param value New value for the property productLocale
     */
    public void setProductLocale(String value) {
        productLocale = value;
    }

    String getProductLocaleString() {
        // Returns an empty string rather than null when no locale was set.
        String retValue = "";

        if (productLocale != null)
            retValue = productLocale.toString();

        return retValue;
    }

    /** Converts a locale string such as "en-US" into a Locale.
    * 
    * @param value The string representation of the desired Locale
    * @return A Locale object that corresponds best to the given string.
    */
    static Locale toLocale(String value) {
        Locale retValue = null;

        if (value != null) {
            // Only the string's length is checked. Two characters are a language, such as "en".
            // Five are language plus country, with the separator at index 2 skipped, so "en-US"
            // gives ("en", "US"). Longer strings put everything from index 5 on into the variant,
            // so "en-US_x" gives variant "_x".
            if (value.length() == 2) {
                retValue = new Locale(value, "");
            }

            else if (value.length() == 5) {
                retValue = new Locale(value.substring(0, 2), value.substring(3));
            }

            else if (value.length() > 5) {
                retValue = new Locale(value.substring(0, 2), value.substring(3, 5), value
                        .substring(5));
            }
        }

        // Null input, and lengths 1, 3 and 4, give null.
        return retValue;
    }

    /** Sets the string setting for the Group Tree width unit
     *   
     * @param value The unit type as String value
     */
    public void setGroupTreeWidthUnit(String value) {
        setToolPanelWidthUnit(value);
    }

    /** Sets the string setting for the Tool Panel width unit
     *   
     * @param aToolPanelWidthUnit The unit type as String value
     */
    public void setToolPanelWidthUnit(String aToolPanelWidthUnit) {
        toolPanelWidthUnit = aToolPanelWidthUnit;
    }

 
}
