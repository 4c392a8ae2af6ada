/*
 * Hosts a report viewer as a Swing applet that can also be driven without a browser. init records
 * the code base, document base and applet context, then parses configuration from either an
 * argument array or the applet's parameters into feature flags and a list of per-report
 * specifications. start builds the toolbar, the report album and an optional status bar from those
 * flags, then queues a command on the album that replaces the report channels and the current
 * document. stop and destroy tear the components down, and the ViewerUI callbacks route messages,
 * hyperlinks and zoom changes back to the host page.
 */
package com.dranetor.ReportViewer;

import com.torvevia.priterio.viewer.applet.PrintControlsPanel;
import com.torvevia.priterio.viewer.applet.ReportAlbum;
import com.torvevia.priterio.viewer.applet.StatusCanvas;
import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.applet.ViewerUI;
import com.torvevia.priterio.viewer.applet.dialogs.UserDataPrompter;
import com.torvevia.priterio.viewer.core.CoreStrings;
import com.torvevia.priterio.viewer.core.LocalizedStrings;
import com.torvevia.priterio.viewer.core.ReportChannel;
import com.torvevia.priterio.viewer.core.ReportDocument;
import com.dranetor.Utilities.ColorUtil;
import com.dranetor.Utilities.EncoderDecoder;
import com.dranetor.Utilities.Environment;
import com.dranetor.Utilities.EscStringTokenizer;
import com.dranetor.Utilities.FrameUtil;
import com.dranetor.Utilities.MessageBox;
import com.dranetor.Utilities.StringUtil;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.IllegalComponentStateException;
import java.net.URL;
import java.util.Locale;

import javax.swing.JApplet;

public class ReportViewer extends JApplet implements ViewerUI
{
  /**
   * Compile-time switch; no shown code reads it.
   */
  static final boolean DEBUG = false;

  /**
   * Gates user-facing dialogs: message boxes and the data prompters attached to report channels
   * are only created while this is true; resetDefaults sets it back to true.
   */
  boolean interactive;
  /**
   * Set by init and cleared by stop, so the next start re-runs init and re-parses the stored
   * parameters against freshly reset defaults.
   */
  private transient boolean initialized;
  /**
   * True exactly when init received a non-null applet context; showDocument, hyperlinks and the
   * export button depend on it.
   */
  private transient boolean runningInBrowser = true;
  private transient URL codeBase;
  private transient URL documentBase;
  private transient AppletContext appletContext;
  /**
   * Null means configuration comes from the applet parameters; otherwise each entry is either a
   * bare report name (first entry only) or a key=value pair.
   */
  private transient String[] initParameters = new String[0];

  /**
   * Built during field initialization, before the applet has a parent, which is why getLocale
   * falls back to the default locale instead of throwing.
   */
  transient ViewerStrings viewerStrings = new ViewerStrings(getLocale());
  /**
   * True while an important message occupies the status canvas, so lower-priority messages do not
   * overwrite it until clearMessage runs.
   */
  private transient boolean messageShown = false;

  transient ReportChannel[] reportChannels;
  transient PrintControlsPanel printControls;
  transient ReportAlbum reportAlbum;
  private transient StatusCanvas statusCanvas;

  /**
   * One specification per report, filled by parseArguments or the single-report setters and handed
   * to ReportChannel.getReportChannels on each refresh.
   */
  ReportChannel.Specification[] reportSpecifications;

  // Properties corresponding to viewer parameters.
  boolean hasToolBar;
  boolean hasPrintButton;
  boolean hasExportButton;
  boolean hasStopButton;
  boolean hasRefreshButton;
  boolean hasInteractiveParameterControls;
  boolean hasGroupTree;
  boolean showGroupTree;
  boolean hasZoomControl;
  /**
   * Magnification as a percent; starts at 100 and follows the view through zoomFactorChanged.
   */
  int     zoomFactor;
  boolean hasTextSearchControls;
  boolean hasBusyIndicator;
  boolean canDrillDown;
  boolean promptOnRefresh;
  boolean statusCanvasOnStart;
  boolean enableHyperlink;
  boolean enableInteractiveSort;
  boolean showControlTooltips;
  boolean showReportTooltips;
  boolean showLogo;


  // ---------------------------- Viewer parameters -----------------------------

  private static final String REPORT_NAME_KEY = "ReportName";
  /**
   * Keys are matched case-insensitively in argument arrays; both singular and plural forms are
   * read for names, parameters and formulas, with the singular form tried first.
   */
  private static final String REPORT_PARAMETER_KEY = "ReportParameter";
  private static final String LANGUAGE_KEY = "Language";
  private static final String HAS_TOOL_BAR_KEY = "HasToolBar";
  private static final String HAS_PRINT_BUTTON_KEY = "HasPrintButton";
  private static final String HAS_EXPORT_BUTTON_KEY = "HasExportButton";
  private static final String HAS_STOP_BUTTON_KEY = "HasStopButton";
  private static final String HAS_REFRESH_BUTTON_KEY = "HasRefreshButton";
  private static final String HAS_INTERACTIVE_PARAMETER_CONTROLS_KEY = "HasInteractiveParameterControls";
  private static final String HAS_GROUP_TREE_KEY = "HasGroupTree";
  private static final String SHOW_GROUP_TREE_KEY = "ShowGroupTree";
  private static final String HAS_ZOOM_CONTROL_KEY = "HasZoomControl";
  private static final String ZOOM_FACTOR_KEY = "ZoomFactor";
  private static final String HAS_TEXT_SEARCH_CONTROLS_KEY="HasTextSearchControls";
  private static final String HAS_BUSY_INDICATOR_KEY="HasBusyIndicator";
  private static final String CAN_DRILL_DOWN_KEY = "CanDrillDown";
  private static final String PROMPT_ON_REFRESH_KEY="PromptOnRefresh";
  private static final String SELECTION_FORMULA_KEY="SelectionFormula";
  private static final String HAS_STATUS_BAR_KEY="HasStatusBar";
  private static final String ENABLE_HYPERLINK_KEY="EnableHyperlink";
  private static final String ENABLE_INTERACTIVE_SORT_KEY="EnableInteractiveSort";
  private static final String SHOW_CONTROL_TOOLTIPS_KEY = "ShowControlTooltips";
  private static final String SHOW_REPORT_TOOLTIPS_KEY = "ShowReportTooltips";
  private static final String SHOW_LOGO_KEY="ShowLogo";
  private static final String SHOW_CRYSTAL_LOGO_KEY="ShowCrystalLogo";

  /**
   * Plural keys carry semicolon-separated lists with one entry per report, matched to reports by
   * position.
   */
  private static final String REPORT_NAMES_KEY = "ReportNames";
  private static final String REPORT_TITLES_KEY = "ReportTitles";
  private static final String REPORT_PARAMETERS_KEY="ReportParameters";
  private static final String SERVER_PARAMETERS_KEY = "ServerParameters";
  private static final String SELECTION_FORMULAS_KEY="SelectionFormulas";

  // The names and descriptions of parameters settable on client pages.
  private static final transient String[][] PARAMETER_INFO =
  {
    { REPORT_NAME_KEY, "String", "The name of the report to view." },
    { LANGUAGE_KEY, "String", "The two-letter code for the language to use." },
    { HAS_PRINT_BUTTON_KEY, "boolean", "Is the Print Report command allowed?" },
    { HAS_EXPORT_BUTTON_KEY, "boolean", "Is the Export Report command allowed?" },
    { HAS_STOP_BUTTON_KEY, "boolean", "Is the Stop command allowed?" },
    { HAS_REFRESH_BUTTON_KEY, "boolean", "Is the Refresh command allowed?" },
    { HAS_INTERACTIVE_PARAMETER_CONTROLS_KEY, "boolean", "Is interactive parameter prompting allowed?" },
    { HAS_GROUP_TREE_KEY, "boolean", "Is the group tree allowed?" },
    { SHOW_GROUP_TREE_KEY, "boolean", "Is the group tree initially visible?" },
    { HAS_ZOOM_CONTROL_KEY, "boolean", "Is the Zoom command allowed?" },
    { ZOOM_FACTOR_KEY, "int", "The initial magnification level, as a percent." },
    { HAS_TEXT_SEARCH_CONTROLS_KEY, "boolean", "Is the Text Search command allowed?" },
    { HAS_BUSY_INDICATOR_KEY, "boolean", "Is the busy indicator shown?" },
    { CAN_DRILL_DOWN_KEY, "boolean", "Is the drill-down feature enabled?"},
    { PROMPT_ON_REFRESH_KEY, "boolean", "Do you want to be prompted when refreshing the data?"},
    { ENABLE_HYPERLINK_KEY, "boolean", "Do you want to enable hyperlinks saved in the report?"},
    { ENABLE_INTERACTIVE_SORT_KEY, "boolean", "Do you want to enable interactive sort controls in the report?" },
    { SHOW_REPORT_TOOLTIPS_KEY, "boolean", "Do you want report tooltips to be shown?" },
    { SHOW_LOGO_KEY, "boolean", "Is the Business Objects logo shown?" }
  };


  //**********************************************************************
  // Constructors
  //**********************************************************************

  public ReportViewer()
  {
    // Prints the viewer's name, build and the Java and OS properties to standard output as
    // start-up diagnostics.
    System.out.println(viewerStrings.appletName + " " + viewerStrings.buildNumber);
    System.out.println("java.vendor = " + System.getProperty("java.vendor"));
    System.out.println("java.version = " + System.getProperty("java.version"));
    System.out.println("os.name = " + System.getProperty("os.name"));
    System.out.println("os.version = " + System.getProperty("os.version"));
    System.out.println("os.arch = " + System.getProperty("os.arch"));

    // Sets every feature flag before any parameter is parsed, so an absent parameter keeps its
    // default.
    resetDefaults();

    getContentPane().setLayout(new BorderLayout());
    getContentPane().setBackground(ColorUtil.getControlColor());
  }


  //**********************************************************************
  // Location of applet.
  //**********************************************************************

  /** True if message boxes may be shown to the user. */
  public boolean isInteractive()
  {
    return interactive;
  }

  public ViewerStrings getViewerStrings()
  {
    return viewerStrings;
  }

  public CoreStrings getCoreStrings()
  {
    return viewerStrings.coreStrings;
  }

  /** True if an applet context is available. */
  public boolean isRunningInBrowser()
  {
    return runningInBrowser;
  }


  //**********************************************************************
  // Code base and document base URLs.
  //**********************************************************************

  /** The code base URL if it uses an http protocol, otherwise null. */
  public URL getAppletURL()
  {
    // startsWith("http") accepts both http and https; file or other protocols yield null.
    return (codeBase != null && codeBase.getProtocol().startsWith("http")) ? codeBase : null;
  }

  /** The context (base URL) in which the viewer class is running. */
  public URL getCodeBase()
  {
    return codeBase;
  }

  /** Returns the same value as the default JApplet.getCodeBase implementaiton,
    except that it never throws exceptions.
  */
  public URL getDefaultCodeBase()
  {
    // ThreadDeath is rethrown so thread termination still works; any other Throwable, such as one
    // raised when no applet stub is set, becomes a null result.
    try
    {
      return super.getCodeBase();
    }
    catch (ThreadDeath e) { throw e; }
    catch (Throwable e)
    {
      return null;
    }
  }

  /** The document base URL if it uses an http protocol, otherwise null. */
  public URL getDocumentURL()
  {
    return (documentBase != null && documentBase.getProtocol().startsWith("http")) ? documentBase : null;
  }

  /** The context (base URL) in which the HTML page hosting the viewer applet is located. */
  public URL getDocumentBase()
  {
    return documentBase;
  }

  /** Returns the same value as the default JApplet.getDocumentBase implementaiton,
    except that it never throws exceptions.
  */
  public URL getDefaultDocumentBase()
  {
    try
    {
      return super.getDocumentBase();
    }
    catch (ThreadDeath e) { throw e; }
    catch (Throwable e)
    {
      return null;
    }
  }

  /** The applet context passed to init. */
  public AppletContext getAppletContext()
  {
    return appletContext;
  }

  /** Returns the same value as the default JApplet.getAppletContext implementaiton,
    except that it never throws exceptions.
  */
  public AppletContext getDefaultAppletContext()
  {
    try
    {
      return super.getAppletContext();
    }
    catch (ThreadDeath e) { throw e; }
    catch (Throwable e)
    {
      return null;
    }
  }


  //**********************************************************************
  // Communication with user.
  //**********************************************************************

  /** Shows an error message in the status canvas and an error message box. */
  public void showErrorMessage(String s)
  {
    // A null message is treated as empty, which also suppresses the message box and console output
    // below.
    if (s == null)
      s = "";
    setMessage(s, true);
    showMessageBox(s);
  }

  /** Shows a normal priority message in the status canvas and a message box. */
  public void showNormalMessage(String s)
  {
    if (s == null)
      s = "";
    setMessage(s, false);
    showMessageBox(s);
  }

  /** Shows a normal priority message in the status canvas. */
  public void showWarningMessage(String s)
  {
    if (s == null)
      s = "";
    setMessage(s, false);
  }

  /** Clears the message in the status canvas. */
  public void clearMessage()
  {
    // Passing important=true guarantees the canvas is blanked even when an important message is
    // showing; the flag is then cleared so later normal messages show again.
    setMessage("", true);
    messageShown = false;
  }

  void setMessage(String msg, boolean important)
  {
    // Important messages always replace the canvas text; normal ones only appear when no important
    // message is pending. Console logging happens regardless of the canvas.
    if (important || !messageShown)
    {
      if (statusCanvas != null)
        statusCanvas.setMessage(msg);
      if (important)
        messageShown = true;
    }
    if (msg.length() > 0)
      System.out.println(msg);
  }

  void showMessageBox(String msg)
  {
    // The dialog is parented to the enclosing frame found by FrameUtil; empty messages never open
    // a dialog.
    if (interactive && msg.length() > 0)
      new MessageBox(FrameUtil.getFrame(this), viewerStrings.appletName, msg, viewerStrings.ok).setVisible(true);
  }

  /** Shows a tip in the status canvas. */
  public void showTip(String s)
  {
    if (statusCanvas != null)
        statusCanvas.setTip(s);
  }

  public void hyperlinkClicked(URL url)
  {
    // enableHyperlink is forced false outside a browser by init and parseArguments, so clicks are
    // ignored there.
    if (!enableHyperlink)
      return;

    // mailto links go to the current window target; every other protocol opens in a new "_blank"
    // window.
    if (url.getProtocol().equals("mailto"))
      showDocument(url);
    else
      showDocument(url, "_blank");
  }

  public void showDocument(URL url)
  {
    // Without an applet context the URL is only printed, so standalone use never touches the null
    // context.
    if (runningInBrowser)
      appletContext.showDocument(url);
    System.out.println(url.toString());
  }

  public void showDocument(URL url, String target)
  {
    if (runningInBrowser)
      appletContext.showDocument(url, target);
    System.out.println(url.toString());
  }

  /** Resets the viewer. The viewer drops all data and waits for a command
    to renew it.
  */
  public void reset()
  {
    if (reportAlbum != null)
      reportAlbum.reset();
  }

  /** Restarts the viewer. The viewer drops all data and attempts to recover
    by renewing the data.
  */
  public void restart()
  {
    if (reportAlbum != null)
      reportAlbum.restart();
  }

  public ReportChannel[] getReportChannels()
  {
    return reportChannels;
  }

  //**********************************************************************
  // Private implementation
  //**********************************************************************

  private String unquote(String s)
  {
    if (s == null)
      return null;
    int len = s.length();
    // Only one pair of surrounding double quotes is removed, and only when both ends carry one; a
    // lone quote character is returned unchanged.
    if (len>=2 && s.startsWith("\"") && s.endsWith("\""))
      s = s.substring(1, len-1);
    return s;
  }

  /** Safely fetches an applet parameter's value. Returns null if the parameter
    is not specified in the APPLET element, or if the APPLET element is not available
    and the parameter is being accessed from the api. Never throws exceptions.
  */
  private String getParameterSafely(String key)
  {
    String value = null;
    try
    {
      // getParameter relies on the applet stub; outside a browser it may fail, so every failure
      // except ThreadDeath is swallowed and null returned.
      value = getParameter(key);
    }
    catch (ThreadDeath e) { throw e; }
    catch (Throwable e)
    {
    }
    return value;
  }

  private String getArgumentValue(String key, String[] arguments)
  {
    String value = null;

    // With an argument array the applet parameters are never consulted, even for keys the array
    // lacks.
    if (arguments != null)
    {
      key += "=";
      for (int i=0; i < arguments.length; i++)
      {
        // Requires the entry to be longer than "key=", so an empty value counts as absent. For key
        // ZoomFactor and entry zoomfactor="150", the prefix matches ignoring case and the value
        // becomes 150 after unquoting; the first matching entry wins.
        if (arguments[i].length() > key.length() && key.equalsIgnoreCase(arguments[i].substring(0, key.length())))
        {
          value = arguments[i].substring(key.length());
          value = unquote(value);
          break;
        }
      }
    }
    else
      value = getParameterSafely(key);
    return value;
  }

  private void parseArguments(String[] arguments)
  {
    String value;
    int nReports = 0;

    // Starts from an empty array so the viewer has no reports unless names or server parameters
    // are found below.
    reportSpecifications = createSpecifications(0);

    Object source = null;

    // get reportName
    String reportName = null;
    // A first argument without '=' is taken as a positional report name, which then hides any
    // ReportName key in the array.
    if (arguments != null && arguments.length > 0 && arguments[0].indexOf('=') < 0)
      reportName = unquote(arguments[0]);
    else
    {
      reportName = getArgumentValue(REPORT_NAME_KEY, arguments);
      if (reportName == null) reportName = getArgumentValue(REPORT_NAMES_KEY, arguments);
    }
    if (reportName != null)
    {
      // "a.rpt;b.rpt" yields two specifications whose names are the trimmed tokens a.rpt and
      // b.rpt.
      EscStringTokenizer st = new EscStringTokenizer(reportName,";");
      nReports = st.countTokens();
      if (nReports > 0)
      {
        reportSpecifications = createSpecifications(nReports);
        for (int i = 0; i < nReports; i++)
          reportSpecifications[i].reportName = st.nextToken().trim();
      }
    }

    String serverParameters = getArgumentValue(SERVER_PARAMETERS_KEY, arguments);
    if (serverParameters != null)
    {
      // This tokenizer is given a double-quote character, unlike the name tokenizer, so quoting
      // appears to protect semicolons inside a server parameter value.
      EscStringTokenizer st = new EscStringTokenizer('\"',serverParameters,";");
      int nParams = st.countTokens();
      // When names were given, extra server-parameter entries beyond the report count are dropped;
      // when no names were given, the number of server-parameter entries decides how many reports
      // exist.
      if (nReports > 0)
      {
        if (nParams > nReports)
          nParams = nReports;
      }
      else if (nParams > 0)
      {
        nReports = nParams;
        reportSpecifications = createSpecifications(nReports);
      }
      for (int i = 0; i < nParams; i++)
        reportSpecifications[i].serverParameters = st.nextToken();
    }

    
    // Titles, report parameters and selection formulas are only read when at least one report
    // exists, and each list is truncated to the report count, assigning entries by index.
    if (nReports > 0)
    {
      //get reportTitle
      String reportTitle = spaceAfterSemicolons(getArgumentValue(REPORT_TITLES_KEY, arguments));
      if (reportTitle != null)
      {
        EscStringTokenizer st = new EscStringTokenizer(reportTitle,";");
        int nTitles = st.countTokens();
        if (nTitles > nReports) nTitles = nReports;
        for (int i = 0; i < nTitles; i++)
          reportSpecifications[i].reportTitle = StringUtil.unescapeChars(st.nextToken().trim());
      }

      // Get reportParameter
      String reportParameter = getArgumentValue(REPORT_PARAMETER_KEY, arguments);
      if (reportParameter == null) reportParameter = getArgumentValue(REPORT_PARAMETERS_KEY,arguments);
      if (reportParameter != null)
      {
        EscStringTokenizer st = new EscStringTokenizer('\"',reportParameter,";");
        int nParameters = st.countTokens();
        if (nParameters > nReports)
          nParameters = nReports;
        for (int i = 0; i < nParameters; i++)
          reportSpecifications[i].reportParameters = st.nextToken();
      }

      String selectionFormula = getArgumentValue(SELECTION_FORMULA_KEY, arguments);
      if (selectionFormula==null) selectionFormula = getArgumentValue(SELECTION_FORMULAS_KEY,arguments);
      if (selectionFormula!=null)
      {
        EscStringTokenizer st = new EscStringTokenizer('\"',selectionFormula,";");
        int nFormulas = st.countTokens();
        if (nFormulas > nReports)
          nFormulas = nReports;
        for (int i = 0; i < nFormulas; i++)
          reportSpecifications[i].selectionFormula = EncoderDecoder.decode(st.nextToken());
        // Reports beyond the supplied formulas get an empty formula rather than keeping whatever
        // the specification started with.
        for (int i = nFormulas; i < nReports; i++)
          reportSpecifications[i].selectionFormula = "";
      }
    }

    // Boolean.valueOf yields true only for "true" in any case; any other text turns the feature
    // off.
    if ((value = getArgumentValue(HAS_TOOL_BAR_KEY, arguments)) != null)
      hasToolBar = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(HAS_EXPORT_BUTTON_KEY, arguments)) != null)
      hasExportButton = Boolean.valueOf(value).booleanValue() && (Environment.canWriteFile() || runningInBrowser);

    if ((value = getArgumentValue(HAS_PRINT_BUTTON_KEY, arguments)) != null)
      hasPrintButton = Boolean.valueOf(value).booleanValue() && Environment.canPrint();

    if ((value = getArgumentValue(HAS_STOP_BUTTON_KEY, arguments)) != null)
      hasStopButton = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(HAS_REFRESH_BUTTON_KEY, arguments)) != null)
      hasRefreshButton = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(HAS_INTERACTIVE_PARAMETER_CONTROLS_KEY, arguments)) != null)
      hasInteractiveParameterControls = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(HAS_GROUP_TREE_KEY, arguments)) != null)
      hasGroupTree = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(SHOW_GROUP_TREE_KEY, arguments)) != null)
      showGroupTree = Boolean.valueOf(value).booleanValue() && hasGroupTree;

    if ((value = getArgumentValue(HAS_ZOOM_CONTROL_KEY, arguments)) != null)
      hasZoomControl = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(ZOOM_FACTOR_KEY, arguments)) != null)
      zoomFactor = Integer.valueOf(value).intValue();

    if ((value = getArgumentValue(HAS_TEXT_SEARCH_CONTROLS_KEY, arguments)) != null)
      hasTextSearchControls = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(HAS_BUSY_INDICATOR_KEY,arguments)) != null)
      hasBusyIndicator = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(CAN_DRILL_DOWN_KEY, arguments)) != null)
      canDrillDown = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(PROMPT_ON_REFRESH_KEY, arguments)) != null)
      promptOnRefresh = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(HAS_STATUS_BAR_KEY, arguments)) != null)
      statusCanvasOnStart = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(ENABLE_HYPERLINK_KEY, arguments)) != null)
      enableHyperlink = Boolean.valueOf(value).booleanValue() && runningInBrowser;

    if ((value = getArgumentValue(ENABLE_INTERACTIVE_SORT_KEY, arguments)) != null)
      enableInteractiveSort = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(SHOW_CONTROL_TOOLTIPS_KEY, arguments)) != null)
      showControlTooltips = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(SHOW_REPORT_TOOLTIPS_KEY, arguments)) != null)
      showReportTooltips = Boolean.valueOf(value).booleanValue();

    if ((value = getArgumentValue(LANGUAGE_KEY, arguments)) != null)
      setLocale(LocalizedStrings.toLocale(value.toLowerCase().replace('-','_')));

    // Both logo keys set the same flag; ShowLogo is read last, so it wins when both are present.
    if ((value = getArgumentValue(SHOW_CRYSTAL_LOGO_KEY, arguments)) != null)
      showLogo = Boolean.valueOf(value).booleanValue();
    if ((value = getArgumentValue(SHOW_LOGO_KEY, arguments)) != null)
      showLogo = Boolean.valueOf(value).booleanValue();
  }

  // Puts a space in front of each semicolon-separated segment of the string.
  private String spaceAfterSemicolons(String s)
  {
    if (null == s)
      return s;
    if ((s.length()) == 0)
      return s;

    // Example: "a;b" gives " a;" from the loop and then " b", producing " a; b"; a trailing
    // semicolon as in "a;" still gets a trailing space, " a; ".
    int len = s.length();
    StringBuffer sb = new StringBuffer();
    int index = 0;
    int startindex = 0;
    while ((index = s.indexOf(';', startindex)) != -1)
    {
      sb.append(' ').append(s.substring(startindex,index+1));
      startindex = index + 1;
    }

    sb.append(' ');
    if (startindex < len)      // add remainder of s
      sb.append(s.substring(startindex));
    if (sb.length() > 0)
      return sb.toString();
    return s;
  }

  /**
   * Every specification starts from the same constructor arguments, so later code only overwrites
   * the fields it parses.
   */
  ReportChannel.Specification[] createSpecifications(int nSpecifications)
  {
    ReportChannel.Specification[] specifications = new ReportChannel.Specification[nSpecifications];
    for (int n=0; n<nSpecifications; ++n)
      specifications[n] = new ReportChannel.Specification(null, "", null, null, null, null);
    return specifications;
  }

  public String getAppletInfo()
  {
    return viewerStrings.appletInfo;
  }

  /**
   * Static so the parameter table can be read without an applet instance; getParameterInfo
   * delegates here.
   */
  public static String[][] getViewerParameterInfo()
  {
    return PARAMETER_INFO;
  }

  /** Describes the parameters the viewer accepts. */
  public String[][] getParameterInfo()
  {
    return getViewerParameterInfo();
  }


  /** Gets the report being viewed. */
  String getReportName()
  {
    // Each single-report getter reads only the first specification and returns an empty string or
    // null when there are none.
    return (reportSpecifications == null || reportSpecifications.length == 0) ? "" : reportSpecifications[0].reportName;
  }

  /** Sets the report being viewed by name. */
  void setReportName(String s)
  {
    s = s.trim();
    // Any multi-report configuration collapses to a single specification whenever a single-report
    // setter is used.
    if (reportSpecifications == null || reportSpecifications.length != 1)
      reportSpecifications = createSpecifications(1);
    // Name, source and server parameters are mutually exclusive: setting one clears the other two
    // before the channels are rebuilt.
    reportSpecifications[0].reportSource = null;
    reportSpecifications[0].reportName = s;
    reportSpecifications[0].serverParameters = null;
    // Before start has created the album this does nothing, but the stored specification is used
    // when start refreshes the channels.
    refreshReportChannels();
  }

  /** Gets the source of the report being viewed. */
  Object getReportSource()
  {
    return (reportSpecifications == null || reportSpecifications.length == 0) ? null : reportSpecifications[0].reportSource;
  }

  /** Sets the report being viewed. */
  void setReportSource(Object reportSource)
  {
    if (reportSpecifications == null || reportSpecifications.length != 1)
      reportSpecifications = createSpecifications(1);
    reportSpecifications[0].reportSource = reportSource;
    reportSpecifications[0].reportName = "";
    reportSpecifications[0].serverParameters = null;
    refreshReportChannels();
  }

  /** Gets the server parameters of the report being viewed. */
  String getServerParameters()
  {
    return (reportSpecifications == null || reportSpecifications.length == 0) ? "" : reportSpecifications[0].serverParameters;
  }

  /** Sets the server parameters of the report being viewed. */
  void setServerParameters(String s)
  {
    if (s != null)
      s = s.trim();
    if (reportSpecifications == null || reportSpecifications.length != 1)
      reportSpecifications = createSpecifications(1);
    reportSpecifications[0].reportSource = null;
    reportSpecifications[0].reportName = "";
    reportSpecifications[0].serverParameters = s;
    refreshReportChannels();
  }


  /** Gets the title of the report being viewed. */
  String getReportTitle()
  {
    return (reportSpecifications == null || reportSpecifications.length == 0) ? "" : reportSpecifications[0].reportTitle;
  }

  /** Sets the title of the report being viewed. */
  void setReportTitle(String s)
  {
    if (s != null)
      s = s.trim();
    // Unlike name, source and server parameters, a title change does not rebuild the channels; the
    // album is only told to redraw its title.
    if (reportSpecifications == null || reportSpecifications.length != 1)
      reportSpecifications = createSpecifications(1);
    reportSpecifications[0].reportTitle = s;
    if (reportAlbum!=null)
      reportAlbum.changeReportTitle();
  }

  String getReportParameters()
  {
    return (reportSpecifications == null || reportSpecifications.length == 0) ? "" : reportSpecifications[0].reportParameters;
  }

  void setReportParameters(String s)
  {
    if (s != null )
      s = s.trim();
    // The new parameters are only stored; they take effect on the next channel refresh.
    if (reportSpecifications == null || reportSpecifications.length != 1)
      reportSpecifications = createSpecifications(1);
    reportSpecifications[0].reportParameters = s;
  }


  /** Gets the current magnification from a viewer object. */
  public int getZoomFactor()
  {
    return zoomFactor;
  }

  public void groupWidthChanged(boolean autoGroupWidth)
  {
  }

  /**
   * Keeps the zoom reported by the view so it can be read back through getZoomFactor.
   */
  public void zoomFactorChanged(int zoomFactor)
  {
    this.zoomFactor = zoomFactor;
  }

  /**
   * These ViewerUI notifications need no action in this class and are deliberately empty.
   */
  public void currentPageNumberChanged(int pageNumber)
  {
  }

  public void lastPageNumberChanged(int pageCount)
  {
  }

  public void lastPageNumberKnownChanged(boolean lastPageKnown)
  {
  }

  public void busyChanged(boolean busy)
  {
  }

  public void searchTextChanged(String searchText)
  {
  }

  public void selectionFormulaChanged(String selectionFormula)
  {
  }

  public void reportParameterChanged(String reportParameter)
  {
  }

  public void viewOpened(String viewName)
  {
  }

  public void viewActivated(String viewName)
  {
  }

  public void viewClosed(String viewName)
  {
  }

  public void requestStarted(int requestNumber, URL url, String requestMethod)
  {
  }

  public void requestEnded(int requestNumber, URL url, String requestMethod, boolean canceled, Exception e, String statusMessage)
  {
  }

  // Makes the initialized defaults of the JApplet do not overwrite viewerStrings locale.
  public synchronized void addNotify()
  {
    // After the peer is created the component may resolve a different locale from its parent, so
    // the strings are resynchronized.
    super.addNotify();
    viewerStrings.setLocale(getLocale());
  }

  // Applet implementation methods.

  public void init()
  {
    // Passing null arguments makes parseArguments read the applet parameters through
    // getParameterSafely.
    init(null, getDefaultCodeBase(), getDefaultDocumentBase(), getDefaultAppletContext());
  }

  public void init(String[] initParameters, URL codeBase, URL documentBase, AppletContext appletContext)
  {
    this.initParameters = initParameters;
    this.codeBase = codeBase;
    this.documentBase = documentBase;
    this.appletContext = appletContext;

    // A missing context marks standalone use and immediately disables hyperlinks, even before
    // parameters are parsed.
    runningInBrowser = appletContext != null;
    if (!runningInBrowser)
      enableHyperlink = false;

    super.init();

    // Standalone use with no argument array skips parsing entirely, leaving the defaults from
    // resetDefaults in place.
    if (this.initParameters != null || runningInBrowser)
      parseArguments(this.initParameters);

    initialized = true;
  }

  /**
   * Restores every feature flag to its default; called by the constructor and by stop so a
   * restarted applet re-parses from a known state.
   */
  void resetDefaults()
  {
    interactive = true;
    hasToolBar = true;
    hasPrintButton = false;
    hasExportButton = true;
    hasStopButton = true;
    hasRefreshButton = true;
    hasInteractiveParameterControls = false;
    hasGroupTree = true;
    showGroupTree = true;
    hasZoomControl = true;
    zoomFactor = 100;
    hasTextSearchControls = true;
    hasBusyIndicator = true;
    canDrillDown = true;
    promptOnRefresh = true;
    statusCanvasOnStart = false;
    enableHyperlink = true;
    enableInteractiveSort = true;
    showControlTooltips = true;
    showReportTooltips = true;
    showLogo = true;
  }

  public Locale getLocale()
  {
    try
    {
      // super.getLocale throws when neither the component nor any ancestor has a locale, as
      // happens during construction before the applet is added to a container.
      return super.getLocale();
    }
    catch (IllegalComponentStateException e)
    {
      // No locale available yet; fall back to the default.
    }
    return Locale.getDefault();
  }


  public void setLocale(Locale locale)
  {
    // Each dependent is null-checked because setLocale can run before the strings exist or before
    // start has created the controls.
    super.setLocale(locale);
    if (viewerStrings != null)
      viewerStrings.setLocale(locale);
    if (printControls != null)
      printControls.languageChanged();
    if (reportAlbum != null)
      reportAlbum.languageChanged();
  }

  public void start()
  {
    // Tears down anything left from a previous start so components are never added twice.
    stopViewer();

    // After stop, initialized is false, so the stored parameters are parsed again on top of
    // freshly reset defaults.
    if (!initialized)
      init(initParameters, getDefaultCodeBase(), getDefaultDocumentBase(), getDefaultAppletContext());

    // Loads the available font families up front.
    GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    // Re-applied here because the locale can change after init, for example through addNotify or
    // the Language parameter.
    viewerStrings.setLocale(getLocale());
    Frame frame = FrameUtil.getFrame(this);
    printControls = new PrintControlsPanel(this, frame);
    getContentPane().add(printControls, BorderLayout.NORTH);
    printControls.setShowLogo(showLogo);
	// The toolbar is created and configured even when hidden, because the album below is built
	// with it and uses it as its controls.
	printControls.start(hasPrintButton, hasExportButton, hasStopButton, hasRefreshButton, hasInteractiveParameterControls,
			hasGroupTree, hasZoomControl, zoomFactor, hasTextSearchControls, hasBusyIndicator, showControlTooltips);
    // HasToolBar only controls visibility, not whether the panel exists.
    printControls.setVisible(hasToolBar);

    reportAlbum = new ReportAlbum(this, printControls,canDrillDown,hasGroupTree, showGroupTree,enableHyperlink,enableInteractiveSort,showReportTooltips,frame);
    getContentPane().add(reportAlbum, BorderLayout.CENTER);

    // The status canvas goes in the south slot; until it exists, setMessage and showTip only
    // affect the console.
    if (statusCanvasOnStart)
      showStatusCanvas();

    reportAlbum.start();

    getRootPane().revalidate();
    // Runs last so the album exists and the channel rebuild is queued after the album has started.
    refreshReportChannels();
  }

  private void refreshReportChannels()
  {
    if (reportAlbum == null) return;

    // The rebuild is packaged as a command so the album runs it through its own queue instead of
    // on the caller's thread.
    ReportAlbum.Command refresh = new ReportAlbum.Command()
    {
      public void perform()
      {
        // The current document is cleared first so nothing renders from channels that are about to
        // be shut down.
        reportAlbum.setCurDocument(null);
        shutDownReportChannels();
        reportChannels = ReportChannel.getReportChannels(ReportViewer.this,reportSpecifications,promptOnRefresh);
        // Prompters for user data are only attached when dialogs are allowed, and null channel
        // slots are skipped.
        if (interactive)
        {
          if (reportChannels != null)
          {
            for (int n = 0; n < reportChannels.length; ++n)
            {
              if (reportChannels[n] != null)
                reportChannels[n].setInfoPrompter(new UserDataPrompter(ReportViewer.this, FrameUtil.getFrame(ReportViewer.this)));
            }
          }
        }
        ReportDocument doc = ReportDocument.getReportDocument(ReportViewer.this,reportAlbum,reportChannels);
        // A null document leaves the album with no current document.
        if (doc != null)
          reportAlbum.setCurDocument(doc);
      }
    }; // end anonymous inner class
    reportAlbum.addCommand(refresh);
  }

  private void shutDownReportChannels()
  {
    // Each channel is shut down once and the array dropped, so repeated calls are harmless.
    if (reportChannels != null)
    {
      for (int n = 0; n < reportChannels.length; ++n)
      {
        if (reportChannels[n] != null)
          reportChannels[n].shutDown();
      }
      reportChannels = null;
    }
  }
  public void stop()
  {
    stopViewer();
    initialized = false;
    // Resetting here means a later start cannot inherit flags from the previous parameter set.
    resetDefaults();
  }

  public void stopViewer()
  {
    if (reportAlbum != null)
    {
      reportAlbum.shutDown();
      reportAlbum = null;
    }
    if (printControls != null)
    {
      printControls.shutDown();
      printControls = null;
    }
    if (statusCanvas != null)
    {
      statusCanvas.shutDown();
      statusCanvas = null;
    }
    shutDownReportChannels();
    // After the components are shut down, the content pane is emptied so start can add fresh ones.
    getContentPane().removeAll();

    // Clears the key bindings registered on the root pane.
    getRootPane().getInputMap().clear();
    getRootPane().getActionMap().clear();

  }

  public void destroy()
  {
    stopViewer();
    // Unlike stop, destroy also discards the report list, so a later refresh would have no reports
    // to build.
    reportSpecifications = null;
  }


  void showStatusCanvas()
  {
    // Each call adds a new canvas and replaces the reference; messages then reach the newest
    // canvas.
    statusCanvas = new StatusCanvas();
    getContentPane().add(statusCanvas, BorderLayout.SOUTH);
    getRootPane().revalidate();
  }

  void hideStatusCanvas()
  {
    if (statusCanvas != null)
    {
      // The reference is cleared so later messages go only to the console.
      getContentPane().remove(statusCanvas);
      statusCanvas = null;
      getRootPane().revalidate();
    }
  }


}
