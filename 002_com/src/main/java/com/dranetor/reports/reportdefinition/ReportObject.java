package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.M;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.A.__;
import com.dranetor.reports.common.CDObjectWithName;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.INamedObjectManager;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.enterpriserepository.CEURIUtil;
import com.dranetor.sdk.occa.report.styles.IStyle;
import com.dranetor.sdk.occa.report.styles.IStyleOverrides;
import com.dranetor.sdk.occa.report.styles.StyleOverrides;
import com.priterio.reportformulacomponent.RFCReportObject;
import com.priterio.sdk.enums.HyperlinkType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class ReportObject extends CDObjectWithName implements RFCReportObject, Cloneable
{
    private static final Logger logger = Logger.getLogger(ReportObject.class);
    
    private static final String repository_name_prefix = "RO_";
    
	/**
	 * Reference back to the object's container.
	 * Do not assume containerRef != null on entry to a method.
	 */
	ContainerRef containerRef = null;
	
	/**
	 * The connections between the object and Guidelines.
	 */
	List<GuidelineConnection> connections = new ArrayList<GuidelineConnection>();
	
    /**
     * The URI of this object in the Enterprise Repository.
     * The default value means that this object is not a Repository object.
     * A non-empty URI sets the document's missing-feature flag when the
     * report is loaded.
     */
    String repositoryObjectURI = "";
     
    /**
     * The timestamp of the last update of this object on the Repository.
     * Used for determining whether an object in a report is out of date compared with
     * the version in the Repository.
     */
    DateTimeValue repositoryObjectUpdateTS = null;
    
    /**
     * Version of the object on the server. 
     */
    int repositoryObjectVersion = 0; 
     
    /**
     * Flag that acts as a bitmask for recording of the customizations of the properties of the object
     * for instance if the report object may be moved around, deleted etc in relation to its corresponding
     * Repository object.
     */
    int rptObjCustomizeFlag = 0; 
     
    /**
     * The URI of the style set in the Enterprise Repository.
     * The default value means that this report does not use any object style from
     * the Repository
     */
    String repositoryStyleURI = "";
    
    TwipSize size = TwipSize.ZERO_SIZE;
	
	ReportObjectProperties objectProperties = null;
	
	AdornmentProperties adornment = null;
    
    /**
     * The Xml Tag properties object for this ReportObject contains the properties that
     * manage the type of XML-tag (duplicate, none, suppressed) with which this 
     * ReportObject will be represented (saved) in the XML format.
     */
	XmlTag xmlTag = null;
    
    /**
     * The bookmark defines the position within the referenced report at which the new report opens after hyperlink clicks.
     */
    ReportPartBookmark reportPartBookmark = null;
    
    /**
     * The tool tip is evaluated when the ReportObject is formatted, 
     * and must be preserved in between formatting passes.
     */
    private String cachedToolTip = null;
    
	/**
	 * Creates a shallow clone for Live Preview with its own copies of the
	 * object properties and adornment.
	 * @return the clone, or null if cloning failed.
	 */
    public ReportObject cloneForLivePreview()
	{
        try
        {
            // super.clone() is shallow, so the clone shares containerRef, the connections list,
            // xmlTag, the bookmark and the style overrides with this object. Only object
            // properties and adornment are rebuilt from the originals, so changes to those in the
            // clone are made on separate instances.
            ReportObject reportObject = (ReportObject)super.clone();
            reportObject.objectProperties = new ReportObjectProperties (objectProperties);
            reportObject.adornment = new AdornmentProperties(adornment);
            return reportObject;

        }
        catch (CloneNotSupportedException ex)
        {
            logger.error("Failed to clone report object for Live Preview.  Object will be missing from preview.", ex);
            // Callers must accept null here. The failure is only logged.
            return null;
        }
	}
    
	/**
	 * Listener registered with the style set definition while this object has a style.
	 */
	private IStyleSetDefinitionListener styleSetListener;

	/**
	 * Requires a section; with no section getReportDefinition() returns null and this throws.
	 */
	ReportDocument getDocument()
	{
		return getReportDefinition().getDocument();
	}

	private ReportObject()
	{
		// Every construction path creates the xml tag first, with suppression off.
		createXmlTag();
	}

	ReportObject(IReportObjectContainer container)
	{
		this(container, null, null);
	}
    
	ReportObject(IReportObjectContainer container, ReportObjectProperties objectPropertiesToCopy, AdornmentProperties adornmentPropertiesToCopy)
	{
        this();
        // New objects start at the zero position of their container.
        containerRef = ContainerRef.NewContainerRef(container, TwipPoint.ZERO_POSITION);
        
        if (objectPropertiesToCopy == null)
        {
            this.objectProperties = new ReportObjectProperties();
        }
        else
        {
            this.objectProperties = new ReportObjectProperties(objectPropertiesToCopy);
        }
        
        if (adornmentPropertiesToCopy == null)
        {
            this.adornment = new AdornmentProperties();
        }
        else
        {
            this.adornment = new AdornmentProperties(adornmentPropertiesToCopy);
        }
        
        // The constructor gives every object non-null style overrides.
        this.styleOverrides = new StyleOverrides();
    }
    
	public void dispose()
	{
		// Read before containerRef is cleared below. isInGridObject() depends on containerRef, so
		// once it is null this would always be false and super.dispose() would run for grid
		// members too.
		boolean inGridObject = isInGridObject();
		
		// The toBeDeleted notice goes out while connections, properties, adornment and the
		// bookmark are all still set, so listeners can still read them.
		changed(ChangeType.toBeDeleted);
		// connections are to be deleted
		
		for (int i = getNConnections(); i >= 1; --i)
		{
			// Walks from the last connection down, so the indexes not yet visited stay valid even
			// if dispose removes the connection from this list. clear() then drops anything left.
			GuidelineConnection connection = connections.get(i - 1);
			connection.dispose();
		}
		connections.clear();
        
		containerRef = null;
		
		objectProperties = null;
		adornment        = null;
		
		xmlTag           = null;
		
		// This also disposes the current bookmark (see setReportPartBookmark).
		setReportPartBookmark(null);
        
		// Objects inside a grid object are not disposed as named objects.
		if (!inGridObject) super.dispose();
	}

	ContainerRef getContainerRef()
	{
		return containerRef;
	}
    
	void setContainerRef(ContainerRef containerRef)
	{
		this.containerRef = containerRef;
	}
    
    /**
     * Called when this ReportObject is removed from its container.
     */
	boolean removeFromReport()
	{
        // Default is to do nothing.
		// Return true if the operation is successful else return false.
        return true;
	}
    
    boolean isEmbeddedTextObject()
    {
        return false;
    }
    
    /**
     * To allow for more generic processing of subreports, the common boolean status
     * for on-demand subreports is available on each report object instance.
     */
    public boolean isOnDemandSubreport()
    {
        return false;
    }
    
    public boolean isExpandableObject()
    {
        return false;
    }
    
    public boolean isReadOnly()
    {
		// Requires object properties, which are null after dispose().
		return objectProperties.isReadOnly();
    }
    
    public void setIsReadOnly(boolean readOnly)
    {
		objectProperties.setReadOnly(readOnly);
    }
	
    /**
     * Convenience method.
     */
    public IReportDefinition getIReportDefinition()
    {
        final Section section = getSection();
        
        // Null when the object has no section.
        return section == null ? null : section.getReportDefinition();
    }
    
    /**
     * Convenience method.
     */
    public ReportDefinition getReportDefinition()
    {
        return (ReportDefinition)getIReportDefinition();
    }
    
    protected String loadString(String key)
	{
		return ReportDefinitionResources.loadString(key);
	}
    
    /**
     * @return the Section which contains this object, or null if this object
     * has no container.
     */
    public Section getSection()
    {
        return containerRef == null ? null
                                    : containerRef.getSection();
    }
    
    void setSection(Section section)
    {
		// Requires a container; containerRef is not null-checked here.
		containerRef.setSection(section);
    }
	
	/**
	 * @return <CODE>true</CODE> if and only if this <CODE>ReportObject</CODE>
	 * is a member of a <CODE>GridObject</CODE>.
	 */
	public boolean isInGridObject()
	{
		if (containerRef == null) return false;
		return containerRef.isGridObjectContainerRef();
	}
	
	/**
	 * @return the <CODE>GridObject</CODE> of which this
	 * <CODE>ReportObject</CODE> is a member, or <CODE>null</CODE> if this is
	 * <CODE>!isInGridObject()</CODE>.
	 */
	public GridObject getGridObject()
	{
		if (isInGridObject())
		{
			// The cast holds because isInGridObject() checked isGridObjectContainerRef().
			GridObjectContainerRef ref = (GridObjectContainerRef)containerRef;
			return ref.getGridObject();
		}
		return null;
	}
	
	// manage Guidelines
	
	int getNConnections()
	{
		return connections.size();
	}
	
	GuidelineConnection getNthConnection(int index)
	{
		return (GuidelineConnection)connections.get(index);
	}
	
	void addConnection(GuidelineConnection connection)
	{
		connections.add(connection);	
	}
    
    // Does this report object connect to this guideline?
	GuidelineConnection getGuidelineConnection(Guideline guideline)
	{
	    // Searches the guideline's own list, not this object's connections.
	    int nConnections = guideline.getNConnectedObjects();
	    for(int j = 0; j < nConnections; ++j)
	    {
            GuidelineConnection connection = guideline.getNthConnectedObject(j);
            if (connection.getConnectedObject() == this)
            {
                return connection;
            }
        }

		return null;
	}
    
	boolean attachToGuideline(Guideline guideline)
	{
		assert guideline != null;
		
		// fetchYOffsetToBaseline() always returns Integer.MIN_VALUE in this class, so the baseline
		// branch below is never taken.
		TwipRect contentRect = getContentRect();
		int yOffsetToBaseline = fetchYOffsetToBaseline();

		int offset = guideline.getOffsetInSection();

		if (guideline.isVerticalGuideline())
		{
			Connection.XConnectionKind xConnection;
            
			// Only exact matches attach. The order of tests decides ties: for a zero-width object
			// where left == right, leftEdge wins. The centre uses integer division, e.g. left 100
			// and right 301 give 200.
			if (offset == contentRect.left)
				xConnection = Connection.XConnectionKind.leftEdge;
			else if (offset == contentRect.right)
				xConnection = Connection.XConnectionKind.rightEdge;
			else if (offset == (contentRect.left + contentRect.right) / 2)
				xConnection = Connection.XConnectionKind.xCentre;
			else
				return false;
     
			// A vertical guideline fixes only the x connection; the y kind is always yCentre.
			Connection.ConnectionPoint connectionPoint = new Connection.ConnectionPoint(xConnection, Connection.YConnectionKind.yCentre);
			new GuidelineConnection(this, connectionPoint, guideline, 0, 0);
			return true;
		}
		else if (guideline.isHorizontalGuideline())
		{
			// Drawing objects never attach to horizontal guidelines.
			if (this instanceof DrawingObject)
				return false;

            Connection.YConnectionKind yConnection;
			// Integer.MIN_VALUE means there is no baseline. The baseline is tested before the
			// edges, so it wins when it shares an offset with an edge.
			if (yOffsetToBaseline != Integer.MIN_VALUE && 
                offset == contentRect.top + yOffsetToBaseline)
				yConnection = Connection.YConnectionKind.baseline;
			else if (offset == contentRect.top)
				yConnection = Connection.YConnectionKind.topEdge;
			else if (offset == contentRect.bottom)
				yConnection = Connection.YConnectionKind.bottomEdge;
			else if (offset == (contentRect.top + contentRect.bottom) / 2)
				yConnection = Connection.YConnectionKind.yCentre;
			else 
				return false;
                
			Connection.ConnectionPoint connectionPoint = new Connection.ConnectionPoint(Connection.XConnectionKind.xCentre, yConnection);
			new GuidelineConnection(this, connectionPoint, guideline, 0, 0);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	// Re-attaches the object to the guidelines of the horizontal ruler and of
	// its section's vertical ruler that lie at the offsets in the reference.
	boolean attachToGuidelines(Guideline.ReportObjectGuidelineReference reference)
	{
		ReportDefinition rptDef = getReportDefinition();
		// Without a section there is no report definition and nothing is attached.
		if (rptDef == null)	return false;

    	RulerDefinition.Horizontal horizRulerDef = rptDef.getHorizontalRuler();
    	if (horizRulerDef != null)
    	{
    		for(int i = 0; i < horizRulerDef.getNGuidelines(); i++)
    		{
    			Guideline guideline = horizRulerDef.getNthGuideline(i);
    			assert guideline != null;

				int offset = guideline.getOffsetInSection();       
				// The horizontal ruler's guidelines are matched against the x values of the
				// reference.
				if ((offset == reference.left ||	offset == reference.xCentre ||
					 offset == reference.decimalPoint ||	offset == reference.right)
					&& getGuidelineConnection(guideline) == null)
				{
					attachToGuideline(guideline);
				}
    		}
    	}

		Section section = getSection();
		// Reached only after the horizontal pass, so a false result here can still leave
		// horizontal-ruler attachments in place.
		if (section == null) return false;

		RulerDefinition.Vertical vertRulerDef = section.getVertRuler();
    	if (vertRulerDef != null)
    	{
    		for (int i = 0; i < vertRulerDef.getNGuidelines(); i++)
    		{
    			Guideline guideline = vertRulerDef.getNthGuideline(i);
    			assert guideline != null;

				int offset = guideline.getOffsetInSection();       
				// The section's vertical ruler guidelines are matched against the y values of the
				// reference.
				if ((offset == reference.top || offset == reference.yCentre ||
					 offset == reference.baseline || offset == reference.bottom)
					&& getGuidelineConnection(guideline) == null)
				{
					attachToGuideline(guideline);
				}
			}
		}

		return true;
	}
   
	void getGuidelineReference(Guideline.ReportObjectGuidelineReference reference)
	{
    	// gets a reference to the guidelines attached to this ReportObject
        for (int j = 0; j < getNConnections(); j++)
    	{
			Connection connection = getNthConnection(j);
			if (connection.isGuidelineConnection())
            {
        		GuidelineConnection guidelineConnection = (GuidelineConnection) connection;
				Connection.ConnectionPoint connectedPoint = guidelineConnection.getConnectedPoint();

               	Guideline guideline = guidelineConnection.getTargetGuideline();

				int offset = guideline.getOffsetInSection();       
				
				if (guideline.isHorizontalGuideline())
				{
					// Codes follow the case comments: 0 top, 1 bottom, 2 centre, 3 baseline.
					// Fields of the reference with no matching connection are left untouched, so
					// the caller must preset them.
					switch(connectedPoint.getYConnectionKind().value())
					{
					case 0: // top edge
						reference.top = offset;
						break;
						
					case 2: // vertical centre
						reference.yCentre = offset;
						break;
						
					case 1: // bottom edge
						reference.bottom = offset;
						break;
						
					case 3: // baseline
						reference.baseline = offset;
						break;
					// ignore other Y connections

					}
				}
    			else if (guideline.isVerticalGuideline())
				{
					switch (connectedPoint.getXConnectionKind().value())
					{
					case 0: // left edge
						reference.left = offset;
						break;
						
					case 1: // right edge
						reference.right = offset;
						break;
						
					case 2: // horizontal centre
						reference.xCentre = offset;
						break;
					case 3: // decimal point
						reference.decimalPoint = offset;
						break;
					}
				}
			}
		}
		return;
	}
	
	boolean detachFromGuideline(Guideline guideline)
	{
		assert guideline != null;
		
		boolean returnVal = false;
		GuidelineConnection connection = getGuidelineConnection(guideline);
		if (connection != null)
		{
			connection.dispose();
			removeConnection(connection);
			returnVal = true;
		}
		return returnVal;
    }
	
	boolean detachFromGuidelines(Guideline.ReportObjectGuidelineReference reference)
	{
    	// Walks backwards so that the remaining indexes stay valid if a connection is removed
    	// during the loop.
    	for (int i = getNConnections() - 1; i >= 0; i--)
    	{
    		Connection connection = getNthConnection(i);
    		if (connection.isGuidelineConnection())
    		{
    			GuidelineConnection guidelineConnection = (GuidelineConnection)connection;
    			Guideline guideline = guidelineConnection.getTargetGuideline();
    			assert(connection == getGuidelineConnection(guideline));
    			int offset = guideline.getOffsetInSection();
    			if (guideline.isVerticalGuideline())
    			{
                	if (offset == reference.left || offset == reference.xCentre ||
						offset == reference.decimalPoint || offset == reference.right)
                    {
						detachFromGuideline(guideline);
                    }
        		}
        		else if (guideline.isHorizontalGuideline())
				{
                	if (offset == reference.top || offset == reference.yCentre ||
					    offset == reference.baseline || offset == reference.bottom)
                    {
						detachFromGuideline(guideline);
                    }
    			}
    		}
    		// other connections are left as they are.
		}
		return true;
	}
    
	/**
	 * Returns the first horizontal guideline in connection-list order, or null when there is none.
	 */
	HorizontalGuideline getFirstAttachedHorizGuideLine()
	{
		int connectionCount = getNConnections();
		
    	for(int i = 0; i < connectionCount; ++i)
		{
			Connection connection = getNthConnection(i);
			if (connection.isGuidelineConnection())
			{
				GuidelineConnection guidelineConnection = (GuidelineConnection)connection;
    			Guideline guideline = guidelineConnection.getTargetGuideline();
    			assert(connection == getGuidelineConnection(guideline));
    			if (guideline.isHorizontalGuideline()) 
				{
					return (HorizontalGuideline)guideline;
				}  
			}
		}   
		return null;
	}
	
	/**
	 * @return the top left corner of the content rect.
	 */
	public TwipPoint getPosition()
	{
		// An object without a container reports the zero position.
		return containerRef == null ? TwipPoint.ZERO_POSITION 
		                            : containerRef.getPositionInSection();
	}
	
	public void setPosition(TwipPoint position)
	{
		// Requires a container; containerRef is not null-checked here.
		containerRef.setPositionInSection(position);
	}
	
	/**
	 * @return the size of the content rect.
	 */
	public TwipSize getSize()
	{
		return size;
	}
	
	public void setSize(TwipSize size)
	{
		this.size = size;
	}
	
	public TwipRect getContentRect()
	{
		// The content rect excludes adornment (see getFullRect).
		return new TwipRect(getPosition(), getSize());
	}
	
	void setContentRect(TwipRect rect)
	{
		setPosition(rect.getTopLeft());
		setSize(rect.getSize());
	}
	
	private int fetchYOffsetToBaseline()
	{
		// Integer.MIN_VALUE is the "no baseline" marker. getBaselineHeight() then falls back to
		// the height.
		return Integer.MIN_VALUE;
	}
	
	/**
	 * @return the full rectangle occupied by
	 * this <CODE>ReportObject</CODE> in its container, including
	 * <CODE>adornment</CODE> of this <CODE>ReportObject</CODE>.
	 * This method includes reserving space for shadows.
	 */
	public TwipRect getFullRect()
	{
		if (adornment == null)
		{
			// Without adornment the full rect is the content rect.
			return getContentRect();
		}
		
		TwipRect contentRect = new TwipRect(getPosition(), getSize());
		return adornment.calcFullRect(contentRect);
	}
	
	/**
	 * @return the full height of this <CODE>ReportObject</CODE>,
	 * including <CODE>height</CODE> and <CODE>adornment</CODE> of this
	 * <CODE>ReportObject</CODE>. This method includes reserving space for
	 * shadows.
	 */
	public int getFullHeight()
	{
		TwipRect fullRect = getFullRect();
		// Integer.MIN_VALUE stands for "no full rect".
		return fullRect == null ? Integer.MIN_VALUE : fullRect.getHeight();
	}

	/**
	 * @return the full width of this <CODE>ReportObject</CODE>,
	 * including <CODE>width</CODE> and <CODE>adornment</CODE> of this
	 * <CODE>ReportObject</CODE>. This method includes reserving space for
	 * shadows.
	 */
	public int getFullWidth()
	{
		TwipRect fullRect = getFullRect();
		return fullRect == null ? Integer.MIN_VALUE : fullRect.getWidth();
	}

	/**
	 * Currently this will return the height as there is no difference between height and baseline height.
	 * @return the baseline height of this <CODE>ReportObject</CODE>. This is not the full height.
	 */
	int getBaselineHeight()
	{
		int baselineHeight = fetchYOffsetToBaseline();
		if (baselineHeight == Integer.MIN_VALUE) baselineHeight = getHeight();
		return baselineHeight;
	}
	
	/**
	 * @return the height of this <CODE>ReportObject</CODE>.
	 */
	public int getHeight()
	{
		return size.getHeight();
	}
	
	void setHeight(int height)
	{
		// A new TwipSize replaces the old one instead of modifying it, since size may be the
		// shared TwipSize.ZERO_SIZE.
		size = new TwipSize(size.getWidth(), height);
	}

	/**
	 * @return the width of this <CODE>ReportObject</CODE>.
	 */
	public int getWidth()
	{
		return size.getWidth();
	}

	void setWidth(int width)
	{
		size = new TwipSize(width, size.getHeight());
	}

    void setXOffsetInSection(int xOffsetInSection)
    {
    	if (containerRef == null)
        {
    		// With assertions disabled, a missing container makes this a silent no-op.
    		assert false : "containerRef == null";
    		return;
        }
		TwipPoint newPosition = new TwipPoint(xOffsetInSection, containerRef.getYOffsetInSection()); 
		containerRef.setPositionInSection(newPosition);
    }
    
    void setYOffsetInSection(int yOffsetInSection)
    {
    	if (containerRef == null)
        {
    		assert false : "containerRef == null";
    		return;
        }
		TwipPoint newPosition = new TwipPoint(containerRef.getXOffsetInSection(), yOffsetInSection);
		containerRef.setPositionInSection(newPosition);
    }
    
    /**
     * @return the x-offset of this <CODE>ReportObject</CODE> in its container.
     */
    public int getXOffsetInSection()
    {
    	return getPosition().x;
    }
	
    /**
     * @return the y-offset of this <CODE>ReportObject</CODE> in its container.
     */
    public int getYOffsetInSection()
    {
    	return getPosition().y;
	}
	
	/**
	 * @return adornmentSize corresponds to the additional width and height contributed by
	 * the object's frame and shadow, if any.
	 */
	public Margins getAdornmentSize()
	{
		if (adornment == null)
		{
			return Margins.ZERO_MARGINS;
		}
		return adornment.getAdornmentSize();
	}
	
	/**
	 * @return true if and only if a Hyperlink is either defined as a constant value or as a 
	 * unevaluated formula in the Report Object's properties.
	 */
	public boolean hasHyperlink()
	{
		String hyperlinkText = objectProperties.getHyperlinkText();
		// An empty constant counts as no hyperlink, so the formula decides.
		if (hyperlinkText != null && hyperlinkText.length() > 0)
		{
			// Has a constant hyperlink 
			return true;
		}
		return !FormulaUtils.skipEvaluation(objectProperties.getHyperlinkTextFormula());
	}
	
    /**
     * @param propertyId an Enum of type ReportObjectPropertiesEnum,
     * AdornmentPropertiesEnum or
	 * FontColourPropertiesEnum.
     * @return a formula (a FormatFormulaFieldDefinition) which can be used to evaluate the
     * property specified by <CODE>propertyId</CODE>, or null if there is none.
     */
    public FormatFormulaFieldDefinition getFormattingFormula(Enum propertyId)
	{
		// getDeclaringClass() is used rather than getClass() so that enum constants with their own
		// bodies still match. An enum of any other class gives null, and a null propertyId throws.
		if (propertyId.getDeclaringClass() == ReportObjectPropertiesEnum.class)
		{
			return getObjectProperties().getFormattingFormula((ReportObjectPropertiesEnum)propertyId);
		}
		if (propertyId.getDeclaringClass() == AdornmentPropertiesEnum.class)
		{
			return getAdornment().getFormattingFormula ((AdornmentPropertiesEnum)propertyId);
		}
		if (propertyId.getDeclaringClass() == FontColourPropertiesEnum.class)
		{
			FontColourProperties fontColour = getFontColour();
			if (fontColour == null)
			{
				return null;
			}
			else
			{
				return fontColour.getFormattingFormula((FontColourPropertiesEnum)propertyId);
			}
		}
        return null;
    }
    
	public ReportObjectProperties getObjectProperties()
	{
		return objectProperties;
	}
	
	void setObjectProperties(ReportObjectProperties objProperties)
	{
		assert objProperties != null;
		this.objectProperties = objProperties;
		// Each properties object keeps a back-reference to the object being formatted, so it must
		// be set on every replacement.
		objectProperties.setReportObjectBeingFormatted(this);
	}

	public AdornmentProperties getAdornment()
	{
		return adornment;
	}
	
	void setAdornment(AdornmentProperties adornmentProps)
	{
		assert adornmentProps != null;
		this.adornment = adornmentProps;
		adornment.setReportObjectBeingFormatted(this);
	}

	/**
	 * Not supported by this object type.
	 */
	void setFontColour(FontColourProperties fontProps)
	{
		// The base class accepts no font colour. With assertions disabled the call does nothing.
		assert false : "Setting FontColourProperties to " + toString();
	}
		
	public abstract FontColourProperties getFontColour();
    
    /** 
     * Returns the style being used by this object.
     * @return IStyle, or null if this object has no object properties
     */
    public IStyle getStyle()
    {
    	ReportObjectProperties prop = getObjectProperties();
    	if (prop == null) {
    		return null;
    	}
		String styleId = prop.getStyleID();
    	// Styles always resolve through the main report's style set, even for objects in a
    	// subreport. This needs a document, and so a section.
    	return getDocument().getMainReportDocument().getReportDefinition().getStyleSetDefinition().getStyleSet().getStyle(styleId);
    }
    
    public IStyleOverrides getStyleOverrides()
    {
    	return styleOverrides;
    }
    
    public void setStyleOverrides(IStyleOverrides overrides)
    {
    	if (overrides == null) {
    		// Null is replaced with an empty instance, so getStyleOverrides() never returns null
    		// after this call.
    		overrides = new StyleOverrides();
    	}
    	this.styleOverrides = overrides;
    }
    
    private IStyleOverrides styleOverrides;

    /**
	* @param dependencyFieldSet the dependencyFieldSet to modify to add the fields which drive this report object
	 * for a given part of the formatting cycle
	 */
	public void buildDependencyFieldSet(Set<FieldDefinition> dependencyFieldSet, DependencyFieldSetOptions options)
	{
		if (objectProperties != null)
		{
			objectProperties.buildDependencyFieldSet(dependencyFieldSet, options);
		}
		if (adornment != null)
		{
			adornment.buildDependencyFieldSet(dependencyFieldSet, options);
		}
		// An empty bookmark contributes no fields.
		if (reportPartBookmark != null && !reportPartBookmark.isEmpty())
		{
			reportPartBookmark.buildDependencyFieldSet(dependencyFieldSet, options);
		}
	}

	void setupReportPartBookmark()
	{	
		if (reportPartBookmark != null)
		{
			reportPartBookmark.setup();
		}
	}

	void store (V objArchive, ReportDefinition reportDef) throws SaveLoadException, ArchiveException
    {
        // begin nested definition
		objArchive.A (8500, 3072, 4);
		objArchive.storeInt32(size.getWidth ());
		objArchive.storeInt32(size.getHeight());

		super.store(objArchive);

		// load() reads this int back as the body length and discards it.
		objArchive.storeInt32(-1);
        // Write the xmlTagDetails during store
		xmlTag.store(objArchive);
		ReportPartBookmark.Store(objArchive, reportPartBookmark);
		objArchive.storeString  (repositoryObjectURI);
		objArchive.storeInt32	(repositoryObjectVersion);
		objArchive.storeInt32	(rptObjCustomizeFlag);
		objArchive.storeString  (repositoryStyleURI);

		// A missing timestamp is written as the pair -1, -1 so that the date and time slots are
		// always present.
		if (repositoryObjectUpdateTS == null)
		{
			objArchive.storeInt32	(-1);
			objArchive.storeInt32	(-1);
		}
		else
		{
			objArchive.storeInt32	(DateValue.getCRDate(repositoryObjectUpdateTS.getDateValue()));
			objArchive.storeInt32	(TimeValue.getCRTime(repositoryObjectUpdateTS.getTimeValue()));
		}
		
		// Closes the nested block opened at the start of this method.
		objArchive.A();
	}
	
	void load (L objArchive, ReportDefinition reportDef) throws SaveLoadException, ArchiveException
	{
        // begin nested definition
		objArchive.A (8500, 3072, 8001);
		{
		    int width = objArchive.loadInt32();
     		int height = objArchive.loadInt32();
			// Negative stored dimensions are taken as magnitudes, e.g. a stored width of -1440
			// loads as 1440.
			if (width < 0)  width  = -width;
			if (height < 0) height = -height;
            
			size = new TwipSize(width, height);
		}
        
		super.load(objArchive, reportDef.getDocument());

		if (logger.isDebugEnabled()) logger.debug("# Loading " + getName());

		// body length, not used
        objArchive.loadInt32();
		// Each trailing item is read only while F() is positive. Items absent from the archive
		// leave the field defaults: empty URIs, version 0, flag 0 and a null timestamp.
		if (objArchive.F() > 0) xmlTag.load(objArchive);
		if (objArchive.F() > 0) reportPartBookmark = ReportPartBookmark.Load(objArchive, reportDef, this);
		if (objArchive.F() > 0) 
		{
			repositoryObjectURI = objArchive.loadString();
            // Any non-empty repository URI marks the document as using the repositoryObject
            // missing feature.
            if (this.repositoryObjectURI != null && !this.repositoryObjectURI.equals(""))
            {
                reportDef.getDocument().setMissingFeature(MissingFeatureType.repositoryObject, true);
            }
			// Once the URI has been read, the version and the customize flag are read
			// unconditionally. The asserts check this only when assertions are enabled.
			assert objArchive.F() > 0;
			repositoryObjectVersion = objArchive.loadInt32();
			assert objArchive.F() > 0;
			rptObjCustomizeFlag = objArchive.loadInt32();
		}
		if (objArchive.F() > 0)	repositoryStyleURI = objArchive.loadString();

        if (objArchive.F() > 0)
        {
			int crDate = objArchive.loadInt32();
			int crTime = objArchive.loadInt32();
			
			repositoryObjectUpdateTS = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(crDate), TimeValue.fromCRTime(crTime));
		}

		objArchive.A();
	}
	

	static ReportObject Load (L objArchive, ReportDefinition reportDef, IReportObjectContainer container)
    throws SaveLoadException, ArchiveException
	{		
		// Prepare to read the Tag range of the nested data block
		M rangeEntry = new M();

		// Load the Tag for the nested data block.
		rangeEntry = objArchive.A(rangeEntry);
        
		// The tag read above selects the subclass loader that reads the rest of the block. Every
		// case except FieldObject and TextObject casts the container to Section, so other
		// container kinds reach only those two.
		switch (rangeEntry.B)
		{
			case 8501 :
                return FieldObject.Load(objArchive, reportDef, container);

			case 8507 :
                return TextObject.Load(objArchive, reportDef, container);

			case 8505 :
                return SubreportObject.Load(objArchive, reportDef, (Section) container);

			case 8512 :
                return LineObject.Load(objArchive, reportDef, (Section) container);

			case 8514 :
                return BoxObject.Load(objArchive, reportDef, (Section) container);

			case 8527 :
                return CrossTabObject.Load(objArchive, reportDef,  (Section) container);

			case 8517 :
                return OleObject.Load(objArchive, reportDef,  (Section) container);

			case 8524 :
				// Map objects flag the document's mapObject missing feature before they load.
				reportDef.getDocument().setMissingFeature(MissingFeatureType.mapObject, true);
				return MapObject.Load(objArchive, reportDef,  (Section) container);

            case 9102 :
                return VisualizationObject.Load(objArchive, reportDef,  (Section) container);

			case 8519 :
				return BlobFieldObject.Load(objArchive, reportDef, (Section) container);

			default :
				// An unknown tag fails the assert when assertions are on, and always throws
				// SaveLoadException.
				assert(false) : "Unexpected Report Object Type";
                throw new com.dranetor.reports.common.SaveLoadException(
                    "JRC00001415",
                    "",
                    ReportDefinitionResources.getFactory(),
                    "UnexpectedReportObjectType");
        }
    }
    
    void storeObjectMembers (V archive, ReportDefinition reportDef)
    throws com.dranetor.reports.common.SaveLoadException, com.dranetor.reports.common.archive.ArchiveException
    {
		// store the container reference first so that it can be checked on load
		containerRef.store (archive);

        objectProperties.store (archive, reportDef);
        adornment.store (archive, reportDef);
	}
    
	void loadObjectMembers (L archive, ReportDefinition reportDef, Section section)
    throws com.dranetor.reports.common.SaveLoadException, com.dranetor.reports.common.archive.ArchiveException
	{
		// load sectionRef
        
        assert containerRef != null;
        
		ContainerRef externalContainerRef = ContainerRef.Load (archive);
        
        // The existing containerRef is initialized from the loaded one rather than replaced, so
        // the object must already have a container reference, as the constructors create.
        containerRef.initialize (externalContainerRef);
		assert (containerRef.getSection().equals(section)) : "Failed Assert: containerRef.getSection().equals (section)";
            
		objectProperties = ReportObjectProperties.Load (archive, reportDef);
        
		// Load creates new property instances, so the back-reference to this object has to be set
		// again after each load.
		objectProperties.setReportObjectBeingFormatted(this);
		
		adornment = AdornmentProperties.Load (archive, reportDef);
		adornment.setReportObjectBeingFormatted(this);
	}
    
    void setupAfterLoading()
    {
    }

	void removeConnection(Connection finishedWith)
	{
		connections.remove(finishedWith);
	}

	// Objects that can contain other objects override this to return true
	// if sought is one of them.
	boolean containsObject(ReportObject sought)
	{
		return false;
	}

	// This method must be overridden by objects which may contain others.
	// E.g., for TextObject it must return a reference to the embedded object.
	boolean objectToReference(ReportObject objectToExternalise,
							  ReportObjectReference referenceToReturn)
	{
		return false;
	}

	// This method must be overridden by objects which may contain others.
	// E.g., for TextObject it must return a reference to the embedded object.
	ReportObject referenceToObject(ReportObjectReference reference)
	{
		return null;
	}

	// Update bounds to hem the object within its Container.
	// Used for overlap resolution after a resize.
	// Return false if the object should be deleted.
	boolean updateAfterMove()
	{
		return true;
	}

	void setCanGrow(boolean canGrow)
	{
		objectProperties.setCanGrow(canGrow);
	}

	/**
	 * This method must only be called after the report has been at least fully parsed.
	 * @return true if and only if this <CODE>ReportObject</CODE> has any property which
	 * could cause a change in this <CODE>ReportObject</CODE>'s size. 
	 */
	boolean isSizeDependOnFormula()
	{
	    FormatFormulaFieldDefinition keepTogetherFormula
	        = objectProperties.getKeepTogetherFormula();
		FormatFormulaFieldDefinition expandFormula =
			objectProperties.getExpandFormula();
		
		FormatFormulaFieldDefinition deltaWidthFormula =
			objectProperties.getDeltaWidthFormula();

		if (!FormulaUtils.skipEvaluation(keepTogetherFormula)
			|| !FormulaUtils.skipEvaluation(expandFormula)
            || !FormulaUtils.skipEvaluation(deltaWidthFormula))
        {
            return true;
        }
        
        // Assumes adornment is set, which is not the case after dispose().
        if (this.getAdornment().canModifyHeight())
        {
            return true;
        }
        
        // need to check font size and font name formula for 
        // non-TextObject ReportObjects
        if (!(this instanceof TextObject))
        {
            FontColourProperties font = getFontColour();

            if (font != null)
            {
                FormatFormulaFieldDefinition fontSizeFormula = 
                    font.getFontSizeFormula();
		        
                FormatFormulaFieldDefinition fontNameFormula = 
                    font.getFontNameFormula();
		        
                if (!FormulaUtils.skipEvaluation(fontSizeFormula) ||
                    !FormulaUtils.skipEvaluation(fontNameFormula))
                {
                    return true;
                }
            }
        }
        
		return false;
	}
	
	/**
	 * @return <i>true</i> if this is an instance of a
	 * <code>GridObject</code> or of a
	 * <code>SubreportObject</code> or the object's <i>canGrow</i> property is set,
	 * unless the object can never grow.
	 */
	boolean canGrow()
	{
		// neverGrow() overrides everything else: a drawing object never grows, even with canGrow
		// set.
		return 	(this.objectProperties.isCanGrow()  || (this instanceof GridObject) || (this instanceof SubreportObject)) 					
					&& ! neverGrow();			
	}
	
    
    /**
     * If you need to know whether an object can possibly be <I>larger</I> after
     * formatting than it was before, use this. 
     * @return true if this object may grow in height or width due to formatting
     */
    public boolean mayGrow()
    {
        return (this.canGrow() || this.isSizeDependOnFormula());
    }
    
	boolean neverGrow()
	{
		return this instanceof DrawingObject; // drawing objects such as lines and boxes cannot grow
	}

	/**
	 * @return true if ReportObjects can repeat within the horizontal page fields.
	 * Subclasses return false if they cannot repeat within the horizontal page fields.
	 */
	public boolean canRepeatOnHorizontalPages()
	{
		return true;
	}
	
	void removeGuidelineConnections()
	{
		// Walks from the end while disposing, then clears anything left in the list.
		for (int i = getNConnections() - 1; i >= 0; i--)
		{
			GuidelineConnection connection = getNthConnection(i);
			connection.dispose();
		}
		connections.clear();
	}
    
    /**
     * @return true if this object must be formatted when the page is formatted,
     * independently of when and how often the section(s) it overlaps are formatted.
     */
    boolean alwaysFormat()
    {
        // Default is false.
        return false;
    }
    
    boolean canUseSmartPageGeneration()
    {
        // Default is true.
        return true;
    }
    
    boolean mayChangeFormulaState()
    {
        Set dependencies = new HashSet();
		
	    DependencyFieldSetOptions options = new DependencyFieldSetOptions();
	    
	    // Only print-time formulas count, including summary dependencies and formatting formulas.
	    // Any dependency found makes the result true.
	    options.printTimeFormulasOnly = true;
	    options.includeSummaryDependencies = true;
	    options.includeFormattingFormulas = true;
	    
        buildDependencyFieldSet(dependencies, options);
		
		return !dependencies.isEmpty();
    }
	
	public boolean mayChangeLinkingStrategy()
	{
		return true;
	}
	
    public boolean hasSideEffectsOnSharedVariables()
    {
        return (this.objectProperties  != null && this.objectProperties.hasSideEffectsOnSharedVariables())
            || (this.adornment != null && this.adornment.hasSideEffectsOnSharedVariables());
    }
    
	public String getToolTipText()
	{
		// A non-empty constant tool tip wins. Otherwise the value cached during the last
		// formatting pass is returned, which may be null.
		String toolTip = objectProperties == null ? "" : 
			objectProperties.getToolTip();
        if (toolTip == null || toolTip.length() == 0)
        {
            return cachedToolTip;
        }
        else
        {
            return toolTip;
        }
	}
    
    void cacheToolTipText(String textToCache)
    {
        cachedToolTip = textToCache;
    }
    
    /**
     * Discards the formatting information cached during a formatting pass.
     */
    public void discardCachedFormattingInfo()
    {
        cachedToolTip = null;
        // Requires adornment, which is null after dispose().
        adornment.discardCachedMargins();
    }
    
    /**
     * @return true if and only if this <code>ReportObject</code> has any properties 
     * that could depend on any data from the instance of the report currently being run.
     * Subclasses override this method to return true if they have such properties.
     */
    boolean hasInstanceSpecificData()
    {
    	return false;
    }
    
    /**
     * @return true if and only if this object's section is a page header
     * or page footer section.
     */
    boolean hasPrintTimeSpecificData()
    {
        Section section = this.getSection();
        if (section == null) return false;
        return section.isPageHeaderSection() || section.isPageFooterSection();
    }
    
    /**
     * @return true if and only if this object can produce different displays
     * each time a page of the report containing this object gets rendered.
     */
    public boolean hasPageFormattingSpecificData()
    {
        return this.hasPrintTimeSpecificData();
    }
    
    /**
     * Sets up the name for the XmlTag associated with this object based 
     * on the UseUniqueNames setting in the XML format tab, and records the
     * name in the report definition.
     */
    void setupXmlTag()
    {
        String tagName;
        ReportDefinition rptDef = this.getReportDefinition();
        
        // Needs a report definition, a section and an area; none of them are null-checked here.
        if (rptDef.getXMLUseUniqueNames())
        {
            tagName = this.getUniqueTagName();
        }
        else
        {
            tagName = this.getCrystalTagName();
        }
        
        // set the tagName
        this.xmlTag.setTagName(tagName);
        
        // add the tagName just used to the list in the definition class
        rptDef.addXmlTagNameToArray(tagName);
        
        Section section = this.getSection();
        Area area = section.getArea();
        
        // Set the tag based on the object type
        if (section.getSuppressAllChildren() 
            || area.getSuppressAllChildren()
            || this instanceof DrawingObject 
            || this instanceof OleObject
            || this instanceof VisualizationObject
            || this instanceof MapObject)
        {
            // Suppression is only ever switched on here. createXmlTag starts it off.
            this.xmlTag.setXmlTagSuppressedFlag(true);
        }
    }
    
    XmlTag getXmlTag()
    {
        return this.xmlTag;
    }
    
    /**
     * Builds a basic name for a particular type of ReportObject
     */
    String getObjectBaseName()
    {
        if (this instanceof TextObject)     
            return loadString("XML_TEXTOBJ");
        else if (this instanceof SubreportObject)     
            return loadString("XML_SUBREPORTOBJ");
        else if (this instanceof CrossTabObject)      
            return loadString("XML_CROSSTABOBJ");
        else if (this instanceof OleObject)           
            return loadString("XML_OLEOBJ");
        else if (this instanceof FieldObject)         
            return loadString("XML_FIELDOBJ");
        else if (this instanceof VisualizationObject)      
            return loadString("XML_CHARTOBJ");
        else if (this instanceof MapObject)      
            return loadString("XML_MAPOBJ");
        else if (this instanceof LineObject)          
            return loadString("XML_LINEOBJ");
        else if (this instanceof BoxObject)           
            return loadString("XML_BOXOBJ");
        else                                      
            return loadString("XML_REPORTOBJ");
    }
    
    /**
     * Creates a unique tag name for the XML format tab (if in use)
     */
    String getUniqueTagName() 
    {
        return this.getReportDefinition().createUniqueXmlTagName(this.getObjectBaseName(), false);
    }
    
    /**
     * Generates the Crystal Reports-specific XML tag name for a ReportObject
     */
    String getCrystalTagName()
    {
        // Field, line and box objects all fall through to "UnknownObject".
        if (this instanceof TextObject)
            return "FormattedText";
        else if (this instanceof SubreportObject)
            return "FormattedSubreport";
        else if (this instanceof CrossTabObject)
            return "FormattedGrid";
        else if (this instanceof OleObject || this instanceof VisualizationObject ||
                  this instanceof MapObject)
            return "FormattedPicture";
        else
            return "UnknownObject";
    }

    /*
     * Returns true if this object has a non-empty report part bookmark
     * that needs to be evaluated.
     */
    public boolean needEvaluateBookmark()
    {
        ReportPartBookmark bookmark = getReportPartBookmark();
        if (bookmark != null && !bookmark.isEmpty())
        {
			return true;
        }
        return false;
    }

    public ReportPartBookmark getReportPartBookmark()
    {
		return reportPartBookmark;
    }

    void setReportPartBookmark(ReportPartBookmark reportPartBookmark)
    {
		// The previous bookmark is disposed before it is replaced, so this object owns whatever
		// bookmark it holds.
		if (this.reportPartBookmark != null) this.reportPartBookmark.dispose();
		this.reportPartBookmark = reportPartBookmark;
    }

    void createXmlTag()
    {
        xmlTag = new XmlTag();
        this.xmlTag.setXmlTagSuppressedFlag(false);
    }
	
	/**
	 * Report objects are named within their report document.
	 */
    protected INamedObjectManager getNamedObjectManager()
	{
		return getDocument();
	}

    public boolean canCutObject(int situation)
    {
        // The situation argument is ignored; only keepTogether decides.
        boolean keepTogether = getObjectProperties().isKeepTogether();
        return !keepTogether;
    }
    
    
    TwipSize getDefaultSize()
    {
    	// Default implementation. Any object will have specific defaults.    	
    	return TwipSize.ZERO_SIZE;
    }
    

	static boolean Use80BaseNamingConvention()
	{
		return false;
	}

    public void saveContentsIn( IOutputArchive outputArchive )
    throws SaveLoadException, ArchiveException, NotImplementedException
    {
        // Layout: object type, size, properties, adornment, base class data, a presence flag and
        // xml tag, a presence flag and bookmark, customize flag, version, object URI, style URI.
        // loadFrom reads the same order after the factory has consumed the type. The update
        // timestamp is not part of this format, and the flag comes before the version here, unlike
        // in store().
        ReportObjectFactory.StoreReportObjectType( this, outputArchive );

        this.size.saveContentsIn( outputArchive );

        this.objectProperties.saveContentsIn( outputArchive );

        this.adornment.saveContentsIn( outputArchive );

        super.saveContentsIn( outputArchive );

        boolean hasXmlTag = (this.xmlTag != null);
        // A boolean presence marker precedes each optional part so that loadFrom knows whether to
        // read it.
        outputArchive.storeBoolean(hasXmlTag);
        if (hasXmlTag)
        {
            this.xmlTag.saveContentsIn( outputArchive );
        }

        boolean hasReportPartBookmark = (this.reportPartBookmark != null);
        outputArchive.storeBoolean(hasReportPartBookmark);
        if (hasReportPartBookmark)
        {
            this.reportPartBookmark.saveContentsIn( outputArchive );
        }

        outputArchive.storeInt32( this.rptObjCustomizeFlag );
        outputArchive.storeInt32( this.repositoryObjectVersion );
        outputArchive.storeString( this.repositoryObjectURI );
        outputArchive.storeString( this.repositoryStyleURI );
    }

    static ReportObject CreateFrom(
                                  IInputArchive inputArchive,
                                  Section section)
    throws ArchiveException, SaveLoadException
    {
        // The factory reads the type written by StoreReportObjectType and builds the matching
        // subclass. loadFrom then reads the remaining members.
        final ReportObject result = ReportObjectFactory.LoadReportObjectFromType(
                inputArchive,
                section);
        result.loadFrom( inputArchive, section );
        return result;
    }

    /**
     * Returns a copy of the ReportObject.
     * 
     * @param copyThis the object to copy
     * @return the copy.
     */
    public static ReportObject CreateCopy(final ReportObject copyThis)
    {
        if (copyThis == null)
            return null;

        // Copies by writing the object to an archive and reading it back, so the copy gets its own
        // member instances. Anything outside saveContentsIn, such as the repository update
        // timestamp, is not carried over.
        InputStream stream = StoreHelper.store(new StoreHelper.StoreDelegate()
        {
            public void storeTo(IOutputArchive destination) throws SaveLoadException
            {
                copyThis.saveContentsIn(destination);
            }

            public CrystalRuntimeException createException()
            {
                String[] parameters = new String[] { "Cloning Report Object", copyThis.getName() };
                return new GeneralException("JRC00001062", "", ReportDefinitionResources.getFactory(),
                        "ReportModificationError2", parameters);
            }
        });

        IInputArchive archive = new __(stream, 3072);
        try
        {
            return ReportObject.CreateFrom(archive, copyThis.getSection());
        }
        catch (com.dranetor.reports.common.archive.ArchiveException ex)
        {
            // Archive failures give an assertion when enabled, and always a null result, so
            // callers must handle null.
            assert false : "Failed to create a copy of the ReportObject.";
            return null;
        }
        catch (com.dranetor.reports.common.SaveLoadException ex)
        {
            assert false : "Failed to create a copy of the ReportObject.";
            return null;
        }
    }

    void loadFrom( IInputArchive inputArchive, IReportObjectContainer container )
    throws ArchiveException, SaveLoadException
    {
        // Loading always starts with a fresh container reference at the zero position. Size,
        // properties and adornment are replaced with new instances.
        this.containerRef = ContainerRef.NewContainerRef(container, TwipPoint.ZERO_POSITION);
        
        // The container must already belong to a report definition whose field manager is a
        // FieldManager.
        FieldManager fieldManager = (FieldManager) container.getReportDefinition().getFieldManager();
        
        
        this.size = TwipSize.LoadFrom(inputArchive);

        this.objectProperties = new ReportObjectProperties();
        this.objectProperties.loadFrom(inputArchive, fieldManager);

        this.adornment = new AdornmentProperties();
        this.adornment.loadFrom(inputArchive, fieldManager);

        super.loadFrom(inputArchive);

        boolean xmlTagPresent = inputArchive.loadBoolean();
        // Without a stored xml tag, the object keeps the tag created by its constructor.
        if (xmlTagPresent)
        {
            this.xmlTag = new XmlTag();
            this.xmlTag.loadFrom( inputArchive );
        }

        boolean reportPartBookmarkPresent = inputArchive.loadBoolean();
        if (reportPartBookmarkPresent)
            this.reportPartBookmark = ReportPartBookmark.LoadFrom( inputArchive, this );

        this.rptObjCustomizeFlag = inputArchive.loadInt32();
        this.repositoryObjectVersion = inputArchive.loadInt32();

        // Repository data
        this.repositoryObjectURI = inputArchive.loadString();
        this.repositoryStyleURI = inputArchive.loadString();
    }

    /**
     * Useful for debugging
     */
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("ReportObject:");
        // Grid members are not enlisted by name (see enlist), so they are described by their
        // reference instead.
        if (isInGridObject())
        {
            builder.append("<reportObjectReference=");
            final ReportDefinition rptDef = getReportDefinition();
            if(rptDef == null)
            {
                builder.append("null");
            }
            else
            {
                final ReportObjectReference rptRef = rptDef.objectToReference(this);
                if(rptRef == null)
                {
                    builder.append("null");
                }
                else
                {
                    builder.append(rptRef.toString());
                }
            }
        }
        else
        {
            builder.append("<name=");
            builder.append(getName());
        }
        builder.append(">");
        
        return builder.toString();
    }
	
	public TwipPoint getPositionRelativeToContainer()
	{
		if (getContainerRef() != null)
		{
			return containerRef.getPositionRelativeToContainer ();
		}
		
		return TwipPoint.ZERO_POSITION;
	}
	
	/**
	 * @return the URI of this <code>ReportObject</code> in the BOE Enterprise Repository.
	 */
	public String getRepositoryObjectURI()
	{
		return repositoryObjectURI;
	}
     
     
	/**
	 * @return The timestamp of the last update of this <code>ReportObject</code> on the Repository.
	 * Used for determining whether an object in a report is out of date compared with
	 * the version in the Repository.
	 */
	public DateTimeValue getRepositoryObjectUpdateTS()
	{
		return repositoryObjectUpdateTS;
	}
    
	void setRepositoryObjectURI(String objectURI)
	{
		repositoryObjectURI = objectURI;
	}
	
	void setRepositoryObjectUpdateTS(DateTimeValue timeStamp)
	{
		repositoryObjectUpdateTS = timeStamp;
	}
	
    /**
	 * @return true if this <code>ReportObject</code> is a BOE Repository object
	 */
	public boolean isRepositoryObject()
	{
		if (repositoryObjectURI == null || repositoryObjectURI.length() == 0)
			return false;
		else
			return true;
	}
    
	/**
	 * @return a name for this <code>ReportObject</code> that can be used
	 * as a key in the BOE Object Manager when inserted into the Enterprise Repository.
	 * If the name is not accepted by checkName(), a number is appended to get a unique name. 
     * The derived name starts with RO_ with any invalid characters set to "_"
	 */

	public String getRepositoryName(String roName)
	{
		// Example: with roName "Total", the name "RO_Total" is tried first, then "RO_Total_2",
		// then "RO_Total_3", until checkName() accepts one. A null roName yields "RO_null".
		StringBuilder roNameBld = new StringBuilder(repository_name_prefix + roName);

		for (int i = 0; i < roNameBld.length(); i++)
		{
			char c = roNameBld.charAt(i);

			if (!IsValidChar(c))
			{
				roNameBld.setCharAt(i, '_');
			}
		}

		long suffix = 2L;
		String name = roNameBld.toString(), candidateName = name;

		// The name is suffixed with 2, 3, ... until checkName() accepts it.
		while (!checkName(candidateName) && suffix < Long.MAX_VALUE)
		{
			candidateName = name + "_" + suffix++;
		}

		// null is returned only when the suffix has run up to Long.MAX_VALUE.
		return suffix== Long.MAX_VALUE ? null : candidateName;
	}

	protected boolean delist()
    {
		// Grid members never enter the named-object manager, so enlist and delist report success
		// without it. This matches dispose() skipping super.dispose() for them.
		if (this.isInGridObject())
            return true;
        return super.delist();
    }

    protected boolean enlist(INamedObjectManager namedObjectManager)
    {
		if (this.isInGridObject())
            return true;
        return super.enlist(namedObjectManager);
    }

    /**
     * Clears the report part bookmark unless the HyperlinkType is a report
     * object or drilldown link. If the HyperlinkType is "reportObject", the
     * bookmark's report URI decides whether the type becomes "relative report
     * object" or "absolute report object". An undefined hyperlink gets its
     * text and formula cleared.
     */
    void validateHyperLink()
    {
        HyperlinkType hyperLinkType = objectProperties.getHyperlinkType();
        // The bookmark is kept only for the report-object hyperlink types and drilldown.
        if (hyperLinkType != HyperlinkType.reportObject
            && hyperLinkType != HyperlinkType.reportObjectDisabled
            && hyperLinkType != HyperlinkType.reportObjectAbsolute
            && hyperLinkType != HyperlinkType.reportObjectRelative
            && hyperLinkType != HyperlinkType.drilldown)
        {
            setReportPartBookmark(null); 
        }
        
        // hyperLinkType holds the value read at the start, so later tests do not see the change
        // made here. A URI that is neither relative nor absolute leaves the type as reportObject.
        if (hyperLinkType == HyperlinkType.reportObject)
        {
            ReportPartBookmark bookmark = getReportPartBookmark();
            if (bookmark != null)
            {
                String reportURI = bookmark.getReportURI();
            
            	if (reportURI != null && CEURIUtil.IsRelativeHyperLink(reportURI))
            	{
                	objectProperties.setHyperlinkType(HyperlinkType.reportObjectRelative);
            	}
            	else if (reportURI != null && CEURIUtil.IsAbsoluteHyperLink(reportURI))
            	{
                	objectProperties.setHyperlinkType(HyperlinkType.reportObjectAbsolute);
            	}
            }
        }
        
        if (hyperLinkType == HyperlinkType.undefined)
        {
            // An undefined hyperlink keeps neither constant text nor a formula.
            objectProperties.setHyperlinkText("");
            objectProperties.setHyperlinkTextFormula(null);
        }
    }
    
    /**
     * This should be called any time this ReportObject's style changes.
     */
    public final void styleChanged()
    {
    	styleChanged(false);
    }
    
	/**
	 * This should be called any time this ReportObject's style changes.  We
	 * (re)listen for style changes and hand a new style provider to the
	 * format properties.
	 */
	public final void styleChanged(boolean inheritStylePropertiesApplied)
	{
		ReportObjectProperties props = this.getObjectProperties();
		// A null or empty style ID stops listening.
		String objectStyleID = props == null ? null : props.getStyleID();
		
		// (Re)listen for style changes for this object.
		listenForStyleChanges(objectStyleID);
		
		// Now notify our format properties that we have a new style.
		applyStyleProviderToFormatProperties(new StyleProvider() {
			// The provider asks this object each time rather than holding a style, so it reflects
			// the current style ID.
			public IStyle getStyle()
			{
				return ReportObject.this.getStyle();
			}
			public IStyleOverrides getStyleOverrides()
			{
				return ReportObject.this.getStyleOverrides();
			}
		},inheritStylePropertiesApplied);
	}
	
	/**
	 * If objectStyleID is non-empty, register a listener with the main
	 * report's <code>StyleSetDefinition</code> if we aren't listening already.
	 * Otherwise stop listening and drop our listener object if we have one.
	 * 
	 * @param objectStyleID the style ID of this object.
	 */
	private void listenForStyleChanges(String objectStyleID)
	{
		// Needs a main report document with a style set definition, even when the style ID is
		// empty.
		StyleSetDefinition styleSet = 
            getDocument().getMainReportDocument().getReportDefinition().getStyleSetDefinition();
		
		// If we have a style...
		if (objectStyleID != null && objectStyleID.length() != 0)
		{
			// If we aren't listening...
			if (styleSetListener == null)
			{
				// Register a new style listener with the style set definition.
				styleSetListener = new IStyleSetDefinitionListener() {
					public String getStyleID()
					{
						// The style ID is read when asked, not captured at registration.
						ReportObjectProperties props = ReportObject.this.getObjectProperties();
						return props == null ? null : props.getStyleID();
					}
					public void styleChanged()
					{
						ReportObject.this.styleChanged();
					}
				};
				styleSet.addListener(styleSetListener);
			}
		}
		// Else if we are listening...
		else if (styleSetListener != null)
		{
			// De-register our listener from the source, and clear out our
			// listener object that could possibly confuse a second listen.
			styleSet.removeListener(styleSetListener);
			// Cleared so that a later non-empty style ID registers a fresh listener.
			styleSetListener = null;
		}

	}
    
	/**
	 * Apply the given {@link StyleProvider} to the AdornmentProperties and
	 * FontColourProperties of this object.<p>
	 * Subclasses such as <code>FieldObject</code> can override to pass the
	 * <code>StyleProvider</code> to their own format properties too.
	 * 
	 * @param provider a <code>StyleProvider</code>.
	 */
	void applyStyleProviderToFormatProperties(StyleProvider provider, boolean styleChanged)
	{
		FontColourProperties fontColour = this.getFontColour();
		if (fontColour != null)
		{
			fontColour.setStyleProvider(provider);
		}
		// This local shadows the field of the same name.
		AdornmentProperties adornment = this.getAdornment();
		if (adornment != null)
		{
			adornment.setStyleProvider(provider);
		}
	}

}
