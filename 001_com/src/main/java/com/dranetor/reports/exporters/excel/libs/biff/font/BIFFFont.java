/*
 * Immutable font description used both as a lookup key and as the source of one FONT record.
 * equals and hashCode cover every field, so BIFFFontTable can merge identical fonts into one
 * index; fontName and underlineStyle must not be null, since both methods dereference them.
 * createRecord packs italic and strikeout into an option bitmask and hands everything to the
 * nested FontRecord. FontRecord turns bold into a weight and serializes a header, then fixed-width
 * fields, then the name.
 */
package com.dranetor.reports.exporters.excel.libs.biff.font;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.VariableDataLengthBIFFRecord;
import com.dranetor.reports.exporters.excel.libs.biff.sst.BIFFInternalString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BIFFFont
{
   /**
    * Height as given by the caller; BIFFFontTable passes a point size converted with
    * Twip.PointsToTwips.
    */
   private final short height;
   /**
    * Palette index obtained from BIFFColorTable.addColor, not a Color.
    */
   private final short colorIndex;
   private final boolean bold;
   private final boolean italic;
   private final boolean strikeout;
   private final BIFFEnums.UnderLineStyle underlineStyle;
   private final byte family;
   private final byte charset;
   private final String fontName;

   public BIFFFont(short _height, String _fontName, short _colorIndex, boolean _bold, boolean _italic, boolean _strikeout,
                   BIFFEnums.UnderLineStyle _underlineStyle, byte _family, byte _charset)
   {
      this.height = _height;
      this.fontName = _fontName;
      this.colorIndex = _colorIndex;
      this.bold = _bold;
      this.italic = _italic;
      this.strikeout = _strikeout;
      this.underlineStyle = _underlineStyle;
      this.family = _family;
      this.charset = _charset;
   }

   public short getHeight()
   {
      return this.height;
   }

   public String getFontName()
   {
      return this.fontName;
   }

   public short getColorIndex()
   {
      return this.colorIndex;
   }

   public boolean isBold()
   {
      return this.bold;
   }

   public boolean isItalic()
   {
      return this.italic;
   }

   public boolean isStrikeout()
   {
      return this.strikeout;
   }

   /**
    * @return false: this font holds no script position; its FONT record is written with script
    *         offset 0 (none)
    */
   public boolean getSuperscript()
   {
      return false;
   }

   /**
    * @return false, as getSuperscript
    */
   public boolean getSubscript()
   {
      return false;
   }

   public BIFFEnums.UnderLineStyle getUnderlineStyle()
   {
      return this.underlineStyle;
   }

   public byte getFamily()
   {
      return this.family;
   }

   public byte getCharset()
   {
      return this.charset;
   }

   /**
    * Combines the same nine fields that equals compares, so equal fonts always hash alike.
    */
   @Override
   public int hashCode()
   {
      int result = 17;
      result = 37 * result + this.height;
      result = 37 * result + this.fontName.hashCode();
      result = 37 * result + this.colorIndex;
      result = 37 * result + EqualsUtil.getHashCode(this.bold);
      result = 37 * result + EqualsUtil.getHashCode(this.italic);
      result = 37 * result + EqualsUtil.getHashCode(this.strikeout);
      result = 37 * result + this.underlineStyle.hashCode();
      result = 37 * result + this.family;
      return 37 * result + this.charset;
   }

   @Override
   public boolean equals(Object o)
   {
      if ( this == o )
      {
         return true;
      }
      if ( null == o || this.getClass() != o.getClass() )
      {
         return false;
      }
      BIFFFont that = (BIFFFont) o;
      // Compares every stored field; two fonts differing only in charset or family are distinct
      // table entries.
      return that.height == this.height &&
             that.fontName.equals(this.fontName) &&
             that.colorIndex == this.colorIndex &&
             that.bold == this.bold &&
             that.italic == this.italic &&
             that.strikeout == this.strikeout &&
             that.underlineStyle == this.underlineStyle &&
             that.family == this.family &&
             that.charset == this.charset;
   }

   public FontRecord createRecord()
   {
      // Option bits: italic sets 0x02 and strikeout 0x08, so an italic struck-out font gives 0x0A
      // and a plain one 0.
      short opt = 0;
      if ( this.italic )
      {
         opt |= (short) 0x02;
      }
      if ( this.strikeout )
      {
         opt |= (short) 0x08;
      }
      // Bold is not an option bit: it goes in as a boolean and becomes a weight in FontRecord. The
      // script offset is fixed at 0, and the underline style is passed as its numeric code.
      return new FontRecord(this.height, opt, this.colorIndex, this.bold, (short) 0, (short) this.underlineStyle.getCode(), this.family, this.charset,
                            this.fontName);
   }

   /**
    * One FONT record, laid out field by field in the order that getBytes writes.
    */
   static final class FontRecord extends VariableDataLengthBIFFRecord
   {
      private final short height;
      private final short options;
      private final short colorIndex;
      private final short boldWeight;
      private final short scriptOffset;
      private final short underline;
      private final byte family;
      private final byte charset;
      /**
       * Always 0; written as the padding byte before the name.
       */
      private final byte reserved = 0;
      private final BIFFInternalString name;

      private FontRecord(short _height, short _options, short _colorIndex, boolean _bold, short _scriptOffset, short _underline, byte _family, byte _charset, String _fontName)
      {
         super(BIFFRecordType.FONT);
         this.height = _height;
         this.options = _options;
         this.colorIndex = _colorIndex;
         // Bold maps to weight 0x2bc (700) and regular to 0x190 (400).
         this.boldWeight = (short) (_bold ? 0x2bc : 0x190);
         this.scriptOffset = _scriptOffset;
         this.underline = _underline;
         this.family = _family;
         this.charset = _charset;
         this.name = new BIFFInternalString(_fontName);
      }

      @Override
      public int getDataLength()
      {
         // 14 fixed bytes: five shorts (height, options, color, weight, script offset) make 10,
         // plus one byte each for underline, family, charset and reserved; the name's encoded size
         // is added on top.
         return 14 + this.name.getSize();
      }

      @Override
      public byte[] getBytes()
      {
         int totalLength = this.getDataLength();
         // The extra 4 only sizes the initial buffer; the stream grows if the header takes more.
         ByteArrayOutputStream bOS = new ByteArrayOutputStream(totalLength + 4);
         EndianWriter ew = new EndianWriter(bOS);
         try
         {
            // record header: type id and data length
            ew.writeInt(this.getRecordType().getTypeCode());
            // The header length is the data length alone, excluding the header itself.
            ew.writeInt(totalLength);
            ew.writeShort(this.height);
            ew.writeShort(this.options);
            ew.writeShort(this.colorIndex);
            ew.writeShort(this.boldWeight);
            ew.writeShort(this.scriptOffset);
            // Only the low byte of the underline code is written, matching the single byte counted
            // in getDataLength.
            ew.writeShortAsByte(this.underline);
            ew.writeByte(this.family);
            ew.writeByte(this.charset);
            ew.writeByte(this.reserved);
            // The name goes last, after the fixed 14 bytes, so its size is exactly the variable
            // part of getDataLength.
            this.name.write(ew);
         }
         catch ( IOException ex )
         {
            // An IOException yields null instead of bytes, so callers receive null rather than an
            // exception.
            return null;
         }
         return bOS.toByteArray();
      }
   }
}
