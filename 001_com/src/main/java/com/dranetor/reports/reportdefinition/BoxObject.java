package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.FillStyle;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

/**
 * A rectangular drawing object whose line style is applied to all four edges and which also
 * carries fill colour, drop shadow and an enabled flag.
 */
public class BoxObject extends DrawingObject
{
   private boolean enabled = true;
   static final String boxTypeName = "Box";

   BoxObject(Section s)
   {
      super(s);
   }

   /**
    * This constructor is used to create a box given only the bounding box
    * @param rptSection the section which is to contain the box
    * @param corner1    one corner of the newly created box
    * @param rptSection2   the section which contains the other corner
    * @param corner2    the other corner of the box
    */
   public BoxObject(Section rptSection, TwipPoint corner1, Section rptSection2, TwipPoint corner2)
   {
      // Defaults: no line, thickness 20, black line colour, no drop shadow, null fill, enabled,
      // and no rectangle creation requested from the superclass.
      this(rptSection, corner1, rptSection2, corner2,
           LineStyle.noLine, 20, Color.black, false, null, true, false);
   }

   /**
    * This constructor is used to create a box given all the properties
    * @param rptSection1 the section which is to contain the box
    * @param corner1     one corner of the newly created box
    * @param rptSection2 the section which contains the other corner
    * @param corner2     the other corner of the box
    */
   BoxObject(Section rptSection1, TwipPoint corner1, Section rptSection2, TwipPoint corner2,
             LineStyle ls, int lineThickness, Color lineColour, boolean dropShadow, Color fillColour,
             boolean enabled, boolean createRectangle)
   {
      super (rptSection1, corner1, rptSection2, corner2, ls, lineThickness, lineColour, createRectangle);
      this.enabled = enabled;
      // Runs after the superclass constructor so that all four edges receive the same style, which
      // getLineStyle relies on when it reads only the left edge.
      setLineStyle(ls);

      // adorner
      adornmentProperties.setDrawingType(AdornmentProperties.AdornmentDrawingType.inside);
      setDropShadow(dropShadow);

      // Fill style is always forced to solid here regardless of arguments; the fill colour passed
      // in may be null.
      setFillStyle(FillStyle.solid);
      setBackgroundColor(fillColour);

      // Attaching is skipped when no containing section is given, so such a box stays detached
      // until attached elsewhere.
      if (rptSection1 != null)
      {
         attachToSection();
      }
   }

   @Override
   public LineStyle getLineStyle()
   {
      // Valid only because setLineStyle writes all four edges; if the edges are set individually
      // elsewhere, this reports the left edge only.
      return adornmentProperties.getLeftLineStyle();
   }

   @Override
   public void setLineStyle(LineStyle ls)
   {
      adornmentProperties.setLeftLineStyle(ls);
      adornmentProperties.setRightLineStyle(ls);
      adornmentProperties.setTopLineStyle(ls);
      adornmentProperties.setBottomLineStyle(ls);
   }


   public Color getBackgroundColor()
   {
      // this background colour thing really should be called Fill because
      // that is what it is.
      return adornmentProperties.getBackgroundColour();
   }

   public void setBackgroundColor(Color fillColor)
   {
      adornmentProperties.setBackgroundColour(fillColor);
   }

   public FillStyle getFillStyle()
   {
      return adornmentProperties.getFillStyle();
   }

   public void setFillStyle(FillStyle fillStyle)
   {
      adornmentProperties.setFillStyle(fillStyle);
   }

   /**
    * True when the box is drawn closed at the edges where it is cut over pages.
    */
   public boolean isClosed()
   {
      return getObjectProperties().isCloseBorder();
   }

   public boolean isDropShadow()
   {
      return adornmentProperties.isDropShadow();
   }

   public void setDropShadow(boolean dropShadow)
   {
      adornmentProperties.setDropShadow(dropShadow);
   }

   public boolean getEnabled()
   {
      return enabled;
   }

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   @Override
   void saveTslv(ITslvOutputRecordArchive out,
             ReportDefinitionModel context)
         throws SaveLoadException,
                ArchiveException
   {
      // Box record layout: enabled flag after the common drawing-object fields, then dependent
      // records, then an empty closing record; loadFrom must read in exactly this order.
      out.startRecord(0x2142, 0x0c00, 1);
      super.saveTslv(out, context);
      out.storeBoolean(this.enabled);
      out.endRecord();
      super.saveReferences(out, context);
      out.startRecord(0x2143, 0x0c00, 0);
      out.endRecord();
   }


   static ReportObject
   load(ITslvInputRecordArchive in,
        ReportDefinitionModel context,
        Section section)
         throws SaveLoadException,
                ArchiveException
   {
      // Built with only the section so that no defaults are applied and the object is not
      // attached; every field comes from the archive.
      BoxObject rv = new BoxObject(section);
      rv.loadFrom(in, context, section);
      return rv;
   }

   void loadFrom(ITslvInputRecordArchive in,
                 ReportDefinitionModel context,
                 Section section)
         throws SaveLoadException,
                ArchiveException
   {
      super.loadTslv(in, context);
      this.enabled = in.loadBoolean();
      // Skips any trailing bytes in the record so that records with extra fields still line up for
      // the dependent records that follow.
      in.skipRestOfRecord();
      super.loadTslvWithSection(in, context, section);
      // Expects the closing record written by save; the last argument is passed through to the
      // archive for the case where a different record is found.
      in.loadNextRecord(0x2143, 0x0c00, 8001);
      in.skipRestOfRecord();
   }

   /**
    * How far the box's border reaches past its edge: half the line width, the border being drawn
    * centred on the edge.
    */
   int getBorderOffset()
   {
      return getAdornmentProperties().getLineWidth() / 2;
   }

   /**
    *  Constrain the box to the section (not including crossing section boundaries)
    */
   @Override
   void constrainToSection()
   {
      super.constrainToSection();

      // Keep the end point to the right of and below the start point
      TwipPoint pt = getEndPoint();
      // Swaps the horizontal coordinates when the end lies left of the start. Example: left 500,
      // end x 200 gives left 200, end x 500.
      if (pt.x < getX())
      {
         int cachedWidth = getX();
         setX(pt.x);
         pt = new TwipPoint(cachedWidth, pt.y);
         setEndPoint(pt);
      }
      // Vertical swapping is only meaningful within one section, because top and end y are
      // measured in different sections when the box spans two.
      if (this.getSection() == this.getEndSection())
      {
         if (pt.y < this.getY())
         {
            int cachedHeight = this.getY();
            setY(pt.y);
            pt = new TwipPoint(pt.x, cachedHeight);
            setEndPoint(pt);
         }
      }

      boolean somethingChanged = false;
      // check whether the box has to be clipped to the section heights
      if (this.getSection() == this.getEndSection() && this.getY() < this.getSection().getHeight())
      {
         somethingChanged = true;
      }
      else if (this.getSection() != this.getEndSection())
      {
         somethingChanged = true;
      }

      if (somethingChanged)
      {
         // Do not change the value of the "from" section
         if (this.getSection().getHeight() < this.getY())
         {
            // Clamps the top to the height of the top section.
            setY(this.getSection().getHeight());
         }
         if (this.getEndSection().getHeight() < pt.y)
         {
            // Clamps the end point to the height of the second section.
            pt = new TwipPoint(pt.x, this.getEndSection().getHeight());
            setEndPoint(pt);
         }
      }
   }


   @Override
   public void saveToArchive(IOutputArchive out) throws SaveLoadException, ArchiveException, NotImplementedException
   {
      // The enabled flag follows the superclass fields, and loadFromArchive reads it back in the
      // same position.
      super.saveToArchive(out);
      out.storeBoolean(this.enabled);
   }

   @Override
   void loadFrom(IInputArchive in, IReportObjectContainer rptObjContainer) throws ArchiveException, SaveLoadException
   {
      CrystalAssert.ASSERT(rptObjContainer instanceof Section);
      super.loadFrom(in, rptObjContainer);
      this.enabled = in.loadBoolean();
   }




   @Override
   protected String
   getDefaultNameBase()
   {
      return boxTypeName;
   }

   @Override
   protected int
   getNameStartIndex()
   {
      // Numeric type id for boxes, returned alongside the "Box" type name.
      return 4;
   }
}
