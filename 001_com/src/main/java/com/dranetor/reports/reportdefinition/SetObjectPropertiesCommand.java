package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ExceptionFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command sets the properties of one object.
 * <P>
 * Command is reversible.
 * 
 */
public class SetObjectPropertiesCommand extends AggregatableChangeObjectCommand
{
    /**
     * Held as a private HashSet copy, so later changes to the caller's collection do not reach
     * this command. Attributes that are equal collapse to one entry.
     */
    private Collection<FormattingAttribute> attributes;

    // the stored old property sets, one per kind of property set, for undo
    private Set<FormatPropertiesStore> propertyWrappers = null;
    
    private static final String commandName = "SetObjectPropertiesCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * Create a command from the passed in objFmts.
     * @param reportDocument the report that owns this command.
     * @param reportObject the object whose attributes we want to change.
     * @param objectFormattingAttributes the attributes to be applied
     * @param skipAggregation passed on to the base command
     * @return AggregatableChangeObjectCommand command instance
     */
    public static AggregatableChangeObjectCommand create(
        ReportDocument reportDocument,
        ReportObject reportObject,
        Collection<FormattingAttribute> objectFormattingAttributes,
        boolean skipAggregation)
    {
        // [logging]
        if (logger.isEnabled(logLevel))
        {
            final Object[] args = new Object[] {
                    "reportObject=" + reportObject,
                    "objectFormattingAttributes="+CommandLogHelper.collectionToString(objectFormattingAttributes)
            };

            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDocument, args);
        }

        if(reportDocument == null ||
            reportObject == null ||
            objectFormattingAttributes == null ||
            (objectFormattingAttributes.size() == 0))
            throw ExceptionFactory.invalidArgumentException("JRC00001440");

        // create command
        AggregatableChangeObjectCommand command =
            new SetObjectPropertiesCommand(reportDocument, reportObject, objectFormattingAttributes, skipAggregation);
        command.validateTargetExists();
        
        // [LOGGING]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDocument, null);
        }
        
        return command;
    }

    /**
     * Constructor.
     * 
     * @param reportDocument the report that owns this command.
     * @param reportObject the object whose attributes we want to change.
     * @param objectFormattingAttributes the attributes to be applied
     * @param skipAggregation passed on to the base command
     */
    private SetObjectPropertiesCommand(
        ReportDocument reportDocument,
        ReportObject reportObject, 
        Collection<FormattingAttribute> objectFormattingAttributes,
        boolean skipAggregation)
    {
         // we need our own copy of the attributes passed in, otherwise
        // the sender can change out from under us
        super(reportDocument, commandName, reportObject, skipAggregation);
        this.attributes = new HashSet<FormattingAttribute>(objectFormattingAttributes);
    }

    @Override
    protected void release()
    {
        if(propertyWrappers != null)
        {
            // Emptied but not nulled. Undo tests for null, and an empty set makes it restore
            // nothing.
            propertyWrappers.clear();
            // we can't null the propertyWrappers, because undo() checks it
        }
        super.release();
    }

    // nothing to do for this command
    @Override
    void skipAggregation()
    {
    }
    
    
    /**
     * This method is called to gather the proxy properties for storage for undo
     * @see Command#prepare
     */
    @Override
    void collectProperties()
    {
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getDocument());
        }

        // Works out which property sets the attributes touch and snapshots each one for undo.
        ReportObject reportObject = getTargetObject();
      
        // figure out which property sets are affected;
        // this is specific to the type of the reportObject
        
        // we are using a set so that we do not have to worry if two or more property classes map to
        // the same instance of property.
        Set<FormatProperties> propertiesSet=new HashSet<FormatProperties>();
        // Each attribute selects at most one property set, based on the type of its name enum and
        // of the target. An attribute matching no branch, such as a field enum on a non-field
        // object, is skipped silently and gets no snapshot.
        for(FormattingAttribute formattingAttribute : attributes)
        {
            Enum id=formattingAttribute.getAttributeName();
            // A null attribute name aborts collection with IllegalArgumentException.
            if( id==null ) { throw new IllegalArgumentException(); }

            // basic properties are applicable to all objects
            if(     id instanceof ReportObjectPropertiesEnum)
            {
                propertiesSet.add(reportObject.getObjectProperties());
            }
            // adornments are applicable to all objects
            else if( id instanceof AdornmentPropertiesEnum )
            {
                propertiesSet.add(reportObject.getAdornmentProperties());
            }
            // so far, fonts are only applicable to these objects
            else if( supportsFontColour(reportObject) &&
                (    id instanceof FontColourPropertiesEnum
                   ) )
            {
                propertiesSet.add(reportObject.getFontColourProperties());
            }
            // so far, subreport is only for subreport
            else if( reportObject instanceof SubreportObject &&
                (   id instanceof SubreportPropertiesEnum
                   ) )
            {
                propertiesSet.add(((SubreportObject)reportObject).getSubreportProperties());
            }
            else if (reportObject instanceof FieldObject &&
                (id instanceof FieldPropertiesEnum ||
                 id instanceof NumericFieldPropertiesEnum ||
                 id instanceof BooleanFieldPropertiesEnum ||
                 id instanceof StringFieldPropertiesEnum ||
                 id instanceof DateFieldPropertiesEnum ||
                 id instanceof TimeFieldPropertiesEnum ||
                 id instanceof DateTimeFieldPropertiesEnum) )
             {
                 propertiesSet.add(((FieldObject) reportObject).getFieldProperties());
             }
        } // end for

        // If no attribute matched, propertyWrappers stays null and undo restores nothing.
        if(propertiesSet.size() > 0)
        {
            //hold each property set in its own store, in a set.
            this.propertyWrappers = new HashSet<FormatPropertiesStore>(propertiesSet.size());
            for (FormatProperties oldFormats : propertiesSet)
            {
                FormatPropertiesStore propertyWrapper = new FormatPropertiesStore();
                propertyWrapper.store( oldFormats, this.getDescription() );
                ((Set) this.propertyWrappers).add(propertyWrapper);
            }
        }
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getDocument());
        }
    }
    
    /**
     * Returns true if o supports a font-colour property set. False otherwise
     * @param o
     * @return boolean
     */
    private final boolean supportsFontColour(ReportObject o) 
    {
        // Only field, subreport and text objects carry font-colour properties. Font attributes on
        // any other object fall through and are ignored.
        if( o instanceof FieldObject   ||
            o instanceof SubreportObject   ||
            o instanceof TextObject )
        {
            return true;
        }
        return false;
    }
    

    /**
     * @see Command#redo()
     */
    /**
     * The change is made by redo, the first time as every other.
     */
    @Override
    protected void execute()
    {
        redo();
    }

    @Override
    protected void redo()
    {
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this, true, getDocument());
        }
       
        getReportDefinition().applyFormattingAttributes( getTargetObject(), this.attributes);
        // make sure the cached name is regenerated
        this.getTargetObject().resetCache();
        
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this, false, getDocument());
        }
    }
    

    /**
     * @see Command#undo()
     */
    @Override
    protected void undo()
    {
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
        }

        ReportObject reportObject = getTargetObject();
        ReportDefinitionModel model = getReportDefinition();
        // Restore each stored property set on the target object.
        if(this.propertyWrappers != null)
        {
            // Every element was added as a FormatPropertiesStore, so the double cast holds.
            // Iteration order over the HashSet is unspecified, so each property set is restored
            // independently.
            for(FormatPropertiesStore storedProperties : (Set<FormatPropertiesStore>) (Set) propertyWrappers)
            {
                // Each rebuilt snapshot is applied back onto the target object through the model.
                model.applyFormatProperties(reportObject, storedProperties.getProperties(model, this.getDescription()));
            }
        }
        
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
        }
    }
}
