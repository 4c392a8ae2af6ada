package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.URLUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.enterpriserepository.CEURIUtil;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatPropertiesEncapsulater;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.GraphicObject;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.MapObject;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportPartBookmark;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.HyperlinkType;

import java.util.List;

/**
 * <p>
 * Represents a formatted report object.
 * This class and its subclasses are used to represent the formatted version of a
 * {@link com.dranetor.reports.reportdefinition.ReportObject}.
 * </p>
 */
public abstract class FormattedReportObject extends FormattedObject
                                            implements IFormattedReportObject, Cloneable {

    /**
     * Builds the formatted subclass matching the report object's runtime type; the order of
     * instanceof checks decides which branch a subtype takes.
     */
    public static FormattedReportObject create(FormattedObjectState objState,
                                               FormattedObjectState extentState,
                                               ReportObject reportObject,
                                               IRow row,
                                               DataPosition position) {

        FormattedReportObject result = null;
        // The formatted objects are built from the context resolved for this row; its subclass
        // follows the object's type as ObjectFormattingProperties' does.
        FormattingContext objectFormattingProperties =
            FormattingContext.create(reportObject, row);

        if (reportObject instanceof FieldObject) {
            result = FormattedFieldFactory.create(objState, extentState, (FieldObject)reportObject, row,
                (FormattingContext.FormattingContextStyle)objectFormattingProperties);
        } else if (reportObject instanceof TextObject) {
            result = new FormattedTextObject(objState, extentState, (TextObject)reportObject, objectFormattingProperties);
        } else if (reportObject instanceof SubreportObject) {
            // only on-demand subreports can be formatted here
            SubreportObject subreportObject = (SubreportObject) reportObject;
            // Subreports that are not on demand are rejected with IllegalArgumentException.
            if (subreportObject.isOnDemand()) {
                result = new FormattedOnDemandSubreportObject(objState, extentState, (SubreportObject)reportObject,
                    (FormattingContext.SubreportObjectProperties)objectFormattingProperties);
            } else {
                throw new IllegalArgumentException();
            }
        } else if (reportObject instanceof VisualizationObject) {
            result = new FormattedVisualizationObject(objState, extentState, (VisualizationObject)reportObject, objectFormattingProperties);
        } else if (reportObject instanceof OleObject) {
            result = new FormattedOleObject(objState, extentState, (OleObject)reportObject, objectFormattingProperties);
        } else if (reportObject instanceof BlobFieldObject) {
            result = new FormattedBlobFieldObject(objState, extentState, (BlobFieldObject)reportObject, row,
                objectFormattingProperties);
            ((FormattedBlobFieldObject)result).setDataPosition(position);
        } else if (reportObject instanceof CrossTabObject) {
            result = new FormattedCrossTabObject(objState, extentState, (CrossTabObject)reportObject, objectFormattingProperties);
        } else if (reportObject instanceof MapObject) {
            MapObject mapObj = (MapObject)reportObject;
            result = new FormattedMapObject(objState, extentState, mapObj, objectFormattingProperties);
        } else if (reportObject instanceof FlashObject) {
            result = new FormattedFlashObject(objState, extentState, (FlashObject)reportObject, objectFormattingProperties);
        } else {
            // Any report object type not listed is rejected with UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }
        // Set for every result, so the blob field's earlier setDataPosition is followed by the
        // same value here.
        result.dataPosition = position;

        return result;
    }

    protected FormattedReportObject (final FormattedObjectState objState,
                            final FormattedObjectState extentState,
                            final ReportObject reportObject,
                            final ObjectFormattingProperties fomattingProperties) {
        super(objState, extentState);
        this.reportObject = reportObject;
        // Properties are captured once at construction; later changes to the formatting properties
        // object are not read.
        this.adornmentProperties = fomattingProperties.getAdornmentProperties();
        this.reportObjectProperties = fomattingProperties.getObjectProperties();
        this.reportPartBookmark = fomattingProperties.getBookmark();
    }

    /**
     * Same as above, from the formatting context that the subclasses are built with.
     */
    protected FormattedReportObject (final FormattedObjectState objState,
                            final FormattedObjectState extentState,
                            final ReportObject reportObject,
                            final FormattingContext context) {
        super(objState, extentState);
        this.reportObject = reportObject;
        this.adornmentProperties = context.getAdornment();
        this.reportObjectProperties = context.getObjectProperties();
        this.reportPartBookmark = context.getBookmark();
    }

    /**
     * Overrides Object.clone
     *
     * @return a seperate object with the same state values
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * String representation of object.
     *
     * @return String representation
     */
    @Override
    public String toString() {
        return "Formatted report object ("
            + reportObject.getName() +
            ")";
    }

    /**
     * Return whether this object has a height or width modifier.
     *
     * @return true if it has
     */
    public boolean hasSizeModifiers() {
        // Modifiers are truncated to int, so values between -1 and 1 count as no modifier.
        return ((int)reportObjectProperties.getDeltaX()!=0) ||
               ((int)reportObjectProperties.getDeltaWidth()!=0 );
    }

    /**
     * Only the width modifier is applied; height stays the default. Example: width 1000 with
     * modifier -1500 gives -500, clamped to 0.
     */
    private TwipSize getAdjustedSize() {
        TwipSize defaultSize = reportObject.getSize( );
        int width = (int)reportObjectProperties.getDeltaWidth();  // width modifier
        if (width != 0) {
            width += defaultSize.cx;
            if ( width < 0 )
                width = 0;
            return new TwipSize( width, defaultSize.cy );
        }
        return defaultSize;
    }

    /**
     * Loads the formatted object from the given row of data.
     *
     * @param dataRow The data row to load data from
     */
    @Override
    public void format( IRow dataRow, boolean first,
                      List<ReportObject> preloadedObjects,
                      TwipSize maximumFormattingSpace )
        throws GeneralException
    {
        // With no limit the object is formatted at its adjusted size; otherwise at the given
        // maximum space.
        if ( maximumFormattingSpace == null ) {
            setSize(getAdjustedSize());
        }
        else {
            setSize(maximumFormattingSpace);
        }
        super.format(dataRow, first, preloadedObjects, maximumFormattingSpace);
    }

    void applyOffset(int yOffset, boolean b) {
        // intentionally empty
    }

    protected boolean usesGraphicBehaviour() {
        return (isGraphicLike(reportObject));
    }

    /**
     * <p>Check whether the specified report object is a graphic-like object.<br/>
     * </p>
     * @param reportObject report object to check
     * @return true=graphic-like, false=otherwise
     */
    public static boolean isGraphicLike(ReportObject reportObject) {
        return (reportObject instanceof GraphicObject
            || reportObject instanceof VisualizationObject
            || reportObject instanceof SubreportObject
            || reportObject instanceof GridObject
            );
    }


    /**
     * String representation of object
     *
     * @return String representation
     */
    public String getObjectName() {
        return reportObject.getName();
    }


    /**
     * <p>
     * Return the report object<br>
     * </p>
     *
     * @return report object
     */
    final public Object getReportObject() {
        return reportObject;
    }


    /**
     * A report object has its own flag.  Getter.
     */
    public boolean hasFlagSet() {
        return (reportObjectProperties.isFlagSet());
    }


    /**
     * Whether the object properties are valid.
     * Getter.
     */
    public boolean hasValidProperties() {
        // Missing properties count as valid.
        if ( reportObjectProperties == null )
            return(true);
        return(reportObjectProperties.isValid());
    }


    public boolean isSpecialOne() {
        return false;
    }


    public boolean isSpecialTwo() {
        return false;
    }


    public boolean isSpecialThree() {
        return false;
    }


    public boolean isSpecialFour() {
        return false;
    }


    /**
     * Unlike the other flags, this one throws unless a subclass overrides it.
     */
    public boolean isSpecialFive() {
       throw new UnsupportedOperationException();
    }


    public boolean isSpecialSix() {
        return false;
    }


    /**
     * returns the textual representation of the formatted object
     *
     * @return String representation
     */
    public String getText() {
        // a null reportobjectproperties gives an empty text

        if (reportObjectProperties == null) {
            return "";
        } else {
            String text = reportObjectProperties.getOverriddenText();
            return (text == null) ? "" : text;
        }
    }


    /**
     * Gets the hyperlink contained by this object.
     */
    public String getHyperlink() {
        final ReportObjectProperties objProps = getReportObjectProperties();
        if (objProps == null) {
            return ("");
        } else {
            String uriStr = objProps.getHyperlinkText();
            // Invalid URLs are written out as empty strings rather than passed on.
            if (!URLUtil.isValidURL(uriStr)) {
                uriStr = "";
            }
            return (uriStr);
        }
    }


    /**
     * Gets the tooltip text of this object, from its report object properties.
     */
    public String getToolTipText() {
        final ReportObjectProperties objProps = getReportObjectProperties();
        return objProps == null ? "" : objProps.getToolTip();
    }


    /**
     * Gets the rotation of this object, from its report object properties.
     */
    public int getObjectRotation() {
        final ReportObjectProperties objProps = getReportObjectProperties();
        return objProps == null ? 0 : objProps.getRotation();
    }


    /**
     * <p>
     * Whether the object is closed, taken from the object properties if there are any.
     * </p>
     */
    @Override
    protected boolean treatsEdgesAsClosed()
    {
        boolean result = false;
        if (reportObjectProperties == null) {
            result = super.treatsEdgesAsClosed();
        } else {
            result = reportObjectProperties.isCloseBorder();
        }
        return result;
    }


    @Override
    public AdornmentProperties getAdornmentProperties() {
        return adornmentProperties;
    }


    /**
     * <p>
     * Add or overwrite the adornments properties<br>
     * </p>
     *
     * @param ap the adornment properties to set
     */
    void setAdornmentProperties(AdornmentProperties ap) {
        adornmentProperties = ap;
    }


    /**
     * <p>
     * Returns the margins on the sides where the object is closed
     * </p>
     *
     * @return Margins object
     */
    @Override
    public Margins getClosedMargins() {
        Margins margins = getAdornmentMargins();
        // Unclosed objects keep only margins on closed sides. Example: margins 10 on all sides,
        // closed only at top, gives top 10 and others 0.
        if (!reportObjectProperties.isCloseBorder()) {
            if (margins.hasNonZeroMargins()) {
                if ((isClosedAtTop()) &&
                    (isClosedAtBottom()) &&
                    (isClosedAtLeft()) &&
                    (isClosedAtRight())) {
                   return margins;
                } else {
                    int top=0, bottom=0, left=0, right=0;
                    if (isClosedAtTop()) {
                        top = margins.getTop();
                    }
                    if (isClosedAtBottom()) {
                        bottom = margins.getBottom();
                    }
                    if (isClosedAtLeft()) {
                        left = margins.getLeft();
                    }
                    if (isClosedAtRight()) {
                        right = margins.getRight();
                    }
                    return new Margins(left, right, top, bottom);
                }
            }
            else {
                return margins;
            }
        }
        return margins;
    }


    /**
     * <p>
     * Return report object properties<br>
     * </p>
     *
     * @return the report object properties
     */
    public ReportObjectProperties getReportObjectProperties() {
        return reportObjectProperties;
    }

    /**
     * The data context of the report part bookmark this object was formatted with, or an empty
     * string when it has no bookmark or no data context.
     */
    public String getDataContext() {
        if (reportPartBookmark == null || reportPartBookmark.getDataContext() == null) {
            return "";
        }
        return reportPartBookmark.getDataContext();
    }


    /**
     * Serialise the report properties into the encap info
     */
    @Override
    public void prepare( EncapsulationInfo encapInfo )
        throws EncapsulationException {

        super.prepare(encapInfo);

        if (reportObjectProperties != null)
            encapInfo.addReportObjectProperties(reportObjectProperties);

        // The CSS class goes into the string table (record 14 stores its index) only when
        // exporting data and properties exist.
        if (encapInfo.isExportData() && reportObjectProperties != null )
            encapInfo.addString(reportObjectProperties.getCssClass());

        // We want the report object put into the encapinfo from here
        encapsulateReportObject(encapInfo);

    }

    /**
     * Add the ReportObject to the encapInfo.
     * @param encapInfo
     */
    protected void encapsulateReportObject(EncapsulationInfo encapInfo) {
        if (reportObject != null)
            encapInfo.addReportObject(reportObject);

    }


    /**
     * Determine whether this object's hyperlink is a linked hyperlink.
     *
     * @return whether the object is linked version of hyperlink.
     */
    private boolean isHyperlinkLinked() {
        boolean isLinked = false;

        // Without a non-empty bookmark, or a document that allows linked hyperlinks, the link is
        // never linked.
        ReportPartBookmark rpb = reportObject.getBookmark();
        if (rpb != null && !rpb.isEmpty()) {
            IReportDefinition rd = reportObject.getReportDefinition();
            ReportDocument reportDocument = rd.getReportDocument();
            if (reportDocument != null && reportDocument.allowsLinkedHyperlinks()) {
                HyperlinkType linkType = reportObject.getObjectProperties().getHyperlinkType();

                // Managed reports accept absolute and relative object links; others link only for
                // the plain report-object type.
                if (rd.isManagedReport()) {
                    if (linkType == HyperlinkType.reportObjectAbsolute
                        || linkType == HyperlinkType.reportObjectRelative) {

                        isLinked = true;
                    } else if (linkType == HyperlinkType.reportObject) {
                        // linked if there is no URL
                        // or the URL is an absolute or relative hyperlink
                        String linkURL = rpb.getReportUri();
                        if (linkURL == null
                            || linkURL.length() == 0
                            || CEURIUtil.isCecuid(linkURL)
                            || CEURIUtil.isCeruid(linkURL)) {

                            isLinked = true;
                        }
                    }
                } else {
                    // linked if target is a report object
                    isLinked = (
                        linkType.intValue() == HyperlinkType.reportObject.intValue());
                }
            }
        }
        return isLinked;
    }

    /**
     * <p>
     * Encapsulate a report object for output<br>
     * </p>
     *
     * @param encapInfo data to track related objects during encapsulation
     * @param ar the archive to store the data to
     */
    @Override
    public void encapsulate( EncapsulationInfo encapInfo,
                             ITslvOutputRecordArchive ar )
            throws EncapsulationException,
        ArchiveException {

        //   Fill in some flags that will move between obejct strctures
        int generalFlags = 0;
        // Bit 1 marks open at top, bit 2 open at bottom; readers rely on these bit values.
        if (!isClosedAtTop())
            generalFlags |= 1;
        if (!isClosedAtBottom())
            generalFlags |= 2;

        boolean sizeChanged = false;
        TwipPoint position = TwipPoint.ZERO_POSITION.addOffset(getEncapsulationSize(encapInfo));
        TwipSize size = getCurrentSize(encapInfo);

        int reportObjLeft = reportObject.getX();
        int reportObjTop = reportObject.getY();
        int reportObjWidth = reportObject.getWidth();
        int reportObjHeight = reportObject.getHeight();
        // Bit 4 marks a position or size differing from the report definition, and then position
        // and size follow the indices.
        if ( position.x != reportObjLeft ||
             position.y != reportObjTop  ||
             size.getWidth()  != reportObjWidth  ||
             size.getHeight() != reportObjHeight ) {

            // position or size differs from the report object
            generalFlags |= 4;
            sizeChanged = true;
        }

        // Bit 8 is always set.
        generalFlags |= 8;

        boolean hyperlinked = reportObject.hasHyperlink();
        if (hyperlinked) {
            if (isHyperlinkLinked()) {
                // Bit 0x10 marks a linked hyperlink, bit 0x20 a drilldown.
                generalFlags |= 0x10;
            }
            if (reportObject.getObjectProperties().getHyperlinkType() == HyperlinkType.drilldown) {
                generalFlags |= 0x20;
            }
        }
        ar.storeInt8u(generalFlags);


        // object proeperties come next
        int objIndex = encapInfo.getReportObjectPropertiesIndex(getReportObjectProperties());

        // Index lookup needs prepare to have registered these properties first.
        assert(objIndex != -1) : "Object properties not found in encapInfo";

        ar.storeInt16Compressed(objIndex);

        // border index next
        encapsulateAdornment(encapInfo, ar);

        // the next is the report object ID followed by some location data
        assert(getReportObject() instanceof ReportObject);
        objIndex = encapInfo.getReportObjectIndex((ReportObject)getReportObject());

        assert(objIndex != -1) : "Report object not found in encapInfo";
        ar.storeInt16Compressed(objIndex);


        if (sizeChanged) {
            try {
                // a negative top is clipped to zero and taken off the height

               int positionX = position.x;
               int positionY = position.y;
               int diffY = 0;
               // Example: top -200 with height 500 stores top 0 and height 300; height is clamped
               // at 0.
               if (position.y <= 0)
               {
                   diffY = position.y;
                   positionY = 0;
               }

               TwipPoint tPosition = new TwipPoint(positionX, positionY);
               tPosition.store(ar);

               int sizeHeight = size.getHeight() + diffY;
               if (sizeHeight < 0)
                   sizeHeight = 0;

               TwipSize tSize = new TwipSize( size.getWidth(), sizeHeight);
               tSize.store(ar);


            } catch (SaveLoadException ex) {
                FormatExceptionLogger.logException(ex);
                throw new EncapsulationException("JRC00002182", "", ex);
            }
        }
    }


    /**
     * Get the encapsulation offset of the object
     *
     * @param encapInfo details for encapsulation
     */
    protected TwipSize getEncapsulationSize( EncapsulationInfo encapInfo ) {
        return encapInfo.getOffset();
    }


    /**
     * Get the current size of the object
     *
     * @param encapInfo details for encapsulation
     */
     protected TwipSize getCurrentSize( EncapsulationInfo encapInfo ) {
         return getSize();
     }


    /**
     * A utility method to add the text to the archive
     *
     * @param ar archive
     */
    void storeText(ITslvOutputRecordArchive ar)
            throws ArchiveException {
        String text = getText();
        if (text == null) {
            text = "";
        }
        ar.storeString(text);

    }


    /**
     * A utility method to add the format properties to the archive
     *
     * @param encInfo encapInfo data to track objects
     * @param ar archive to add the data to
     */
    protected void encapsulateFormatProperties(
                                        EncapsulationInfo encInfo,
                                        ITslvOutputRecordArchive ar)
            throws ArchiveException
    {
        // do nothing if not hyperlinked
        if (!reportObject.hasBookmark() || !reportObject.hasHyperlink() || !isHyperlinkLinked()) {
            // The bookmark is written only for an object that has one and a linked hyperlink
            // (flag 0x10), as the page reader reads it only then (website and e-mail links have none).
            return;
        }
        FormatPropertiesEncapsulater.encapsulateBookmark(reportPartBookmark, encInfo, ar);
    }


    /**
     * Encapsulates the adornment properties
     *
     * @param encapInfo Encapsulation information to track encapsulated objects
     * @param ar the archive to add the adornment properties to
     */
    protected void encapsulateAdornment( EncapsulationInfo encapInfo,
                                          ITslvOutputRecordArchive ar )
        throws ArchiveException
    {
        int objIndex = encapInfo.getAdornmentIndex(getAdornmentProperties());

        assert (objIndex != -1) : "Adornment not found in encapInfo";

        ar.storeInt16Compressed(objIndex);
    }

    public DataPosition getDataPosition(boolean empty) {
        // An undefined position is returned as null unless the caller asks for empty positions.
        return (empty || !dataPosition.isUndefined()) ? dataPosition : null;
    }


    /**
     * Sets the data position the object was formatted at.
     */
    void setDataPosition(DataPosition position) {
        this.dataPosition = position;
    }


    /**
     * An object may be split across pages unless its properties keep it together.
     */
    public boolean isSplittable() {
        return reportObjectProperties != null && !reportObjectProperties.isKeepObjectTogether();
    }


    public DataPosition getPosition(boolean empty) {
        return getDataPosition(empty);
    }


    public DataPosition getCurrentDataPosition(boolean empty) {
        return getDataPosition(empty);
    }


    public int getFormatKind() {
        return reportObject.getObjectProperties().getCustomizeFlags();
    }

    protected DataPosition dataPosition = DataPosition.UNDEFINED;

    /**
     * Horizontal page (1-based) the object lies on within its report, set by the enclosing
     * container's layout update; an existing value is replaced only when a renewal is asked for.
     */
    private int pageIndex = 0;

    public void setPageIndex(int pageIndex, boolean renew)
    {
        if (renew || this.pageIndex == 0)
        {
            this.pageIndex = pageIndex;
        }
    }

    protected AdornmentProperties adornmentProperties = null;
    private ReportObjectProperties reportObjectProperties = null;
    private ReportPartBookmark reportPartBookmark = null;


    protected ReportObject reportObject = null;

    /**
     * <p>
     * Returns true if this formatted object has an horizontal tight adornment<br>
     * and is not justified
     * </p>
     *
     * @return true if horizontal tight adornment
     */
    final boolean isTightHorizontalAdornment() {
        AdornmentProperties ap = getAdornmentProperties();
        // Justified text never counts as tight horizontally.
        return ap != null && ap.isTightHorizontal() && getAlignment() != AlignmentType.justified;
    }


    /**
     * Whether the object can be suppressed; drawing objects say no.
     */
    public boolean isSuppressible() {
        return true;
    }

    /**
     * Whether the object is laid out as text; false unless a subclass says otherwise.
     */
    public boolean isFormattedAsText() {
        return false;
    }

    /**
     * Whether the object draws an adornment of its own (it has adornment properties).
     */
    public boolean hasOwnAdornment() {
        return getAdornmentProperties() != null;
    }

    /**
     * return the extra width of the object
     */
    double getExtraWidth() {
        return 0.0D;
    }

    public AlignmentType getAlignment() {
        AlignmentType alignment;
        if (null == reportObjectProperties) {
            // Falls back to the definition's own properties when no formatted properties exist.
            alignment = reportObject.getObjectProperties().getHorAlignment();
        } else {
            alignment = reportObjectProperties.getHorAlignment();
        }
        return alignment;
    }


    /**
     * Tells whether the object is enabled or not.
     */
    public boolean isEnabled() {
        return visible;
    }

    boolean visible = true;

    boolean finished = false;

    @Override
    public boolean isFinished()
    {
        return finished;
    }
}
