/*
 * Converts report parameter instances into prompting units that a prompting front end can show,
 * and later writes the user's answers back into those parameters. createParameterPromptingUnits
 * walks the parameters in order. Boolean parameters are pooled into one unit per boolean group
 * name, whose single prompt gets one pick-list row per parameter. Every other parameter joins the
 * unit with its prompt group reference, and that unit accumulates prompt constraints, a widened
 * level range and a "/"-joined name. The whole ParameterInstances is serialized to an XML string
 * in the units' user data. resolveParameterPromptingUnits rebuilds the instances from that string,
 * so it only works on units that still carry it.
 */
package com.jalrolor.sdk.prompting.report;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.prompting.DiscreteValue;
import com.jalrolor.sdk.prompting.IDiscreteValue;
import com.jalrolor.sdk.prompting.IPrompt;
import com.jalrolor.sdk.prompting.IPromptGroup;
import com.jalrolor.sdk.prompting.IPromptGroupConstraint;
import com.jalrolor.sdk.prompting.IPromptPickList;
import com.jalrolor.sdk.prompting.IPromptPickListColumn;
import com.jalrolor.sdk.prompting.IPromptingResolveUnit;
import com.jalrolor.sdk.prompting.IPromptingResolveUnits;
import com.jalrolor.sdk.prompting.IPromptingUnit;
import com.jalrolor.sdk.prompting.IPromptingUnitConstraint;
import com.jalrolor.sdk.prompting.IPromptingUnitPromptConstraint;
import com.jalrolor.sdk.prompting.IPromptingUnitPromptConstraints;
import com.jalrolor.sdk.prompting.IPromptingUnits;
import com.jalrolor.sdk.prompting.IPrompts;
import com.jalrolor.sdk.prompting.IValue;
import com.jalrolor.sdk.prompting.IValues;
import com.jalrolor.sdk.prompting.ParameterValueType;
import com.jalrolor.sdk.prompting.Prompt;
import com.jalrolor.sdk.prompting.PromptGroup;
import com.jalrolor.sdk.prompting.PromptPickList;
import com.jalrolor.sdk.prompting.PromptPickListColumn;
import com.jalrolor.sdk.prompting.PromptingUnit;
import com.jalrolor.sdk.prompting.PromptingUnitConstraint;
import com.jalrolor.sdk.prompting.PromptingUnitPromptConstraint;
import com.jalrolor.sdk.prompting.PromptingUnitPromptConstraints;
import com.jalrolor.sdk.prompting.PromptingUnits;
import com.jalrolor.sdk.prompting.Prompts;
import com.jalrolor.sdk.prompting.Values;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;

/**
 * Holds only static helpers and one constant, so no state is shared between calls.
 */
public class Util
{
    /**
     * Resource key that SDKResourceManager formats with the boolean group number to build a
     * boolean group's display name.
     */
    private static final String Msg_BooleanGroupName = "Prompt_Msg_BoolGroupName";
    
    /**
     * Creates a list of prompting units from specified parameter instances.
     * Parameters sharing a prompt group reference share a prompting unit, and boolean parameters are grouped into a single prompting unit.
     *
     * @param parameterInstances A prompting engine class containing a list of parameter instances.
     * @return An IPromptingUnits object containing the IPromptingUnit list.
     */
    
    public static IPromptingUnits createParameterPromptingUnits(ParameterInstances parameterInstances) throws UtilException
    {
        // A null argument raises the unchecked IllegalArgumentException from throwInvalidArgument,
        // not a UtilException.
        if (parameterInstances == null)
        {
            throwInvalidArgument();
        }

        PromptingUnits promptingUnits = new PromptingUnits();

        int count = parameterInstances.size();
        
        // Parameter order decides the order in which units are created and in which rows are added
        // to a boolean group's pick list.
        for (int nPos = 0; nPos < count; nPos++)
        {
            ParameterInstance pi = parameterInstances.get(nPos);
            if (pi instanceof BooleanParameterInstance)
            {
                BooleanParameterInstance bpi = (BooleanParameterInstance)pi;
                String booleanGroupUnitName = getBooleanGroupUnitName(bpi);
                // Boolean units are looked up by name only, because their name is derived from
                // group number and owner rather than from a prompt group reference.
                IPromptingUnit promptingUnit = promptingUnits.find(booleanGroupUnitName, null);
                if (promptingUnit != null)
                {
                    // the group should only contain a single prompt, so multiple items will be added to the pick list
                    addItemToBooleanGroupUnit(promptingUnit, bpi);
                }
                else
                {
                    promptingUnits.add(createBooleanGroupUnit(booleanGroupUnitName, bpi));
                }
            }
            else
            {
                String unitName = getUnitName(pi);
                String pgRef = getUnitPGRef(pi);
                // Non-boolean parameters are matched by prompt group reference, so parameters that
                // share a reference end up in one unit.
                IPromptingUnit promptingUnit = promptingUnits.find(null, pgRef);
                if (promptingUnit != null)
                {
                    // Appends this parameter's name to the unit name and merges its constraints
                    // into the unit, e.g. "Region(Main)" followed by a parameter named "City"
                    // gives "Region(Main)/City".
                    addItemToParameterUnit(promptingUnit, unitName, pi);
                }
                else
                {
                    // The first parameter with a given reference names the unit after itself, e.g.
                    // parameter "Region" with owner "Main" gives the unit name "Region(Main)".
                    promptingUnits.add(createParameterUnit(unitName, pgRef, pi));
                }
            }
        }

        // save ParameterInstances in IPromptingUnits.UserData
        promptingUnits.setUserData(saveObject(parameterInstances));
        
        return promptingUnits;
    }

    /**
     * Combines the data in an IPromptingResolveUnits with the original ParameterInstances which had created it.
     * 
     * @param promptingResolveUnits contains the IPromptingResolveUnit list. it contains a reference to ParameterInstances in its UserData, ParameterInstances will be used as the basis for the output of this method.
     * @return an updated ParameterInstances
     */
    public static ParameterInstances resolveParameterPromptingUnits(IPromptingResolveUnits promptingResolveUnits) throws UtilException
    {
        // Passes null for the output array, so no prompt list is built.
        return resolveParameterPromptingUnits(promptingResolveUnits, null);
    }

    /**
     * Combines the data in an IPromptingResolveUnits with the original ParameterInstances which had created it.
     * This also outputs a list of IPrompts with the updated values in them.
     * 
     * @param promptingResolveUnits contains the IPromptingResolveUnit list. it contains a reference to ParameterInstances in its UserData.
     * @param outIPrompts if not null, receives the IPrompts with the updated values at index 0.
     * @return an updated ParameterInstances
     */
    public static ParameterInstances resolveParameterPromptingUnits(IPromptingResolveUnits promptingResolveUnits, Object[] outIPrompts) throws UtilException
    {
        // The user data must be the String stored by createParameterPromptingUnits. The values are
        // written into instances rebuilt from it, and those rebuilt instances are what this method
        // returns.
        String s = (String)promptingResolveUnits.getUserData();
        ParameterInstances parameterInstances = (ParameterInstances)createObject(s);

        IPrompts prompts = null;
        // The prompt collection is only built when the caller supplies an array to receive it.
        if (outIPrompts != null)
        {
            prompts = new Prompts();
        }
                
        int count = parameterInstances.size();
        
        for (int nPos = 0; nPos < count; nPos++)
        {
            ParameterInstance pi = parameterInstances.get(nPos);
            // Stays null for boolean parameters, so their slot in the output prompt list gets null
            // and indexes keep matching the parameter list.
            IPrompt prompt = null;
            if (pi instanceof BooleanParameterInstance)
            {
                BooleanParameterInstance bpi = (BooleanParameterInstance)pi;
                String unitName = getBooleanGroupUnitName(bpi);
                // The name is recomputed the same way as during creation, so it must come out
                // identical for the lookup to succeed.
                IPromptingResolveUnit promptingUnit = promptingResolveUnits.find(unitName, null);
                if (promptingUnit == null)
                {
                    // the boolean group unit must exist
                    Util.throwInvalidArgument();
                }
                updateItemFromBooleanGroupUnit(promptingUnit, bpi);
            }
            else
            {
                String pgRef = getUnitPGRef(pi);
                // A unit with this parameter's prompt group reference is expected to exist,
                // because updateFromUnit reads its prompt group straight away.
                IPromptingResolveUnit promptingUnit = promptingResolveUnits.find(null, pgRef);
                prompt = updateFromUnit(promptingUnit, pi);
            }
            
            if (prompts != null)
            {
                prompts.add(prompt);
            }
        }

        if (prompts != null)
        {
            // The caller's array needs at least one slot, and index 0 receives the prompts.
            outIPrompts[0] = prompts;
        }
        
        return parameterInstances;
    }

    /**
     * Serialize structure into string.
     * 
     * @param o object which implements IXMLSerializable interface. usually this can be an instance of a collection. e.g. Prompts
     * @return string that was serialized
     * @throws UtilException
     */
    public static String saveObject(IXMLSerializable o) throws UtilException
    {
        try {
  		 	// The same two save options are set in both createObject overloads, so saving and
  		 	// loading use one configuration.
  		 	XMLObjectSerializer objectSerializer = new XMLObjectSerializer();
            objectSerializer.getSaveOption().setExcludeNullObjects(true);
		    objectSerializer.getSaveOption().setSkipWritingIdenticalObject(false);
           
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                   
            objectSerializer.save(o, outputStream);
     
            // The stream's bytes are decoded as UTF-8 into a String, which createObject(String)
            // reads back through a StringReader.
            String rst = outputStream.toString("utf-8");
            
            return rst;
        } catch (IOException e) {              
            throw new UtilException("Serialization failure", e);
        }
    }

    /**
     * Creates an object from a serialized string.
     * 
     * @param s previously serialized object.
     * @return the IXMLSerializable object instance
     */
    public static Object createObject(String s) throws UtilException
    {
        // Any Exception is wrapped, including the NullPointerException that new StringReader(null)
        // throws, so a missing string becomes a UtilException.
        try {
            XMLObjectSerializer objectSerializer = new XMLObjectSerializer();
            objectSerializer.getSaveOption().setExcludeNullObjects(true);
            objectSerializer.getSaveOption().setSkipWritingIdenticalObject(false);
            Object o = objectSerializer.load(new StringReader(s));
            return o;
        } catch (Exception e) {
            throw new UtilException("Deserialization failure", e);
        }    
    }
    
    /**
     * Creates an object from a byte array
     */
    public static Object createObject(byte[] byteArray) throws UtilException
    {
        try {
            XMLObjectSerializer objectSerializer = new XMLObjectSerializer();
            objectSerializer.getSaveOption().setExcludeNullObjects(true);
            objectSerializer.getSaveOption().setSkipWritingIdenticalObject(false);

            // Variant for callers that hold the serialized form as bytes; the serializer reads
            // them straight from the stream.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);

            Object o = objectSerializer.load(inputStream);
            return o;
        } catch (Exception e) {
            throw new UtilException("Deserialization failure", e);
        }    
    }    

    /**
     * Creates an IPromptPickList using the specified attributes. The first column is named "Value",
     * column 2 contains "Description" strings.
     * 
     * @param strName Field ID of the first column
     * @param vt Column value type
     * @param fVisible Column is visible
     * @return created IPromptPickList
     */
    static IPromptPickList createStaticPickList(String strName, ParameterValueType vt, boolean fVisible)
    {
        // The first column is named "Value" and uses strName as its field ID. The visible
        // "Description" column is a string column with no field ID.
        IPromptPickList returnPickList = createPickList("Value", strName, vt, fVisible);
        
        addColumnToPickList(returnPickList, "Description", null, ParameterValueType.string, true);
        
        return returnPickList;
    }
    
    /**
     * Unlike createPrompt, the pick list has the two Value/Description columns, and its first
     * column is named "Value" rather than after the prompt.
     */
    static IPrompt createStaticPrompt(String strName, String strDescription, String fieldId, ParameterValueType vt)
    {
        IPrompt prompt = new Prompt();
        
        prompt.setName(strName);
        prompt.setFieldID(fieldId);
        prompt.setDescription(strDescription);
        prompt.setValueType(vt);
        prompt.setPickList(createStaticPickList(fieldId, vt ,true));
        
        return prompt;
    }

    /**
     * Utility to create prompt group. This will create one group with one prompt. The group will be set to the strName.
     * You can adjust additional parameters and append prompts to the group if you want.
     * 
     * @return the newly created IPromptGroup
     */
    public static IPromptGroup createStaticPromptGroup(String strName, String strDescription, String fieldId, ParameterValueType vt)
    {
        // The group and its only prompt both take strName, and no LOV info is set, unlike
        // createPromptGroup.
        IPromptGroup promptGroup = new PromptGroup();
        
        IPrompts prompts = new Prompts();
        
        promptGroup.setPrompts(prompts);
        
        promptGroup.setName(strName);

        prompts.add(createStaticPrompt(strName, strDescription, fieldId, vt));
        
        return promptGroup;
    }

    /**
     * Returns one end of the half-open index range [start, end) of prompts a parameter uses in a
     * group of topLevel prompts. Negative levels mean no bound, and the finishing level is
     * inclusive. Example: topLevel 4, starting 1, finishing 2 gives start 1 and end 3. A null
     * constraint gives [0, topLevel).
     */
    static int getPromptGroupRange(IPromptGroupConstraint ivConstraint, int topLevel, boolean fStart)
    {
        // The group must hold at least one prompt.
        if (topLevel <= 0)
        {
            Util.throwInvalidArgument();
        }

        int startRange = 0;
        int endRange = topLevel;

        if (ivConstraint != null)
        {
            int l = ivConstraint.getStartingLevel();
            // Checked before the sign test, so a level of topLevel or more always fails, while a
            // negative level falls through and keeps the default.
            if (l >= topLevel)
            {
                Util.throwInvalidArgument();
            }
            if (l >= 0)
            {
                if (startRange < l)
                {
                    startRange = l;
                }
            }
    
            l = ivConstraint.getFinishingLevel();
            if (l >= topLevel)
            {
                Util.throwInvalidArgument();
            }
            if (l >= 0)
            {
                // Converts the inclusive finishing level into an exclusive end, e.g. finishing
                // level 2 gives end 3.
                if (endRange > (l + 1))
                {
                    endRange = l + 1;
                }
            }
            // An empty range is rejected, e.g. starting 3 and finishing 1 gives start 3 and end 2.
            if (startRange >= endRange)
            {
                Util.throwInvalidArgument();
            }
        }

        if (fStart)
        {
            return startRange;
        }
        else
        {
            return endRange;
        }
    }
    
    /**
     * Builds the definition name with the owner in parentheses and no space, e.g. "Region(Main)".
     * An empty or null owner leaves just the name.
     */
    static String getUnitName(ParameterInstance pi) throws UtilException
    {
        if (pi == null)
        {
            Util.throwInvalidArgument();
        }
        IParameter iParameter = pi.getDefinition();
        if (iParameter == null)
        {
            Util.throwInvalidArgument();
        }
        StringBuilder returnName = new StringBuilder(iParameter.getName());
        String strOwner = pi.getOwner();
        
        if ((strOwner != null) && (strOwner.length() > 0))
        {
            returnName.append("(");
            returnName.append(strOwner);
            returnName.append(")");
        }
        return returnName.toString();
    }

    static String getUnitPGRef(ParameterInstance pi) throws UtilException
    {
        if (pi == null)
        {
            Util.throwInvalidArgument();
        }
        IParameter iParameter = pi.getDefinition();
        if (iParameter == null)
        {
            Util.throwInvalidArgument();
        }
        // Its result is the key that both createParameterPromptingUnits and
        // resolveParameterPromptingUnits use to find a parameter's unit.
        return iParameter.getPromptGroupReference();
    }

    /**
     * Lazily creates the unit's constraint with an empty prompt-constraint collection, so callers
     * can add to getPromptConstraints() right away. promptingUnit must not be null.
     */
    static IPromptingUnitConstraint getUnitConstraint(IPromptingUnit promptingUnit)
    {
        IPromptingUnitConstraint constraint = promptingUnit.getConstraint();
        if (constraint == null)
        {
            constraint = new PromptingUnitConstraint();
            PromptingUnitPromptConstraints constraints = new PromptingUnitPromptConstraints();
            constraint.setPromptConstraints(constraints);
            promptingUnit.setConstraint(constraint);
        }
        return constraint;
    }

    /**
     * pgRef is not checked and is stored as given.
     */
    static IPromptingUnit createParameterUnit(String unitName, String pgRef, ParameterInstance pi) throws UtilException
    {
        if ((unitName == null) || (unitName.length() <= 0) || (pi == null))
        {
            throwInvalidArgument();
        }
        IPromptingUnit promptingUnit = new PromptingUnit();
        promptingUnit.setName(unitName);
        promptingUnit.setPromptGroupRef(pgRef);
        // Passes a null name, because the unit already carries unitName and passing it again would
        // give "name/name".
        addItemToParameterUnit(promptingUnit, null, pi);
        return promptingUnit;
    }

    static void addItemToParameterUnit(IPromptingUnit promptingUnit, String unitName, ParameterInstance pi) throws UtilException
    {
        if ((promptingUnit == null) || (pi == null))
        {
            throwInvalidArgument();
        }

        IPromptingUnitConstraint constraint = null;
        IPromptingUnitPromptConstraints constraints = pi.getConstraints();
        // The unit only gets a constraint object when a parameter brings prompt constraints or a
        // prompt group constraint. Otherwise it stays null.
        if (constraints != null)
        {
            constraint = getUnitConstraint(promptingUnit);
            IPromptingUnitPromptConstraints promptingUnitPromptConstraints = constraint.getPromptConstraints();
            int count = constraints.size();
            for (int nPos = 0; nPos < count; nPos++)
            {
                IPromptingUnitPromptConstraint promptingUnitPromptConstraint = constraints.get(nPos);
                if (promptingUnitPromptConstraint != null)
                {
                    // Prompt constraints are de-duplicated by prompt name, so the first parameter
                    // that brings a given prompt name wins.
                    if (null == promptingUnitPromptConstraints.find(promptingUnitPromptConstraint.getPromptName()))
                    {
                        promptingUnitPromptConstraints.add(promptingUnitPromptConstraint);
                    }
                }
            }
        }

        IParameter iParameter = pi.getDefinition();
        if (iParameter != null) {
            IPromptGroupConstraint pgConstraint = iParameter.getPromptGroupConstraint();
            if (pgConstraint != null)
            {
                int startingLevel = pgConstraint.getStartingLevel();
                int finishingLevel = pgConstraint.getFinishingLevel();
    
                if (constraint == null)
                {
                    constraint = getUnitConstraint(promptingUnit);
                }
    
                // Widens the unit's range to cover this parameter's: the smallest starting level
                // and the largest finishing level. A unit level of -1 is treated as unset and
                // takes the parameter's value.
                int startingLevel2 = constraint.getStartingLevel();
                int finishingLevel2 = constraint.getFinishingLevel();
    
                if (startingLevel2 == -1)
                {
                    startingLevel2 = startingLevel;
                }
                else if ((startingLevel >= -1) && (startingLevel < startingLevel2))
                {
                    startingLevel2 = startingLevel;
                }
                if (finishingLevel2 == -1)
                {
                    finishingLevel2 = finishingLevel;
                }
                else if ((finishingLevel >= -1) && (finishingLevel > finishingLevel2))
                {
                    finishingLevel2 = finishingLevel;
                }
    
                constraint.setStartingLevel(startingLevel2);
                constraint.setFinishingLevel(finishingLevel2);
            }
        }

        // Extends an existing unit name with "/" and the new name. If the unit has no name yet,
        // unitName is used alone.
        if ((unitName != null) && (unitName.length() > 0))
        {
            StringBuilder returnName = new StringBuilder();

            if ((promptingUnit.getName() != null) && (promptingUnit.getName().length() > 0))
            {
                returnName.append(promptingUnit.getName());
                returnName.append("/");
            }
            returnName.append(unitName);
            promptingUnit.setName(returnName.toString());
        }
    }

    /**
     * A boolean group contains all of the boolean items, which is shown in a single pick list.
     * Note that if a parameter has an owner string defined, that string should be appended to the unit name.
     * 
     * @param groupNumber group number set for the boolean group
     * @param strOwner owner string set for the boolean group
     * @return name of the boolean group's prompting unit
     */
    static String getBooleanGroupName(int groupNumber, String strOwner)
    {
        // The group number is the only message parameter passed to the resource string.
        Object[] args = { new Integer(groupNumber) };
        String strGroupName = SDKResourceManager.getStringWithParams(Msg_BooleanGroupName, null, args);
        StringBuilder returnString = new StringBuilder(strGroupName);

        // The owner is added with a space before the parenthesis, unlike getUnitName. Since create
        // and resolve both recompute this name to find the unit, it must format the same way both
        // times.
        if ((strOwner != null) && (strOwner.length() > 0))
        {
            returnString.append(" (");
            returnString.append(strOwner);
            returnString.append(")");
        }

        return returnString.toString();
    }

    static String getBooleanGroupUnitName(BooleanParameterInstance bpi)
    {
        return getBooleanGroupName(bpi.getGroupNumber(), bpi.getOwner());
    }

    /**
     * Modify IValues collection passed in. If the passed in BooleanParameterInstance has a Constraint that is True
     * then the items strName will be added to the values collection. Passed in IValues may be adjusted.
     * 
     * @param bpi BooleanParameterInstance to be checked
     * @param strName if value is selected, this will be the string added
     * @param values IValues to be modified if bpi is currently set to True.
     */
    static void addCurrentValueToBooleanGroup(BooleanParameterInstance bpi, String strName, IValues values)
    {
        // Returns without change whenever values is null or the parameter has no readable current
        // value. Only the first prompt constraint and its first value are examined.
        if (values == null) {
        	return;
        }
        IPromptingUnitPromptConstraints promptingUnitPromptConstraints = bpi.getConstraints();
        if (promptingUnitPromptConstraints == null)
        {
            return;
        }
        if (promptingUnitPromptConstraints.size() <= 0)
        {
            return;
        }
        IPromptingUnitPromptConstraint promptingUnitPromptConstraint = promptingUnitPromptConstraints.get(0);
        if (promptingUnitPromptConstraint == null)
        {
            return;
        }
        IValues currentValues = promptingUnitPromptConstraint.getCurrentValues();
        if (currentValues == null)
        {
            return;
        }
        if (currentValues.size() <= 0)
        {
            return;
        }
        IValue iValue = currentValues.get(0);
        if (!(iValue instanceof IDiscreteValue))
        {
            return;
        }
        String discreteValue = ((IDiscreteValue)iValue).getValue();
        // The comparison with "true" ignores case. A selected parameter adds its name, the same
        // string used as its pick-list row, to the prompt's values.
        if ((discreteValue != null) && (discreteValue.equalsIgnoreCase("true")))
        {
            values.add(new DiscreteValue(strName));
        }
    }

    static void addBooleanParameterToPickList(IPromptPickList pickList, BooleanParameterInstance bpi, IValues values) throws UtilException 
    {
        if ((pickList == null) || (bpi == null)) {
            throwInvalidArgument();
        }
        IParameter iParameter = bpi.getDefinition();
        if (iParameter == null)
        {
            throwInvalidArgument();
        }
        
        // The definition name is both the row shown in the pick list and the value
        // updateItemFromBooleanGroupUnit matches against when resolving.
        String strName = iParameter.getName();
        IValues values2 = new Values();
        values2.add(new DiscreteValue(strName));
        pickList.addRow(values2);
        
        addCurrentValueToBooleanGroup(bpi, strName, values);
    }

    static void addItemToBooleanGroupUnit(IPromptingUnit promptingUnit, BooleanParameterInstance bpi) throws UtilException
    {
        if ((promptingUnit == null) || (bpi == null)) {
            throwInvalidArgument();
        }

        // Together with the test below, this requires every parameter in a group to share the
        // first one's exclusive flag. The group prompt was built with allowMultiple = !exclusive,
        // so equal values mean a mismatch, e.g. first exclusive true and then exclusive false.
        boolean fExclusive = bpi.getExclusive();

        IPromptGroup promptGroup = promptingUnit.getPromptGroup();
        if (promptGroup == null) {
            throwInvalidArgument();
        }
        IPrompts prompts = promptGroup.getPrompts();
        // The unit must still hold exactly the one prompt createBooleanGroupUnit put in it.
        if (prompts.size() != 1)
        {
            throwInvalidArgument();
        }

        IPrompt prompt = prompts.get(0);
        if (prompt == null)
        {
            throwInvalidArgument();
        }

        // all of the boolean parameter instances passed into this method should be of the same type
        if (fExclusive == prompt.getAllowMultipleValues()) {
            throwInvalidArgument();
        }

        IPromptPickList pickList = prompt.getPickList();
        if (pickList == null) {
            throwInvalidArgument();
        }
        // The boolean pick list has the single column createPrompt gives it, with one row per
        // parameter.
        if (pickList.getColumnCount() != 1)
        {
            throwInvalidArgument();
        }

        // The collection returned by prompt.getValues() is the one a selected parameter's name is
        // added to.
        addBooleanParameterToPickList(pickList, bpi, prompt.getValues());
    }

    static IPromptingUnit createBooleanGroupUnit(String promptingUnitName, BooleanParameterInstance bpi) throws UtilException
    {
        if ((promptingUnitName == null) || (promptingUnitName.length() == 0) || (bpi == null))
        {
            throwInvalidArgument();
        }

        // create prompt group with one prompt

        IPromptGroup promptGroup = createPromptGroup(promptingUnitName, null, null, null, ParameterValueType.string);
        // createPromptGroup puts exactly one prompt in the group, so index 0 is that prompt.
        IPrompts prompts = promptGroup.getPrompts();
        IPrompt prompt = prompts.get(0);
        boolean fExclusive = bpi.getExclusive();

        // Exclusive groups allow one required choice, while non-exclusive groups allow any number,
        // including none. Custom and range values are turned off, so choices come only from the
        // pick list.
        prompt.setAllowMultipleValues(!fExclusive);
        prompt.setAllowCustomValue(false);
        prompt.setAllowRangeValue(false);
        prompt.setValueRequired(fExclusive);

        IPromptPickList pickList = prompt.getPickList();
        // The prompt's starting selection is seeded from the first parameter's current value.
        // Later parameters add to it through addItemToBooleanGroupUnit.
        Values defaultValues = new Values();
        addBooleanParameterToPickList(pickList, bpi, defaultValues);
        prompt.setValues(defaultValues);

        IPromptingUnit promptingUnit = new PromptingUnit();
        promptingUnit.setName(promptingUnitName);
        promptingUnit.setPromptGroup(promptGroup);
        return promptingUnit;
    }

    /**
     * Replaces the parameter's values with a single discrete "true" or "false".
     */
    static void setBooleanParameterValue(BooleanParameterInstance bpi, boolean fSelected)
    {
        DiscreteValue discreteValue = new DiscreteValue((fSelected) ? "true" : "false");
        IValues values = new Values();
        values.add(discreteValue);
        bpi.setValues(values);
    }

    /**
     * A parameter counts as selected when any chosen value equals its definition name exactly,
     * with case mattering here. Example: choices ["Totals"] set "Totals" to true and every other
     * parameter in the group to false.
     */
    static void updateItemFromBooleanGroupUnit(IPromptingResolveUnit promptingUnit, BooleanParameterInstance bpi)
    {
        String paramName = bpi.getDefinition().getName();

        IPrompts prompts = promptingUnit.getPromptGroup().getPrompts();
        if (prompts.size() != 1)
        {
            throwInvalidArgument();
        }
        IPrompt prompt = prompts.get(0);
        IValues values = prompt.getValues();
        int count = values.size();
        for (int nPos = 0; nPos < count; nPos++)
        {
            IValue iValue = values.get(nPos);
            // Every chosen value must be discrete, otherwise an IllegalArgumentException is raised
            // before any match is tried.
            if (!(iValue instanceof IDiscreteValue))
            {
                throwInvalidArgument();
            }
            String discreteValue = ((IDiscreteValue)iValue).getValue();
            // The identity test lets a null value match a null name without calling equals on
            // null.
            if (discreteValue == paramName || (discreteValue != null && discreteValue.equals(paramName)))
            {
                setBooleanParameterValue(bpi, true);
                return;
            }
        }
        setBooleanParameterValue(bpi, false);
    }

    /**
     * Copies the values of the prompts in the parameter's prompt group range into the parameter instance.
     *
     * @return the last prompt in the range
     */
    static IPrompt updateFromUnit(IPromptingResolveUnit unit, ParameterInstance pi)
    {
        // Stays null only until the loop's last pass. getPromptGroupRange guarantees start < end,
        // so a normal return is never null.
        IPrompt iPromptToReturn = null;

        IPrompts prompts = unit.getPromptGroup().getPrompts();
        if (prompts == null)
        {
            throwInvalidArgument();
        }
        int topLevel = prompts.size();
        if (topLevel == 0)
        {
            throwInvalidArgument();
        }

        IPromptingUnitPromptConstraints promptingUnitPromptConstraints = new PromptingUnitPromptConstraints();

        int endRangeValue = topLevel;
        int startRangeValue = 0;

        // With no definition, the whole group [0, topLevel) is used.
        IParameter iParameter = pi.getDefinition();
        if (iParameter != null)
        {
            IPromptGroupConstraint promptGroupConstraint = iParameter.getPromptGroupConstraint();
            startRangeValue =
                getPromptGroupRange(promptGroupConstraint, topLevel, true);
            endRangeValue =
                getPromptGroupRange(promptGroupConstraint, topLevel, false);
        }

        // The counter is increased inside the body so the same pass can tell whether it is on the
        // last prompt. Example: 3 prompts and no group constraint give constraints for prompts 0,
        // 1 and 2, with pi's values and the returned prompt taken from prompt 2.
        for (int nPos = startRangeValue; nPos < endRangeValue; )
        {
            IPrompt prompt = prompts.get(nPos);
            IValues values = prompt.getValues();
            // The values must implement IClone. The constraint and pi each get their own clone, so
            // they don't share one collection with each other.
            IValues values2 = (IValues) ((IClone)values).clone(true);

            IPromptingUnitPromptConstraint promptingUnitPromptConstraint = new PromptingUnitPromptConstraint();
            promptingUnitPromptConstraint.setPromptName(prompt.getName());
            promptingUnitPromptConstraint.setCurrentValues(values2);

            nPos++;
            if (nPos == endRangeValue)
            {
                // pi can only have one live value. after processing the last prompt in the range, make sure the export of
                // pi's values point at the last prompt in the range
                IValues values3 = (IValues) ((IClone)values).clone(true);
                pi.setValues(values3);

                iPromptToReturn = prompt;
            }

            promptingUnitPromptConstraints.add(promptingUnitPromptConstraint);
        }

        // Replaces any constraints pi had with one entry per prompt in the range, in prompt order.
        pi.setConstraints(promptingUnitPromptConstraints);

        return iPromptToReturn;
    }

    /**
     * The column is appended after any existing columns, so call order fixes column order.
     */
    static void addColumnToPickList(IPromptPickList pickList, String strName, String strFieldId, ParameterValueType vt, boolean fVisible)
    {
        IPromptPickListColumn promptPickListColumn = new PromptPickListColumn();
        promptPickListColumn.setName(strName);
        promptPickListColumn.setFieldID(strFieldId);
        promptPickListColumn.setValueType(vt);
        promptPickListColumn.setVisible(fVisible);
        pickList.addColumn(promptPickListColumn);
    }

    static IPromptPickList createPickList(String strName, String strFieldId, ParameterValueType vt, boolean fVisible)
    {
        PromptPickList returnPickList = new PromptPickList();
        addColumnToPickList(returnPickList, strName, strFieldId, vt, fVisible);
        return returnPickList;
    }

    static IPrompt createPrompt(String strName, String strDescription, String strFieldId, ParameterValueType vt)
    {
        IPrompt returnPrompt = new Prompt();
        returnPrompt.setName(strName);
        returnPrompt.setFieldID(strFieldId);
        returnPrompt.setDescription(strDescription);
        returnPrompt.setValueType(vt);
        
        // The pick list's only column is named after the prompt and uses the prompt's field ID and
        // value type.
        returnPrompt.setPickList(createPickList(strName, strFieldId, vt, true));
        
        return returnPrompt;
    }

    static IPromptGroup createPromptGroup(String strName, String strDescription, String strFieldId, String strLOVInfo, ParameterValueType vt)
    {
        IPromptGroup returnPromptGroup = new PromptGroup();
        returnPromptGroup.setName(strName);
        // The prompts collection that comes with the new group receives the single prompt, and
        // strLOVInfo may be null.
        returnPromptGroup.setLOVInfo(strLOVInfo);

        IPrompt prompt = createPrompt(strName, strDescription, strFieldId, vt);
        returnPromptGroup.getPrompts().add(prompt);

        return returnPromptGroup;
    }
    
    /**
     * Throws a simple IllegalArgumentException.
     */
    static void throwInvalidArgument() throws IllegalArgumentException
    {
        // Unchecked, so it escapes methods that declare only UtilException. The message is the
        // same for every failed check.
        throw new IllegalArgumentException("invalid argument.");
    }    
}
