/*
 * Decides once per class loader whether a licence keycode is present and acceptable, and caches
 * the answer in two static flags. The first call to isLicensed searches the thread's context class
 * loader for the first configuration resource that exists, parses it, and reads the text inside
 * its keycode node. A decoder then reports the product version and, for the higher accepted
 * version, the watermark and enable properties. Any missing resource, parse or read error, empty
 * keycode, or decoder failure leaves the result false.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.common.configuration.ConfigFile;
import com.dranetor.common.keycode.KeyDecoderV2;
import com.dranetor.common.keycode.KeycodeDecoderFactory;
import com.dranetor.common.keycode.KeycodeException;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public final class JrcLicense
{

    /**
     * Result of the last check; only meaningful once checked is true.
     */
    private static boolean licensed = false;
    private static boolean checked = false;
    private static final String[] CONFIG_FILE_NAMES = {
            "CRConfig.xml",
            "CrystalReportEngine-config.xml"
    };
    private static final Logger LOG = Logger.getLogger("com.dranetor.reports.reportdefinition.jrclicenseinformation");

    public static boolean isLicensed()
    {
        // After the first call the cached answer is returned and the configuration is never read
        // again.
        if (checked)
        {
            return licensed;
        }
        else
        {
            checkLicense();
            checked = true;
            return licensed;
        }
    }

    private static void checkLicense()
    {
        Node node;
        try
        {
            URL url = null;
            ClassLoader classloader = Thread.currentThread().getContextClassLoader();
            if (classloader != null)
            {
                // Names are tried in array order, and the search stops at the first resource the
                // class loader can find.
                for (int i = 0; i < CONFIG_FILE_NAMES.length && url == null; i++)
                {
                    url = classloader.getResource(CONFIG_FILE_NAMES[i]);
                }

            }
            // A missing class loader or no matching resource means not licensed, with nothing
            // logged.
            if (url == null)
            {
                licensed = false;
                return;
            }
            node = ConfigFile.getRootNode(url.openStream());
        }
        catch (ParserConfigurationException parserconfigurationexception)
        {
            LOG.error("A serious xml parser configuration problem occured");
            licensed = false;
            return;
        }
        catch (SAXException saxexception)
        {
            LOG.error("Some SAX parser error occured while trying to parse the configuration file");
            licensed = false;
            return;
        }
        catch (IOException ioexception)
        {
            LOG.error("Unable to read xml configuration file");
            licensed = false;
            return;
        }

        Node keycodeNode = ConfigFile.findNode(node, "keycode");
        if (keycodeNode == null)
        {
            LOG.warn("Unable to locate keycode in the configuration file");
            licensed = false;
            return;
        }
        Node node3 = keycodeNode.getFirstChild();
        // A keycode element with no child, or with an empty text value, counts the same as a
        // missing keycode.
        String s = node3 == null ? "" : node3.getNodeValue();
        if (s == null || s.equals(""))
        {
            LOG.warn("Unable to locate keycode in the configuration file");
            licensed = false;
            return;
        }

        try
        {
            KeyDecoderV2 keydecoderv2 = KeycodeDecoderFactory.getKeycodeDecoderV2();
            keydecoderv2.SetKey(s);
            int i_versionXI = 110;
            int i_versionXIR2 = 115;
            long k = keydecoderv2.GetProperty("KC.ProductVersion");
            // Versions outside the two bounds are rejected with an error log; a value strictly
            // between them passes this test but matches neither case below, so it also ends as not
            // licensed.
            if (k < i_versionXI || k > i_versionXIR2)
            {
                LOG.error("The supplied keycode does not appear to be valid for this version of the Java Reporting Component");
                licensed = false;
                return;
            }
            // The lower version is accepted without looking at any other property.
            if (k == i_versionXI)
            {
                licensed = true;
                return;
            }
            // The higher version also needs the watermark property to be zero and the enable
            // property to be positive.
            if (k == i_versionXIR2 && !hasWatermark(keydecoderv2) && isJrcEnabled(keydecoderv2))
            {
                licensed = true;
                return;
            }
            licensed = false;
            return;
        }
        catch (KeycodeException keycodeexception)
        {
            licensed = false;
            return;
        }
    }

    private static boolean hasWatermark(KeyDecoderV2 keydecoderv2)
    {
        // A property that cannot be read comes back as -1, which is non-zero and so counts as a
        // watermark.
        long l = getProperty(keydecoderv2, "JRC.Watermark");
        return l != 0L;
    }

    private static boolean isJrcEnabled(KeyDecoderV2 keydecoderv2)
    {
        // An unreadable property gives -1, which is not positive, so the component is treated as
        // not enabled.
        return getProperty(keydecoderv2, "JRC.EnableJRC") > 0L;
    }

    private static long getProperty(KeyDecoderV2 keydecoderv2, String s)
    {
        // -1 is returned for a null decoder or name and whenever the decoder throws, so callers
        // never see an exception.
        long l = -1L;
        if (keydecoderv2 == null || s == null)
        {
            return l;
        }
        try
        {
            l = keydecoderv2.GetProperty(s);
        }
        catch (KeycodeException keycodeexception)
        {
            l = -1L;
        }
        return l;
    }
}
