/*
 * Converts report parameter instances into prompting units and converts answered units back into
 * parameter values. createParameterPromptingUnits gives each boolean group one pick-list prompt,
 * keyed by a localized group name. It groups other parameters by prompt group reference, merging
 * their constraints, levels and names, and then stores the whole parameter list as XML in the
 * units' user data. resolveParameterPromptingUnits reloads that XML, finds each parameter's unit
 * by the same keys and copies the chosen values back. Bad input raises IllegalArgumentException,
 * while XML failures raise UtilException.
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

public class Util {
   private static final String BOOL_GROUP_NAME_KEY = "Prompt_Msg_BoolGroupName";

   /**
    * Boolean instances share a unit per bool group name (group number plus owner), matched by unit
    * name. Other instances share a unit per prompt group reference, matched by reference only. The
    * first instance for a key creates the unit and later ones are merged into it. Example:
    * parameters A and B with the same reference and no owner give one unit named "A/B". A null
    * list raises IllegalArgumentException.
    */
   public static IPromptingUnits createParameterPromptingUnits(ParameterInstances parameters) throws UtilException {
      if (parameters == null) {
         throwInvalidArgument();
      }

      PromptingUnits units = new PromptingUnits();
      int size = parameters.size();

      for(int i = 0; i < size; ++i) {
         String unitRef = null;
         ParameterInstance instance = (ParameterInstance)parameters.get(i);
         if (instance instanceof BooleanParameterInstance) {
            BooleanParameterInstance boolInstance = (BooleanParameterInstance)instance;
            unitRef = getBoolGroupName(boolInstance);
            IPromptingUnit unit = units.find(unitRef, (String)null);
            if (unit != null) {
               mergeBooleanInstance(unit, boolInstance);
            } else {
               units.add(createBoolPromptingUnit(unitRef, boolInstance));
            }
         } else {
            String aliasName = buildInstanceKey(instance);
            String groupRef = getPromptGroupRef(instance);
            IPromptingUnit unit = units.find((String)null, groupRef);
            if (unit != null) {
               mergeInstance(unit, aliasName, instance);
            } else {
               units.add(createPromptingUnit(aliasName, groupRef, instance));
            }
         }
      }

      // The full parameter list is serialized into the user data, and
      // resolveParameterPromptingUnits rebuilds the instances from this text rather than from the
      // units.
      units.setUserData(saveObject(parameters));
      return units;
   }

   /**
    * Same as the two-argument form, without collecting the resolved prompts.
    */
   public static ParameterInstances resolveParameterPromptingUnits(IPromptingResolveUnits units) throws UtilException {
      return resolveParameterPromptingUnits(units, (Object[])null);
   }

   /**
    * Rebuilds the instances from the user data written by createParameterPromptingUnits, then
    * fills each one from the unit found by the same key used when the units were built. When
    * ppInfos is given it acts as an out parameter: a Prompts list with one entry per instance, in
    * instance order, is stored in ppInfos[0], so the array needs at least one slot. Boolean
    * instances add null entries. A boolean instance without a matching unit raises
    * IllegalArgumentException.
    */
   public static ParameterInstances resolveParameterPromptingUnits(IPromptingResolveUnits units, Object[] ppInfos) throws UtilException {
      ParameterInstances parameters = (ParameterInstances)createObject(units.getUserData());
      IPrompts prompts = null;
      if (ppInfos != null) {
         prompts = new Prompts();
      }

      int size = parameters.size();

      for(int i = 0; i < size; ++i) {
         IPrompt prompt = null;
         ParameterInstance instance = (ParameterInstance)parameters.get(i);
         if (instance instanceof BooleanParameterInstance) {
            BooleanParameterInstance boolInstance = (BooleanParameterInstance)instance;
            IPromptingResolveUnit unit = units.find(getBoolGroupName(boolInstance), (String)null);
            if (unit == null) {
               throwInvalidArgument();
            }

            resolveBooleanInstance(unit, boolInstance);
         } else {
            String groupRef = getPromptGroupRef(instance);
            IPromptingResolveUnit unit = units.find((String)null, groupRef);
            prompt = resolvePrompt(unit, instance);
         }

         if (prompts != null) {
            prompts.add(prompt);
         }
      }

      if (prompts != null) {
         ppInfos[0] = prompts;
      }

      return parameters;
   }

   /**
    * Writes the object as UTF-8 XML text with null objects excluded and identical-object skipping
    * turned off; an IOException is rethrown as UtilException.
    */
   public static String saveObject(IXMLSerializable object) throws UtilException {
      try {
         XMLObjectSerializer serializer = new XMLObjectSerializer();
         serializer.getSaveOption().setExcludeNullObjects(true);
         serializer.getSaveOption().setSkipWritingIdenticalObject(false);
         ByteArrayOutputStream os = new ByteArrayOutputStream();
         serializer.save(object, os);
         return os.toString("utf-8");
      } catch (IOException e) {
         throw new UtilException("Serialization failure", e);
      }
   }

   /**
    * Parses XML text into the object it describes, wrapping any exception from the serializer,
    * checked or not, in UtilException; the options mirror saveObject.
    */
   public static Object createObject(String xml) throws UtilException {
      try {
         XMLObjectSerializer serializer = new XMLObjectSerializer();
         serializer.getSaveOption().setExcludeNullObjects(true);
         serializer.getSaveOption().setSkipWritingIdenticalObject(false);
         return serializer.load(new StringReader(xml));
      } catch (Exception e) {
         throw new UtilException("Deserialization failure", e);
      }
   }

   /**
    * Same as the String form, but reads raw bytes and leaves character decoding to the serializer.
    */
   public static Object createObject(byte[] xml) throws UtilException {
      try {
         XMLObjectSerializer serializer = new XMLObjectSerializer();
         serializer.getSaveOption().setExcludeNullObjects(true);
         serializer.getSaveOption().setSkipWritingIdenticalObject(false);
         return serializer.load(new ByteArrayInputStream(xml));
      } catch (Exception e) {
         throw new UtilException("Deserialization failure", e);
      }
   }

   /**
    * Two-column pick list: a value column named Value, visible when discreteStyle is set, then an
    * always-visible string Description column with no field ID.
    */
   static IPromptPickList createDescribedPickList(String fieldID, ParameterValueType type, boolean discreteStyle) {
      IPromptPickList pickList = createPickList("Value", fieldID, type, discreteStyle);
      addPickListColumn(pickList, "Description", null, ParameterValueType.string, true);
      return pickList;
   }

   /**
    * Unlike createPrompt, the pick list gains a Description column and its value column is always
    * visible.
    */
   static IPrompt createStaticPrompt(String name, String desc, String fieldID, ParameterValueType type) {
      IPrompt prompt = new Prompt();
      prompt.setName(name);
      prompt.setFieldID(fieldID);
      prompt.setDescription(desc);
      prompt.setValueType(type);
      prompt.setPickList(createDescribedPickList(fieldID, type, true));
      return prompt;
   }

   /**
    * The single prompt takes the group name as its name and promptName as its description.
    */
   public static IPromptGroup createStaticPromptGroup(String promptGroupName, String promptName, String fieldID, ParameterValueType valueType) {
      PromptGroup promptGroup = new PromptGroup();
      IPrompts prompts = new Prompts();
      promptGroup.setPrompts(prompts);
      promptGroup.setName(promptGroupName);
      IPrompt prompt = createStaticPrompt(promptGroupName, promptName, fieldID, valueType);
      prompts.add(prompt);
      return promptGroup;
   }

   /**
    * Turns a group constraint into a half-open level range [min, max) inside 0..nLevels and
    * returns its start or its end. A negative constraint level leaves that bound open. The
    * inclusive finishing level becomes max by adding one. A level at or beyond nLevels, or an
    * empty range, raises IllegalArgumentException. Example: with nLevels 4, starting 1 and
    * finishing 2 give min 1 and max 3; with no constraint the range is 0 to 4.
    */
   static int clampLevel(IPromptGroupConstraint constraint, int nLevels, boolean start) {
      if (nLevels <= 0) {
         throwInvalidArgument();
      }

      int minLevel = 0;
      int maxLevel = nLevels;
      if (constraint != null) {
         int givenStartingLevel = constraint.getStartingLevel();
         if (givenStartingLevel >= nLevels) {
            throwInvalidArgument();
         }

         if (givenStartingLevel >= 0 && minLevel < givenStartingLevel) {
            minLevel = givenStartingLevel;
         }

         int givenFinishingLevel = constraint.getFinishingLevel();
         if (givenFinishingLevel >= nLevels) {
            throwInvalidArgument();
         }

         if (givenFinishingLevel >= 0 && maxLevel > givenFinishingLevel + 1) {
            maxLevel = givenFinishingLevel + 1;
         }

         if (minLevel >= maxLevel) {
            throwInvalidArgument();
         }
      }

      return start ? minLevel : maxLevel;
   }

   /**
    * Alias is the definition name followed by a non-empty owner in parentheses, e.g. name Region
    * and owner Sub give "Region(Sub)"; a null instance or definition raises
    * IllegalArgumentException.
    */
   static String buildInstanceKey(ParameterInstance instance) throws UtilException {
      if (instance == null) {
         throwInvalidArgument();
      }

      IParameter def = instance.getDefinition();
      if (def == null) {
         throwInvalidArgument();
      }

      StringBuilder key = new StringBuilder(def.getName());
      String owner = instance.getOwner();
      if (owner != null && owner.length() > 0) {
         key.append("(");
         key.append(owner);
         key.append(")");
      }

      return key.toString();
   }

   static String getPromptGroupRef(ParameterInstance instance) throws UtilException {
      if (instance == null) {
         throwInvalidArgument();
      }

      IParameter def = instance.getDefinition();
      if (def == null) {
         throwInvalidArgument();
      }

      return def.getPromptGroupReference();
   }

   /**
    * Creates the constraint lazily with an empty prompt-constraint list, so callers can add to
    * getPromptConstraints() without a null check.
    */
   static IPromptingUnitConstraint getOrCreateConstraint(IPromptingUnit unit) {
      IPromptingUnitConstraint constraint = unit.getConstraint();
      if (constraint == null) {
         constraint = new PromptingUnitConstraint();
         constraint.setPromptConstraints(new PromptingUnitPromptConstraints());
         unit.setConstraint(constraint);
      }

      return constraint;
   }

   /**
    * Merging with a null detail leaves the name as aliasName while still copying the instance's
    * prompt constraints and levels into the new unit.
    */
   static IPromptingUnit createPromptingUnit(String aliasName, String promptGroupRef, ParameterInstance instance) throws UtilException {
      if (aliasName != null && aliasName.length() > 0 && instance != null) {
         IPromptingUnit unit = new PromptingUnit();
         unit.setName(aliasName);
         unit.setPromptGroupRef(promptGroupRef);
         mergeInstance(unit, (String)null, instance);
         return unit;
      } else {
         throwInvalidArgument();
         return null;
      }
   }

   /**
    * Folds an instance into a unit. Its prompt constraints are added unless the unit already has
    * one with the same prompt name, so the first instance wins. Its group levels widen the unit's
    * range, keeping the smaller starting level and the larger finishing level, with -1 in the unit
    * counting as unset. Example: unit levels 2..3 merged with 1..5 become 1..5. A non-empty
    * aliasNameDetail is appended after a slash, turning "A" into "A/B".
    */
   static void mergeInstance(IPromptingUnit unit, String aliasNameDetail, ParameterInstance instance) throws UtilException {
      if (unit != null && instance != null) {
         IPromptingUnitPromptConstraints newPromptConstraints = instance.getConstraints();
         IPromptingUnitConstraint constraint = null;
         if (newPromptConstraints != null) {
            constraint = getOrCreateConstraint(unit);
            IPromptingUnitPromptConstraints constraints = constraint.getPromptConstraints();
            int size = newPromptConstraints.size();

            for(int i = 0; i < size; ++i) {
               IPromptingUnitPromptConstraint newConstraint = (IPromptingUnitPromptConstraint)newPromptConstraints.get(i);
               if (newConstraint != null && constraints.find(newConstraint.getPromptName()) == null) {
                  constraints.add(newConstraint);
               }
            }
         }

         IParameter def = instance.getDefinition();
         if (def != null) {
            IPromptGroupConstraint promptGroupConstraint = def.getPromptGroupConstraint();
            if (promptGroupConstraint != null) {
               int startingLevel = promptGroupConstraint.getStartingLevel();
               int finishingLevel = promptGroupConstraint.getFinishingLevel();
               // The constraint is still null here when the instance brought no prompt
               // constraints.
               if (constraint == null) {
                  constraint = getOrCreateConstraint(unit);
               }

               int oldStartingLevel = constraint.getStartingLevel();
               int oldFinishingLevel = constraint.getFinishingLevel();
               if (oldStartingLevel == -1 || startingLevel >= -1 && startingLevel < oldStartingLevel) {
                  oldStartingLevel = startingLevel;
               }

               if (oldFinishingLevel == -1 || finishingLevel >= -1 && finishingLevel > oldFinishingLevel) {
                  oldFinishingLevel = finishingLevel;
               }

               constraint.setStartingLevel(oldStartingLevel);
               constraint.setFinishingLevel(oldFinishingLevel);
            }
         }

         if (aliasNameDetail != null && aliasNameDetail.length() > 0) {
            StringBuilder buffer = new StringBuilder();
            // Without a current name the detail becomes the whole name, so no leading slash is
            // written.
            if (unit.getName() != null && unit.getName().length() > 0) {
               buffer.append(unit.getName());
               buffer.append("/");
            }

            buffer.append(aliasNameDetail);
            unit.setName(buffer.toString());
         }

      } else {
         throwInvalidArgument();
      }
   }

   /**
    * Base text is the Prompt_Msg_BoolGroupName resource string, with the group number passed as
    * its parameter. A non-empty owner is appended as " (owner)", with a space, unlike the alias
    * from buildInstanceKey. Boolean instances with the same number and owner therefore land in one
    * unit.
    */
   static String buildBoolGroupName(int groupNumber, String owner) {
      Object[] params = new Object[]{new Integer(groupNumber)};
      StringBuilder groupName = new StringBuilder(SDKResourceManager.getStringWithParams("Prompt_Msg_BoolGroupName", null, params));
      if (owner != null && owner.length() > 0) {
         groupName.append(" (");
         groupName.append(owner);
         groupName.append(")");
      }

      return groupName.toString();
   }

   static String getBoolGroupName(BooleanParameterInstance instance) {
      return buildBoolGroupName(instance.getGroupNumber(), instance.getOwner());
   }

   /**
    * Adds a value holding fieldID when the instance's first prompt constraint has a first current
    * value that is discrete and equals "true", ignoring case. Any missing link in that chain, or a
    * null values list, adds nothing, and the row stays unselected.
    */
   static void addCheckedValue(BooleanParameterInstance instance, String fieldID, IValues values) {
      if (values == null) {
         return;
      }

      IPromptingUnitPromptConstraints constraints = instance.getConstraints();
      if (constraints == null) {
         return;
      }

      if (constraints.size() <= 0) {
         return;
      }

      IPromptingUnitPromptConstraint constraint = (IPromptingUnitPromptConstraint)constraints.get(0);
      if (constraint == null) {
         return;
      }

      IValues currentValues = constraint.getCurrentValues();
      if (currentValues == null) {
         return;
      }

      if (currentValues.size() <= 0) {
         return;
      }

      IValue value = (IValue)currentValues.get(0);
      if (!(value instanceof IDiscreteValue)) {
         return;
      }

      IDiscreteValue discreteValue = (IDiscreteValue)value;
      String currentValue = discreteValue.getValue();
      if (currentValue != null && currentValue.equalsIgnoreCase("true")) {
         DiscreteValue newValue = new DiscreteValue(fieldID);
         values.add(newValue);
      }

   }

   /**
    * Each boolean parameter becomes one pick-list row whose only value is its definition name; the
    * same name is what addCheckedValue records as selected when the parameter is currently true.
    */
   static void addBoolPickListRow(IPromptPickList pickList, BooleanParameterInstance instance, IValues checkedValues) throws UtilException {
      if (pickList == null || instance == null) {
         throwInvalidArgument();
      }

      IParameter def = instance.getDefinition();
      if (def == null) {
         throwInvalidArgument();
      }

      String fieldID = def.getName();
      IValues listValues = new Values();
      DiscreteValue listValue = new DiscreteValue(fieldID);
      listValues.add(listValue);
      pickList.addRow(listValues);
      addCheckedValue(instance, fieldID, checkedValues);
   }

   /**
    * Adds another boolean parameter to an existing bool unit. The unit must hold exactly one
    * prompt with a one-column pick list. Exclusive instances need a single-value prompt and
    * non-exclusive ones a multi-value prompt; anything else raises IllegalArgumentException.
    */
   static void mergeBooleanInstance(IPromptingUnit unit, BooleanParameterInstance instance) throws UtilException {
      if (unit == null || instance == null) {
         throwInvalidArgument();
      }

      boolean exclusive = instance.getExclusive();
      IPromptGroup unitGroup = unit.getPromptGroup();
      if (unitGroup == null) {
         throwInvalidArgument();
      }

      IPrompts prompts = unitGroup.getPrompts();
      if (prompts.size() != 1) {
         throwInvalidArgument();
      }

      IPrompt prompt = (IPrompt)prompts.get(0);
      if (prompt == null) {
         throwInvalidArgument();
      }

      // createBoolPromptingUnit sets allow-multiple to the inverse of exclusive, so equality means
      // this instance disagrees with the one that created the unit.
      if (exclusive == prompt.getAllowMultipleValues()) {
         throwInvalidArgument();
      }

      IPromptPickList pickList = prompt.getPickList();
      if (pickList == null) {
         throwInvalidArgument();
      }

      if (pickList.getColumnCount() != 1) {
         throwInvalidArgument();
      }

      addBoolPickListRow(pickList, instance, prompt.getValues());
   }

   /**
    * Unlike other units, this one stores the prompt group it builds instead of a group reference.
    * An exclusive instance gives a single-choice prompt that requires a value, and a non-exclusive
    * one gives an optional multiple-choice prompt. Custom and range values are turned off for
    * both.
    */
   static IPromptingUnit createBoolPromptingUnit(String groupName, BooleanParameterInstance instance) throws UtilException {
      if (groupName != null && groupName.length() != 0 && instance != null) {
         IPromptGroup group = createPromptGroup(groupName, (String)null, (String)null, (String)null, ParameterValueType.string);
         IPrompt prompt = (IPrompt)group.getPrompts().get(0);
         boolean exclusive = instance.getExclusive();
         prompt.setAllowMultipleValues(!exclusive);
         prompt.setAllowCustomValue(false);
         prompt.setAllowRangeValue(false);
         prompt.setValueRequired(exclusive);
         IPromptPickList pickList = prompt.getPickList();
         Values values = new Values();
         addBoolPickListRow(pickList, instance, values);
         prompt.setValues(values);
         IPromptingUnit unit = new PromptingUnit();
         unit.setName(groupName);
         unit.setPromptGroup(group);
         return unit;
      } else {
         throwInvalidArgument();
         return null;
      }
   }

   /**
    * Replaces any values on the instance with a single discrete "true" or "false".
    */
   static void setBooleanValue(BooleanParameterInstance instance, boolean value) {
      DiscreteValue discreteValue = new DiscreteValue(value ? "true" : "false");
      IValues values = new Values();
      values.add(discreteValue);
      instance.setValues(values);
   }

   /**
    * The instance becomes true when its definition name is among the discrete values chosen on the
    * unit's single prompt, and false otherwise. These names match the row values written by
    * addBoolPickListRow. A non-discrete value or a prompt count other than one raises
    * IllegalArgumentException.
    */
   static void resolveBooleanInstance(IPromptingResolveUnit resolveUnit, BooleanParameterInstance instance) {
      IParameter def = instance.getDefinition();
      String fieldID = def.getName();
      IPromptGroup resolveGroup = resolveUnit.getPromptGroup();
      IPrompts prompts = resolveGroup.getPrompts();
      if (prompts.size() != 1) {
         throwInvalidArgument();
      }

      IPrompt prompt = (IPrompt)prompts.get(0);
      IValues values = prompt.getValues();
      int numVals = values.size();

      for(int i = 0; i < numVals; ++i) {
         IValue value = (IValue)values.get(i);
         if (!(value instanceof IDiscreteValue)) {
            throwInvalidArgument();
         }

         IDiscreteValue disrete = (IDiscreteValue)value;
         String selected = disrete.getValue();
         if (fieldID == selected || fieldID != null && fieldID.equals(selected)) {
            setBooleanValue(instance, true);
            return;
         }
      }

      setBooleanValue(instance, false);
   }

   /**
    * Reads answers from the group's prompts that fall within the definition's level range from
    * clampLevel, or from all prompts when there is no definition. Each prompt in range yields a
    * constraint with its name and a clone of its values, and these replace the instance's
    * constraints. The last prompt in range also supplies the instance's values and is returned.
    * Example: three prompts with levels 0..1 record prompts 0 and 1 and take the values from
    * prompt 1.
    */
   static IPrompt resolvePrompt(IPromptingResolveUnit resolveUnit, ParameterInstance instance) {
      IPrompt targetPrompt = null;
      IPromptGroup resolveGroup = resolveUnit.getPromptGroup();
      IPrompts prompts = resolveGroup.getPrompts();
      if (prompts == null) {
         throwInvalidArgument();
      }

      int nPrompts = prompts.size();
      if (nPrompts == 0) {
         throwInvalidArgument();
      }

      IPromptingUnitPromptConstraints constraints = new PromptingUnitPromptConstraints();
      IParameter def = instance.getDefinition();
      int firstPromptIndex = 0;
      if (def != null) {
         IPromptGroupConstraint groupConstraint = def.getPromptGroupConstraint();
         firstPromptIndex = clampLevel(groupConstraint, nPrompts, true);
         nPrompts = clampLevel(groupConstraint, nPrompts, false);
      }

      int i = firstPromptIndex;

      while(i < nPrompts) {
         IPrompt prompt = (IPrompt)prompts.get(i);
         IValues values = prompt.getValues();
         IValues clone = (IValues)((IClone)values).clone(true);
         IPromptingUnitPromptConstraint constraint = new PromptingUnitPromptConstraint();
         constraint.setPromptName(prompt.getName());
         constraint.setCurrentValues(clone);
         // The increment comes before the test, so i equals nPrompts exactly on the last prompt of
         // the range.
         ++i;
         if (i == nPrompts) {
            // A second clone call keeps the instance and the constraint from holding the same
            // values object.
            IValues instanceCurrentValues = (IValues)((IClone)values).clone(true);
            instance.setValues(instanceCurrentValues);
            targetPrompt = prompt;
         }

         constraints.add(constraint);
      }

      instance.setConstraints(constraints);
      return targetPrompt;
   }

   static void addPickListColumn(IPromptPickList pickList, String name, String fieldID, ParameterValueType type, boolean visible) {
      IPromptPickListColumn column = new PromptPickListColumn();
      column.setName(name);
      column.setFieldID(fieldID);
      column.setValueType(type);
      column.setVisible(visible);
      pickList.addColumn(column);
   }

   static IPromptPickList createPickList(String name, String fieldID, ParameterValueType type, boolean discreteStyle) {
      PromptPickList pickList = new PromptPickList();
      addPickListColumn(pickList, name, fieldID, type, discreteStyle);
      return pickList;
   }

   static IPrompt createPrompt(String name, String desc, String fieldID, ParameterValueType type) {
      IPrompt prompt = new Prompt();
      prompt.setName(name);
      prompt.setFieldID(fieldID);
      prompt.setDescription(desc);
      prompt.setValueType(type);
      prompt.setPickList(createPickList(name, fieldID, type, true));
      return prompt;
   }

   /**
    * The group holds one prompt built with the same name, and createBoolPromptingUnit reads it
    * back as the first prompt.
    */
   static IPromptGroup createPromptGroup(String name, String desc, String fieldID, String lovInfo, ParameterValueType type) {
      IPromptGroup group = new PromptGroup();
      group.setName(name);
      group.setLOVInfo(lovInfo);
      IPrompt prompt = createPrompt(name, desc, fieldID, type);
      IPrompts prompts = group.getPrompts();
      prompts.add(prompt);
      return group;
   }

   /**
    * The exception is unchecked, so methods declaring UtilException still report bad input this
    * way; callers that need a value afterwards add a return that is never reached.
    */
   static void throwInvalidArgument() throws IllegalArgumentException {
      throw new IllegalArgumentException("invalid argument.");
   }
}
