package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.PictureFormat;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.GraphicObject;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

/**
 * Image-backed object whose picture format tracks the image's size, scale and crop.
 */
public abstract class FormattedGraphicObject extends FormattedImageObject
{
   private PictureFormat pictureFormat;

   /**
    * Smaller areas get larger factors. The thresholds are squares of 75, 113, 150 and 165.
    * Example: area 100×100=10000 lies between 5625 and 12769, giving 4.375; anything above 27225
    * gets 2.5.
    */
   private double getScaleFactor(double pixelArea)
   {
      final int THRESHOLD_SMALL = 75 * 75;
      final int THRESHOLD_MEDIUM = 113 * 113;
      final int THRESHOLD_LARGE = 150 * 150;
      final int THRESHOLD_XLARGE = 165 * 165;
      final double SCALE_TIER1 = 5.0;
      final double SCALE_TIER2 = 4.375;
      final double SCALE_TIER3 = 3.75;
      final double SCALE_TIER4 = 3.125;
      final double SCALE_DEFAULT = 2.5;

      double scale_factor = SCALE_DEFAULT;
      if (pixelArea <= THRESHOLD_SMALL)
      {
         scale_factor = SCALE_TIER1;
      }
      else if (pixelArea <= THRESHOLD_MEDIUM)
      {
         scale_factor = SCALE_TIER2;
      }
      else if (pixelArea <= THRESHOLD_LARGE)
      {
         scale_factor = SCALE_TIER3;
      }
      else if (pixelArea <= THRESHOLD_XLARGE)
      {
         scale_factor = SCALE_TIER4;
      }
      return scale_factor;
   }

   FormattedGraphicObject(FormattedObjectState currentFormattedObjectState,
                          FormattedObjectState lastFormattedObjectState, GraphicObject go,
                          FormattingContext objectProperties)
   {
      super(currentFormattedObjectState, lastFormattedObjectState, go, objectProperties);
      pictureFormat = go.getPictureFormat();
   }

   protected void updatePictureFormat()
   {
      // The image must be non-null here. Only a non-null size changes the picture format.
      final ICrystalImage image = getCrystalImage();
      final TwipSize size = image.getSize();
      if (size != null)
         setPictureFormat(getPictureFormat().withCroppingWithin(size));
   }
   
   /**
    * Subclasses override this to keep prepare from changing the picture format from the image.
    */
   protected boolean canUpdateFromImage()
   {
       return true;
   }

   @Override
   public void format(IRow row, boolean reformat, List<ReportObject> nestedSections, TwipSize size)
         throws GeneralException
   {
      // call base method
      super.format(row, reformat, nestedSections, size);

      // get CrystalImage
      ICrystalImage image = getCrystalImage();

      if (image != null && this.canUpdateFromImage())
      {
         // get the natural size 
         TwipSize naturalSize = image.getSize();
         if (naturalSize != null)
         {
            // With auto-size, the picture takes the natural size and the object is resized to
            // match. Otherwise the picture is scaled from the natural size to the definition's
            // size.
            if (getReportObjectProperties().isExpand())
            {                                   
               // update object size
               setPictureFormat(getPictureFormat().withNaturalSize(naturalSize));

               adjustHeight();
               adjustWidth();
            }
            else
            {                               
               // update picture format size to fit the graphic object's size
               setPictureFormat(getPictureFormat().withScaleFor(naturalSize, getGraphicObject().getSize()));
            }
         }
      }
   }

   /**
    * Sets the object's height to the picture's shown height: the image's size less the cropping,
    * scaled by the picture format (as the definition's size, OleObject.getSize).
    */
   private void adjustHeight()
   {
      setHeight(getPictureFormat().getScaledSize(getCrystalImage().getSize()).cy);
   }

   /**
    * Sets the object's width to the picture's shown width, as adjustHeight.
    */
   private void adjustWidth()
   {
      setWidth(getPictureFormat().getScaledSize(getCrystalImage().getSize()).cx);
   }

   public GraphicObject getGraphicObject()
   {
      return (GraphicObject) reportObject;
   }

   protected PictureFormat getPictureFormat()
   {
      return pictureFormat;
   }

   protected void setPictureFormat(PictureFormat pictureFormat_)
   {
      this.pictureFormat = pictureFormat_;
   }

   @Override
   public abstract ICrystalImage getCrystalImage();

   @Override
   public byte[] getImageData()
   {
      ICrystalImage image = getCrystalImage();

      // The background stays null when there are no adornment properties.
      Color backgroundFill = null;
      if (adornmentProperties != null)
      {
         backgroundFill = (adornmentProperties.getBackgroundColour());
      }	

      if (image != null)
      {
         // Vector images are rendered at the scaled bounds. Other images use their own size.
         if (image.isVectorImage())
         {
            Rectangle imageBounds = getScaledBounds();
            return image.getDibData(imageBounds, backgroundFill);
         }
         else
         {
            return image.getDibData(backgroundFill);
         }
      }

      return null;
   }
   
   private Rectangle getScaledBounds() {
		// Twips become points at 20 per point. Example: 1440 and 720 give 72×36=2592, which is at
		// most 5625, so the scale is 5 and the result is 360×180.
		double width = Twip.TwipsToPoints(getLeftOffset());
		double height = Twip.TwipsToPoints(getTopOffset());
		double scale = getScaleFactor(width * height);
		return new Rectangle((int)(width * scale), (int)(height * scale));
	}

   @Override
   public byte[] getImageBytes()
   {
      ICrystalImage image = getCrystalImage();
      // Preview data exists only for images fetchable as a metafile. Otherwise the result is null.
      if (image != null && image.canFetchAsMetafile())
      {
         return image.getMetafileData();
      }

      return null;
   }

   @Override
   protected void renderForeground(Graphics2D g2d)
   {
      if (getCrystalImage() != null)
      {
         paintImage(g2d);
      }
   }

   @Override
   protected TwipRect getImageBounds()
   {
      // picture format crop (crystal image cropping)
      Margins pictureCroppingRect = getPictureFormat().getCropping();
      // Left/top crop forms one size and right/bottom another, so each is scaled along its own
      // axis by the picture format before use.
      TwipSize croppingSize1 = new TwipSize(pictureCroppingRect.getLeft(),pictureCroppingRect.getTop());
      croppingSize1 = getPictureFormat().scaleSize(croppingSize1);
      TwipSize croppingSize2 = new TwipSize(pictureCroppingRect.getRight(),pictureCroppingRect.getBottom());
      croppingSize2 = getPictureFormat().scaleSize(croppingSize2);

      // adjust bounding box with insets and cropping
      int margin = -croppingSize1.cx - getLeftInset();
      int topMargin = -croppingSize1.cy - getTopInset();
      TwipSize size = getSize();
      int width = croppingSize1.cx + size.cx + croppingSize2.cx;
      int height = croppingSize1.cy + size.cy + croppingSize2.cy;

      return new TwipRect(   margin,
            topMargin,
            margin + width,
            topMargin + height);
   }

   @Override
   public boolean isRasterised()
   {     
      // graphics objects deemed raster if they can produce metafile data
      ICrystalImage crystalImage = getCrystalImage();
      return crystalImage != null && crystalImage.canFetchAsMetafile();
   }

   @Override
   protected boolean isFullSizeImage()
   {
      // if there is cropping then the size of this object is not the natural size
      Margins crop = getPictureFormat().getCropping();
      return     crop.getLeft() == 0 
      && crop.getTop() == 0
      && crop.getRight() == 0
      && crop.getBottom() == 0
      && super.isFullSizeImage();
   }

   /**
    * The graphic's image data in this formatted graphic does not always represent the
    * true state of the data of this formatted graphic object. e.g. if cropping is performed
    * on the formatted graphic object, the image data will still have the original image un-
    * cropped. Also image may be scaled.
    * 
    * Therefore for formatted graphic's the <code>getCacheStampValue</code> method
    * is used to test whether this formatted graphic is a clone of another and can
    * therefore be encapsulated using the original formatted graphic's image data.
    * 
    * If this formatted graphic has any insets or cropping applied, or is not at its
    * natural size, the value returned will be zero.
    * 
    * In all other cases the value returned will be the cache stamp value.
    */
   @Override
   public long getCacheStampValue()
   {
      final long value;

      // Insets of zero or less count as none. Any other case returns 0, so the image data is not
      // shared.
      if (getLeftInset() <= 0 && getTopInset() <= 0 && isFullSizeImage())
      {
         // Set the value if not cropped. 
         value = cacheKey;
      }
      else
      {
         // All other cases the value is zero.
         value = 0;
      }
      return value;
   }

   final void encapsulateGraphic(EncapsulationInfo encapInfo, ITslvOutputRecordArchive archive)
   throws EncapsulationException, ArchiveException
   {
      // Record 62 holds, in order, the base image data, the text, the hyperlink and the format
      // properties.
      archive.startRecord(62, encapInfo.getKind(), 2);
      super.encapsulate(encapInfo, archive);

      storeText(archive);

      archive.storeString(getHyperlink());

      encapsulateFormatProperties(encapInfo, archive);
      archive.endRecord();
   }
}
