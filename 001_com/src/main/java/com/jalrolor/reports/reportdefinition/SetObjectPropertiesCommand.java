/*
 * Changes a set of formatting attributes on one report object as an aggregatable, undoable
 * command. create validates and copies the attributes and checks the target object.
 * prepareAggregate sorts each attribute by name into the property object that holds it, then saves
 * one snapshot for each distinct property object. redo passes all attributes to the report
 * definition in one call, and undo puts each saved property object back. prepareChange is empty,
 * so all snapshotting happens in prepareAggregate.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager; import org.apache.logging.log4j.Logger;

public class SetObjectPropertiesCommand extends AggregatableChangeObjectCommand
{

    public static AggregatableChangeObjectCommand create(ReportDocument reportdocument, ReportObject reportobject, Collection collection, boolean flag) throws InvalidArgumentException
    {
        if(logger.isEnabled(logLevel))
        {
            Object aobj[] = {
                "reportObject=" + reportobject, "objectFormattingAttributes=" + CommandLogHelper.collectionToString(collection)
            };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportdocument, aobj);
        }

        // The assertion covers nulls only. The check below also rejects an empty collection with
        // InvalidArgumentException.
        CrystalAssert.assertTrue(reportdocument != null && reportobject != null && collection != null);

        if(reportdocument == null || reportobject == null || collection == null || collection.size() == 0)
        {
            throw new InvalidArgumentException();
        }
        AggregatableChangeObjectCommand setobjectpropertiescommand = new SetObjectPropertiesCommand(reportdocument, reportobject, collection, flag);

        setobjectpropertiescommand.checkTargetExists();

        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, setobjectpropertiescommand, false, reportdocument, null);
        }

        return setobjectpropertiescommand;
    }

    private SetObjectPropertiesCommand(ReportDocument reportdocument, ReportObject reportobject, Collection collection, boolean flag)
    {
        super(reportdocument, commandName, reportobject, flag);
        attributes = null;
        snapshots = null;
        // Copying into a HashSet drops duplicate attributes. It also means later changes to the
        // caller's collection do not reach this command.
        attributes = new HashSet(collection);
    }

    @Override
    protected void dispose()
    {
        // snapshots stays null until prepareAggregate finds at least one property object to save.
        if(snapshots != null)
            snapshots.clear();
        super.dispose();
    }

    @Override
    void prepareChange() throws CrystalException
    {
    }

    @Override
    void prepareAggregate() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());

        ReportObject reportobject = getReportObject();
        // Collect each distinct property set touched by the attributes
        HashSet hashset = new HashSet();
        // Each element must be a FormattingAttribute with a non-null name. Otherwise
        // IllegalArgumentException is thrown before this call saves any snapshot.
        for(Iterator iterator = attributes.iterator(); iterator.hasNext();)
        {
            Object obj = iterator.next();
            if(obj == null || !(obj instanceof FormattingAttribute))
                throw new IllegalArgumentException();
            FormattingAttribute formattingattribute = (FormattingAttribute)obj;
            String s = formattingattribute.getName();
            if(s == null)
                throw new IllegalArgumentException();
            // The tests run in order and the first match wins, so a name that is in two sets maps
            // only to the earlier property object. Names that match no set are still sent by redo
            // but get no snapshot. For example, one object-property name plus two adornment names
            // add the object's properties once and the adornment properties twice. The set keeps
            // the adornment properties once if both returned objects are equal.
            if(ReportObjectProperties.PROPERTY_NAMES.contains(s))
                hashset.add(reportobject.getProperties());
            else
            if(AdornmentProperties.PropertyNameSet.contains(s))
                hashset.add(reportobject.getAdornmentProperties());
            else
            if(supportsFontColour(reportobject) && FontColourProperties.PropertyNameSet.contains(s))
                hashset.add(reportobject.getFontColourProperties());
            else
            if(reportobject.isSubreportObject() && SubreportProperties.validPropertyNames.contains(s))
                hashset.add(((SubreportObject)reportobject).getSubreportProperties());
            else
            if(reportobject.isFieldObject() && (FieldProperties.propertyNames.contains(s) || NumericFieldProperties.propertyNames.contains(s) || BooleanFieldProperties.outputTypeKeys.contains(s) || StringFieldProperties.ownPropertyNames.contains(s) || DateFieldProperties.PROPERTY_NAMES.contains(s) || TimeFieldProperties.PROPERTY_NAMES.contains(s) || DateTimeFieldProperties.PROPERTY_NAMES.contains(s)))
                hashset.add(((FieldObject)reportobject).getFieldProperties());
        }

        // With no matching property objects, snapshots is not created and stays null, and undo
        // then restores nothing.
        if(hashset.size() > 0)
            snapshots = new HashSet(hashset.size());
        for(Iterator iterator = hashset.iterator(); iterator.hasNext();)
        {
            FormatProperties formatproperties = (FormatProperties)iterator.next();
            SectionPropertiesSnapshot snapshot = new SectionPropertiesSnapshot();
            // Each snapshot is saved under the command name from getName, and undo loads it with
            // that name.
            snapshot.save(formatproperties, getName());
            snapshots.add(snapshot);
        }

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
    }

    /**
     * Other object kinds never get a font-colour snapshot, even when an attribute name is in
     * FontColourProperties.PropertyNameSet. This test is also what lets the later subreport and
     * field casts rely on their own type checks.
     */
    private final boolean supportsFontColour(ReportObject reportobject)
    {
        return reportobject.isFieldObject() || reportobject.isSubreportObject() || reportobject.isTextObject();
    }

    @Override
    protected void redo() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());

        ReportDefinition reportcontext = getCurrentReportDefinition();
        // All attributes go in one call, including any that matched no property set during
        // prepareAggregate.
        reportcontext.setObjectProperties(getReportObject(), attributes);

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void undo() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());

        ReportObject reportobject = getReportObject();
        ReportDefinition reportcontext = getCurrentReportDefinition();
        // A null set means prepareAggregate found nothing to save or never ran, and undo then does
        // nothing apart from logging.
        if(snapshots != null)
        {
            for(Iterator iterator = snapshots.iterator(); iterator.hasNext();)
            {
                SectionPropertiesSnapshot sectionpropertiessnapshot = (SectionPropertiesSnapshot)iterator.next();
                // setFormatProperties(ReportObject, FormatProperties) puts a whole properties object back by its type.
                reportcontext.setFormatProperties(reportobject, sectionpropertiessnapshot.load(reportcontext, getName()));
            }

        }

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
    }

    private static String commandName = "SetObjectPropertiesCommand";
    private Collection attributes;
    private HashSet snapshots;
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);

}
