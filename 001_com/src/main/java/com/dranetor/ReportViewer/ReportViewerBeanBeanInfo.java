/*
 * Describes ReportViewerBean to JavaBeans introspection and builder tools: a display name, two
 * icon sizes, 36 properties, three listener event sets and ten public methods, with Applet's bean
 * information added as extra BeanInfo. Each getter builds fresh descriptors on every call from
 * accessor, listener and method names given as strings. These descriptors resolve only while
 * ReportViewerBean keeps methods with exactly those names and parameter types. If any lookup
 * fails, that getter returns null, and the Introspector then falls back to its own reflection for
 * that whole category.
 */
package com.dranetor.ReportViewer;

import java.applet.Applet;
import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.File;
import java.lang.reflect.Method;

/**
 * The Introspector finds this class through its naming convention: the bean's class name plus the
 * BeanInfo suffix. Renaming either class breaks the link. The default event index is not
 * overridden, so SimpleBeanInfo reports -1, meaning no default event set.
 */
public class ReportViewerBeanBeanInfo extends SimpleBeanInfo
{
    /**
     *
     * @see SimpleBeanInfo#getBeanDescriptor()
     */
    public BeanDescriptor getBeanDescriptor()
    {
        // No customizer class is passed, so tools get no custom editing panel for the bean as a
        // whole.
        BeanDescriptor bd = new BeanDescriptor(ReportViewerBean.class);
        // Builder tools show this label in place of the bare class name.
        bd.setDisplayName("Crystal Report Viewer");
        return bd;
    }

    /**
     *
     * @see SimpleBeanInfo#getIcon(int)
     */
    public Image getIcon(int iconKind)
    {
        // Only the two color kinds are served. Requests for the monochrome 16x16 or 32x32 kinds
        // fall out of the switch.
        switch (iconKind)
        {
            // The 16x16 color icon

            case BeanInfo.ICON_COLOR_16x16:
                // SimpleBeanInfo.loadImage resolves the file as a resource relative to this
                // class's package and yields null if the file is not found there.
                return loadImage("ReportViewer16.gif");

            // The 32x32 color icon

            case BeanInfo.ICON_COLOR_32x32:
                return loadImage("ReportViewer32.gif");
        }

        // Null tells the tool that no icon of the requested kind exists.
        return null;
    }

    /**
     *
     * @see SimpleBeanInfo#getPropertyDescriptors()
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // All 36 descriptors are built inside one try. Each constructor checks by reflection that
        // its named accessors exist, so a single renamed accessor throws and discards every
        // property descriptor.
        try
        {
            // Both accessor names are given explicitly. The setter is looked up as a one-argument
            // method whose parameter type matches the getter's return type.
            PropertyDescriptor interactive =
                new PropertyDescriptor("interactive", ReportViewerBean.class, "isInteractive", "setInteractive");
            // Bound declares that the bean fires PropertyChangeEvents when this value changes, so
            // tools may register property change listeners for it.
            interactive.setBound(true);
            // Not constrained, so tools treat the setter as one that never vetoes a change.
            interactive.setConstrained(false);

            // The two-argument constructor derives the accessors itself. It tries isReportName,
            // then getReportName, and it requires setReportName. The property is therefore
            // read-write, and construction fails if either accessor is missing.
            PropertyDescriptor reportName =
                new PropertyDescriptor("reportName", ReportViewerBean.class);
            reportName.setBound(true);
            reportName.setConstrained(false);

            PropertyDescriptor reportTitle =
                new PropertyDescriptor("reportTitle", ReportViewerBean.class);
            reportTitle.setBound(true);
            reportTitle.setConstrained(false);

            PropertyDescriptor reportParameter =
                new PropertyDescriptor("reportParameter", ReportViewerBean.class);
            reportParameter.setBound(true);
            reportParameter.setConstrained(false);

            PropertyDescriptor language =
                new PropertyDescriptor("language", ReportViewerBean.class);
            language.setBound(true);
            language.setConstrained(false);
            // Property sheets use this editor class for the language value instead of the editor
            // they would find by type.
            language.setPropertyEditorClass(LanguageEditor.class);

            PropertyDescriptor hasToolBar =
                new PropertyDescriptor("hasToolBar", ReportViewerBean.class);
            hasToolBar.setBound(true);
            hasToolBar.setConstrained(false);

            // A null setter name makes the property read-only. Unlike most properties here, it is
            // also declared unbound, so tools expect no change events for it.
            PropertyDescriptor printingPossible =
                new PropertyDescriptor("printingPossible", ReportViewerBean.class, "isPrintingPossible", null);
            printingPossible.setBound(false);
            printingPossible.setConstrained(false);

            PropertyDescriptor hasPrintButton =
                new PropertyDescriptor("hasPrintButton", ReportViewerBean.class);
            hasPrintButton.setBound(true);
            // Constrained declares that changes pass through vetoable change listeners first, and
            // that the setter may refuse a value by throwing PropertyVetoException.
            hasPrintButton.setConstrained(true);

            PropertyDescriptor exportingPossible =
                new PropertyDescriptor("exportingPossible", ReportViewerBean.class, "isExportingPossible", null);
            exportingPossible.setBound(false);
            exportingPossible.setConstrained(false);

            PropertyDescriptor hasExportButton =
                new PropertyDescriptor("hasExportButton", ReportViewerBean.class);
            hasExportButton.setBound(true);
            hasExportButton.setConstrained(true);

            PropertyDescriptor hasStopButton =
                new PropertyDescriptor("hasStopButton", ReportViewerBean.class);
            hasStopButton.setBound(true);
            hasStopButton.setConstrained(false);

            PropertyDescriptor hasRefreshButton =
                new PropertyDescriptor("hasRefreshButton", ReportViewerBean.class);
            hasRefreshButton.setBound(true);
            hasRefreshButton.setConstrained(false);

            PropertyDescriptor hasGroupTree =
                new PropertyDescriptor("hasGroupTree", ReportViewerBean.class);
            hasGroupTree.setBound(true);
            hasGroupTree.setConstrained(true);

            PropertyDescriptor showGroupTree =
                new PropertyDescriptor("showGroupTree", ReportViewerBean.class);
            showGroupTree.setBound(true);
            showGroupTree.setConstrained(true);

            PropertyDescriptor hasZoomControl =
                new PropertyDescriptor("hasZoomControl", ReportViewerBean.class);
            hasZoomControl.setBound(true);
            hasZoomControl.setConstrained(false);

            PropertyDescriptor zoomFactor =
                new PropertyDescriptor("zoomFactor", ReportViewerBean.class);
            zoomFactor.setBound(true);
            // zoomFactor is one of the five constrained properties, along with hasPrintButton,
            // hasExportButton, hasGroupTree and showGroupTree.
            zoomFactor.setConstrained(true);

            PropertyDescriptor hasTextSearchControls =
                new PropertyDescriptor("hasTextSearchControls", ReportViewerBean.class);
            hasTextSearchControls.setBound(true);
            hasTextSearchControls.setConstrained(false);

            PropertyDescriptor hasBusyIndicator =
                new PropertyDescriptor("hasBusyIndicator", ReportViewerBean.class);
            hasBusyIndicator.setBound(true);
            hasBusyIndicator.setConstrained(false);

            PropertyDescriptor canDrillDown =
                new PropertyDescriptor("canDrillDown", ReportViewerBean.class);
            canDrillDown.setBound(true);
            canDrillDown.setConstrained(false);

            // Read-only yet bound: no tool can set the page number, but listeners can still be
            // told when it changes. The same pairing holds for the other getter-only properties
            // down to currentTip, except printingPossible and exportingPossible.
            PropertyDescriptor currentPageNumber =
                new PropertyDescriptor("currentPageNumber", ReportViewerBean.class, "getCurrentPageNumber", null);
            currentPageNumber.setBound(true);
            currentPageNumber.setConstrained(false);

            PropertyDescriptor lastPageNumber =
                new PropertyDescriptor("lastPageNumber", ReportViewerBean.class, "getLastPageNumber", null);
            lastPageNumber.setBound(true);
            lastPageNumber.setConstrained(false);

            PropertyDescriptor lastPageNumberKnown =
                new PropertyDescriptor("lastPageNumberKnown", ReportViewerBean.class, "isLastPageNumberKnown", null);
            lastPageNumberKnown.setBound(true);
            lastPageNumberKnown.setConstrained(false);

            PropertyDescriptor currentViewName =
                new PropertyDescriptor("currentViewName", ReportViewerBean.class, "getCurrentViewName", null);
            currentViewName.setBound(true);
            currentViewName.setConstrained(false);

            PropertyDescriptor canCloseCurrentView =
                new PropertyDescriptor("canCloseCurrentView", ReportViewerBean.class, "getCanCloseCurrentView", null);
            canCloseCurrentView.setBound(true);
            canCloseCurrentView.setConstrained(false);

            PropertyDescriptor busy =
                new PropertyDescriptor("busy", ReportViewerBean.class, "isBusy", null);
            busy.setBound(true);
            busy.setConstrained(false);

            PropertyDescriptor searchText =
                new PropertyDescriptor("searchText", ReportViewerBean.class, "getSearchText", null);
            searchText.setBound(true);
            searchText.setConstrained(false);

            PropertyDescriptor selectionFormula =
                new PropertyDescriptor("selectionFormula", ReportViewerBean.class);
            selectionFormula.setBound(true);
            selectionFormula.setConstrained(false);

            PropertyDescriptor promptOnRefresh =
                new PropertyDescriptor("promptOnRefresh", ReportViewerBean.class);
            promptOnRefresh.setBound(true);
            promptOnRefresh.setConstrained(false);

            PropertyDescriptor hasStatusBar =
                new PropertyDescriptor("hasStatusBar", ReportViewerBean.class);
            hasStatusBar.setBound(true);
            hasStatusBar.setConstrained(false);

            PropertyDescriptor currentMessage =
                new PropertyDescriptor("currentMessage", ReportViewerBean.class, "getCurrentMessage", null);
            currentMessage.setBound(true);
            currentMessage.setConstrained(false);

            PropertyDescriptor currentTip =
                new PropertyDescriptor("currentTip", ReportViewerBean.class, "getCurrentTip", null);
            currentTip.setBound(true);
            currentTip.setConstrained(false);

            PropertyDescriptor enableHyperlink =
                new PropertyDescriptor("enableHyperlink", ReportViewerBean.class);
            enableHyperlink.setBound(true);
            enableHyperlink.setConstrained(false);

            PropertyDescriptor enableInteractiveSort =
                new PropertyDescriptor("enableInteractiveSort", ReportViewerBean.class);
            enableInteractiveSort.setBound(true);
            enableInteractiveSort.setConstrained(false);

            PropertyDescriptor showControlTooltips =
                new PropertyDescriptor("showControlTooltips", ReportViewerBean.class);
            showControlTooltips.setBound(true);
            showControlTooltips.setConstrained(false);

            PropertyDescriptor showReportTooltips =
                new PropertyDescriptor("showReportTooltips", ReportViewerBean.class);
            showReportTooltips.setBound(true);
            showReportTooltips.setConstrained(false);

            PropertyDescriptor showLogo =
                new PropertyDescriptor("showLogo", ReportViewerBean.class);
            showLogo.setBound(true);
            showLogo.setConstrained(false);

            // Array order is the order tools list the properties in, and position matters.
            // getDefaultPropertyIndex points at slot 0, so interactive must stay first or that
            // index must change with it.
            PropertyDescriptor[] pds =
                new PropertyDescriptor[]
                {
                    interactive,
                    reportName,
                    reportTitle,
                    reportParameter,
                    language,
                    hasToolBar,
                    printingPossible,
                    hasPrintButton,
                    exportingPossible,
                    hasExportButton,
                    hasStopButton,
                    hasRefreshButton,
                    hasGroupTree,
                    showGroupTree,
                    hasZoomControl,
                    zoomFactor,
                    hasTextSearchControls,
                    hasBusyIndicator,
                    canDrillDown,
                    currentPageNumber,
                    lastPageNumber,
                    lastPageNumberKnown,
                    currentViewName,
                    canCloseCurrentView,
                    busy,
                    searchText,
                    selectionFormula,
                    promptOnRefresh,
                    hasStatusBar,
                    currentMessage,
                    currentTip,
                    enableHyperlink,
                    enableInteractiveSort,
                    showControlTooltips,
                    showReportTooltips,
                    showLogo
                };

            // A new array and new descriptors are made on every call, so callers may alter them
            // without affecting later calls.
            return pds;
        }

        catch (IntrospectionException e)
        {
            // Null makes the Introspector derive properties from the bean's accessors alone. The
            // bound and constrained flags and the language editor set above are then lost.
            return null;
        }
    }

    /**
     *
     * @see SimpleBeanInfo#getDefaultPropertyIndex()
     */
    public int getDefaultPropertyIndex()
    {
        // Index 0 selects the first entry of the getPropertyDescriptors array, which is
        // interactive.
        return 0;
    }

    /**
     * @see SimpleBeanInfo#getEventSetDescriptors()
     */
    public EventSetDescriptor[] getEventSetDescriptors()
    {
        // Each EventSetDescriptor constructor checks by reflection that the listener methods exist
        // on the listener type and that the add and remove methods exist on the bean. Any mismatch
        // throws.
        try
        {
            // Each name must match a method declared by ViewChangeListener. The order here is the
            // order tools list the methods in.
            String listenerMethodNames[] = { "viewOpened", "viewActivated", "viewClosed" };
            // The event set name is free text that tools show to users. It is not looked up by
            // reflection, so its spaces cause no trouble.
            EventSetDescriptor viewChangeEvent = new EventSetDescriptor(
                        ReportViewerBean.class,
                        "View Change Event",
                        ViewChangeListener.class,
                        listenerMethodNames,
                        "addViewChangeListener",
                        "removeViewChangeListener"
                    );

            // The bean must expose addServerRequestListener and removeServerRequestListener, each
            // taking a ServerRequestListener.
            String listenerMethodNames2[] = { "requestStarted", "requestEnded" };
            EventSetDescriptor serverRequestEvent = new EventSetDescriptor(
                        ReportViewerBean.class,
                        "Server Request Event",
                        ServerRequestListener.class,
                        listenerMethodNames2,
                        "addServerRequestListener",
                        "removeServerRequestListener"
                     );

            // hyperlinkClicked is the only listener method described for this set.
            String listenerMethodNames3[] = { "hyperlinkClicked" };
            EventSetDescriptor hyperlinkEvent = new EventSetDescriptor(
                        ReportViewerBean.class,
                        "Hyperlink Event",
                        HyperlinkListener.class,
                        listenerMethodNames3,
                        "addHyperlinkListener",
                        "removeHyperlinkListener"
                     );

            // The order of the sets matters only for display, because no default event index is
            // given.
            return new EventSetDescriptor[] { viewChangeEvent, serverRequestEvent, hyperlinkEvent };
        }

        catch (IntrospectionException e)
        {
            // One unresolved name drops all three sets, not just the failing one, and tools fall
            // back to finding listener pairs by reflection.
            return null;
        }
    }

    /**
     * @see SimpleBeanInfo#getMethodDescriptors()
     */
    public MethodDescriptor[] getMethodDescriptors()
    {
        try
        {
            // The (Class[]) cast passes a null array, which getMethod treats as no parameters. It
            // also keeps the null from being read as a single varargs element.
            Method closeCurrentViewMethod = ReportViewerBean.class.getMethod("closeCurrentView", (Class[]) null);
            // A null parameter-descriptor array means tools get no per-parameter text for this
            // method.
            MethodDescriptor closeCurrentView = new MethodDescriptor(closeCurrentViewMethod,null); // no args
            closeCurrentView.setShortDescription("Closes the current view, if allowed");

            // ParameterDescriptor only carries display text. It is matched to the method's
            // parameters by its position in the array passed to MethodDescriptor.
            ParameterDescriptor showPageNumber = new ParameterDescriptor();
            showPageNumber.setShortDescription("The requested page number");
            Class[] showPageMethodArgTypes = new Class[] {int.class};
            ParameterDescriptor showPageArgs[] = new ParameterDescriptor[] {showPageNumber};
            // getMethod finds only public methods, inherited ones included, and needs the
            // primitive int type exactly; a showPage(Integer) would not match.
            Method showPageMethod = ReportViewerBean.class.getMethod("showPage", showPageMethodArgTypes);
            MethodDescriptor showPage = new MethodDescriptor(showPageMethod,showPageArgs);
            showPage.setShortDescription("Shows the requested page in the current view");

            Method showLastPageMethod = ReportViewerBean.class.getMethod("showLastPage", (Class[]) null);
            MethodDescriptor showLastPage = new MethodDescriptor(showLastPageMethod,null); // no args
            showLastPage.setShortDescription("Shows the last page in the current view");

            Method stopAllCommandsMethod = ReportViewerBean.class.getMethod("stopAllCommands", (Class[]) null);
            MethodDescriptor stopAllCommands = new MethodDescriptor(stopAllCommandsMethod,null); // no args
            stopAllCommands.setShortDescription("Stops the current command and any pending ones");

            Method printViewMethod = ReportViewerBean.class.getMethod("printView", (Class[]) null);
            MethodDescriptor printView = new MethodDescriptor(printViewMethod,null); // no args
            printView.setShortDescription("Prints all pages of the current view");

            // exportFormat and exportFile are shared by both exportView descriptors, so changing
            // either description changes it for both overloads.
            ParameterDescriptor exportFormat = new ParameterDescriptor();
            exportFormat.setShortDescription("The file format to export to");
            ParameterDescriptor exportFile = new ParameterDescriptor();
            exportFile.setShortDescription("Where to write the exported file");
            Class[] exportViewMethodArgTypes = new Class[] {int.class, File.class};
            ParameterDescriptor exportViewArgs[] = new ParameterDescriptor[] {exportFormat, exportFile};
            Method exportViewMethod = ReportViewerBean.class.getMethod("exportView", exportViewMethodArgTypes);
            MethodDescriptor exportView = new MethodDescriptor(exportViewMethod,exportViewArgs);
            exportView.setShortDescription("Exports all pages of the current view");

            ParameterDescriptor exportFirstPage = new ParameterDescriptor();
            exportFirstPage.setShortDescription("The first page to export");
            ParameterDescriptor exportLastPage = new ParameterDescriptor();
            exportLastPage.setShortDescription("The last page to export");
            // These four types pick the ranged exportView overload apart from the two-argument
            // one. The parameter descriptors below follow the same order: format, first page, last
            // page, file.
            Class[] exportViewRangeMethodArgTypes = new Class[] {int.class, int.class, int.class, File.class};
            ParameterDescriptor exportViewRangeArgs[] = new ParameterDescriptor[] 
                {exportFormat, exportFirstPage, exportLastPage, exportFile};
            Method exportViewRangeMethod = ReportViewerBean.class.getMethod("exportView", exportViewRangeMethodArgTypes);
            MethodDescriptor exportViewRange = new MethodDescriptor(exportViewRangeMethod,exportViewRangeArgs); 
            exportViewRange.setShortDescription("Exports a range of pages from the current view");
            
            // The no-argument and boolean overloads of refreshReport get separate descriptors,
            // told apart only by their parameter types.
            Method refreshReportMethod = ReportViewerBean.class.getMethod("refreshReport", (Class[]) null);
            MethodDescriptor refreshReport = new MethodDescriptor(refreshReportMethod,null); // no args
            refreshReport.setShortDescription("Refreshes the data for the report and redisplays it");
            
            ParameterDescriptor refreshData = new ParameterDescriptor();
            refreshData.setShortDescription("Whether to also refresh the data");
            Class[] refreshReportMethodArgTypes = new Class[] {boolean.class};
            ParameterDescriptor refreshReportArgs[] = new ParameterDescriptor[] {refreshData};
            Method refreshReportMethod2 = ReportViewerBean.class.getMethod("refreshReport", refreshReportMethodArgTypes);
            MethodDescriptor refreshReport2 = new MethodDescriptor(refreshReportMethod2,refreshReportArgs); 
            refreshReport2.setShortDescription("Redisplays the report, optionally refreshing the data");
            
            ParameterDescriptor searchTextToFind = new ParameterDescriptor();
            searchTextToFind.setShortDescription("The text to search for");

            Class[] searchForTextMethodArgTypes = new Class[] {String.class};
            ParameterDescriptor searchForTextArgs[] = new ParameterDescriptor[] {searchTextToFind};
            // The lookup needs a public searchForText taking exactly one String.
            Method searchForTextMethod = ReportViewerBean.class.getMethod("searchForText", searchForTextMethodArgTypes);
            MethodDescriptor searchForText = new MethodDescriptor(searchForTextMethod,searchForTextArgs); 
            searchForText.setShortDescription("Searches the current view for the next occurrence of the given text");

            // Ten descriptors in the order tools list them. Because both overloads of exportView
            // and of refreshReport appear, tools must tell those entries apart by parameter types
            // rather than by name.
            return new MethodDescriptor[] 
            { 
                closeCurrentView, 
                showPage, 
                showLastPage, 
                stopAllCommands,
                printView,
                exportView,
                exportViewRange,
                refreshReport,
                refreshReport2,
                searchForText
            };
        }

        catch (SecurityException e)
        {
            // getMethod throws this when a security manager denies reflective access to the bean's
            // members.
            return null;
        }

        catch (NoSuchMethodException e)
        {
            // Any renamed method or changed parameter list discards all ten descriptors. Tools
            // then list every public method found by reflection instead.
            return null;
        }
    }

    /**
     *
     * @see SimpleBeanInfo#getAdditionalBeanInfo()
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            // The Applet class's BeanInfo is added as extra information. Where both describe the
            // same feature, the entries in this class take precedence over Applet's.
            return new BeanInfo[] { Introspector.getBeanInfo(Applet.class) };
        }

        catch (IntrospectionException ex)
        {
            // Null means no extra BeanInfo, so Applet's inherited features are then left to
            // ordinary introspection.
            return null;
        }
    }

}
