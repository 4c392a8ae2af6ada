package com.jalrolor.reports.reportdefinition;

import com.renrotor.lov.ILOVConvertor;
import com.renrotor.lov.ILOVDataSource;
import com.renrotor.lov.ILOVObject;
import com.renrotor.lov.LOVDataSource;
import com.renrotor.prompting.exceptions.PromptingException;
import com.renrotor.prompting.objectmodel.common.IDiscreteValue;
import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.renrotor.prompting.objectmodel.common.IPrompt;
import com.renrotor.prompting.objectmodel.common.IPromptPickList;
import com.renrotor.prompting.objectmodel.common.IRangeValue;
import com.renrotor.prompting.objectmodel.common.LOVNetwork;
import com.renrotor.prompting.objectmodel.common.Prompt;
import com.renrotor.prompting.objectmodel.common.PromptPickList;
import com.renrotor.prompting.objectmodel.common.PromptPickListColumn;
import com.renrotor.prompting.objectmodel.common.PromptSortType;
import com.renrotor.prompting.objectmodel.common.PromptValueType;
import com.renrotor.prompting.objectmodel.common.RangeValueBoundType;
import com.renrotor.reports.crprompting.CRPromptObjectType;
import com.renrotor.reports.crprompting.IPromptMetaObject;
import com.renrotor.reports.crprompting.IPromptMetaObjects;
import com.renrotor.reports.crprompting.PromptMetaObject;
import com.renrotor.reports.crprompting.PromptMetaObjects;
import com.renrotor.reports.crprompting.xiobjectmodel.IPromptGroup;
import com.renrotor.reports.crprompting.xiobjectmodel.IPrompts;
import com.renrotor.reports.crprompting.xiobjectmodel.PromptGroup;
import com.renrotor.reports.crprompting.xiobjectmodel.Prompts;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.sdk.occa.report.lib.ClonableList;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PromptingUtils {

  /**
   * Prefix used in URIs of crystal objects.
   */
  public static final String   crObjectPrefix               = "crobj://";
  /**
   * Prefix used in URIs of enterprise objects.
   */
  public static final String   eorUriPrefix                 = "eor://";

  public static final String   booleanPartOfGroup           = "Boolean_PartOfGroup";
  public static final String   booleanGroupNumber           = "Boolean_GroupNumber";
  public static final String   booleanMutuallyExclusiveGroup = "Boolean_MutuallyExclusiveGroup";
  public static final String   intShowOnViewerPanel         = "Int_ShowOnViewerPanel";
  public static final String   intShowValueOrDescription    = "Int_ShowValueOrDescription";

  /**
   * Integer codes for prompt value types. toValueType and parseValue switch on PromptValueType
   * codes in this same order, from 0 for number through 6 for time, and lastType is one past the
   * last code.
   */
  public static final int      numberType                   = 0;
  public static final int      currencyType                 = 1;
  public static final int      booleanType                  = 2;
  public static final int      dateType                     = 3;
  public static final int      stringType                   = 4;
  public static final int      dateTimeType                 = 5;
  public static final int      timeType                     = 6;
  public static final int      lastType                     = 7;

  public static boolean isCrObjectUri(String uri) {
    return uri != null && uri.length() != 0 ? uri.startsWith(crObjectPrefix) : false;
  }

  public static boolean isEorUri(String uri) {
    return uri != null && uri.length() != 0 ? uri.startsWith(eorUriPrefix) : false;
  }

  /**
   * A group kept in the enterprise repository rather than in the report: its list of values comes
   * from an eor:// URI.
   */
  public static boolean isEnterpriseObject(IPromptGroup group) {
    // The group itself must be non-null. A null or empty LOV URI gives false.
    return isEorUri(group.getLOVURI());
  }

  /**
   * strips out the crystal object prefix (crobj://) from the passed in uri
   */
  static String stripCrObjectPrefix(String uri) {
    CrystalAssert.assertTrue(isCrObjectUri(uri));
    return uri.substring(crObjectPrefix.length(), uri.length());
  }

  /**
   * Builds a one-prompt LOV network for a single parameter. The prompt takes its settings from the
   * arguments, and its pick list gets two visible columns: a Value column typed like the prompt
   * and a string Description column. The network is named after the prompt with " LOV Network"
   * appended, so "Region" gives "Region LOV Network", and it has no data source.
   */
  public static ILOVNetwork createLovNetwork(
    String name,
    String defaultPromptLabelText,
    ValueType valueType,
    boolean isNullable,
    boolean allowsMultipleValues,
    boolean allowsDiscreteValue,
    boolean allowsRangeValue,
    boolean allowsCustomValue,
    CrystalValue min,
    CrystalValue max,
    String editMask,
    String referenceObject)
  {
    IPrompt prompt = new Prompt();
    prompt.setName(name);
    // Only the base type is classified. A base type with no prompt equivalent makes
    // classifyPromptValueType throw IllegalArgumentException.
    PromptValueType promptValueType = PromptingUtils.toPromptValueType(valueType.getBaseType());
    prompt.setValueType(promptValueType);
    prompt.setFieldID(referenceObject);
    prompt.setDefaultPromptText(defaultPromptLabelText);
    prompt.setNullable(isNullable);
    prompt.setAllowMultipleValues(allowsMultipleValues);
    prompt.setAllowDiscreteValue(allowsDiscreteValue);
    prompt.setAllowRangeValue(allowsRangeValue);
    prompt.setAllowCustomValue(allowsCustomValue);
    // Bounds are stored as value strings. If either conversion throws NotImplementedException, the
    // exception is caught and ignored, so a failing min also leaves max unset.
    try {
      if (min != null) {
        prompt.setMin(min.toValueString());
      }
      if (max != null) {
        prompt.setMax(max.toValueString());
      }
    } catch (NotImplementedException e) {
    }
    prompt.setEditMask(editMask);

    IPromptPickList pickList = new PromptPickList();
    prompt.setPickList(pickList);
    PromptPickListColumn valueColumn = new PromptPickListColumn();
    PromptPickListColumn descColumn = new PromptPickListColumn();

    valueColumn.setName("Value");
    valueColumn.setFieldID("");
    valueColumn.setValueType(promptValueType);
    valueColumn.setVisible(true);

    descColumn.setName("Description");
    descColumn.setFieldID("");
    descColumn.setValueType(PromptValueType.STRING);
    descColumn.setVisible(true);

    pickList.addColumn(valueColumn);
    pickList.addColumn(descColumn);

    Prompts prompts = new Prompts();
    prompts.add(prompt);

    return new LOVNetwork(name + " LOV Network", null, prompts, null);
  }

  /**
   * Unwraps a value into a plain Java object, choosing the cast from the value type code. The
   * codes handled by NumericValue give a Double, BooleanValue gives a Boolean, the date, time and
   * date-time kinds give their Java date, and strings give a String. Any other code throws
   * IllegalArgumentException.
   */
  public static Object toJavaValue(CrystalValue value) {
    switch (value.getValueType().getCode()) {
      case 6 :
      case 7 :
        return new Double(((NumericValue) value).getDouble());
      case 8 :
        return new Boolean(((BooleanValue) value).getBoolean());
      case 9 :
        return ((DateValue) value).getJavaDate();
      case 10 :
        return ((TimeValue) value).getJavaDate();
      case 15 :
        return ((DateTimeValue) value).getJavaDate();
      case 11 :
        return ((StringValue) value).getString();
      default :
        throw new IllegalArgumentException();
    }
  }

  /**
   * A thin alias for classifyPromptValueType, so both names give the same result.
   */
  public static PromptValueType toPromptValueType(ValueType valueType) {
    return classifyPromptValueType(valueType);
  }

  /**
   * Maps the seven prompt type codes back to value types, and any other code throws. The round
   * trip is not exact: any numeric or floating type classifies as NUMBER and comes back as
   * numberType, and both string-classified base codes come back as stringType.
   */
  public static ValueType toValueType(PromptValueType promptValueType) {

    switch (promptValueType.getCode()) {
      case 2 :
        return ValueType.booleanType;
      case 3 :
        return ValueType.dateType;
      case 6 :
        return ValueType.timeType;
      case 5 :
        return ValueType.dateTimeType;
      case 0 :
        return ValueType.numberType;
      case 1 :
        return ValueType.currencyType;
      case 4 :
        return ValueType.stringType;
      default :
        throw new IllegalArgumentException();
    }
  }

  /**
   * Null input always gives null, and so does an empty string for every type except STRING. So ""
   * parses to an empty string value for a string prompt but to null for a number prompt. Boolean,
   * number, currency and string parsing use the JVM default locale, so the same text can parse
   * differently on differently configured machines.
   */
  public static CrystalValue parseValue(PromptValueType valueType, String stringValue) {
    if (stringValue == null || (valueType != PromptValueType.STRING && stringValue.equals(""))) {
      return null;
    }
    switch (valueType.getCode()) {
      case 2 :
        return BooleanValue.fromFormattedString(Locale.getDefault(), stringValue);
      case 5 :
        return DateTimeValue.fromFormattedString(stringValue);
      case 3 :
        return DateValue.fromFormattedString(stringValue);
      case 6 :
        return TimeValue.fromFormattedString(stringValue);
      // A number or currency parse failure is rethrown as an IllegalArgumentException that wraps
      // the original ParseException.
      case 0 :
        CrystalValue val;
        try {
          val = NumberValue.fromFormattedString(Locale.getDefault(), stringValue);
        } catch (ParseException pe) {
          throw new IllegalArgumentException(pe);
        }
        return val;
      case 1 :
        try {
          val = CurrencyValue.fromFormattedString(Locale.getDefault(), stringValue);
        } catch (ParseException pe) {
          throw new IllegalArgumentException(pe);
        }
        return val;

      case 4 :
        return StringValue.fromFormattedString(Locale.getDefault(), stringValue);
      default :
        throw new IllegalArgumentException();
    }
  }

  /**
   * Gives true only for a non-null, non-empty LOV URI, whatever its prefix.
   */
  public static boolean hasLovUri(IPromptGroup xiiPromptGroup) {
    String id = xiiPromptGroup.getLOVURI();
    return (id != null && id.length() > 0);
  }

  /**
   * Codes 1, 3 and 5 all become ascending and codes 2, 4 and 6 all become descending, so any
   * difference among them is dropped. Code 0 means no sort, and any other code throws
   * IllegalArgumentException.
   */
  public static SortMethod toSortMethod(PromptSortType sortType) {
    switch (sortType.getCode()) {
      case 1 :
      case 3 :
      case 5 :
        return SortMethod.alphanumericAscending;
      case 2 :
      case 4 :
      case 6 :
        return SortMethod.alphanumericDescending;
      case 0 :
        return SortMethod.noSort;
      default :
        throw new IllegalArgumentException();
    }
  }

  /**
   * Parses the discrete value's string with the prompt type derived from valueType. Null text
   * gives null, and so does empty text unless the type classifies as STRING.
   */
  public static CrystalValue discreteToCrystalValue(IDiscreteValue value, ValueType valueType) {
    String stringValue = value.getValue();
    return parseValue(PromptingUtils.toPromptValueType(valueType), stringValue);
  }

  /**
   * Each bound is parsed only when it is not UNBOUNDED, so an open side stays null. A side counts
   * as inclusive only when its type is INCLUSIVE. For example, an INCLUSIVE lower bound "1" with
   * an UNBOUNDED upper bound gives start 1, no end, lowerInclusive true and upperInclusive false.
   */
  public static RangeValue rangeToRangeValue(IRangeValue value, ValueType valueType) {
    CrystalValue cvLower = null;
    RangeValueBoundType lowerType = value.getLowerBoundType();
    if (lowerType != RangeValueBoundType.UNBOUNDED) {
      cvLower = parseValue(PromptingUtils.toPromptValueType(valueType), value.getLowerBound());
    }

    CrystalValue cvUpper = null;
    RangeValueBoundType upperType = value.getUpperBoundType();
    if (upperType != RangeValueBoundType.UNBOUNDED) {
      cvUpper = parseValue(PromptingUtils.toPromptValueType(valueType), value.getUpperBound());
    }

    boolean lowerInclusive = lowerType == RangeValueBoundType.INCLUSIVE;
    boolean upperInclusive = upperType == RangeValueBoundType.INCLUSIVE;
    // Both bounds are cast to FormulaValue, so each parsed value must be a FormulaValue, or the
    // cast throws ClassCastException.
    return RangeValue.fromStartAndEndValues((FormulaValue) cvLower, (FormulaValue) cvUpper, lowerInclusive, upperInclusive);
  }

  /**
   * The first prompt is read unconditionally, so the group is expected to hold at least one
   * prompt.
   */
  public static ILOVNetwork bindGroupToLov(IPromptManager promptManager, IPromptGroup xiiPromptGroup) {
    IPrompts prompts = xiiPromptGroup.getPrompts();
    IPrompt masterPrompt = prompts.get(0);
    int lastIndex = prompts.size();
    // Each prompt after the first requires only the prompt just before it, which forms a chain.
    // For prompts A, B and C, B requires A's UUID and C requires B's, not A's. Each prompt's
    // required list is replaced rather than extended.
    for (int i = 1; i < lastIndex; i++) {
      IPrompt dependantPrompt = prompts.get(i);
      ClonableList requiredPromptCUIDs = new ClonableList();
      requiredPromptCUIDs.add(masterPrompt.getUUID());
      dependantPrompt.setRequiredPromptCUIDs(requiredPromptCUIDs);
      masterPrompt = dependantPrompt;
    }
    ILOVDataSource lovDataSource = null;
    String lovUri = xiiPromptGroup.getLOVURI();
    if (PromptingUtils.isCrObjectUri(lovUri)) {
      lovDataSource = (ILOVDataSource) promptManager.getPromptObject(xiiPromptGroup.getLOVURI(), CRPromptObjectType.crLovds);
      List lovObjectsList = lovDataSource.getObjects();
      int length = lovObjectsList.size();
      for (int i = 0; i < length; i++) {
        ILOVObject obj = (ILOVObject) lovObjectsList.get(i);
        if (i < prompts.size()) {
          IPrompt prompt = prompts.get(i);
          prompt.setLOVUUID(obj.getObjectID());
        }
      }
    } else if (PromptingUtils.isEorUri(lovUri)) {
      lovDataSource = new LOVDataSource.NullLOVDataSource();
      lovDataSource.setEnterpriseURI(lovUri);
    }

    return new LOVNetwork(xiiPromptGroup.getName(), lovDataSource, prompts, null);
  }

  /**
   * Copies the name, the description and the hierarchical prompts, in iteration order, into a new
   * group. The LOV URI is set only when the network has a data source: an enterprise URI is used
   * if present, and otherwise the prompt manager maps the data source ID back to a URI.
   */
  public static IPromptGroup toPromptGroup(IPromptManager promptManager, ILOVNetwork lovNetwork) throws PromptingException {
    IPromptGroup promptGroup = new PromptGroup();
    promptGroup.setName(lovNetwork.getName());
    promptGroup.setDescription(lovNetwork.getDescription());
    IPrompts prompts = new Prompts();
    Iterator itr = lovNetwork.getHierarchicalPrompts().iterator();
    while (itr.hasNext()) {
      prompts.add((IPrompt) itr.next());
    }
    promptGroup.setPrompts(prompts);

    ILOVDataSource lovDs = lovNetwork.getLOVDataSource();
    if (lovDs != null) {
      if (lovDs.getEnterpriseURI() != null) {
        promptGroup.setLOVURI(lovDs.getEnterpriseURI());
      } else {
        promptGroup.setLOVURI(promptManager.getUriById(lovDs.getID()));
      }
    }
    return promptGroup;
  }

  /**
   * Converts each meta object's payload to its toXIILOVDataSource form and wraps it in a new
   * crLovds meta object with the same name and URI. A null input gives an empty collection. Every
   * payload must implement ILOVConvertor, or the cast throws ClassCastException.
   */
  public static PromptMetaObjects toXiiMetaObjects(IPromptMetaObjects objects) {
    PromptMetaObjects xiiObjects = new PromptMetaObjects();
    if (objects == null) {
      return xiiObjects;
    }

    for (int i = 0; i < objects.size(); i++) {
      IPromptMetaObject object = objects.get(i);
      ILOVConvertor lovConvertor = (ILOVConvertor) object.getObject();
      ILOVDataSource xiiLovDataSource = lovConvertor.toXIILOVDataSource();
      IPromptMetaObject xiiObject = new PromptMetaObject();
      xiiObject.setName(object.getName());
      xiiObject.setObject(xiiLovDataSource);
      xiiObject.setType(CRPromptObjectType.crLovds);
      xiiObject.setURI(object.getURI());
      object.copyPropertiesTo(xiiObject);
      xiiObjects.add(xiiObject);
    }
    return xiiObjects;
  }

  /**
   * Any numeric or floating type maps to NUMBER before the switch runs. Only the remaining types
   * are classified by base type code; two codes give STRING and any unlisted code throws
   * IllegalArgumentException.
   */
  public static PromptValueType classifyPromptValueType(ValueType valueType) {
    if (valueType.isNumericOrFloating())
      return PromptValueType.NUMBER;

    switch (valueType.getBaseType().getCode()) {
      case 11 :
      case 13 :
        return PromptValueType.STRING;
      case 8 :
        return PromptValueType.BOOLEAN;
      case 15 :
        return PromptValueType.DATE_TIME;
      case 9 :
        return PromptValueType.DATE;
      case 10 :
        return PromptValueType.TIME;
      case 7 :
        return PromptValueType.CURRENCY;
      default :
        throw new IllegalArgumentException();
    }
  }

  /**
   * Works like toXiiMetaObjects, but uses toXILOVDataSource, keeps the result as a plain Object
   * and marks each new meta object with type lovds instead of crLovds. A null input likewise gives
   * an empty collection.
   */
  public static PromptMetaObjects toXiMetaObjects(IPromptMetaObjects objects) {
    PromptMetaObjects xiiObjects = new PromptMetaObjects();
    if (objects == null) {
      return xiiObjects;
    }

    for (int i = 0; i < objects.size(); i++) {
      IPromptMetaObject object = objects.get(i);
      ILOVConvertor lovConvertor = (ILOVConvertor) object.getObject();
      Object xiLovDataSource = lovConvertor.toXILOVDataSource();
      IPromptMetaObject xiiObject = new PromptMetaObject();
      xiiObject.setObject(xiLovDataSource);
      xiiObject.setName(object.getName());
      xiiObject.setType(CRPromptObjectType.lovds);
      xiiObject.setURI(object.getURI());
      object.copyPropertiesTo(xiiObject);
      xiiObjects.add(xiiObject);
    }
    return xiiObjects;
  }
}
