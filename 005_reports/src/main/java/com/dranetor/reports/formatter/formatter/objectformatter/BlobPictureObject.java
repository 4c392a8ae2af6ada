package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.BlobFieldDefinition;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormatException;

import java.util.List;

/**
 * A picture object whose image is read from a blob field value during construction.
 */
public class BlobPictureObject extends AbstractPictureObject
{

	/* The currently rendered image */
	private final com.dranetor.reports.common.Picture picture;

    /**
     * Constructs the {@link BlobPictureObject}.
     */
    public BlobPictureObject(FormatState2 parentState, FormatState2 sibling, BlobFieldDefinition bfd,
        FieldKey fieldKey) throws FormatterException
    {
        super(parentState, sibling, bfd, fieldKey);
		
		// Loaded after super, since applyPictureOffset needs the margins set from the report
		// object.
		picture=loadPicture(fieldKey); 

		if (picture!=null)
		{
			applyPictureOffset();
		}		
    }	
	
	private void applyPictureOffset()
	{
		com.dranetor.reports.common.Extent offset=picture.getSize(); 
		
		// A picture without a size leaves the margins unchanged.
		if (offset!=null)
		{
			// Change the picture margins to reflect the picture size.
			setMargins((getMargins().withOffset(offset))); 
		}	
	}
    
    /**
     * Get the picture definition.
     */
    BlobFieldDefinition getPictureDefinition()
    {
        return (BlobFieldDefinition)reportObject;        
    }

    /**
     * Get the picture.
     */
	public com.dranetor.reports.common.Picture getBounds()
	{
        return picture;
	}	 	
    
    /**
     * Updates the cache key (length) from the row and the bound field.
     */
    public void updateCacheKey(com.dranetor.reports.dataengine.PageKey pageKey)
    {
        int row = pageKey.getPosition().getRow();

        CellValue field = getPictureDefinition().getFieldDefinition();
        
        // The row is shifted to bit 48 and up, and the field's identity hash by 16 bits. The low
        // 16 bits stay zero for getLengthCopy.
        length = ((long)row) << 48;
        length |= ((long) System.identityHashCode(field)) << 16; 
    }    
    
	/**
	 * Returns the picture read from the bound blob field, or null.
	 */
	private com.dranetor.reports.common.Picture loadPicture(FieldKey fieldKey)
		throws FormatterException
	{
		com.dranetor.reports.common.Picture result = null;

		CellValue field = getPictureDefinition().getFieldDefinition(); 

        com.dranetor.reports.common.value.Value fieldValue;

        try {
            fieldValue = fieldKey.readValue(field);
        }
        catch (FormatException e) {
            // The read failure is logged, then rethrown, which aborts construction.
            ExceptionLogger.logError(e);
            throw new FormatterException(e);
        }

        // Null or non-blob values give no picture.
        if (fieldValue != null && fieldValue instanceof com.dranetor.reports.common.value.BlobValue)
        {
            com.dranetor.reports.common.value.BlobValue bv = (com.dranetor.reports.common.value.BlobValue) fieldValue;
            byte[] blob = bv.getBytes();
      
            result = com.dranetor.reports.common.PictureFactory.createPicture(blob); 
        }

		return result;
	}
    
    /**
     * Formats the object, then fits the margins or the size to the picture.
     */ 
    public void formatContent(FieldKey fieldKey, boolean overlapsTopEdge, List suppressContentList)
        throws FormatterException
    {
		super.formatContent(fieldKey, overlapsTopEdge, suppressContentList);

		if (picture!=null)
		{
			com.dranetor.reports.common.Extent pictureOffset=picture.getSize(); 

			if (pictureOffset!=null)
			{
				// A fixed-size object scales the picture through its margins. A growable object
				// takes the cropped picture size instead, less the top border's line width.
				if (!objectFormat.canGrow())
				{
					// Change the picture margins to fit the picture into the report object.
					setMargins(getMargins().fitTo(pictureOffset, getReportObject().getSize())); 
				}
				else
				{

					// Set the size to reflect the image size. 
					size = getMargins().getCroppedSize(pictureOffset);
                    
					// Subtract the line width of the top border. 
					if ( this.topBorder!=null )
					{
						size = new com.dranetor.reports.common.Extent(size.width, size.height - this.topBorder.getLineWidth() );
					}
				}	
			}
		}
    }    
    
    public FormatState2 getNextState(int startOffset, boolean overlapsTopEdge)
        throws FormatterException
    {

		FormatState2 result = super.getNextState(startOffset, overlapsTopEdge);
		
		return result;
    }

    /**
     * Encapsulates field data.
     */
    public void encapsulate(com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext formatterContext, com.dranetor.reports.common.encoding.ReportEventListener reportEventListener)
        throws com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException, com.dranetor.reports.common.encoding.ReadException
    {
        // The record stays open until endRecord, so everything super writes goes inside it.
        reportEventListener.startRecord(64, formatterContext.getFormatId(), 2);

        super.encapsulate(formatterContext, reportEventListener);

        // Object index in definition.
        int defIndex = formatterContext.indexOfObjectInOwner(this);
        CrystalAssert.assertTrue(defIndex != -1, "Cannot find blob field object in encapInfo");
        // The assertion need not stop execution; a missing index is written as Short.MAX_VALUE.
        if (defIndex < 0)
            defIndex = Short.MAX_VALUE;
        // The write order is index, border, format text, then content.
        reportEventListener.writeShort(defIndex);

        // Border.
        encodeBorder(reportEventListener);
        
        // Format text.
        reportEventListener.writeValue(getFormatText());

        encodeContent(formatterContext, reportEventListener);
        
        reportEventListener.endRecord();
    }

    /**
     * Get the field kind.
     * @return The blob field kind.
     */
    public com.dranetor.reports.common.types.FieldKind getFieldKind()
    {
        return com.dranetor.reports.common.types.FieldKind.BLOB;
    }
}
