package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.TslvInputRecordArchive;
import com.dranetor.reports.common.archive.XmlInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.RijndaelDecryptionInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

/**
 * Helper class for loading files.
 */
public class LoadHelper extends QEBase {
    
    public static final byte[] MAGIC = new byte[] { 'Q','E','N','G' };
    public static final int MIN_HEADER_LENGTH = 18;
    
    public static final int FLAG_COMPRESSED = 0x0001;
    public static final int FLAG_ENCRYPTED  = 0x0002;
    
    /**
     * Highest version of the compressed data format that can be read. Newer
     * versions cause a compatibility exception.
     */
    public static final int MAX_COMPRESSED_VERSION = 256;
    
    /**
     * Highest version of the encrypted data format that can be read. Newer
     * versions cause a compatibility exception.
     */
    public static final int MAX_ENCRYPTED_VERSION = 256;
    
    private IInputRecordArchive archive = null;
    private int flags = 0;
    
    LoadHelper(Session session, int flags) {
        super (session);
        this.flags = flags;
    }

    void loadFromFile(String fileName) throws SaveLoadException, ArchiveException {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(fileName);
            loadFromStream(stream);
            // the archive now owns the stream
            stream = null;
        } catch (FileNotFoundException e) {
            throw new SaveLoadException("JRC00000774","",e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // the load error is the one to report
                }
            }
        }
    }
    
    void loadFromBytes(byte[] data) throws SaveLoadException, ArchiveException {
        loadFromStream(new ByteArrayInputStream(data));
    }
    
    void loadFromStream(InputStream stream) throws SaveLoadException, ArchiveException {
        if (stream == null) throw new IllegalArgumentException();
        // flag 2 selects the XML archive format
        if ((flags & 2) != 0) {
            archive = new XmlInputRecordArchive(stream,2304);
        } else {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
            InputStream inputStream = bufferedInputStream;
            FileHeader header = readHeader(bufferedInputStream);
            if (header.encrypted) {
                byte[] initialKey = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
                inputStream = new RijndaelDecryptionInputStream(inputStream, initialKey, header.key);
            }
            if (header.compressed) {
                inputStream = new InflaterInputStream(inputStream);
            }
            archive = new TslvInputRecordArchive(new BufferedInputStream(inputStream),2304);
            ((TslvInputRecordArchive)archive).setReadObjectIDs(true);
            ((TslvInputRecordArchive)archive).set32bitEnums(true);
        }
    } 
    
    IInputRecordArchive getArchive() {
        return this.archive;
    }
    
    private static class FileHeader {
        boolean hasMagic = false;
        boolean compressed = false;
        int formatVersion  = 0;
        boolean encrypted = false;
        byte[] key = new byte[16];
    }

    private static FileHeader readHeader(BufferedInputStream inputStream) throws SaveLoadException, ArchiveException {
        FileHeader fh = new FileHeader();
        CrystalAssert.ASSERT(inputStream.markSupported());
        inputStream.mark(1024);
        // read and check the magic string
        try {
            byte[] magic = new byte[4];
            if (inputStream.read(magic) != 4 || !Arrays.equals(magic,MAGIC)) {
                inputStream.reset();
                return fh; // not a valid file
            }
        } catch (IOException e) {
            throw new SaveLoadException("JRC00000777","",e);
        }
        fh.hasMagic = true;
        // the param length determines how many bytes to skip for the next section
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            int param_Length = dataInputStream.readInt();
            CrystalAssert.ASSERT(param_Length >= MIN_HEADER_LENGTH);
            
            // read the flags
            int flags = dataInputStream.readInt();
            fh.compressed = (flags & FLAG_COMPRESSED) != 0;
            fh.encrypted = (flags & FLAG_ENCRYPTED) != 0;
            
            // read the format version
            fh.formatVersion = dataInputStream.readInt();
            
            if (fh.compressed) {
                int compressedVersion = dataInputStream.readShort();
                // if version is higher than we understand, don't try to open it.
                if (compressedVersion > MAX_COMPRESSED_VERSION) {
                    throw new SaveLoadException("JRC00000775","",
                    		QueryEngineResources.getFactory(),"UnableToLoadIncompatibleDataFromNewVersion");
                }
            }
            if (fh.encrypted) {
                int encryptedVersion = dataInputStream.readShort();
                dataInputStream.read(fh.key); // 16-byte key
                // if version is higher than we understand, don't try to open it.
                if (encryptedVersion > MAX_ENCRYPTED_VERSION) {
                    throw new SaveLoadException("JRC00000776","",	
                    		QueryEngineResources.getFactory(),"UnableToLoadIncompatibleDataFromNewVersion");
                }
            }
            
            // skip forward to the start of the tslv stream
            inputStream.reset();
            inputStream.skip(param_Length);
            
            return fh;

          } catch (IOException e) {
              throw new SaveLoadException("JRC00000777","", e);
          }
      }

}
