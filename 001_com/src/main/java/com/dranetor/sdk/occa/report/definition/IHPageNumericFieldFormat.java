package com.dranetor.sdk.occa.report.definition;

/**
 * A member of a IFieldFormat object.  The IHPageNumericFieldFormat object describes 
 * horizontal paging numeric formatting properties associated with a field object.
 * 
 *<p>
 *<b>REMARKS</b><br>
 * This can be retrieved from a IFieldObject (PFieldObject) by first 
 * retrieving a IFieldFormat (PFieldFormat) and then a 
 * INumericFieldFormat (PNumericFieldFormat).  The IHPageNumericFieldFormat will 
 * point to the hpage appropriate objects of INumericFieldFormat.   
 *</p>
 *
 */
public interface IHPageNumericFieldFormat extends INumericFieldFormat
{
    /**
     * This API gets or sets whether to suppress the field if no horizontal page number or not is set.  
     * Gets: Returns back if the suppression flag is set. 
     * Sets: The user provides a bool that sets the suppression flag. 
     */
    public boolean getSuppressIfNoHPage();
    
    /**
     * Gets the designated prefix formatting string for the horizontal page number.
     */
    public String getHPagePrefix() ;
    
    /**
     * Gets the designated suffix formatting string for the horizontal page number.
     */
    public String getHPageSuffix() ;
    
    /**
     * This API gets or sets whether to suppress the field if no horizontal page number or not is set.  
     * Gets: Returns back if the suppression flag is set. 
     * Sets: The user provides a bool that sets the suppression flag. 
     */
    public void setSuppressIfNoHPage( boolean suppressIfNoHPage);
    
     /**
     * Sets the designated prefix formatting string for the horizontal page number.
     */
    public void setHPagePrefix( String prefix) ;
    
     /**
     * Sets the designated suffix formatting string for the horizontal page number.
     */
    public void setHPageSuffix( String suffix) ;

}
