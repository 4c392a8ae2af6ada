/*
 * Holds one set of object pools per thread and hands them to the model classes, which look up
 * their pools when constructed and then acquire, initialize and release pooled objects through
 * them. A thread's factory is created the first time that thread calls getInstance and is reused
 * for every later call on that thread, so threads never share a pool. Several classes read the
 * same getter; for example, section objects acquire boolean fields from the boolean field pool,
 * and each boolean field returns itself to that same pool.
 */
package com.dranetor.reports.formatter.model;

/**
 * Factory class for creating and recycling RCM Modelled objects
 */
public class ObjectFactory {

    /**
     * Raw ThreadLocal whose initialValue builds a fresh factory lazily, on the first get of each
     * thread; getInstance casts the result back.
     */
    private static ThreadLocal /* <ObjectFactory> */INSTANCE_HOLDER = new ThreadLocal() {

        // Runs once per thread on first access, not at class load, so a thread that never asks for
        // a factory never allocates the pools below.
        protected Object initialValue() {
            return new ObjectFactory();
        }

    };

    /**
     * All pools are created eagerly with the factory and never replaced, so each getter returns
     * the same pool object for the whole life of its thread.
     */
    private final AreaObject.Pool areaPool = new AreaObject.Pool();
    private final GroupAdapter.GroupPool groupPool = new GroupAdapter.GroupPool();
    private final ContainedObject.SectionPool sectionPool = new ContainedObject.SectionPool();
    private final Adornments.Pool adornmentsPool = new Adornments.Pool();
    private final CurrencyFieldContent.Pool currencyFieldPool = new CurrencyFieldContent.Pool();
    /**
     * Shared by section objects, which acquire boolean fields from it, and by the boolean field
     * objects, which return themselves to it on release.
     */
    private final RCMBooleanFieldObject.Pool booleanFieldPool = new RCMBooleanFieldObject.Pool();
    private final BooleanContent.BooleanContentPool booleanContentPool = new BooleanContent.BooleanContentPool();
    private final FontInfo.FontInfoPool fontInfoPool = new FontInfo.FontInfoPool();
    private final FormattedTextContent.FormattedTextFactory formattedTextFactory = new FormattedTextContent.FormattedTextFactory();
    private final ImageBlobContent.Pool imageBlobPool = new ImageBlobContent.Pool();
    private final DatabaseField.DatabaseFieldPool databaseFieldPool = new DatabaseField.DatabaseFieldPool();
    private final DateTimeProperties.Pool dateTimePropertiesPool = new DateTimeProperties.Pool();
    private final FormulaFieldDefinition.Pool formulaFieldPool = new FormulaFieldDefinition.Pool();
    private final GridGroupingFieldDefinition.Pool gridGroupingFieldPool = new GridGroupingFieldDefinition.Pool();
    private final GroupNameField.GroupNameFieldPool groupNameFieldPool = new GroupNameField.GroupNameFieldPool();
    private final RCMNumericFieldObject.Pool numericPropertiesPool = new RCMNumericFieldObject.Pool();
    private final DateProperties.Pool datePropertiesPool = new DateProperties.Pool();
    private final ParameterFieldDefinition.Pool parameterFieldPool = new ParameterFieldDefinition.Pool();
    private final RunningTotalField.RunningTotalPool runningTotalPool = new RunningTotalField.RunningTotalPool();
    private final RCMSpecialVarFieldDefinition.Pool specialVarFieldPool = new RCMSpecialVarFieldDefinition.Pool();
    private final SqlExpressionFieldContent.Pool sqlExpressionFieldPool = new SqlExpressionFieldContent.Pool();
    /**
     * Also read by boolean fields and on-demand subreports for the string property objects they
     * bind lazily and release along with themselves.
     */
    private final StringProperties.StringPropertiesPool stringPropertiesPool = new StringProperties.StringPropertiesPool();
    private final SummaryField.SummaryFieldPool summaryFieldPool = new SummaryField.SummaryFieldPool();
    private final TimeFormat.TimeFormatPool timeFormatPool = new TimeFormat.TimeFormatPool();
    private final DateField.DateFieldPool dateFieldPool = new DateField.DateFieldPool();
    private final DateTimeFieldAdapter.DateTimeFieldPool dateTimeFieldPool = new DateTimeFieldAdapter.DateTimeFieldPool();
    private final NumericFieldAdapter.NumericFieldPool numericFieldPool = new NumericFieldAdapter.NumericFieldPool();
    private final StringField.StringFieldPool stringFieldPool = new StringField.StringFieldPool();
    private final TimeFieldContent.Pool timeFieldPool = new TimeFieldContent.Pool();
    private final BoxContent.BoxPool boxPool = new BoxContent.BoxPool();
    private final ImageContentAdapter.ImageContentPool imageContentPool = new ImageContentAdapter.ImageContentPool();
    private final FormattedStringField.FormattedStringFieldPool formattedStringFieldPool = new FormattedStringField.FormattedStringFieldPool();
    private final LineObjectContent.Pool lineObjectPool = new LineObjectContent.Pool();
    private final InPlaceSubreport.InPlaceSubreportPool inPlaceSubreportPool = new InPlaceSubreport.InPlaceSubreportPool();
    private final OleObjectContent.OlePool olePool = new OleObjectContent.OlePool();
    /**
     * Section objects acquiring on-demand subreports and each subreport returning itself both draw
     * on this one pool per thread.
     */
    private final RCMOnDemandSubreport.Pool onDemandSubreportPool = new RCMOnDemandSubreport.Pool();
    private final TextObject.Pool textObjectPool = new TextObject.Pool();
    private final CrossTabObject.Pool crossTabObjectPool = new CrossTabObject.Pool();
    /**
     * Holds section objects; each section object captures this pool when constructed and gives
     * itself back to it at the end of its release.
     */
    private final RCMSectionObject.Pool sectionObjectPool = new RCMSectionObject.Pool();
    

    /**
     * @return the factory of the current thread
     */
    static ObjectFactory getInstance() {
        // Pooled classes call this from field initializers or constructors, so a pooled object
        // keeps the pools of the thread that constructed it for its whole lifetime.
        return (ObjectFactory) INSTANCE_HOLDER.get();
    }

    /**
     * Private so that the thread-local initializer is the only way to obtain a factory.
     */
    private ObjectFactory() {
    }

    AreaObject.Pool getAreaPool() {
        // The getters return the stored pool without checks or allocation; callers rely on
        // repeated calls on one thread returning the identical object.
        return this.areaPool;
    }

    GroupAdapter.GroupPool getGroupPool() {
        return this.groupPool;
    }

    ContainedObject.SectionPool getSectionPool() {
        return this.sectionPool;
    }

    Adornments.Pool getAdornmentsPool() {
        return this.adornmentsPool;
    }

    CurrencyFieldContent.Pool getCurrencyFieldPool() {
        return this.currencyFieldPool;
    }

    RCMBooleanFieldObject.Pool getBooleanFieldPool() {
        return this.booleanFieldPool;
    }

    BooleanContent.BooleanContentPool getBooleanContentPool() {
        return this.booleanContentPool;
    }

    FontInfo.FontInfoPool getFontInfoPool() {
        return this.fontInfoPool;
    }

    FormattedTextContent.FormattedTextFactory getFormattedTextFactory() {
        return this.formattedTextFactory;
    }

    ImageBlobContent.Pool getImageBlobPool() {
        return this.imageBlobPool;
    }

    DatabaseField.DatabaseFieldPool getDatabaseFieldPool() {
        return this.databaseFieldPool;
    }

    DateTimeProperties.Pool getDateTimePropertiesPool() {
        return this.dateTimePropertiesPool;
    }

    FormulaFieldDefinition.Pool getFormulaFieldPool() {
        return this.formulaFieldPool;
    }

    GridGroupingFieldDefinition.Pool getGridGroupingFieldPool() {
        return this.gridGroupingFieldPool;
    }

    GroupNameField.GroupNameFieldPool getGroupNameFieldPool() {
        return this.groupNameFieldPool;
    }

    RCMNumericFieldObject.Pool getNumericPropertiesPool() {
        // Returns the pool of RCMNumericFieldObject instances, which implement the numeric
        // properties interface; it is a different pool from the one returned by
        // getNumericFieldPool.
        return this.numericPropertiesPool;
    }

    DateProperties.Pool getDatePropertiesPool() {
        return this.datePropertiesPool;
    }

    ParameterFieldDefinition.Pool getParameterFieldPool() {
        return this.parameterFieldPool;
    }

    RunningTotalField.RunningTotalPool getRunningTotalPool() {
        return this.runningTotalPool;
    }

    RCMSpecialVarFieldDefinition.Pool getSpecialVarFieldPool() {
        return this.specialVarFieldPool;
    }

    SqlExpressionFieldContent.Pool getSqlExpressionFieldPool() {
        return this.sqlExpressionFieldPool;
    }

    StringProperties.StringPropertiesPool getStringPropertiesPool() {
        return this.stringPropertiesPool;
    }

    SummaryField.SummaryFieldPool getSummaryFieldPool() {
        return this.summaryFieldPool;
    }

    TimeFormat.TimeFormatPool getTimeFormatPool() {
        return this.timeFormatPool;
    }

    DateField.DateFieldPool getDateFieldPool() {
        return this.dateFieldPool;
    }

    DateTimeFieldAdapter.DateTimeFieldPool getDateTimeFieldPool() {
        return this.dateTimeFieldPool;
    }

    NumericFieldAdapter.NumericFieldPool getNumericFieldPool() {
        // Pool for the numeric field adapters that section objects create for numeric value type
        // codes, not the numeric properties pool above.
        return this.numericFieldPool;
    }

    StringField.StringFieldPool getStringFieldPool() {
        return this.stringFieldPool;
    }

    TimeFieldContent.Pool getTimeFieldPool() {
        return this.timeFieldPool;
    }

    BoxContent.BoxPool getBoxPool() {
        return this.boxPool;
    }

    ImageContentAdapter.ImageContentPool getImageContentPool() {
        return this.imageContentPool;
    }

    FormattedStringField.FormattedStringFieldPool getFormattedStringFieldPool() {
        return this.formattedStringFieldPool;
    }

    LineObjectContent.Pool getLineObjectPool() {
        return this.lineObjectPool;
    }

    InPlaceSubreport.InPlaceSubreportPool getInPlaceSubreportPool() {
        return this.inPlaceSubreportPool;
    }

    OleObjectContent.OlePool getOlePool() {
        return this.olePool;
    }

    RCMOnDemandSubreport.Pool getOnDemandSubreportPool() {
        return this.onDemandSubreportPool;
    }

    TextObject.Pool getTextObjectPool() {
        return this.textObjectPool;
    }

    CrossTabObject.Pool getCrossTabObjectPool() {
        return this.crossTabObjectPool;
    }

    RCMSectionObject.Pool getSectionObjectPool() {
        // This is the same pool instance that each section object stores in its own pool field
        // when constructed.
        return this.sectionObjectPool;
    }

}
