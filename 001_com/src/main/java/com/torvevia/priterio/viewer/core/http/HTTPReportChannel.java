/*
 * Talks to a report server over HTTP: each request becomes a URL plus parameter strings, handed to
 * a record source that fetches the reply. createSource builds three parameter groups. The primary
 * group is a query resolved against the document URL, the secondary holds the request's own
 * options, and the tertiary holds logon and cookie data. It then picks the source class by
 * command. Capability checks compare the server and engine version numbers, and
 * getExportStreamDefinition reuses createSource to produce one URL string.
 */
package com.torvevia.priterio.viewer.core.http;

import com.torvevia.priterio.viewer.core.CoreStrings;
import com.torvevia.priterio.viewer.core.GroupPathUtil;
import com.torvevia.priterio.viewer.core.RecordConsumer;
import com.torvevia.priterio.viewer.core.RecordRequest;
import com.torvevia.priterio.viewer.core.RecordSource;
import com.torvevia.priterio.viewer.core.ReportChannel;
import com.torvevia.priterio.viewer.core.ReportClient;
import com.torvevia.priterio.viewer.core.ServerReportChannel;
import com.torvevia.priterio.viewer.core.SortSpecification;
import com.torvevia.priterio.viewer.core.SubreportID;
import com.dranetor.Utilities.EncoderDecoder;
import com.dranetor.Utilities.Environment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class HTTPReportChannel extends ServerReportChannel {
    public static final int AristotleProtocol = 1;
    public static final int SocratesProtocol  = 2;
    public static final int SerengetiProtocol = 3;
    
    private boolean noPromptOnRefresh = false;
    
    public HTTPReportChannel(ReportClient client, 
                             ReportChannel.Specification spec, 
                             boolean noPromptOnRefresh) {
        super(client, spec, noPromptOnRefresh);
    }
    
    //## Properties

    public void setReportTitle(String aString) {
        super.setReportTitle(aString);

        // When the superclass leaves no title, the report name is resolved against the document
        // URL. Its file part, meaning the path plus any query, becomes the title, and a null
        // document URL makes the name resolve on its own.
        if (reportTitle == null) {
            URL docURL = (reportClient == null) ? null : reportClient.getDocumentURL();

            try {
                reportTitle = (new URL(docURL, reportName)).getFile();
            }
            catch (MalformedURLException e) {}  // leave the title unset
        }
    }

    //## Other
    public boolean canGetBetterPage() {
        // Better pages need server version 4. Drill-down, subreport and page-range export each
        // need version 7.
        return serverVersionN >= 4;
    }

    public boolean canExportDrillDown() { return serverVersionN >= 7; }

    public boolean canExportSubreport() {
        return serverVersionN >= 7;
    }

    public boolean canExportPageRange() {
        return serverVersionN >= 7;
    }

    public boolean canExportToFormat(int aFormatN, boolean acceptEmulatedWYSIWYGFormats) {
        // A format must first pass the superclass check. After that, format 4 needs engine version
        // 2048, and format 1 under a Japanese UI needs 2144. Format 0 is offered only when
        // emulated formats are not accepted, while format 7 and unknown numbers are refused.
        if (!super.canExportToFormat(aFormatN, acceptEmulatedWYSIWYGFormats))
          return false;

        boolean japanSpecific =
          reportClient.getCoreStrings().getUILanguage().equalsIgnoreCase("ja");

        switch (aFormatN) {
          case 0:
              return !acceptEmulatedWYSIWYGFormats;

          case 1:
              return (peVersionN >= 2144) || !japanSpecific;

          case 2:
          case 3:
              return true;

          case 4:
              return peVersionN >= 2048;

          case 5:
              return peVersionN >= 2336;

          case 6:
              return peVersionN >= 2816;

          case 7:
              return false;

          default:
              return false;
        }
    }

    //## Execution
    
    public void startRequest(RecordRequest request, RecordConsumer consumer) {
        super.startRequest(request, consumer);
        // createSource returns null when a URL cannot be formed, and startSource skips a null
        // source.
        startSource(createSource(request, consumer));
    }

    protected void restartRequest(RecordRequest request, RecordConsumer consumer) {
        super.restartRequest(request, consumer);
        startSource(createSource(request, consumer));
    }

    private HTTPRecordSource createSource(RecordRequest request, 
                                          RecordConsumer consumer) {
        CoreStrings coreStrings = reportClient.getCoreStrings();
        
        StringBuffer primaryParamsSB   = new StringBuffer();
        StringBuffer secondaryParamsSB = new StringBuffer();
        StringBuffer tertiaryParamsSB  = new StringBuffer();

        // When server parameters are set, they replace the report name as the path. Anything from
        // '?' on is dropped, and the query built below takes its place.
        String subURLStr = reportName;

        if (this.serverParameters != null)
          subURLStr = this.serverParameters;

        int queryPos = subURLStr.indexOf('?');
        
        if (queryPos >= 0)
          primaryParamsSB.append(subURLStr.substring(0, queryPos));
        else
          primaryParamsSB.append(subURLStr);

        // The fixed query names the viewer, the format, the viewer generation, protocol 3 and the
        // report locale. The locale has '_' turned into '-', so en_US becomes en-US.
        primaryParamsSB.append(
          "?viewer=" + "java"
        );

        primaryParamsSB.append("&vfmt=encp");

        primaryParamsSB.append("&vgen=" + thisViewerGenerationN);

        primaryParamsSB.append("&pversion=" + SerengetiProtocol);

        String userLocale = coreStrings.getReportLocale().toString().replace('_', '-');
        primaryParamsSB.append("&language=" + userLocale);

        // This sends 1 only when promptOnRefresh is set and noPromptOnRefresh is not.
        primaryParamsSB.append("&promptOnRefresh=");
        primaryParamsSB.append((noPromptOnRefresh) ? "0" : (promptOnRefresh) ? "1" : "0");
        
        // Secondary parameters start with the command name, followed only by the options the
        // request sets.
        secondaryParamsSB.append("cmd=" + commandName(request.getCommand()));
        
        if (request.hasSubreportID()) {
            secondaryParamsSB.append("&subrpt=");
            secondaryParamsSB.append(EncoderDecoder.encode(subreportParam(request.getSubreportID())));
        }
        
        if (request.hasDrillDownGroupPath()) {
            String groupPathStr =
              GroupPathUtil.toString(request.getDrillDownGroupPath());
        
            secondaryParamsSB.append("&brch=").append(groupPathStr);
            
            // Command 2 also repeats the group path as ttl_info.
            if (request.getCommand() == 2) {  // get title
                secondaryParamsSB.append("&ttl_info=").append(groupPathStr);
            }
        }

        if (request.promptForInteractiveParametersOnly()) {
            secondaryParamsSB.append("&prompt_only=1");
        }

        if (request.getPageN() > 0) {
            secondaryParamsSB.append("&page=").append(request.getPageN());
        }

        if (request.pageCanHavePlaceholders()) {
            secondaryParamsSB.append("&incomplete_page=1");
        }

        if (request.pageCanOmitPageCount()) {
            secondaryParamsSB.append("&incomplete_page_count=1");
        }
        
        if (request.pageCanOmitRedundantBitmaps()) {
            secondaryParamsSB.append("&smart_images=1");
        }
        
        if (request.hasSearchGroupPath()) {
            secondaryParamsSB.append("&grp=").append(
              GroupPathUtil.toString(request.getSearchGroupPath())
            );
        }

        if (request.getExportFormatN() > -1) {
            secondaryParamsSB.append("&export_fmt=");
            secondaryParamsSB.append(exportFormatParam(request.getExportFormatN()));
          
            int startPageN = request.getExportStartPageN();
            int endPageN   = request.getExportEndPageN();
            
            // In a page range, brackets mark a given bound and parentheses an open one. Start 3
            // with end 7 gives "[3-7]", start 3 alone gives "[3-)" and end 7 alone gives "(-7]",
            // all before encoding.
            if (startPageN > 0 || endPageN > 0) {
                secondaryParamsSB.append("&export_opt=");
                
                StringBuffer pageRangeSB = new StringBuffer();
                
                if (startPageN > 0)  pageRangeSB.append("[").append(startPageN);
                else                 pageRangeSB.append("(");
                
                pageRangeSB.append("-");
                
                if (endPageN > 0)  pageRangeSB.append(endPageN).append("]");
                else               pageRangeSB.append(")");
                
                secondaryParamsSB.append(EncoderDecoder.encode(pageRangeSB.toString()));
            }
        }

        if (selectionFormula != null) {
            secondaryParamsSB.append("&sf=").append(
              EncoderDecoder.encode(selectionFormula)
            );
        }

        if (groupSelectionFormula != null) {
            secondaryParamsSB.append("&gf=").append(
              EncoderDecoder.encode(groupSelectionFormula)
            );
        }
        
        if (request.getSearchString() != null) {
            secondaryParamsSB.append("&text=").append(
              EncoderDecoder.encode(request.getSearchString())
            );
            secondaryParamsSB.append("&dir=for&case=0");
        }

        if (request.getCoord() != null) {
            secondaryParamsSB.append("&coord=")
              .append(request.getCoord().x).append("-").append(request.getCoord().y);
        }
        
        if (request.getSectionN() != -1) {
            secondaryParamsSB.append("&section=").append(request.getSectionN());
        }

        if (request.getSearchFormula() != null) {
            secondaryParamsSB.append("&srchf=").append(
              EncoderDecoder.encode(request.getSearchFormula()));
        }
        // The export format name and the export info type are sent only as a pair.
        if (request.getExportFormatName() != null && request.getExportInfoType() != null) {
            secondaryParamsSB.append("&export_fmt=").append(
              EncoderDecoder.encode(request.getExportFormatName())
            );
            secondaryParamsSB.append("&exportinfo_type=").append(
              EncoderDecoder.encode(request.getExportInfoType())
            );
        }

        String value;

        // Both logon tables and the cookie table go into the tertiary group, joined with '&'. The
        // two logon tables are rendered with the public key, while prompt values join the
        // secondary group instead.
        value = cmsLogonInfoTable.toString(publicKey);
        if (value != null) {
          if (tertiaryParamsSB.length() > 0)  tertiaryParamsSB.append('&');
          tertiaryParamsSB.append(value);
        }
      
        value = logonInfoTable.toString(publicKey);
        if (value != null) {
          if (tertiaryParamsSB.length() > 0)  tertiaryParamsSB.append('&');
          tertiaryParamsSB.append(value);
        }
      
        value = promptInfoTable.toString();
        if (value != null)  secondaryParamsSB.append('&').append(value);
      
        value = cookieInfoTable.toString();
        if (value != null) {
          if (tertiaryParamsSB.length() > 0)  tertiaryParamsSB.append('&');
          tertiaryParamsSB.append(value);
        }

        // Each interactive sort adds isort followed by its group number, or nothing after isort
        // for a negative group. For example, group 2 ascending on Amount gives isort2 set to the
        // encoded "0:A:Amount".
        for (SortSpecification spec : (List<SortSpecification>) interactiveSorts) {
            secondaryParamsSB.append("&isort");
            if (spec.groupN >= 0)  secondaryParamsSB.append(spec.groupN);
            secondaryParamsSB.append("=");
            secondaryParamsSB.append(EncoderDecoder.encode("0:" +
              (spec.isAscending() ? "A" : "D") + ":" + spec.fieldName));
        }

        String secondaryParams = secondaryParamsSB.toString();
        String tertiaryParams  = tertiaryParamsSB.toString();

        URL docURL = (reportClient == null) ? null : reportClient.getDocumentURL();
        
        URL subURL = null;

        try {
            // The primary part is resolved against the document URL. A malformed result is
            // printed, and a null source is returned.
            subURL = new URL(docURL, primaryParamsSB.toString());
            primaryParamsSB = new StringBuffer(subURL.toString());
        }
        catch (MalformedURLException e) {
            System.err.println("Invalid URL: <" + docURL + "> + <" +
                               primaryParamsSB.toString() + ">");
            return null;
        }
        
        // urlBase keeps only the resolved primary URL. When POST is unreliable, the other two
        // groups are added to the fetch URL, yet the source still receives them separately.
        String urlBase = primaryParamsSB.toString();
        
        // Without reliable POST support, all parameters go into the query string
        if (!Environment.canReliablyPostData() && secondaryParams.length() > 0)
            primaryParamsSB.append('&').append(secondaryParams);
        if (!Environment.canReliablyPostData() && tertiaryParams.length() > 0)
            primaryParamsSB.append('&').append(tertiaryParams);

        URL theURL = null;
        
        try {
            theURL = new URL(primaryParamsSB.toString());
        }
        catch (MalformedURLException e) {
            System.err.println("Invalid URL: <" + primaryParamsSB.toString() + ">");
            return null;
        }

        // Command 10 gets an EMF-aware export source and command 12 an export-info source; every
        // other command uses the plain record source. The secondary and tertiary groups become the
        // two parts of that source's POST body.
        if (request.getCommand() == 10) {  // export
            return new EmfExportSource(reportClient, request, theURL, urlBase,
                                       secondaryParams, tertiaryParams, consumer);
        } else if (request.getCommand() == 12) {  // get export info
            return new ExportInfoSource(reportClient, request, theURL, urlBase,
                                       secondaryParams, tertiaryParams, consumer);
        } else {
            return new HTTPRecordSource(reportClient, request, theURL, urlBase,
                                       secondaryParams, tertiaryParams, consumer);
        }
    }

    /**
     * Maps command numbers to the server's cmd values, and an unknown number gives an empty cmd.
     */
    private String commandName(int commandN) {
        switch (commandN) {
            case 2:
              return "get_ttl";
              
            case 3:
              return "nav";
              
            case 5:
              return "rfsh";
              
            case 4:
              return "get_lpg";
              
            case 1:
              return "get_pg";
              
            case 6:
              return "srch";
              
            case 7:
              return "bsrch";
              
            case 8:
              return "chrt_dd";
              
            case 9:
              return "map_dd";
              
            case 10:
              return "export";
              
            case 12:
              return "get_exportinfo";
          
            default:
              return "";
        }
    }

    private String subreportParam(SubreportID id) {
        // Joins the instance ID, subreport name, containing group path, containing page and
        // clicked point with colons, writing the point as x-y. For example, page 3 clicked at
        // (10,20) ends in ":3:10-20".
        return id.getInstanceID() + ":" +
                          id.getSubreportName() + ":" +
                          GroupPathUtil.toString(id.getContainingLogicalGroupPath()) + ":" +
                          id.getContainingPageN() + ":" +
                          id.getClickedPoint().x + "-" + id.getClickedPoint().y;
    }
    /**
     * From engine version 2144 on, formats 1 to 4 switch to the crxf_ names. Formats 5 and 6
     * always use those names, and 7 or any unknown number gives an empty value.
     */
    private String exportFormatParam(int formatN) {
        switch (formatN) {
            case 0:
                return "u2fcr:0";
        
            case 1:
                return peVersionN >= 2144 ? "crxf_wordw:0" : "u2fwordw:0";
        
            case 2:
                return peVersionN >= 2144 ? "crxf_xls:9" : "u2fxls:5";
        
            case 3:
                return peVersionN >= 2144 ? "crxf_rtf:0" : "u2frtf:0";
        
            case 4:
                return peVersionN >= 2144 ? "crxf_pdf:0" : "u2fpdf:0";
        
            case 5:
                return "crxf_xls:10";
        
            case 6:
                return "crxf_rtf:1";
            
            case 7:
                return "";
        
            default:
                return "";
        }
    }

    private void startSource(RecordSource source) {
        if (source != null) source.startRequest();
    }

  public String getExportStreamDefinition(RecordRequest request) {
    // The source is built only for its URL text, so no consumer is given. The result is the base
    // URL with both parameter groups appended.
    HTTPRecordSource source = createSource(request, null);
    return source.getUrlWithAllParams();
  }
}
