package com.priterio.sdk.enums;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public class VerticalStyleConstants 
{

	public VerticalStyleConstants()
	{
		super();
	}

	public static class VerticalParagraphConstants implements AttributeSet.ParagraphAttribute 
	{
		VerticalParagraphConstants(String representation) 
		{
			this.representation = representation;
		}

		private String representation;
	};
	
   /**
     * Value associated with the alignment attribute.
     */
    public static final int ALIGN_TOP = 6; 	
    public static final int ALIGN_CENTER = 7; 	
    public static final int ALIGN_BOTTOM = 8; 	
    /**
     * This single instance is the attribute key, so getAlignment only finds values stored under
     * this same object by setAlignment.
     */
    public static final Object Ver_Alignment = new VerticalParagraphConstants("Vertical_Alignment");


    /* *************************************
     * Getters and setters for the attributes
     ***************************************/

    /**
     * If the attribute set has a vertical alignment value,
     * then return that value.
     * Otherwise return ALIGN_TOP.
     */
    public static int getAlignment(AttributeSet attribute) 
    {
        // Handling of the alignment attribute.
        Integer align = (Integer)attribute.getAttribute(Ver_Alignment);
        // A set with no alignment attribute gives null here, and that case falls through to
        // ALIGN_TOP. A stored value that is not an Integer makes the cast above throw.
        if (align != null) 
        {
            return align.intValue();
        }
        return ALIGN_TOP;
    }

    /**
     * Sets the vertical alignment attribute to an Integer
     * holding the given alignment.
     */
    public static void setAlignment(MutableAttributeSet attribute, int alignment) 
    {
        // Adding under the same key replaces any alignment already set.
        attribute.addAttribute(Ver_Alignment, new Integer(alignment));
  	}

}
