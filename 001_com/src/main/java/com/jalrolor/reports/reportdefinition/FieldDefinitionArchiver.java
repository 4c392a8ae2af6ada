/*
 * Keeps the report's field definitions in per-kind lists, turns textual field references into
 * those definitions, and writes and reads them in three binary layouts. Text such as "{@Name}",
 * "GroupName ({Table.Field})" or a summary expression is resolved by findFieldDefinition, which
 * tries a plain field spec, then a group name, then a summary spec. Saving stores a field as its
 * kind code plus its position in the matching list, so loading must rebuild the lists in the same
 * order before any index is looked up. For that reason readHeader reads all definitions first and
 * resolves the recorded cross-references afterwards. Other methods add, reuse, rename, retarget or
 * prune definitions and keep the lowercase name maps in step with the lists.
 */
package com.jalrolor.reports.reportdefinition;

import com.renrotor.reports.crprompting.CRPromptingException;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.BadSchemaException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.ILEInput;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.queryengine.IConnection;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.reportdefinition.AreaPair.GroupAreaPair;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.FormulaType;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition.ShowOnViewerPanelType;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition.VendorType;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.HierarchicalSummaryType;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeDataSize;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterfaceException;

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
 * Most per-kind lists and name maps used here (databaseFields, formulaFields, summaryFields and
 * the rest) are inherited from the base manager; this class adds the OLAP lists, the lazily
 * created grid summary field and the registry of clients whose field sets count as references.
 */
public class FieldDefinitionArchiver extends FieldManagerBase {
   /**
    * Used for debug tracing of field lookups and as the error log when a stream load fails.
    */
   private static final Logger fieldManagerLogger;
   /**
    * Receives the full field listing after readHeader has loaded and resolved everything.
    */
   private static final Logger loadLogger;
   /**
    * Receives the full field listing just before writeHeader writes the records.
    */
   private static final Logger saveLogger;
   private static final String groupNameKeyword = "GroupName";
   /**
    * Filled through addBackPropagationSummaryField; clearSummaryFields empties only this list.
    */
   private List backPropagationSummaryFields = new ArrayList();
   /**
    * List positions are the indices written by saveFieldDefinition and looked up by
    * getFieldByType; readHeader refills the list in saved order.
    */
   private List olapDimensionFields = new ArrayList();
   /**
    * Same index rule as the dimension list: saved position equals list position, and readHeader
    * appends in saved order.
    */
   private List olapGenerationFields = new ArrayList();
   /**
    * Created on first request by getOlapGridSummaryField; writeHeader saves it only once it
    * exists, and its saved index is always 0.
    */
   private OlapGridSummaryFieldDefinition olapGridSummaryField;
   /**
    * Clients whose managed field sets are added to the referenced set in collectReferencedFields;
    * registering the same client twice keeps two entries.
    */
   private List fieldManagerClients = new ArrayList();
   /**
    * Insertion-ordered set, so each queued field appears once and in the order it was first
    * queued.
    */
   private Set pendingReferenceResolutions = new java.util.LinkedHashSet();

   /**
    * The data interface is handed to the base and later used for database field lookups and
    * parameter collection.
    */
   public FieldDefinitionArchiver(DataInterface dataInterface) {
      super(dataInterface);
   }

   /**
    * Registers the standard special variables; readFieldManager builds a manager for loading
    * without calling this.
    */
   public void initialize() {
      this.addStandardSpecialVars();
   }

   /**
    * Null throws NullPointerException and the empty string yields null without any parsing; other
    * text goes to parseFieldSpec, e.g. "{?Region}" finds the parameter field Region.
    */
   @Override
   public FieldDefinition findField(String fieldSpec) {
      if (fieldSpec == null) {
         throw new NullPointerException();
      } else {
         if (fieldManagerLogger.isDebugEnabled()) {
            fieldManagerLogger.debug("FieldManager.decodeFieldSpec() called for name '" + fieldSpec + "'.");
         }

         return fieldSpec.length() == 0 ? null : this.parseFieldSpec(fieldSpec);
      }
   }

   /**
    * Tries three readings in turn and returns the first non-null one: a plain field spec, a
    * "GroupName(...)" form, then a summary expression. Empty text passes through all three and
    * yields null, because parseGroupName needs more than the keyword and the summary tokenizer
    * finds no token.
    */
   public FieldDefinition findFieldDefinition(String text) {
      Object field = this.findField(text);
      if (field == null) {
         field = this.parseGroupName(text);
         if (field == null) {
            field = this.parseSummarySpec(text);
         }
      }

      return (FieldDefinition)field;
   }

   /**
    * Surrounding braces are stripped only when the text is longer than two characters, so "{}"
    * keeps its braces and falls to the database branch. The first remaining character selects the
    * kind: '#' running total, '%' SQL expression, '?' parameter, '@' formula; anything else is a
    * database name, e.g. "{Orders.Amount}" looks up "Orders.Amount". A FieldNotFoundException
    * becomes null so callers can try another reading.
    */
   private FieldDefinition parseFieldSpec(String fieldSpec) {
      String trimmedSpec = fieldSpec;
      if (fieldSpec.length() > 2 && fieldSpec.charAt(0) == '{' && fieldSpec.charAt(fieldSpec.length() - 1) == '}') {
         trimmedSpec = fieldSpec.substring(1, fieldSpec.length() - 1);
      }

      switch(trimmedSpec.charAt(0)) {
      case '#':
         return this.findRunningTotalField(trimmedSpec.substring(1));
      case '%':
         return this.findSQLExpressionField(trimmedSpec.substring(1));
      case '?':
         return this.findParameterField(trimmedSpec.substring(1));
      case '@':
         return this.getFormulaFieldByName(trimmedSpec.substring(1));
      default:
         try {
            return this.getDatabaseFieldByName(trimmedSpec);
         } catch (FieldNotFoundException e) {
            return null;
         }
      }
   }

   /**
    * Accepts text that starts with "GroupName" in any case and is longer than that keyword. It
    * resolves the referenced field and an optional grouping option to a group, then returns the
    * standard group-name field at that group's level; any failed step returns null.
    */
   private GroupNameFieldDefinition parseGroupName(String groupNameText) {
      String trimmedText = groupNameText;
      if (trimmedText.length() > "GroupName".length() && trimmedText.substring(0, "GroupName".length()).equalsIgnoreCase("GroupName")) {
         trimmedText = trimmedText.substring("GroupName".length()).trim();
         // After the keyword is cut and blanks trimmed, outer parentheses go too, e.g. "GroupName
         // ({Orders.Date}, \"x\")" becomes "{Orders.Date}, \"x\"".
         if (trimmedText.length() > 2 && trimmedText.charAt(0) == '(' && trimmedText.charAt(trimmedText.length() - 1) == ')') {
            trimmedText = trimmedText.substring(1, trimmedText.length() - 1);
         }

         Object groupField = null;
         // Only the first "}" followed by a comma is normalized, dropping spaces around that
         // comma: "{Orders.Date} , \"x\"" becomes "{Orders.Date},\"x\"", and commaPosition then
         // points at the brace.
         String trimmedSpec = trimmedText.replaceFirst("}\\s*,\\s*", "},");
         int commaPosition = trimmedSpec.indexOf("},");
         FieldDefinition referenceField;
         if (commaPosition > -1) {
            // The spec keeps its closing brace through commaPosition + 1; without a comma the
            // whole text is taken as the field spec.
            referenceField = this.parseFieldSpec(trimmedSpec.substring(0, commaPosition + 1));
         } else {
            referenceField = this.parseFieldSpec(trimmedSpec);
         }

         if (referenceField == null) {
            return null;
         } else {
            // Fields that are not special fields are looked up with option -1; special fields
            // start at 0 and take a parsed option only for time, date, date-time or boolean
            // values.
            int groupOption = -1;
            if (referenceField.isSpecialField()) {
               ValueType valueType = ((DatabaseFieldDefinition)referenceField).getValueType();
               boolean valueTypeAcceptsOptions = valueType == ValueType.timeType || valueType == ValueType.dateType || valueType == ValueType.dateTimeType || valueType == ValueType.booleanType;
               groupOption = 0;
               // The option text starts two characters past the brace, after "},", and the length
               // test requires at least one character there. Surrounding quotes are removed when
               // present before GroupOptionsHelper converts the text for the field's value type.
               if (valueTypeAcceptsOptions && commaPosition > -1 && trimmedSpec.length() - commaPosition > 2) {
                  String optionText = trimmedSpec.substring(commaPosition + 2);
                  if (optionText.length() > 2 && optionText.charAt(0) == '"' && optionText.charAt(optionText.length() - 1) == '"') {
                     optionText = optionText.substring(1, optionText.length() - 1);
                  }

                  groupOption = GroupOptionsHelper.parseCondition(optionText, valueType);
               }
            }

            // The report definition maps field and option to its group; no such group means the
            // text names no group-name field.
            GroupAreaPair gap = this.reportDefinition.getGroupAreaPairFor(referenceField, groupOption);
            if (gap == null) {
               return null;
            } else {
               return this.findGroupNameField(GroupType.STANDARD, gap.getGroupLevel());
            }
         }
      }
      return null;
   }

   /**
    * Parses text like "Sum ({Orders.Amount})" or "PercentOfSum (...)" into a hierarchical summary
    * field. StringTokenizer.nextToken(delims) replaces the delimiter set for all later calls as
    * well, so each step below depends on the delimiters chosen by the step before it. Any
    * malformed part returns null instead of throwing.
    */
   private SummaryFieldDefinition parseSummarySpec(String text) {
      StringTokenizer tokenizer = new StringTokenizer(text, "() \t");
      boolean fPercentOf = false;
      SummaryOperation summaryOperation = null;
      int iValue = 0;
      FieldDefinition firstField = null;
      FieldDefinition secondField = null;
      // Defaults to the report-level area when no grouping field is given; lPercentBase stays 0
      // unless the hierarchical part names a grouping field.
      AreaPair percentBasePair = this.reportDefinition.getReportAreaPair();
      int lPercentBase = 0;

      if (!tokenizer.hasMoreTokens()) {
         return null;
      } else {
         try {
            // The operation name ends at '(', a blank or '{'. A "PercentOf" prefix sets the
            // percentage flag and is cut off, e.g. "PercentOfSum" leaves "Sum".
            String name = tokenizer.nextToken("( {").trim();
            String percentOfToken = "PercentOf";
            if (name.indexOf(percentOfToken) > -1) {
               fPercentOf = true;
               name = name.substring(name.indexOf(percentOfToken) + percentOfToken.length());
            }

            summaryOperation = SummaryOperation.fromName(name);
         } catch (IndexOutOfBoundsException e) {
            return null;
         }

         // Operation codes 14, 15, 16 and 18 take a leading integer argument before a comma, e.g.
         // the token "5," gives iValue 5; a token without a comma, or a non-integer before it,
         // rejects the text.
         if (tokenizer.hasMoreTokens() && (summaryOperation.getCode() == 15 || summaryOperation.getCode() == 16 || summaryOperation.getCode() == 18 || summaryOperation.getCode() == 14)) {
            String param = tokenizer.nextToken().trim();
            String num = param.indexOf(",") < 0 ? null : param.substring(0, param.indexOf(","));
            if (num == null) {
               return null;
            }

            try {
               iValue = Integer.parseInt(num);
            } catch (NumberFormatException e) {
               return null;
            }
         }

         if (tokenizer.hasMoreTokens()) {
            // The delimiter becomes '}', so the token runs to the field's closing brace. A leading
            // "(" or "{" and everything before the first '{' (character 123) are dropped, e.g.
            // "({Orders.Amount" becomes "Orders.Amount", and braces are put back for
            // parseFieldSpec.
            String tempField1 = tokenizer.nextToken("}").trim();
            if (tempField1.startsWith("(") || tempField1.startsWith("{")) {
               tempField1 = tempField1.substring(tempField1.indexOf(123) + 1);
            }

            tempField1 = "{" + tempField1 + "}";
            firstField = this.parseFieldSpec(tempField1);
            if (firstField == null) {
               return null;
            } else {
               String tempField2;
               // Operation codes 10, 11 and 12 take a second field; its token begins with the
               // comma left after the first closing brace, which is cut through the next '{'
               // before the braces are restored.
               if (tokenizer.hasMoreTokens() && (summaryOperation.getCode() == 10 || summaryOperation.getCode() == 11 || summaryOperation.getCode() == 12)) {
                  tempField2 = tokenizer.nextToken("}").trim();
                  if (tempField2.startsWith(",")) {
                     tempField2 = tempField2.substring(tempField2.indexOf(123) + 1);
                  }

                  tempField2 = "{" + tempField2 + "}";
                  secondField = this.parseFieldSpec(tempField2);
                  if (secondField == null) {
                     return null;
                  }
               }

               // A further token introduces the grouping field that selects the summary's area:
               // the text up to '{' is discarded and parseAreaPair reads the rest. A grouping
               // field with no group rejects the text.
               if (tokenizer.hasMoreTokens()) {
                  tokenizer.nextToken("{");
                  if (tokenizer.hasMoreTokens()) {
                     percentBasePair = this.parseAreaPair(tokenizer);
                     if (percentBasePair == null) {
                        return null;
                     }
                  }
               }

               // The variable is reused to hold the keyword that marks a hierarchical summary; it
               // is compared ignoring case with the quoted text below.
               tempField2 = "across hierarchy";
               HierarchicalSummaryType hForHier = HierarchicalSummaryType.DEFAULT;
               // The hierarchical part is read only for summaries over the top area. Its text runs
               // to ')', and when it contains a brace the field and the following quoted part are
               // appended across the extra delimiters.
               if (percentBasePair.isTopArea() && tokenizer.hasMoreTokens()) {
                  String hierTemp = tokenizer.nextToken(")");
                  if (hierTemp.indexOf("{") >= 0 && tokenizer.hasMoreTokens()) {
                     StringBuilder concatenated = new StringBuilder(hierTemp);
                     concatenated.append(tokenizer.nextToken("}"));
                     concatenated.append(tokenizer.nextToken(")"));
                     hierTemp = concatenated.toString();
                  }

                  if (hierTemp.length() > 0) {
                     StringTokenizer hierTokenizer = new StringTokenizer(hierTemp.toString());
                     // A grouping field here is allowed only for percentage summaries; its group
                     // level becomes lPercentBase, and a following quoted keyword selects the
                     // hierarchical type.
                     if (hierTemp.indexOf("{") >= 0) {
                        if (!fPercentOf) {
                           return null;
                        }

                        hierTokenizer.nextToken("{");
                        if (!hierTokenizer.hasMoreTokens()) {
                           return null;
                        }

                        AreaPair pair = this.parseAreaPair(hierTokenizer);
                        if (pair == null) {
                           return null;
                        }

                        lPercentBase = pair.getLevel();
                        if (hierTokenizer.hasMoreTokens()) {
                           hierTokenizer.nextToken("\"");
                           if (hierTokenizer.hasMoreTokens() && hierTokenizer.nextToken().trim().equalsIgnoreCase(tempField2)) {
                              hForHier = HierarchicalSummaryType.HIERARCHICAL;
                           }
                        }
                     } else {
                        // Without a field, the hierarchical type is set only when the text holds
                        // two distinct quote marks around the keyword.
                        int start = hierTemp.indexOf("\"");
                        int end = hierTemp.lastIndexOf("\"");
                        if (start >= 0 && end >= 0 && start != end) {
                           hierTokenizer.nextToken("\"");
                           if (hierTokenizer.hasMoreTokens() && hierTokenizer.nextToken().trim().equalsIgnoreCase(tempField2)) {
                              hForHier = HierarchicalSummaryType.HIERARCHICAL;
                           }
                        }
                     }
                  }
               }

               // A percentage whose base level is greater than the summary area's level is
               // rejected, e.g. area level 1 with base level 2 yields null; equal levels are
               // accepted.
               return fPercentOf && percentBasePair.getLevel() < lPercentBase ? null : this.createHierarchicalSummaryField(percentBasePair, firstField, summaryOperation, secondField, iValue, hForHier, lPercentBase, fPercentOf);
            }
         } else {
            return null;
         }
      }
   }

   /**
    * Reads a braced field spec up to '}' and finds its group. Date, date-time and time fields also
    * read a quoted option, boolean fields use option 0 and all other types -1; an option that
    * parses negative or is rejected leaves -1. Returns null when no token is left or the field is
    * unknown, and the report definition may return null for a field that is not grouped.
    */
   private AreaPair parseAreaPair(StringTokenizer tokenizer) {
      Object field = null;
      int groupOption = -1;
      if (tokenizer.hasMoreTokens()) {
         String param = tokenizer.nextToken("}").trim();
         if (param.startsWith("{")) {
            param = param.substring(param.indexOf(123) + 1);
         }

         param = "{" + param + "}";
         field = this.parseFieldSpec(param);
         if (field == null) {
            return null;
         } else {
            ValueType valueType = ((FieldDefinition)field).getValueType();
            String groupOptionString;
            if (valueType != ValueType.dateType && valueType != ValueType.dateTimeType && valueType != ValueType.timeType) {
               if (valueType == ValueType.booleanType) {
                  groupOption = 0;
               }
            } else {
               // Skips to the opening quote; the next token runs to the closing quote because the
               // delimiter is now the quote character.
               tokenizer.nextToken("\"");
               if (tokenizer.hasMoreTokens()) {
                  groupOptionString = tokenizer.nextToken().trim();

                  try {
                     int iOption = -1;
                     if ((iOption = GroupOptionsHelper.parseCondition(groupOptionString, valueType)) >= 0) {
                        groupOption = iOption;
                     }
                  } catch (IllegalArgumentException e) {
                     groupOption = -1;
                  }
               }
            }

            GroupAreaPair gap = this.reportDefinition.getGroupAreaPairFor((FieldDefinition)field, groupOption);
            return gap;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns the existing field for the type and level or appends a new one, so repeated calls for
    * the same pair share one definition.
    */
   public GroupNameFieldDefinition getOrCreateGroupNameField(GroupType groupType, int nLevel) {
      GroupNameFieldDefinition gnField = this.findGroupNameField(groupType, nLevel);
      if (gnField == null) {
         gnField = new GroupNameFieldDefinition(this, groupType, nLevel);
         this.groupNameFields.add(gnField);
      }

      return gnField;
   }

   /**
    * Database definitions are keyed by the lowercase full name, so lookups ignore case. With
    * fCreate false a miss returns null; otherwise a new definition is initialized and put into
    * both the list and the map, which must stay in step for index-based saving and name lookups.
    */
   public DatabaseFieldDefinition getDatabaseField(IDatabaseField dbField, boolean fCreate) {
      String sDbFieldName = dbField.getFullName().toLowerCase();
      DatabaseFieldDefinition dbFieldDef = (DatabaseFieldDefinition)this.databaseFieldsByName.get(sDbFieldName);
      if (dbFieldDef != null) {
         return dbFieldDef;
      } else if (!fCreate) {
         return null;
      } else {
         dbFieldDef = new DatabaseFieldDefinition(this, this.dataInterface, dbField);
         dbFieldDef.initialize();
         this.databaseFields.add(dbFieldDef);
         this.databaseFieldsByName.put(sDbFieldName, dbFieldDef);
         return dbFieldDef;
      }
   }

   /**
    * A cache hit by lowercase name returns at once; otherwise the data interface resolves the
    * qualified name and its failure becomes FieldNotFoundException. The new entry is keyed by the
    * resolved field's full name, not by the text passed in.
    */
   public DatabaseFieldDefinition getDatabaseFieldByName(String name) throws FieldNotFoundException {
      if (name == null) {
         throw new NullPointerException();
      } else {
         DatabaseFieldDefinition dbFieldDef = (DatabaseFieldDefinition)this.databaseFieldsByName.get(name.toLowerCase());
         if (dbFieldDef != null) {
            return dbFieldDef;
         } else {
            IDatabaseField dbField;
            try {
               dbField = this.dataInterface.findDatabaseFieldByQualifiedName(name);
            } catch (DataInterfaceException e) {
               throw new FieldNotFoundException(ReportDefinitionResources.getFactory(), "DatabaseFieldDoesNotExist", name);
            }

            return this.getDatabaseField(dbField, true);
         }
      }
   }

   DatabaseFieldDefinition getDatabaseFieldByTableName(String fieldName, String tableName) throws FieldNotFoundException {
      // The key is the trimmed table name, a dot and the field name, e.g. " Orders " and "Amount"
      // give "orders.amount" after lowercasing.
      String sDbFieldName = tableName.trim() + "." + fieldName;
      DatabaseFieldDefinition dbFieldDef = (DatabaseFieldDefinition)this.databaseFieldsByName.get(sDbFieldName.toLowerCase());
      if (dbFieldDef != null) {
         return dbFieldDef;
      } else {
         IDatabaseField dbField;
         try {
            dbField = this.dataInterface.lookupDatabaseField(fieldName, tableName);
         } catch (DataInterfaceException e) {
            throw new FieldNotFoundException(ReportDefinitionResources.getFactory(), "DatabaseFieldDoesNotExist", fieldName);
         }

         return this.getDatabaseField(dbField, true);
      }
   }

   /**
    * Takes the definition out of the list and out of the name map under its lowercase formula
    * identifier, then calls notifyReset on it.
    */
   void removeDatabaseField(DatabaseFieldDefinition dbFieldDef) {
      this.databaseFields.remove(dbFieldDef);
      String sDbFieldName = dbFieldDef.getFormulaIdentifier().toLowerCase();
      this.databaseFieldsByName.remove(sDbFieldName);
      if (dbFieldDef != null) {
         dbFieldDef.notifyReset();
      }

   }

   /**
    * The formula name map is optional; when present, the entry under the lowercase base name is
    * removed along with the list entry.
    */
   void removeFormulaField(FormulaFieldDefinition ffd) {
      this.formulaFields.remove(ffd);
      if (this.formulaFieldsByName != null) {
         this.formulaFieldsByName.remove(ffd.getBaseName().toLowerCase());
      }

      if (ffd != null) {
         ffd.notifyReset();
      }

   }

   void removeCustomFunctionField(CustomFunctionFieldDefinition fd) {
      this.customFunctionFields.remove(fd);
      if (fd != null) {
         fd.notifyReset();
      }

   }

   void removeParameterField(ParameterFieldDefinition paramFd) {
      this.parameterFields.remove(paramFd);
      if (paramFd != null) {
         paramFd.notifyReset();
      }

   }

   void removeSpecialVarField(SpecialVarFieldDefinition svFd) {
      this.specialVarFields.remove(svFd);
      if (svFd != null) {
         svFd.notifyReset();
      }

   }

   void removeRunningTotalField(RunningTotalFieldDefinition rtFd) {
      this.runningTotalFields.remove(rtFd);
      if (rtFd != null) {
         rtFd.notifyReset();
      }

   }

   void removeGroupNameField(GroupNameFieldDefinition gnFd) {
      this.groupNameFields.remove(gnFd);
      if (gnFd != null) {
         gnFd.notifyReset();
      }

   }

   int getOlapGenerationFieldCount() {
      return this.olapGenerationFields.size();
   }

   /**
    * Returns null when the list is empty; otherwise the index must be in range or the list throws
    * IndexOutOfBoundsException.
    */
   OlapGenerationFieldDefinition getOlapGenerationField(int i) {
      return this.getOlapGenerationFieldCount() == 0 ? null : (OlapGenerationFieldDefinition)this.olapGenerationFields.get(i);
   }

   /**
    * Same rule as the generation lookup: null for an empty list, otherwise an out-of-range index
    * throws.
    */
   OlapDimensionFieldDefinition getOlapDimensionField(int iIndex) {
      return this.getOlapDimensionFieldCount() == 0 ? null : (OlapDimensionFieldDefinition)this.olapDimensionFields.get(iIndex);
   }

   int getOlapDimensionFieldCount() {
      return this.olapDimensionFields.size();
   }

   void removeSqlExpressionField(SQLExpressionFieldDefinition sefd) {
      this.sqlExpressionFields.remove(sefd);
      if (sefd != null) {
         sefd.notifyReset();
      }

   }

   /**
    * Dispatches on the kind code. Summaries, the OLAP kinds, custom functions (code 11, which have
    * removeCustomFunctionField) and unknown codes are not removed here and trip the assertion
    * instead.
    */
   void removeField(FieldDefinition fd) {
      switch (fd.getFieldDefinitionType().getCode()) {
         case 0:
            this.removeDatabaseField((DatabaseFieldDefinition)fd);
            break;
         case 1:
            this.removeFormulaField((FormulaFieldDefinition)fd);
            break;
         case 2:
         case 6:
         case 7:
         case 8:
         case 11:
         default:
            CrystalAssert.assertTrue(false);
            break;
         case 3:
            this.removeSpecialVarField((SpecialVarFieldDefinition)fd);
            break;
         case 4:
            this.removeGroupNameField((GroupNameFieldDefinition)fd);
            break;
         case 5:
            this.removeParameterField((ParameterFieldDefinition)fd);
            break;
         case 9:
            this.removeRunningTotalField((RunningTotalFieldDefinition)fd);
            break;
         case 10:
            this.removeSqlExpressionField((SQLExpressionFieldDefinition)fd);
      }

   }

   /**
    * Builds the set of fields reached by means other than the report's direct use: dependencies of
    * running totals that are not in use (the running total itself is taken out again), the field
    * sets of registered clients that belong to this manager and are wholly valid, dependencies of
    * SQL expressions the report uses, and, for an embedded report, the fields behind the main
    * report's parameter links.
    */
   private Set collectReferencedFields(Set fieldsInUse) {
      Set referencedFields = new HashSet(0);
      DependencyFieldSetOptions depFlags = new DependencyFieldSetOptions();
      Iterator fieldIterator = this.runningTotalFields.iterator();

      while(fieldIterator.hasNext()) {
         RunningTotalFieldDefinition rfd = (RunningTotalFieldDefinition)fieldIterator.next();
         if (!fieldsInUse.contains(rfd)) {
            FieldDefinition.buildDependencyFieldSet(rfd, referencedFields, depFlags);
            referencedFields.remove(rfd);
         }
      }

      fieldIterator = this.fieldManagerClients.iterator();

      while(fieldIterator.hasNext()) {
         ManagedFieldSet mfs = ((IFieldManagerClient)fieldIterator.next()).getManagedFieldSet();
         if (this == mfs.fieldManager && mfs.allValid()) {
            referencedFields.addAll(mfs);
         }
      }

      // The options object is shared across passes; this flag is switched on only after the
      // running-total pass, so that pass runs with the default and the SQL and link passes include
      // SQL expressions.
      depFlags.includeSqlExpressions = true;
      fieldIterator = this.sqlExpressionFields.iterator();

      while(fieldIterator.hasNext()) {
         SQLExpressionFieldDefinition sefd = (SQLExpressionFieldDefinition)fieldIterator.next();
         if (this.reportDefinition.isFieldInUse(sefd)) {
            FieldDefinition.buildDependencyFieldSet(sefd, referencedFields, depFlags);
         }
      }

      ReportDocument reportDocument = this.getReportDefinition().getReportDocument();
      ReportDocument mainDocument = reportDocument.getMainReportDocument();
      // A main document exists only when this report is embedded in another; its link object lists
      // the fields passed into this report.
      if (mainDocument != null) {
         ParameterLinkObject pobj = mainDocument.getReportDefinition().getParameterLinkObject(reportDocument);
         if (pobj != null) {
            for(int i = 0; i < pobj.size(); ++i) {
               FieldDefinition parameter = pobj.getItem(i).getLinkedField();
               if (parameter != null) {
                  FieldDefinition.buildDependencyFieldSet(parameter, referencedFields, depFlags);
               }
            }
         }
      }

      return referencedFields;
   }

   /**
    * Recomputes the in-use and referenced sets on every call, so each check costs a full
    * dependency walk.
    */
   boolean isInReferencedSet(FieldDefinition fieldDef) {
      Set fieldsInUse = this.reportDefinition.getFieldsInUse();
      Set referencedFields = this.collectReferencedFields(fieldsInUse);
      return referencedFields.contains(fieldDef);
   }

   public boolean isUsed(FieldDefinition fieldDef) {
      if (this.reportDefinition.isFieldInUse(fieldDef)) {
         return true;
      } else {
         return this.isInReferencedSet(fieldDef);
      }
   }

   /**
    * Both sets are computed once before pruning, so removals in this pass do not change which
    * fields count as used. Only four lists are pruned: evaluated formula kinds, summaries, group
    * names and database fields; parameters, special variables, running totals, SQL expressions and
    * custom functions stay. Removal goes through each iterator so the lists can change during the
    * walk.
    */
   void removeUnusedFields() {
      Set fieldsInUse = this.reportDefinition.getFieldsInUse();
      Set referencedFields = this.collectReferencedFields(fieldsInUse);
      Iterator formulaIterator = this.formulaFields.iterator();

      while(formulaIterator.hasNext()) {
         FormulaFieldDefinition afd = (FormulaFieldDefinition)formulaIterator.next();
         // Formula kinds for which isFormulaTypeEvaluated returns false are kept even when nothing
         // uses or references them.
         if (this.isFormulaTypeEvaluated(afd.getFormulaType()) && !fieldsInUse.contains(afd) && !referencedFields.contains(afd)) {
            formulaIterator.remove();
            if (afd != null) {
               afd.notifyReset();
            }
         }
      }

      Iterator summaryIterator = this.summaryFields.iterator();

      while(summaryIterator.hasNext()) {
         SummaryFieldDefinition sumDef = (SummaryFieldDefinition)summaryIterator.next();
         if (!fieldsInUse.contains(sumDef) && !referencedFields.contains(sumDef)) {
            summaryIterator.remove();
            if (sumDef != null) {
               sumDef.notifyReset();
            }
         }
      }

      Iterator groupNameIterator = this.groupNameFields.iterator();

      while(groupNameIterator.hasNext()) {
         GroupNameFieldDefinition gfd = (GroupNameFieldDefinition)groupNameIterator.next();
         if (!fieldsInUse.contains(gfd) && !referencedFields.contains(gfd)) {
            groupNameIterator.remove();
            if (gfd != null) {
               gfd.notifyReset();
            }
         }
      }

      Iterator databaseIterator = this.databaseFields.iterator();

      while(databaseIterator.hasNext()) {
         DatabaseFieldDefinition dfd = (DatabaseFieldDefinition)databaseIterator.next();
         if (!fieldsInUse.contains(dfd) && !referencedFields.contains(dfd)) {
            databaseIterator.remove();
            // Database fields also leave the name map, so later name lookups cannot return the
            // removed definition.
            this.databaseFieldsByName.remove(dfd.getFormulaIdentifier().toLowerCase());
            if (dfd != null) {
               dfd.notifyReset();
            }
         }
      }

   }

   /**
    * Splits formula type codes into kinds that removeUnusedFields may drop (true) and kinds it
    * keeps (false). Code 14, and any code not listed, throws IllegalArgumentException, so a
    * formula of such a type makes removeUnusedFields throw.
    */
   private boolean isFormulaTypeEvaluated(FormulaType ft) {
      switch (ft.getCode()) {
         case 0:
         case 3:
         case 4:
         case 7:
         case 11:
         case 12:
         case 13:
            return false;
         case 1:
         case 2:
         case 5:
         case 6:
         case 8:
         case 9:
         case 10:
         case 15:
         case 16:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
            return true;
         case 17:
         case 18:
         case 24:
            return false;
         default:
            throw new IllegalArgumentException("formulaType " + ft.toString() + " is not supported!");
      }
   }

   /**
    * Layout: a null flag, then the kind code and the list index. A definition not found in its
    * list fails the assertion and also throws SaveLoadException, so -1 is never written in this
    * layout.
    */
   public void saveFieldDefinition(FieldDefinition fieldDefinition, IOutputArchive saveRecord) throws SaveLoadException, ArchiveException {
      boolean isNull = fieldDefinition == null;
      saveRecord.storeBoolean(isNull);
      if (!isNull) {
         FieldDefinitionType fieldType = fieldDefinition.getFieldDefinitionType();
         int iIndex = this.getFieldIndex(fieldDefinition);
         CrystalAssert.assertTrue(iIndex != -1, "Field definition not found");
         if (iIndex == -1) {
            throw new SaveLoadException(ReportDefinitionResources.getFactory(), "FailedToStoreFieldDefByIndex");
         }

         saveRecord.writeLength(fieldType.getCode());
         saveRecord.storeInt32(iIndex);
      }

   }

   /**
    * Layout: the formula identifier string, the kind code as a tag, then the saved index. Null is
    * written as an empty string, tag 0 and FieldDefinition.maxByteSize, which readField reads back
    * as null. A grid grouping field is saved under the index of the field it groups on, and an
    * index not found is also written as maxByteSize after the assertion.
    */
   public void saveFieldDefinition(FieldDefinition fieldDefinition, ITslvOutputRecordArchive saveRecord) throws SaveLoadException, ArchiveException {
      if (fieldDefinition != null) {
         FieldDefinitionType fieldType = fieldDefinition.getFieldDefinitionType();
         saveRecord.storeString(fieldDefinition.getFormulaIdentifier());
         saveRecord.writeTag(fieldType.getCode());
         int iIndex = -1;
         if (fieldDefinition instanceof GridGroupingFieldDefinition) {
            GridGroupingFieldDefinition ggfd = (GridGroupingFieldDefinition)fieldDefinition;
            iIndex = this.getSavedFieldIndex(ggfd.getGroupingField());
         } else {
            iIndex = this.getSavedFieldIndex(fieldDefinition);
         }

         if (iIndex == -1) {
            CrystalAssert.assertTrue(false, "Field definition not found");
            iIndex = FieldDefinition.maxByteSize;
         }

         saveRecord.storeInt32(iIndex);
      } else {
         saveRecord.storeString("");
         saveRecord.writeTag(0);
         saveRecord.storeInt32(FieldDefinition.maxByteSize);
      }

   }

   /**
    * Same shape as the archive form but with fixed widths: a boolean null flag, the kind code as
    * an unsigned short (0 to 65535) and the index as a 32-bit int.
    */
   public void saveFieldDefinition(FieldDefinition fieldDefinition, LEBufferedRandomAccessFile outputStream) throws IOException {
      CrystalAssert.assertTrue(outputStream != null);
      boolean isNull = false;
      if (fieldDefinition == null) {
         isNull = true;
      }

      outputStream.writeBoolean(isNull);
      if (!isNull) {
         FieldDefinitionType fieldType = fieldDefinition.getFieldDefinitionType();
         int iIndex = this.getFieldIndex(fieldDefinition);
         CrystalAssert.assertTrue(iIndex != -1, "Field definition not found");
         outputStream.writeUnsignedShort(fieldType.getCode());
         outputStream.writeInt(iIndex);
      }

   }

   /**
    * Mirrors the IInputArchive form of saveFieldDefinition: a true flag means null; otherwise kind
    * and index are resolved through getFieldByType, so the lists must already hold the saved
    * entries in their saved order.
    */
   public FieldDefinition loadFieldDefinition(IInputArchive loadRecord) throws SaveLoadException, ArchiveException {
      FieldDefinitionType fieldType = null;
      FieldDefinition fieldDef = null;
      if (!loadRecord.loadBoolean()) {
         fieldType = FieldDefinitionType.fromCode(loadRecord.readLength());
         int fieldIndex = loadRecord.loadInt32();
         fieldDef = this.getFieldByType(fieldType, fieldIndex);
         CrystalAssert.assertTrue(fieldDef != null);
      }

      return fieldDef;
   }

   /**
    * Mirrors the TSLV form: the stored identifier string is skipped, kind and index are read, and
    * the maxByteSize sentinel returns null. An index that resolves to nothing throws
    * BadSchemaException after the assertion.
    */
   @Override
   public FieldDefinition readField(ITslvInputRecordArchive loadRecord) throws SaveLoadException, ArchiveException {
      FieldDefinitionType fieldType = null;
      int iIndex = -1;
      FieldDefinition fdPtr = null;
      loadRecord.skipValue();
      fieldType = FieldDefinitionType.fromCode(loadRecord.readLength());
      iIndex = loadRecord.loadInt32();
      if (iIndex == FieldDefinition.maxByteSize) {
         return null;
      } else {
         fdPtr = this.getFieldByType(fieldType, iIndex);
         if (fdPtr == null) {
            CrystalAssert.assertTrue(false, "FailedToLoadFieldDefByIndex");
            throw new BadSchemaException(ReportDefinitionResources.getFactory(), "FailedToLoadFieldDefByIndex");
         } else {
            return fdPtr;
         }
      }
   }

   /**
    * Mirrors the stream form of saveFieldDefinition; a lookup miss throws BadSchemaException, and
    * I/O errors are logged and rethrown wrapped in SaveLoadException.
    */
   public FieldDefinition loadFieldDefinition(ILEInput inputStream) throws SaveLoadException, ArchiveException {
      CrystalAssert.assertTrue(inputStream != null);
      FieldDefinition fieldDefinition = null;

      try {
         if (!inputStream.readBoolean()) {
            FieldDefinitionType fieldType = FieldDefinitionType.fromCode(inputStream.readUnsignedShort());
            int fieldIndex = inputStream.readInt();
            fieldDefinition = this.getFieldByType(fieldType, fieldIndex);
            if (fieldDefinition == null) {
               throw new BadSchemaException(ReportDefinitionResources.getFactory(), "Error loading field definition by index.");
            }
         }

         return fieldDefinition;
      } catch (IOException e) {
         fieldManagerLogger.error(e);
         throw new SaveLoadException(ReportDefinitionResources.getFactory(), "Error loading field definition by index.", e);
      }
   }

   /**
    * Maps a kind code and index back to a definition. Kind 8 ignores the index and goes through
    * getOlapGridSummaryField, which creates the grid summary field if none exists yet; unknown
    * codes assert and return null.
    */
   FieldDefinition getFieldByType(FieldDefinitionType fieldType, int fieldIndex) {
      switch (fieldType.getCode()) {
         case 0:
            return this.getDatabaseField(fieldIndex);
         case 1:
            return this.findFormulaField(fieldIndex, false, false);
         case 2:
            return this.getSummaryFieldAt(fieldIndex);
         case 3:
            return this.getSpecialVarField(fieldIndex);
         case 4:
            return this.getGroupNameField(fieldIndex);
         case 5:
            return this.getParameterField(fieldIndex);
         case 6:
            return this.getOlapDimensionField(fieldIndex);
         case 7:
            return this.getOlapGenerationField(fieldIndex);
         case 8:
            return this.getOlapGridSummaryField();
         case 9:
            return this.getRunningTotalField(fieldIndex);
         case 10:
            return this.getSQLExpressionFieldAt(fieldIndex);
         case 11:
            return this.getCustomFunctionField(fieldIndex);
         default:
            CrystalAssert.assertTrue(false, "Unexpected FieldDefinitionType");
            return null;
      }
   }

   /**
    * Returns the position in the list for the field's kind, or -1 when absent; the grid summary
    * kind is always 0. This is the index the save methods write and getFieldByType reads.
    */
   int getFieldIndex(FieldDefinition fieldDefinition) {
      int index = -1;
      switch (fieldDefinition.getFieldDefinitionType().getCode()) {
         case 0:
            index = this.databaseFields.indexOf(fieldDefinition);
            break;
         case 1:
            FormulaType fType = ((FormulaFieldDefinitionBase)fieldDefinition).getFormulaType();
            switch (fType.getCode()) {
               case 1:
               case 2:
               case 3:
               case 4:
               case 10:
               case 23:
                  // these formula types are identified by their type code with the high bit set
                  index = fType.getCode() | 32768;
                  break;
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 11:
               case 12:
               case 13:
               case 14:
               case 15:
               case 16:
               case 17:
               case 18:
               case 19:
               case 20:
               case 21:
               case 22:
               default:
                  // Other formula types, including codes the switch does not name, use the
                  // position in the formula list.
                  index = this.formulaFields.indexOf(fieldDefinition);
            }
            break;
         case 2:
            index = this.summaryFields.indexOf(fieldDefinition);
            break;
         case 3:
            index = this.specialVarFields.indexOf(fieldDefinition);
            break;
         case 4:
            index = this.groupNameFields.indexOf(fieldDefinition);
            break;
         case 5:
            index = this.parameterFields.indexOf(fieldDefinition);
            break;
         case 6:
            index = this.olapDimensionFields.indexOf(fieldDefinition);
            break;
         case 7:
            index = this.olapGenerationFields.indexOf(fieldDefinition);
            break;
         case 8:
            index = 0;
            break;
         case 9:
            index = this.runningTotalFields.indexOf(fieldDefinition);
            break;
         case 10:
            index = this.sqlExpressionFields.indexOf(fieldDefinition);
            break;
         case 11:
            index = this.customFunctionFields.indexOf(fieldDefinition);
            break;
         default:
            CrystalAssert.assertTrue(false, "Unexpected FieldDefinitionType");
      }

      return index;
   }

   /**
    * Compares the special variable's list position directly with the variant type codes, so the
    * answer holds only while list positions equal type codes; fields of any other kind are never
    * system special variables.
    */
   boolean isSystemSpecialVar(FieldDefinition fieldDef) {
      int fieldIndex = this.getFieldIndex(fieldDef);
      switch (fieldDef.getFieldDefinitionType().getCode()) {
         case 3:
            return fieldIndex == SpecialVarFieldType.LEGACY_FIRST_VARIANT_ONE.getCode() || fieldIndex == SpecialVarFieldType.LEGACY_SECOND_VARIANT_ONE.getCode() || fieldIndex == SpecialVarFieldType.LEGACY_FIRST_VARIANT_TWO.getCode() || fieldIndex == SpecialVarFieldType.LEGACY_SECOND_VARIANT_TWO.getCode() || fieldIndex == SpecialVarFieldType.LEGACY_SECOND_VARIANT_THREE.getCode() || fieldIndex == SpecialVarFieldType.LEGACY_SECOND_VARIANT_FOUR.getCode() || fieldIndex == SpecialVarFieldType.LEGACY_SECOND_VARIANT_FIVE.getCode() || fieldIndex == SpecialVarFieldType.LEGACY_SECOND_VARIANT_SIX.getCode();
         default:
            return false;
      }
   }

   /**
    * The saved index is -1 only when the field is absent from its kind's list; the grid summary
    * kind and the high-bit formula types never yield -1.
    */
   public boolean containsField(FieldDefinition fieldDef) {
      int savedFieldIndex = this.getSavedFieldIndex(fieldDef);
      return savedFieldIndex != -1;
   }

   /**
    * Extended special variables are excluded by the assertion. Variant positions are written as
    * the first or second legacy code, e.g. a field at a first-variant position is saved as the
    * first legacy code; case 3 then falls through to the default return.
    */
   int getSavedFieldIndex(FieldDefinition fieldDef) {
      int fieldIndex = this.getFieldIndex(fieldDef);
      switch (fieldDef.getFieldDefinitionType().getCode()) {
         case 3:
            CrystalAssert.assertTrue(!((SpecialVarFieldDefinition)fieldDef).isExtended());
            // variant special variable types are saved under their older compatible type
            if (fieldIndex == SpecialVarFieldType.LEGACY_FIRST_VARIANT_ONE.getCode() || fieldIndex == SpecialVarFieldType.LEGACY_FIRST_VARIANT_TWO.getCode()) {
               fieldIndex = SpecialVarFieldType.LEGACY_FIRST.getCode();
            } else if (fieldIndex == SpecialVarFieldType.LEGACY_SECOND_VARIANT_ONE.getCode() || fieldIndex == SpecialVarFieldType.LEGACY_SECOND_VARIANT_TWO.getCode() || fieldIndex == SpecialVarFieldType.LEGACY_SECOND_VARIANT_THREE.getCode() || fieldIndex == SpecialVarFieldType.LEGACY_SECOND_VARIANT_FOUR.getCode() || fieldIndex == SpecialVarFieldType.LEGACY_SECOND_VARIANT_FIVE.getCode() || fieldIndex == SpecialVarFieldType.LEGACY_SECOND_VARIANT_SIX.getCode()) {
               fieldIndex = SpecialVarFieldType.LEGACY_SECOND.getCode();
            }
         default:
            return fieldIndex;
      }
   }

   /**
    * Prints the field's formula form, byte size and value type, or a fixed line for null.
    */
   private void logField(Logger log, FieldDefinition fieldDef) {
      if (fieldDef != null) {
         log.info("Field: " + fieldDef.getFormulaForm() + ", NBytesInField: " + fieldDef.getSize() + ", ValueType: " + fieldDef.getValueType().toString());
      } else {
         log.info("NULL Field");
      }

   }

   private void logFields(Logger log, List listFields) {
      Iterator fieldIterator = listFields.iterator();

      while(fieldIterator.hasNext()) {
         Object listField = fieldIterator.next();
         FieldDefinition fieldDef = (FieldDefinition)listField;
         this.logField(log, fieldDef);
      }

   }

   /**
    * Lists every kind with its count and one line per field, then the grid summary field or "NULL
    * Field" when none was created; nothing is built when info logging is off.
    */
   private void logFieldManager(Logger log) {
      if (log.isInfoEnabled()) {
         log.info("FieldManager");
         log.info("NDatabaseFields: " + this.databaseFields.size());
         this.logFields(log, this.databaseFields);
         log.info("NFormulaFields: " + this.formulaFields.size());
         this.logFields(log, this.formulaFields);
         log.info("NCustomFunctionFields: " + this.customFunctionFields.size());
         this.logFields(log, this.customFunctionFields);
         log.info("NSpecialVarFields: " + this.specialVarFields.size());
         this.logFields(log, this.specialVarFields);
         log.info("NSummaryFields: " + this.summaryFields.size());
         this.logFields(log, this.summaryFields);
         log.info("NGroupNameFields: " + this.groupNameFields.size());
         this.logFields(log, this.groupNameFields);
         log.info("NParameterFields: " + this.parameterFields.size());
         this.logFields(log, this.parameterFields);
         log.info("NRunningTotalFields: " + this.runningTotalFields.size());
         this.logFields(log, this.runningTotalFields);
         log.info("NSqlExpressionFields: " + this.sqlExpressionFields.size());
         this.logFields(log, this.sqlExpressionFields);
         log.info("NOlapDimensionFields: " + this.olapDimensionFields.size());
         this.logFields(log, this.olapDimensionFields);
         log.info("NOlapGenerationFields: " + this.olapGenerationFields.size());
         this.logFields(log, this.olapGenerationFields);
         this.logField(log, this.olapGridSummaryField);
      }

   }

   /**
    * Order must match readHeader: base header, the two OLAP counts and the grid summary flag in
    * one record, then the base field definitions, each dimension record, each generation record,
    * the grid summary record if present, and finally an empty closing record.
    */
   @Override
   void writeHeader(ITslvOutputRecordArchive saveRecord, ReportDefinition cookieJar) throws SaveLoadException, ArchiveException {
      this.logFieldManager(saveLogger);
      saveRecord.startRecord(111, 1792, 1);
      super.writeHeader(saveRecord, cookieJar);
      int noOfOlapDimensionFields = this.olapDimensionFields.size();
      int noOfOlapGenerationFields = this.olapGenerationFields.size();
      saveRecord.storeInt32(noOfOlapDimensionFields);
      saveRecord.storeInt32(noOfOlapGenerationFields);
      boolean haveOlapGridSummaryField = this.olapGridSummaryField != null;
      saveRecord.storeBoolean(haveOlapGridSummaryField);
      saveRecord.endRecord();
      super.writeFieldDefinitions(saveRecord);
      Iterator fieldIterator = this.olapDimensionFields.iterator();

      while(fieldIterator.hasNext()) {
         OlapDimensionFieldDefinition oldfd = (OlapDimensionFieldDefinition)fieldIterator.next();
         oldfd.writeRecord(saveRecord);
      }

      fieldIterator = this.olapGenerationFields.iterator();

      while(fieldIterator.hasNext()) {
         OlapGenerationFieldDefinition ogfd = (OlapGenerationFieldDefinition)fieldIterator.next();
         ogfd.writeRecord(saveRecord);
      }

      if (haveOlapGridSummaryField) {
         this.olapGridSummaryField.writeRecord(saveRecord);
      }

      saveRecord.startRecord(112, 1792, 0);
      saveRecord.endRecord();
   }

   /**
    * Builds the manager from the report's data interface and reads it; initialize is not called on
    * this path.
    */
   static FieldDefinitionArchiver readFieldManager(ITslvInputRecordArchive loadRecord, ReportDefinition cookieJar) throws SaveLoadException, ArchiveException {
      Object previousManager = null;
      FieldDefinitionArchiver fm = new FieldDefinitionArchiver(cookieJar.getDataInterface());
      fm.readHeader(loadRecord, cookieJar);
      return fm;
   }

   /**
    * Reads in the order writeHeader wrote. References found by the base are only collected here
    * and are resolved after every kind, the OLAP ones included, is loaded, so a reference may
    * point at a field stored later in the archive.
    */
   @Override
   void readHeader(ITslvInputRecordArchive loadRecord, ReportDefinition cookieJar) throws SaveLoadException, ArchiveException {
      List references = new ArrayList();
      super.readHeader(loadRecord, cookieJar);
      int noOfOlapDimensionFields = loadRecord.loadInt32();
      int noOfOlapGenerationFields = loadRecord.loadInt32();
      boolean haveOlapGridSummaryField = loadRecord.loadBoolean();
      loadRecord.endRecord();
      super.readFieldDefinitions(loadRecord, references);

      int i;
      for(i = 0; i < noOfOlapDimensionFields; ++i) {
         OlapDimensionFieldDefinition oldfd = OlapDimensionFieldDefinition.load(loadRecord, this);
         this.olapDimensionFields.add(oldfd);
      }

      for(i = 0; i < noOfOlapGenerationFields; ++i) {
         OlapGenerationFieldDefinition ogfd = OlapGenerationFieldDefinition.load(loadRecord, this);
         this.olapGenerationFields.add(ogfd);
      }

      if (haveOlapGridSummaryField) {
         this.olapGridSummaryField = OlapGridSummaryFieldDefinition.load(loadRecord, this);
      }

      // Consumes the empty closing record written at the end of writeHeader.
      loadRecord.startRecord(112, 1792, 101);
      loadRecord.endRecord();
      if (fieldManagerLogger.isDebugEnabled()) {
         fieldManagerLogger.debug("Set field definitions by the references.");
      }

      this.resolveFieldReferences(references);
      this.logFieldManager(loadLogger);
   }

   /**
    * Remembers a field whose references must be resolved again (its summarized field changed).
    * A field already waiting is not added twice.
    */
   void queueReferenceResolution(FieldDefinition fieldDef) {
      this.pendingReferenceResolutions.add(fieldDef);
   }

   /**
    * Reads one reference in the TSLV field layout (identifier skipped, kind, index) and records it
    * for later resolution. definition holds the owning field, not the target, which is known only
    * by kind and index until resolveFieldReferences runs.
    */
   void readFieldReference(List references, ITslvInputRecordArchive loadRecord, FieldDefinition fieldDef) throws SaveLoadException, ArchiveException {
      loadRecord.skipValue();
      FieldDefinitionType fieldType = FieldDefinitionType.fromCode(loadRecord.readLength());
      int iIndex = loadRecord.loadInt32();
      FieldDefinitionReference newRef = new FieldDefinitionReference();
      if (fieldDef != null) {
         newRef.definition = fieldDef;
      }

      newRef.type = fieldType;
      newRef.index = iIndex;
      references.add(newRef);
   }

   /**
    * Groups consecutive references with the same owner and hands each group to that owner's
    * addDependencyList, e.g. owners [A, A, B] give A a list of two and B a list of one. References
    * of one owner must be adjacent to arrive as one group, and a null owner throws
    * NullPointerException.
    */
   void resolveFieldReferences(List references) throws SaveLoadException, ArchiveException {
      List thisImplicit = new ArrayList();
      int nRefs = references.size();

      FieldDefinitionReference ref;
      FieldDefinition fd;
      // consecutive references of the same owning field are handed over together
      for(int i = 0; i < nRefs; ++i) {
         ref = (FieldDefinitionReference)references.get(i);
         fd = ref.definition;
         if (fd == null) {
            throw new NullPointerException();
         }

         thisImplicit.add(ref);
         if (i == nRefs - 1 || fd != ((FieldDefinitionReference)references.get(i + 1)).definition) {
            FieldDefinition fdParam = ((FieldDefinitionReference)thisImplicit.get(0)).definition;
            ValueType oldType = fdParam.getValueType();
            fdParam.addDependencyList(thisImplicit);
            // A percentage summary that was currency-typed is set back to currency when adding its
            // dependencies changed its value type.
            if (fdParam.getValueType() != oldType && fdParam.isSummaryField() && ((SummaryFieldDefinitionBase)fdParam).isPercentage() && oldType == ValueType.currencyType) {
               fdParam.setValueType(oldType);
            }

            thisImplicit.clear();
         }
      }

   }

   /**
    * Runs after loading: each summary resolves its links first, then each running total binds its
    * conditions; j first counts summaries and is then reused as the running-total count.
    */
   void finishLoad() {
      int nSummaries = this.getSummaryFieldCount();

      int j;
      for(j = 0; j < nSummaries; ++j) {
         this.getSummaryFieldAt(j).resolveLinks();
      }

      j = this.getRunningTotalFieldCount();

      for(int j1 = 0; j1 < j; ++j1) {
         this.getRunningTotalField(j1).bindConditions();
      }

   }

   void onFinished() {
   }

   void addBackPropagationSummaryField(SummaryFieldDefinition sfd) {
      this.backPropagationSummaryFields.add(sfd);
   }

   /**
    * Clears only the backPropagationSummaryFields list, and the main summary list is left
    * untouched.
    */
   void clearSummaryFields() {
      this.backPropagationSummaryFields.clear();
   }

   /**
    * Parameters whose field id equals the database field's full name exactly, case included, get
    * an empty id; all others are untouched.
    */
   public void clearParameterValues(IDatabaseField dbFieldToDelete) {
      int nParamFields = this.parameterFields.size();
      if (nParamFields == 0) {
         return;
      }

      for(int i = 0; i < nParamFields; ++i) {
         ParameterFieldDefinition paramField = (ParameterFieldDefinition)this.parameterFields.get(i);
         String sFieldId = paramField.getFieldIdOrEmpty();
         if (sFieldId.equals(dbFieldToDelete.getFullName())) {
            paramField.setFieldId("");
         }
      }

   }

   /**
    * Does nothing when no definition exists for the field. Report objects and cross tabs using it
    * go first, then parameter ids, then dependents are told of the removal while the definition is
    * still registered, and only then is it taken out and reset.
    */
   public void dropDatabaseField(IDatabaseField dbField) {
      DatabaseFieldDefinition dbFieldToDelete = this.getDatabaseField(dbField, false);
      if (dbFieldToDelete == null) {
         return;
      }

      this.reportDefinition.removeObjectsUsing(dbFieldToDelete);
      this.reportDefinition.removeCrossTabsUsing(dbFieldToDelete);
      this.clearParameterValues(dbField);
      dbFieldToDelete.notifyDependentsOfType(ChangeType.FIELD_REMOVED);
      this.removeDatabaseField(dbFieldToDelete);
   }

   /**
    * Retargets the existing definition of dbNewOrPrevious to dbField in place, so objects holding
    * that definition keep it. The new-side type and size come from the current definition found by
    * full name, or from dbNewOrPrevious when none is found; the previous side comes from dbField.
    * All four values are captured before the retarget.
    */
   public void replaceDatabaseField(IDatabaseField dbNewOrPrevious, IDatabaseField dbField, boolean fDesignerInitiated) {
      DatabaseFieldDefinition dbFieldCurrent = this.findDatabaseField(dbNewOrPrevious.getFullName());
      ValueType valueTypeNew;
      int fieldSizeNew;
      if (dbFieldCurrent == null) {
         valueTypeNew = dbNewOrPrevious.getValueType();
         fieldSizeNew = dbNewOrPrevious.getFieldSize();
      } else {
         valueTypeNew = dbFieldCurrent.getValueType();
         fieldSizeNew = dbFieldCurrent.getSize();
      }

      ValueType valueTypePrev = dbField.getValueType();
      int fieldSizePrev = dbField.getFieldSize();
      // A separate definition built from dbNewOrPrevious supplies the old formula identifier for
      // replaceFieldReferences below.
      DatabaseFieldDefinition dbFieldDefNew = new DatabaseFieldDefinition(this, this.dataInterface, dbNewOrPrevious);
      dbFieldDefNew.initialize();
      DatabaseFieldDefinition dbFieldDefPrev = this.getDatabaseField(dbNewOrPrevious, false);
      if (dbFieldDefPrev == null) {
         return;
      }

      // Only designer-initiated replacements rename references in the report definition to
      // dbField's name.
      if (fDesignerInitiated) {
         this.reportDefinition.renameDatabaseFieldReferences(dbFieldDefPrev, dbField.getName());
      }

      // The old key must be removed before setDatabaseField changes the identifier; clearing the
      // cached text makes the identifier be recomputed for the new key.
      String sDbFieldName = dbFieldDefPrev.getFormulaIdentifier().toLowerCase();
      this.databaseFieldsByName.remove(sDbFieldName);
      dbFieldDefPrev.setDatabaseField(dbField);
      dbFieldDefPrev.clearCachedFormulaText();
      String sNewDbFieldName = dbFieldDefPrev.getFormulaIdentifier().toLowerCase();
      this.databaseFieldsByName.put(sNewDbFieldName, dbFieldDefPrev);
      ReportDocument reportDocument = this.reportDefinition.getReportDocument();
      reportDocument.getDataSourceManager().refreshDatabaseField(dbNewOrPrevious);
      // References written with the old identifier are rewritten to the retargeted definition;
      // database mode compares formula identifiers.
      this.replaceFieldReferences(dbFieldDefNew, dbFieldDefPrev, true, false, false, false);
      // At most one notification is sent and a type change wins over a size change; e.g. equal
      // types with sizes 20 (new side) and 40 (dbField) send DATA_SIZE_CHANGED carrying 20.
      if (valueTypeNew != valueTypePrev) {
         dbFieldDefPrev.notifyDependents(ChangeType.VALUE_TYPE_CHANGED, valueTypeNew);
      } else if (fieldSizeNew != fieldSizePrev) {
         dbFieldDefPrev.notifyDependents(ChangeType.DATA_SIZE_CHANGED, new ChangeDataSize(fieldSizeNew));
      }

   }

   /**
    * Creates a parameter field for each data-source parameter with no field of that name; existing
    * ones are left alone. The default value, if any, becomes the only pick value.
    */
   private void addPromptParameters(List dbParams, ParameterType paramType) throws InvalidArgumentException {
      for(int i = 0; i < dbParams.size(); ++i) {
         IParameter iparam = (IParameter)dbParams.get(i);
         ParameterFieldDefinition pfd = this.getParameterFieldByName(iparam.getName());
         if (pfd == null) {
            PromptValueDataList pickValues = new PromptValueDataList(iparam.getValueType());
            if (iparam.getDefaultValue() != null) {
               pickValues.addValue(iparam.getDefaultValue(), "");
            }

            PromptValueEntry pickRows = PromptValueEntry.create(pickValues);
            ParameterValueFilterInfo reportPrompting;
            // The value type code selects the range filter: currency, date, time, integer and
            // date-time ranges, an empty filter for code 8, and a number range for any other
            // numeric type. A non-numeric type with another code is skipped entirely, so no field
            // is created for it.
            switch (iparam.getValueType().getCode()) {
               case 7:
                  reportPrompting = ParameterValueFilterInfo.forCurrencyRange((CurrencyValue)null, (CurrencyValue)null);
                  break;
               case 8:
                  reportPrompting = ParameterValueFilterInfo.empty();
                  break;
               case 9:
                  reportPrompting = ParameterValueFilterInfo.forDateRange((DateValue)null, (DateValue)null);
                  break;
               case 10:
                  reportPrompting = ParameterValueFilterInfo.forTimeRange((TimeValue)null, (TimeValue)null);
                  break;
               case 11:
                  reportPrompting = ParameterValueFilterInfo.forIntegerRange((NumberValue)null, (NumberValue)null);
                  break;
               case 12:
               case 13:
               case 14:
               default:
                  if (!iparam.getValueType().isNumeric()) {
                     continue;
                  }

                  reportPrompting = ParameterValueFilterInfo.forNumberRange(null, null);
                  break;
               case 15:
                  reportPrompting = ParameterValueFilterInfo.forDateTimeRange((DateTimeValue)null, (DateTimeValue)null);
            }

            // The third flag is the negation of allowsRanges and the fourth is allowsRanges
            // itself; the field is never shown on the viewer panel.
            ParameterFieldState attrs = ParameterFieldState.createFull(false, iparam.allowsMultipleValues(), !iparam.allowsRanges(), iparam.allowsRanges(), false, ShowOnViewerPanelType.DO_NOT_SHOW, reportPrompting);

            try {
               ParameterFieldDefinition newPfd = this.addParameterField(iparam.getName(), iparam.getDescription(), false, pickRows, attrs);
               newPfd.setParameterType(paramType);
               newPfd.setNullable(iparam.isNullable());
            } catch (CRPromptingException e) {
               assert false : e.getLocalizedMessage();
            }
         }
      }

   }

   /**
    * First re-reads every parameter backed by a table or connection, then adds fields for
    * data-source parameters not yet present. Iterating from the end keeps later indices valid when
    * a parameter is removed, since only already-visited entries shift.
    */
   public void refreshParameters(boolean fRefreshPickRows) {
      ReportDocument reportDocument = this.getReportDefinition().getReportDocument();
      int nPfds = this.parameterFields.size();
      if (nPfds > 0) {
         List dbParams = new ArrayList();

         for(int i = nPfds - 1; i >= 0; --i) {
            ParameterFieldDefinition paramFd = (ParameterFieldDefinition)this.parameterFields.get(i);
            if (paramFd.getParameterType() == ParameterType.DB_TABLE || paramFd.getParameterType() == ParameterType.DB_CONNECTION) {
               dbParams.clear();

               try {
                  if (paramFd.getParameterType() == ParameterType.DB_TABLE) {
                     this.dataInterface.collectParameters(paramFd.getPromptTextValue(), dbParams, true);
                  } else if (paramFd.getParameterType() == ParameterType.DB_CONNECTION) {
                     this.dataInterface.collectConnectionParameters(paramFd.getPromptTextValue(), dbParams);
                  }
               } catch (QueryEngineException e) {
                  // A QueryEngineException leaves this parameter as it is and moves on to the next
                  // one.
                  continue;
               }

               // The first returned parameter supplies prompt, range and multi-value settings, a
               // fresh pick list with its default, nullability and value type. No result means the
               // parameter is gone: dependents are notified, it is removed and the document is
               // marked modified.
               if (dbParams.size() > 0) {
                  IParameter dbParam = (IParameter)dbParams.get(0);
                  paramFd.setPromptName(dbParam.getDescription());
                  paramFd.setAllowRangeValues(dbParam.allowsRanges());
                  paramFd.setAllowMultipleValues(dbParam.allowsMultipleValues());
                  paramFd.clearPickRows();
                  if (dbParam.getDefaultValue() != null) {
                     paramFd.addPickRowDefault(dbParam.getDefaultValue(), "");
                  }

                  paramFd.setNullable(dbParam.isNullable());
                  paramFd.applyValueType(dbParam.getValueType());
               } else {
                  paramFd.notifyDependentsOfType(ChangeType.FIELD_REMOVED);
                  this.removeParameterField(paramFd);
                  reportDocument.setModifiedFlag(true);
               }
            }
         }
      }

      // Table parameters are added first, then the list is refilled with every connection's
      // parameters; query and argument errors surface only through assertions.
      try {
         List dbParams = this.dataInterface.getAllParameters(true);
         this.addPromptParameters(dbParams, ParameterType.DB_TABLE);
         dbParams.clear();

         for (IConnection connection : (List<IConnection>)this.dataInterface.getConnections()) {
            dbParams.addAll(connection.getParameters());
         }

         this.addPromptParameters(dbParams, ParameterType.DB_CONNECTION);
      } catch (QueryEngineException e) {
         assert false : e.getLocalizedMessage();
      } catch (InvalidArgumentException e) {
         assert false : e.getLocalizedMessage();
      }

   }

   /**
    * Validates the name first, which may throw; no existing field is looked up, so each call
    * appends a new one.
    */
   public CustomFunctionFieldDefinition addCustomFunctionField(String name) throws ReportModificationException {
      validateCustomFunctionName(name);
      CustomFunctionFieldDefinition cfField = new CustomFunctionFieldDefinition(this, name);
      this.customFunctionFields.add(cfField);
      return cfField;
   }

   /**
    * Format formulas must go through addFormatFormulaField. Only report formulas reuse an existing
    * field of the same name, and every other type always creates a new one.
    */
   public FormulaFieldDefinition addFormulaField(String formulaName, FormulaType formulaType) {
      CrystalAssert.assertTrue(formulaType != FormulaType.formatFormula);
      if (formulaType == FormulaType.reportFormula) {
         FormulaFieldDefinition existingField = this.getFormulaFieldByName(formulaName);
         if (existingField != null) {
            return existingField;
         }
      }

      FormulaFieldDefinition ffd;
      // Group sort order and top-N value formulas get the conditional subclass; every other type
      // gets the plain formula definition.
      if (formulaType != FormulaType.groupSortOrderFormula && formulaType != FormulaType.topNValueFormula) {
         ffd = new FormulaFieldDefinition(this, formulaName, formulaType);
      } else {
         ffd = new ConditionalGroupSortFormulaFieldDefinition(this, formulaName, formulaType);
      }

      this.registerFormulaField(ffd);
      return ffd;
   }

   public FormatFormulaFieldDefinition addFormatFormulaField(String formulaName, FormatFormulaNameIndex formatIndex, FieldDefinition observedField, ReportObject reportObject) {
      FormatFormulaFieldDefinition ffd = new FormatFormulaFieldDefinition(this, formulaName, formatIndex, observedField, reportObject);
      this.registerFormulaField(ffd);
      return ffd;
   }

   public GridFormulaFieldDefinition addGridFormulaField(String name, FormulaType formulaType, CrossTabObject crossTabObject) {
      GridFormulaFieldDefinition ffd = new GridFormulaFieldDefinition(this, name, formulaType, crossTabObject);
      this.registerFormulaField(ffd);
      return ffd;
   }

   public CrossTabGridFormulaFieldDefinition addCrossTabGridFormulaField(String name, FormulaType formulaType, CrossTabObject crossTabObject, CalculatedMemberDefinition calculatedMember) {
      CrossTabGridFormulaFieldDefinition ctffd = new CrossTabGridFormulaFieldDefinition(this, name, formulaType, crossTabObject, calculatedMember);
      this.registerFormulaField(ctffd);
      return ctffd;
   }

   public FlashGridFormulaFieldDefinition addFlashGridFormulaField(String name, FormulaType formulaType, CrossTabObject crossTabObject, FlashDataBinding binding) {
      FlashGridFormulaFieldDefinition ffgffd = new FlashGridFormulaFieldDefinition(this, name, formulaType, crossTabObject, binding);
      this.registerFormulaField(ffgffd);
      return ffgffd;
   }

   /**
    * Appends to the list and, when the optional name map exists, keys it by the lowercase base
    * name.
    */
   private void registerFormulaField(FormulaFieldDefinition ffd) {
      this.formulaFields.add(ffd);
      if (this.formulaFieldsByName != null) {
         this.formulaFieldsByName.put(ffd.getBaseName().toLowerCase(), ffd);
      }

   }

   /**
    * Reuses the field found under the same handle; only a miss creates and appends a new one.
    */
   public SQLExpressionFieldDefinition addSqlExpressionField(String sSqlExpressionHandle) {
      Object newField = null;
      SQLExpressionFieldDefinition sefd = this.findSQLExpressionField(sSqlExpressionHandle);
      if (sefd != null) {
         return sefd;
      } else {
         sefd = new SQLExpressionFieldDefinition(this, sSqlExpressionHandle);
         this.sqlExpressionFields.add(sefd);
         return sefd;
      }
   }

   /**
    * Returns the field already found under the prompt name, ignoring the other arguments; only a
    * miss creates and appends one.
    */
   public ParameterFieldDefinition addParameterField(String promptName, String description, boolean multiValued, UUID promptID, UUID prototypeParamID, ShowOnViewerPanelType showOnViewerPanel) throws CRPromptingException {
      ParameterFieldDefinition paramField = this.findParameterField(promptName);
      if (paramField != null) {
         return paramField;
      } else {
         paramField = new ParameterFieldDefinition(this, promptName, description, multiValued, promptID, prototypeParamID, showOnViewerPanel);
         this.parameterFields.add(paramField);
         return paramField;
      }
   }

   /**
    * Always creates and appends, even when a field with that name exists; addPromptParameters
    * checks by name before calling.
    */
   public ParameterFieldDefinition addParameterField(String promptName, String description, boolean multiValued, PromptValueEntry pickRows, ParameterFieldState attributes) throws CRPromptingException {
      ParameterFieldDefinition paramField = new ParameterFieldDefinition(this, promptName, description, multiValued, false, attributes, pickRows);
      this.parameterFields.add(paramField);
      return paramField;
   }

   /**
    * Updates an existing field of that name in place, or creates a REPORT-type parameter. On the
    * update path fEditable and showOnViewerPanel are not applied, and the value-count option is
    * set only when the field is hidden from the viewer panel.
    */
   public ParameterFieldDefinition addOrUpdateParameterField(String name, ValueType valueType, String promptName, List pickRows, boolean fEditable, String sFieldId, boolean multiValued, boolean multiValuedDiscrete, boolean allowNullValue, boolean allowRangeValues, boolean isRangeValued, boolean hiddenFromViewerSelectionPanel, int maximumNumberOfValues, boolean allowEditOnlyOrUseReportPickListFlag, NumericValue minNumericValue, NumericValue maxNumericValue, String editMask, DateValue minDate, DateValue maxDate, TimeValue minTime, TimeValue maxTime, DateTimeValue minDateTime, DateTimeValue maxDateTime, List pickValueDescriptions, boolean fForceUseAllNewFields, SortMethod ePickValueSortMethod, boolean fPickValueSortAscending, ShowOnViewerPanelType showOnViewerPanel) {
      CrystalAssert.assertTrue(name.length() > 0);
      Object paramField = null;
      boolean fForceUseAllNewFields3 = fForceUseAllNewFields;
      SortMethod ePickValueSortMethod3 = ePickValueSortMethod;
      boolean fPickValueSortAscending3 = fPickValueSortAscending;
      List pickRows3 = pickRows;
      List pickValueDescriptions3 = pickValueDescriptions;
      ParameterFieldDefinition paramField3 = this.findParameterField(name);
      if (paramField3 != null) {
         paramField3.setPromptName(promptName);
         paramField3.applyValueType(valueType);
         paramField3.setPickColumnHidden(fForceUseAllNewFields3);
         paramField3.applySortOptions(ePickValueSortMethod3, fPickValueSortAscending3, false);
         // Pick rows are rebuilt from scratch; each value is paired with the description at the
         // same index, so pickValueDescriptions needs at least as many entries as pickRows.
         paramField3.clearPickRows();
         if (pickRows3 != null) {
            CrystalAssert.assertTrue(pickValueDescriptions3 != null);
            int nRows = pickRows3.size();

            for(int i = 0; i < nRows; ++i) {
               paramField3.addPickRowDefault((CrystalValue)pickRows3.get(i), (String)pickValueDescriptions3.get(i));
            }
         }

         paramField3.setMinNumeric(minNumericValue);
         paramField3.setMaxNumeric(maxNumericValue);
         paramField3.setEditMask(editMask);
         paramField3.setMinDate(minDate);
         paramField3.setMaxDate(maxDate);
         paramField3.setMinTime(minTime);
         paramField3.setMaxTime(maxTime);
         paramField3.setMinDateTime(minDateTime);
         paramField3.setMaxDateTime(maxDateTime);
         paramField3.setHiddenFromViewer(hiddenFromViewerSelectionPanel);
         paramField3.setDiscreteFlagValue(allowEditOnlyOrUseReportPickListFlag);
         paramField3.setFieldId(sFieldId);
         paramField3.setAllowMultipleFlag(multiValued);
         paramField3.setAllowMultipleValues(multiValuedDiscrete);
         paramField3.setRequired(allowNullValue);
         paramField3.setAllowRangeValues(allowRangeValues);
         paramField3.setHasRange(isRangeValued);
         if (hiddenFromViewerSelectionPanel) {
            paramField3.setValueCountOption(maximumNumberOfValues);
         }

         paramField = paramField3;
      } else {
         paramField = new ParameterFieldDefinition(this, name, valueType, promptName, pickRows3, fEditable, sFieldId, multiValued, multiValuedDiscrete, allowNullValue, allowRangeValues, isRangeValued, hiddenFromViewerSelectionPanel, maximumNumberOfValues, allowEditOnlyOrUseReportPickListFlag, minNumericValue, maxNumericValue, editMask, minDate, maxDate, minTime, maxTime, minDateTime, maxDateTime, ParameterType.REPORT, false, pickValueDescriptions3, fForceUseAllNewFields3, ePickValueSortMethod3, fPickValueSortAscending3, showOnViewerPanel);
         this.parameterFields.add(paramField);
      }

      return (ParameterFieldDefinition)paramField;
   }

   /**
    * Returns an existing running total of that name unchanged; otherwise creates and appends one
    * from the arguments.
    */
   public RunningTotalFieldDefinition addRunningTotalField(String runningTotalName, FieldDefinition firstField, SummaryOperation summaryOperation, FieldDefinition secondField, int percentCount, RunningTotalCondition condition, RunningTotalCondition resetCondition) {
      Object runningTotalField = null;
      RunningTotalFieldDefinition runningTotalField3 = this.findRunningTotalField(runningTotalName);
      if (runningTotalField3 == null) {
         runningTotalField3 = new RunningTotalFieldDefinition(this, firstField, summaryOperation, secondField, percentCount, runningTotalName, condition, resetCondition);
         this.runningTotalFields.add(runningTotalField3);
      }

      return runningTotalField3;
   }

   /**
    * Reads one definition in the per-kind record layout, creating or reusing the matching field.
    * The reads in each case must follow the writer's order exactly, because each read consumes the
    * next stored value. Unsupported kinds assert and return null.
    */
   public FieldDefinition loadFieldDefinition(IInputArchive loadRecord, Section sectionForFieldDefinition) throws SaveLoadException, ArchiveException {
      Object fieldDef = null;
      FieldDefinitionType rawFieldType = FieldDefinitionType.fromCode(loadRecord.readLength());
      switch (rawFieldType.getCode()) {
         case 0: {
            // Table name comes first, then field name; the pair is resolved through
            // getDatabaseFieldByTableName and a miss is wrapped in SaveLoadException.
            String tableName = loadRecord.loadString();
            String fieldName = loadRecord.loadString();
            DatabaseFieldDefinition dbFieldDef = null;

            try {
               dbFieldDef = this.getDatabaseFieldByTableName(fieldName, tableName);
            } catch (FieldNotFoundException e) {
               throw new SaveLoadException(e);
            }

            fieldDef = dbFieldDef;
            break;
         }
         case 1: {
            String name = loadRecord.loadString();
            String formulaText = loadRecord.loadString();
            FormulaInfo.Syntax formulaSyntax = FormulaInfo.Syntax.fromInt(loadRecord.readLength());
            FormulaType formulaType = FormulaType.ofCode(loadRecord.readLength());
            // A stored length value is read and discarded only to keep the position.
            loadRecord.readLength();
            boolean usesAlerts = loadRecord.loadBoolean();
            boolean sideEffectsOnSharedVariables = loadRecord.loadBoolean();
            CrystalAssert.assertTrue(formulaType.getCode() >= 0);
            CrystalAssert.assertTrue(formulaType.getCode() <= 17);
            // These six types always produce a new field; other types reuse a formula of the same
            // name, and a reused field keeps its current text, syntax and flags.
            if (formulaType != FormulaType.valueGridFormula && formulaType != FormulaType.groupNameFormula && formulaType != FormulaType.runningTotalConditionFormula && formulaType != FormulaType.formatFormula && formulaType != FormulaType.alertConditionFormula && formulaType != FormulaType.alertMessageFormula) {
               fieldDef = this.getFormulaFieldByName(name);
            } else {
               fieldDef = null;
            }

            if (fieldDef == null) {
               // Format formulas are created without a format index, observed field or object;
               // other types go through addFormulaField.
               FormulaFieldDefinition ffd = formulaType == FormulaType.formatFormula ? this.addFormatFormulaField(name, (FormatFormulaNameIndex)null, (FieldDefinition)null, (ReportObject)null) : this.addFormulaField(name, formulaType);
               ffd.setFormulaText(formulaText, formulaSyntax);
               ffd.setUsesAlerts(usesAlerts);
               ffd.setSideEffectsOnSharedVariables(sideEffectsOnSharedVariables);
               fieldDef = ffd;
            }
            break;
         }
         case 2: {
            // Summaries need the section whose area pair they belong to; the first field's nested
            // record is read with the same section and the second field with none.
            CrystalAssert.assertTrue(sectionForFieldDefinition != null);
            AreaPair areaPair = sectionForFieldDefinition.getAreaPair();
            int nLevelNominal = areaPair.getLevel();
            SummaryOperation summaryOperation = SummaryOperation.fromCode(loadRecord.readLength());
            FieldDefinition firstField = this.loadFieldDefinition(loadRecord, sectionForFieldDefinition);
            boolean fPercentOf = loadRecord.loadBoolean();
            FieldDefinition secondField = null;
            int percentCount = 0;
            if (fPercentOf) {
               secondField = this.loadFieldDefinition(loadRecord, (Section)null);
            }

            int percentBase = loadRecord.loadInt32();
            HierarchicalSummaryType summaryhier = HierarchicalSummaryType.fromValue(loadRecord.readLength());
            boolean fOnChange = loadRecord.loadBoolean();
            if (fOnChange) {
               percentCount = loadRecord.loadInt32();
               // The change count is clamped below the section's level, e.g. level 3 with a stored
               // 5 becomes 2, and level 0 gives 0.
               if (percentCount >= nLevelNominal) {
                  percentCount = Math.max(0, nLevelNominal - 1);
               }
            }

            // The stored base goes to createSummaryField and the clamped count, 0 when the change
            // flag is false, is set afterwards as the percent base; the section's area pair fills
            // both area arguments.
            SummaryFieldDefinition sfd = this.createSummaryField(summaryOperation, fOnChange, percentBase, firstField, secondField, areaPair, areaPair);
            sfd.setHierarchicalType(summaryhier);
            sfd.setPercentBase(percentCount);
            fieldDef = sfd;
            break;
         }
         case 3: {
            // Resolves the special variable from its stored type code.
            SpecialVarFieldType sfdt = SpecialVarFieldType.fromTypeCode(loadRecord.readLength());
            fieldDef = this.getSpecialVarField(sfdt);
            break;
         }
         case 4: {
            // Group type and level select the existing group-name field or create one.
            GroupType groupType = GroupType.fromInt(loadRecord.readLength());
            int groupLevel = loadRecord.loadInt32();
            this.getReportDefinition().getGroupCount();
            fieldDef = this.getOrCreateGroupNameField(groupType, groupLevel);
            break;
         }
         case 5: {
            String name = loadRecord.loadString();
            // The record size is read only to advance the position.
            int pickRowSpecificRecordSize = loadRecord.loadInt32();
            String promptName = loadRecord.loadString();
            boolean fEditable = loadRecord.loadBoolean();
            String editableId = loadRecord.loadString();
            ValueType valueType = ValueType.forCode(loadRecord.readLength());
            int nPickRows = loadRecord.loadInt32();
            List pickRows = new ArrayList();

            for(int i = 0; i < nPickRows; ++i) {
               pickRows.add(FieldDefinition.readValue(loadRecord, valueType, true));
            }

            boolean multiValued = loadRecord.loadBoolean();
            NumericValue maxValue = null;
            // The maximum comes before the minimum; each bound is present only when its flag is
            // true, and a currency parameter builds it as a currency value.
            if (loadRecord.loadBoolean()) {
               if (valueType == ValueType.currencyType) {
                  maxValue = CurrencyValue.fromDouble(loadRecord.loadDouble());
               } else {
                  maxValue = NumberValue.fromDouble(loadRecord.loadDouble());
               }
            }

            NumericValue minValue = null;
            if (loadRecord.loadBoolean()) {
               if (valueType == ValueType.currencyType) {
                  minValue = CurrencyValue.fromDouble(loadRecord.loadDouble());
               } else {
                  minValue = NumberValue.fromDouble(loadRecord.loadDouble());
               }
            }

            String editMask = loadRecord.loadString();
            // Date and time bounds are stored as integers; each date-time bound is a date integer
            // followed by a time integer.
            DateValue minDate = DateValue.fromCRDate(loadRecord.loadInt32());
            DateValue maxDate = DateValue.fromCRDate(loadRecord.loadInt32());
            TimeValue minTime = TimeValue.fromCRTime(loadRecord.loadInt32());
            TimeValue maxTime = TimeValue.fromCRTime(loadRecord.loadInt32());
            DateTimeValue minDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(loadRecord.loadInt32()), TimeValue.fromCRTime(loadRecord.loadInt32()));
            DateTimeValue maxDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(loadRecord.loadInt32()), TimeValue.fromCRTime(loadRecord.loadInt32()));
            ParameterType medParamType = ParameterType.fromCode(loadRecord.readLength());
            // The obsolete query parameter type loads as the current database table type.
            if (medParamType == ParameterType.QUERY_OBSOLETE) {
               medParamType = ParameterType.DB_TABLE;
            }

            boolean nullable = loadRecord.loadBoolean();
            boolean multiValuedDiscrete = loadRecord.loadBoolean();
            boolean allowNullValue = loadRecord.loadBoolean();
            boolean allowRangeValues = loadRecord.loadBoolean();
            boolean isRangeValued = loadRecord.loadBoolean();
            boolean hiddenFromViewerSelectionPanel = loadRecord.loadBoolean();
            int maximumNumberOfValues = loadRecord.loadInt32();
            boolean allowEditOnlyOrUseReportPickListFlag = loadRecord.loadBoolean();
            String promptText = loadRecord.loadString();
            VendorType medVendorType = VendorType.fromCode(loadRecord.readLength());
            boolean fForceUseAllNewFields = loadRecord.loadBoolean();
            SortMethod ePickValueSortMethod = SortMethod.fromCode(loadRecord.readLength());
            boolean fPickValueSortAscending = loadRecord.loadBoolean();
            List pickValueDescriptions = new ArrayList();

            // One description per pick row in the same order, so addOrUpdateParameterField can
            // pair them by index.
            for(int j = 0; j < nPickRows; ++j) {
               pickValueDescriptions.add(loadRecord.loadString());
            }

            // The viewer-panel code is the last argument, and Java evaluates arguments left to
            // right, so it is read after every value above.
            ParameterFieldDefinition paramField = this.addOrUpdateParameterField(name, valueType, promptName, pickRows, fEditable, editableId, multiValued, multiValuedDiscrete, allowNullValue, allowRangeValues, isRangeValued, hiddenFromViewerSelectionPanel, maximumNumberOfValues, allowEditOnlyOrUseReportPickListFlag, minValue, maxValue, editMask, minDate, maxDate, minTime, maxTime, minDateTime, maxDateTime, pickValueDescriptions, fForceUseAllNewFields, ePickValueSortMethod, fPickValueSortAscending, ShowOnViewerPanelType.fromCode(loadRecord.readLength()));
            paramField.setNullable(nullable);
            paramField.setParameterType(medParamType);
            paramField.setPromptText(promptText);
            paramField.setVendorType(medVendorType);
            fieldDef = paramField;
            break;
         }
         // Running total layout: operation, first field, percent flag with optional second field,
         // integer value, a skipped length and boolean, the name, then the evaluation and reset
         // conditions. An existing running total of that name is returned without the loaded
         // values.
         case 9: {
            Object previousOperation = null;
            SummaryOperation summaryOperation = SummaryOperation.fromCode(loadRecord.readLength());
            FieldDefinition firstField = null;
            firstField = this.loadFieldDefinition(loadRecord, (Section)null);
            boolean fPercentOf = loadRecord.loadBoolean();
            FieldDefinition secondField = null;
            if (fPercentOf) {
               secondField = this.loadFieldDefinition(loadRecord, (Section)null);
            }

            int iValue = loadRecord.loadInt32();
            loadRecord.readLength();
            loadRecord.loadBoolean();
            String runningTotalName = loadRecord.loadString();
            RunningTotalCondition condition = new RunningTotalCondition();
            RunningTotalCondition resetCondition = new RunningTotalCondition();
            condition.loadFrom(loadRecord, this);
            resetCondition.loadFrom(loadRecord, this);
            fieldDef = this.addRunningTotalField(runningTotalName, firstField, summaryOperation, secondField, iValue, condition, resetCondition);
            break;
         }
         case 11:
            CrystalAssert.assertTrue(false);
            break;
         default:
            CrystalAssert.assertTrue(false);
      }

      return (FieldDefinition)fieldDef;
   }

   /**
    * Custom function fields are excluded by the assertion. References of the given kind are
    * renamed in the three report-level formulas and in every formula field before the name maps
    * are updated and the report definition renames its remaining references.
    */
   public void renameField(String sOldName, String sNewName, FieldDefinitionType fieldType) {
      CrystalAssert.assertTrue(fieldType.getCode() != 11);
      this.reportDefinition.getRecordSelectionFormula().replaceReferencesOfType(sOldName, sNewName, fieldType);
      this.reportDefinition.getRecordSearchFormula().replaceReferencesOfType(sOldName, sNewName, fieldType);
      this.reportDefinition.getGroupSearchFormula().replaceReferencesOfType(sOldName, sNewName, fieldType);

      int i;
      for(i = 0; i < this.formulaFields.size(); ++i) {
         ((FormulaFieldDefinitionBase)this.formulaFields.get(i)).replaceReferencesOfType(sOldName, sNewName, fieldType);
      }

      if (fieldType.getCode() == 0) {
         for(i = 0; i < this.databaseFields.size(); ++i) {
            DatabaseFieldDefinition dfd = (DatabaseFieldDefinition)this.databaseFields.get(i);
            // Every database definition whose field name matches is renamed, whatever its table;
            // its key is removed before the rename and re-added from the recomputed identifier.
            if (sOldName.equals(dfd.getFieldName())) {
               String sOldDfdName = dfd.getFormulaIdentifier().toLowerCase();
               this.databaseFieldsByName.remove(sOldDfdName);
               dfd.setFieldName(sNewName);
               dfd.clearCachedFormulaText();
               String sNewDfdName = dfd.getFormulaIdentifier().toLowerCase();
               this.databaseFieldsByName.put(sNewDfdName, dfd);
            }
         }
      } else if (fieldType.getCode() == 1 && this.formulaFieldsByName != null) {
         // Formula keys here carry the '@' prefix, e.g. renaming "Total" to "Sum" moves the entry
         // from "@total" to "@sum".
         String sOldFormulaName = "@" + sOldName.toLowerCase();
         FormulaFieldDefinitionBase ffd = (FormulaFieldDefinitionBase)this.formulaFieldsByName.get(sOldFormulaName);
         if (ffd != null) {
            this.formulaFieldsByName.remove(sOldFormulaName);
            this.formulaFieldsByName.put("@" + sNewName.toLowerCase(), ffd);
         }
      }

      this.reportDefinition.renameFieldReferences(sOldName, sNewName, fieldType);
   }

   /**
    * Database fields are matched by formula identifier with the cached-name flag set, other kinds
    * by base name. The three report formulas, each formula field and the format flags are updated;
    * template text fields are renamed by base name only when requested.
    */
   void replaceFieldReferences(FieldDefinition oldField, FieldDefinition newField, boolean bOldFieldIsDatabase, boolean fPlaceholders, boolean fOldFieldHasNewName, boolean fRenameInTemplateFields) {
      boolean fUseCachedFormulaName = false;
      String sOldFieldBaseName = oldField.getBaseName();
      String sNewFieldBaseName = newField.getBaseName();
      String sOldFieldFormulaName = oldField.getFormulaIdentifier();
      String sNewFieldFormulaName = newField.getFormulaIdentifier();
      String sOldName;
      String sNewName;
      if (bOldFieldIsDatabase) {
         sOldName = sOldFieldFormulaName;
         sNewName = sNewFieldFormulaName;
         fUseCachedFormulaName = true;
      } else {
         sOldName = sOldFieldBaseName;
         sNewName = sNewFieldBaseName;
      }

      this.reportDefinition.getRecordSelectionFormula().replaceReferences(sOldName, sNewName, bOldFieldIsDatabase, fPlaceholders, fOldFieldHasNewName, fUseCachedFormulaName);
      this.reportDefinition.getRecordSearchFormula().replaceReferences(sOldName, sNewName, bOldFieldIsDatabase, fPlaceholders, fOldFieldHasNewName, fUseCachedFormulaName);
      this.reportDefinition.getGroupSearchFormula().replaceReferences(sOldName, sNewName, bOldFieldIsDatabase, fPlaceholders, fOldFieldHasNewName, fUseCachedFormulaName);

      for(int i = 0; i < this.formulaFields.size(); ++i) {
         ((FormulaFieldDefinitionBase)this.formulaFields.get(i)).replaceReferences(sOldName, sNewName, bOldFieldIsDatabase, fPlaceholders, fOldFieldHasNewName, fUseCachedFormulaName);
      }

      this.reportDefinition.updateFormatFlags(sOldName, sNewName, bOldFieldIsDatabase, fPlaceholders, fOldFieldHasNewName, fUseCachedFormulaName);
      if (fRenameInTemplateFields) {
         this.reportDefinition.renameTextFieldReferences(sOldFieldBaseName, sNewFieldBaseName, bOldFieldIsDatabase);
      }

   }

   /**
    * Creates the field on first call, so any later save writes it; getFieldByType also calls this
    * for kind 8.
    */
   public OlapGridSummaryFieldDefinition getOlapGridSummaryField() {
      if (this.olapGridSummaryField == null) {
         this.olapGridSummaryField = new OlapGridSummaryFieldDefinition(this);
      }

      return this.olapGridSummaryField;
   }

   /**
    * Null is ignored; a client registered twice is held twice and removeClient removes one entry.
    */
   public void registerClient(IFieldManagerClient client) {
      if (client != null) {
         this.fieldManagerClients.add(client);
      }

   }

   public void removeClient(IFieldManagerClient client) {
      if (client != null) {
         this.fieldManagerClients.remove(client);
      }

   }

   /**
    * Checks the lists in turn; the grid summary field is held outside any list and so is not
    * matched here.
    */
   public boolean isManagedField(FieldDefinition fd) {
      if (this.databaseFields.contains(fd)) {
         return true;
      } else if (this.formulaFields.contains(fd)) {
         return true;
      } else if (this.customFunctionFields.contains(fd)) {
         return true;
      } else if (this.specialVarFields.contains(fd)) {
         return true;
      } else if (this.summaryFields.contains(fd)) {
         return true;
      } else if (this.groupNameFields.contains(fd)) {
         return true;
      } else if (this.parameterFields.contains(fd)) {
         return true;
      } else if (this.runningTotalFields.contains(fd)) {
         return true;
      } else if (this.sqlExpressionFields.contains(fd)) {
         return true;
      } else if (this.olapDimensionFields.contains(fd)) {
         return true;
      } else {
         return this.olapGenerationFields.contains(fd);
      }
   }

   /**
    * Requests the special variables with type codes 0 through 25, 26 in all, then five named ones.
    */
   private void addStandardSpecialVars() {
      int nMaxStandard = 25;

      int fvf;
      for(fvf = 0; fvf <= nMaxStandard; ++fvf) {
         this.getSpecialVarField(SpecialVarFieldType.fromTypeCode(fvf));
      }

      this.getSpecialVarField(SpecialVarFieldType.InRepeatedGroupHeader);
      this.getSpecialVarField(SpecialVarFieldType.OnFirstRecord);
      this.getSpecialVarField(SpecialVarFieldType.OnLastRecord);
      this.getSpecialVarField(SpecialVarFieldType.DrillDownGroupLevel);
      this.getSpecialVarField(SpecialVarFieldType.HierarchicalIndent);
   }

   static {
      // Loggers are resolved by category name once, when the class loads.
      fieldManagerLogger = Logger.getLogger("com.jalrolor.reports.reportdefinition.fieldmanagerbase");
      loadLogger = Logger.getLogger("com.dranetor.reports.reportloading.saveddata");
      saveLogger = Logger.getLogger("com.jalrolor.reports.reportsaving.saveddata");
   }

   // IFieldManager names for members this class holds under other names.

   public DatabaseFieldDefinition createDatabaseField(String fullName) throws FieldNotFoundException {
      // Resolves through the name cache or the data interface, creating the definition on a miss.
      return this.getDatabaseFieldByName(fullName);
   }

   public FormulaFieldDefinition createFormulaField(String name, FormulaType formulaType) {
      return this.addFormulaField(name, formulaType);
   }

   public FormatFormulaFieldDefinition createFormatFormulaField(String name, FormatFormulaNameIndex index, FieldDefinition inputField, ReportObject obj) {
      return this.addFormatFormulaField(name, index, inputField, obj);
   }

   /**
    * The definition is created when the field has none yet.
    */
   public DatabaseFieldDefinition addDatabaseField(IDatabaseField databaseField, boolean deriveName) {
      return this.getDatabaseField(databaseField, true);
   }

   public GridFormulaFieldDefinition createGridFormulaField(String name, FormulaType formulaType, CrossTabObject obj) {
      return this.addGridFormulaField(name, formulaType, obj);
   }

   public CrossTabGridFormulaFieldDefinition createCrossTabGridFormulaField(String name, FormulaType formulaType, CrossTabObject obj, CalculatedMemberDefinition calculatedMemberDefinition) {
      return this.addCrossTabGridFormulaField(name, formulaType, obj, calculatedMemberDefinition);
   }

   public FlashGridFormulaFieldDefinition createFlashGridFormulaField(String name, FormulaType formulaType, CrossTabObject obj, FlashDataBinding dataBinding) {
      return this.addFlashGridFormulaField(name, formulaType, obj, dataBinding);
   }

   /**
    * Only savable definitions are written with their object.
    */
   boolean shouldSaveDefinition(FieldDefinition fieldDefinition) {
      return fieldDefinition != null && fieldDefinition.isSavable();
   }

   public void writeField(FieldDefinition field, ITslvOutputRecordArchive out) throws SaveLoadException, ArchiveException {
      this.saveFieldDefinition(field, out);
   }

   public int getFormulaFieldCount() {
      return this.formulaFields.size();
   }

   public GroupNameFieldDefinition getGroupNameField(GroupType groupType, int level) {
      // Delegates to getOrCreateGroupNameField, so a missing field is created and added.
      return this.getOrCreateGroupNameField(groupType, level);
   }

   /**
    * The field's type and size are taken again from the database field.
    */
   public void refreshDatabaseField(IDatabaseField databaseField) {
      // Passes the same field as both sides, so the name key stays the same and only type or size
      // notifications can result.
      this.replaceDatabaseField(databaseField, databaseField, false);
   }

   /**
    * Read-only is a switch of the manager as a whole.
    */
   private boolean readOnly = false;

   public void setReadOnly(boolean readOnly) {
      this.readOnly = readOnly;
   }

   public void setFieldManagerClient(IFieldManagerClient client) {
      this.registerClient(client);
   }

   public boolean isFieldInUse(FieldDefinition fd) {
      // Recomputes the referenced set whenever the report does not use the field directly.
      return this.isUsed(fd);
   }

   public void unregisterDatabaseField(IDatabaseField dbField) {
      this.dropDatabaseField(dbField);
   }

   /**
    * A field can be deleted when nothing uses or references it.
    */
   public boolean canDeleteField(FieldDefinition fd) {
      // Shares isUsed with isFieldInUse, so the answer is always its exact negation.
      return !this.isUsed(fd);
   }

   /**
    * The number of groups of the report the fields belong to.
    */
   public int getGroupCount() {
      return this.reportDefinition.getGroupCount();
   }
}
