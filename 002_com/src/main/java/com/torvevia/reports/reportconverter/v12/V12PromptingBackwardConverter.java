/*
 * Converts prompt values and list-of-values query definitions from the com.dranetor report object
 * model into the matching v12 objects. The static methods turn one prompt value or a list of them
 * into v12 discrete, range or null values, and map sort orders. The nested converter walks a query
 * definition: it converts the tables first, with their fields, parameters and connection info, and
 * then the joins, which look up field links in the tables already converted, so that order must
 * hold. Each converter keeps a map from source connection info to converted connection info, so
 * tables that share one connection info also share one converted object.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.lov.SortOrder;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.crprompting.ValueConverter;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFProperty;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.sdk.builder.ConnectionDatabaseBuilder;
import com.renrotor.prompting.objectmodel.common.DiscreteValue;
import com.renrotor.prompting.objectmodel.common.IRangeValue;
import com.renrotor.prompting.objectmodel.common.IValue;
import com.renrotor.prompting.objectmodel.common.PromptSortType;
import com.renrotor.prompting.objectmodel.common.RangeValue;
import com.renrotor.prompting.objectmodel.common.RangeValueBoundType;
import com.renrotor.prompting.objectmodel.common.Values;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.DatabaseField;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfoKind;
import com.dranetor.sdk.occa.report.data.FieldLinks;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.ICommandTable;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFieldLink;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.IProcedure;
import com.dranetor.sdk.occa.report.data.ITableJoin;
import com.dranetor.sdk.occa.report.data.TableJoinEnforced;
import com.dranetor.sdk.occa.report.data.TableJoinOperator;
import com.jalrolor.sdk.occa.report.data.CommandTable;
import com.jalrolor.sdk.occa.report.data.ConnectionInfo;
import com.jalrolor.sdk.occa.report.data.DBField;
import com.jalrolor.sdk.occa.report.data.Field;
import com.jalrolor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.FieldLink;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.IQueryDefinition;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.data.ParameterField;
import com.jalrolor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.jalrolor.sdk.occa.report.data.ParameterFieldRangeValue;
import com.jalrolor.sdk.occa.report.data.Procedure;
import com.jalrolor.sdk.occa.report.data.QueryDefinition;
import com.jalrolor.sdk.occa.report.data.Table;
import com.jalrolor.sdk.occa.report.data.TableJoin;
import com.jalrolor.sdk.occa.report.data.TableJoins;
import com.jalrolor.sdk.occa.report.data.Tables;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Converter for prompting.
 */
public class V12PromptingBackwardConverter
{
   /**
    * Callback that supplies an IDatabase for a given ReportDocument; implementations may throw
    * CrystalException.
    */
   public interface DatabaseProvider
   {
      public IDatabase getDatabase(ReportDocument v13Document) throws CrystalException;

   }

   /**
    * A single static slot shared by every caller in the process; each call to setDataBaseProvider
    * replaces the previous provider.
    */
   private static DatabaseProvider databaseProvider;

   public static void setDataBaseProvider(DatabaseProvider databaseProvider)
   {
      V12PromptingBackwardConverter.databaseProvider = databaseProvider;
   }

   public static DatabaseProvider getDatabaseProvider()
   {
      return databaseProvider;
   }

   /**
    * Maps each SortOrder constant to the PromptSortType of the same name. Switching on a null
    * sortOrder throws NullPointerException; with assertions disabled, an unknown constant falls
    * back to NoSort.
    */
   public static PromptSortType getSortingType(SortOrder sortOrder)
   {
      switch (sortOrder)
      {
      case Ascending:
         return PromptSortType.Ascending;
      case Descending:
         return PromptSortType.Descending;
      case NoSort:
         return PromptSortType.NoSort;
      default:
         assert false : "Unrecognized SortOrder";
         return PromptSortType.NoSort;
      }
   }

   /**
    * A null list gives null, not an empty Values. Elements that convert to null are skipped, so
    * with assertions disabled a list of three values, one of which is neither discrete nor range,
    * yields a Values of two.
    */
   public static Values convertPromptValueList(IPromptValue.IPromptValueList valueList)
   {
      if (valueList == null)
         return null;

      Values result = new Values();

      // The iterator is raw, so each element is cast to IPromptValue and any other element type
      // throws ClassCastException.
      for (Iterator it = valueList.iterator(); it.hasNext();)
      {
         IPromptValue promptValue = (IPromptValue) it.next();
         IValue v12Value = convertPromptValue(promptValue);
         if (v12Value != null)
         {
            result.add(v12Value);
         }
      }

      return result;
   }

   /**
    * Checks run in a fixed order: Java null, then isNull, then discrete, then range. Because
    * isNull comes before the type checks, a discrete or range value flagged as null becomes a null
    * DiscreteValue.
    */
   public static IValue convertPromptValue(IPromptValue value)
   {
      if (value == null)
      {
         //assert: To v13, null repersentation should be CRPromptValue.NULL.
         assert (false) : "V13 prompt repersentation of null should be CRPromptValue.NULL";
         // With assertions disabled the caller gets null, and convertPromptValueList then drops
         // the entry.
         return null;
      }

      if (value.isNull())
      {
         //The case for a null value
         return makeNullValue();
      }

      if (value instanceof IPromptValue.IDiscrete)
      {
         return convertDiscreteValue((IPromptValue.IDiscrete) value);
      }

      if (value instanceof IPromptValue.IRange)
      {
         return convertRangeValue((IPromptValue.IRange) value);
      }

      assert (false) : "Invalid instance of IPromptValue";

      return null;
   }

   /**
    * The null marker is a DiscreteValue with null value, null description and member flag false,
    * which setIsNull then marks as null.
    */
   private static IValue makeNullValue()
   {
      DiscreteValue null_v12 = DiscreteValue.createDiscreteValue(null, null, false);
      null_v12.setIsNull();
      return null_v12;
   }

   /**
    * Each bound is set on its own: a missing start or end gives noBound; otherwise includeStart or
    * includeEnd picks inclusive or exclusive. For example, start 5 with includeStart false and no
    * end gives lower bound "5" exclusive and upper bound noBound.
    */
   private static IRangeValue convertRangeValue(IPromptValue.IRange value)
   {
      if (value == null)
         return null;

      IRangeValue result = new RangeValue();

      IPromptValue.IDiscrete startValue = value.getStartValue();
      result.setLowerBoundType(startValue == null ? RangeValueBoundType.noBound : (value.includeStart() ? RangeValueBoundType.inclusive
            : RangeValueBoundType.exclusive));
      String lowerBoundValue = ValueConverter.getIValueString(startValue);
      // The display text comes from the bound's description prompt value, cast to IDiscrete; with
      // no bound the display value stays null.
      String lowerBoundDisplayValue = startValue == null ? null
            : ValueConverter.getIValueString((IPromptValue.IDiscrete) startValue.getDescriptionPromptValue());
      result.setLowerBound(lowerBoundValue);
      result.setLowerBoundDisplayValue(lowerBoundDisplayValue);

      IPromptValue.IDiscrete endValue = value.getEndValue();
      result.setUpperBoundType(endValue == null ? RangeValueBoundType.noBound : (value.includeEnd() ? RangeValueBoundType.inclusive
            : RangeValueBoundType.exclusive));
      String upperBoundValue = ValueConverter.getIValueString(endValue);
      String upperBoundDisplayValue = endValue == null ? null
            : ValueConverter.getIValueString((IPromptValue.IDiscrete) endValue.getDescriptionPromptValue());
      result.setUpperBound(upperBoundValue);
      result.setUpperBoundDisplayValue(upperBoundDisplayValue);

      // The member flag is read from the range itself, not from either bound.
      result.setIsMemberValue(value.isMemberValue());

      return result;
   }

   /**
    * The value string comes straight from ValueConverter, but the description makes a round trip:
    * it is read as a formula value, parsed back into a prompt value, cast to IDiscrete and only
    * then turned into a string.
    */
   private static DiscreteValue convertDiscreteValue(IPromptValue.IDiscrete value)
   {
      if (value == null)
         return null;

      String v12Value = ValueConverter.getIValueString(value);
      String descriptionFormula = CRPromptValue.getDescriptionFormulaValue(value);
      IPromptValue.IDiscrete v13Description = (IPromptValue.IDiscrete) CRPromptValue.fromFormulaValue(descriptionFormula);
      String v12Description = ValueConverter.getIValueString(v13Description);

      return DiscreteValue.createDiscreteValue(v12Value, v12Description, value.isMemberValue());
   }

   // Fix up the LOV stands for backward compatibility
   public static class V12LOVBackwardConverter
   {
      /**
       * Builds a fresh converter for each call, so the connection-info cache lives only for one
       * query definition and is never shared between documents.
       */
      public static IQueryDefinition convertQueryDefinition(ReportDocument v13Document,
            com.dranetor.sdk.occa.report.data.IQueryDefinition qd)
      {
         V12LOVBackwardConverter fwd = new V12LOVBackwardConverter(v13Document);
         return fwd.convertQueryDefinition(qd);
      }

      /**
       * Keeps the document for data-foundation lookups and starts with an empty connection cache.
       */
      private V12LOVBackwardConverter(ReportDocument v13Document)
      {
         this.v13Document = v13Document;
         this.nonFixedV13ConnectionToConvertedV12ConnectionMap = new HashMap();
      }

      /**
       * Tables must be converted before joins, because convertTableJoins finds its source and
       * target tables by alias in the converted Tables and then looks up link fields inside them.
       */
      private IQueryDefinition convertQueryDefinition(com.dranetor.sdk.occa.report.data.IQueryDefinition qd)
      {
         QueryDefinition v12QueryDefiniton = new QueryDefinition();

         // Tables
         Tables tables = new Tables();
         convertTables(qd.getTables(), tables);
         v12QueryDefiniton.setTables(tables);

         // TableJoins
         TableJoins tableJoins = new TableJoins();
         convertTableJoins(qd.getTableJoins(), tableJoins, tables);
         v12QueryDefiniton.setTableJoins(tableJoins);

         return v12QueryDefiniton;
      }

      /**
       * Keeps the order of the source joins; each join's source and target table are looked up by
       * alias among the converted tables before its field links are converted.
       */
      private void convertTableJoins(List<? extends com.dranetor.sdk.occa.report.data.ITableJoin> tableJoins,
            TableJoins v12TableJoins, Tables v12tables)
      {
         for (int i = 0; i < tableJoins.size(); i++)
         {
            com.dranetor.sdk.occa.report.data.ITableJoin tableJoin = (com.dranetor.sdk.occa.report.data.ITableJoin) tableJoins
                  .get(i);
            TableJoin v12tableJoin = new TableJoin();
            converTableJoin(tableJoin, v12tableJoin,
                  v12tables.findTableByAlias(tableJoin.getSourceTableAlias()), v12tables.findTableByAlias(tableJoin.getTargetTableAlias()));
            v12TableJoins.add(v12tableJoin);
         }
      }

      /**
       * Copies both aliases, converts the enforced flag and the operator, then rebuilds the field
       * links against the resolved tables.
       */
      private void converTableJoin(com.dranetor.sdk.occa.report.data.ITableJoin tableJoin, TableJoin v12tableJoin,
            ITable sourceTable, ITable targetTable)
      {
         v12tableJoin.setSourceTableAlias(tableJoin.getSourceTableAlias());
         v12tableJoin.setTargetTableAlias(tableJoin.getTargetTableAlias());
         convertTableJoinEnforced(tableJoin, v12tableJoin);
         convertTableJoinOperator(tableJoin, v12tableJoin);

         FieldLinks fieldLinks = tableJoin.getFieldLinks();
         com.jalrolor.sdk.occa.report.data.FieldLinks v12FieldLinks = new com.jalrolor.sdk.occa.report.data.FieldLinks();
         convertFieldLinks(fieldLinks, v12FieldLinks, sourceTable, targetTable);
         v12tableJoin.setFieldLinks(v12FieldLinks);
      }

      /**
       * When the source has no enforced setting, the target join keeps whatever default a new
       * TableJoin carries.
       */
      private void convertTableJoinEnforced(com.dranetor.sdk.occa.report.data.ITableJoin tableJoin,
            TableJoin v12tableJoin)
      {
         TableJoinEnforced tableJoinEnforced = tableJoin.getEnforceJoin();
         if (tableJoinEnforced != null)
         {
            v12tableJoin.setEnforceJoin(V12PrimitivesBackward.convertTableJoinEnforcedBwd(tableJoinEnforced));
         }
      }

      /**
       * Like the enforced flag, the operator is set only when the source has one.
       */
      private void convertTableJoinOperator(com.dranetor.sdk.occa.report.data.ITableJoin tableJoin,
            TableJoin v12tableJoin)
      {
         TableJoinOperator tableJoinOperator = tableJoin.getJoinOperator();
         if (tableJoinOperator != null)
         {
            v12tableJoin.setJoinOperator(V12PrimitivesBackward.convertTableJoinOperatorBwd(tableJoinOperator));
         }
      }

      /**
       * Produces one FieldLink for each source link, in the same order.
       */
      private void convertFieldLinks(List<IFieldLink> fieldLinks, com.jalrolor.sdk.occa.report.data.FieldLinks v12FieldLinks,
            ITable sourceTable, ITable targetTable)
      {
         for (Iterator it = fieldLinks.iterator(); it.hasNext();)
         {
            IFieldLink link = (IFieldLink) it.next();
            FieldLink v12link = new FieldLink();
            convertFieldLink(link, v12link, sourceTable, targetTable);
            v12FieldLinks.add(v12link);
         }
      }

      /**
       * The link's fields are not copied. Each side is looked up by its formula form among the
       * converted table's data fields, matched as a formula name, and cast to DBField, so the link
       * refers to field objects that already exist in the converted tables.
       */
      private void convertFieldLink(IFieldLink link, FieldLink v12link, ITable sourceTable, ITable targetTable)
      {
         IField fromField = link.getFromField();
         v12link.setFromField((DBField) sourceTable.getDataFields().findField(fromField.getFormulaForm(),
               FieldDisplayNameType.formulaName, null));
         v12link.setLinkOperator(V12PrimitivesBackward.convertFieldLinkOperator(link.getLinkOperator()));
         IField toField = link.getToField();
         v12link.setToField((DBField) targetTable.getDataFields().findField(toField.getFormulaForm(), FieldDisplayNameType.formulaName, null));
      }

      /**
       * Copies description, heading text, length, name and type. Shared by database fields and
       * parameter fields.
       */
      private void convertField(IField field, com.jalrolor.sdk.occa.report.data.IField v12Field)
      {
         v12Field.setDescription(field.getDescription());
         v12Field.setHeadingText(field.getHeadingText());
         v12Field.setLength(field.getLength());
         v12Field.setName(field.getName());
         FieldValueType v13fvt = (field.getType());
         // Member fields have no v12 counterpart here and become string fields; for example
         // memberField maps to stringField, while every other type goes through
         // convertFieldValueType.
         v12Field.setType(v13fvt == FieldValueType.memberField ? com.jalrolor.sdk.occa.report.data.FieldValueType.stringField
               : V12PrimitivesBackward.convertFieldValueType(v13fvt)); // mapping Member to String
      }

      private void convertDBField(IDBField field, com.jalrolor.sdk.occa.report.data.IDBField v12dbField, IDFField definition)
      {
         // Runs the common field copy first so that the length override below can replace the
         // copied length.
         convertField(field, v12dbField);

         // The length taken from the data-foundation definition, when there is one, overwrites the
         // length that convertField copied from the field.
         if (definition != null)
            v12dbField.setLength(definition.getFieldSize());
         v12dbField.setTableAlias(field.getTableAlias());

         //Fill MetaDataDataDBFieldDataType attribute
         if (definition instanceof DatabaseField && v12dbField instanceof Field)
         {
            int MetaDataDataDBFieldDataType = ((DatabaseField) definition).getAttributes();
            com.jalrolor.sdk.occa.report.lib.PropertyBag metaData = ((Field) v12dbField).getAttributes();
            metaData.putIntValue("MetaDataDataDBFieldDataType", MetaDataDataDBFieldDataType);
         }
      }

      /**
       * Description and value are copied as they are, without any conversion.
       */
      private void convertParameterFieldDiscreteValue(IParameterFieldDiscreteValue value,
            com.jalrolor.sdk.occa.report.data.IParameterFieldDiscreteValue dest)
      {
         dest.setDescription(value.getDescription());
         dest.setValue(value.getValue());
      }

      /**
       * Copies the description and both ends, then converts each bound type on its own.
       */
      private void convertParameterFieldRangeValue(IParameterFieldRangeValue value,
            com.jalrolor.sdk.occa.report.data.IParameterFieldRangeValue dest)
      {
         dest.setDescription(value.getDescription());

         dest.setBeginValue(value.getBeginValue());
         dest.setEndValue(value.getEndValue());

         dest.setLowerBoundType(V12PrimitivesBackward.convertRangeValueBoundTypeBwd(value.getLowerBoundType()));
         dest.setUpperBoundType(V12PrimitivesBackward.convertRangeValueBoundTypeBwd(value.getUpperBoundType()));
      }

      /**
       * Keeps the source order; discrete and range values each get a new target object, and any
       * other value kind is skipped. An empty source returns at once and leaves destValues empty.
       */
      private void convertParameterFieldValues(com.dranetor.sdk.occa.report.data.Values values,
            com.jalrolor.sdk.occa.report.data.Values destValues)
      {
         if (values.size() == 0)
            return;

         ParameterFieldDiscreteValue v12dValue = null;
         ParameterFieldRangeValue v12rValue = null;

         for (int i = 0; i < values.size(); i++)
         {
            com.dranetor.sdk.occa.report.data.IValue obj = values.getValue(i);
            if (obj instanceof com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue)
            {
               // Each value gets its own object.
               v12dValue = new ParameterFieldDiscreteValue();

               convertParameterFieldDiscreteValue((com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue) obj,
                     v12dValue);
               destValues.add(v12dValue);
            }
            else if (obj instanceof com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue)
            {
               v12rValue = new ParameterFieldRangeValue();

               convertParameterFieldRangeValue((com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue) obj, v12rValue);
               destValues.add(v12rValue);
            }
         }
      }

      /**
       * Runs the common field copy first, then the parameter options. Default values and the
       * maximum and minimum values are converted only when the source has them, so when they are
       * absent the target keeps its defaults.
       */
      private void convertParameterField(IParameterField parameterField, ParameterField v12ParameterField)
      {
         convertField(parameterField, v12ParameterField);

         v12ParameterField.setAllowCustomCurrentValues(parameterField.getAllowCustomCurrentValues());
         v12ParameterField.setAllowMultiValue(parameterField.getAllowMultiValue());
         v12ParameterField.setAllowNullValue(parameterField.getAllowNullValue());
         v12ParameterField.setDefaultValueDisplayType(V12PrimitivesBackward.convertParameterDefaultValueDisplayType(parameterField.getDefaultValueDisplayType()));

         com.dranetor.sdk.occa.report.data.Values defaultValues = parameterField.getDefaultValues();
         if (defaultValues != null)
         {
            com.jalrolor.sdk.occa.report.data.Values v12defaults = new com.jalrolor.sdk.occa.report.data.Values();
            convertParameterFieldValues(defaultValues, v12defaults);
            v12ParameterField.setDefaultValues(v12defaults);
         }

         v12ParameterField.setDefaultValueSortMethod(V12PrimitivesBackward.convertParameterSortMethod(parameterField.getDefaultValueSortMethod()));
         v12ParameterField.setDefaultValueSortOrder(V12PrimitivesBackward.convertParameterSortOrder(parameterField.getDefaultValueSortOrder()));
         v12ParameterField.setEditMask(parameterField.getEditMask());

         com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue dValue = parameterField.getMaximumValue();
         if (dValue != null)
         {
            ParameterFieldDiscreteValue v12DiscreteValue = new ParameterFieldDiscreteValue();
            convertParameterFieldDiscreteValue(dValue, v12DiscreteValue);
            v12ParameterField.setMaximumValue(v12DiscreteValue);
         }

         dValue = parameterField.getMinimumValue();
         if (dValue != null)
         {
            ParameterFieldDiscreteValue v12DiscreteValue = new ParameterFieldDiscreteValue();
            convertParameterFieldDiscreteValue(dValue, v12DiscreteValue);
            v12ParameterField.setMinimumValue(v12DiscreteValue);
         }

         v12ParameterField.setParameterType(V12PrimitivesBackward.convertParameterFieldType(parameterField.getParameterType()));
         // The prompt text is always set to an empty string, whatever the source holds.
         v12ParameterField.setPromptText("");
         v12ParameterField.setValueRangeKind(V12PrimitivesBackward.convertParameterValueRangeKind(parameterField.getValueRangeKind()));

         // Usage can only be read from the concrete ParameterField class, so other IParameterField
         // implementations leave the target's usage unset.
         if (parameterField instanceof com.dranetor.sdk.occa.report.data.ParameterField)
         {
            v12ParameterField.setUsage(((com.dranetor.sdk.occa.report.data.ParameterField) parameterField).getUsage());
         }
      }

      /**
       * Null entries are skipped. Only database fields are converted; any other field kind trips
       * the assert and, with assertions disabled, is dropped.
       */
      private void convertFields(List<IField> src, Fields dest, IDFTable tables)
      {
         for (int i = 0; i < src.size(); i++)
         {
            com.dranetor.sdk.occa.report.data.IField field = (com.dranetor.sdk.occa.report.data.IField) src.get(i);
            if (field == null)
               continue;

            if (field instanceof com.dranetor.sdk.occa.report.data.IDBField)
            {
               DBField v12DBField = new DBField();
               // The matching definition field is looked up by name in the table definition; a
               // null definition gives a null definition field.
               convertDBField((com.dranetor.sdk.occa.report.data.IDBField) field, v12DBField,
                     tables == null ? null : tables.getField(field.getName()));
               dest.add(v12DBField);
               continue;
            }

            assert (false);
         }
      }

      /**
       * For each source table this finds the data-foundation table whose alias matches
       * case-insensitively, taking the first match; with no match the definition is null. The
       * table kind then decides which target type is built.
       */
      private void convertTables(com.dranetor.sdk.occa.report.data.Tables src, Tables dest)
      {
         IReportDataFoundation foundation = v13Document.getDataSourceManager().getReportDataFoundation();

         for (int i = 0; i < src.size(); i++)
         {
            com.dranetor.sdk.occa.report.data.ITable srcTable = (com.dranetor.sdk.occa.report.data.ITable) src.getTable(i);
            IDFMTable definition = null;
            // A linear scan of the report's tables is repeated for every source table.
            for (Iterator it = foundation.getTablesInReport().iterator(); it.hasNext();)
            {
               IDFTable t = (IDFTable) it.next();
               if (t.getAlias().equalsIgnoreCase(srcTable.getAlias()))
               {
                  definition = (IDFMTable) t;
                  break;
               }
            }

            if (srcTable == null)
            {
               continue;
            }

            // Each branch builds its matching target type through a chain: command table calls
            // procedure, which calls plain table, so every kind gets the table-level copy.
            if (srcTable instanceof ICommandTable)
            {
               CommandTable v12CommandTable = new CommandTable();
               convertCommandTable((ICommandTable) srcTable, v12CommandTable, definition);
               dest.add(v12CommandTable);
            }

            //Please keep "IProcedure" check below "ICommandTable", since the latter is derived from it.
            else if (srcTable instanceof IProcedure)
            {
               Procedure v12Procedure = new Procedure();
               convertProcedure((IProcedure) srcTable, v12Procedure, definition);
               dest.add(v12Procedure);
            }
            else
            {
               Table v12Table = new Table();
               convertTable(srcTable, v12Table, definition);
               dest.add(v12Table);
            }

         }
      }

      /**
       * Copies the naming properties, the linkable flag when the definition is a query-engine
       * table, the data fields, and the connection info through the per-converter cache.
       */
      private void convertTable(com.dranetor.sdk.occa.report.data.ITable table, Table v12Table, IDFTable tableDefinition)
      {
         v12Table.setAlias(table.getAlias());
         v12Table.setDescription(table.getDescription());
         v12Table.setName(table.getName());
         v12Table.setQualifiedName(table.getQualifiedName());

         if (tableDefinition instanceof com.dranetor.reports.queryengine.ITable)
         {
            // Copy the IsLinkable flag into the table attributes.
            com.dranetor.reports.queryengine.ITable fwdT = (com.dranetor.reports.queryengine.ITable) tableDefinition;
            PropertyBag bag = v12Table.getAttributes();
            // Creates the attribute bag if the new table has none, so that the linkable flag can
            // always be stored.
            if (bag == null)
            {
               v12Table.setAttributes(bag = new PropertyBag());
            }
            bag.putBooleanValue("Table_IsLinkable", fwdT.getIsLinkable());
         }

         Fields v12Fields;
         com.dranetor.sdk.occa.report.data.Fields fields = table.getDataFields();
         if (fields != null)
         {
            v12Fields = new Fields();
            convertFields(fields, v12Fields, tableDefinition);
            v12Table.setDataFields(v12Fields);
         }

         com.jalrolor.sdk.occa.report.data.IConnectionInfo v12ConnectionInfo;
         IConnectionInfo connectionInfo = table.getConnectionInfo();
         if (connectionInfo != null)
         {
            // The cache is keyed by the source connection info through its equals and hashCode, so
            // fixupConnectionInfo and convertConnectionInfo run once per distinct key and later
            // tables reuse the same converted object.
            if (nonFixedV13ConnectionToConvertedV12ConnectionMap.containsKey(connectionInfo))
            {
               v12ConnectionInfo = nonFixedV13ConnectionToConvertedV12ConnectionMap.get(connectionInfo);
            }
            else
            {
               v12ConnectionInfo = new ConnectionInfo();
               convertConnectionInfo(connectionInfo, v12ConnectionInfo);
               nonFixedV13ConnectionToConvertedV12ConnectionMap.put(connectionInfo, v12ConnectionInfo);
            }
            v12Table.setConnectionInfo(v12ConnectionInfo);
         }

      }

      /**
       * Builds one ParameterField for each source parameter, in order.
       */
      private void convertParameterFields(com.dranetor.sdk.occa.report.data.Fields<IParameterField> src, Fields dest)
      {
         for (int i = 0; i < src.size(); i++)
         {
            ParameterField parameterField = new ParameterField();
            convertParameterField((IParameterField) src.get(i), parameterField);
            dest.add(parameterField);
         }
      }

      /**
       * Runs the full table conversion, then fills the procedure's own parameter collection in
       * place.
       */
      private void convertProcedure(IProcedure src, Procedure dest, IDFTable definition)
      {
         convertTable(src, dest, definition);
         convertParameterFields(src.getParameters(), dest.getParameters());
      }

      /**
       * A command table is a procedure plus its command text.
       */
      private void convertCommandTable(ICommandTable src, CommandTable dest, IDFTable definition)
      {
         convertProcedure(src, dest, definition);
         dest.setCommandText(src.getCommandText());
      }

      /**
       * Returns a copy of src in which logon and query-engine properties are grouped as the v12
       * side expects. A copy whose attributes already hold QE_LogonProperties is returned as is.
       * Otherwise the kind becomes CRQE, the attributes are rebuilt from src's attributes, the
       * user name moves into the logon properties, and the properties of the matching
       * data-foundation connection are added.
       */
      private IConnectionInfo fixupConnectionInfo(IConnectionInfo src)
      {
         if (src == null)
            return null;

         // From here on the method edits this copy's attributes, while the key-value pairs are
         // still read from src.
         IConnectionInfo dest = (IConnectionInfo) src.clone(true /*lite*/);

         com.dranetor.sdk.occa.report.lib.PropertyBag attributes = dest.getAttributes();
         if (attributes.containsKey("QE_LogonProperties"))
         {
            return dest;
         }

         dest.setKind(ConnectionInfoKind.CRQE);

         attributes = dest.getAttributes();
         attributes.clear();

         //The source information lies in src.getAttributes. Fill in QE_LogonProperties from it.
         com.dranetor.sdk.occa.report.lib.PropertyBag srcAttributes = src.getAttributes();
         com.dranetor.sdk.occa.report.lib.PropertyBag QE_LogonProperties = new com.dranetor.sdk.occa.report.lib.PropertyBag();// new Form of QE_LogProperties.

         //Coverter sets up the properties as below:
         //"Server Name" becomes QE_ServerDescription
         //"Server Type" becomes QE_DatabaseType
         //"Database DLL" is copied as is
         //"Database Name" and "PreQEServerName" are dropped
         // All other properties go into QE_LogonProperties.
         for (Iterator iterator = srcAttributes.keySet().iterator(); iterator.hasNext();)
         {
            Object key = iterator.next();
            if (!(key instanceof String))
               continue;
            String propertyName = (String) key;

            if (propertyName.equalsIgnoreCase("Server Name"))
               attributes.putStringValue("QE_ServerDescription", srcAttributes.getStringValue(propertyName));
            else if (propertyName.equalsIgnoreCase("Server Type"))
               attributes.putStringValue("QE_DatabaseType", srcAttributes.getStringValue(propertyName));
            else if (propertyName.equalsIgnoreCase("Database DLL"))
               attributes.putStringValue(propertyName, srcAttributes.getStringValue(propertyName));
            else if (propertyName.equalsIgnoreCase("Database Name") || propertyName.equalsIgnoreCase("PreQEServerName"))
               continue;
            else
               QE_LogonProperties.put(propertyName, srcAttributes.get(propertyName));
         }

         //User Name
         String username = dest.getUserName();
         // A non-empty user name is cleared on the copy and stored as "User ID" in the logon
         // properties; a null or empty name stays where it is.
         if (username != null && username.length() > 0)
         {
            dest.setUserName("");
            QE_LogonProperties.putStringValue("User ID", username);
         }

         attributes.put("QE_LogonProperties", QE_LogonProperties);

         //Create QE Properties
         //Fill in required QE properties
         IDFConnection connection = null;
         // Finds the first report table whose connection, rebuilt as connection info, matches src
         // through isMatch(src, true); when nothing matches, connection ends up null.
         for (Iterator it = v13Document.getDataSourceManager().getReportDataFoundation().getTablesInReport().iterator(); it.hasNext();)
         {
            IDFMTable table = (IDFMTable) it.next();
            connection = table.getConnection();

            com.dranetor.sdk.occa.report.data.IConnectionInfo v13Connectioninfo = ConnectionDatabaseBuilder.buildConnectionInfo(connection); //Converted to v13
            if (v13Connectioninfo.isMatch(src, true))
            {
               break;
            }

            connection = null;
         }

         assert (connection != null);

         com.dranetor.sdk.occa.report.lib.PropertyBag QE_QEProperties = new com.dranetor.sdk.occa.report.lib.PropertyBag();

         //Fill in all the QE properties to the attributes.
         for (Iterator it = connection.getProperties().iterator(); it.hasNext();)
         {
            IDFProperty prop = (IDFProperty) it.next();

            if (prop.getDataType() == ValueType.pointer)
            {
               QE_QEProperties.put(prop.getName(), prop.getObjectValue());
            }
            else
            {
               CrystalValue value = prop.getValue();

               if (value instanceof StringValue)
               {
                  QE_QEProperties.put(prop.getName(), ((StringValue) value).getString());
               }
               else if (value instanceof BooleanValue)
               {
                  QE_QEProperties.putBooleanValue(prop.getName(), ((BooleanValue) value).getBoolean());
               }
               else if (value instanceof NumericValue)
               {
                  NumericValue numericValue = (NumericValue) value;
                  // A numeric value holding 3 is stored with putIntValue as 3, while 2.5 is stored
                  // with putDoubleValue.
                  if (numericValue.isIntegerValue())
                  {
                     QE_QEProperties.putIntValue(prop.getName(), numericValue.getInt());
                  }
                  else
                  {
                     QE_QEProperties.putDoubleValue(prop.getName(), numericValue.getDouble());
                  }
               }
               else
               {
                  //Other type CrystalValue
                  QE_QEProperties.put(prop.getName(), value == null ? "" : value.toString());
               }
            }
         }
         attributes.put("QE_QEProperties", QE_QEProperties);

         return dest;
      }

      /**
       * Every field is read from the fixed-up copy, so a user name that was moved into the logon
       * properties arrives here empty. The kind is set only when present, and the attributes are
       * copied into a new target bag.
       */
      private void convertConnectionInfo(IConnectionInfo src, com.jalrolor.sdk.occa.report.data.IConnectionInfo dest)
      {
         IConnectionInfo fixedSrc = fixupConnectionInfo(src);

         dest.setPassword(fixedSrc.getPassword());
         dest.setUserName(fixedSrc.getUserName());
         if (fixedSrc.getKind() != null)
         {
            dest.setKind(V12PrimitivesBackward.convertConnectionInfoKindFwd(fixedSrc.getKind()));
         }
         com.dranetor.sdk.occa.report.lib.PropertyBag srcBag = fixedSrc.getAttributes();
         if (srcBag != null)
         {
            PropertyBag destBag = new PropertyBag();
            convertConnectionInfoAttributes(srcBag, destBag);
            dest.setAttributes(destBag);
         }
      }

      private void convertConnectionInfoAttributes(com.dranetor.sdk.occa.report.lib.PropertyBag src, PropertyBag dest)
      {
         convertPropertyBag(src, dest);
      }

      /**
       * Copies the bag recursively: each nested bag becomes a new target bag, while every other
       * value is put under the same key as the same object.
       */
      private void convertPropertyBag(com.dranetor.sdk.occa.report.lib.PropertyBag src, PropertyBag dest)
      {
         for (Iterator it = src.keySet().iterator(); it.hasNext();)
         {
            Object key = it.next();
            Object value = src.get(key);
            if (value instanceof com.dranetor.sdk.occa.report.lib.PropertyBag)
            {
               com.dranetor.sdk.occa.report.lib.PropertyBag child = (com.dranetor.sdk.occa.report.lib.PropertyBag) value;
               PropertyBag dchild = new PropertyBag();
               convertPropertyBag(child, dchild);
               value = dchild;
            }
            dest.put(key, value);
         }
      }

      /**
       * Source of the data foundation used by convertTables and fixupConnectionInfo to find table
       * definitions and connections.
       */
      private final ReportDocument v13Document;
      /**
       * Cache owned by one converter instance, filled and read only by convertTable.
       */
      private HashMap<IConnectionInfo, com.jalrolor.sdk.occa.report.data.IConnectionInfo> nonFixedV13ConnectionToConvertedV12ConnectionMap;
   }
}
