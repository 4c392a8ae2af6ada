package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.ImageFormat;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFColorTable;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedlinemodel.ILMObject;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;
import java.io.IOException;

/**
 * Writes the graphic objects of a modelled page into the flow RTF document as pictures, sized to
 * the bounds the line modeller gave the object.
 */
public class RTFGraphicProcessor
{
    private final RTFDocument document;
    private final ILoggerService logger;

    public RTFGraphicProcessor(RTFDocument document, ILoggerService logger)
    {
        this.document = document;
        this.logger = logger;
    }

    /**
     * Writes the image of the graphic: a metafile where the image has one, else a PNG rendition
     * at its native size. A graphic without image data writes nothing.
     */
    public void processGraphicObject(IFCMGraphicObject graphic, ILMObject lmObject) throws IOException
    {
        ICrystalImage image = (null == graphic) ? null : graphic.getImage();
        if (null == image)
        {
            logger.logWarning("graphic object without an image is skipped");
            return;
        }

        ImageFormat format;
        byte[] data;
        if (image.canFetchAsMetafile())
        {
            format = image.canFetchAs(ImageFormat.EMF) ? ImageFormat.EMF : ImageFormat.WMF;
            data = image.getMetafileData();
        }
        else
        {
            format = ImageFormat.PNG;
            data = image.getPngData(null);
        }
        if (null == data || 0 == data.length)
        {
            logger.logWarning("graphic object without image data is skipped");
            return;
        }

        IFCMObjectInfo info = lmObject.getIFCMObject();
        IFCMAdornments adornments = (null == info) ? null : info.getAdornments();
        document.writeImage(format, data, new ImageFormatInfo(lmObject.getObjectBounds(), adornments));
    }

    /**
     * Size, scaling, cropping and border of one picture. Width and height are the object's bounds
     * in twips; the picture is shown unscaled and uncropped at that size.
     */
    public static class ImageFormatInfo
    {
        private final int width;
        private final int height;
        private final IFCMAdornments adornments;

        public ImageFormatInfo(TwipRect bounds, IFCMAdornments adornments)
        {
            this.width = bounds.getWidth();
            this.height = bounds.getHeight();
            this.adornments = adornments;
        }

        /**
         * The picture border control words for each side the object draws a line on, in the
         * object's border colour (entered into the colour table); empty without borders.
         */
        public String getPictureFormat(RTFColorTable colorTable)
        {
            StringBuilder format = new StringBuilder();
            if (null == adornments || !adornments.hasBorders())
            {
                return "";
            }
            // colour 0 is the document default; table index n is written as n+1
            int colourNumber = 0;
            Color colour = adornments.getForeColour();
            if (null != colour)
            {
                int index = colorTable.indexOf(colour);
                if (index < 0)
                {
                    index = colorTable.addColor(colour);
                }
                colourNumber = index + 1;
            }
            int lineWidth = adornments.getLineWidth();
            appendBorder(format, "t", adornments.getTopLineStyle(), lineWidth, colourNumber);
            appendBorder(format, "l", adornments.getLeftLineStyle(), lineWidth, colourNumber);
            appendBorder(format, "b", adornments.getBottomLineStyle(), lineWidth, colourNumber);
            appendBorder(format, "r", adornments.getRightLineStyle(), lineWidth, colourNumber);
            return format.toString();
        }

        private static void appendBorder(StringBuilder format, String side, LineStyle style, int lineWidth, int colourNumber)
        {
            String kind;
            switch (null == style ? LineStyle.noLine : style)
            {
                case singleLine: kind = "\\brdrs"; break;
                case doubleLine: kind = "\\brdrdb"; break;
                case dashLine:   kind = "\\brdrdash"; break;
                case dotLine:    kind = "\\brdrdot"; break;
                default:         return;
            }
            format.append("\\brdr").append(side).append(kind).append("\\brdrw").append(lineWidth)
                  .append("\\brdrcf").append(colourNumber);
        }

        public int getScaleX()
        {
            return 100;
        }

        public int getScaleY()
        {
            return 100;
        }

        public int getCropLeft()
        {
            return 0;
        }

        public int getCropRight()
        {
            return 0;
        }

        public int getCropTop()
        {
            return 0;
        }

        public int getCropBottom()
        {
            return 0;
        }

        public int getWidth()
        {
            return width;
        }

        public int getHeight()
        {
            return height;
        }
    }
}
