/*
 * Converts report parameter instances into prompting units for a prompting engine and turns the
 * engine's answers back into parameter values. createParameterPromptingUnits groups boolean
 * parameters into one pick-list unit per group number and owner, and all other parameters into one
 * unit per prompt group reference. It stores the whole serialized ParameterInstances in the units'
 * user data. resolveParameterPromptingUnits later rebuilds them from that user data and reads each
 * unit's selected values back into them, so it must be given units whose user data came from the
 * first call. The remaining helpers copy current values between unit sets and fields, and format
 * report values as prompt value strings.
 */
package com.dranetor.sdk.prompting.report;

import com.dranetor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IConstantValue;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.prompting.DiscreteValue;
import com.dranetor.sdk.prompting.IDiscreteValue;
import com.dranetor.sdk.prompting.IPrompt;
import com.dranetor.sdk.prompting.IPromptGroup;
import com.dranetor.sdk.prompting.IPromptGroupConstraint;
import com.dranetor.sdk.prompting.IPromptPickList;
import com.dranetor.sdk.prompting.IPromptPickListColumn;
import com.dranetor.sdk.prompting.IPromptingResolveUnit;
import com.dranetor.sdk.prompting.IPromptingResolveUnits;
import com.dranetor.sdk.prompting.IPromptingUnit;
import com.dranetor.sdk.prompting.IPromptingUnitConstraint;
import com.dranetor.sdk.prompting.IPromptingUnitPromptConstraint;
import com.dranetor.sdk.prompting.IPromptingUnitPromptConstraints;
import com.dranetor.sdk.prompting.IPromptingUnits;
import com.dranetor.sdk.prompting.IPrompts;
import com.dranetor.sdk.prompting.IRangeValue;
import com.dranetor.sdk.prompting.IValue;
import com.dranetor.sdk.prompting.IValues;
import com.dranetor.sdk.prompting.ParameterValueType;
import com.dranetor.sdk.prompting.Prompt;
import com.dranetor.sdk.prompting.PromptGroup;
import com.dranetor.sdk.prompting.PromptPickList;
import com.dranetor.sdk.prompting.PromptPickListColumn;
import com.dranetor.sdk.prompting.PromptingUnit;
import com.dranetor.sdk.prompting.PromptingUnitConstraint;
import com.dranetor.sdk.prompting.PromptingUnitPromptConstraint;
import com.dranetor.sdk.prompting.PromptingUnitPromptConstraints;
import com.dranetor.sdk.prompting.PromptingUnits;
import com.dranetor.sdk.prompting.Prompts;
import com.dranetor.sdk.prompting.RangeValue;
import com.dranetor.sdk.prompting.RangeValueBoundType;
import com.dranetor.sdk.prompting.Values;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static methods and one constant key, so calls share no state beyond what the caller
 * passes in.
 */
public class Util
{
    /**
     * Resource key for the display name of a boolean group; formatBoolGroupName fills it with the
     * group number, and that name is also how bool units are found again.
     */
    private static final String BOOL_GROUP_NAME_KEY = "Prompt_Msg_BoolGroupName";

    /**
     * Walks the parameters once, in order, so the first member of a group creates its unit and
     * each later member of the same group is folded into it; a null collection throws
     * IllegalArgumentException through throwInvalidArgument.
     */
    public static IPromptingUnits createParameterPromptingUnits(ParameterInstances parameters)
            throws UtilException
    {
        if (parameters == null)
        {
            throwInvalidArgument();
        }

        PromptingUnits units = new PromptingUnits();
        int parameterCount = parameters.size();
        for (int i = 0; i < parameterCount; i++)
        {
            ParameterInstance param = parameters.get(i);
            // A boolean becomes one row of a shared pick list, keyed by group name, rather than a
            // prompt of its own.
            if (param instanceof BooleanParameterInstance)
            {
                BooleanParameterInstance bool = (BooleanParameterInstance)param;
                String groupName = getBoolGroupName(bool);
                // Lookup is by name only, which matches because createBoolUnit names the unit with
                // this same group name.
                IPromptingUnit existing = units.find(groupName, null);
                if (existing != null)
                {
                    fillBoolPickList(existing, bool);
                }
                else
                {
                    units.add(createBoolUnit(groupName, bool));
                }
            }
            else
            {
                // Non-boolean parameters are keyed by prompt group reference, so two parameters
                // with the same reference share one unit and the unit name grows to "first/second"
                // through mergeInstance.
                String parameterName = getInstanceKey(param);
                String groupRef = getGroupReference(param);
                IPromptingUnit existing = units.find(null, groupRef);
                if (existing != null)
                {
                    mergeInstance(existing, parameterName, param);
                }
                else
                {
                    units.add(createUnit(parameterName, groupRef, param));
                }
            }
        }

        // The serialized parameters travel with the units, which is the only source
        // resolveParameterPromptingUnits uses to rebuild them.
        units.setUserData(saveObject(parameters));
        return units;
    }

    /**
     * Same as the two-argument form with no prompt output requested.
     */
    public static ParameterInstances resolveParameterPromptingUnits(IPromptingResolveUnits units)
            throws UtilException
    {
        return resolveParameterPromptingUnits(units, null);
    }

    /**
     * Rebuilds the parameters from the units' user data, then writes each one's resolved value
     * back into it; when outPrompts is non-null its first slot receives the prompts that produced
     * each value, one entry per parameter in parameter order.
     */
    public static ParameterInstances resolveParameterPromptingUnits(IPromptingResolveUnits units,
                                                                    Object[] outPrompts)
            throws UtilException
    {
        // Null or malformed user data surfaces as UtilException from createObject; a result of
        // another type fails the cast.
        ParameterInstances   parameters = (ParameterInstances)createObject(units.getUserData());
        // The prompt list is built only when the caller asked for it through outPrompts.
        IPrompts             prompts    = outPrompts != null? new Prompts() : null;

        int parameterCount = parameters.size();
        for (int i = 0; i < parameterCount; i++)
        {
            ParameterInstance param = parameters.get(i);
            IPrompt activePrompt = null;
            if (param instanceof BooleanParameterInstance)
            {
                BooleanParameterInstance bool = (BooleanParameterInstance)param;
                IPromptingResolveUnit unit = units.find(getBoolGroupName(bool), null);
                // Every boolean must still have its group unit; a missing one throws
                // IllegalArgumentException.
                if (unit == null)
                {
                    throwInvalidArgument();
                }
                readBoolValue(unit, bool);
            }
            else
            {
                String groupRef = getGroupReference(param);
                IPromptingResolveUnit unit = units.find(null, groupRef);
                // For non-boolean parameters the last prompt in the constrained level range
                // supplies the value; for booleans activePrompt stays null and is added as is.
                activePrompt = resolvePrompt(unit, param);
            }
            if (prompts != null)
            {
                prompts.add(activePrompt);
            }
        }

        if (prompts != null)
        {
            // The result is handed back through the array because the method's return value is
            // already the parameter list.
            outPrompts[0] = prompts;
        }
        return parameters;
    }

    /**
     * Carries current values from the new units into the previous units, matched by unit name and
     * then by prompt name, but only where the previous prompt constraint has no values yet, so
     * values already in previous win; missing constraint containers in previous are created on the
     * way.
     */
    public static void applyPreviousPromptingValues(IPromptingUnits units,
                                                    IPromptingUnits previous)
    {
        if (units == null || previous == null)
        {
            return;
        }
        int unitCount = units.size();
        for (int i = 0; i < unitCount; i++)
        {
            IPromptingUnit unit = units.get(i);
            if (unit == null)
            {
                continue;
            }
            // Units are matched only by name, so a renamed unit is treated as new and nothing is
            // copied for it.
            IPromptingUnit prevUnit = previous.find(unit.getName(), null);
            if (prevUnit == null)
            {
                continue;
            }
            IPromptingUnitConstraint constraint = unit.getConstraint();
            if (constraint == null)
            {
                continue;
            }
            IPromptingUnitPromptConstraints promptConstraints = constraint.getPromptConstraints();
            if (promptConstraints == null)
            {
                continue;
            }
            // The previous side is filled out rather than skipped, so that a previous unit with no
            // constraint can still receive values.
            IPromptingUnitConstraint prevConstraint = prevUnit.getConstraint();
            if (prevConstraint == null)
            {
                prevConstraint = new PromptingUnitConstraint();
                prevUnit.setConstraint(prevConstraint);
            }
            IPromptingUnitPromptConstraints prevPromptConstraints = prevConstraint.getPromptConstraints();
            if (prevPromptConstraints == null)
            {
                prevPromptConstraints = new PromptingUnitPromptConstraints();
                prevConstraint.setPromptConstraints(prevPromptConstraints);
            }
            int promptCount = promptConstraints.size();
            for (int p = 0; p < promptCount; p++)
            {
                IPromptingUnitPromptConstraint promptConstraint = promptConstraints.get(p);
                if (promptConstraint == null)
                {
                    continue;
                }
                String promptName = promptConstraint.getPromptName();
                // A prompt constraint unknown to the previous unit is appended with just its name
                // so the value copy below can fill it.
                IPromptingUnitPromptConstraint prevPromptConstraint = prevPromptConstraints.find(promptName);
                if (prevPromptConstraint == null)
                {
                    prevPromptConstraint = new PromptingUnitPromptConstraint();
                    prevPromptConstraint.setPromptName(promptName);
                    prevPromptConstraints.add(prevPromptConstraint);
                }
                IValues prevValues = prevPromptConstraint.getCurrentValues();
                // An empty value list counts as unset, the same as null; a constraint holding even
                // one value is left untouched.
                if (prevValues == null || prevValues.size() == 0)
                {
                    prevPromptConstraint.setCurrentValues(promptConstraint.getCurrentValues());
                }
            }
        }
    }

    /**
     * Copies the current values of each resolve unit's prompts into out as fresh unit constraints,
     * reusing a unit of the same name when out already has one and appending otherwise; out is
     * modified in place and also returned.
     */
    public static IPromptingUnits buildPromptingUnits(IPromptingResolveUnits resolveUnits,
                                                      IPromptingUnits out)
    {
        int unitCount = resolveUnits.size();
        for (int i = 0; i < unitCount; i++)
        {
            IPromptingResolveUnit resolveUnit = resolveUnits.get(i);
            if (resolveUnit == null)
            {
                continue;
            }
            IPromptGroup promptGroup = resolveUnit.getPromptGroup();
            if (promptGroup == null)
            {
                continue;
            }
            // Units without a prompt group were skipped above, so only units that carried prompts
            // reach this lookup.
            IPromptingUnit unit = out.find(resolveUnit.getName(), null);
            if (unit == null)
            {
                unit = new PromptingUnit();
                out.add(unit);
            }
            unit.setName(resolveUnit.getName());
            // Any earlier constraint on the unit is replaced, not merged, so constraints from a
            // prior pass do not survive.
            IPromptingUnitConstraint unitConstraint = new PromptingUnitConstraint();
            unit.setConstraint(unitConstraint);
            IPromptingUnitPromptConstraints promptConstraints = new PromptingUnitPromptConstraints();
            unitConstraint.setPromptConstraints(promptConstraints);
            IPrompts prompts = promptGroup.getPrompts();
            int promptCount = prompts.size();
            for (int p = 0; p < promptCount; p++)
            {
                IPrompt prompt = prompts.get(p);
                if (prompt == null)
                {
                    continue;
                }
                IPromptPickList pickList = prompt.getPickList();
                // when send back IPromptingUnits to prompting engine, we must empty pickList first.
                if(pickList != null )
                    pickList.removeAllRows();

                IPromptingUnitPromptConstraint promptConstraint = new PromptingUnitPromptConstraint();
                promptConstraint.setPromptName(prompt.getName());
                // The constraint receives the prompt's own values object; it is set as returned by
                // getValues, with no clone step here.
                promptConstraint.setCurrentValues(prompt.getValues());
                promptConstraints.add(promptConstraint);
            }
        }
        return out;
    }

    /**
     * Writes the object to XML in memory and returns it as a UTF-8 string; IO failures become
     * UtilException.
     */
    public static String saveObject(IXMLSerializable object)
            throws UtilException
    {
        try
        {
            XMLObjectSerializer serializer = new XMLObjectSerializer();
            // Null members are left out and repeated objects are written in full rather than as
            // back references.
            serializer.getSaveOption().setExcludeNullObjects(true);
            serializer.getSaveOption().setSkipWritingIdenticalObject(false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            serializer.save(object, stream);
            // Decoding with UTF-8 here must match however createObject's reader expects the text.
            return stream.toString("utf-8");
        }
        catch (IOException e)
        {
            throw new UtilException("Serialization failure", e);
        }
    }

    /**
     * Parses XML text back into an object with the same serializer options as saveObject; any
     * exception, including from null input, is wrapped in UtilException.
     */
    public static Object createObject(String xml)
            throws UtilException
    {
        try
        {
            XMLObjectSerializer serializer = new XMLObjectSerializer();
            serializer.getSaveOption().setExcludeNullObjects(true);
            serializer.getSaveOption().setSkipWritingIdenticalObject(false);
            return serializer.load(new StringReader(xml));
        }
        catch (Exception e)
        {
            throw new UtilException("Deserialization failure", e);
        }
    }

    /**
     * Byte-array form of createObject, reading the XML from an in-memory stream.
     */
    public static Object createObject(byte[] xml)
            throws UtilException
    {
        try
        {
            XMLObjectSerializer serializer = new XMLObjectSerializer();
            serializer.getSaveOption().setExcludeNullObjects(true);
            serializer.getSaveOption().setSkipWritingIdenticalObject(false);
            return serializer.load(new ByteArrayInputStream(xml));
        }
        catch (Exception e)
        {
            throw new UtilException("Deserialization failure", e);
        }
    }

    /**
     * Builds a two-column pick list: a Value column bound to the given field and type, then a
     * visible string Description column with no field.
     */
    static IPromptPickList createValuePickList(String where,
                                               ParameterValueType type,
                                               boolean visible)
    {
        IPromptPickList pickList = createPickList("Value", where, type, visible);

        // Add a description column.
        addPickListColumn(pickList, "Description", null,
                          ParameterValueType.string, true);

        return pickList;
    }

    /**
     * Builds one prompt whose name, field ID, description and type come from the arguments and
     * whose pick list is the two-column value list.
     */
    static IPrompt createNamedPrompt(String name,
                                     String prompt,
                                     String where,
                                     ParameterValueType type)
    {
        IPrompt obj  = new Prompt();
        obj.setName(name);
        obj.setFieldID(where);
        obj.setDescription(prompt);
        obj.setValueType(type);

        // Set the pick list with the type and fieldID where the parameter will be resolved against.
        obj.setPickList(createValuePickList(where, type, true));

        return obj;
    }

    /**
     * Builds a group holding exactly one prompt that has the group's own name, so a later find by
     * either name lands on the same pair.
     */
    public static IPromptGroup createStaticPromptGroup(String name,
                                                       String prompt,
                                                       String where,
                                                       ParameterValueType type)
    {
        IPromptGroup obj = new PromptGroup();
        IPrompts prompts = new Prompts();
        obj.setPrompts(prompts);
        obj.setName(name);

        // Create a new prompt with the type and where.
        prompts.add(createNamedPrompt(name, prompt, where, type));

        return obj;
    }

    /**
     * Returns the first prompt index to use when min is true, else the exclusive end index,
     * clamped to 0..prompts. Example with prompts 4, starting level 1 and finishing level 2: min
     * gives 1, max gives 3. With both levels -1 the full range 0..4 is returned. A level at or
     * beyond prompts, or a start after the finish such as 3 and 1, throws
     * IllegalArgumentException.
     */
    static int resolveLevelRange(
            IPromptGroupConstraint constraint,
            int prompts,
            boolean min)
    {
        if (prompts <= 0)
        {
            throwInvalidArgument();
        }

        int result = 0;
        int max = prompts;

        if (constraint != null)
        {
            // Compute the minimum.
            int startingLevel = constraint.getStartingLevel();
            // A starting level equal to the prompt count would leave no prompt to use, so it is
            // rejected before clamping.
            if (startingLevel >= prompts)
            {
                throwInvalidArgument();
            }
            if (startingLevel >= 0 && result < startingLevel)
            {
                result = startingLevel;
            }

            // Compute the maximum (exclusive).
            int finishingLevel = constraint.getFinishingLevel();
            if (finishingLevel >= prompts)
            {
                throwInvalidArgument();
            }
            // The finishing level is inclusive, so one is added to make it an exclusive bound; a
            // negative level means no upper limit.
            if (finishingLevel >= 0 && max > finishingLevel + 1)
            {
                max = finishingLevel + 1;
            }

            // If the user specified a range but the range has an error.
            if (result >= max)
            {
                // Reached when clamping left an empty range, as when the starting level exceeds
                // the finishing level.
                throwInvalidArgument();
            }
        }
        // Both bounds are computed on every call, so resolvePrompt calls this twice with the same
        // arguments and takes one bound each time.
        return min ? result : max;
    }

    /**
     * Builds a display key from the definition name plus the owner in parentheses, such as
     * "Region(Sub1)", or just "Region" when the owner is null or empty; a null instance or
     * definition throws.
     */
    static String getInstanceKey(ParameterInstance instance)
            throws UtilException
    {
        if (instance == null)
        {
            throwInvalidArgument();
        }
        IParameter def = instance.getDefinition();
        if (def == null)
        {
            throwInvalidArgument();
        }
        StringBuffer key = new StringBuffer(def.getName());
        String owner = instance.getOwner();
        if (owner != null && owner.length() > 0)
        {
            key.append("(");
            key.append(owner);
            key.append(")");
        }
        return key.toString();
    }

    /**
     * The prompt group reference is what groups non-boolean parameters into one unit in both
     * creation and lookup.
     */
    static String getGroupReference(ParameterInstance instance)
            throws UtilException
    {
        if (instance == null)
        {
            throwInvalidArgument();
        }
        IParameter def = instance.getDefinition();
        if (def == null)
        {
            throwInvalidArgument();
        }
        return def.getPromptGroupReference();
    }

    /**
     * Creates a constraint with an empty prompt constraint list when none exists; an existing
     * constraint is returned as is, even if its prompt constraint list is null.
     */
    static IPromptingUnitConstraint ensureConstraint(IPromptingUnit unit)
    {
        IPromptingUnitConstraint constraint = unit.getConstraint();
        if (constraint == null)
        {
            constraint = new PromptingUnitConstraint();
            constraint.setPromptConstraints(new PromptingUnitPromptConstraints());
            unit.setConstraint(constraint);
        }
        return constraint;
    }

    /**
     * Create a new prompt unit named 'name',
     * Assert: name is non-empty and instance is non-null;
     * otherwise throw.
     */
    static IPromptingUnit createUnit(String name,
                                     String groupRef,
                                     ParameterInstance instance)
            throws UtilException
    {
        if (name == null || name.length() <= 0 || instance == null)
        {
            throwInvalidArgument();
        }
        IPromptingUnit unit = new PromptingUnit();
        unit.setName(name);
        unit.setPromptGroupRef(groupRef);
        // Passing a null name leaves the unit name as set above, since mergeInstance appends only
        // non-empty names.
        mergeInstance(unit, null, instance);
        return unit;
    }

    /**
     * Folds one parameter into a unit: adds its prompt constraints that the unit lacks by prompt
     * name, widens the unit's level range to cover the parameter's, and appends the name after a
     * slash.
     */
    static void mergeInstance(IPromptingUnit unit,
                                      String name,
                                      ParameterInstance instance)
            throws UtilException
    {
        if (unit == null || instance == null)
        {
            throwInvalidArgument();
        }

        // Update the parameter constraints.
        IPromptingUnitPromptConstraints instanceConstraints = instance.getConstraints();
        IPromptingUnitConstraint        unitConstraint = null;
        // A constraint is created only when there is something to store, so a parameter with
        // neither constraints nor group constraint leaves the unit without one.
        if (instanceConstraints != null)
        {
            unitConstraint = ensureConstraint(unit);
            IPromptingUnitPromptConstraints unitConstraints = unitConstraint.getPromptConstraints();
            int count = instanceConstraints.size();
            for (int k = 0; k < count; k++)
            {
                IPromptingUnitPromptConstraint temp = instanceConstraints.get(k);
                if (temp != null)
                {
                    // The first constraint seen for a prompt name wins; later duplicates from
                    // other parameters are dropped.
                    IPromptingUnitPromptConstraint datum = unitConstraints.find(temp.getPromptName());
                    if (datum == null)
                    {
                        unitConstraints.add(temp);
                    }
                }
            }
        }

        IParameter parameter = instance.getDefinition();
        if (parameter != null)
        {
            IPromptGroupConstraint groupConstraint = parameter.getPromptGroupConstraint();
            if (groupConstraint != null)
            {
                int startLevel = groupConstraint.getStartingLevel();
                int finishingLevel = groupConstraint.getFinishingLevel();

                // Create a unit constraint if none was created above.
                if (unitConstraint == null)
                {
                    unitConstraint = ensureConstraint(unit);
                }

                // Look for the group constraint with the minimum starting
                //   level and maximum finishing level.
                int uStart = unitConstraint.getStartingLevel();
                int uFinish = unitConstraint.getFinishingLevel();
                // A unit value of -1 is replaced outright; otherwise the smaller start and larger
                // finish are kept. Example: unit 2..3 merged with parameter 1..5 becomes 1..5.
                if (
                        uStart == -1 || (startLevel >= -1 && startLevel < uStart))
                    uStart = startLevel;
                if (
                        uFinish == -1 || (finishingLevel >= -1 && finishingLevel > uFinish))
                    uFinish = finishingLevel;

                // Update the unit group constraint.
                unitConstraint.setStartingLevel(uStart);
                unitConstraint.setFinishingLevel(uFinish);
            }
        }

        // Append the name to the unit name.
        if (name != null && name.length() > 0)
        {
            // Names build up in merge order; unit "P1" merged with "P2" becomes "P1/P2", and an
            // empty unit name yields just "P2".
            StringBuffer buffer  = new StringBuffer();
            String newname = unit.getName();
            if (newname != null && newname.length() > 0)
            {
                buffer.append(unit.getName());
                buffer.append("/");
            }
            buffer.append(name);
            unit.setName(buffer.toString());
        }
    }

    /**
     * Formats the group label from the resource string and group number, then adds the owner as "
     * (owner)" with a leading space when present.
     */
    static String formatBoolGroupName(int group, String owner)
    {
        Object[] args = {new Integer(group)};
        StringBuffer name = new StringBuffer(SDKResourceManager.getStringWithParams(BOOL_GROUP_NAME_KEY, null, args));
        if (owner != null && owner.length() > 0)
        {
            name.append(" (");
            name.append(owner);
            name.append(")");
        }
        return name.toString();
    }

    /**
     * Two booleans land in the same unit only when both group number and owner give the same text.
     */
    static String getBoolGroupName(BooleanParameterInstance bool)
    {
        return formatBoolGroupName(bool.getGroupNumber(), bool.getOwner());
    }

    /**
     * Adds value to realValues when the parameter's first prompt constraint holds, as its first
     * value, a discrete value equal to "true" ignoring case; any missing link in that chain or an
     * empty list leaves realValues unchanged.
     */
    static void addValueIfTrue(
            BooleanParameterInstance bool,
            String value,
            IValues realValues)
    {
        if (realValues == null)
        {
            return;
        }
        IPromptingUnitPromptConstraints targetConstraints = bool.getConstraints();
        if (targetConstraints == null)
        {
            return;
        }
        if (targetConstraints.size() <= 0)
        {
            return;
        }
        // Only the first constraint and first value are read, so further entries do not affect the
        // result.
        IPromptingUnitPromptConstraint targetTemp = targetConstraints.get(0);
        if (targetTemp == null)
        {
            return;
        }
        IValues targetValues =  targetTemp.getCurrentValues();
        if (targetValues == null)
        {
            return;
        }
        if (targetValues.size() <= 0)
        {
            return;
        }
        IValue temp2 = targetValues.get(0);
        if (!(temp2 instanceof IDiscreteValue))
        {
            return;
        }
        String str = ((IDiscreteValue)temp2).getValue();
        // Matching ignores case, so "TRUE" and "True" also mark the row selected.
        if (str != null && str.equalsIgnoreCase("true"))
        {
            realValues.add(new DiscreteValue(value));
        }
    }

    /**
     * Adds one pick-list row holding the parameter's definition name, then preselects that name
     * when the parameter is currently true.
     */
    static void addBoolPickRow(IPromptPickList pickList,
                               BooleanParameterInstance parameter,
                               IValues targetValues)
            throws UtilException
    {
        if (pickList == null || parameter == null)
        {
            throwInvalidArgument();
        }

        IParameter definition = parameter.getDefinition();
        if (definition == null)
        {
            throwInvalidArgument();
        }
        // The definition name is both the row text and the selected value, and readBoolValue later
        // compares against this same name.
        String value = definition.getName();
        IValues values = new Values();
        values.add(new DiscreteValue(value));
        pickList.addRow(values);
        addValueIfTrue(parameter, value, targetValues);
    }

    // Add a new row to a list-of-values constructed from a single parameter.
    static void fillBoolPickList(
            IPromptingUnit unit,
            BooleanParameterInstance parameter)
            throws UtilException
    {
        if (unit == null || parameter == null)
        {
            throwInvalidArgument();
        }
        // All members of a group must agree on exclusivity with the first member: an exclusive
        // group allows one value and a non-exclusive one allows many, so a mismatch throws.
        boolean exclusive = parameter.getExclusive();
        IPromptGroup promptGroup = unit.getPromptGroup();
        if (promptGroup == null)
        {
            throwInvalidArgument();
        }
        IPrompts prompts = promptGroup.getPrompts();
        if (prompts.size() != 1)
        {
            throwInvalidArgument();
        }
        IPrompt prompt = prompts.get(0);
        if (prompt == null)
        {
            throwInvalidArgument();
        }
        if (exclusive == prompt.getAllowMultipleValues())
        {
            throwInvalidArgument();
        }
        IPromptPickList pickList = prompt.getPickList();
        if (pickList == null)
        {
            throwInvalidArgument();
        }
        // Bool units are built with a one-column pick list by createBoolUnit, so any other shape
        // means the unit was not made there.
        if (pickList.getColumnCount() != 1)
        {
            throwInvalidArgument();
        }
        // The row goes into the prompt's existing values object, so a true member is selected
        // alongside earlier ones.
        addBoolPickRow(pickList, parameter, prompt.getValues());
    }

    /**
     * Builds a unit whose single string prompt lists boolean names as choices; the first member's
     * row and selection are added here and later members come through fillBoolPickList.
     */
    static IPromptingUnit createBoolUnit(String name,
                                             BooleanParameterInstance parameter)
            throws UtilException
    {
        // Invalid arguments.
        if (name == null || name.length() == 0 || parameter == null)
        {
            throwInvalidArgument();
        }
        // Utility - create a new Prompt Group
        IPromptGroup promptGroup = createPromptGroup(
                name,
                null,
                null,
                null,
                ParameterValueType.string);

        // Get the prompt from the group.
        IPrompt prompt = promptGroup.getPrompts().get(0);

        // Exclusive groups act as a required single choice; non-exclusive groups allow any subset,
        // including none. Custom and range entries are never allowed.
        boolean exclusive = parameter.getExclusive();
        prompt.setAllowMultipleValues(!exclusive);
        prompt.setAllowCustomValue(false);
        prompt.setAllowRangeValue(false);
        prompt.setValueRequired(exclusive);

        // Add values to the prompt group's picklist.
        IPromptPickList pickList = prompt.getPickList();

        // Create a set of values for this picklist.
        Values values = new Values();
        // The fresh values list collects the preselection, then becomes the prompt's current
        // values below.
        addBoolPickRow(pickList, parameter, values);

        // Set the current values.
        prompt.setValues(values);

        IPromptingUnit unit = new PromptingUnit();
        unit.setName(name);
        unit.setPromptGroup(promptGroup);
        return unit;
    }

    /**
     * Replaces the parameter's values with a single discrete "true" or "false".
     */
    static void setBoolValue(BooleanParameterInstance parameter,
                             boolean value)
    {
        DiscreteValue dv = new DiscreteValue(value ? "true" : "false");
        IValues targetValues = new Values();
        targetValues.add(dv);
        parameter.setValues(targetValues);
    }

    /**
     * Sets the parameter true when its definition name appears among the single prompt's selected
     * values, else false; the group must hold exactly one prompt and every value must be discrete.
     */
    static void readBoolValue(
            IPromptingResolveUnit unit,
            BooleanParameterInstance parameter)
    {
        String parameterName = parameter.getDefinition().getName();
        IPrompts prompts = unit.getPromptGroup().getPrompts();
        // More or fewer than one prompt means the unit was not built as a bool group, so it
        // throws.
        if (prompts.size() != 1) throwInvalidArgument();
        IValues values = prompts.get(0).getValues();

        int count = values.size();
        for (int i = 0; i < count; i++)
        {
            IValue temp = values.get(i);
            if (!(temp instanceof IDiscreteValue)) throwInvalidArgument();
            String selected = ((IDiscreteValue)temp).getValue();
            // Names are compared exactly here, so a value with other case does not select the row.
            if (parameterName == selected
                    || (parameterName != null && parameterName.equals(selected)))
            {
                setBoolValue(parameter, true);
                return;
            }
        }

        // Reached when no selected value matched, including an empty selection.
        setBoolValue(parameter, false);
    }

    /**
     * Resolve a parameter against a single prompting unit.
     *
     * Assert!
     *   unit is not null.
     *   unit.getPromptGroup() is not null.
     *   unit.getPromptGroup().getPrompts() is non-null and non-empty; checked!
     *   parameter is not null.
     *   parameter constraint starting/finishing levels are inside the
     *     prompts range; checked!
     *
     * On exit parameter constraints are updated from the resolvables.
     * Otherwise throw.
     */
    static IPrompt resolvePrompt(IPromptingResolveUnit unit,
                                            ParameterInstance parameter)
    {
        // Walks the prompts in the level range, records each prompt's values as a named
        // constraint, and gives the parameter the values of the last prompt; that prompt is
        // returned. Example: 4 prompts with range 1..3 record prompts 1 and 2, and prompt 2
        // supplies the parameter's value.
        IPrompt resolved = null;

        // Assert. members are non-null.
        IPrompts prompts = unit.getPromptGroup().getPrompts();
        if (prompts == null)
        {
            throwInvalidArgument();
        }

        // Validate enough prompts must be present to at least cover each value
        //   with one prompt.
        int last = prompts.size();
        if (last == 0)
        {
            throwInvalidArgument();
        }

        // Compose group constraints.
        int first = 0;
        IPromptingUnitPromptConstraints constraints = new PromptingUnitPromptConstraints();
        IParameter definition = parameter.getDefinition();
        if (definition != null)
        {
            IPromptGroupConstraint groupConstraint = definition.getPromptGroupConstraint();
            if (groupConstraint != null)
            {
                // Without a definition or group constraint the range is every prompt, 0..size.
                first = resolveLevelRange(groupConstraint, last, true);
                last = resolveLevelRange(groupConstraint, last, false);
            }
        }

        // Collect prompt values.
        int i = first;
        // A range of at least one prompt is guaranteed here, since resolveLevelRange throws on an
        // empty one.
        while (i < last)
        {
            // If the last value is reached then that is the one resolved.
            IPrompt   pro = prompts.get(i);
            IValues valu = pro.getValues();

            // Clone the values of the prompt.
            IValues temp  = (IValues)((IClone)valu).clone(true);

            IPromptingUnitPromptConstraint datum = new PromptingUnitPromptConstraint();
            datum.setPromptName(pro.getName());
            datum.setCurrentValues(temp);
            // The last prompt's values are cloned a second time so the parameter and the recorded
            // constraint hold separate copies; each values object must implement IClone or the
            // cast fails.
            if (++i == last)
            {
                temp  = (IValues)((IClone)valu).clone(true);
                parameter.setValues(temp);
                resolved = pro;
            }
            constraints.add(datum);
        }

        // Update the parameter.
        parameter.setConstraints(constraints);

        // The parameter's constraints were replaced in full just before, so any constraints it
        // held before resolving are lost.
        return resolved;
    }

    /**
     * Appends one column with the given name, field, type and visibility; columns appear in call
     * order.
     */
    static void addPickListColumn(
            IPromptPickList list,
            String name,
            String field,
            ParameterValueType type,
            boolean visible)
    {
        IPromptPickListColumn column = new PromptPickListColumn();
        column.setName(name);
        column.setFieldID(field);
        column.setValueType(type);
        column.setVisible(visible);
        list.addColumn(column);
    }

    /**
     * Builds a pick list with exactly one column, which fillBoolPickList relies on for bool units.
     */
    static IPromptPickList createPickList(
            String name,
            String field,
            ParameterValueType type,
            boolean visible)
    {
        PromptPickList pickList = new PromptPickList();
        addPickListColumn(pickList, name, field, type, visible);
        return pickList;
    }

    /**
     * Like createNamedPrompt but with a one-column pick list whose column takes the prompt's own
     * name.
     */
    static IPrompt createPrompt(
            String name,
            String description,
            String field,
            ParameterValueType type)
    {
        IPrompt prompt = new Prompt();
        prompt.setName(name);
        prompt.setFieldID(field);
        prompt.setDescription(description);
        prompt.setValueType(type);
        prompt.setPickList(createPickList(name, field, type, true));
        return prompt;
    }

    /**
     * Creates a group with one prompt from createPrompt, relying on a new PromptGroup to supply a
     * non-null prompt list.
     */
    static IPromptGroup createPromptGroup(
            String name,
            String description,
            String field,
            String lovinfo,
            ParameterValueType type)
    {
        IPromptGroup group = new PromptGroup();
        group.setName(name);
        group.setLOVInfo(lovinfo);

        IPrompt prompt = createPrompt(name, description, field, type);
        group.getPrompts().add(prompt);
        return group;
    }

    /**
     * Always throws an unchecked exception, so callers need not declare it.
     */
    static void throwInvalidArgument()
            throws IllegalArgumentException
    {
        throw new IllegalArgumentException("invalid argument.");
    }

    /**
     * Finds a parameter's unit with the same key used to create it: group name for booleans,
     * prompt group reference otherwise; null inputs give null.
     */
    static IPromptingUnit findUnitFor(
            IPromptingUnits units,
            ParameterInstance instance)
            throws UtilException
    {
        if (instance == null || units == null)
        {
            return null;
        }
        if (instance instanceof BooleanParameterInstance)
        {
            return units.find(getBoolGroupName((BooleanParameterInstance)instance), null);
        }
        return units.find(null, getGroupReference(instance));
    }

    /**
     * Returns the first instance whose definition name equals fieldName and whose owner matches
     * reportName, or null.
     */
    static ParameterInstance findInstance(
            ParameterInstances instances,
            String fieldName,
            String reportName)
    {
        if (instances == null || fieldName == null)
        {
            return null;
        }
        // Null and empty report names both count as length 0, so a null reportName matches an
        // instance with an empty owner and vice versa.
        int cchReport = reportName != null ? reportName.length() : 0;
        int instanceCount = instances.size();
        for (int i = 0; i < instanceCount; i++)
        {
            ParameterInstance instance = instances.get(i);
            String fieldName2 = null;
            IParameter definition = instance.getDefinition();
            if (definition == null)
            {
                continue;
            }
            fieldName2 = definition.getName();
            if (fieldName2 != null && fieldName2.equals(fieldName))
            {
                // Check field name
                String reportName2 = instance.getOwner();

                // Check report name
                int cchReport2 = reportName2 != null ? reportName2.length() : 0;
                // Equal lengths are checked first so the equals call runs only when both names are
                // non-empty.
                if (cchReport2 == cchReport &&
                    (cchReport2 == 0 || reportName2.equals(reportName)))
                {
                    return instance;
                }
            }
        }
        return null;
    }

    /**
     * Maps the report field type to a prompt value type and converts the values; an unmapped type
     * gives null, and formatValue then throws for any non-null value.
     */
    public static IValues convertEROMParameterValuesToPromptValues(
            FieldValueType valueType,
            com.dranetor.sdk.occa.report.data.Values erValues)
    {
        return convertValues(toParameterValueType(valueType), erValues);
    }


    /**
     * Converts each report value in order; null input gives null, while an empty input gives an
     * empty list.
     */
    static IValues convertValues(
            ParameterValueType valueType,
            com.dranetor.sdk.occa.report.data.Values erValues)
    {
        if (erValues == null)
        {
            return null;
        }
        IValues result = new Values();
        int valueCount = erValues.size();
        for (int i = 0; i < valueCount; i++)
        {
            com.dranetor.sdk.occa.report.data.IValue erValue = erValues.getValue(i);
            IValue value  = convertValue(valueType, erValue);
            // Null results are dropped, though convertValue itself turns a null entry into an
            // empty discrete value.
            if (value != null)  result.add(value);
        }
        return result;
    }

    /**
     * Checks range values first; anything else, including constants, is converted as discrete.
     */
    static IValue convertValue(
            ParameterValueType valueType,
            com.dranetor.sdk.occa.report.data.IValue erValue)
    {
        // A null entry becomes an empty discrete value rather than being skipped.
        if(erValue == null)
            return new DiscreteValue();

        if (erValue instanceof IParameterFieldRangeValue)
        {
            return convertRangeValue(valueType, (IParameterFieldRangeValue)erValue);
        }
        return convertDiscreteValue(valueType, erValue);
    }

    static IValue convertDiscreteValue(
            ParameterValueType valueType,
            com.dranetor.sdk.occa.report.data.IValue erValue)
    {
        if (erValue == null)
        {
            return null;
        }
        Object value;
        // Constant and discrete parameter values are unwrapped to their raw objects; other types
        // are formatted as they stand.
        if (erValue instanceof IConstantValue)
        {
            value = ((IConstantValue)erValue).getValue();
        }
        else if (erValue instanceof IParameterFieldDiscreteValue)
        {
            value = ((IParameterFieldDiscreteValue)erValue).getValue();
        }
        else
        {
            value = erValue;
        }
        String stringValue = formatValue(valueType, value);

        return new DiscreteValue(stringValue);
    }

    /**
     * Copies both bound types and formats only the bounds that have a value, leaving the others
     * unset.
     */
    static IValue convertRangeValue(
            ParameterValueType valueType,
            IParameterFieldRangeValue erRange)
    {
        if (erRange == null)
        {
            return null;
        }
        IRangeValue range = new RangeValue();
        // Bound types are copied across as integers through fromInt, so both enums must share
        // numbering.
        int lower       = erRange.getLowerBoundType().value();
        int upper       = erRange.getUpperBoundType().value();

        // A bound type of 0 means the bound has no value.
        range.setLowerBoundType(RangeValueBoundType.fromInt(lower));
        if (lower != 0)
        {
            String value = formatValue(valueType, erRange.getBeginValue());
            range.setLowerBound(value);
        }

        range.setUpperBoundType(RangeValueBoundType.fromInt(upper));
        if (upper != 0)
        {
            String value = formatValue(valueType, erRange.getEndValue());
            range.setUpperBound(value);
        }

        return range;
    }

    /**
     * Formats Double, Float, Integer, Long and Short as plain decimals; other Number types and
     * non-numbers leave str null, so null is returned.
     */
    private static String formatNumber(Object number)
    {
        String str = null;
        if (number instanceof Number)
        {
            // US locale fixes the decimal separator as '.', which trimTrailingZeros searches for.
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);

            formatter.setGroupingUsed(false); // supress the thousands separators.
            // Sixteen forced fraction digits keep precision, and trimTrailingZeros removes the
            // padding: 0.1 becomes "0.1000000000000000", then "0.1".
            formatter.setMinimumFractionDigits(16);

            if (number instanceof Double || number instanceof Float)
            {
                str = formatter.format(((Number)number).doubleValue());
            }
            else if (number instanceof Integer   ||
                number instanceof Long      ||
                number instanceof Short)
            {
                // Whole types go through longValue, so 42 formats as "42.0000000000000000" before
                // trimming.
                str = formatter.format(((Number)number).longValue());
            }
        }
        return trimTrailingZeros(str);
    }

    /**
     * Drops trailing zeros after the decimal point and drops the point itself when nothing else
     * remains: "12.5000" gives "12.5" and "42.0000" gives "42"; text without '.' or null or empty
     * input is returned unchanged.
     */
    private static String trimTrailingZeros(String str)
    {
        if (str == null || str.length() == 0)
        {
            return str;
        }

        int decimalPlaceIndex = str.indexOf(new String("."));

        if (decimalPlaceIndex == -1)
        {
            return str;
        }

        // Find the last non-zero digit after the decimal point.
        boolean isNonfraction = true;
        int lastNonZeroIndex = decimalPlaceIndex;
        // The loop keeps the last non-zero position, so zeros inside the fraction, as in "1.05",
        // are kept.
        for (int i = decimalPlaceIndex + 1; i < str.length(); i++)
        {
            if (str.charAt(i) != '0')
            {
                isNonfraction = false;
                lastNonZeroIndex = i;
            }
        }

        if (isNonfraction)
        {
            return str.substring(0, decimalPlaceIndex);
        }

        return str.substring(0, lastNonZeroIndex + 1);
    }

    /**
     * Turns a raw value into the prompt's string form for the given type; null gives null, and a
     * type or value not handled below throws IllegalArgumentException.
     */
    static String formatValue(ParameterValueType valueType, Object value)
    {
        if(value == null)
            return null;

        // For string type any object is accepted and converted with toString.
        if(valueType == ParameterValueType.string)
        {
            if(value instanceof String)
                return (String)value;

            return value.toString();
        }
        else if (valueType == ParameterValueType.number          ||
                valueType == ParameterValueType.currency)
        {
            // Numbers get plain decimal form; strings pass through unchecked.
            if (value instanceof Number)
            {
                return formatNumber(value);
            }
            else if (value instanceof String)
            {
                return (String)value;
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        else if (valueType == ParameterValueType.time)
        {
            // Dates are read through a Calendar in the default time zone, so the hour depends on
            // that zone.
            if (value instanceof Date || value instanceof Calendar)
            {
                Calendar cal = null;
                if (value instanceof Date)
                {
                    cal = Calendar.getInstance();
                    cal.setTime((Date)value);
                }
                else
                {
                    cal = (Calendar)value;
                }

                int hours, mins, secs;
                hours = cal.get(Calendar.HOUR_OF_DAY);
                mins =  cal.get(Calendar.MINUTE);
                secs = cal.get(Calendar.SECOND);

                // Fields are not zero padded, so 14:05:09 gives "Time(14,5,9)".
                return "Time(" + hours + "," + mins + "," + secs + ")";
            }
            else if (value instanceof String)
            {
                String str = (String)value;
                // A string is accepted only when it already starts with "Time"; its contents are
                // not checked further.
                if(str.startsWith("Time"))
                    return str;
                else
                    throw new IllegalArgumentException();
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        else if (valueType == ParameterValueType.date)
        {
            if (value instanceof Date || value instanceof Calendar)
            {
                Calendar cal = null;
                if (value instanceof Date)
                {
                    cal = Calendar.getInstance();
                    cal.setTime((Date)value);
                }
                else
                {
                    cal = (Calendar)value;
                }


                int year = 0, month = 0, day = 0;
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH) + 1; // Java Calendar starts with 0 while the value object starts from 1
                day =  cal.get(Calendar.DATE);

                // Produces "Date(year,month,day)" with the month shifted to start at 1.
                return "Date(" + year + "," + month + "," + day + ")";
            }
            else if (value instanceof String)
            {
                // same as the 'time' case
                String str = (String)value;
                if(str.startsWith("Date"))
                    return str;
                else
                    throw new IllegalArgumentException();
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        else if (valueType == ParameterValueType.dateTime)
        {
            if (value instanceof Date || value instanceof Calendar)
            {
                Calendar cal = null;
                if (value instanceof Date)
                {
                    cal = Calendar.getInstance();
                    cal.setTime((Date)value);
                }
                else
                {
                    cal = (Calendar)value;
                }

                int year = 0, month = 0, day = 0, hours, mins, secs;
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH) + 1; // Java Calendar starts with 0 while the value object starts from 1
                day =  cal.get(Calendar.DATE);

                hours = cal.get(Calendar.HOUR_OF_DAY);
                mins =  cal.get(Calendar.MINUTE);
                secs = cal.get(Calendar.SECOND);

                // Combines the date and time forms, all six fields unpadded, in one
                // "DateTime(...)" string.
                return "DateTime(" + year + "," + month + "," + day + "," + hours + "," + mins + "," + secs + ")";
            }
            else if (value instanceof String)
            {
                // same as the 'time' case
                String str = (String)value;
                if(str.startsWith("DateTime"))
                    return str;
                else
                    throw new IllegalArgumentException();
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        else if (valueType == ParameterValueType.bool)
        {
            // Booleans come out as the strings "true" or "false" whatever the input type.
            boolean use = false;
            if (value instanceof Boolean)
            {
                use = ((Boolean)value).booleanValue();
            }
            else if (value instanceof String)
            {
                // Boolean.valueOf ignores case, so "TRUE" gives "true" and any other text, such as
                // "yes", gives "false".
                use = Boolean.valueOf((String)value).booleanValue();
            }
            else if (value instanceof Number)
            {
                // Any non-zero number, such as 2 or -1, counts as true; a fraction such as 0.5
                // truncates to 0 and counts as false.
                use = ((Number)value).intValue() != 0;
            }
            else
            {
                throw new IllegalArgumentException();
            }

            return use ? "true" : "false";
        }
        else
        {
            // Types outside the six handled above are rejected.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Build the prompting units and a property bag of units by field name
     * for the given parameter fields.
     */
    public static Object[] getParameterPromptingUnit(
            Fields parameters,
            IPromptingUnits rootIn)
            throws UtilException
    {
        // Assert rootIn is non-null; otherwise return null.
        if (parameters == null || rootIn == null)
        {
            return null;
        }
        // Returns null when rootIn has no user data, since the parameter instances are rebuilt
        // only from it.
        String parent = rootIn.getUserData();
        if (parent == null)
        {
            return null;
        }
        // The returned array holds the new units at index 0 and a bag of units keyed by field name
        // at index 1.
        ParameterInstances instances     = (ParameterInstances)createObject(parent);
        PropertyBag    bag           = new PropertyBag();
        PromptingUnits units         = new PromptingUnits();
        ParameterInstances     result        = new ParameterInstances();

        // Extract the corresponding ParameterInstances, PromptingUnit(s) from the user data.
        int count = parameters.size();
        for (int i = 0; i < count; i++)
        {
            IParameterField field = (IParameterField)parameters.get(i);
            if (field == null)
            {
                continue;
            }
            String  fieldName   = field.getName();
            String  reportName  = field.getReportName();
            // Fields with no matching instance or unit are skipped, so the result can hold fewer
            // entries than parameters.
            ParameterInstance  instance    = findInstance(instances, fieldName, reportName);
            IPromptingUnit     unit        = findUnitFor(rootIn, instance);
            if (instance == null || unit == null)
            {
                continue; // continue processing the other fields
            }
            // Set the unit in the property bag.
            String name = fieldName;
            // The bag key joins field and report name with no separator, so "Region" and "Sub1"
            // give "RegionSub1".
            if (reportName != null)
            {
                name += reportName;
            }
            bag.put(name, unit);

            // Add the instance to the result.
            result.add(instance);

            // Add the prompting unit to the result, if it's not already there.
            name = unit.getName();
            String ref = unit.getPromptGroupRef();
            // Several fields can share one unit; it is added once, matched on name and group
            // reference.
            if (units.find(name, ref) == null)
            {
                units.add(unit);
            }

            // Synchronize the field's current values into the unit.
            com.dranetor.sdk.occa.report.data.Values values = field.getCurrentValues();
            // Empty or null current values leave the unit as found.
            if (values != null && values.size() > 0)
            {
                try
                {
                    IParameter def = instance.getDefinition();
                    ParameterValueType valueType = def.getValueType();
                    IPromptGroup  group = unit.getPromptGroup();
                    // A unit with a single-prompt group gets the values on that prompt; a group
                    // with any other number of prompts is left unchanged.
                    if (group != null)
                    {
                        IPrompts prompts = group.getPrompts();
                        if (prompts.size() == 1)
                        {
                            IPrompt prompt = prompts.get(0);
                            prompt.setValues(convertValues(valueType, values));
                        }
                    }
                    else
                    {
                        // ensureConstraint can return a constraint with a null prompt list, hence
                        // the extra check that follows.
                        IPromptingUnitConstraint    unifiedConstraint   = ensureConstraint(unit);
                        IPromptingUnitPromptConstraints promptConstraints   = unifiedConstraint.getPromptConstraints();
                        if (promptConstraints == null)
                        {
                            promptConstraints = new PromptingUnitPromptConstraints();
                            unifiedConstraint.setPromptConstraints(promptConstraints);
                        }
                        IPromptingUnitPromptConstraint       promptConstraint    = null;
                        // Values are written only when there are zero or one prompt constraints;
                        // with more, it is unclear which prompt is meant, so none is changed.
                        if (promptConstraints.size() == 0)
                        {
                            promptConstraint = new PromptingUnitPromptConstraint();
                            promptConstraints.add(promptConstraint);
                        }
                        else if (promptConstraints.size() == 1)
                        {
                            promptConstraint = promptConstraints.get(0);
                        }
                        if (promptConstraint != null)
                        {
                            promptConstraint.setCurrentValues(convertValues(valueType, values));
                        }
                    }
                }
                catch (Exception e)
                {
                    // Conversion errors, including IllegalArgumentException from formatValue, are
                    // wrapped so the method reports a single exception type.
                    throw new UtilException("Value conversion failure", e);
                }
            }
        }
        // Construct the result user data from the parameter instances of interest.
        units.setUserData(saveObject(result));

        // The result user data holds only the matched instances, in field order, for a later
        // resolve.
        Object[] array = new Object[2];
        array[0] = units;
        array[1] = bag;
        return array;
    }

    /**
     * Matches a unit name against "name(report)" when the field has a report name, else the bare
     * name, the same pattern getInstanceKey produces; non-parameter entries are ignored.
     */
    private static IParameterField findFieldByName(String name, Fields fields)
    {
        if (name == null || fields == null) return null;

        for (int i = 0; i < fields.size(); ++i)
        {
            Object o = fields.get(i);
            if (o instanceof IParameterField)
            {
                IParameterField f = (IParameterField)o;
                String fName = f.getName();
                String fRptName = f.getReportName();
                if (fRptName != null)
                    fName += "(" + fRptName + ")";

                if (name.equals(fName))
                    return f;
            }
        }
        return null;
    }

    /**
     * Reads the units stored under "Units" in the bag and pushes each matching field's current
     * values into the unit's prompt constraint.
     */
    public static void applyParameterCurrentValuesToPromptingInfo(
            PropertyBag   bag,
            Fields parameters)
    {
        if (bag == null || parameters == null)
        {
            return;
        }
        // A bag without a "Units" entry makes this a no-op; another type under that key fails the
        // cast.
        IPromptingUnits units = (IPromptingUnits)bag.get("Units");
        if (units == null)
        {
            return;
        }
        int unitCount = units.size();
        for (int i = 0; i < unitCount; i++)
        {
            IPromptingUnit unit = units.get(i);
            if (unit != null)
            {
                IParameterField f = findFieldByName(unit.getName(), parameters);
                if (f != null)
                    applyFieldValues(unit, f);
            }
        }
    }

    /**
     * Writes the field's converted current values into the unit's single prompt constraint,
     * creating the constraint chain when missing.
     */
    private static void applyFieldValues(IPromptingUnit unit, IParameterField f)
    {
        if (unit == null || f == null)
            return;

        IPromptingUnitConstraint     unifiedConstraint   = unit.getConstraint();
        if (unifiedConstraint == null)
        {
            unifiedConstraint = new PromptingUnitConstraint();
            unit.setConstraint(unifiedConstraint);
        }
        IPromptingUnitPromptConstraints promptConstraints   = unifiedConstraint.getPromptConstraints();
        if (promptConstraints == null)
        {
            promptConstraints = new PromptingUnitPromptConstraints();
            unifiedConstraint.setPromptConstraints(promptConstraints);
        }
        IPromptingUnitPromptConstraint       promptConstraint    = null;
        // With no prompt constraints a nameless one is added to carry the values.
        if (promptConstraints.size() == 0)
        {
            promptConstraint = new PromptingUnitPromptConstraint();
            promptConstraints.add(promptConstraint);
        }
        else if (promptConstraints.size() == 1)
        {
            promptConstraint = promptConstraints.get(0);
        }
        else
        {
            // More than one prompt constraint leaves the unit unchanged, since the target prompt
            // would be ambiguous.
            return;
        }
        // A null conversion result, from a field without current values, keeps whatever values the
        // constraint had.
        IValues pValues = convertValues(toParameterValueType(f.getType()), f.getCurrentValues());
        if (pValues != null)
        {
            promptConstraint.setCurrentValues(pValues);
        }
    }

    /**
     * Maps a report field type to a prompt value type by its integer value; null or any unlisted
     * value gives null.
     */
    private static ParameterValueType toParameterValueType(FieldValueType type)
    {
        if (type == null) return null;
        switch (type.value())
        {
            case 6 :
                return ParameterValueType.number;

            case 7 :
                return ParameterValueType.currency;

            case 8 :
                return ParameterValueType.bool;

            case 9 :
                return ParameterValueType.date;

            case 10 :
                return ParameterValueType.time;

            case 11 :
                return ParameterValueType.string;

            case 15 :
                return ParameterValueType.dateTime;

            // Unmapped types return null rather than throwing; formatValue throws later if a
            // non-null value is converted with that null type.
            default :
                return null;
        }
    }
}
