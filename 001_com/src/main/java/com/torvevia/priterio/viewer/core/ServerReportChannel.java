/*
 * Parses CMS logon, logon, prompt, selection-formula and cookie settings out of URL-style
 * name=value strings and keeps them in tables that promptUser later hands to the inherited
 * infoPrompter. The constructor builds the tables and then fills them from the report parameters
 * (through setReportParameters), the query part of the report name, the query part of the server
 * parameters, and the report parameters once more. startRequest clears an earlier prompt
 * cancellation for most commands. promptUser shows the tables and restarts the request when the
 * user confirms. reset can clear the prompt values. setServerVersionN maps a server version
 * constant to a PE version number passed to updatePEVersionN.
 */
package com.torvevia.priterio.viewer.core;

import com.dranetor.Utilities.EncoderDecoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

// The ServerReportChannel extends ReportChannel to implement behavior
// relevant to servers.
//
// This class manages CMS logon, logon, prompt and cookie information parsed
// from the report name and the report and server parameters.
//
abstract public class ServerReportChannel extends ReportChannel {

    // Server versions.
    public static final int UnknownServer = 0;
    public static final int v6AristotleServer = 1;
    public static final int v7SocratesServer = 2;
    public static final int v7SocratesSlip1Server = 3;
    public static final int v8SerengetiServer = 4;
    public static final int v8CypressServer = 5;
    public static final int v85McKinleyServer = 6;
    public static final int v9PatagoniaServer = 7;
    public static final int v11CB1Server = 8;

    protected int serverVersionN;
    protected String serverParameters;

    private String reportParameters;
    protected String selectionFormula;
    protected String groupSelectionFormula;

    // If this flag is set, the prompt values are reset whenever the
    // channel is reset, so the user is prompted again.
    protected boolean promptOnRefresh;

    // Cleared by startRequest, set by promptUser, and tested at the
    // beginning of promptUser so that the prompting subsystem isn't invoked
    // a second time after cancellation.
    private boolean promptCancelled;

    // Logon info.
    protected CMSLogonInfoTable cmsLogonInfoTable;
    protected LogonInfoTable logonInfoTable;

    // Prompt info collected in response to the user
    protected PromptInfoTable promptInfoTable;

    // Cookies taken from parameters that aren't recognized otherwise.
    protected CookieInfoTable cookieInfoTable;

    // SortSpecifications for active sorts applied to grouped reports.
    protected List interactiveSorts;

    /**
     * Set by setPublicKey and cleared by every reset.
     */
    protected EMPublicKey publicKey;

    public ServerReportChannel(ReportClient client, ReportChannel.Specification specification, boolean promptOnRefresh) {
        super(client, specification.reportName, "");
        // The field is assigned directly here, so updatePEVersionN runs only once
        // setServerVersionN is called.
        this.serverVersionN = v9PatagoniaServer;
        // The tables must exist before setReportParameters below, because it parses the parameters
        // straight into them.
        this.cmsLogonInfoTable = new CMSLogonInfoTable();
        this.logonInfoTable = new LogonInfoTable();
        this.promptInfoTable = new PromptInfoTable(client.getCoreStrings());
        this.cookieInfoTable = new CookieInfoTable();
        this.interactiveSorts = new ArrayList();
        setReportTitle(specification.reportTitle);
        setReportParameters(specification.reportParameters);
        // This is set before the query strings are parsed, so a selection-formula parameter found
        // in the report name or the parameters overwrites it.
        setSelectionFormula(specification.selectionFormula);
        this.serverParameters = specification.serverParameters;
        this.promptOnRefresh = promptOnRefresh;
        // Only the query part of the server parameters is parsed, so a server parameters string
        // without a '?' contributes nothing.
        parseReportNameQuery(reportName);
        parseReportNameQuery(serverParameters);
        parseParameters(reportParameters);
    }

    /**
     * Passes only what follows the first '?' to parseParameters; for "r.rpt?a=1&b=2" that is
     * "a=1&b=2". A null query or one without '?' is ignored.
     */
    private void parseReportNameQuery(String query) {
        if (query == null) return;
        int i = query.indexOf('?');
        if (i < 0) return;
        parseParameters(query.substring(i + 1));
    }

    /**
     * Splits on '&' and then '=' with StringTokenizer, which drops empty tokens. So "a=b=c" gives
     * name a and value b, and c is lost. "=b" gives name b with an empty value. Empty pieces
     * between '&' signs are skipped, and a piece made only of '=' signs yields no name and hits
     * the continue. Names and values are decoded with EncoderDecoder.decode. Each name goes to the
     * first table whose isOneOf accepts it, checked in the order below, and cookies are the
     * fallback.
     */
    private void parseParameters(String parameters) {
        if (parameters == null || parameters.length() == 0) return;
        StringTokenizer st = new StringTokenizer(parameters, "&");
        while (st.hasMoreTokens()) {
            String assignment = st.nextToken();
            StringTokenizer st2 = new StringTokenizer(assignment, "=");
            if (! st2.hasMoreTokens()) continue;
            String name = EncoderDecoder.decode(st2.nextToken());
            String value = "";
            if (st2.hasMoreTokens()) {
                value = EncoderDecoder.decode(st2.nextToken());
            }
            if (EMCMSLogonInfo.isOneOf(name)) {
                cmsLogonInfoTable.update(name, value);
            }
            else if (EMLogonInfo.isOneOf(name)) {
                logonInfoTable.update(name, value);
            }
            else if (EMPromptInfo.isOneOf(name)) {
                promptInfoTable.update(name, value);
            }
            else if (EMSelectionFormula.isOneOf(name)) {
                setSelectionFormula(value);
            }
            else if (EMGroupSelectionFormula.isOneOf(name)) {
                setGroupSelectionFormula(value);
            }
            else {
                // Anything else is treated as a cookie.
                cookieInfoTable.update(new EMCookieInfo(name, value));
            }
        }
    }

    public String getReportParameters() {
        return reportParameters;
    }

    public boolean setReportParameters(String reportParameters) {
        // The value counts as changed when exactly one of old and new is null, or both are
        // non-null and differ; null to "" is a change, "x" to "x" is not. Only a change triggers
        // parsing, so setting the same string again adds nothing to the tables.
        boolean changed =
                   (this.reportParameters == null) != (reportParameters == null)
                || this.reportParameters != null && reportParameters != null && !this.reportParameters.equals(reportParameters);
        this.reportParameters = reportParameters;
        if (changed) {
            parseParameters(this.reportParameters);
        }
        return changed;
    }

    public String getServerParameters() {
        return serverParameters;
    }

    public String getSelectionFormula() {
        return selectionFormula;
    }

    /**
     * Unlike setReportParameters, nothing is parsed here; the same null-aware comparison decides
     * the returned flag.
     */
    public boolean setSelectionFormula(String selectionFormula) {
        boolean changed =
                   (this.selectionFormula == null) != (selectionFormula == null)
                || this.selectionFormula != null && selectionFormula != null && !this.selectionFormula.equals(selectionFormula);
        this.selectionFormula = selectionFormula;
        return changed;
    }

    public String getGroupSelectionFormula() {
        return groupSelectionFormula;
    }

    public boolean setGroupSelectionFormula(String groupSelectionFormula) {
        boolean changed =
                   (this.groupSelectionFormula == null) != (groupSelectionFormula == null)
                || this.groupSelectionFormula != null && groupSelectionFormula != null && !this.groupSelectionFormula.equals(groupSelectionFormula);
        this.groupSelectionFormula = groupSelectionFormula;
        return changed;
    }

    /**
     * This calls ReportChannel's reset directly instead of this class's override, so the public
     * key and the prompt values are kept. The list then holds at most one entry per groupN, newest
     * first, as long as entries are only added here. With sorts for groups 1 and 2, a new sort for
     * group 1 replaces the old one and moves to index 0.
     */
    public void changeSort(SortSpecification sortSpecification) {
        super.reset();
        // Remove any existing sort specifications for the same group.
        Iterator i = interactiveSorts.iterator();
        while (i.hasNext()) {
            SortSpecification ss = (SortSpecification) i.next();
            if (ss.groupN == sortSpecification.groupN)
                i.remove();
        }
        // Add the given sort specification.
        interactiveSorts.add(0, sortSpecification);
    }

    public void setPromptOnRefresh(boolean promptOnRefresh) {
        this.promptOnRefresh = promptOnRefresh;
    }

    public int getServerVersionN() {
        return serverVersionN;
    }

    /**
     * Cypress and Serengeti share one PE version. UnknownServer and any negative value fall to the
     * default branch and leave the PE version unchanged, while any value above v11CB1Server maps
     * to 3072.
     */
    public void setServerVersionN(int serverVersionN) {
        this.serverVersionN = serverVersionN;

        // Map the server version to the matching PE version.
        switch (this.serverVersionN) {
            case v6AristotleServer:
                updatePEVersionN(1536);
                break;
            case v7SocratesServer:
                updatePEVersionN(1792);
                break;
            case v7SocratesSlip1Server:
                updatePEVersionN(1793);
                break;
            case v8CypressServer:
            case v8SerengetiServer:
                updatePEVersionN(2048);
                break;
            case v85McKinleyServer:
                updatePEVersionN(2144);
                break;
            case v9PatagoniaServer:
                updatePEVersionN(2336);
                break;
            case v11CB1Server:
                updatePEVersionN(2816);
                break;
            default:
                if (this.serverVersionN > v11CB1Server) {
                    updatePEVersionN(3072);
                }
                break;
        }
    }

    public void setPublicKey(EMPublicKey publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * publicKey is always dropped, but prompt values are cleared only when promptOnRefresh is set;
     * otherwise the earlier answers stay in the table.
     */
    public void reset() {
        super.reset();
        publicKey = null;
        // We reset values in the prompt table on pending refresh
        if (promptInfoTable != null && promptOnRefresh) {
            promptInfoTable.resetAll();
        }
    }

    public void addCMSLogonInfo(EMCMSLogonInfo cmsLogonInfo) {
        cmsLogonInfoTable.update(cmsLogonInfo);
    }

    public void addLogonInfo(EMLogonInfo logonInfo) {
        logonInfoTable.update(logonInfo);
    }

    public void addPromptInfo(EMPromptInfo promptInfo) {
        promptInfoTable.update(promptInfo);
    }

    void addCookieInfo(EMCookieInfo cookieInfo) {
        cookieInfoTable.update(cookieInfo);
    }

    /**
     * Returns false without showing anything when there is no prompter, or when a prompt was
     * cancelled and no later startRequest has cleared the flag. The prompter is refilled from
     * scratch each time with CMS logon, logon and prompt entries, in that order. On confirmation
     * the prompt table is committed, the consumer's request is restarted, and the method returns
     * true. On cancellation the prompt table reverts and the flag blocks further prompting.
     */
    public boolean promptUser(RecordConsumer consumer) {
        if (promptCancelled || infoPrompter == null) {
            return false;
        }
        infoPrompter.clearInfoObjects();
        infoPrompter.addInfoObjects(cmsLogonInfoTable.getElements());
        infoPrompter.addInfoObjects(logonInfoTable.getElements());
        infoPrompter.addInfoObjects(promptInfoTable.getElements());
        if (infoPrompter.prompt()) {
            promptInfoTable.commit();
            restartRequest(consumer.getRequest(), consumer);
            return true;
        }
        promptCancelled = true;
        promptInfoTable.revert();
        return false;
    }

    /**
     * Any request whose command isn't 2 allows prompting again; a command 2 request leaves an
     * earlier cancellation in force.
     */
    public void startRequest(RecordRequest request, RecordConsumer consumer) {
        if (request.getCommand() != 2) {
            promptCancelled = false;
        }
    }

    /**
     * Every request is resumed. A page request is first issued again for the same page number with
     * the same placeholder, page-count and bitmap options.
     */
    protected void restartRequest(RecordRequest request, RecordConsumer consumer) {
        // Command 5 is a page request, which is issued again.
        if (request.getCommand() == 5) {
            request.getPage(null, null, request.getPageN(), request.pageCanHavePlaceholders(),
                request.pageCanOmitPageCount(), request.pageCanOmitRedundantBitmaps());
        }
        request.resume();
    }
}
