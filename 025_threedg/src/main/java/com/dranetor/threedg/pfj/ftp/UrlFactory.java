package com.dranetor.threedg.pfj.ftp;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.pfj.util.FileUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
  Determine what kind of URL this view will open, normally by requesting information 
  from the passed encapsulated object.
*/

public class UrlFactory
{
    public UrlFactory ()
    {
    }

    /**
      Given a target, figure out its references for it to be opened/view/downloaded.
      @param canvas Reference to the public canvas, a source of the document base.
      @param href Reference to the specified target.
      @returns the URL of the target.
    */
    public static URL toUrl (ChartCanvas canvas, String href) throws MalformedURLException
    {
        // On a Microsoft VM, an href containing '#' is rebuilt by fixFragment before parsing.
        if (System.getProperty ("java.vendor").startsWith("Microsoft") && href.indexOf('#') > -1)
            href = fixFragment (href);
        URL target = null;
  		// A non-empty href with no "//" is treated as relative; anything else, including an empty
  		// string, goes straight to new URL.
  		if ( href.length() > 0 && href.indexOf("//") == -1)
        {
            //Try to use the document base, if it is a url.
            URL base = canvas.getDocumentBase();
            //Treat a leading "www." as an http host rather than a local file.
            if (href.indexOf("www.") == 0)
            {
                target = new URL("http://" + href);
            }
            else if (base != null)
            {
                target = new URL(base, href);
            }
            else
            {
                //Fall back to file path.
                String sURL = "FILE:///" + FileUtils.resolveFromRoot(new String[] { href }).getAbsolutePath();
                target = new URL(sURL);
            }
        }
        else
        {
            // Throws MalformedURLException when href has no protocol, for example an empty string.
            target = new URL(href);
        }
         return target;
    }

    /**
     * Splits at the last '#' and appends "#" plus the fragment, which still starts with '#'; "a#b"
     * gives "a##b".
     */
    private static String fixFragment (String href)
    {
        String root = href.substring (0, href.lastIndexOf ('#'));
        root += "#";
        String fragment = href.substring (href.lastIndexOf ('#'));
        return ( root + fragment );
    }
}
