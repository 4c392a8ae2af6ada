/*
 * Reads an SWF file's bytes, either handed in or loaded from filePath by readFile, and extracts
 * the stage size and the XML embedded in two tag types. parse checks the CWS/FWS signature,
 * inflates the body when it is compressed, and decodes the frame rectangle into width and height.
 * It then walks the tag list, parsing each matching tag's XML to fill params from property
 * elements and dataDesc from the binding-info element. The getters report the most recent parse,
 * so they stay empty or zero until parse succeeds, which for a path-only object first needs
 * readFile.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.filemanagement.DataPump;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads, parses and deliver info/data from SWF file.
 *
 */
public class XCInterface
{
	//data used for parsing.
   private static final int  TAG_COMPONENT_TYPE_A      = 667;
   /**
    * Tags with either of these type codes carry the XML that parse reads; parse skips every other
    * tag.
    */
   private static final int  TAG_COMPONENT_TYPE_B      = 668;
   private static final String COMPONENT_TAG            = "component";
   private static final String PROPERTY_TAG             = "property";
   private static final String ID_TAG                   = "id";
   private static final String BINDING_INFO_TAG         = "CrystalDataBindingInfo";
   private static final String DATA_ROW_TAG             = "DataRow";
   private static final String DATA_COL_TAG             = "DataCol";
   private static final String DATA_TAG                 = "Data";
   private static final String NAME_TAG                 = "Name";
   private static final String DESCRIPTION_TAG          = "Description";
   private static final String WIDTH_TAG                = "width";
   private static final String HEIGHT_TAG               = "height";

   String                      filePath                 = null;
   /**
    * Holds the whole file, including the 8-byte header. readFile sets dataLength to data.length.
    */
   byte[]                      data                     = null;
   int                         dataLength               = 0;
   
   /**
    * Stage size, derived in parse from the frame rectangle's twips divided by 20; it stays 0 until
    * a parse gets that far.
    */
   int                         width                    = 0;
   int                         height                   = 0;
   /**
    * Cleared at the start of each parse and refilled with one entry per property element, so
    * repeated parses don't accumulate entries.
    */
   private ArrayList<FlashParamInfo>    params                   = new ArrayList<FlashParamInfo>();
   /**
    * Reset to null when parse starts and set from the binding-info element that is found.
    */
   FlashXCDataDesc             dataDesc                 = null;


   // this create() is used to create the Object with data that is already loaded
   public static XCInterface create(String filePath, byte[] data, int dataLength)
   {
      // The array is stored as given, not copied, so later changes by the caller show through
      // getData and parse.
      return new XCInterface(filePath, data, dataLength);
   }

   // this create() is used to create the Object with only the file path and parse it later
   public static XCInterface create(String filePath)
   {
      // data stays null here, so readFile must run before parse; otherwise parse returns false.
      return new XCInterface(filePath);
   }

   private XCInterface(String filePath)
   {
      this.filePath = filePath;
   }

   private XCInterface(String filePath, byte[] data, int dataLength)
   {
      this.filePath = filePath;
      this.data = data;
      this.dataLength = dataLength;
   }

   // validiate if the data starts with "CWS" or "FWS"
   boolean isValidHeader()
   {
      // Fewer than 3 bytes can't hold the signature, so the header counts as invalid rather than
      // throwing.
      if (data == null || data.length < 3)
      {
         return false;
      }
      char   c1 = (char)data[0];
      char   c2 = (char)data[1];
      char   c3 = (char)data[2];
// C means the data is compresed, while "F" means not
      return ((c1 == 'C' || c1 == 'F') && c2 == 'W' && c3 == 'S');
   }

   // in the read-bit-by-bit mode
   int readBits(byte[] data, int bitPos, int numBits)
   {
      int curPos;
      int result;

      // The result is built in an int, so asking for more than 32 bits would shift the earliest
      // bits out.
      assert numBits <= 32;

      curPos = bitPos;
      result = 0;

      while (true)
      {
         // Reads the most significant bit first. For a byte 0b10110000 with bitPos 0 and numBits
         // 5, the loop yields 1,0,1,1,0 = 22. Bits past the end of data throw
         // ArrayIndexOutOfBoundsException, so the caller must bound the read.
         if (numBits-- <= 0)
         {
            break;
         }
         int bytePos = curPos / 8;  // to get the point to the correct byte
         int remainder = curPos % 8;
         result = result << 1;
         result |= ((data[bytePos] >> (7 - remainder)) & 0x1);
         curPos++;
      }

      return result;
   }

   int readUInt16(byte[] data, int offset)
   {
      int      retValue = 0;
      // Little-endian: bytes 0x3F 0x03 give 0x033F = 831.
      retValue = (data[offset] & 0xff);
      retValue |= ((data[offset + 1] & 0xff) << 8);
      return retValue;
   }

   long readUInt32(byte[] data, int offset)
   {
      long retValue = 0;
      // Little-endian, masked to 32 bits inside a long, so a top byte of 0xFF gives a large
      // positive value rather than a negative one.
      retValue = ((long)(data[offset] & 0xff) | ((long)(data[offset + 1] & 0xff) << 8) | ((long)(data[offset + 2] & 0xff) << 16) |
         ((long)(data[offset + 3] & 0xff) << 24)) & 0xffffffffL;
      return retValue;
   }

   int readInt32(byte[] data, int offset)
   {
      int retValue = 0;
      // Same byte order as readUInt32 but signed: bytes 0x10 0x27 0x00 0x00 give 10000, while a
      // set top bit gives a negative number.
      retValue = ((data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8) | ((data[offset + 2] & 0xff) << 16) |
         ((data[offset + 3] & 0xff) << 24));
      return retValue;
   }

   // main controller of this class
   boolean parse() throws DataFormatException, IOException, ParserConfigurationException, SAXException
   {
      // Without bytes (created from a path, with readFile not yet run) there is nothing to parse.
      if (data == null)
      {
         return false;
      }
      // Earlier results are dropped first, so a parse that fails partway leaves only what it
      // gathered on this run.
      if (dataDesc != null)
      {
         dataDesc = null;
      }
      if (params != null)
      {
         params.clear();
      }

      // 8 bytes is the fixed header: three signature bytes, one version byte and the four-byte
      // size read below.
      if (!isValidHeader() || data.length < 8)
      {
         return false;
      }
   // the signature and version take 4 bytes, the file size follows
      int               offset = 4;
      int               flashSize = readInt32(data, offset);
      offset += 4;

      // The stored size counts the whole file, header included, so a size of 1008 leaves 1000 body
      // bytes. An uncompressed body must fit in the bytes actually present; a compressed body is
      // measured only after inflating.
      int               flashDataLength = flashSize - 8;
      if (flashDataLength <= 0 || (data[0] != 'C' && flashDataLength > data.length - 8))
      {
         return false;
      }
      byte[]            flashData;
   // for compressed SWF, dataLength = matched Original data's size
      // for uncompressed SWF, dataLength should equal flashSize
      InputStream    is         = null;
      try
      {
         // A 'C' file is inflated from offset 8 onward, reading no more than the declared body
         // length.
         if (data[0] == 'C')
         {
            // compressed file
            ByteArrayInputStream tempInputStream = new ByteArrayInputStream(data, 8, data.length - 8);
            is = new InflaterInputStream(tempInputStream);
            flashData = readUpTo(is, flashDataLength);
            assert flashDataLength == flashData.length;
         }
         else
         {
            is = new ByteArrayInputStream(data, 8, data.length - 8);
            flashData = readUpTo(is, flashDataLength);
            // For uncompressed input, the declared size is expected to equal the recorded length
            // of the whole array.
            assert flashSize == dataLength;
         }
      }
      finally
      {
         if (is != null)
         {
            is.close();   // close if there is any connection with native stuff.
         }
      }
      
      // The real byte count is used from here on, because the stream may end before the declared
      // length.
      flashDataLength = flashData.length;
      if (flashDataLength < 1)
      {
         return false;
      }

      int pos = 0;          // position we can use to read bits by bits
      // The 5 is overwritten at once. The first 5 bits of the body give the width in bits of each
      // of the four rectangle fields that follow.
      int bitCount = 5;     // # of bits that must be used to decode the other field

   // these are in TWIPs
      bitCount = readBits(flashData, pos, 5);
      pos += 5;
      // Checks that the 5-bit count plus the four fields fit in the body, rounding bits up to
      // whole bytes. With bitCount 15, (5 + 60 + 7) / 8 = 9 bytes are needed.
      if ((pos + 4 * bitCount + 7) / 8 > flashDataLength)
      {
         return false;
      }

      // Read in the order xmin, xmax, ymin, ymax, each bitCount bits wide.
      int  xmin  = readBits(flashData, pos, bitCount);
      pos += bitCount;
      int  xmax  = readBits(flashData, pos, bitCount);
      pos += bitCount;

      int  ymin  = readBits(flashData, pos, bitCount);
      pos += bitCount;
      int  ymax  = readBits(flashData, pos, bitCount);
      pos += bitCount;

      double  pageWidth  = (double)(xmax - xmin);
      double  pageHeight = (double)(ymax - ymin);

      // A twip is a twentieth of a point, so a span of 11000 twips gives 550; the cast drops any
      // fraction.
      width = (int)(pageWidth/20.0);
      height = (int)(pageHeight/20.0);

      // The rectangle usually ends mid-byte, and the padding bits are skipped. For example, 65
      // bits gives byte 8, plus 1 for the remainder, so 9.
      int   bytePos = pos / 8;

      int remainder = pos % 8;
      if (remainder > 0)
      {
         bytePos++;
      }

      // skip fps and frame counts
      bytePos += 2;
      bytePos += 2;

      int                  tagHeader;
      int                  tagName;
      int                  tagLength;

      // so far, we only need the flash xml
      int   count = 0;
      // Each pass consumes one tag header and its body, so bytePos only moves forward until it
      // reaches the end of the body.
      while (bytePos < flashDataLength)
      {
         if (bytePos + 2 > flashDataLength)
         {
            return false;
         }
         // Example header 0x033F: type 831 >> 6 = 12, and short length 831 & 0x3F = 63.
         tagHeader = readUInt16(flashData, bytePos);

         // the upper 10 bits hold the tag type, the lower 6 bits the short length
         tagName = tagHeader >> 6;
         bytePos += 2;
         tagLength = tagHeader & 0x003F;

         // A short length of 63 marks that a full 32-bit length follows the header.
         if (tagLength == 0x3F)
         {
            if (bytePos + 4 > flashDataLength)
            {
               return false;
            }
            tagLength = (int)readUInt32(flashData, bytePos);
            bytePos += 4;
         }

         // Stops the parse with false, instead of reading out of range, when the length runs past
         // the remaining bytes. This also covers a length that turned negative in the int cast of
         // a value above Integer.MAX_VALUE.
         if (tagLength < 0 || tagLength > flashDataLength - bytePos)
         {
            return false;
         }

         switch (tagName)
         {
         case TAG_COMPONENT_TYPE_A:
         case TAG_COMPONENT_TYPE_B:
            // only these types of tags will have the flash xml
            {
               Document doc;
               // tempLen shrinks past trailing zero bytes so the XML parser sees no NUL padding
               // after the document; a tag of only zeros leaves an empty array.
               int      tempLen = tagLength;
   // find  the stuff with 0x00 in the end and exclude them
               while (count < tagLength && tempLen > 0)
               {
                  if (flashData[bytePos + tempLen - 1] == 0x00)
                  {
                     tempLen--;
                  }
                  else
                  {
                     break;
                  }
               }
   // so we can sure that not go off the edge
               byte[] tempData = new byte[tempLen];
               System.arraycopy(flashData, bytePos, tempData, 0, tempData.length);
   // after parse we don't need it any longer
               bytePos += tagLength;

               // The tag has already been stepped over. Malformed XML throws out of parse, and
               // params may then still hold entries from earlier tags.
               doc = parseXml(new ByteArrayInputStream(tempData));
               if (doc.hasChildNodes())
               {
                  // Only the document's first child is examined. When it isn't a component
                  // element, the component is taken to be the first element among that child's
                  // children.
                  Node   rootNode = doc.getFirstChild();
                  NodeList childNs;
   // some data grield these tags, some didn't
                  // structure 1:
                  // nodeType: 7    nodeName: xml   nodeValue: null
                  // nodeType: 1    nodeName: component     nodeValue: null
                  // structure 2:
                  // nodeType: 7    nodeName: xml   nodeValue: null
                  // nodeType: 1    nodeName: general       nodeValue: null
                  // nodeType: 1    nodeName: component     nodeValue: null
                  if (rootNode.getNodeName().equalsIgnoreCase(COMPONENT_TAG))
                  {
                     childNs = rootNode.getChildNodes();
                  }
                  else
                  {
                     if (rootNode.hasChildNodes())
                     {
                        Node   nodeComponent = rootNode.getFirstChild();
                        // Stops at the first element child, or at the last child if none of them
                        // is an element.
                        while (nodeComponent.getNodeType() != Node.ELEMENT_NODE && nodeComponent.getNextSibling() != null)
                        {
                           nodeComponent = nodeComponent.getNextSibling();
                        }
                        String nodeNameComp = nodeComponent.getNodeName();
                        assert nodeNameComp.equalsIgnoreCase(COMPONENT_TAG);

                        childNs = nodeComponent.getChildNodes();
                     }
                     else
                     {
                        assert false;
                        // A root with no children adds nothing, and the loop goes on to the next
                        // tag; bytePos was already advanced past this one.
                        continue;
                     }

                  }
   // enumearate all of the params and binding info that we may care
                  for (int j = 0; j < childNs.getLength(); j++)
                  {
                     // Only direct children are examined. Names are compared ignoring case, and
                     // any other element is passed over.
                     Node   n = childNs.item(j);
                     String nn = n.getNodeName();
                     if (nn.equalsIgnoreCase(PROPERTY_TAG))
                     {
   // this will parse the params
                        FlashParamInfo fi = parseParam(n);
                        // One entry per property element, in document order, across all matching
                        // tags.
                        params.add(fi);
                     }
                     else
                        if (nn.equalsIgnoreCase(BINDING_INFO_TAG))
                        {
                           assert dataDesc == null;
                           // When assertions are off, a later binding-info element replaces an
                           // earlier one.
                           dataDesc = parseDataDesc(n);
                        }
                  }
               }
            }
            break;

         default:
            // jumps this tag if it's not the ones we want
            bytePos += tagLength;
            break;
         }
      }

      return true;
   }

   // reads at most maxLength bytes from the stream
   private static byte[] readUpTo(InputStream is, int maxLength) throws IOException
   {
      // Initial capacity is capped at 8192, so a huge declared length allocates nothing up front;
      // the buffer grows only with bytes actually read.
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(maxLength, 8192));
      byte[] buffer = new byte[8192];
      int remaining = maxLength;
      // Stops at maxLength or at end of stream, whichever comes first, so the result may be
      // shorter than requested.
      while (remaining > 0)
      {
         int n = is.read(buffer, 0, Math.min(buffer.length, remaining));
         if (n < 0)
         {
            break;
         }
         out.write(buffer, 0, n);
         remaining -= n;
      }
      return out.toByteArray();
   }

   // read and parse the flash xml, return by the Document obj
   Document parseXml(InputStream is) throws ParserConfigurationException, SAXException, IOException
   {
      DocumentBuilderFactory factory = null;
      DocumentBuilder parser = null;
      Document doc = null;

      factory = DocumentBuilderFactory.newInstance();

      factory.setIgnoringElementContentWhitespace(true);
      // If the factory doesn't recognise one of these features, setFeature throws; the error is
      // logged and replaced by a new ParserConfigurationException that carries none of the
      // original detail.
      try
      {
         // the embedded xml must not pull in external entities or DTDs
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         parser = factory.newDocumentBuilder();
      }
      catch (ParserConfigurationException parserConfigurationException)
      {
         ExceptionLogger.logError(parserConfigurationException);
         throw new ParserConfigurationException();
      }
      doc = parser.parse(is);
      
      return doc;
   }

   /**
    * A missing id, width or height child leaves id empty and the size 0. When a child repeats, the
    * last one wins.
    */
   FlashParamInfo parseParam(Node node)
   {
      FlashParamInfo    fi = null;
      String   id = "";
      int      width = 0;
      int      height = 0;
      NodeList childNs = node.getChildNodes();
      for (int i = 0; i < childNs.getLength(); i++)
      {
         Node   n = childNs.item(i);
         String name = n.getNodeName();
         if (name.equalsIgnoreCase(ID_TAG))
         {
            id = n.getTextContent();
         }
         else
            if (name.equalsIgnoreCase(WIDTH_TAG))
            {
               width = parseIntContent(n);
            }
            else
               if (name.equalsIgnoreCase(HEIGHT_TAG))
               {
                  height = parseIntContent(n);
               }
      }
      fi = FlashParamInfo.create(id, width, height);
      return fi;
   }

   /**
    * Empty or missing text gives 0. Text that isn't a plain integer, including one with
    * surrounding spaces, throws NumberFormatException out of parse.
    */
   private static int parseIntContent(Node n)
   {
      int      width = 0;
      String   widthStr = n.getTextContent();
      if (widthStr != null && widthStr.length() > 0)
      {
         width = Integer.parseInt(widthStr);
      }
      return width;
   }
   
   //parse the binding info related to data
   FlashXCDataDesc parseDataDesc(Node node)
   {
      // A field with no matching child keeps whatever create set, and for a repeated element the
      // last one wins.
      FlashXCDataDesc data = null;
      data = FlashXCDataDesc.create();
      NodeList childNs = node.getChildNodes();
      for (int i = 0; i < childNs.getLength(); i++)
      {
         Node   n = childNs.item(i);
         String name = n.getNodeName();
         if (name.equalsIgnoreCase(NAME_TAG))
         {
            data.name = n.getTextContent();
         }
         else
            if (name.equalsIgnoreCase(DESCRIPTION_TAG))
            {
               data.description = n.getTextContent();
            }
            else
               if (name.equalsIgnoreCase(DATA_ROW_TAG))
               {
                  data.dataRow = n.getTextContent();
               }
               else
                  if (name.equalsIgnoreCase(DATA_COL_TAG))
                  {
                     data.dataCol = n.getTextContent();
                  }
                  else
                     if (name.equalsIgnoreCase(DATA_TAG))
                     {
                        data.data = n.getTextContent();
                     }
      }
      return data;
   }

   /**
    * Returns the stored array itself, not a copy.
    */
   public byte[] getData()
   {
      return this.data;
   }

   public int getDataLength()
   {
      return this.dataLength;
   }

   public String getFilePath()
   {
      return this.filePath;
   }

   public int getWidth()
   {
      return width;
   }

   public int getHeight()
   {
      return height;
   }

   /**
    * Returns the live list, which each parse clears and refills.
    */
   public ArrayList<FlashParamInfo> getParams()
   {
      return params;
   }

   public FlashXCDataDesc getDataDesc()
   {
      return this.dataDesc;
   }

   /**
    * Replaces data and dataLength with the file's full contents, then reports whether they start
    * with a valid signature. Open and read errors are logged and give false.
    */
   boolean readFile()
   {
      FileInputStream fis = null;
      try
      {
         fis = new FileInputStream(this.filePath);
         // Cleared before reading, so a failed read leaves no bytes from an earlier file behind.
         this.data = null;
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataPump.pump(fis, baos);
         this.data = baos.toByteArray();
         this.dataLength = data.length;

      }
      catch (FileNotFoundException fnfe)
      {
         ExceptionLogger.logError(fnfe);
         return false;
      }
      catch (IOException e)
      {
         ExceptionLogger.logError(e);
         return false;
      }
      finally
      {
         if (fis != null)
         {
            try
            {
               fis.close();
            }
            catch (IOException e)
            {
               // the data has been read already; nothing more to do
            }
         }
      }
      // The bytes stay loaded even when the signature check fails; parse rejects them again on its
      // own check.
      if (!isValidHeader())
      {
         return false;
      }

      return true;
   }

}
