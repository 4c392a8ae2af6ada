/*
 * Models one formatted report section: its sizes, its suppression state and formula, and the
 * report objects placed in it. After initialize binds a FormatSection, getContainedObject builds a
 * model for each child on first request and caches it by index. It picks a pooled adapter by the
 * formatter object's class and, for plain fields, by the value type code. release walks that
 * cache, returns every created child to its pool, clears the section's references and puts the
 * section back into its own pool.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.Utilities.Extent;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.objectformatter.DrawingObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatSection;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedCrossTabObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedEmbeddedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGraphicObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedImageContentObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedImageObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOleObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherField;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPictureObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextBase;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextField;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.SectionBuilder;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.FormatFormulaFieldDefinition;

public class RCMSectionObject extends SectionObject {
    private FormatSection formattedSection = null;
    private Section reportSection = null;
    /**
     * One slot per child of the bound section, filled lazily; a null slot means the child has not
     * been modelled yet or could not be modelled.
     */
    private IRCMContentObject[] containedObjects = null;
    
    private static final TwipPoint ORIGIN = new TwipPoint(0, 0);

    /**
     * Every pool is looked up from the constructing thread's factory, so acquired children and
     * this section use the same thread's pools.
     */
    private final Pool pool = ObjectFactory.getInstance().getSectionObjectPool();
    private final RCMBooleanFieldObject.Pool booleanFieldPool = ObjectFactory.getInstance().getBooleanFieldPool();
    private final ImageBlobContent.Pool imageBlobPool = ObjectFactory.getInstance().getImageBlobPool();
    private final StringField.StringFieldPool stringFieldPool = ObjectFactory.getInstance().getStringFieldPool();
    private final TextObject.Pool textObjectPool = ObjectFactory.getInstance().getTextObjectPool();
    private final DateField.DateFieldPool dateFieldPool = ObjectFactory.getInstance().getDateFieldPool();
    private final DateTimeFieldAdapter.DateTimeFieldPool dateTimeFieldPool = ObjectFactory.getInstance().getDateTimeFieldPool();
    private final TimeFieldContent.Pool timeFieldPool = ObjectFactory.getInstance().getTimeFieldPool();
    private final NumericFieldAdapter.NumericFieldPool numericFieldPool = ObjectFactory.getInstance().getNumericFieldPool();
    private final CurrencyFieldContent.Pool currencyFieldPool = ObjectFactory.getInstance().getCurrencyFieldPool();
    private final FormattedStringField.FormattedStringFieldPool formattedStringFieldPool = ObjectFactory.getInstance().getFormattedStringFieldPool();
    private final RCMOnDemandSubreport.Pool onDemandSubreportPool = ObjectFactory.getInstance().getOnDemandSubreportPool();
    private final InPlaceSubreport.InPlaceSubreportPool inPlaceSubreportPool = ObjectFactory.getInstance().getInPlaceSubreportPool();
    private final OleObjectContent.OlePool olePool = ObjectFactory.getInstance().getOlePool();
    private final ImageContentAdapter.ImageContentPool imageContentPool = ObjectFactory.getInstance().getImageContentPool();
    private final CrossTabObject.Pool crossTabObjectPool = ObjectFactory.getInstance().getCrossTabObjectPool();
    private final BoxContent.BoxPool boxPool = ObjectFactory.getInstance().getBoxPool();
    private final LineObjectContent.Pool lineObjectPool = ObjectFactory.getInstance().getLineObjectPool();
    
    private RCMSectionObject() {
    }
    
    protected SectionObject initialize(GridFrame model, SectionBuilder source) throws CrystalException {
        super.bind(model);

        // Only FormatSection sources are supported; any other builder is rejected with an
        // IllegalArgumentException.
        if (!(source instanceof FormatSection)) {
            throw new IllegalArgumentException();
        }
        this.formattedSection = (FormatSection) source;
        this.reportSection = this.formattedSection.getSection();
        // The cache is sized from the child count at this moment; for example, a section with 4
        // children gets slots 0 to 3.
        this.containedObjects = new IRCMContentObject[this.formattedSection.getChildCount()];
        // Clears every slot, leaving each child to be modelled on its first request.
        for (int i = 0; i < this.containedObjects.length; i++) {
            this.containedObjects[i] = null;
        }
        return this;
    }
    
    /**
     * Copies the formatter's Extent into a new TwipSize on each call.
     */
    public TwipSize getMinimumContentSize() {
        Extent contentSize = this.formattedSection.getMinimumContentSize();
        return new TwipSize(contentSize.getWidth(), contentSize.getHeight());
    }
    
    public TwipSize getMinimumFullSize() {
        // Returned as the formatter gives it, whereas getMinimumContentSize builds a new object on
        // every call.
        return (this.formattedSection.getMinimumFullSize());
    }
    
    public boolean suppressed() {
        return this.formattedSection.isSuppressed();
    }
    
    /**
     * @return the suppression condition formula
     */
    public String getSuppressionFormula() {
        String formula = null;
        // The formula text comes from the suppression attribute of the section properties; with no
        // such attribute the method returns null.
        FormatFormulaFieldDefinition attribute = formattedSection.getSectionProps().getSuppressionAttribute();
        if (null != attribute) {
            formula = attribute.getText();
        }
        return formula;
    }

    /** 
     * @return true if the section can grow
     */
    public boolean canGrow() {
        return true;
    }
    
    /**
     * @return the number of objects that are contained directly within me
     */
    public int getContainedObjectCount() throws CrystalException {
        // Reads the count from the formatter on each call rather than from the cache array.
        return this.formattedSection.getChildCount();
    }
    
    /**
     * @param i - the index of the object to return
     * @return the contained object at that index, created on first request
     */
    public IRCMContentObject getContainedObject(int i) {
        // A cached model is returned as is, so repeated calls for one index yield the same object
        // until release; an index outside the cache throws ArrayIndexOutOfBoundsException.
        if (null != this.containedObjects[i]) {
            return this.containedObjects[i];
        }
        // Branches are tested in order and the first matching class decides, so a class that
        // passed more than one test would take the earliest branch.
        FormattedObject formattedObject = this.formattedSection.getChild(i);
        ReportObject result = null;
        if (formattedObject instanceof FormattedOtherField) {
            FormattedOtherField otherField = (FormattedOtherField) formattedObject;
            // choose the field model by the value's type code
            switch (otherField.getValueType().getTypeCode()) {
                // Codes 0 to 6 and 16 to 18 all fall through to the numeric field adapter; for
                // example, code 17 reaches the numeric pool, while 7 goes to currency and 8 goes
                // to boolean.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 16:
                case 17:
                case 18:
                    result = numericFieldPool.get().init(otherField);
                    break;
                case 7:
                    result = currencyFieldPool.get().init(otherField);
                    break;
                case 8:
                    result = booleanFieldPool.get().init(otherField);
                    break;
                case 9:
                    // Date fields come from a pool that uses borrow and bind instead of get and
                    // init.
                    result = dateFieldPool.borrow().bind(otherField);
                    break;
                case 10:
                    result = timeFieldPool.get().init(otherField);
                    break;
                case 11:
                    result = stringFieldPool.get().bind(otherField);
                    break;
                case 15:
                    result = dateTimeFieldPool.get().init(otherField);
                    break;
                // Codes with no case, such as 12, 13 and 14, leave the result null, and the
                // assertion below reports it.
                default:
                    break;
            }
        } else if (formattedObject instanceof FormattedTextBase) {
            // The text field check comes before the plain text object check, and an on-demand
            // subreport is recognised here as a kind of text object; both kinds of subreport are
            // bound with a null record formatter and the section's inherited layout.
            if (formattedObject instanceof FormattedTextField) {
                // formatted text including a static text field
                result = formattedStringFieldPool.get().bind((FormattedTextField) formattedObject);
            } else if (formattedObject instanceof FormattedTextObject) {
                // simple text only
                result = textObjectPool.get().bind((FormattedTextObject) formattedObject);
            } else if (formattedObject instanceof OnDemandSubreportObject) {
                // on-demand subreport
                result = onDemandSubreportPool.get().bind((OnDemandSubreportObject) formattedObject, null, this.layout);
            }
        } else if (formattedObject instanceof FormattedSubreportObject) {
            // in-place subreport
            result = inPlaceSubreportPool.borrow().bind((FormattedSubreportObject) formattedObject, null, this.layout);
        } else if (formattedObject instanceof FormattedGraphicObject) {
            // Embedded graphics split into images and OLE objects; pictures are handled only when
            // they are also image content objects, and any other graphic stays unmodelled.
            if (formattedObject instanceof FormattedEmbeddedObject) {
                if (formattedObject instanceof FormattedImageObject) {
                    result = imageBlobPool.get().init((FormattedImageObject) formattedObject);
                } else if (formattedObject instanceof FormattedOleObject) {
                    result = olePool.get().init((FormattedOleObject) formattedObject);    
                }
            } else if (formattedObject instanceof FormattedPictureObject 
                && formattedObject instanceof FormattedImageContentObject) { // with a special sort of picture...
                result = imageContentPool.get().init((FormattedImageContentObject) formattedObject);
            }
        } else if (formattedObject instanceof FormattedGridObject) {
            // Of grid objects, only cross-tabs are modelled, and they are bound with a null second
            // argument.
            if (formattedObject instanceof FormattedCrossTabObject) {
                result = crossTabObjectPool.get().bind((FormattedCrossTabObject) formattedObject, null);
            }
        } else if (formattedObject instanceof DrawingObjectFormatter) {
            // Drawing objects are modelled only as boxes or lines; any other drawing formatter
            // falls through to the assertion.
            if (formattedObject instanceof FormattedBoxObject) {
                result = boxPool.get().bind((FormattedBoxObject) formattedObject);
            } else if (formattedObject instanceof FormattedLineObject) {
                result = lineObjectPool.get().init((FormattedLineObject) formattedObject);
            }
        } 
        if (null == result) {
            // An unhandled child raises a diagnostic assertion naming its class; the null is still
            // stored, so the dispatch and the assertion repeat on every later request for that
            // index.
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "RCMSectionObject - unhandled object type: " + formattedObject.getClass().getName());
        }
        // Caching the result is what lets release find and recycle each created child later.
        this.containedObjects[i] = result;
        return result;
    }
    
    /**
     * @return the number of objects which have been anchored to me: currently none
     */
    public int getContainerLevelObjectCount() throws CrystalException {
        return 0;
    }
    
    /**
     * @param i - the index of the anchored object to return
     * @return always null
     */
    public IRCMContentObject getContainerLevelObject(int i) throws CrystalException {
        return null;
    }
    
    protected IRCMContentObject
        getContainerLevelObjectOrNull(int i, boolean suppressed) throws CrystalException
    {
        // No anchored object is ever produced, whether or not the section is suppressed.
        return null;
    }

    protected Section getSectionDefinition() {
        // Null before initialize and after release.
        return this.reportSection;
    }

    protected FormatSection getFormatObject() throws CrystalException {
        return this.formattedSection;
    }
    
    protected void release() {
        // Children are released first, while the cache still holds them; slots that were never
        // requested are null and are skipped.
        if (null != this.containedObjects) {
            for (int i = 0; i < this.containedObjects.length; i++) {
                if (null != this.containedObjects[i]) {
                    // A pooled child goes back to the pool it came from; any other kind triggers a
                    // diagnostic assertion and is simply dropped from the cache.
                    if (this.containedObjects[i] instanceof PooledObject) {
                        ((PooledObject) this.containedObjects[i]).release();
                    } else {
                        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "class is not recyclable: " + this.containedObjects[i].getClass().getName());
                    }
                    this.containedObjects[i] = null;
                }
            }
        }
        // Clears both its own and inherited references, including the minimum content size and the
        // layout, so a pooled section keeps nothing from its last use.
        this.formattedSection = null;
        this.minContentSize = null;
        this.reportSection = null;
        this.layout = null;
        this.containedObjects = null;
        // Returning to the pool is the last step, after which get can hand this instance out
        // again.
        pool.release(this);
    }

    static class Pool extends ObjectPool {
        RCMSectionObject get() {
            return (RCMSectionObject) super.acquire();
        }

        void release(RCMSectionObject section) {
            super.release(section);
        }
        protected PooledObject create() {
            // The only place new sections are made, since the constructor is private.
            return new RCMSectionObject();
        }
    }

    public String getObjectName() {
        // Uses the section definition bound in initialize, so the section must be bound before
        // this is called.
        return this.reportSection.getName();
    }
}
