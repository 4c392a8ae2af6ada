package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.archive.XmlInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.RijndaelDecryptionInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  Class used by QueryEngine to load archives.
 *  Wraps or handles the inner archive dependant on compression or encryption
 *  requirement.
 *  If none required then the input stream presented to us is used as the
 *  inner archive.
 */
public class LoadHelper extends QEBase
{
    LoadHelper(Session session, int optionFlags)
    {
        super(session);
        this.m_loadOptions = optionFlags;
    }

    void loadFromFile(String fileName)
    throws SaveLoadException, ArchiveException, QueryEngineException
    {
        try
        {
            // Load from file name
            FileInputStream fis = new FileInputStream(fileName);
            boolean loaded = false;
            try
            {
                this.load(fis);
                loaded = true;
            }
            finally
            {
                if (!loaded)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException ioex)
                    {
                        // ignore, the load failure is reported instead
                    }
                }
            }
        }
        catch (FileNotFoundException fnfex)
        {
            throw new SaveLoadException(fnfex);
        }
    }

    void loadFromBytes(byte[] bytes)
    throws SaveLoadException, ArchiveException, QueryEngineException
    {
        // Load from byte array
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        this.load(bais);
    }

    void load(InputStream inpStm)
    throws SaveLoadException, ArchiveException, QueryEngineException
    {
        if (inpStm == null)
        {
            throw new IllegalArgumentException();
        }

        InputStream tempIs  = null ;

        // option flag 2 selects the xml format
        boolean xmlFormat = (m_loadOptions & 2) != 0;

        if (xmlFormat)
        {
            // xml
            tempIs = inpStm;
            IInputRecordArchive inpArc =
                new XmlInputRecordArchive(tempIs, 256*9);
            m_inArchive = inpArc;
        }
        else
        {
            // tslv
            BufferedInputStream bis = new BufferedInputStream(inpStm);
            tempIs = bis;
            Header header = readHeader(bis);

            if (header.encrypted)
            {
                // key placeholder
                byte[] encKey = new byte[]
                {
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                };

                tempIs = new RijndaelDecryptionInputStream(tempIs,encKey, header.IV);
            }

            if (header.compressed)
            {
                tempIs = new InflaterInputStream(tempIs);
            }

            BufferedInputStream tempBis = new BufferedInputStream(tempIs);
            TslvInputRecordArchive inpArc =
                new TslvInputRecordArchive(tempBis, 256*9);
            // SaveHelper writes the record trailers and the long (4-byte) ids; read them alike.
            inpArc.setHasExtra(true);
            inpArc.setIntTag(true);

            // A TslvInputRecordArchive is always strict (a bad schema throws) and its reset closes
            // the underlying stream, which is what this loader needs.



            m_inArchive = inpArc;
        }
    }

    IInputRecordArchive getArchive()
    {
        return m_inArchive;
    }

    void closeArchive()
    {
        if (m_inArchive!=null)
        {
            try
            {
                m_inArchive.reset();
            }
            catch (ArchiveException exc)
            {
                Logger log = LogManager.getLogger("com.jalrolor.reports.queryengine");
                log.log(Level.INFO, "Exception in LoadHelper.close() when closing archive.", exc);
            }

            m_inArchive = null;
        }
    }

    //private:
    private IInputRecordArchive m_inArchive = null;
    private int                 m_loadOptions = 0;

    public static final byte[] kMagicBytes = new byte[]
    {
        0x51, 0x45, 0x4E, 0x47
    };
    public static final int kMinimumHeaderLength     = 18;   // minimum header length
    public static final int kHeaderFlags_Compressed  = 0x01; // compression flag
    public static final int kHeaderFlags_Encrypted   = 0x02; // encryption flag
    public static final int kMaxKnownFeatures        = 256;  // highest known feature set encoding
    public static final int kMaxKnownReserved        = 256;  // highest known reserved data encoding

    static private class Header
    {
        boolean hasMagic = false;       // magic present prefix
        boolean compressed = false;     // is it compressed?
        boolean encrypted = false;      // is it encrypted?
        byte[] IV = new byte[16];       // encryption initialisation vector
        int payloadLength = 0 ;
    }

    static private Header readHeader(BufferedInputStream bis)
    throws SaveLoadException, ArchiveException
    {
        Header header = new Header();

        // We need to be able to reset the stream - ensure that we can
        CrystalAssert.assertTrue(bis.markSupported());
        bis.mark(1024);     // 1K is allowed for the header
        byte[] head = new byte[4];

        // read the magic number and the header length
        try
        {
            if (bis.read(head) != head.length ||
                !Arrays.equals(head, kMagicBytes))
            {
                bis.reset(); // failed - reset to original position and return
                return header;
            }

            // magic number present
            header.hasMagic = true;

            // read the format version and header length
            DataInputStream dis = new DataInputStream(bis);

            short formatVersion = dis.readShort();   // ignored

            int hdrLength = dis.readInt();
            CrystalAssert.assertTrue(hdrLength >= kMinimumHeaderLength);

            // read flags
            int flags     = dis.readInt();
            header.compressed = ((flags & kHeaderFlags_Compressed)  != 0);
            header.encrypted  = ((flags & kHeaderFlags_Encrypted)   != 0);

            // Read the Payload Length
            header.payloadLength = dis.readInt();

            if (header.compressed)
            {
                // get feature count in case it's greater than we can deal with
                if (dis.readShort() > kMaxKnownFeatures)
                    throw new SaveLoadException(
                        QueryEngineResources.getFactory(),
                        "UnableToLoadIncompatibleDataFromNewVersion");
            }

            if (header.encrypted)
            {
                // get initialisation vector
                short reserved = dis.readShort();
                // IV is fixed size at present...
                dis.read(header.IV);

                if (reserved > kMaxKnownReserved)
                {
                    throw new SaveLoadException(
                        QueryEngineResources.getFactory(),
                        "UnableToLoadIncompatibleDataFromNewVersion");
                }
            }

            // Move past the header to allow for any new headers in the future.
            bis.reset();
            bis.skip(hdrLength);
            return header;
        }
        catch (IOException ioex)
        {
            throw new SaveLoadException(ioex);
        }
    }
}
