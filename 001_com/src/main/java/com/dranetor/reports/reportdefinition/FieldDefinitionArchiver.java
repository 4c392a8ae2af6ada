package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.BadSchemaException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.filemanagement.ILEInput;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.changeDataInformation.ChangeDataSize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Field manager that creates, looks up, removes and archives the field definitions of a report.
 */
class FieldDefinitionArchiver extends FieldManagerBase
{
   /**
    * The logger uses the fieldmanagerbase category, so it is configured under that name rather
    * than this class name.
    */
   private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.fieldmanagerbase");

   private List<SummaryFieldDefinition> backPropagationSummaryFields = new ArrayList<SummaryFieldDefinition>();

   /**
    * Clients registered here protect the fields of their enabled managed field sets from removal;
    * see collectFieldsInUse.
    */
   private List<IFieldManagerClient> fieldManagerClients = new ArrayList<IFieldManagerClient>();

   // -----------------------------------------------------------------------------

   public FieldDefinitionArchiver(ReportDefinitionModel context)
   {
      super(context);
   }

   /**
    * Registers the built-in special var fields.
    */
   public void initialize()
   {
      removeSpecialVarFields();
   }

   /**
    * Find a field definition by name. If there is no field definition for the passed name,
    * then null will be returned. This method does not accept group name or summary names,
    * use findFieldDefinition() for those.
    */
   @Override
   public FieldDefinition getFieldByName(String name)
   {
      // An empty name must not reach decodeFieldSpec, which reads the first character.
      if (name == null || name.length() == 0)
         return null;

      if (logger.isDebugEnabled())
         logger.debug("FieldManager.decodeFieldSpec() called for name '" + name + "'.");
      return decodeFieldSpec(name);
   }

   /**
    * Find a field definition by name. This method is similar to findFieldByName.
    * It will also find group name fields and summary fields.
    */
   public FieldDefinition findFieldDefinition(String name)
   {
      if (name == null || name.length() == 0) {
         return null;
      }

      // Plain field names are tried before group names and summaries, so a name that decodes as a
      // field is never parsed as either of them.
      FieldDefinition fieldDef = getFieldByName(name);

      if (fieldDef == null) {
         fieldDef = parseGroupName(name);
         if (fieldDef == null) {
            fieldDef = parseSummaryField(name);
         }
      }
      return fieldDef;
   }

   /**
    * A field by its formula form, any kind of field (group names, summaries and special fields too).
    */
   @Override
   public FieldDefinition getFieldByFormulaForm(String formulaForm)
   {
      return getOrCreateField(formulaForm);
   }

   public FieldDefinition getOrCreateField(String fieldName)
   {
      FieldDefinition fieldDef = null;

      if (fieldName == null || fieldName.length() == 0)
         return null;

      // The only field this can add is a database field registered by getDatabaseFieldByName
      // during the lookup.
      fieldDef = findFieldDefinition(fieldName);

      if (fieldDef == null) {
         // Special var fields are matched by their formula form only after every other name form
         // has failed.
         fieldDef = findSpecialVarFieldByFormulaForm(fieldName);
      }
      return fieldDef;
   }



   /**
    * Look up a field definition by name. The name can be any of a number different formats.
    *
    * @param name
    * name of field to look up.
    * @return Field definition corresponding to the passed name. If no field exists, then null
    * will be returned.
    */
   private FieldDefinition decodeFieldSpec(String name)
   {
      // The first character of the stripped name picks the kind of field, and the rest, without
      // that character, is the name: '?' parameter, '%' SQL expression, '#' running total, '@'
      // formula. For example, "@Total" looks up the formula "Total". Anything else is treated as
      // "table.field".
      String str = stripBraces(name);
      switch (str.charAt(0)) {
         case '?':
            return getParameterFieldByName(str.substring(1));
         case '%':
            return findSQLExpressionField(str.substring(1));
         case '#':
            return findRunningTotalField(str.substring(1));
         case '@':
            return findFormulaFieldByName(str.substring(1));
         default:
            // getDatabaseFieldByName() throws if the field does not exist.
            try {
               // A successful lookup may register a new database field, because
               // getDatabaseFieldByName adds fields not yet in use. Its FieldNotFoundException
               // becomes null, so callers can try other name forms.
               return getDatabaseFieldByName(str);
            } catch (FieldNotFoundException npe) {
               return null;
            }
      }
   }

   /**
    * Accepts "GroupName" in any case, followed by a field spec and, for date, time, dateTime and
    * bool database fields, an option text, optionally inside parentheses. For example, "GroupName
    * ({T.D}, "x")" yields the field spec "{T.D}" and the option text x. The name resolves only if
    * a group with that field and option exists.
    */
   private GroupNameFieldDefinition parseGroupName(String name)
   {
      String tableName;

      // The name must be longer than the prefix, so "GroupName" alone returns null.
      if (name.length() <= groupNamePrefix.length() || !name.substring(0, groupNamePrefix.length()).equalsIgnoreCase(groupNamePrefix)) {
         return null;
      }

      tableName = name.substring(groupNamePrefix.length()).trim();

      // Parentheses are removed only when they enclose at least one character; "()" is kept as is.
      if (tableName.length() > 2 && tableName.charAt(0) == '(' && tableName.charAt(tableName.length() - 1) == ')')
         tableName = tableName.substring(1, tableName.length() - 1);

      String optionText = null;

      // Only the first "}" followed by a comma is normalized, so the option text always starts two
      // characters after the match: "{T.D} , "x"" becomes "{T.D},"x"".
      tableName = tableName.replaceFirst("}\\s*,\\s*", "},");

      FieldDefinition groupByField = null;
      int comma = tableName.indexOf("},");
      // The field spec keeps its closing brace: substring(0, comma + 1) of "{T.D},"x"" is "{T.D}".
      if( comma > -1)
         groupByField = decodeFieldSpec(tableName.substring(0, comma + 1));
      else
         groupByField = decodeFieldSpec(tableName);

      if (groupByField == null)
          return null;

      // -1 remains for fields that are not database fields. Database fields start at 0 and change
      // only when option text is parsed.
      int groupOption = -1;

      if (groupByField.isDatabaseField())
      {
         // This is a database field.
         ValueType valueType = ((DatabaseFieldDefinition)groupByField).getValueType();

         // For bool and temporal group fields, we need to parse the group name style
         // of the group name field,
         boolean groupOptionFieldType = valueType == ValueType.time || valueType == ValueType.date || valueType == ValueType.dateTime || valueType == ValueType.bool;

         groupOption = 0;
         // Option text needs at least one character after "},".
         if (groupOptionFieldType && comma > -1 && tableName.length() - comma > 2) {
            optionText = tableName.substring(comma + 2);
            // Quotes are stripped only when they enclose at least one character.
            if (optionText.length() > 2 && optionText.charAt(0) == '"' && optionText.charAt(optionText.length() - 1) == '"')
               optionText = optionText.substring(1, optionText.length() - 1);

            groupOption = GroupOptionsHelper.lookupTypeValue(optionText, valueType);
         }
      }

      AreaPair.GroupAreaPair ga = reportDefinition.findGroupAreaPairForField(groupByField, groupOption);
      if (ga != null)
         return findGroupNameField(GroupType.SECTION_TYPE, ga.getGroupIndex());

      return null;
   }

   /**
    * Parsing relies on StringTokenizer.nextToken(String): each call with a delimiter argument
    * replaces the delimiter set for every later call, so each step below depends on the delimiters
    * the step before left in place. Any malformed or unresolvable part makes the method return
    * null instead of throwing, and only a fully parsed name reaches addSummaryField.
    */
   private SummaryFieldDefinition parseSummaryField(String name)
   {
      // Summary names look like <operation> ({field}[, {second field}][, {group field}]...),
      // where a "PercentOf" prefix on the operation marks a percentage summary.

      StringTokenizer fTokens = new StringTokenizer(name,"() \t");

      boolean inspectGroup = false;
      FieldDefinition inspectField = null;
      SummaryOperation summaryOp = null;
      int breaktype_ = 0;
      FieldDefinition breaktype_field = null;
      // Without a group part, the summary covers the whole report.
      AreaPair aprBreak = reportDefinition.getReportAreaPair();
      int n_level = 0;
      String str = null;

      if (!fTokens.hasMoreTokens())
         return null;

      try {
         // The first token ends at '(', ' ' or '{'. "PercentOfSum ({T.F})" gives "PercentOfSum",
         // which marks a percentage summary and leaves "Sum" to be looked up as the operation.
         // These three characters stay the delimiters until the next nextToken call with an
         // argument.
         str = fTokens.nextToken("( {").trim();

         String percentOfStr = "PercentOf";
         if (str.indexOf(percentOfStr) > -1) {
            inspectGroup = true;
            str = str.substring(str.indexOf(percentOfStr) + percentOfStr.length());
         }

         // An operation name that SummaryOperation.a rejects with IllegalArgumentException means
         // the name is not a summary.
         summaryOp = SummaryOperation.fromName(str);
      }
      catch (IllegalArgumentException exp) {
         return null;
      }

      // operations that take a numeric parameter
      if (fTokens.hasMoreTokens() && ((summaryOp.getCode() == 15)
            || (summaryOp.getCode() == 16)
            || (summaryOp.getCode() == 18)
            || (summaryOp.getCode() == 14)))
      {
         // The parameter must be followed directly by a comma in the same token. "<op> (3, {T.F})"
         // gives the token "3," and a parameter of 3, while "3 ," has no comma in the token and
         // the name is rejected.
         str = fTokens.nextToken().trim();
         int paramEnd = str.indexOf(",");
         if (paramEnd < 0)
            return null;
         String pName = str.substring(0, paramEnd);
         if (pName == null)
            return null;

         try {
             breaktype_ = Integer.parseInt(pName);
         } catch (NumberFormatException e) {
             return null;
         }
      }

      // get field being summarized.
      if (fTokens.hasMoreTokens()) {
         // Reads up to the closing brace and rebuilds the spec: the remaining text " ({T.F" is
         // trimmed to "({T.F", cut after '{' to "T.F" and looked up as "{T.F}".
         str = fTokens.nextToken("}").trim();
         if (str.startsWith("(") || str.startsWith("{"))
            str = str.substring(str.indexOf('{') + 1);

         inspectField = decodeFieldSpec("{" + str + "}");

         if (inspectField == null)
            return null;
      }
      else {
         return null;
      }


      // distinct operations take a second field
      if (fTokens.hasMoreTokens() &&  ((summaryOp.getCode() == 10) ||
            (summaryOp.getCode() == 11) || (summaryOp.getCode() == 12))) {
         // The second field is read the same way; its token starts with the comma left after the
         // first field's brace, e.g. ", {T.G" becomes "T.G".
         str = fTokens.nextToken("}").trim();
         if (str.startsWith(",")) // if user typed reference without '{'
            str = str.substring(str.indexOf('{') + 1);

         breaktype_field = decodeFieldSpec("{" + str + "}");

         if (breaktype_field == null)
            return null;
      }

      // get the area pair being summarized over
      if (fTokens.hasMoreTokens()) {
        // Discards the text up to the next '{', such as ", " or "})". If no '{' follows, as in
        // "Sum ({T.F})", the summary stays on the report area.
        str = fTokens.nextToken("{");
         if (fTokens.hasMoreTokens()) {

            aprBreak = parseAreaPair(fTokens);

            if (aprBreak == null) {
               return null;
            }
         }
      }

      HierarchicalSummaryType hierType = HierarchicalSummaryType.NO_HIERARCHY;

      // Only group summaries look further for a grand summary area and the "across hierarchy"
      // option.
      if (aprBreak instanceof AreaPair.GroupAreaPair)
      {
         String hierPart = "across hierarchy";
         // the rest may name a grand summary area and the "across hierarchy" option
         String breakAreaPart = fTokens.nextToken(")");

         // a '{' means the area part continues beyond the next ')'
         if (breakAreaPart.indexOf("{") >= 0 && (fTokens.hasMoreTokens()))
         {
            StringBuilder partString  = new StringBuilder(breakAreaPart);

            String tmp = fTokens.nextToken("}");
            partString.append(tmp);

            tmp = fTokens.nextToken(")");

            partString.append(tmp);
            breakAreaPart  = partString.toString();
         }

         // tokens starts with whitespace delimiters; each nextToken call with an argument below
         // switches them.
         if ( breakAreaPart.length() > 0) {
            StringTokenizer tokens = new StringTokenizer(breakAreaPart.toString());

            // grand summary area, only allowed for percentage summaries
            if (breakAreaPart.indexOf("{") >= 0)
            {
               if ( ! inspectGroup)
                  return null;

               // extract area part
               tokens.nextToken("{");

               if (tokens.hasMoreTokens()) {
                  AreaPair grandSummaryPair = parseAreaPair(tokens);

                  if (grandSummaryPair == null) {
                     return null;
                  }

                  // The grand summary area's nesting level is checked against the group's level
                  // below.
                  n_level = grandSummaryPair.getNestingLevel();

                  if (tokens.hasMoreTokens()) {
                     // Skips to the opening quote; the text up to the closing quote is compared,
                     // ignoring case, with "across hierarchy".
                     tokens.nextToken("\"");
                     if (tokens.hasMoreTokens() && tokens.nextToken().trim().equalsIgnoreCase(hierPart)) {
                        hierType = HierarchicalSummaryType.ACROSS_HIERARCHY;
                     }
                  }
               }
               else {
                  return null;
               }
            }
            else {
               // Two distinct quote positions are required, so a single stray quote is ignored.
               int firstQuote = breakAreaPart.indexOf("\"");
               int lastQuote = breakAreaPart.lastIndexOf("\"");
               if (firstQuote >= 0 && lastQuote >= 0 && firstQuote != lastQuote) {
                  tokens.nextToken("\"");
                  if (tokens.hasMoreTokens() && tokens.nextToken().trim().equalsIgnoreCase(hierPart)) {
                     hierType = HierarchicalSummaryType.ACROSS_HIERARCHY;
                  }
               }
            }
         }
      }

      // A percentage summary needs a group nested at least as deep as its grand summary area, so
      // group level 1 with an area at level 2 returns null. n_level stays 0 when no area was
      // given.
      if (inspectGroup && (aprBreak.getNestingLevel() < n_level))
          return null;

      return addSummaryField(aprBreak, inspectField, summaryOp, breaktype_field, breaktype_, hierType, n_level,
            inspectGroup);
   }

   /**
    * Fetch the AreaPair object corresponding to the string in the passed StringTokenizer
    */
   private AreaPair parseAreaPair(StringTokenizer tokens)
   {
      // Reads the group field up to '}' and derives the group option from its type. Date, dateTime
      // and time parse quoted option text, bool always uses 0, and any other type uses -1.
      // Unparseable or negative option text leaves -1. A missing or unresolvable field gives null.
      FieldDefinition groupByField = null;
      int groupOption = -1;

      if (tokens.hasMoreTokens()) {
         String str = tokens.nextToken("}").trim();
         if (str.startsWith("{"))
            str = str.substring(str.indexOf('{') + 1);

         groupByField = decodeFieldSpec("{" + str + "}");

         if (groupByField == null)
             return null;

         ValueType valueType = groupByField.getValueType();

         // For bool and temporal group fields, we need to parse the group name style
         // of the group name field,
         if (valueType == ValueType.date || valueType == ValueType.dateTime || valueType == ValueType.time) {

            // Discards the text up to the opening quote; with '"' still the delimiter, the next
            // token is the quoted option text.
            tokens.nextToken("\"");
            if (tokens.hasMoreTokens()) {
               str = tokens.nextToken().trim();
               try {
                  int option = -1;
                  if ((option = GroupOptionsHelper.lookupTypeValue(str, valueType)) >= 0) {
                     groupOption = option;
                  }
               } catch (IllegalArgumentException exp) {
                  groupOption = -1;
               }
            }
         } else if (valueType == ValueType.bool) {
            groupOption = 0;
         }

         return reportDefinition.findGroupAreaPairForField(groupByField, groupOption);
      } else {
         return null;
      }
   }

   /**
    * Get the group name field for the specified group. If there is no such group name field
    * yet, one will be created and added to the group name fields.
    * @param groupType
    * Kind of group.
    * @param groupIndex
    * Group index, as returned by AreaPair.getGroupIndex().
    */
   public GroupNameFieldDefinition getOrCreateGroupNameField(GroupType groupType, int groupIndex)
   {
      // New group name fields are appended, so existing fields keep their stored indexes.
      GroupNameFieldDefinition groupName = findGroupNameField(groupType, groupIndex);
      if (groupName == null) {
         groupName = new GroupNameFieldDefinition(this, groupType, groupIndex);
         groupNameFields.add(groupName);
      }
      return groupName;
   }

   /**
    * Find a database field corresponding to the passed field.
    * @param field The field for which we want a field definition.
    * @param create If true, create a field definition for the passed field if there is not a field definition for it already.
    * @return the field definition for the passed field, or null if there is none and create is false.
    */
   public DatabaseFieldDefinition getDatabaseField(IDFField field, boolean create)
   {
      // Keys in databaseFieldsByName are lowercased and trimmed, so lookups ignore case. The key
      // (the field's full name, table.field) has to be the same text that removeDatabaseField and
      // removeUnusedFields derive from getFormulaIdentifier(), or the entry would outlive the field.
      String str = field.GetFullName().toLowerCase().trim();
      DatabaseFieldDefinition databaseField = databaseFieldsByName.get(str);
      if (databaseField != null)
         return databaseField;
      if (!create)
         return null;
      // The list and the map are updated together; the position in databaseFields is the index
      // written to archives.
      databaseField = new DatabaseFieldDefinition(this, getDataFoundation(), field);
      databaseFields.add(databaseField);
      databaseFieldsByName.put(str, databaseField);
      return databaseField;
   }

   /**
    * Look up a database field by name. Note that this may actually add the field
    * to the field manager because the field wasn't previously in use.
    * @param name   Name of the field being looked up. Must be in the format "tablename.fieldname",
    *               or else the function will throw an exception
    */
   public DatabaseFieldDefinition getDatabaseFieldByName(String name) throws FieldNotFoundException
   {
      IDFField field = null;

      // split at the first "." delimiter
      String[] names = StringUtil.split(name,".",2);

      if (names.length != 2)
         throw new FieldNotFoundException("JRC99999999", null, ReportDefinitionResources.getFactory(),
               "DatabaseFieldDoesNotExist");

      String tableNamePart = names[0].trim();
      String fieldNamePart = names[1].trim();

      // Spaces around the dot are dropped before the lookup: "Orders . Amount" becomes the key
      // "orders.amount".
      String str = tableNamePart + '.' + fieldNamePart;
      DatabaseFieldDefinition databaseField = databaseFieldsByName.get(str.toLowerCase());
      if (databaseField != null)
         return databaseField;
      try {
         // findField takes the field name first, then the table name.
         field = getDataFoundation().getFieldByTableAndName(tableNamePart, fieldNamePart);
      }
      catch (DFException e) {
         throw new FieldNotFoundException("JRC00001121", "", ReportDefinitionResources.getFactory(),
               "DatabaseFieldDoesNotExist", str);
      }
      return getDatabaseField(field, true);
   }

   /**
    * Look up a database field by name. Note that this may actually add the field
    * to the field manager because the field wasn't previously in use.
    * @param fieldNamePart  Name of the column
    * @param tableNamePart  Name of the table
    * @return DatabaseFieldDefinition for the column
    */
   DatabaseFieldDefinition getDatabaseFieldByTable(String fieldNamePart, String tableNamePart) throws FieldNotFoundException
   {
      IDFField dfField = null;
      String str =  tableNamePart.trim() + '.' + fieldNamePart.trim() ;
      DatabaseFieldDefinition databaseField = databaseFieldsByName.get(str.toLowerCase().trim());
      if (databaseField != null)
         return databaseField;
      try {
         dfField = getDataFoundation().getFieldByTableAndName(tableNamePart, fieldNamePart);
      }
      catch (DFException e) {
         throw new FieldNotFoundException("JRC00001122", "", ReportDefinitionResources.getFactory(),
               "DatabaseFieldDoesNotExist", fieldNamePart);
      }
      return getDatabaseField(dfField, true);
   }

   // -----------------------------------------------------------------------------

   /**
    * Remove a database field from the manager. This should only be called when it
    * is certain that the field is not used anywhere.
    * @param field  DatabaseFieldDefinition to remove
    */
   void removeDatabaseField(DatabaseFieldDefinition field)
   {
	   databaseFields.remove(field);
	   String str = field.getFormulaIdentifier();
	   str = str.toLowerCase().trim();
	   databaseFieldsByName.remove(str);
	   field.markToBeDeleted();
   }

   /**
    * Remove a formula field from the field manager. It should only be called when
    * the formula is not used anywhere.
    * @param field  FormulaFieldDefinition to remove
    */
   void removeFormulaField(FormulaFieldDefinition field)
   {
      formulaFields.remove(field);
      // formulaFieldsByName may be null; the key matches the one registerFormulaField uses.
      if (formulaFieldsByName != null)
         formulaFieldsByName.remove(field.getDisplayName().toLowerCase());
      if (field != null)
         field.markToBeDeleted();
   }

   /**
    * Remove a custom function field from the field manager.
    * @param field  CustomFunctionFieldDefinition to remove
    */
   void removeCustomFunctionField(CustomFunctionFieldDefinition field)
   {
       customFunctionFields.remove(field);
       if (field != null)
        field.markToBeDeleted();
   }

   /**
    * Remove a parameter field from the field manager.
    * @param field  ParameterFieldDefinition to remove
    * @param nReturnPromptManager
    *               passed on to the removed field
    */
   void removeParameterField(ParameterFieldDefinition field, boolean nReturnPromptManager)
   {
      // reloadPrompt marks the field deleted and hands the flag on to the prompt manager.
      parameterFields.remove(field);
      if (field != null)
         field.reloadPrompt(nReturnPromptManager);
   }

   /**
    * Remove a special field from the field manager.
    * @param field  SpecialVarFieldDefinition to remove
    */
   void removeSpecialVarField(SpecialVarFieldDefinition field)
   {
       specialVarFields.remove(field);
       if (field != null)
          field.markToBeDeleted();
   }

   /**
    * Remove a running total field from the field manager.
    * @param field  RunningTotalFieldDefinition to remove
    */
   void removeRunningTotalField(RunningTotalFieldDefinition field)
   {
      runningTotalFields.remove(field);
      if (field != null)
         field.markToBeDeleted();
   }

   /**
    * Remove a group name field from the field manager.
    * @param field  GroupNameFieldDefinition to remove
    */
   void removeGroupNameField(GroupNameFieldDefinition field)
   {
      groupNameFields.remove(field);
      if (field != null)
         field.markToBeDeleted();
   }

   /**
    * Remove a SQL expression field from the field manager.
    * @param field  SQLExpressionFieldDefinition to remove
    */
   void removeSQLExpressionField(SQLExpressionFieldDefinition field)
   {
      sqlExpressionFields.remove(field);
      if (field != null)
         field.markToBeDeleted();
   }

   /**
    * Remove a field definition from the field manager.
    * This does not make sure that the field is not used anywhere. Use
    * updateFieldsInUse() instead, or make sure that nothing references
    * the field before calling this function.
    * @param field  Field to remove
    */
   void removeField(FieldDefinition field)
   {

      // Dispatch is by type code. Codes without a case, among them summary and custom function
      // fields, only trip the assertion. Every removal shifts the index of later fields of the
      // same kind, so references written before a removal no longer point at the same field.
      // A running total answers the summary type (isSummary comes first), so it goes by its own.
      switch (field.isRunningTotalField() ? FieldDefinitionType.RUNNING_TOTAL_CODE : field.getFieldDefinitionType().getCode()) {
         case 0:
            removeDatabaseField((DatabaseFieldDefinition) field);
            break;
         case 1:
            removeFormulaField((FormulaFieldDefinition) field);
            break;
         case 3:
            removeSpecialVarField((SpecialVarFieldDefinition) field);
            break;
         case 4:
            removeGroupNameField((GroupNameFieldDefinition) field);
            break;
         case 5:
            removeParameterField((ParameterFieldDefinition) field, true);
            break;
         case 9:
            removeRunningTotalField((RunningTotalFieldDefinition) field);
            break;
         case 10:
            removeSQLExpressionField((SQLExpressionFieldDefinition) field);
            break;
         default:
            assert false;
            break;
      }
   }

   // -----------------------------------------------------------------------------

   /**
    * Collects the fields that must be kept besides the passed fields in use: fields that
    * running totals not in the passed set depend on, fields of the field manager clients,
    * fields that SQL expressions in use depend on and fields referenced by parameter links
    * of the parent document.
    * @param fieldsInUse Set of fields in use.
    */
   private Set<FieldDefinition> collectFieldsInUse(Set<FieldDefinition> fieldsInUse)
   {
      Set<FieldDefinition> fieldsReferencedByOthers = new HashSet<FieldDefinition>(0);
      DependencyFieldSetOptions depOptions = new DependencyFieldSetOptions();

      // Keep the fields that running totals not in use depend on
      Iterator iter = runningTotalFields.iterator();
      while(iter.hasNext()) {
         RunningTotalFieldDefinition runningTotalDef = (RunningTotalFieldDefinition)iter.next();
         if(!fieldsInUse.contains(runningTotalDef)) {
            FieldDefinition.buildDependencySet(runningTotalDef,fieldsReferencedByOthers,depOptions);
            // The unused running total is taken out again, so this rule keeps only its inputs, not
            // the running total itself.
            fieldsReferencedByOthers.remove(runningTotalDef);
         }
      }

      // Keep the fields that SQL expressions in use depend on
      depOptions.includeAll = true;
      iter = sqlExpressionFields.iterator();
      while(iter.hasNext()) {
         SQLExpressionFieldDefinition sqlExprDef = (SQLExpressionFieldDefinition)iter.next();
         // Whether a SQL expression is in use is asked of the report definition, not taken from
         // the passed set.
         if(reportDefinition.fieldIsInUse(sqlExprDef))
            FieldDefinition.buildDependencySet(sqlExprDef,fieldsReferencedByOthers,depOptions);
      }

      collectFieldsReferencedOutside(fieldsReferencedByOthers, depOptions);

      return fieldsReferencedByOthers;
   }

   /**
    * Adds the fields referenced from outside the report definition: the fields of the field
    * manager clients and the fields that parameter links of the parent document depend on.
    */
   private void collectFieldsReferencedOutside(Set<FieldDefinition> fieldsReferencedByOthers, DependencyFieldSetOptions depOptions)
   {
      // Fields referenced by Field Manager Clients must be protected
      Iterator iter = fieldManagerClients.iterator();
      while(iter.hasNext()) {
         IFieldManagerClient fieldManagerClient = (IFieldManagerClient)iter.next();
         ManagedFieldSet managedFieldSet = fieldManagerClient.getFieldSet();
         // Only enabled field sets that belong to this field manager count; a client holding
         // another manager's set protects nothing here.
         if( (this == managedFieldSet.manager) && managedFieldSet.isEnabled() )
            fieldsReferencedByOthers.addAll(managedFieldSet);
      }

      // The parent document may reference fields of this document through parameter links.
      depOptions.includeAll = true;
      ReportDocument rasDocument = getReportDefinition().getReportDocument();
      ReportDocument parentRAS = (ReportDocument)rasDocument.getParent();

      // A document without a parent skips this step.
      if (parentRAS != null) {
         ParameterLinkObject linkObj = parentRAS.getEngine().getParameterLinkObject(rasDocument);
         if (linkObj != null) {
            for (ParameterLinkItem linkItem : linkObj.getItems()) {
               FieldDefinition secondaryField = linkItem.getSecondaryField();
               if (secondaryField != null) {
                  FieldDefinition.buildDependencySet(secondaryField, fieldsReferencedByOthers, depOptions);
               }
            }
         }
      }
   }

   /**
    * Determine if the passed field is referenced from outside the report definition, by a field
    * manager client or by a parameter link of the parent document.
    */
   boolean isFieldReferencedOutsideOfReportDefinition(FieldDefinition field)
   {
      Set<FieldDefinition> referenced = new HashSet<FieldDefinition>(0);
      collectFieldsReferencedOutside(referenced, new DependencyFieldSetOptions());
      return referenced.contains(field);
   }

   /**
    * True if a formula in use depends on shared variables.
    */
   boolean isDependentOnSharedVariables()
   {
      for (FormulaFieldDefinition formulaDef : formulaFields) {
         if (reportDefinition.fieldIsInUse(formulaDef) && formulaDef.isSharedVariableDependent())
            return true;
      }
      return false;
   }

   /**
    * Determine if the passed field is referenced by fields that must be kept.
    * @param field  Field to check.
    * @see #collectFieldsInUse(Set)
    */
   boolean isReferencedByFieldSet(FieldDefinition field)
   {
      // The full protected set is rebuilt on every call, whereas updateFieldsInUse builds it once
      // for the whole pass.
      return collectFieldsInUse(reportDefinition.getFieldsInUseSnapShot()).contains(field);
   }

   /**
    * Determine if the passed field is used anywhere, considering
    * dependencies among field definitions.
    * @param field  Field to check.
    * @return true if the field is used by the report definition, or
    * if the field is referenced by fields that must be kept.
    */
   public boolean isFieldInUse(FieldDefinition field)
   {
      // field is directly used by something in reportDefinition
      if(reportDefinition.fieldIsInUse(field))
         return true;
      // field is referenced by another field that is used to format the report
      if(isReferencedByFieldSet(field))
         return true;
      return false;
   }

   /**
    * Removes the formula, summary, group name and database fields that are neither
    * in use nor referenced by fields that must be kept.
    */
   void updateFieldsInUse()
   {
      // Both sets are computed once, before any removal, so a field referenced only by a field
      // removed in this pass stays until the next call. Iterator.remove keeps the loops free of
      // ConcurrentModificationException. Custom function, parameter, special var, running total
      // and SQL expression fields are never removed here.
      Set<FieldDefinition> fieldsInUse = reportDefinition.getFieldsInUseSnapShot();
      Set<FieldDefinition> fieldsReferencedByOthers = collectFieldsInUse(fieldsInUse);

      Iterator iter = formulaFields.iterator();
      while (iter.hasNext()) {
         FormulaFieldDefinition formulaDef = (FormulaFieldDefinition)iter.next();
         // isFormulaTypeSupported throws for type codes it does not list, which aborts the whole
         // pass.
         if(isFormulaTypeSupported(formulaDef.getFormulaType()) 
               && !fieldsInUse.contains(formulaDef) 
               && !fieldsReferencedByOthers.contains(formulaDef))
         {
            if (logger.isInfoEnabled())
               logger.info("updateFieldsInUse, Remove formula: " + formulaDef.getFormulaForm()
                               + ", type: " + formulaDef.getFormulaType());
            iter.remove();
            formulaDef.markToBeDeleted();
         }
      }

        iter = summaryFields.iterator();
        while(iter.hasNext()) {
            SummaryFieldDefinition summaryDef = (SummaryFieldDefinition) iter.next(); 
            if (!fieldsInUse.contains(summaryDef)
                  && !fieldsReferencedByOthers.contains(summaryDef))
            {
               iter.remove();
                if (summaryDef != null)
                    summaryDef.markToBeDeleted();
            }
        }

      // group-name fields
      iter = groupNameFields.iterator();
      while( iter.hasNext()) {
         GroupNameFieldDefinition groupNameDef = (GroupNameFieldDefinition)iter.next();
          if (!fieldsInUse.contains(groupNameDef)
               && !fieldsReferencedByOthers.contains(groupNameDef))
            {
                iter.remove();
                if (groupNameDef != null)
                    groupNameDef.markToBeDeleted();
            }
      }


    // Do DatabaseFields last since other fields may be referencing them
    iter = databaseFields.iterator();
    while(iter.hasNext()) {
        DatabaseFieldDefinition databaseFieldDef = (DatabaseFieldDefinition)iter.next();
         if (!fieldsInUse.contains(databaseFieldDef)
            && !fieldsReferencedByOthers.contains(databaseFieldDef))
        {
            iter.remove();
            databaseFieldsByName.remove(databaseFieldDef.getFormulaIdentifier().toLowerCase().trim());
            databaseFieldDef.markToBeDeleted();
        }
    }
   }

   /**
    * Check if unused formula fields of the passed type may be removed by updateFieldsInUse().
    * @param formulaType Type of formula field in question
    * @return true if unused fields of the type may be removed
    */
   public boolean isFormulaTypeSupported(FormulaType formulaType)
   {
      // Type codes that are not listed, such as 14, throw IllegalArgumentException.
      switch (formulaType.getId()) {

         // Unsupported formula field types
         case 0:
         case 3:
         case 4:
         case 7:
         case 11:
         case 12:
         case 13:
            return false;

         // Supported formula field types
         case 5:
         case 8:
         case 15:
         case 16:
         case 9:
         case 10:
         case 20:
         case 21:
         case 22:
         case 1:
         case 2:
         case 6:
         case 19:
         case 23:
            return true;

         case 17:
         case 18:
         case 24:
            return true;

         case 25:
            return false;

         default:
            throw new IllegalArgumentException("formulaType " + formulaType.toString() + " is not supported!");
      }

   }

   /**
    * Write a field definition reference to the passed archive.
    * @param field
    * Field to write, may be null.
    * @param archive
    * Archive into which the field reference should be written.
    */
   public void storeFieldReference(FieldDefinition field, IOutputArchive archive) throws SaveLoadException, ArchiveException
   {
      int nLoadIndex;
      // Layout: a boolean that is true when the field is null, then, only for a non-null field,
      // the type code and a 16-bit index. loadFieldReference and loadFieldFromStream read the same
      // order. Unlike storeFieldDefinition, this uses getFieldIndex directly, so special var
      // fields keep their own indexes and an unregistered field fails the save with a
      // SaveLoadException.
      boolean bFieldRefNullCheck = field == null;
      archive.storeBoolean(bFieldRefNullCheck);
      if (!bFieldRefNullCheck) {
        FieldDefinitionType fieldType = field.getFieldDefinitionType();
        nLoadIndex = getFieldIndex(field);
        assert nLoadIndex != -1 : "Field definition not found";

        if (nLoadIndex == -1)
            throw new  SaveLoadException("JRC00001123", "", ReportDefinitionResources.getFactory(),
                                         "FailedToStoreFieldDefByIndex");

        archive.storeEnum(fieldType.getCode());
        archive.storeInt16u(nLoadIndex);
      }
   }

   public void storeFieldDefinition(FieldDefinition field, ITslvOutputRecordArchive archive)
            throws ArchiveException {
      // Layout: formula identifier, type code, then the stored index. loadFieldDefinition skips
      // the identifier and resolves by type and index only, so the field lists must be rebuilt in
      // the same order before references are read. A null field is written as an empty identifier,
      // type 0 and MAX_UINT16, which loads back as null.
      int nStoreIndex = -1;
      if (field != null) {
         FieldDefinitionType fDefType = field.getFieldDefinitionType();
         archive.storeString(field.getFormulaIdentifier());
         archive.storeEnum(fDefType.getCode());

         // A grid grouping field is stored under the index of the field it wraps, so loading
         // returns the wrapped field, not the wrapper.
         if (field instanceof GridGroupingFieldDefinition) {
            nStoreIndex = this.getStoredFieldIndex(((GridGroupingFieldDefinition)field).getWrapped());
         } else {
            nStoreIndex = this.getStoredFieldIndex(field);
         }
         // With assertions off, an unregistered field is written as MAX_UINT16 and therefore reads
         // back as null instead of failing the save.
         if (nStoreIndex == -1) {
            assert false : "Field definition not found";
            nStoreIndex = FieldDefinition.MAX_UINT16;
         }
         archive.storeInt16u(nStoreIndex);
      } else {
            archive.storeString("");
            archive.storeEnum(0);
            archive.storeInt16u(FieldDefinition.MAX_UINT16);
      }
   }

   public FieldDefinition loadFieldReference(IInputArchive archive) throws ArchiveException
   {
      FieldDefinition fieldDef = null;
      // field definition present?
      if (!archive.loadBoolean()) {
         FieldDefinitionType fieldType = FieldDefinitionType.fromCode(archive.loadEnum());
         int nLoadIndex = archive.loadInt16u();
         fieldDef = getFieldByIndex(fieldType, nLoadIndex);
         // With assertions off, an index that does not resolve just returns null.
         assert fieldDef != null;
      }
      return fieldDef;
   }

   public FieldDefinition loadFieldDefinition(ITslvInputRecordArchive archive) throws ArchiveException
   {

      // The identifier written by storeFieldDefinition plays no part in loading.
      archive.skipString();

      FieldDefinitionType fieldType = FieldDefinitionType.fromCode(archive.loadEnum());
      int nLoadIndex = archive.loadInt16u();
      // MAX_UINT16 is the null marker written by storeFieldDefinition; any other index must
      // resolve, or the archive is rejected.
      if (nLoadIndex != FieldDefinition.MAX_UINT16) {
         FieldDefinition fieldDef = getFieldByIndex(fieldType, nLoadIndex);
         if (fieldDef == null) {
           assert false : "FailedToLoadFieldDefByIndex";
           throw new BadSchemaException("JRC00001124",
                                   "",
                                   ReportDefinitionResources.getFactory(),
                                   "FailedToLoadFieldDefByIndex");
         }
         return fieldDef;
      } else {
         return null;
      }
   }


   public FieldDefinition loadFieldFromStream(ILEInput input) throws SaveLoadException, ArchiveException
   {
      assert input != null;

      FieldDefinition fieldDef = null;
      try {
         // Read the null flag.
         boolean bValue = input.readBoolean();
         // Same layout as storeFieldReference, read from an ILEInput. Here an index that does not
         // resolve throws BadSchemaException instead of returning null.
         if (!bValue) {
           // read the field definition's type and index.
           FieldDefinitionType fieldType = FieldDefinitionType.fromCode(input.readInt16());
           int nLoadIndex = input.readUInt16();
           fieldDef = getFieldByIndex(fieldType, nLoadIndex);
           if (fieldDef == null)
               throw new BadSchemaException("JRC00001125",
                                            "",
                                            ReportDefinitionResources.getFactory(),
                                            "Error loading field definition by index.");
         }
      } catch (IOException ioEx) {
         // IO failures are logged and rethrown as SaveLoadException with the cause attached.
         logger.error(ioEx);
         throw new SaveLoadException("JRC00001126",
                                     "",
                                     ReportDefinitionResources.getFactory(),
                                     "Error loading field definition by index.",
                                     ioEx);
      }
      return fieldDef;
   }

   /**
    * Get the field definition of the passed type at the passed index.
    * @param fieldType
    * Kind of field.
    * @param nLoadIndex
    * Index of the field, where the list of field of that type begins with 0.
    */
   FieldDefinition getFieldByIndex(FieldDefinitionType fieldType, int nLoadIndex)
   {
      // Formula indexes, which getFieldIndex may write with the 0x8000 flag, are passed to
      // findFormulaField unchanged. Custom function indexes use List.get, which throws
      // IndexOutOfBoundsException outside the list. Type codes without a case return null.
      switch (fieldType.getCode()) {
         case 2:
           return getSummaryFieldAt(nLoadIndex);
         case 0:
           return getDatabaseFieldAt(nLoadIndex);
         case 4:
           return getGroupNameField(nLoadIndex);
         case 3:
           return getSpecialVarField(nLoadIndex);
         case 1:
              return findFormulaField(nLoadIndex, false,false);
         case 5:
           return getParameterFieldAt(nLoadIndex);
         case 10:
           return getSQLExpressionFieldAt(nLoadIndex);
         case 9:
           return getRunningTotalFieldAt(nLoadIndex);
         case 11:
           return (FieldDefinition)getCustomFunctionFields().get(nLoadIndex);
         default:
           assert false : "Unexpected FieldDefinitionType";
           return null;
      }
   }

   /**
    * Get the index of the passed field definition, or -1 if the field
    * is not maintained by the field manager.
    */
   int getFieldIndex(FieldDefinition field) {
      // The returned value is a list position, and storeFieldReference writes it as a 16-bit
      // unsigned index, so adding or removing fields renumbers everything after the change point.
      // Formula types in the inner case list are not looked up at all. They return their type code
      // with bit 0x8000 set, e.g. code 10 gives 0x800A (32778), so they never yield -1, even when
      // the formula is not registered.
      switch (field.getFieldDefinitionType().getCode()) {
          case 2:
              return summaryFields.indexOf(field);
          case 0:
              return databaseFields.indexOf(field);
          case 4:
              return groupNameFields.indexOf(field);
          case 3:
              return specialVarFields.indexOf(field);
          case 1:
          {
              FormulaType fType = ((FormulaFieldDefinitionBase) field).getFormulaType();
              switch (fType.getId()) {
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 10:
                  case 23:
                      // these formula types are identified by their type, flagged with bit 0x8000
                      return 0x8000 | fType.getId();
                  default:
                      return formulaFields.indexOf(field);
              }
          }

          case 5:
              return parameterFields.indexOf(field);
          case 10:
              return sqlExpressionFields.indexOf(field);
          case 9:
              return runningTotalFields.indexOf(field);
          case 11:
              return customFunctionFields.indexOf(field);
          default:
              assert false : "Unexpected FieldDefinitionType";
              return -1;
      }
   }

   boolean isPageOrUserSpecialVar(FieldDefinition field)
   {
      // This compares list positions with getFieldManagerIndex, so it holds only while each
      // special var field sits at its type's field manager index in specialVarFields.
      int fieldIndex = getFieldIndex(field);

      switch (field.getFieldDefinitionType().getCode()) {
          case 3:
              return fieldIndex == SpecialVarFieldType.hPageNumber.getFieldManagerIndex()
                      || fieldIndex == SpecialVarFieldType.currentCEUserName.getFieldManagerIndex()
                      || fieldIndex == SpecialVarFieldType.currentCEUserID.getFieldManagerIndex()
                      || fieldIndex == SpecialVarFieldType.currentCEUserTimeZone.getFieldManagerIndex()
                      || fieldIndex == SpecialVarFieldType.printTimeZone.getFieldManagerIndex()
                      || fieldIndex == SpecialVarFieldType.dataTimeZone.getFieldManagerIndex()
                      || fieldIndex == SpecialVarFieldType.contentLocale.getFieldManagerIndex()
                      || fieldIndex == SpecialVarFieldType.selectionLocale.getFieldManagerIndex();
          default:
              return false;
      }
   }

   /**
    * Check if this field has a stored field index.
    *
    * @param field field definition to check
    * @return <code>true</code> if the field definition has corresponding field index
    */
   public boolean hasFieldIndex(FieldDefinition field) {
      return getStoredFieldIndex(field) != -1;
   }
   /**
    * Get the index under which the passed field definition is stored, or -1 if the field
    * is not maintained by the field manager. Page number and user special fields are
    * stored under the index of pageNumber or fileAuthor.
    */
   int getStoredFieldIndex(FieldDefinition field)
   {
      // Page number and user special fields are written under another field's index. hPageNumber
      // and currentCEUserID go under pageNumber, and the user name, time zone and locale fields go
      // under fileAuthor. A reload therefore yields pageNumber or fileAuthor, not the original
      // field. This set of types must stay the same as the one in isPageOrUserSpecialVar.
      int fieldIndex = getFieldIndex(field);
      switch (field.getFieldDefinitionType().getCode()) {
          case 3:
              assert !((SpecialVarFieldDefinition) field).isLaterVersionField();

              if (fieldIndex == SpecialVarFieldType.hPageNumber.getFieldManagerIndex()
                    || fieldIndex == SpecialVarFieldType.currentCEUserID.getFieldManagerIndex()) {
                  fieldIndex = SpecialVarFieldType.pageNumber.getFieldManagerIndex();
              } else if (fieldIndex == SpecialVarFieldType.currentCEUserName.getFieldManagerIndex()
                         || fieldIndex == SpecialVarFieldType.currentCEUserTimeZone.getFieldManagerIndex()
                         || fieldIndex == SpecialVarFieldType.printTimeZone.getFieldManagerIndex()
                         || fieldIndex == SpecialVarFieldType.dataTimeZone.getFieldManagerIndex()
                         || fieldIndex == SpecialVarFieldType.contentLocale.getFieldManagerIndex()
                         || fieldIndex == SpecialVarFieldType.selectionLocale.getFieldManagerIndex()) {
                  fieldIndex = SpecialVarFieldType.fileAuthor.getFieldManagerIndex();
              }
              break;
          default:
            break;
      }
      return fieldIndex;
   }

   // -----------------------------------------------------------------------------
   // Field Definition Record Archival methods
   // -----------------------------------------------------------------------------
   private static final String groupNamePrefix = "GroupName";

   @Override
   void writeHeaderRecord(ITslvOutputRecordArchive archive, ReportDefinitionModel env) throws SaveLoadException, ArchiveException
   {
      // The write order must match readRecords: this header record (base header, two reserved
      // 16-bit zeros, one false flag), then the field definition records, then an empty end
      // record.
      archive.startRecord(8051, 3072, 1);
      super.writeHeaderRecord(archive, env);

      int reserved1 = 0;
      int reserved2 = 0;

      archive.storeInt16u(reserved1);
      archive.storeInt16u(reserved2);

      archive.storeBoolean(false);
      archive.endRecord();

      super.writeFieldDefinitions(archive);

      archive.startRecord(8052, 3072, 0);
      archive.endRecord();
   }
   /**
    * Reconstitute a field manager from a tslv store.
    */
   static FieldDefinitionArchiver loadFieldManager(ITslvInputRecordArchive in, ReportDefinitionModel env, boolean skipFirstTsArchiveInput) throws SaveLoadException, ArchiveException
   {
      FieldDefinitionArchiver fieldMgr = new FieldDefinitionArchiver(env);
      fieldMgr.readRecords(in, env, skipFirstTsArchiveInput);

      return fieldMgr;
   }

   void readRecords(ITslvInputRecordArchive in, ReportDefinitionModel env, boolean skipFirstTsArchiveInput) throws SaveLoadException, ArchiveException
   {
      // When skipFirstTsArchiveInput is true, the header record is not loaded here, so the archive
      // must already be positioned at its start.
      if (! skipFirstTsArchiveInput)
           in.loadNextRecord(8051, 3072, 8001);
      List<FieldDefinitionReference> refs = new ArrayList<FieldDefinitionReference>();
      // The super call is explicit because this class overrides readHeaderRecord to call
      // readRecords; an unqualified call here would recurse without end.
      super.readHeaderRecord(in, env);
      // The two reserved values and the flag written by writeHeaderRecord are read and ignored.
      in.loadInt16u();
      in.loadInt16u();
      in.loadBoolean();
      in.skipRestOfRecord();
      // References are only collected while the definitions are read, and they are resolved after
      // the end record, so a reference can point at a definition that appears later in the stream.
      readFieldDefinitions(in, refs);
      in.loadNextRecord(8052, 3072, 8001);
      in.skipRestOfRecord();
      if (logger.isDebugEnabled())
         logger.debug("Set field definitions by the references.");
      resolveFieldReferences(refs);
   }

   @Override
   void readHeaderRecord(ITslvInputRecordArchive in, ReportDefinitionModel env) throws SaveLoadException, ArchiveException
   {
        // Reading the header means reading the whole field manager, because the header, the
        // definitions and the end record are read as one unit.
        readRecords(in, env, false);
   }

   void readFieldReference(List<FieldDefinitionReference> refs, ITslvInputRecordArchive in, FieldDefinition rootDef) throws SaveLoadException, ArchiveException
   {
      // The layout matches storeFieldDefinition: identifier (skipped), type code, index. The
      // reference is resolved later by resolveFieldReferences, which throws NullPointerException
      // for a reference without a root field.
      in.skipString();
      FieldDefinitionType fieldType = FieldDefinitionType.fromCode(in.loadEnum());
      int nIndex = in.loadInt16u();
      FieldDefinitionReference ref = new FieldDefinitionReference();
      if (rootDef != null)
         ref.parentFieldDef = rootDef;
      ref.fieldKind = fieldType;
      ref.fieldIndex = nIndex;
      refs.add(ref);
   }

   /**
    * Passes each run of consecutive references with the same root field to that root field.
    */
   void resolveFieldReferences(List<FieldDefinitionReference> refs) throws SaveLoadException, ArchiveException
   {
      // Each run of consecutive references with the same root field is handed to that root in one
      // collectReferences call. Runs are split by identity, not by equals, and a root that appears
      // in two separate runs is called twice: roots A, A, B, A give A two references, B one, then
      // A one more. The same list object is cleared after each call, so collectReferences must not
      // keep it.
      List<FieldDefinitionReference> refLst = new ArrayList<FieldDefinitionReference>();
      FieldDefinition rootDef;
      int count = refs.size();

      for (int i = 0; i < count; i++) {
         FieldDefinitionReference ref = refs.get(i);
         rootDef = ref.parentFieldDef;
         if (rootDef == null)
            throw new NullPointerException();

         refLst.add(ref);

         if ((i == count - 1) || (rootDef != refs.get(i + 1).parentFieldDef)) {
            FieldDefinitionReference rootRef = refLst.get(0);

            rootDef = rootRef.parentFieldDef;
            rootDef.collectReferences(refLst);

            refLst.clear();
         }
      }
   }

   /**
    * Resolves the references of the summary fields and relinks the conditions
    * of the running total fields.
    */
   void refreshFields()
   {
      // Summary fields resolve their references before running totals relink their conditions.
      int count = getSummaryFieldCount();

      for (int i = 0; i < count; ++i) {
         getSummaryFieldAt(i).resolveReferences();
      }

      Iterator iterRunningTotal = getRunningTotalFields().iterator();
      while (iterRunningTotal.hasNext()){
         ((RunningTotalFieldDefinition)iterRunningTotal.next()).relinkConditions();
      }
   }

   void onClose()
   {
   }

   void addBackPropagationSummaryField(SummaryFieldDefinition field)
   {
      backPropagationSummaryFields.add(field);
   }

   void clearSummaryFields()
   {
      backPropagationSummaryFields.clear();
   }

   /**
    * Drops the summaries kept in the second summary list (those added for back propagation), so
    * that they are built again on demand.
    */
   public void clearBackPropagationSummaries()
   {
      clearSummaryFields();
   }




   // ================================ PARAMETER FIELD METHODS =====================================


   /**
    * Clears the field reference of the parameter fields that refer to the passed field.
    * @param field the database field
    */
   public void clearParameterValues(IDFField field)
   {
      // Matching is exact and case-sensitive, unlike the database field map. Matching references
      // become an empty string, which checkParameterBrowseFields then skips.
      for (int nIndex = 0, nCount = parameterFields.size(); nIndex < nCount; nIndex++) {
         ParameterFieldDefinition pFieldDef = parameterFields.get(nIndex) ;
         if (pFieldDef.getFieldReference().equals(field.getFormulaForm()))
            pFieldDef.setFieldReference("");
      }
   }



   /**
    * The parameter field stores the name of a database field that can be used
    * as a source of values for the parameter field.  When the
    * database field gets renamed, this function will update the field
    * reference on any affected field definitions.
    * @param oldName old database field name
    * @param newName new database field name
    */
   private void renameParameterField(String oldName, String newName)
   {
       // The same exact, case-sensitive match as in clearParameterValues.
       for (int nIndex = 0, nCount = parameterFields.size(); nIndex < nCount; nIndex++) {
           ParameterFieldDefinition pFieldDef = parameterFields.get(nIndex) ;
           if (pFieldDef.getFieldReference().equals(oldName))
            pFieldDef.setFieldReference(newName);
       }
   }


   /**
    * Deletes the field definition of the passed database field and removes
    * the references to it.
    */
   public void deleteDatabaseField(IDFField field)
   {
      // Nothing happens for a field without a definition. Dependent analysis objects and
      // cross-tabs are refreshed, and the change is announced while the field is still registered;
      // removal comes last.
      DatabaseFieldDefinition pFieldDef = getDatabaseField(field, false);
      if (pFieldDef == null)
         return;

      reportDefinition.clearAnalysisObjectsContainingField(pFieldDef);
      reportDefinition.clearCrossTabsContainingField(pFieldDef);
      // This will effect the Parameter Fields also
      clearParameterValues(field);
      pFieldDef.notifyChanged(ChangeType.toBeDeleted);
      removeDatabaseField(pFieldDef);
   }





   /**
    * Replaces a database field with another field and updates the references to it.
    */
   public void replaceDatabaseField(IDFField oldField, IDFField newField, boolean renameText)
   {
      // The existing definition object is retargeted rather than replaced, so every reference to
      // it and its list index stay the same.
      DatabaseFieldDefinition oldFieldDef = null;
      DatabaseFieldDefinition oldFieldCopy = null;
      ValueType oldType;
      int oldSize;
      ValueType newType;
      int newSize;

      // The old type and size come from the existing definition when there is one, otherwise from
      // oldField.
      oldFieldDef = findDatabaseField(oldField.getName());
      if (oldFieldDef == null) {
         oldType = oldField.getValueType();
         oldSize = oldField.getFieldSize();
      } else {
         oldType = oldFieldDef.getValueType();
         oldSize = oldFieldDef.getNBytes();
      }

      newType = newField.getValueType();
      newSize = newField.getFieldSize();

      // create a field definition for the old field
      oldFieldCopy = new DatabaseFieldDefinition(this, getDataFoundation(), oldField);
      DatabaseFieldDefinition pFieldDef = getDatabaseField(oldField, false);
      // If oldField has no registered definition, nothing is changed.
      if (pFieldDef == null)
         return;

      if (renameText)
         reportDefinition.updateFieldHeading(pFieldDef, newField.getName());

      // Remove from Map
      String fieldName = pFieldDef.getFormulaIdentifier().toLowerCase().trim();
      // The entry must be removed under the old key before setDataField changes the identifier the
      // key is built from.
      databaseFieldsByName.remove(fieldName);

      // update the field we just got, then add it to the name map
      pFieldDef.setField(newField);
      pFieldDef.clearCache();

      // The new key is read only after setDataField and clearCache.
      fieldName = pFieldDef.getFormulaIdentifier().toLowerCase().trim();
      databaseFieldsByName.put(fieldName, pFieldDef);

      reportDefinition.getReportDocument().getDataSourceManager().removeFieldPicture(oldFieldDef);

      // The old identifier comes from oldFieldCopy, built before pFieldDef was changed; pFieldDef
      // already carries the new one.
      updateFieldReferences(oldFieldCopy, pFieldDef, true, false, false, false);

      // update Parameter Fields with this new field
      renameParameterField(oldField.getFormulaForm(), newField.getFormulaForm());

      // A type change is reported in preference to a size change; if neither changed, no
      // notification is sent.
      if (oldType != newType)
         pFieldDef.notifyDependents(ChangeType.changeValueType, oldType);
      else if (oldSize != newSize)
         pFieldDef.notifyDependents(ChangeType.changeDataSize, new ChangeDataSize(oldSize));
   }

   // -----------------------------------------------------------------------------
   /**
    * After loading: the summary fields resolve their references, the running totals relink their
    * conditions, and the browse fields of the parameters are made sure of.
    */
   void setupAfterLoading()
   {
      refreshFields();
      checkParameterBrowseFields();
   }

   /**
    * Brings the data source parameter formulas in line with the data foundation's parameters
    * (stale ones removed, missing ones created); a failure is logged, as this runs on the way out
    * of a recompile.
    */
   void fixDatabaseParameterFields()
   {
      try {
         prepareDataSourceParameters();
      } catch (CrystalException e) {
         logger.error("Data source parameter formulas could not be brought up to date", e);
      }
   }

   // Data source parameters
   // -----------------------------------------------------------------------------
   /**
    * Prepare the data source parameters for data foundation
    * @throws CrystalException
    */
   public void prepareDataSourceParameters() throws CrystalException
   {
      // Stale formulas are removed before missing ones are created.
      removeUnusedDSParameters();
      createDataSourceParameters();
   }

   /**
    * Removes the data source parameter formulas whose parameter is no longer in the data foundation.
    */
   private void removeUnusedDSParameters()
   {
      ReportDocument doc = this.getReportDefinition().getReportDocument();

      // if there is no Data source parameter
      int cnt1 = countDSParameterFormulas();
      if (cnt1 == 0)
            return;

      List<IDFParameter> dsParams = getDataFoundation().getParameters(true);
      // Walks from the last index down, so a removal does not shift the indexes still to be
      // visited.
      for (int i = cnt1 - 1; i >= 0; i--) {
         DSParameterFormulaDefinition formulaFieldDef = getDSParameterFormulaAt(i);
         if (!dsParams.contains(formulaFieldDef.getParameter())) {
            removeFormulaField(formulaFieldDef);
            doc.setModified(true);
         }
      }
   }

   /**
    * Creates formula for all unrepresented DataSource parameter fields.
    */
   private void createDSParameterFormulas(List<IDFParameter> paramList,
                                          ParameterType reptype)
   {
      for (int i1 = 0, i2 = paramList.size(); i1 < i2; i1++) {
         IDFParameter dfParameter = paramList.get(i1);
         String paramFormulaName = DSParameterFormulaDefinition.parameterName(dfParameter.getFormulaForm());
         String paramName = dfParameter.getName();

         FormulaFieldDefinition paramFormula = findFormulaFieldByName(paramFormulaName);

         // There could be a User Formula with the same name. Delete it.
         if ((paramFormula != null)
               && !(paramFormula instanceof DSParameterFormulaDefinition)) {
            // A user formula with the generated name is removed and replaced by a data source
            // parameter formula.
            assert paramFormula.getFormulaType() != FormulaType.datasourceParameterFormula;

             removeFormulaField(paramFormula);
             paramFormula = null;
         }

         if (paramFormula != null)
            continue; // the formula already exists

         // An existing parameter field with the parameter's name is reused; otherwise one is
         // created. Parameters whose value type createParameterFieldFromDS cannot handle are
         // skipped.
         ParameterFieldDefinition pFieldDef = findParameterFieldByName(paramName);
         if (pFieldDef == null)
            pFieldDef = createParameterFieldFromDS(dfParameter);

         if (pFieldDef == null) // no parameter field for this value type
            continue;

         // Set on reused fields as well as new ones.
         pFieldDef.setParameterType(reptype);

         paramFormula = createDSParameterFormula(paramFormulaName, dfParameter);
         StringBuilder text = new StringBuilder();
         // The formula text is a comment line naming the parameter, followed by the parameter
         // field's formula form, in Crystal syntax.
         text.append("// Datasource parameter formula for: ").append(dfParameter.getName()).append("\n");
         text.append(pFieldDef.getFormulaForm());

         paramFormula.setText(text.toString(), FormulaInfo.Syntax.crystalSyntax);
         ReportDocument doc = this.getReportDefinition()
                                  .getReportDocument();
         doc.setModified(true);
      }
   }

   /**
    * Creates data source parameter formulas for the data foundation parameters
    * that do not have them yet.
    */
   private void createDataSourceParameters() {
      IReportDataFoundation reportDataFoundation = getDataFoundation();

      createDSParameterFormulas(reportDataFoundation.getConnectionParameters(), ParameterType.DB_CONNECTION_PARAM);
      createDSParameterFormulas(reportDataFoundation.getTableParameters(true), ParameterType.DB_TABLE_PARAM);
   }


   /**
    * Create a CustomFunctionFieldDefinition to represent a custom function field.
    *
    * @param name name of the new custom function field, e.g. "CompaniesCount"
    * @param validate should the name be validated first?
    * @return the new CustomFunctionFieldDefinition.
    * @throws ReportModificationException
    */
   CustomFunctionFieldDefinition createCustomFunctionField(String name, boolean validate) throws ReportModificationException
   {
      if (validate)
         validateFormulaName(name);
      CustomFunctionFieldDefinition customFuntionDef = new CustomFunctionFieldDefinition(this, name);
      customFunctionFields.add(customFuntionDef);
      return customFuntionDef;
   }

   /**
    * Create a FormulaFieldDefinition, or one of the other classes derived from it,
    * and register it in the field manager.
    * @param name
    * Name of the formula field, without the leading '@'.
    * @param formulaType
    * Type of formula to create. Must not be void. If it is FormulaType.reportFormula, then
    * an existing formula with this name is returned if there is one.
    * @return The new formula definition.
    */
   public FormulaFieldDefinition createFormulaField(String name, FormulaType formulaType)
   {
      return newFormulaField(name, formulaType, true);
   }

   /**
    * Create a FormulaFieldDefinition, or one of the other classes derived from
    * it, and do NOT register it in the field manager.
    * 
    * @param name
    *           Name of the formula field, without the leading '@'.
    * @param formulaType
    *           Type of formula to create. Must not be void.
    * @return The new formula definition.
    */
   public FormulaFieldDefinition createUnregisteredFormulaField(String name, FormulaType formulaType)
   {
       return newFormulaField(name, formulaType, false);
   }

   private FormulaFieldDefinition newFormulaField(String name, FormulaType formulaType, boolean register)
   {
      assert formulaType != FormulaType.formatFormula;

      // Only FormulaType.reportFormula reuses an existing formula. Other types always create one, and on
      // registration the name map then points to the newest formula with that lowercased name.
      if (formulaType == FormulaType.reportFormula) {
         FormulaFieldDefinition existing = findFormulaFieldByName(name);
         if (existing != null) {
             return existing;
         }
      }

      FormulaFieldDefinition formDef = null;
      if ((formulaType == FormulaType.groupSortOrderFormula) || (formulaType == FormulaType.topNValueFormula)) {
         formDef = new ConditionalGroupSortFormulaFieldDefinition(this, name, formulaType);
      }
      else if (formulaType == FormulaType.runningTotalConditionFormula) {
         formDef = new RunningTotalConditionFormula(this, name);
      }
      else {
         assert !((formulaType == FormulaType.gridPlaceholderFormula) && (formulaType == FormulaType.crosstabEmbeddedSummaryFormula))
               : "Use makeGridFormulaFieldDef method below instead.";

         formDef = new FormulaFieldDefinition(this, name, formulaType);
      }

      // An unregistered formula is in no list, so storing a reference to it fails unless
      // getFieldIndex encodes its type with the 0x8000 flag.
      if (register)
         registerFormulaField(formDef);

      return formDef;
   }


   /**
    * Create a FormatFormulaFieldDefinition and register it in the field manager.
    * @param formulaName
    * Name of the formula field, without the leading '@'.
    * @param nameType
    * Kind of format formula.
    * @param fieldDef
    * Field the format formula is associated with.
    * @param reportObject
    * Report object the format formula is associated with.
    * @return The new format formula definition.
    */
   public FormatFormulaFieldDefinition createFormatFormulaField(String formulaName, FormatFormulaNameIndex nameType, FieldDefinition fieldDef, ReportObject reportObject)
   {

      FormatFormulaFieldDefinition formDef = new FormatFormulaFieldDefinition(this, formulaName, nameType, fieldDef, reportObject);

      registerFormulaField(formDef);
      return formDef;
   }

   /**
    * Create a grid formula field
    */
   public GridFormulaFieldDefinition createGridFormulaField(String name, FormulaType formulaType, CrossTabObject crossTab)
   {
       GridFormulaFieldDefinition formDef = new GridFormulaFieldDefinition(this, name, formulaType, crossTab);
       registerFormulaField(formDef);
       return formDef;
   }

   /**
    * Create a crosstab grid formula field
    */
   public CrossTabGridFormulaFieldDefinition createCrossTabGridFormulaField(String name, FormulaType formulaType, CrossTabObject crossTab, CalculatedMemberDefinition calcMember)
   {
        CrossTabGridFormulaFieldDefinition formDef = new CrossTabGridFormulaFieldDefinition(this, name, formulaType, crossTab, calcMember);
        registerFormulaField(formDef);
        return formDef;
   }

   public FlashGridFormulaFieldDefinition createFlashGridFormulaField(String name, FormulaType formulaType, CrossTabObject crossTab, FlashDataBinding dataBinding) {
       FlashGridFormulaFieldDefinition formDef = new FlashGridFormulaFieldDefinition(this, name, formulaType, crossTab, dataBinding);
       registerFormulaField(formDef);
       return formDef;
   }

   /**
    * Registers a formula field definition in the formula list and the name map.
    */
   private void registerFormulaField(FormulaFieldDefinition field)
   {
        // formulaFieldsByName is optional; when present, it is keyed by the lowercased display
        // name.
        this.formulaFields.add(field);
        if (formulaFieldsByName != null)
            formulaFieldsByName.put(field.getDisplayName().toLowerCase(), field);
   }

   /**
    * Create a SQL Expression Field, if there is not a SQL expression with
    * the passed name already in the field manager.
    *
    * @param name
    * Name of the SQL expression field, without the leading '%'.
    * @return The SQL expression field definition.
    */
   public SQLExpressionFieldDefinition createSQLExpressionField(String name)
   {
      // An existing SQL expression with this name is returned unchanged.
      SQLExpressionFieldDefinition formDef = null;
      formDef = findSQLExpressionField(name);
      if (formDef != null)
         return formDef;

      formDef = new SQLExpressionFieldDefinition(this, name);
      sqlExpressionFields.add(formDef);
      return formDef;
   }


   /**
    * Create a formula field for an datasource parameter field
    *
    * @param name Name of the formula field to create
    * @param parameter Parameter associated with this formula field
    * @return The new DS parameter formula
    */
   private DSParameterFormulaDefinition createDSParameterFormula(String name, IDFParameter parameter)
   {
      DSParameterFormulaDefinition formDef = new DSParameterFormulaDefinition(this, name, parameter);
      registerFormulaField(formDef);

      // The fields-in-use set is invalidated so it is computed again with the new formula.
      getReportDefinition().invalidateFieldsInUse();
      return formDef;
   }


   /**
    * Creates a ParameterFieldDefinition if a field with the same name
    * is not already in the field manager.
    * @param name
    *           Name of the new parameter field.
    * @param promptText
    *           Text to be used on prompt UI.
    * @param qualified
    *           passed on to the new field
    * @param id
    *           GUID identifying the parameter field
    * @param primaryId
    *           Primary field GUID
    * @param showOnViewerPanelType
    *           indicates if parameter should be displayed on the viewer
    * @return The existing or new ParameterFieldDefinition
    */
   public ParameterFieldDefinition createParameterField(String name, String promptText,
                                                        boolean qualified, UUID id,
                                                        UUID primaryId, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanelType)
   {
      // An existing parameter field is returned unchanged; the other arguments apply only to a new
      // one.
      ParameterFieldDefinition pFieldDef = getParameterFieldByName(name);
      if (pFieldDef != null) {
         return pFieldDef;
      }
      pFieldDef = new ParameterFieldDefinition(this, name, promptText, qualified, id, primaryId, showOnViewerPanelType);
      parameterFields.add(pFieldDef);
      return pFieldDef;
   }

   /**
    * Creates a ParameterFieldDefinition for a data foundation parameter.
    * @param dfParameter DataFoundation parameter
    * @return the new ParameterFieldDefinition, or null if the value type cannot be prompted for
    */
   private ParameterFieldDefinition createParameterFieldFromDS(IDFParameter dfParameter)
   {
      // Static values come from the data foundation parameter, each with an empty display text.
      PromptValueDataList valList = new PromptValueDataList(dfParameter.getParameterValueType());
      if (dfParameter.getDefaultValues() != null) {
         for (CrystalValue value : dfParameter.getDefaultValues()) {
            valList.addValue(value, StringUtil.EMPTY_STRING);
         }
      }
      PromptValueHolder displayOptions = PromptValueHolder.fromList(valList);

      ParameterValueFilterInfo valueFilterInfo = null;
      // Each supported formula value type gets either an open range of the matching value class,
      // with both bounds null, or a boolean filter. Other types return null, so no field is
      // created.
      switch (dfParameter.getFormulaValueType().value()) {
         case 6:
           valueFilterInfo = ParameterValueFilterInfo.forNumber((NumberValue) null,
                              (NumberValue) null);
           break;
         case 7:
           valueFilterInfo = ParameterValueFilterInfo.forCurrency((CurrencyValue) null,
                              (CurrencyValue) null);
           break;
         case 8:
           valueFilterInfo = ParameterValueFilterInfo.empty();
           break;
         case 9:
           valueFilterInfo = ParameterValueFilterInfo.forDate((DateValue) null,
                              (DateValue) null);
           break;
         case 10:
           valueFilterInfo = ParameterValueFilterInfo.forTime((TimeValue) null,
                              (TimeValue) null);
           break;
         case 11:
           valueFilterInfo = ParameterValueFilterInfo.forStringLength(null, null);
           break;
         case 15:
           valueFilterInfo = ParameterValueFilterInfo.forDateTime((DateTimeValue) null,
                              (DateTimeValue) null);
           break;
         default:
            return null;
      }

      boolean neverSortValues = false;

      ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanelType = ParameterFieldDefinition.ShowOnViewerPanelType.DO_NOT_SHOW;

      ParameterFieldOptions valueRules = ParameterFieldOptions.create(false,
                                                            dfParameter.allowsMultipleValues(),
                                                            !dfParameter.isRangeValue(),
                                                            dfParameter.isRangeValue(),
                                                            neverSortValues,
                                                            showOnViewerPanelType,
                                                            valueFilterInfo);

      return createParameterFieldWithInfo(dfParameter.getName(), dfParameter.getDescription(), false, displayOptions, valueRules);

   }

   /**
    * Adds (or updates) a parameter field from its main settings: default values without texts,
    * discrete and/or range values as the range kind says, no browse field, no limits, unsorted
    * and not shown on the viewer panel.
    */
   public ParameterFieldDefinition addParameterField(String name, ValueType valueType, String promptText,
                                                     List<CrystalValue> defaultValues, boolean allowMultipleValues,
                                                     com.dranetor.sdk.occa.report.data.ParameterValueRangeKind rangeKind,
                                                     boolean allowCustomValues) throws ReportModificationException
   {
      List<String> valueTexts = null;
      if (defaultValues != null && defaultValues.size() > 0)
      {
         valueTexts = new ArrayList<String>(defaultValues.size());
         for (int i = 0; i < defaultValues.size(); i++)
         {
            valueTexts.add("");
         }
      }
      boolean discrete = rangeKind != com.dranetor.sdk.occa.report.data.ParameterValueRangeKind.range;
      boolean ranges = rangeKind != com.dranetor.sdk.occa.report.data.ParameterValueRangeKind.discrete;
      return createOrUpdateParameterField(name, valueType, promptText, defaultValues, valueTexts, false, null,
                                          false, allowCustomValues, allowMultipleValues, discrete, ranges,
                                          false, 0, false, null, null, null, false, SortMethod.NO_SORT, false,
                                          ParameterFieldDefinition.ShowOnViewerPanelType.DO_NOT_SHOW, false);
   }

   /**
    * Makes a new parameter field with the given name and prompt text, under a new id and not shown
    * on the viewer panel; an existing parameter of that name is returned as it is.
    */
   ParameterFieldDefinition makeParameterFieldDef(String name, String promptText, boolean qualified)
   {
      return createParameterField(name, promptText, qualified, UUID.randomUUID(), null,
                                  ParameterFieldDefinition.ShowOnViewerPanelType.DO_NOT_SHOW);
   }

   /**
    * Whether the database fields are kept in the name map under their long (qualified) names.
    */
   boolean getCacheLongFieldNames()
   {
      return cacheLongFieldNames;
   }

   /**
    * Turning the cache off drops the names the database fields cached; turning it back on keys
    * every database field anew under its lower-cased long name, the first field of a name keeping
    * the entry (as loading does).
    */
   void setCacheLongFieldNames(boolean cache)
   {
      if (!cache) {
         for (DatabaseFieldDefinition field : databaseFields) {
            if (field != null)
               field.clearCache();
         }
      } else if (!cacheLongFieldNames) {
         databaseFieldsByName.clear();
         for (DatabaseFieldDefinition field : databaseFields) {
            if (field == null)
               continue;
            String key = field.getQualifiedName().toLowerCase();
            if (!databaseFieldsByName.containsKey(key))
               databaseFieldsByName.put(key, field);
         }
      }
      cacheLongFieldNames = cache;
   }

   private boolean cacheLongFieldNames = true;

   /**
    * Creates a ParameterFieldDefinition and registers it in the field manager.
    */
   public ParameterFieldDefinition createParameterFieldWithInfo(String name, String promptText,
                                                                boolean qualified, PromptValueHolder displayOptions,
                                                                ParameterFieldOptions valueRules)
   {
      ParameterFieldDefinition pFieldDef = new ParameterFieldDefinition(this, name, promptText, qualified,
                                                      false, false,
                                                      valueRules, displayOptions);
      parameterFields.add(pFieldDef);
      return pFieldDef;
   }

   /**
    * Create a parameter field, unless a field with a matching name already exists,
    * in which case the existing field will be modified and returned.
    * @param name
    * Name of the parameter field.
    * @param valueType
    * Value type of the parameter.
    * @param promptText
    * Text to be used on prompt UI.
    * @param staticValues
    * The static values of the parameter, may be null.
    * @param staticValueTexts
    * Text of each static value. Must not be null if staticValues is not null.
    */
   public ParameterFieldDefinition createOrUpdateParameterField(String name,
                                                                ValueType valueType,
                                                                String promptText,
                                                                List<CrystalValue> staticValues,
                                                                List<String> staticValueTexts,
                                                                boolean qualified,
                                                                String fieldReference,
                                                                boolean rangeLimited,
                                                                boolean allowCustomValues,
                                                                boolean allowMultipleValues,
                                                                boolean allowDiscreteValues,
                                                                boolean allowRangeValues,
                                                                boolean presetFlag,
                                                                int lengthLimit,
                                                                boolean selectFirst,
                                                                CrystalValue minValue,
                                                                CrystalValue maxValue,
                                                                String editMask,
                                                                boolean lovValueHidden,
                                                                SortMethod sortMethod,
                                                                boolean bSortDescending,
                                                                ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanelType,
                                                                boolean optionFlag) throws ReportModificationException
{
   ParameterFieldDefinition pFieldDef = null;

   assert name.length() > 0;

   // An existing field is updated in place. qualified, rangeLimited, showOnViewerPanelType and
   // optionFlag are used only for a new field, and lengthLimit is applied to an existing field
   // only when presetFlag is set.
   pFieldDef = getParameterFieldByName(name);
   if (pFieldDef != null) {
      pFieldDef.setDefaultPromptText(promptText);
      pFieldDef.setValueType(valueType);
      pFieldDef.setLOVValueHidden(lovValueHidden);
      pFieldDef.applySort(sortMethod, bSortDescending);
      // Static values are replaced as a whole, and staticValueTexts must have an entry for each
      // static value.
      pFieldDef.clearStaticValues();
      if (staticValues != null) {
         assert staticValueTexts != null;

         for (int nIndex = 0, nCount = staticValues.size(); nIndex < nCount; nIndex++) {
             pFieldDef.addStaticValueWithText(staticValues.get(nIndex), staticValueTexts.get(nIndex));
         }
      }
      pFieldDef.setMinValue(minValue);
      pFieldDef.setMaxValue(maxValue);
      pFieldDef.setEditMask(editMask);
      pFieldDef.setPresetFlag(presetFlag);
      pFieldDef.setSelectFirst(selectFirst);
      pFieldDef.setFieldReference(fieldReference);
      pFieldDef.setDisallowCustomValues(!allowCustomValues);
      pFieldDef.setAllowMultipleValues(allowMultipleValues);
      pFieldDef.setAllowDiscreteValues(allowDiscreteValues);
      pFieldDef.setAllowRangeValues(allowRangeValues);
      if (presetFlag)
         pFieldDef.setLengthLimit(lengthLimit);
   } else {
       pFieldDef = new ParameterFieldDefinition(this, name, valueType, promptText, staticValues, staticValueTexts, qualified,
                                                          false,
                                                          fieldReference, rangeLimited,
                                                          allowCustomValues, allowMultipleValues,
                                                          allowDiscreteValues, allowRangeValues,
                                                          presetFlag, lengthLimit, selectFirst,
                                                          minValue, maxValue, editMask,
                                                          ParameterType.REPORT_PARAM,
                                                          lovValueHidden, sortMethod,
                                                          bSortDescending,
                                                          showOnViewerPanelType,
                                                          optionFlag);
      parameterFields.add(pFieldDef);
   }
   return pFieldDef;
}

    public RunningTotalFieldDefinition createRunningTotalField(String name, FieldDefinition fieldOnWhichToDoSummary, SummaryOperation summaryOp, FieldDefinition fieldCreatingNewGroup, int secondaryOpIndex, RunningTotalCondition onChangeOfCondition, RunningTotalCondition onChangeOfReportHeaderCondition)
    {
        RunningTotalFieldDefinition runningTotalFieldDef = null;
        // An existing running total with this name is returned unchanged, and the other arguments
        // are ignored.
        runningTotalFieldDef = findRunningTotalField(name);
        if (runningTotalFieldDef == null) {
            runningTotalFieldDef = new RunningTotalFieldDefinition(this, fieldOnWhichToDoSummary, summaryOp, fieldCreatingNewGroup, secondaryOpIndex, name, onChangeOfCondition, onChangeOfReportHeaderCondition);
            runningTotalFields.add(runningTotalFieldDef);
        }
        return runningTotalFieldDef;
    }

    public FieldDefinition loadField(IInputArchive input, Section sectionObject)
            throws SaveLoadException, ArchiveException {
        FieldDefinition fDef = null;
        // Each record starts with the type code, followed by type-specific data. Summary and
        // running total records embed the records of their fields, which are read recursively.
        FieldDefinitionType fdType = FieldDefinitionType.fromCode(input.loadEnum());
        switch (fdType.getCode()) {
            case 0: {
            String strTable = input.loadString();
            String strField = input.loadString();
            fDef = null;
             try {
                fDef = getDatabaseFieldByTable(strField, strTable);
             } catch (FieldNotFoundException npe) {
                   // A database field that cannot be found aborts the load.
                   throw new SaveLoadException("JRC00001130","",npe);
             }
            break;
        }
            case 1: {
            String m_strName = input.loadString();
             String text = input.loadString();
             FormulaInfo.Syntax syntax = FormulaInfo.Syntax.fromInt(input.loadEnum());
            FormulaType formulaType = null;
            boolean disabled = false;
            boolean sharedSideEffects = false;

            formulaType = FormulaType.fromId(input.loadEnum());
            // Read only to keep the stream position; the value is not used.
            input.loadEnum();
            disabled = input.loadBoolean();
            sharedSideEffects = input.loadBoolean();

            assert formulaType.getId() >= 0;

            assert formulaType.getId() <= 17;

            // Formulas of these types are always created anew. Any other type reuses an existing
            // formula of that name, and in that case the text, syntax and flags read above are
            // dropped.
            if ( (formulaType == FormulaType.valueGridFormula)
                  || (formulaType == FormulaType.groupNameFormula)
                  || (formulaType == FormulaType.runningTotalConditionFormula)
                  || (formulaType == FormulaType.formatFormula)
                  || (formulaType == FormulaType.alertConditionFormula)
                  || (formulaType == FormulaType.alertMessageFormula)
                  || (formulaType == FormulaType.gridPlaceholderFormula)
                  || (formulaType == FormulaType.crosstabEmbeddedSummaryFormula) ) {
               fDef = null;
            } else {
               fDef = findFormulaFieldByName(m_strName);
            }

            if (fDef == null) {
               FormulaFieldDefinition formDef = null;

               if (formulaType == FormulaType.formatFormula) {
                  formDef = createFormatFormulaField(m_strName, (FormatFormulaNameIndex)
                                                 null, (FieldDefinition) null,
                                                 (ReportObject) null);
               } else if ( formulaType == FormulaType.datasourceParameterFormula) {
                  assert false;
                } else {
                  formDef = createFormulaField(m_strName, formulaType);
               }

               formDef.setText(text, syntax);
               formDef.setRecordDependent(disabled);
               formDef.setSharedSideEffects(sharedSideEffects);
               fDef = formDef;
            }
            break;
        }
            case 2: {
            // The summary uses the section's area pair, and its content field is read with the
            // same section; the breaker field is read with none.
            assert sectionObject != null;

            AreaPair areaPairObject = sectionObject.getAreaPair();
            int nestingLevel = areaPairObject.getNestingLevel();
            SummaryOperation summaryOperator = SummaryOperation.fromCode(input.loadEnum());
            FieldDefinition content = loadField(input, sectionObject);
            FieldDefinition breaker = null;

            boolean hasBreaker = input.loadBoolean();
            if (hasBreaker)
               breaker = loadField(input, null);
            int nParam = input.loadInt16u();
            HierarchicalSummaryType hierSumm = HierarchicalSummaryType.fromCode(
               input.loadEnum());

            boolean bHasHierarchy = input.loadBoolean();
            int m_nHierarchyLevel = 0;

            if (bHasHierarchy) {
                m_nHierarchyLevel = input.loadInt16u();

               // The hierarchy level is kept below the area's nesting level: at nesting level 2 a
               // stored 5 becomes 1, and at nesting level 0 it becomes 0.
               if (m_nHierarchyLevel >= nestingLevel)
                  m_nHierarchyLevel = Math.max(0, nestingLevel - 1);
            }

            SummaryFieldDefinition summDef = null;

            summDef = addSummaryField(summaryOperator, bHasHierarchy, nParam, content, breaker,
                                      areaPairObject, areaPairObject);
            summDef.setHierarchicalSummaryType(hierSumm);
            summDef.setPercentageLevel(m_nHierarchyLevel);
            fDef = summDef;
            break;
        }
            case 5: {
             String paramName = input.loadString();
             input.loadInt16u();
             String m_strDefPrompt = input.loadString();
             boolean m_bViewed = input.loadBoolean();
             String m_strFieldRef = input.loadString();
             ValueType m_LOVType = ValueType.fromInt(input.loadEnum());
             // nCountLOV is used twice: for the values here and for their display texts read
             // further down.
             int nCountLOV = input.loadInt16u();
             List<CrystalValue> m_LOVValues = new ArrayList<CrystalValue>();
             List<String> displayStr = null;
             for (int nIndex = 0; nIndex < nCountLOV; nIndex++) {
                 m_LOVValues.add(CrystalValue.LoadFromArchive(m_LOVType, input));
             }

             // Read only to keep the stream position, like the 16-bit value after the name.
             input.loadBoolean();
             CrystalValue m_lowerRange = CrystalValue.LoadFromArchive(m_LOVType, input);
             CrystalValue m_upperRange = CrystalValue.LoadFromArchive(m_LOVType, input);
             String m_EditMask = input.loadString();
             ParameterType parType = ParameterType.of(input.loadEnum());

             boolean rangeLimited = input.loadBoolean();
             boolean disallowCustomValues = input.loadBoolean();
             boolean allowMultipleValues = input.loadBoolean();
             boolean allowDiscreteValues = input.loadBoolean();
             boolean allowRangeValues = input.loadBoolean();
             boolean presetFlag = input.loadBoolean();
             int m_MaxLength = input.loadInt16u();
             boolean m_bSelectFirst = input.loadBoolean();
             String m_strParamName = input.loadString();
             ParameterFieldDefinition.VendorType m_VendorType = ParameterFieldDefinition.VendorType.fromCode(input.loadEnum());

             boolean m_bLOVHidden = input.loadBoolean();
             SortMethod m_EOProp = SortMethod.fromInt(input.loadEnum());
             boolean m_bLOVDirection = input.loadBoolean();

             displayStr = new ArrayList<String>();
             String dispVal = null;
             for (int nIndex = 0; nIndex < nCountLOV; nIndex++) {
                 dispVal = input.loadString();
                 displayStr.add(dispVal);
             }

             ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanelType = ParameterFieldDefinition.ShowOnViewerPanelType.fromCode(input.loadEnum());

             // reserved
             input.loadInt64();
             input.loadInt64();
             input.loadInt64();
             input.loadInt64();
             input.loadBoolean();

             ParameterFieldDefinition pFieldDef = null;

             try {
                 // A parameter field with the same qualified name is updated instead of
                 // duplicated.
                 pFieldDef = createOrUpdateParameterField(paramName, m_LOVType, m_strDefPrompt, m_LOVValues, displayStr, m_bViewed, m_strFieldRef, rangeLimited, !disallowCustomValues, allowMultipleValues, allowDiscreteValues, allowRangeValues, presetFlag, m_MaxLength, m_bSelectFirst, m_lowerRange, m_upperRange, m_EditMask, m_bLOVHidden, m_EOProp, m_bLOVDirection, showOnViewerPanelType, false);
             } catch (ReportModificationException rme) {
                   throw new SaveLoadException("JRC00001131", "", rme);
             }

             pFieldDef.setParamName(m_strParamName);
             pFieldDef.setVendorType(m_VendorType);
             fDef = pFieldDef;
             break;
        }
            case 4: {
            GroupType groupType = GroupType.fromValue(input.loadEnum());
            int nGroupNum = input.loadInt16u();

            // An existing group name field of that type and number is reused.
            fDef = getOrCreateGroupNameField(groupType, nGroupNum);
            break;
        }
            case 3: {
            SpecialVarFieldType m_eType = SpecialVarFieldType.fromID(input.loadEnum());
            fDef = getOrAddSpecialVarField(m_eType);
            break;
        }

            case 9: {

            SummaryOperation operation = null;
            FieldDefinition summarizedField = null;
            FieldDefinition evaluatedField = null;
            int nSecondSummaryOpParam = -1;
            RunningTotalCondition onChangeOfCondition;
            RunningTotalCondition onChangeOfReportHeaderCondition;

            operation = SummaryOperation.fromCode(input.loadEnum());
            summarizedField = loadField(input, null);

            boolean bHasEvaluation = input.loadBoolean();
            if (bHasEvaluation)
               evaluatedField = loadField(input, null);
            else
               evaluatedField = null;

            nSecondSummaryOpParam = input.loadInt16u();
            // Read only to keep the stream in step; these values are not used.
            input.loadEnum();
            input.loadBoolean();
            String name = input.loadString();
            onChangeOfCondition = new RunningTotalCondition();
            onChangeOfReportHeaderCondition = new RunningTotalCondition();

            // Both conditions are restored in the order they were written.
            onChangeOfCondition.restore(input, this);
            onChangeOfReportHeaderCondition.restore(input, this);

            RunningTotalFieldDefinition runningTotalFieldDef = null;

            // An existing running total with the same name is kept, and the values just read are
            // dropped.
            runningTotalFieldDef = createRunningTotalField(name, summarizedField, operation, evaluatedField, nSecondSummaryOpParam, onChangeOfCondition, onChangeOfReportHeaderCondition);
             fDef = runningTotalFieldDef;
             break;
        }

            case 11: {
            // custom function fields are not loaded through this method
            assert false;
            break;
        }


            default:
            assert false;
            break;
        }
      return fDef;
   }

   /**
    * Replaces the references to a renamed field in the report formulas, the formula
    * fields, the database field names, the summary fields and the group options.
    */
   public void renameField(String oldName, String newName, FieldDefinitionType type)
   {
      // Custom function renames are not handled here.
      assert type.getCode() != 11;

      // The four report formulas and every formula field are updated for all rename types.
      reportDefinition.getRecordSelectionFormula().replaceTypedFieldReferences(oldName, newName, type);
      reportDefinition.getRecordSearchFormula().replaceTypedFieldReferences(oldName, newName, type);
      reportDefinition.getGroupSelectionFormula().replaceTypedFieldReferences(oldName, newName, type);
      reportDefinition.getGroupSearchFormula().replaceTypedFieldReferences(oldName, newName, type);

      {
         for (FormulaFieldDefinition existingFormField : formulaFields)
         {
          existingFormField.replaceTypedFieldReferences(oldName, newName, type);
         }
      }

      if (type == FieldDefinitionType.DATABASE) {
         // rename the data source parameter formulas whose parameter name changed
         {
          for (FormulaFieldDefinition formFieldDef : formulaFields)
          {
             if (formFieldDef instanceof DSParameterFormulaDefinition) {
                   DSParameterFormulaDefinition paramFormulaDef = (DSParameterFormulaDefinition)formFieldDef;
                   String name =  DSParameterFormulaDefinition.parameterName(paramFormulaDef.getParameter().getFormulaForm());
                   // filter for changed names
                   if (!name.equals(paramFormulaDef.getName()))
                      reportDefinition.renameFormulaField(paramFormulaDef, name);
             }
          }
         }

         // rename the database fields
         {
          for (DatabaseFieldDefinition dbFieldDef : databaseFields)
          {
             // A database rename is a table's new alias (DFAdapter.renameTableTo): the match against
             // the field's table alias is exact and case-sensitive. The map entry
             // is removed under the old key before the rename and put back under the new
             // identifier afterwards.
             if (oldName.equals(dbFieldDef.getTableAlias())) {
               
                  String oldKeyName = dbFieldDef.getFormulaIdentifier();
                  String fieldKey = oldKeyName.toLowerCase().trim();
              
                  databaseFieldsByName.remove(fieldKey);

                  dbFieldDef.setTableAlias(newName);
                  dbFieldDef.clearCache();
                  
                  String keyName = dbFieldDef.getFormulaIdentifier();
                  
                  fieldKey = keyName.toLowerCase().trim();                     
                  databaseFieldsByName.put(fieldKey, dbFieldDef);

                  // Parameter references are matched against the identifier in its original case,
                  // not the lowercased map key.
                  renameParameterField(oldKeyName, keyName);
             }
          }
         }

      } else if (type == FieldDefinitionType.FORMULA) {
          if (formulaFieldsByName != null) {
                // Keys here are '@' plus the lowercased name; only the key moves, and the formula
                // object stays the same.
                String fieldKey = '@'+ oldName.toLowerCase();
                FormulaFieldDefinition m_FormulaField = formulaFieldsByName.get(fieldKey);
                if (m_FormulaField != null) {
                    formulaFieldsByName.remove(fieldKey);
                    formulaFieldsByName.put('@'+ newName.toLowerCase(), m_FormulaField);
                }
            }
      }

      {
          // Summary caches are cleared for every rename type.
          for (SummaryFieldDefinition summFieldDef : summaryFields)
          {
             summFieldDef.clearCache();
          }
      }

      reportDefinition.updateAlias(oldName, newName, type);
   }

   void updateFieldReferences(FieldDefinition oldField, FieldDefinition newField, boolean nUseFormulaForm, boolean nReportOptions, boolean nExporting, boolean renameText)
   {
      // With nUseFormulaForm, the formula identifiers are replaced and nCheckFormulaForm is set;
      // otherwise display names are used. Text objects always use display names.
      boolean nCheckFormulaForm = false;
      String oldFieldName = oldField.getDisplayName();
      String newFieldName = newField.getDisplayName();
      String oldFormula = oldField.getFormulaIdentifier();
      String newFormula = newField.getFormulaIdentifier();

      String strNameToUse;
      String strNewNameToUse;
      if (nUseFormulaForm) {
         strNameToUse = oldFormula;
         strNewNameToUse = newFormula;
         nCheckFormulaForm = true;
      } else {
         strNameToUse = oldFieldName;
         strNewNameToUse = newFieldName;
      }
      reportDefinition.getRecordSelectionFormula().replaceFieldReferences(strNameToUse, strNewNameToUse, nUseFormulaForm, nReportOptions, nExporting, nCheckFormulaForm);
      reportDefinition.getGroupSelectionFormula().replaceFieldReferences(strNameToUse, strNewNameToUse, nUseFormulaForm, nReportOptions, nExporting, nCheckFormulaForm);
      reportDefinition.getRecordSearchFormula().replaceFieldReferences(strNameToUse, strNewNameToUse, nUseFormulaForm, nReportOptions, nExporting, nCheckFormulaForm);
      reportDefinition.getGroupSearchFormula().replaceFieldReferences(strNameToUse, strNewNameToUse, nUseFormulaForm, nReportOptions, nExporting, nCheckFormulaForm);

      for (int nIndex = 0; nIndex < formulaFields.size(); nIndex++) {
         FormulaFieldDefinition formulaField = formulaFields.get(nIndex);

         formulaField.replaceFieldReferences(strNameToUse, strNewNameToUse, nUseFormulaForm, nReportOptions, nExporting, nCheckFormulaForm);
      }
      reportDefinition.updateFieldNameInGroupOptions(strNameToUse, strNewNameToUse);

      if (renameText)
         reportDefinition.renameTextFieldReferences(oldFieldName, newFieldName, nUseFormulaForm);
   }


   /**
     * Registers a client whose managed field set protects its fields from removal.
     *
     * @param client
     */
    public void addClient(IFieldManagerClient client)
    {
      // null is ignored. The same client can be added twice, and removeClient then removes one
      // entry per call.
      if (client == null)
         return;

      fieldManagerClients.add(client);
    }

    /**
    * Unregisters a client.
    *
    * @param client
    */
    public void removeClient(IFieldManagerClient client)
    {
      if (client == null)
         return;

      fieldManagerClients.remove(client);
    }


    /**
     * Check if this field belongs to this field manager by checking
     * in all field lists
     */
    public boolean containsField(FieldDefinition fieldDef)
    {
        // Membership uses List.contains, so it follows the fields' equals.
        if (databaseFields.contains(fieldDef)) {
            return true;
        }
        if (formulaFields.contains(fieldDef)) {
            return true;
        }
        if (customFunctionFields.contains(fieldDef)) {
            return true;
        }
        if (specialVarFields.contains(fieldDef)) {
            return true;
        }
        if (summaryFields.contains(fieldDef)) {
            return true;
        }
        if (groupNameFields.contains(fieldDef)) {
            return true;
        }
        if (parameterFields.contains(fieldDef)) {
            return true;
        }
        if (runningTotalFields.contains(fieldDef)) {
            return true;
        }
        if (sqlExpressionFields.contains(fieldDef)) {
            return true;
        }
        return false;
    }

   /**
    * Adds the numbered special var fields and the pseudo special var fields.
    */
   private void removeSpecialVarFields()
   {
      // Ids 0 to 25 inclusive give 26 fields, followed by five named types.
      int lastIndex = 25;

      for (int index = 0; index <= lastIndex; index++) {
         getOrAddSpecialVarField(SpecialVarFieldType.fromID(index));
      }

      getOrAddSpecialVarField(SpecialVarFieldType.inRepeatedGroupHeader);
      getOrAddSpecialVarField(SpecialVarFieldType.onFirstRecord);
      getOrAddSpecialVarField(SpecialVarFieldType.onLastRecord);
      getOrAddSpecialVarField(SpecialVarFieldType.drillDownGroupLevel);
      getOrAddSpecialVarField(SpecialVarFieldType.hierarchicalIndent);
   }

   /**
    * Makes sure that the database fields named as browse fields of the parameter fields
    * are in the field manager.
    */
   public void checkParameterBrowseFields()
   {
      // Empty references and fields already registered are skipped. A reference that cannot be
      // found is logged, and the loop continues.
      Iterator iter = parameterFields.iterator();
      DatabaseFieldDefinition dbField;
      while (iter.hasNext()) {
        ParameterFieldDefinition paramFieldDef = (ParameterFieldDefinition)iter.next();
        if (paramFieldDef.getFieldReference().length() <= 0)
            continue;
        dbField = findDatabaseField(paramFieldDef.getFieldReference());
        if (dbField != null)
            continue;
        try {
            dbField = getDatabaseFieldByName(paramFieldDef.getFieldReference());
        } catch (FieldNotFoundException e) {
            assert false;
            logger.error("checkParameterBrowseField (). Could not find the database field specified by the parameter browse field");
        }
      }
   }

   // ---- IFieldManager under the names its callers use ----

   @Override
   public void saveFieldDefinition(FieldDefinition field, ITslvOutputRecordArchive archive) throws ArchiveException
   {
      storeFieldDefinition(field, archive);
   }

   @Override
   public FieldDefinition loadSectionFieldDefinition(IInputArchive archive, Section section) throws SaveLoadException, ArchiveException
   {
      return loadField(archive, section);
   }

   @Override
   public FieldDefinition loadFieldDefinitionFromStream(ILEInput input) throws SaveLoadException, ArchiveException
   {
      return loadFieldFromStream(input);
   }

   @Override
   public DatabaseFieldDefinition getDatabaseField(String name) throws FieldNotFoundException
   {
      return getDatabaseFieldByName(name);
   }

   @Override
   public DatabaseFieldDefinition createDatabaseField(IDFField dataField, boolean create)
   {
      return getDatabaseField(dataField, create);
   }

   @Override
   public void registerClient(IFieldManagerClient client)
   {
      addClient(client);
   }

   /**
    * A field is referenced when the report definition uses it (its record or group selection
    * formula too) or fields that must be kept reference it, as isFieldInUse answers.
    */
   @Override
   public boolean isFieldReferenced(FieldDefinition field)
   {
      return isFieldInUse(field);
   }

   @Override
   public void removeDatabaseField(IDFField dataField)
   {
      DatabaseFieldDefinition field = getDatabaseField(dataField, false);
      if (field != null)
         removeDatabaseField(field);
   }

   /**
    * Field specs name database fields by their table alias ({alias.field}), so an alias resolves
    * as a field name does.
    */
   @Override
   public FieldDefinition getFieldByAlias(String alias)
   {
      return getFieldByName(alias);
   }

   @Override
   public FormulaFieldDefinition getFormulaField(String name, FormulaType formulaType)
   {
      FormulaFieldDefinition field = getFormulaFieldByName(name);
      return (field != null && field.getFormulaType() == formulaType) ? field : null;
   }

   @Override
   public void addDatabaseField(IDFField dataField)
   {
      getDatabaseField(dataField, true);
   }

   @Override
   public void linkDatabaseFields(IDFField sourceField, IDFField targetField, boolean renameText)
   {
      replaceDatabaseField(sourceField, targetField, renameText);
   }

   @Override
   public void reloadFields() throws CrystalException
   {
      // Called after the data foundation changed (DFAdapter.refreshFields, removeTable): its parameters' formulas
      // are brought in line. refreshFields is the after-loading step (setupAfterLoading) and asserts on a live one.
      prepareDataSourceParameters();
   }

   /**
    * Adds the column fieldName of table tableName of the data foundation. The definition takes
    * its type from the data foundation's field, so fieldType is not consulted.
    */
   @Override
   public void defineDatabaseField(String tableName, String fieldName, FieldDefinitionType fieldType)
   {
      try {
         getDatabaseFieldByTable(fieldName, tableName);
      }
      catch (FieldNotFoundException e) {
         throw new IllegalArgumentException(e.getMessage(), e);
      }
   }

   @Override
   public void setFieldManagerClient(IFieldManagerClient client)
   {
      addClient(client);
   }

   @Override
   public boolean canDeleteField(FieldDefinition field)
   {
      return !isFieldInUse(field);
   }

   /**
    * Clears the cached state of the fields of every category, as disabling updates does.
    */
   @Override
   public void resetFieldCaches()
   {
      for (DatabaseFieldDefinition f : databaseFields) f.clearCache();
      for (FormulaFieldDefinition f : formulaFields) f.clearCache();
      for (CustomFunctionFieldDefinition f : customFunctionFields) f.clearCache();
      for (SpecialVarFieldDefinition f : specialVarFields) f.clearCache();
      for (SummaryFieldDefinition f : summaryFields) f.clearCache();
      for (GroupNameFieldDefinition f : groupNameFields) f.clearCache();
      for (ParameterFieldDefinition f : parameterFields) f.clearCache();
      for (RunningTotalFieldDefinition f : runningTotalFields) f.clearCache();
   }
}
