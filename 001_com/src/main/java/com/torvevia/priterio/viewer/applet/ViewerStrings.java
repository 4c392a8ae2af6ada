/*
 * Holds every user-visible text of the viewer as public fields, filled from a resource bundle for
 * one locale, together with a build number and a separate CoreStrings object. The constructor
 * works out the build number first, creates coreStrings for the same locale, and then hands the
 * locale to the base class. setUILanguageTo refills all the text fields from the bundle. It reads
 * single texts with getString and multi-part texts as arrays with getStrings, and it composes
 * appletInfo from several of them. setLocale moves this object and coreStrings to a new language
 * together.
 */
package com.torvevia.priterio.viewer.applet;

import com.torvevia.priterio.viewer.core.CoreStrings;
import com.torvevia.priterio.viewer.core.LocalizedStrings;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Callers read the fields directly. A reload replaces each field with a new value, so a string
 * taken earlier keeps its old language.
 */
public final class ViewerStrings extends LocalizedStrings
{
    /**
     * buildNumber must be set before setUILanguageTo runs, since appletInfo concatenates it, and a
     * null value would appear there as the text "null".
     */
    public ViewerStrings(Locale locale)
    {
        // The build number is deduced from the package info.
        String pkgName = "com.dranetor.ReportViewer";
        // Package.getPackage returns null when that package is not known to this class loader, and
        // getImplementationVersion returns null when the manifest gives no implementation version;
        // both cases fall through to the default below.
        Package pkg = Package.getPackage(pkgName);
        if(pkg != null)
            buildNumber = pkg.getImplementationVersion();
            
        // This check covers both null cases above, so the constructor always leaves buildNumber
        // non-null.
        if(buildNumber == null)
            buildNumber = defaultBuildNumber;
       
        coreStrings = new CoreStrings(locale);
        // This calls the base version directly, not the override below; coreStrings was just built
        // with this same locale, so only the inherited state needs it.
        super.setLocale(locale);
    } //ViewerStrings


    /**
     * coreStrings switches first and then this object does, so both string sets end up in the same
     * language.
     */
    public void setLocale(Locale locale)
    {
        coreStrings.setLocale(locale);
        super.setLocale(locale);
    } //setLocale


    /**
     * Replaces every text field with its value for locale; the order of the reads matters only for
     * appletInfo.
     */
    protected void setUILanguageTo(Locale locale)
    {
        // getBundle looks up the locale-specific variants of this base name and falls back along
        // the locale chain to the base bundle; it throws MissingResourceException if no bundle
        // exists at all.
        String resourceName = "com.torvevia.priterio." +
                              "viewer.applet.Viewer";
        
        
        ResourceBundle bundle =
            ResourceBundle.getBundle(resourceName, locale);


        // Each key is the field name with its first letter capitalized, except OK for ok and the
        // CMS prefix in cmsLogonLabel and cmsName; adding a text follows the same pattern.
        appletName = getString(bundle, "AppletName");
        copyright = getString(bundle, "Copyright");
        allRightsReserved = getString(bundle, "AllRightsReserved");
        appletInfo = appletName + " " + buildNumber + " by " +
                     attributionAuthor + ". " +
                     copyright + " " + allRightsReserved;
        noGroupInformation = getString(bundle, "NoGroupInformation");
        tooMuchGroupInformation =
            getString(bundle, "TooMuchGroupInformation");
        groupNotFound = getString(bundle, "GroupNotFound");
        textNotFound = getString(bundle, "TextNotFound");
        drillDown = getString(bundle, "DrillDown");
        mainReport = getString(bundle, "MainReport");
        closeButtonTip = getString(bundle, "CloseButtonTip");
        firstPageButtonTip = getString(bundle, "FirstPageButtonTip");
        previousPageButtonTip = getString(bundle, "PreviousPageButtonTip");
        pageNumberTip = getString(bundle, "PageNumberTip");
        nextPageButtonTip = getString(bundle, "NextPageButtonTip");
        lastPageButtonTip = getString(bundle, "LastPageButtonTip");
        stopButtonTip = getString(bundle, "StopButtonTip");
        printButtonTip = getString(bundle, "PrintButtonTip");
        exportButtonTip = getString(bundle, "ExportButtonTip");
        refreshButtonTip = getString(bundle, "RefreshButtonTip");
        interactButtonTip = getString(bundle, "InteractButtonTip");
        groupTreeButtonTip = getString(bundle, "GroupTreeButtonTip");
        zoomComboBoxTip = getString(bundle, "ZoomComboBoxTip");
        findTextButtonTip = getString(bundle, "FindTextButtonTip");
        drillDownTip = getString(bundle, "DrillDownTip");
        drillDownMapTip = getString(bundle, "DrillDownMapTip");
        drillDownSubreportTip = getString(bundle, "DrillDownSubreportTip");
        resizeGroupTreeTip = getString(bundle, "ResizeGroupTreeTip");
        subreportTabText = getString(bundle, "SubreportTabText");
        // DrillDownContent uses this text as its label and reads it when the item is built, so
        // reloading here does not relabel items that already exist.
        groupByTotallerNode =  getString(bundle, "GroupByTotallerNode");
        findTextDialogTitle = getString(bundle, "FindTextDialogTitle");
        exportFormatDlgTitle = getString(bundle, "ExportFormatDlgTitle");
        exportFormatLabel = getString(bundle, "ExportFormatLabel");
        exportSaveTo = getString(bundle, "ExportSaveTo");
        allPages = getString(bundle, "AllPages");
        pageRange = getString(bundle, "PageRange");
        from = getString(bundle, "From");
        to = getString(bundle, "To");
        userDataDialogTitle = getString(bundle, "UserDataDialogTitle");
        parameterDialogTitle = getString(bundle, "ParameterDialogTitle");
        databaseLogonLabel = getString(bundle, "DatabaseLogonLabel");
        subreportLabel = getString(bundle, "SubreportLabel");
        serverName = getString(bundle, "ServerName");
        databaseName = getString(bundle, "DatabaseName");
        userID = getString(bundle, "UserID");
        password = getString(bundle, "Password");
        parameterLabel = getString(bundle, "ParameterLabel");
        parameter = getString(bundle, "Parameter");
        browse = getString(bundle, "Browse");
        back = getString(bundle, "Back");
        next = getString(bundle, "Next");
        ok = getString(bundle, "OK");
        cancel = getString(bundle, "Cancel");
        finish = getString(bundle, "Finish");
        help = getString(bundle, "Help");
        findNext = getString(bundle, "FindNext");
        informationTitle = getString(bundle, "InformationTitle");
        exportToDialogTitle = getString(bundle, "ExportToDialogTitle");
        exportWarningTitle = getString(bundle, "ExportWarningTitle");
        exportQuestion = getString(bundle, "ExportQuestion");
        errorMessageTitle = getString(bundle, "ErrorMessageTitle");
        invalidFilename = getString(bundle, "InvalidFilename");
        noWriteAccess = getString(bundle, "NoWriteAccess");
        pageWidth = getString(bundle, "PageWidth");
        wholePage = getString(bundle, "WholePage");
        invalidURL = getString(bundle, "InvalidURL");
        addRange = getString(bundle, "AddRange");
        addToValue = getString(bundle, "AddToValue");
        remove = getString(bundle, "Remove");
        nullValue = getString(bundle, "NullValue");
        availableValues = getString(bundle, "AvailableValues");
        selectedValues = getString(bundle, "SelectedValues");
        includeValue = getString(bundle, "IncludeValue");
        noLowerBound = getString(bundle, "NoLowerBound");
        noUpperBound = getString(bundle, "NoUpperBound");
        year = getString(bundle, "Year");
        month = getString(bundle, "Month");
        day = getString(bundle, "Day");
        hour = getString(bundle, "Hour");
        minute = getString(bundle, "Minute");
        second = getString(bundle, "Second");
        stringLengthLimit = getString(bundle, "StringLengthLimit");
        minStringLengthLimit = getString(bundle, "MinStringLengthLimit");
        maxStringLengthLimit = getString(bundle, "MaxStringLengthLimit");
        valueRangeLimit = getString(bundle, "ValueRangeLimit");
        minValueRangeLimit = getString(bundle, "MinValueRangeLimit");
        maxValueRangeLimit = getString(bundle, "MaxValueRangeLimit");
        example = getString(bundle, "Example");
        // Prompt texts are read as arrays through getStrings, so each one can hold several entries
        // rather than a single string.
        discretePrompt = getStrings(bundle, "DiscretePrompt");
        rangePrompt = getStrings(bundle, "RangePrompt");
        discreteArrayPrompt = getStrings(bundle, "DiscreteArrayPrompt");
        rangeArrayPrompt = getStrings(bundle, "RangeArrayPrompt");
        discreteRangeArrayPrompt =
            getStrings(bundle, "DiscreteRangeArrayPrompt");
        cmsLogonLabel = getString(bundle, "CMSLogonLabel");
        cmsName = getString(bundle, "CMSName");
        authenticationType = getString(bundle, "AuthenticationType");
        userName = getString(bundle, "UserName");
        closeODSubreportPrompt = getStrings(bundle, "CloseODSubreportPrompt");

        // The help texts are arrays as well, with one element for each entry that getStrings
        // returns.
        cmsLogonHelp = getStrings(bundle, "CMSLogonHelp");
        databaseLogonHelp = getStrings(bundle, "DatabaseLogonHelp");
        parameterHelp = getStrings(bundle, "ParameterHelp");

        fileMenuName = getString(bundle, "FileMenuName");
        helpMenuName = getString(bundle, "HelpMenuName");
        openReportFileMenuItem = getString(bundle, "OpenReportFileMenuItem");
        openReportURLMenuItem = getString(bundle, "OpenReportURLMenuItem");
        exitMenuItem = getString(bundle, "ExitMenuItem");
        aboutMenuItem = getString(bundle, "AboutMenuItem");
        priteRioFileType =
            getString(bundle, "PriteRioFileType");
        openReportURLDialogTitle =
            getString(bundle, "OpenReportURLDialogTitle");
        aboutDialogTitle = getString(bundle, "AboutDialogTitle");
    } //setUILanguageTo


    public String appletName;
    /**
     * This field is not read from the bundle; the constructor sets it once, from the package
     * manifest or from the default.
     */
    public String buildNumber;
    public String copyright;
    public String allRightsReserved;
    /**
     * This is derived text, rebuilt on every reload from the fields named in setUILanguageTo.
     */
    public String appletInfo;
    public String noGroupInformation;
    public String tooMuchGroupInformation;
    public String groupNotFound;
    public String textNotFound;
    public String drillDown;
    public String mainReport;
    public String closeButtonTip;
    public String firstPageButtonTip;
    public String previousPageButtonTip;
    public String pageNumberTip;
    public String nextPageButtonTip;
    public String lastPageButtonTip;
    public String stopButtonTip;
    public String printButtonTip;
    public String exportButtonTip;
    public String refreshButtonTip;
    public String interactButtonTip;
    public String groupTreeButtonTip;
    public String zoomComboBoxTip;
    public String findTextButtonTip;
    public String drillDownTip;
    public String drillDownMapTip;
    public String drillDownSubreportTip;
    public String resizeGroupTreeTip;
    public String subreportTabText;
    public String groupByTotallerNode;
    public String findTextDialogTitle;
    public String exportFormatDlgTitle;
    public String exportFormatLabel;
    public String exportSaveTo;
    public String allPages;
    public String pageRange;
    public String from;
    public String to;
    public String userDataDialogTitle;
    public String parameterDialogTitle;
    public String databaseLogonLabel;
    public String subreportLabel;
    public String serverName;
    public String databaseName;
    public String userID;
    public String password;
    public String parameterLabel;
    public String parameter;
    public String browse;
    public String back;
    public String next;
    public String ok;
    public String cancel;
    public String finish;
    public String help;
    public String findNext;
    public String informationTitle;
    public String exportToDialogTitle;
    public String exportWarningTitle;
    public String exportQuestion;
    public String errorMessageTitle;
    public String invalidFilename;
    public String noWriteAccess;
    public String pageWidth;
    public String wholePage;
    public String invalidURL;
    public String addRange;
    public String addToValue;
    public String remove;
    public String nullValue;
    public String availableValues;
    public String selectedValues;
    public String includeValue;
    public String noLowerBound;
    public String noUpperBound;
    public String year;
    public String month;
    public String day;
    public String hour;
    public String minute;
    public String second;
    public String stringLengthLimit;
    public String minStringLengthLimit;
    public String maxStringLengthLimit;
    public String valueRangeLimit;
    public String minValueRangeLimit;
    public String maxValueRangeLimit;
    public String example;
    /**
     * Array-valued texts are filled by getStrings rather than getString.
     */
    public String[] discretePrompt;
    public String[] rangePrompt;
    public String[] discreteArrayPrompt;
    public String[] rangeArrayPrompt;
    public String[] discreteRangeArrayPrompt;
    public String cmsLogonLabel;
    public String cmsName;
    public String authenticationType;
    public String userName;
    public String[] closeODSubreportPrompt;
    public String[] cmsLogonHelp;
    public String[] databaseLogonHelp;
    public String[] parameterHelp;
    public String fileMenuName;
    public String helpMenuName;
    public String openReportFileMenuItem;
    public String openReportURLMenuItem;
    public String exitMenuItem;
    public String aboutMenuItem;
    public String priteRioFileType;
    public String openReportURLDialogTitle;
    public String aboutDialogTitle;

    /**
     * Created in the constructor with the same locale, never replaced, and kept in step with this
     * object by setLocale.
     */
    public CoreStrings coreStrings;

    /**
     * Fixed attribution inserted into appletInfo; it is not localized.
     */
    private static final String attributionAuthor = "Jordan Blake";

    /**
     * Used only when the manifest lookup in the constructor yields no version.
     */
    private static final String defaultBuildNumber = "12.0";
} //ViewerStrings
