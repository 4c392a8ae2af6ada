package com.dranetor.reports.reportdefinition;

import java.awt.Color;
import java.util.Set;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.CoCFontInfo;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

/**
 * Represents a text object in the Report Definition object model.
 */
public class TextObject extends ReportObject2 {
   /**
    * The layout (paragraphs and lines)
    */
   private ParagraphList textLayout;

   /**
    * Whether the text object can grow or shrink at run time.
    */
   private boolean canGrow;
   private boolean canShrink;

   /**
    * The number of lines of text in this text object template.
    */
   private int lineCount;

   private int styleIndex;

   /**
    * Grid container objects use this constructor, passing null for the two remaining parent
    * arguments; createFromStreamWithParent and createNamedWithFormat both go through it.
    */
   private TextObject(GridSection parent)
   {
      super(parent, null, null);
   }

   public TextObject(ObjectSource parent)
   {
      super(parent);
   }
   
   public boolean isTextObject()
   {
      return true;
   }
   
   /**
    * Returns a default name for this object type.
    */
    protected String getDefaultTitle()
   {
      // Grid container objects get an empty default title; all other text objects get "Text".
      if (isGridContainer()) {
         return "";
      } else {
         return "Text";
      }
   }
   
   int getLayoutFlags()
   {
      Assertions.check(false);
      return 0;
   }
   
   /**
    * Gets the kind of this object.
    */
   protected int getKind()
   {
      Assertions.check(false);
      return 0;
   }

   /**
    * Not supported on text objects: asserts and returns null.
    */
   public FieldProperties getFormatInfo() {
      Assertions.check(false);
      return null;
   }

   /**
    * Gets the default font and colour information for this object.
    */
   public FontColourProperties getFontColour()
   {
      return null;
   }

   /**
    * Gets the layout of this text object.
    */
   public ParagraphList getTextLayout()
   {
       return textLayout;
   }

   /**
    * Determines if the text object can grow as a result of text flow.
    */
   public boolean isCanGrow()
   {
       return canGrow;
   }

   /**
    * Determines if the text object can shrink as a result of text flow.
    */
   public boolean isCanShrink()
   {
       return canShrink;
   }

   /**
    * Does this report object have text layout with formatted text run data.
    */
   public boolean hasActiveLayout()
   {
       // False until readLayout has run, and also when the layout holds no formatted text.
       return(textLayout != null) && textLayout.containsFormattedText();
   }

   /**
    * Get the set of font names contained by this report object.
    * Adds names to the 'fonts' set.
    */
   public void collectDependencies(Set fonts)
   {
       if (textLayout != null)
       {
           textLayout.collectFonts(fonts);
       }
   }

   /**
    * Reads an object that belongs to an ordinary section: heading, state, layout, then the closing
    * record.
    */
   static ReportObject2 readObject(ITslvInputRecordArchive reader, ReportDocument reportDocument, ObjectSource parentSection)
       throws ReportException, ReadException
   {
       TextObject textObject = new TextObject(parentSection);
       textObject.readWithHeading(reader, reportDocument, parentSection);
       return textObject;
   }

   /**
    * Reconstructs a TextObject from a stream for a grid container object.
    */
   static ReportObject2 createFromStreamWithParent(ITslvInputRecordArchive reader, ReportDocument reportDocument, GridSection parent)
       throws ReportException, ReadException
   {
       TextObject textObject = new TextObject(parent);
       textObject.readContent(reader, reportDocument, parent);
       return textObject;
   }

   /**
    * Read the remainder of a TextObject (Text Section object) from a stream.
    */
   void readContent(ITslvInputRecordArchive reader, ReportDocument reportDocument, GridSection parent)
       throws ReportException, ReadException
   {
       // Only grid container objects may be read this way. If the object is not one, the assertion
       // fails and nothing is read.
       Assertions.check(isGridContainer());
       if (isGridContainer()) {
          // Make sure the stream is set up for us.
          reader.loadRecord(167, 1792, 101);
          // Both headers opened here are closed by the two endRecord calls below, before readState
          // runs.
          reader.loadRecord(165, 1792, 101);

          // The heading is read against the grid's own section, not against the GridSection
          // argument.
          ObjectSource parentGridSection = getGridRef().getSectionRef();

          HeadingInfo headingInfo = writeHeader(reader, reportDocument, parentGridSection);
          Assertions.checkWithMessage( !headingInfo.isHeading, "Failed Assert: info.isHeading == false" );
          reader.skipRestOfRecord();
          reader.skipRestOfRecord();

          // A negative width is clamped to zero.
          if( size.cx < 0)
          {
             size = new TwipSize( 0, size.cy );
          }

          // State comes before layout in the stream. The layout needs the heading index returned
          // by writeHeader.
          super.readState(reader, reportDocument, parentGridSection);
          readLayout(reader, headingInfo.index);

          // The closing record carries no data: it is opened and closed at once.
          reader.loadRecord(168, 1792, 101);
          reader.skipRestOfRecord();
       }
   }

   /**
    * Read a TextObject from a stream.
    */
   void readWithHeading(ITslvInputRecordArchive reader, ReportDocument reportDocument, ObjectSource parentSection)
       throws ReportException, ReadException
   {
       // writeHeader leaves its record open. It must be closed here before readState reads the
       // next record.
       HeadingInfo headingInfo = writeHeader(reader, reportDocument, parentSection);
       reader.skipRestOfRecord();

       super.readState(reader, reportDocument, parentSection);
       readLayout(reader, headingInfo.index);

       // Only heading objects call skipPadding, and skipPadding reads nothing from the stream.
       if (headingInfo.isHeading)
       {
           skipPadding(reader);
       }

       reader.loadRecord(166, 1792, 101);
       reader.skipRestOfRecord();
   }

   /**
    * Reads leading information for this object from a stream.
    */
   HeadingInfo writeHeader(ITslvInputRecordArchive reader, ReportDocument reportDocument, ObjectSource parentSection)
       throws ReportException, ReadException
   {
       // Reads from the stream despite its name. The fields below must be read in exactly this
       // order, and the current record is left open for the caller to close.
       HeadingInfo headingInfo = new HeadingInfo();
       // Read ReportObject information
       super.readContent(reader, reportDocument);
       // Read TextObject information
       reader.loadBoolean(); // discarded
       canGrow = reader.loadBoolean();
       canShrink = reader.loadBoolean();
       lineCount = reader.loadInt32();
       headingInfo.index = reader.loadInt32();
       styleIndex = reader.loadInt32();
       headingInfo.isHeading = reader.loadBoolean();

      return headingInfo;
   }

   /**
    * Reads the text layout from a stream.
    */
   void readLayout(ITslvInputRecordArchive reader, int headingIndex)
       throws ReportException, ReadException
   {
       // Called once per object. The layout is always built fresh, with the heading index passed
       // through to the paragraphs.
       Assertions.check(textLayout == null);
       textLayout = new ParagraphList();
       textLayout.readParagraphs(reader, this, headingIndex);
   }


   private void skipPadding(ITslvInputRecordArchive reader)
       throws ReportException, ReadException
   {
       // Nothing is read here.
   }

   /**
    * Get the Object (Section) name, or the default label if the explicitly set name is empty
    */
   public String getObjectName()
   {
       // A null or empty own name is replaced by the localized default. That default is also
       // stored as the alternate name on every such call.
       String s = super.getObjectName();
       if (s != null && s.length() > 0)
       {
           return s;
       }
       else
       {
           s = getLocalizedString("TEXTOBJECTCAPITAL");
           putAlternateName(s);
           return s;
       }
   }

   public boolean isHyperlinked()
   {
      // Grid container objects never report a hyperlink.
      if( isGridContainer() ) {
         return false;
      }
      return super.isHyperlinked();
   }

   public boolean isFormulaRequired()
   {
      // For grid containers, custom formatting on the grid makes a formula required. Otherwise the
      // answer comes from this object's own custom formatting.
      if( isGridContainer() ) {
         GridSection gridSection = getGridRef();
         Assertions.check( gridSection != null );
         if( gridSection.hasCustomFormatting() ) {
            return true;
         }
      }
      return super.hasCustomFormatting();
   }

   /**
    * Sets the size of this object; only grid container objects are resized.
    */
   public void setSize(TwipSize size)
   {
      // Only grid containers react. The grid places the object at its current position with the
      // new size, and other objects ignore the call.
      if( isGridContainer() )
      {
         TwipRect bounds = new TwipRect(getPosition(), size);
         GridSection gridSection = getGridRef();
         Assertions.check( gridSection != null );
         gridSection.tryPlaceElement( this, bounds );
         return;
      }
   }

   /**
    * Collects the references of this object and of its text layout.
    */
   public void collectReferences(Set collectVector, ReportOptions options)
   {
      // The layout contributes references only once it has been read.
      super.collectReferences(collectVector, options);

      // Obtain references from paragraphs
      if (textLayout != null)
      {
         textLayout.collectReferences(collectVector, options);
      }
   }

   /**
    * Same as createNamedWithFormat with no grid format.
    */
   static TextObject createNamed( GridSection parent, String name )
   {
      return createNamedWithFormat( parent, name, null );
   }

   static TextObject createNamedWithFormat( GridSection parent, String name, GridFormat gridFormat )
   {
      TextObject textObject = new TextObject( parent );
      Assertions.check( textObject != null );

      parent.getSectionRef().getDocument().getFontManager();
      CoCFontInfo font = null;
      Color colour = Color.black;

      // Take the font from the grid format, if one is given.
      if (gridFormat != null)
      {
         font = gridFormat.getBorderSettings().getFont();
         gridFormat.getBorderSettings().getColour();
      }

      // Needs a grid format whose border settings supply a font. With a null gridFormat the font
      // stays null and this assertion fails.
      Assertions.check(font != null);

      return textObject;
   }

   public int getLineCount()
   {
      return lineCount;
   }

   // structure to hold info about this object's header
   private class HeadingInfo
   {
      public int index;
      public boolean isHeading;
   }
}
