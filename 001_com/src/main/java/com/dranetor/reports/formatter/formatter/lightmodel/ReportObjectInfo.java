package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;

import java.awt.Graphics2D;

/**
 * ReportObjectInfo is an implementation of the IFCMReportObject interface that 
 * wraps a FormattedReportObject and provides the properties shared by all 
 * report objects.<p>
 * 
 * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject
 */
abstract class ReportObjectInfo extends FCMObjectInfo implements IFCMReportObject
{
    /**
     * The ClippingType of this object that will be lazily initialized.
     */
    private ClippingType clippingType;
	
	/**
	 * This object's position on the page.
	 */
	TwipPoint position = TwipPoint.ZERO_POSITION;
    
	/**
	 * The FormattedReportObject to be wrapped.
	 */
    final FormattedReportObject reportObject;

    /**
     * Constructs an object of this type, storing a reference to the 
     * FormattedReportObject to wrap, and the position of this object on the page.<p>
     * 
     * The ClippingType of this object is initialized to null, to be lazily 
     * initialized when needed.<p>
     * 
     * @param reportObject is the FormattedReportObject to be wrapped.
     * @param position is the position of this object on the page.
     * @param loggerService is the logger used for debug output.
     */
   	public ReportObjectInfo(FormattedReportObject reportObject, 
                            TwipPoint position,
                            ILoggerService loggerService)
	{
        // The superclass also gets the position. This class keeps its own typed copies for
        // subclass use.
        super(reportObject, position, loggerService);
        
        this.reportObject = reportObject;
        this.position = position;
        
        // Null means the clipping type is not yet computed; isClipped and getClippingType fill it
        // on first use.
        this.clippingType = null;
	}

	/**
	 * This function allows for concrete subclasses to lazily set the clipping 
	 * type of the objects they represent.<p>
	 * 
	 * @param clippingType is the clipping type to store.
	 */
	protected void setClippingType(ClippingType clippingType) 
	{
		// A subclass that sets a type first overrides the canGrow default, because a cached value
		// is always used as is.
		this.clippingType = clippingType;
	}
	
	/**
	 * This function returns the stored clipping type, or null if it has not 
	 * been initialized yet.<p>
	 * 
	 * @return the clipping type.
	 */
	protected ClippingType getCachedClippingType() 
	{
		return clippingType;
	}
	
	/**
	 * Returns the tool tip text for this report object.<p> 
	 */
	public String getToolTipText() 
	{
		return reportObject.getToolTipText();
	}

	/**
	 * This function is used to get the hyperlink text associated with the 
	 * object wrapped in this object class.
	 */
	public String getHyperlinkText()
	{
		return reportObject.getHyperlinkText();
	}
	
	/**
	 * Returns the rotation of this report object.
	 */
	public int getObjectRotation()
	{
		return reportObject.getObjectRotation();
	}
    
    /**
     * Returns the name of this report object.<p>
     */
    public String getObjectName()
    {
        return reportObject.getObjectName();
    }

    /**
     * Returns true if the report object is clipped. Objects that can grow are 
     * not clipped; all others are fully clipped.<p> 
     */
    public boolean isClipped()
    {
        ClippingType clippingType = getCachedClippingType();
        if( null != clippingType )
        {
            // Any type other than None counts as clipped.
            return (clippingType != ClippingType.None);
        }
        else // init clipping
        {
            // The default is taken from canGrow: objects that can grow get None, all others Full.
            if( ! reportObject.getObjectFormat().canGrow() )
                setClippingType(ClippingType.Full);
            else
                setClippingType(ClippingType.None);

            return getCachedClippingType() != ClippingType.None;

        }

    }
    
    /**
     * This function returns the clipping type to be used with this object, 
     * initializing it on first use.<p> 
     */
    public ClippingType getClippingType(Graphics2D g2d) 
    {
        // The graphics argument is not used here. The first call initialises the type through
        // isClipped.
        ClippingType clippingType = getCachedClippingType();
        if( null != clippingType )
        {
            return clippingType;
        }
        
        // init clipping
        isClipped();
        
        return getCachedClippingType();
    }
    
    /**
     * This function returns a boolean indicating if this object can grow on the 
     * page.<p> 
     */
   public boolean canGrow()
   {
       // Read live on each call, while the clipping type is cached on first use. A later change to
       // canGrow does not change the clipping.
       return reportObject.getObjectFormat().canGrow();
   }

   public IFCMAdornments getAdornments()
   {
       // A new adornments wrapper is created on every call.
       return new FCMAdornments(reportObject.getAdornments());
   }

   public boolean isClosedAtTop()
   {
       // Vertical closure from the object format closes both the top and the bottom edge. The left
       // and right edges come only from the object itself.
       return reportObject.isClosedAtTop() || reportObject.getObjectFormat().isClosedVertically();
   }

   public boolean isClosedAtBottom()
   {
       return reportObject.isClosedAtBottom() || reportObject.getObjectFormat().isClosedVertically();
   }

   public boolean isClosedAtLeft()
   {
       return reportObject.isClosedAtLeft();
   }
   public boolean isClosedAtRight()
   {
       return reportObject.isClosedAtRight();
   }
}
