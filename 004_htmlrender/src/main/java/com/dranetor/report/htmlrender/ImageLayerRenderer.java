package com.dranetor.report.htmlrender;

import com.dranetor.sdk.occa.report.formatteddefinition.model.Image;
import com.dranetor.sdk.occa.report.formatteddefinition.model.ReportPartBookmark;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * ImageLayerRenderer generates the HTML code to render <class>Image</class>
 * objects and put them in their own layer. Uses the <layer> tag or a
 * relatively positioned <div>, depending on the browser type.
 */
class ImageLayerRenderer extends ImageRenderer
{
    /**
     * A doubled single quote is MessageFormat's escape for a literal quote, so arguments 1 to 7
     * come out quoted, e.g. f(event,'img','ctx','','','','bm', 'cmd').
     */
    private static final String DRILLDOWN_FORMAT = "{0}(event,''{1}'',''{2}'',''{3}'',''{4}'',''{5}'',''{6}'', ''{7}'')";

    /**
     * Creates the function call to get a drill down.
     * The X, Y and axis values are left empty.
     *
     * @return the javascript call to perform a drilldown
     */
    String getDrilldownScript(Image reportObject, ReportContentRenderer p,
        String strActionCommand)
    {
        ReportPartBookmark bookmark = reportObject.getReportPartBookmark();
        String rpb  = "";
        if (bookmark != null)
        {
            rpb = bookmark.getObjectName();
            // A missing bookmark and a null object name both give an empty argument.
            if(rpb == null) rpb = "";
        }
        String[] elms = {p.getGraphDrilldownFunctionName(),
                            reportObject.getName(),
                            reportObject.getDataContext(),
                            new String(), //XValue
                            new String(), // YValue
                            new String(), //Axis Value
                            rpb, //ReportPartBookmark
                            strActionCommand};
        // The cast passes the array as the whole argument list, one element per placeholder in
        // order.
        String fName = MessageFormat.format(DRILLDOWN_FORMAT, (Object[])elms);

        return  fName;
    }

    /**
     * Override ImageRenderer.writeImage() to put the image in a layer.
     *
     * @see ImageRenderer
     */
    protected void writeImage(Image img, ReportContentRenderer p, CrystalHtmlTextWriter strWriter, String strActionCommand)
      throws IOException,  ReportSDKExceptionBase
    {
        // Stays 0 when there is no renderer or device, which picks the ilayer branch. Types other
        // than 0 and the five listed below get no wrapper, only the base class output.
        int browser = 0;
        if(p!=null && p.getDevice()!=null) {
            browser = p.getDevice().getBrowserType();
        }

        // Browser types that get a relatively positioned <div>
        boolean isW3Compatible = (browser == 6 ||
                                    browser == 7 ||
                                    browser == 11 ||
                                    browser == 8 ||
                                    browser == 12);

        // Put stuff in a layer
        if (isW3Compatible)
        {
            strWriter.write("<div style='position:relative'>");
        }
        else if (browser == 0 )
        {     // Put stuff in a <layer> tag
                // Opened in this order, so the closing writes below must stay in reverse order.
                strWriter.write("<ilayer>");
                strWriter.write("<table><tr><td>");
                strWriter.write("<layer>");
        }

        // Do the base class stuff
        super.writeImage(img, p, strWriter, strActionCommand);

        // Close the layer
        if (isW3Compatible)
        {
            strWriter.write("</div>");
        }
        else if (browser == 0 )
        {     // Close the <layer> tag
                strWriter.write("</layer>");
                strWriter.write("</td></tr></table>");
                strWriter.write("</ilayer>");
        }
    }
}
