package com.dranetor.reports.reportdefinition;

/**
 * Contains an extended set of formatting options for a physical object.
 */
public class ObjectFormatOptions
{
   //  The following members define the extended formatting.
   private boolean         enabled = true;
   private SectionKind     borderStyle = SectionKind.defaultValue;
   private boolean         suppressed = false;
   private boolean         canGrow = true;
   private int             lineSpacing = 1;
   private boolean         shrinkToFit = false;
   private boolean         keepTogether = false;
   private boolean         hideDuplicates = true;
   private boolean         wordWrap = false;
   private boolean         underlined = false;
   private boolean         italic = false;
   private boolean         alwaysVisible = true;
   private boolean         autoSize = true;
   private boolean         bold = false;
   private boolean         mirrored = true;
   private boolean         linked = false;
   private boolean         clipped = true; // note: clipped defaults to true.
   private boolean         visibleOnPrint = true;
   private boolean         suppressBlank = false;


   /**
    * Package-private, so instances are created only inside this package. A new object holds the
    * field defaults above, e.g. enabled, canGrow, hideDuplicates, clipped and visibleOnPrint all
    * start true.
    */
   ObjectFormatOptions()
   {
   }

   /**
    * The "Enabled" property indicates whether the object is enabled or disabled.
    * True (default) will be enabled.
    * @return The "Enabled" property.
    */
   public boolean isEnabled()
   {
      return enabled;
   }

   void setEnabled(boolean newValue)
   {
      enabled= newValue;
   }

   /**
    * Gets or sets the Border Style for the Object.
    * @return The Border Style for the Object.
    */
   public SectionKind getBorderStyle()
   {
      return borderStyle;
   }

   /**
    * No null check here. writeTo calls borderStyle.getCode(), so a null stored here only fails
    * later, when the object is written.
    */
   void setBorderStyle(SectionKind newValue)
   {
      borderStyle= newValue;
   }

   /**
    * Gets or sets the "Suppressed" setting for the Object.
    * @return Current "Suppressed" setting.
    */
   public boolean isSuppressed()
   {
      return suppressed;
   }

   void setSuppressed(boolean newValue)
   {
      suppressed= newValue;
   }

   /**
    * Gets or sets the "Bold" setting for the Object.
    * @return Current "Bold" setting.
    */
   public boolean isBold()
   {
      return bold;
   }

   void setBold(boolean newValue)
   {
      bold= newValue;
   }

   /**
    * "True" if an object can expand when its contents require more space.
    * @return The "CanGrow" property.
    */
   public boolean isCanGrow()
   {
      return canGrow;
   }

   void setCanGrow(boolean newValue)
   {
      canGrow= newValue;
   }

   /**
    * Gets or sets the number of lines between lines of text in a paragraph.
    * @return Number of lines inside paragraph.
    */
   public int getLineSpacing()
   {
      return lineSpacing;
   }

   /**
    * Any int is stored and written unchanged; this class enforces no range.
    */
   void setLineSpacing(int newValue)
   {
      lineSpacing= newValue;
   }

   /**
    * Gets or sets the "Shrink To Fit" setting for the Object.
    * @return Current "Shrink To Fit" setting.
    */
   public boolean isShrinkToFit()
   {
      return shrinkToFit;
   }

   void setShrinkToFit(boolean newValue)
   {
      shrinkToFit= newValue;
   }

   /**
    * Gets or sets the "Keep Together" setting for the Object.
    * @return Current "Keep Together" setting.
    */
   public boolean isKeepTogether()
   {
      return keepTogether;
   }

   void setKeepTogether(boolean newValue)
   {
      keepTogether= newValue;
   }

   /**
    * Gets or sets the "Hide Duplicates" setting for the Object.
    * @return Current "Hide Duplicate" setting.
    */
   public boolean isHideDuplicates()
   {
      return hideDuplicates;
   }

   void setHideDuplicates(boolean newValue)
   {
      hideDuplicates= newValue;
   }

   /**
    * Gets or sets the "Word Wrap" setting for the Object.
    * @return Current "Word Wrap" setting.
    */
   public boolean isWordWrap()
   {
      return wordWrap;
   }

   void setWordWrap(boolean newValue)
   {
      wordWrap= newValue;
   }

   /**
    * Gets or sets the "Underlined" setting for the Object.
    * @return Current "Underlined" setting.
    */
   public boolean isUnderlined()
   {
      return underlined;
   }

   void setUnderlined(boolean newValue)
   {
      underlined= newValue;
   }

   /**
    * Gets or sets the "Italic" setting for the Object.
    * @return Current "Italic" setting.
    */
   public boolean isItalic()
   {
      return italic;
   }

   void setItalic(boolean newValue)
   {
      italic= newValue;
   }

   /**
    * Gets or sets the "AlwaysVisible" setting for the Object.
    * @return Current "AlwaysVisible" setting.
    */
   public boolean isAlwaysVisible()
   {
      return alwaysVisible;
   }

   void setAlwaysVisible(boolean newValue)
   {
      alwaysVisible= newValue;
   }

   /**
    * Gets or sets the "AutoSize" setting for the Object.
    * @return Current "AutoSize" setting.
    */
   public boolean isAutoSize()
   {
      return autoSize;
   }

   void setAutoSize(boolean newValue)
   {
      autoSize= newValue;
   }

   /**
    * Gets or sets the "Clipped" setting for the Object.
    * @return Current "Clipped" setting.
    */
   public boolean isClipped()
   {
      return clipped;
   }

   void setClipped(boolean newValue)
   {
      this.clipped= newValue;
   }

   /**
    * Gets or sets the "Mirrored" setting for the Object.
    * @return Current "Mirrored" setting.
    */
   public boolean isMirrored()
   {
      return mirrored;
   }

   void setMirrored(boolean newValue)
   {
      this.mirrored= newValue;
   }

   /**
    * "True" if an object is linked.
    * @return The "Linked" property.
    */
   public boolean isLinked()
   {
      return linked;
   }

   /**
    * Unlike the package-private setters above, this one and the VisibleOnPrint and SuppressBlank
    * setters can be called from outside the package.
    */
   public void setLinked(boolean value)
   {
      this.linked= value;
   }

   /**
    * Sets the "VisibleOnPrint" setting for the Object.
    * @param value Current "VisibleOnPrint"  setting
    */
   public void setVisibleOnPrint(boolean value)
   {
      visibleOnPrint = value;
   }

   /**
    * "True" if an object is visible on print.
    * @return The "VisibleOnPrint" property.
    */
   public boolean isVisibleOnPrint()
   {
      return visibleOnPrint;
   }

   /**
    * Sets the "SuppressBlank" setting for the Object.
    * @param value Current "SuppressBlank"  setting
    */
   public void setSuppressBlank(boolean value)
   {
      this.suppressBlank= value;
   }

   /**
    * "True" if an object is suppress blank.
    * @return The "SuppressBlank" property.
    */
   public boolean isSuppressBlank()
   {
      return suppressBlank;
   }

   void reset()
   {

   }

   /**
    * The record has no field tags, so readFrom takes the values back purely by position. Any
    * change to this order, or any added value, must be made in readFrom at the same position.
    */
   void writeTo(com.dranetor.reports.common.archive.ITslvOutputRecordArchive binaryWriter) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
   {
      binaryWriter.startRecord(352, 1792, 4);
      binaryWriter.storeBoolean(enabled);
      binaryWriter.writeCode(borderStyle.getCode());
      binaryWriter.storeBoolean(suppressed);
      binaryWriter.storeBoolean(canGrow);
      binaryWriter.storeBoolean(canGrow);
      binaryWriter.storeInt32(lineSpacing);
      binaryWriter.storeBoolean(shrinkToFit);
      binaryWriter.storeBoolean(keepTogether);
      binaryWriter.storeBoolean(hideDuplicates);
      binaryWriter.storeBoolean(wordWrap);
      binaryWriter.storeBoolean(underlined);
      binaryWriter.storeBoolean(italic);
      binaryWriter.storeBoolean(alwaysVisible);
      binaryWriter.storeBoolean(autoSize);
      binaryWriter.storeBoolean(bold);
      binaryWriter.storeBoolean(this.mirrored);
      binaryWriter.storeBoolean(this.linked);
      binaryWriter.storeBoolean(this.suppressBlank);
      binaryWriter.storeBoolean(this.clipped);
      binaryWriter.storeBoolean(this.visibleOnPrint);
      // A trailing zero byte follows the last option. readFrom does not interpret it and drops it
      // through skipRemaining.
      binaryWriter.writeByte(0);
      binaryWriter.endRecord();
   }

   void readFrom(com.dranetor.reports.common.archive.ITslvInputRecordArchive binaryReader) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.archive.ArchiveException
   {
      // Values are read in the order writeTo writes them. Everything after autoSize is optional:
      // each one is read only while bytes remain in the record, so shorter records still load.
      binaryReader.loadRecord(352, 1792, 103);
      enabled= binaryReader.loadBoolean();
      borderStyle= SectionKind.fromCode(binaryReader.readCode());
      suppressed= binaryReader.loadBoolean();
      canGrow= binaryReader.loadBoolean();
      canGrow= binaryReader.loadBoolean();
      lineSpacing= binaryReader.loadInt32();
      shrinkToFit= binaryReader.loadBoolean();
      keepTogether= binaryReader.loadBoolean();
      hideDuplicates= binaryReader.loadBoolean();
      wordWrap= binaryReader.loadBoolean();
      underlined= binaryReader.loadBoolean();
      italic= binaryReader.loadBoolean();
      alwaysVisible= binaryReader.loadBoolean();
      autoSize= binaryReader.loadBoolean();
      // bold is reset to false first, so a record that ends after autoSize yields false rather
      // than the previous value.
      bold= false;
      if(binaryReader.getNBytesLeftInRecord() > 0)
      {
         bold= binaryReader.loadBoolean();
      }
      // When the record holds no mirrored value, mirrored copies the autoSize value just read, not
      // its field default. For example, a record ending with autoSize false loads mirrored as
      // false.
      mirrored  = this.autoSize;
      if(binaryReader.getNBytesLeftInRecord() > 0)
      {
         mirrored = binaryReader.loadBoolean();
      }
      // linked is reset to false before the optional read, like bold.
      linked = false;
      if(binaryReader.getNBytesLeftInRecord() > 0)
      {
         linked= binaryReader.loadBoolean();
      }
      // the following items are optional, so test before reading each value
      if(binaryReader.getNBytesLeftInRecord() > 0)
      {
         suppressBlank = binaryReader.loadBoolean();
      }
      // Unlike bold, mirrored and linked, suppressBlank, clipped and visibleOnPrint are not reset
      // first. When absent, they keep whatever the object held before the read, e.g. clipped stays
      // true on a fresh instance.
      if(binaryReader.getNBytesLeftInRecord() > 0)
      {
         this.clipped= binaryReader.loadBoolean();
      }
      if(binaryReader.getNBytesLeftInRecord() > 0)
      {
         this.visibleOnPrint= binaryReader.loadBoolean();
      }
      // Bytes left after the known options, such as the trailing zero byte from writeTo, are
      // skipped so that endRecord can close the record.
      if(binaryReader.getNBytesLeftInRecord() > 0)
      {
         binaryReader.skipRemaining();
      }
      binaryReader.skipRestOfRecord();
   }
}
