/*
 * Converts a blob field object or an OLE object into the matching SDK graphic object. It picks the
 * target type, copies the properties every report object shares via
 * `ReportObjectBuilder.copyCommonProperties`, then the original size and the four cropping
 * margins. After that it fills in type-specific data. A blob object gets its data source name from
 * the field's formula form. A picture gets its type, its image bytes and its graphic location
 * formula. Any other graphic subtype throws before anything is copied.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.OleObjectStorage;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.GraphicObject;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.sdk.occa.report.definition.IGraphicObject;
import com.dranetor.sdk.occa.report.definition.IPictureFormat;
import com.dranetor.sdk.occa.report.definition.PictureFormat;
import com.dranetor.sdk.occa.report.definition.PictureObject;
import com.dranetor.sdk.occa.report.definition.PictureType;
import com.dranetor.sdk.occa.report.lib.ByteArray;

import java.io.IOException;

class GraphicObjectBuilder extends EROMBuilderBase
{

	static GraphicObjectBuilder create(ReportDocument reportDocument)
	{
		return new GraphicObjectBuilder(reportDocument);
	}

	private GraphicObjectBuilder(ReportDocument reportDocument)
	{
		super(reportDocument);
	}

	/**
	 * The type check here both chooses the target class and rejects unsupported sources, so the
	 * casts further down cannot fail.
	 */
	IGraphicObject buildGraphicObject(GraphicObject source)
	{

		com.dranetor.sdk.occa.report.definition.IGraphicObject graphicObject = null;

		if (source instanceof BlobFieldObject)
		{
			graphicObject = new com.dranetor.sdk.occa.report.definition.BlobFieldObject();
		}
		else if (source instanceof OleObject)
		{
			graphicObject = new PictureObject();
		}
		else
		{
			throw new JRCAdapterSDKException("JRC00001751", "", JRCAdapterResources.getFactory(), "UnknownGraphicObject", -2147217395);
		}
		// The shared properties are copied first; the graphic-specific values below are added onto
		// the same target.
		ReportObjectBuilder.copyCommonProperties(source, graphicObject);

		TwipSize twipSize = source.getOriginalSize();
		graphicObject.setOriginalHeight(twipSize.getHeight());
		graphicObject.setOriginalWidth(twipSize.getWidth());
		// The source cropping margins are copied one side at a time into a new picture format.
		Margins cropRect = source.getPictureFormat().getCropping();

		IPictureFormat pictureFormat = new PictureFormat();
		pictureFormat.setBottomCropping(cropRect.getBottom());
		pictureFormat.setLeftCropping(cropRect.getLeft());
		pictureFormat.setRightCropping(cropRect.getRight());
		pictureFormat.setTopCropping(cropRect.getTop());
		graphicObject.setPictureFormat(pictureFormat);

		// If this check fails, the source must be an `OleObject`, since every other case already
		// threw above.
		if (source instanceof BlobFieldObject)
		{
			BlobFieldObject blobObject = (BlobFieldObject) source;
			com.dranetor.sdk.occa.report.definition.BlobFieldObject sdkBlobObject = (com.dranetor.sdk.occa.report.definition.BlobFieldObject) graphicObject;
			sdkBlobObject.setDataSourceName((blobObject.getFieldDefinition().getFormulaForm()));
		}
		else
		{
			PictureObject sdkPicture = (PictureObject) graphicObject;
			OleObject jrcPicture = (OleObject) source;

			ICrystalImage jrcImage = jrcPicture.getImage();

			// Without an image, the picture type becomes `unknown` and `toImageBytes` returns
			// null, and that null is what goes into the `ByteArray`.
			if (jrcImage != null)
			{
				sdkPicture.setPictureType(JRCToEROMTypeUtility.convertToPictureType(jrcImage));
			}
			else
			{
				sdkPicture.setPictureType(PictureType.unknown);
			}

			byte[] imageInBytes = toImageBytes(jrcImage);
			ByteArray byteArray = new ByteArray(imageInBytes);
			sdkPicture.setPictureData(byteArray);

			ReportObjectProperties jrcObjectFormat = jrcPicture.getObjectProperties();

			sdkPicture.setGraphicLocationFormula(EROMFormulaFieldBuilder.createConditionFormula(jrcObjectFormat.getGraphicLocationFormula()));

		}

		return graphicObject;
	}

	/**
	 * The stored bytes of a picture, as OleObjectStorage writes them; null without an image.
	 */
	static byte[] toImageBytes(ICrystalImage image)
	{
		if (image == null)
		{
			return null;
		}
		try
		{
			return OleObjectStorage.toBytes(image);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

}
