/*
 * Each HTTP request on the loopback address goes through answer, which splits the query and then
 * the ISO-8859-1 body into one list of decoded values per name, so a repeated name keeps every
 * value while param reads only the first. The request path, resolved under the folder, picks a
 * report source from the sources map; the source is opened on first use and reused, so a rfsh
 * changes what later get_pg requests return, and stop disposes each source and empties the map.
 * context turns the common parameters (sf, gf, isort*, brch, subrpt, smart_images, page) into the
 * source's request object. The reply is either the source's stream bytes or a record built by
 * record, writeCompressedInt and writeString. An SDK failure still goes out with status 200, as a
 * tag-500 record.
 */
package com.torvevia.priterio.reportserver;

import com.dranetor.Utilities.EncoderDecoder;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.definition.ImageFormat;
import com.dranetor.sdk.occa.report.exportoptions.DataOnlyExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.EditableRTFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ExportOptions;
import com.dranetor.sdk.occa.report.exportoptions.PDFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.PageBasedExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.RTFWordExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.reportsource.DrillDownRequestContext;
import com.dranetor.sdk.occa.report.reportsource.FindGroupRequestContext;
import com.dranetor.sdk.occa.report.reportsource.FindTextRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IGetExportInfoRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.ITotallerNodeID;
import com.dranetor.sdk.occa.report.reportsource.PageRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.RequestContext;
import com.dranetor.sdk.occa.report.reportsource.SearchMode;
import com.dranetor.sdk.occa.report.reportsource.SortInfo;
import com.dranetor.sdk.occa.report.reportsource.SortInfos;
import com.dranetor.sdk.occa.report.reportsource.SubreportRequestContext;
import com.dranetor.sdk.occa.report.reportsource.TotallerNodeID;
import com.dranetor.sdk.occa.report.reportsource.TotallerRequestContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the web report server that the viewer's HTTP channel
 * (com.torvevia.priterio.viewer.core.http.HTTPReportChannel) talks to; the tree does not hold it.
 * It serves the report files of one folder on a port of this machine: a request for /NAME.rpt
 * opens that file through the in-process report source (ReportClientDocument, as the viewer's
 * in-process channel does) once and answers each command the channel sends (cmd=get_pg, get_ttl,
 * rfsh, get_lpg, nav, srch, chrt_dd, export, get_exportinfo) with what that source computes: its
 * page and group-tree record streams as they are, a page number or group path as one record of
 * the same stream, an export file, or export info text. Parameter and logon prompts are not
 * answered; a failure is answered with the source's message as a server error record.
 * Start: ReportServer PORT FOLDER.
 */
public class ReportServer
{
    private final File folder;
    private final HttpServer server;

    /** The report source of each file asked for, kept so that a refresh holds for the next pages. */
    private final Map<String, IReportSource> sources = new HashMap<String, IReportSource>();

    public ReportServer(int port, File folder) throws IOException
    {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
    }

    public static void main(String[] args) throws IOException
    {
        ReportServer reportServer = new ReportServer(Integer.parseInt(args[0]), new File(args[1]));
        reportServer.start();
        System.out.println("Serving " + args[1] + " at http://localhost:" + reportServer.getPort() + "/");
    }

    public void start()
    {
        server.start();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
        for (IReportSource source : sources.values())
            source.dispose();
        sources.clear();
    }

    private IReportSource source(String path) throws ReportSDKExceptionBase
    {
        File file = new File(folder, path);
        IReportSource source = sources.get(file.getPath());
        if (source == null)
        {
            source = ReportClientDocument.openReport(file).getReportSource();
            sources.put(file.getPath(), source);
        }
        return source;
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        // The channel puts its parameters in the query, or posts them where posting works.
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody())
        {
            parse(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1), params);
        }
        String command = param(params, "cmd", "");
        String type = "application/x-epf";
        byte[] body = new byte[0];
        try
        {
            IReportSource source = source(exchange.getRequestURI().getPath());
            switch (command)
            {
                case "rfsh":
                    source.refresh();
                    // fall through: the refreshed page
                case "get_pg":
                    body = source.getPage(context(new PageRequestContext(), params)).readAllBytes();
                    break;
                case "get_ttl":
                    body = source.getTotaller(context(new TotallerRequestContext(), params)).readAllBytes();
                    break;
                case "get_lpg":
                    body = pageNumber(source.getLastPageNumber(context(new PageRequestContext(), params)));
                    break;
                case "nav":
                    FindGroupRequestContext group = context(new FindGroupRequestContext(), params);
                    group.setGroupPath(groupPath(param(params, "grp", "")));
                    body = pageNumber(source.findGroup(group));
                    break;
                case "srch":
                    FindTextRequestContext text = context(new FindTextRequestContext(), params);
                    text.setText(param(params, "text", ""));
                    text.setSearchDirection("for".equals(param(params, "dir", "for")) ? SearchMode.forward : SearchMode.backward);
                    body = pageNumber(source.findText(text));
                    break;
                case "chrt_dd":
                    DrillDownRequestContext drill = context(new DrillDownRequestContext(), params);
                    String[] coord = param(params, "coord", "0-0").split("-");
                    drill.setXPosition(Integer.parseInt(coord[0]));
                    drill.setYPosition(Integer.parseInt(coord[1]));
                    body = groupPathRecord(source.drillGraph(drill));
                    break;
                case "export":
                    ExportOptions options = exportOptions(params.get("export_fmt").get(0), param(params, "export_opt", "(-)"));
                    if (options != null)
                    {
                        body = source.export(options, context(new PageRequestContext(), params)).readAllBytes();
                        type = "application/octet-stream";
                    }
                    break;
                case "get_exportinfo":
                    ExportInfoRequestContext info = context(new ExportInfoRequestContext(), params);
                    List<String> formats = params.get("export_fmt");
                    info.setExportFormatName(formats.get(formats.size() - 1));
                    info.setExportInfoType(param(params, "exportinfo_type", null));
                    body = source.getExportInfo(info).getBytes(StandardCharsets.UTF_8);
                    // The viewer decodes the text with the answer's content encoding.
                    type = "text/export-info; charset=UTF-8";
                    exchange.getResponseHeaders().set("Content-Encoding", "UTF-8");
                    break;
                default:
                    // Other commands (bsrch, map_dd) have no answer from the in-process source.
                    break;
            }
        }
        catch (ReportSDKExceptionBase ex)
        {
            // Each of the viewer's readers takes this type as a record stream; any code but 0, 52, 54, 55
            // and 545 ends the request with the message shown.
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(value);
            writeCompressedInt(out, 1);
            writeString(out, ex.getMessage());
            body = record(500, value.toByteArray());
            type = "application/x-emf";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, List<String>> params)
    {
        if (encoded == null || encoded.isEmpty())
            return;
        for (String pair : encoded.split("&"))
        {
            int at = pair.indexOf('=');
            String name = at < 0 ? pair : pair.substring(0, at);
            params.computeIfAbsent(name, key -> new ArrayList<String>()).add(at < 0 ? "" : EncoderDecoder.decode(pair.substring(at + 1)));
        }
    }

    private static String param(Map<String, List<String>> params, String name, String otherwise)
    {
        List<String> values = params.get(name);
        return values == null ? otherwise : values.get(0);
    }

    /** A group path as the channel writes it: its indices joined by '-'. */
    private static IGroupPath groupPath(String text)
    {
        IGroupPath path = new GroupPath();
        for (String index : text.split("-"))
            if (!index.isEmpty())
                path.add(Integer.valueOf(index));
        return path;
    }

    private static ITotallerNodeID node(String groupPath)
    {
        TotallerNodeID node = new TotallerNodeID();
        node.setGroupPath(groupPath(groupPath));
        return node;
    }

    /** The request's state, drill-down branch, subreport and page as the in-process channel hands them to the source. */
    private static <T extends RequestContext> T context(T context, Map<String, List<String>> params)
    {
        ReportStateInfo state = new ReportStateInfo();
        state.setSelectionFormula(param(params, "sf", null));
        state.setGroupSelectionFormula(param(params, "gf", null));
        SortInfos sorts = new SortInfos();
        for (Map.Entry<String, List<String>> entry : params.entrySet())
            if (entry.getKey().startsWith("isort"))
                for (String value : entry.getValue())
                {
                    // "isort" and the group number (none for the whole report), "0:A:field" or "0:D:field"
                    String[] sort = value.split(":", 3);
                    SortInfo info = new SortInfo();
                    info.setSortFieldName(sort[2]);
                    String groupN = entry.getKey().substring("isort".length());
                    info.setGroupNumber(groupN.isEmpty() ? -1 : Integer.parseInt(groupN));
                    info.setSortDirection("A".equals(sort[1]) ? SortDirection.ascendingOrder : SortDirection.descendingOrder);
                    sorts.add(info);
                }
        state.setInteractiveSortInfos(sorts);
        context.setReportStateInfo(state);
        if (params.containsKey("brch"))
            context.setTotallerNodeID(node(param(params, "brch", "")));
        if (params.containsKey("subrpt"))
        {
            // instance ID : subreport name : containing group path : containing page : x-y
            String subreport = param(params, "subrpt", "");
            String[] tail = subreport.substring(subreport.indexOf(':') + 1).split(":");
            int n = tail.length;
            SubreportRequestContext subreportContext = new SubreportRequestContext();
            subreportContext.setSubreportName(String.join(":", Arrays.copyOf(tail, n - 3)));
            subreportContext.setTotallerNodeID(node(tail[n - 3]));
            subreportContext.setPageNumber(Integer.parseInt(tail[n - 2]));
            String[] point = tail[n - 1].split("-");
            subreportContext.setXOffset(Integer.parseInt(point[0]));
            subreportContext.setYOffset(Integer.parseInt(point[1]));
            context.setSubreportRequestContext(subreportContext);
        }
        // A viewer that cannot leave out repeated bitmaps takes bitmaps only.
        if (!params.containsKey("smart_images"))
        {
            PropertyBag capability = new PropertyBag();
            capability.putIntValue("ImageFormat", ImageFormat.bitmap.value());
            context.setClientCapability(capability);
        }
        if (context instanceof PageRequestContext)
        {
            PageRequestContext page = (PageRequestContext) context;
            page.setPageNumber(Integer.parseInt(param(params, "page", "0")));
            page.setAllowIncompletePage(params.containsKey("incomplete_page"));
            page.setAllowIncompletePageCount(params.containsKey("incomplete_page_count"));
        }
        return context;
    }

    /** The export the channel names (its format names of old and new servers) with its page range, "[3-7]" or "[3-)". */
    private static ExportOptions exportOptions(String formatName, String range)
    {
        ReportExportFormat format;
        Object formatOptions;
        switch (formatName.replaceFirst("^(crxf_|u2f)", ""))
        {
            case "cr:0": format = ReportExportFormat.priteRio; formatOptions = null; break;
            case "wordw:0": format = ReportExportFormat.MSWord; formatOptions = new RTFWordExportFormatOptions(); break;
            case "xls:5":
            case "xls:9": format = ReportExportFormat.MSExcel; formatOptions = new ExcelExportFormatOptions(); break;
            case "rtf:0": format = ReportExportFormat.RTF; formatOptions = new RTFWordExportFormatOptions(); break;
            case "pdf:0": format = ReportExportFormat.PDF; formatOptions = new PDFExportFormatOptions(); break;
            case "xls:10": format = ReportExportFormat.recordToMSExcel; formatOptions = new DataOnlyExcelExportFormatOptions(); break;
            case "rtf:1": format = ReportExportFormat.editableRTF; formatOptions = new EditableRTFExportFormatOptions(); break;
            default: return null;
        }
        if (formatOptions instanceof PageBasedExportFormatOptions)
        {
            String[] pages = range.substring(1, range.length() - 1).split("-", 2);
            ((PageBasedExportFormatOptions) formatOptions).setStartPageNumber(pages[0].isEmpty() ? 0 : Integer.parseInt(pages[0]));
            ((PageBasedExportFormatOptions) formatOptions).setEndPageNumber(pages[1].isEmpty() ? 0 : Integer.parseInt(pages[1]));
        }
        ExportOptions options = new ExportOptions();
        options.setExportFormatType(format);
        options.setFormatOptions(formatOptions);
        return options;
    }

    /** One record of the viewer's record stream: its tag with a four-byte length, then the value. */
    private static byte[] record(int tag, byte[] value) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0xC000 | tag);
        out.writeInt(value.length);
        out.write(value);
        return bytes.toByteArray();
    }

    private static void writeCompressedInt(DataOutputStream out, int value) throws IOException
    {
        if (value < 0x8000)
            out.writeShort(value);
        else
            out.writeInt(0x80000000 | value);
    }

    private static void writeString(DataOutputStream out, String text) throws IOException
    {
        out.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        out.write(0);
    }

    /** The page number record (EMPageNumber). */
    private static byte[] pageNumber(int pageN) throws IOException
    {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        writeCompressedInt(new DataOutputStream(value), pageN);
        return record(501, value.toByteArray());
    }

    /** The group path record (EMGroupPath) of a drilled chart's group; none without one. */
    private static byte[] groupPathRecord(ITotallerNodeID node) throws IOException
    {
        if (node == null)
            return new byte[0];
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(value);
        IGroupPath path = node.getGroupPath();
        int n = path == null ? 0 : path.size();
        out.writeShort(0x8000 | n);
        for (int i = 0; i < n; i++)
            writeCompressedInt(out, ((Integer) path.get(i)).intValue());
        writeString(out, node.getGroupName());
        return record(502, value.toByteArray());
    }

    private static class ExportInfoRequestContext extends RequestContext implements IGetExportInfoRequestContext
    {
        private String exportFormatName;
        private String exportInfoType;

        public String getExportFormatName() { return exportFormatName; }
        public void setExportFormatName(String exportFormatName) { this.exportFormatName = exportFormatName; }
        public String getExportInfoType() { return exportInfoType; }
        public void setExportInfoType(String exportInfoType) { this.exportInfoType = exportInfoType; }
    }
}
