package com.dranetor.reports.common;

import com.dranetor.reports.common.enums.FontStyle;

/**
 * A descriptor for font attributes. It also defines containment and
 * overriding operations on itself.
 *
 */
public final class FontDesc {

	/**
	 * PITCH_FIXED_ALT has the same value as PITCH_FIXED, so the two cannot be told apart.
	 */
	public static final int PITCH_DEFAULT = 0;
	
	public static final int PITCH_FIXED = 1;
	public static final int PITCH_VARIABLE = 2; 
	public static final int PITCH_FIXED_ALT = 1; 


	
	/**
	 * Family values sit in the high nibble of pitchAndFamily, and pitch values sit in the low
	 * nibble.
	 */
	public static final int FAMILY_DONTCARE = 0;  	/* Don't care or don't know. */
	public static final int FAMILY_ROMAN = 16;  	/* Variable stroke width, serifed. */
	public static final int FAMILY_SWISS = 32;  	/* Variable stroke width, sans-serifed. */
	public static final int FAMILY_MODERN = 48;  	/* Constant stroke width, with or without serifs. */
	public static final int FAMILY_SCRIPT = 64;  	/* Handwritten, cursive style. */
	public static final int FAMILY_DECORATIVE = 80;  /* Novelty, ornate. */



/*
 * Weight values.

 */
	public static final int WEIGHT_DONTCARE = 0;
	public static final int WEIGHT_THIN = 100;
	public static final int WEIGHT_EXTRALIGHT = 200;
	public static final int WEIGHT_LIGHT = 300;
	public static final int WEIGHT_NORMAL = 400;
	public static final int WEIGHT_MEDIUM = 500;
	public static final int WEIGHT_SEMIBOLD = 600;
	public static final int WEIGHT_BOLD = 700;
	public static final int WEIGHT_EXTRABOLD = 800;
	public static final int WEIGHT_HEAVY = 900;
	
/*
 * Bits of the mask telling which properties are set
 */
	
	/* font weight */
	public static final int MASK_WEIGHT = FontDesc.EFFECT_BOLD;
	
	/* font style */
	public static final int MASK_ITALIC = FontDesc.EFFECT_ITALIC;
	
	/* font style */
	public static final int MASK_UNDERLINE = FontDesc.EFFECT_UNDERLINE; 
	
	/* font style */
	public static final int MASK_STRIKEOUT = FontDesc.EFFECT_STRIKEOUT; 
	
	/**
	 * MASK_CHARSET has the same value as EFFECT_HIDDEN. MASK_OUTPRECISION has the same value as
	 * EFFECT_PROTECTED.
	 */
	public static final int MASK_CHARSET = 0x00000010;
	
	public static final int MASK_OUTPRECISION = 0x00000020;
	
	/* font size */
	public static final int MASK_SIZE = 0x80000000;	
	
	/* font height */
	public static final int MASK_HEIGHT = 0x40000000; 
	
	/* font face name  */
	public static final int MASK_FACE_NAME = 0x20000000;
	
	/* pitch and family */
	public static final int MASK_PITCH_FAMILY = 0x10000000;
	
	/* charset extras */
	public static final int MASK_CHARSET_EXTRA = 0x08000000;
	
/*
 * Bits of the effects value
 */	
	public static final int EFFECT_BOLD = 0x00000001;
	public static final int EFFECT_ITALIC = 0x00000002;
	public static final int EFFECT_UNDERLINE = 0x00000004;
	public static final int EFFECT_STRIKEOUT = 0x00000008;
	public static final int EFFECT_HIDDEN = 0x00000010;
	public static final int EFFECT_PROTECTED = 0x00000020;
	public static final int EFFECT_LINK = 0x40000000;	
	

	/**
	 * Only these properties take part in clearMatching and hasDifference. The charset,
	 * out-precision, pitch/family and charset-extra masks are never compared there.
	 */
	static final int ALL_MASKS[] = {
		MASK_FACE_NAME, 
		MASK_SIZE, 
		MASK_WEIGHT, 
		MASK_ITALIC,
		MASK_UNDERLINE,
		MASK_STRIKEOUT };


   /**
    * mask records which properties are set. A field whose bit is clear is not considered by apply,
    * clearMatching or hasDifference.
    */
   public int mask = 0;
   public String faceName = "";
   public int pitchAndFamily = 0;
   public int fontType = 0;
   public int size = 0;
   public int effects = 0;
   public int weight = 0;
   
	  	
	/**
	 * A null faceName matches only another null faceName. The hash code below skips a null
	 * faceName in the same way.
	 */
	public boolean equals(Object obj){
		if (obj==null || getClass()!=obj.getClass())
			return false;
		FontDesc fd = (FontDesc)obj;		
		return mask == fd.mask
			  && (faceName == null) == (fd.faceName == null)
			  && (faceName == null || faceName.equals(fd.faceName))
			  && pitchAndFamily == fd.pitchAndFamily
			  && fontType == fd.fontType
			  && size == fd.size
			  && effects == fd.effects
			  && weight == fd.weight;
	}
	
	public int hashCode() {
		int result = 17;
		result = 37*result + mask;
		if (faceName != null) {
			result = 37*result + faceName.hashCode();
		}
		result = 37*result + pitchAndFamily;
		result = 37*result + fontType;
		result = 37*result + size;
		result = 37*result + effects;
		result = 37*result + weight;
		return result;
	}

	// applies the properties set in the param to the current descriptor
	public void apply(FontDesc desc){
		// Face name, pitch/family and font type are copied as one unit under MASK_FACE_NAME.
		if( (desc.mask & MASK_FACE_NAME) != 0 ){
			mask |= MASK_FACE_NAME;
			this.faceName = desc.faceName;
			this.pitchAndFamily = desc.pitchAndFamily;
			this.fontType = desc.fontType;	
		}
		
		if( (desc.mask & MASK_SIZE) != 0 ){
			mask |= MASK_SIZE;
			this.size = desc.size;
		}
 
		if( (desc.mask & MASK_ITALIC) != 0 ){
			mask |= MASK_ITALIC;
			// Replaces only the italic bit and leaves the other effect bits as they are. This
			// works because the mask constants equal the EFFECT_ constants.
			this.effects = ( this.effects & ~MASK_ITALIC) | (desc.effects & MASK_ITALIC);
		}
 
		if( (desc.mask & MASK_STRIKEOUT) != 0 ){
			mask |= MASK_STRIKEOUT;
			this.effects = ( this.effects & ~MASK_STRIKEOUT) | (desc.effects & MASK_STRIKEOUT);
 
		}

		if( (desc.mask & MASK_UNDERLINE) != 0 ){
			mask |= MASK_UNDERLINE;
			this.effects = ( this.effects & ~MASK_UNDERLINE) | (desc.effects & MASK_UNDERLINE );
		}

		// Weight is copied as a number. The bold effect bit is not changed, even though
		// MASK_WEIGHT has the same value as EFFECT_BOLD.
		if( (desc.mask & MASK_WEIGHT) != 0 ){
			mask |= MASK_WEIGHT;
			this.weight = desc.weight;
		}
	}
	
	/**
	 * This method clears every property of the current descriptor that
	 * is either not set in the parameter or set to a different value there.
	 */
	public void clearMatching(FontDesc desc){
		
		// When nothing is set there is nothing to clear.
		if ( this.mask == 0 ){
			return;
		}
		for ( int i= 0; i<ALL_MASKS.length; i++){

			clearField(ALL_MASKS[i], desc);
		}

	}
	/**
	 * Returns true if the parameter has at least one property (as defined in
	 * ALL_MASKS) set that this FontDesc either does not set or sets to a
	 * different value.
	 */
	boolean hasDifference(FontDesc fd) {
		// A descriptor with nothing set can never add a difference.
		if (fd.mask == 0) {
            return false;
        }
        for (int i=0; i<ALL_MASKS.length; ++i) {
        	if (differsIn(ALL_MASKS[i], fd)) {
                return true;
            }
        }
        return false;
	}
	
	/**
	 * Returns the font style.
	 *
	 * @return the font style
	 */
	public final FontStyle getFontStyle()
	{
		// getFontStyle reads the bold bit from effects, not from weight. A weight of 700 alone
		// does not give a bold style.
		boolean isBold = ((this.effects & EFFECT_BOLD) > 0) ? true : false;
		boolean isItalic = ((this.effects & EFFECT_ITALIC) > 0) ? true : false;
		
		if(isBold && isItalic)
			return FontStyle.boldItalic;
		else if(isBold)
			return FontStyle.bold;
		else if(isItalic)
			return FontStyle.italic;
		else
			return FontStyle.normal;
	}
	
	public final boolean isUnderline()
	{
		return ((this.effects & EFFECT_UNDERLINE) > 0) ? true : false;
	}

	public final boolean isStrikeout()
	{
		return ((this.effects & EFFECT_STRIKEOUT) > 0) ? true : false;
	}	

	/**
	 * Compares this FontDesc with the input FontDesc in a certain field.
	 * The field is one of the mask constants from above.
	 *
	 * @return true if the values of the field differ
	 * @param	fd		FontDesc to check on this
	 */
	private boolean compareField(
			int field,
			FontDesc fd) {
		
		// Returns true when the fields differ, despite the name. Only the six masks in ALL_MASKS
		// are handled here.
		switch (field) {
		
		case MASK_SIZE :
			return ((size != fd.size));
		case MASK_WEIGHT :
			return ((weight != fd.weight));
		
		case MASK_ITALIC :
			return (( ( effects & EFFECT_ITALIC) != ( fd.effects & EFFECT_ITALIC)) );
		
		case MASK_UNDERLINE :
			return (( ( effects & EFFECT_UNDERLINE) != ( fd.effects & EFFECT_UNDERLINE)) );
		
		case MASK_STRIKEOUT : 
			return ( (( effects & EFFECT_STRIKEOUT) != ( fd.effects & EFFECT_STRIKEOUT)) );
		
		case MASK_FACE_NAME : // compare face name
			// The face name comparison also covers pitchAndFamily and fontType, because apply and
			// clearField treat all three as one property.
			if ( (faceName==null) != (fd.faceName==null) )
				return true;
			else
				return ((faceName != null && !faceName.equals(fd.faceName)) ||
						(pitchAndFamily != fd.pitchAndFamily) || 
						(fontType != fd.fontType));			
		default :
			assert false;
			return false;
		}
	}

	/**
	 * Clears this in field if it is set here and
	 *        - has a different value if input has value
	 * 		  - has a value if input value not set
	 */	
	private void clearField(
			int field,
			FontDesc fd)
	{
		boolean clearIt = false;
		
		// Fields that are not set here are left untouched.
		if ((mask & field) != 0)
		{
			if ((fd.mask & field) != 0)
			{
				clearIt = compareField(field, fd);
			}
			else
			{
				clearIt = true;
			}

			if (clearIt)
			{
				this.mask &= ~(field);
				
				switch (field) {
					case MASK_SIZE:
						size = 0;
						break;
					
					case MASK_WEIGHT :
						weight = 0;
						break;
					
					case MASK_ITALIC : 
						effects &= ~MASK_ITALIC;
						break;
					
					case MASK_UNDERLINE :
						effects &= ~MASK_UNDERLINE;
						break;
					
					case MASK_STRIKEOUT :
						effects &= ~MASK_STRIKEOUT;
						break;
					
					case MASK_FACE_NAME : 
						// Resets to the same defaults as a newly created FontDesc.
						faceName = "";
						pitchAndFamily = 0;
						fontType = 0;
						break;
					
					default:
						assert(false) : "Unknown CHARFORMAT mask";
						break;
				}
			}
		}
	}

	/**
	 * Returns true if in Field, this is different from Input
	 *
	 * Returns true if input has value and this has a different value or none<br>
	 * false if input not set<br>
	 * false if input has same value as this<br><br>
	 *
	 * @param  	field	Field that determines which field to compare on
	 * @param  	fd		FontDesc to compare against
	 */	
	
	private boolean differsIn(
			int field,
			FontDesc fd
			)
	{
		// Differs only when the input sets the field and this either lacks it or has another
		// value. The relation is not symmetric.
		if ((fd.mask & field) != 0)
		{
			if ((mask & field) != 0)
			{
				return(compareField(field, fd));
			}
			return (true); // this not set
		}
		return (false); // input not set
	}
	
	public String toString()
	{
		StringBuilder ret = new StringBuilder();
			
		ret.append("FontDesc:");
		ret.append("<mask=");
		ret.append(this.mask);
		ret.append(">");
		ret.append("<faceName=");
		ret.append(this.faceName);
		ret.append(">");		
		ret.append("<pitchAndFamily=");
		ret.append(this.pitchAndFamily);
		ret.append(">");		
		ret.append("<fontType=");
		ret.append(this.fontType);
		ret.append(">");		
		ret.append("<size=");
		ret.append(this.size);
		ret.append(">");		
		ret.append("<effects=");
		ret.append(this.effects);
		ret.append(">");		
		ret.append("<weight=");
		ret.append(this.weight);
		ret.append(">");


		return ret.toString(); 
	
	}	
}
