/*
 * Holds a byte array and converts it to and from XML as Base64 text inside a "Bytes" element.
 * Reading takes one of two paths. readElement passes a whole string to fromString, while
 * readElementCharacters collects character chunks that endElement decodes together once "Bytes"
 * closes. Both save methods write their own wrapper element and then share saveContents, which
 * encodes the bytes in fixed-size pieces. getBytes, toString and saveContents treat a null array
 * as empty.
 */
package com.dranetor.sdk.occa.report.lib;

import com.jalrolor.client.helper.Base64;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IAdvancedXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class ByteArray implements IByteArray, IAdvancedXMLSerializable {
   /**
    * Holds the character chunks collected by readElementCharacters; decodeChunks reads them
    * together as one Base64 input.
    */
   ArrayList chunks = new ArrayList();
   private byte[] bytes = null;
   /**
    * 3072 is a multiple of 3, and Base64 turns each 3 bytes into 4 characters, so every full piece
    * encodes to whole groups and only the last piece can end in padding; this lets the written
    * pieces join into one valid string.
    */
   private static int chunkSize = 3072;

   public ByteArray() {
   }

   public ByteArray(byte[] bytes) {
      // Keeps the caller's array itself, so later changes to that array show in this object.
      this.bytes = bytes;
   }

   @Override
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags) {
      return null;
   }

   @Override
   public void endElement(String name, Map map) {
      if(name.equals("Bytes")) {
         this.decodeChunks(this.chunks);
      }

   }

   // Decodes the Base64 character chunks collected while reading the element.
   private void decodeChunks(ArrayList chunkList) {
      int totalLength = 0;

      for(int i = 0; i < chunkList.size(); ++i) {
         totalLength += ((char[])chunkList.get(i)).length;
      }

      // If no characters were collected, the existing bytes are left untouched; otherwise the
      // exact decoded size is computed first, so the array needs no trimming.
      if(totalLength != 0) {
         int actualSize = Base64.decodingActualSize(chunkList, totalLength);
         this.bytes = new byte[actualSize];
         Base64.decode64(chunkList, totalLength, this.bytes, actualSize);
      }
   }

   /**
    * Compares through getBytes, so a null array and an empty one count as equal; a null or
    * non-IByteArray argument gives false.
    */
   public boolean hasContent(Object other) {
      if(!(other instanceof IByteArray)) {
         return false;
      } else {
         IByteArray otherArray = (IByteArray)other;
         if(!Arrays.equals(this.getBytes(), otherArray.getBytes())) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public void fromString(String text) {
      // Null or empty text leaves the current bytes as they are. Otherwise the text is decoded
      // into a buffer one larger than the estimated size, and only the decodedLength bytes
      // actually produced are copied into an exact-sized array.
      int length = text != null?text.length():0;
      if(length != 0) {
         char[] chars = text.toCharArray();
         int resultSize = Base64.decodingResultSize(length);
         byte[] buffer = new byte[resultSize + 1];
         int decodedLength = Base64.decode64(chars, length, buffer, resultSize + 1);
         this.bytes = new byte[decodedLength];
         System.arraycopy(buffer, 0, this.bytes, 0, decodedLength);
      }

   }

   @Override
   public byte[] getBytes() {
      // Replaces null with an empty array on first call, so callers never get null; this also
      // changes the stored field.
      if(this.bytes == null) {
         this.bytes = new byte[0];
      }

      return this.bytes;
   }

   @Override
   public void readElement(String name, String value, Attributes attributes, Map map) {
      if(name.equals("Bytes")) {
         this.fromString(value);
      }

   }

   @Override
   public boolean readElementCharacters(String name, char[] chars, Attributes attributes, Map map) {
      if(name != null && name.equals("Bytes") && chars != null) {
         this.chunks.add(chars);
      }

      return true;
   }

   @Override
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // Top-level form: writes its own root element, with header attributes derived from the class
      // name.
      writer.writeStartElement("PriteRio.ByteArray", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.ByteArray");
   }

   @Override
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   public void save(String fileName) {
   }

   @Override
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("Bytes", (Properties)null);
      // Null or empty bytes still produce an empty Bytes element.
      if(this.bytes != null) {
         int length = this.bytes.length;
         if(length > 0) {
            int offset = 0;
            // Room for (3072 / 3 + 1) * 4 = 4100 characters; a full piece is 1024 Base64 groups of
            // 4 characters, which is 4096.
            char[] buffer = new char[(chunkSize / 3 + 1) * 4];

            // write the bytes Base64-encoded in chunks of chunkSize
            do {
               // Example: 7000 bytes are written as pieces of 3072, 3072 and 856.
               int count = length - offset > chunkSize?chunkSize:length - offset;
               int encodedSize = Base64.encodingResultSize(count);
               int written = Base64.encode64(this.bytes, offset, count, buffer, encodedSize + 1);
               writer.writeChars(buffer, 0, written);
               offset += count;
            } while(offset < length);
         }
      }

      writer.writeEndElement("Bytes");
   }

   @Override
   public void startElement(String name, Map map, Attributes attributes) {
   }

   @Override
   public String toString() {
      // Null and empty arrays both give ""; otherwise the whole array is encoded at once, unlike
      // the pieces written by saveContents.
      if(this.bytes == null) {
         return "";
      } else {
         String result;
         if(this.bytes.length > 0) {
            int encodedSize = Base64.encodingResultSize(this.bytes.length);
            char[] chars = new char[encodedSize + 1];
            int encodedLength = Base64.encode64(this.bytes, this.bytes.length, chars, encodedSize + 1);
            result = new String(chars, 0, encodedLength);
         } else {
            result = "";
         }

         return result;
      }
   }
}
