/*
 * Adapts a data-foundation design to the report-facing IReportDataFoundation interface, keeping
 * the report definition's field manager, its parameters' list-of-values (LOV) fields and the
 * design's table joins in step as tables and fields change. Most members pass straight through to
 * the design; the rest handle unique naming, gathering parameters, connecting tables, removing and
 * renaming tables, and field mapping. Field mapping runs as a pipeline: the used and joined fields
 * of each source table are collected and matched by type against the mapping's targets. They are
 * then relinked in the field manager inside a beginUpdate/endUpdate bracket, after which join
 * links are repointed and joins left empty are dropped. One helper keeps parameter LOV fields in
 * step, and its arguments decide whether it collects, remaps or requalifies them. The adapter
 * keeps only the report definition and design it was created with, and it gives the design the
 * report's context once, at construction.
 */
package com.dranetor.reports.dataengine.dfadapter;

import com.torvevia.lov.ILOVField;
import com.torvevia.lov.ILOVObject;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFMFieldLink;
import com.torvevia.reports.datamodel.IDFMParameterizedTable;
import com.torvevia.reports.datamodel.IDFMSQLCommandTable;
import com.torvevia.reports.datamodel.IDFMSQLExpressionField;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFMTableJoin;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFParameterizedTable;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataEngineResources;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldNotFoundException;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.fieldmapping.FieldMapping;
import com.dranetor.reports.reportdefinition.fieldmapping.FieldMappingException;
import com.dranetor.reports.reportdefinition.fieldmapping.FieldRef;
import com.dranetor.reports.reportdefinition.fieldmapping.TargetFieldRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DFAdapter implements IReportDataFoundation
{

    /**
     * Factory for the adapter; the private constructor rejects a null report definition or a null
     * design with NullPointerException.
     */
    public static DFAdapter create(IReportDefinition reportDefinition, IDFDesign design)
    {
        return new DFAdapter(reportDefinition, design);
    }

    private DFAdapter(IReportDefinition reportDefinition, IDFDesign design)
    {
        if (reportDefinition == null || design == null)
        {
            throw new NullPointerException();
        }
        this.reportDefinition = reportDefinition;
        // The design gets the report's context before it is stored, so it holds that context from
        // the adapter's first use.
        design.setReportContext(reportDefinition.getReportContext());
        this.design = design;
    }

    @Override
    public IDFMConnection getConnection(String conName)
    {
        // Returns whatever the design opens for the name; createConnection relies on this after it
        // has chosen a name.
        return design.openConnection(conName);
    }

    /**
     * Appends 1, 2, 3 and so on to the starting name until the design finds no connection by that
     * name, so the result always carries a number: with "Conn" and "Conn1" taken it returns
     * "Conn2". The bare name is never tried here, because createConnection checks it first.
     */
    private String generateUniqueName(final String startingName)
    {
        String result = null;
        int postfix = 1;
        do
        {
            result = startingName + postfix++;
        }
        while (design.findConnection(result) != null);
        return result;
    }

    @Override
    public IDFMConnection createConnection(final String name)
    {
        String conName = name;
        // A free name is used as given, and only a taken one is replaced by a numbered name; for
        // example "Sales" becomes "Sales1" when "Sales" exists.
        if (design.findConnection(conName) != null)
        {
            conName = generateUniqueName(name);
        }
        return getConnection(conName);
    }

    @Override
    public void removeConnection(final String conName)
    {
        design.removeConnection(conName);
    }

    public int getTableCount()
    {
        return design.getTables().size();
    }

    @Override
    public IDFMTableJoin createTableJoin(IDFTable fromTable, IDFTable toTable, IDFTableJoin.EnforceType enforceType, IDFTableJoin.JoinType joinType)
    {
        return design.createTableJoin(fromTable, toTable, enforceType, joinType);
    }

    @Override
    public List<? extends IDFMTable> getTables()
    {
        return design.getTables();
    }

    @Override
    public Collection<IDFMTableJoin> getTableJoins()
    {
        return design.getTableJoins();
    }

    @Override
    public Collection<? extends IDFMConnection> getConnections()
    {
        return design.getConnections();
    }

    @Override
    public IDFMConnection findConnection(String conName)
    {
        return design.findConnection(conName);
    }

    @Override
    public IDFMSQLExpressionField createSQLExpressionField(SQLExpressionFieldDefinition field, boolean addField)
    {
        // Unpacks the definition's formula, name, value type and data size for the design;
        // addField is passed on unchanged.
        return design.createSQLExpressionField(field.getFormula(), field.getName(), field.getValueType(), field.getDataSize(), addField);
    }

    public IDFMConnection getDefaultConnection()
    {
        return design.getDefaultConnection();
    }

    @Override
    public void addTableJoin(IDFTableJoin tableJoin)
    {
        // Only the two tables, the enforce type and the join type are copied to the design; the
        // given join's field links are not passed on.
        design.addTableJoin(tableJoin.getLeftTable(), tableJoin.getRightTable(), tableJoin.getEnforceType(), tableJoin.getJoinType());
    }

    @Override
    public IDFMTable findTable(String tableAlias)
    {
        return design.findTable(tableAlias);
    }

    @Override
    public void applyTableMapping(boolean verify, List<String> tableAliases, Map<String, IDFTable> tablesByAlias) throws LogonFailureException
    {
        // The design's resync carries out the table mapping, and a logon failure there reaches the
        // caller unchanged.
        design.resyncTables(verify, tableAliases, tablesByAlias);
    }

    @Override
    public IDFField getDataField(String tableAliasDotFieldAlias)
    {
        String[] tkns = StringUtil.split(tableAliasDotFieldAlias, ".", 2);
        assert tkns.length <= 2;
        // Input with no dot, such as "Amount", yields fewer than two pieces and is reported as a
        // missing database field.
        if (tkns.length < 2)
        {
            throw new DFException("JRC00003469", null, DataEngineResources.getFactory(), "DatabaseFieldDoesNotExist", tableAliasDotFieldAlias);
        }
        // With "Orders.Amount" the table alias is "Orders" and the field alias is "Amount";
        // getFieldByTableAndName trims both.
        return this.getFieldByTableAndName(tkns[0], tkns[1]);

    }

    @Override
    public IDFField getFieldByTableAndName(String tableAlias, String alias)
    {
        // Both names are trimmed before the lookup, so " Orders " finds the table "Orders". A
        // missing table and a missing field raise the same resource key under different codes, and
        // both report the field alias, not the table alias.
        IDFTable table = findTable(tableAlias.trim());
        if (table == null)
        {
            throw new DFException("JRC00003470", null, DataEngineResources.getFactory(), "DatabaseFieldDoesNotExist", alias);
        }
        else
        {
            IDFField field = table.getField(alias.trim());
            if (field == null)
            {
                throw new DFException("JRC00003471", null, DataEngineResources.getFactory(), "DatabaseFieldDoesNotExist", alias);
            }
            else
            {
                return field;
            }

        }
    }

    /**
     * Gathers, in table order, the parameters of every table that is an IDFParameterizedTable into
     * a new list. When doPromptingOnly is set, the list is filtered in place so that only INPUT
     * and INPUT_OUTPUT parameters remain.
     */
    @Override
    public List<IDFParameter> getTableParameters(boolean doPromptingOnly)
    {
        List param = new ArrayList();
        Iterator tableIterator = this.getTables().iterator();

        while(tableIterator.hasNext())
        {
            IDFTable curr = (IDFTable)tableIterator.next();
            if (curr instanceof IDFParameterizedTable)
            {
                IDFParameterizedTable parameterizedTable = (IDFParameterizedTable)curr;
                param.addAll(parameterizedTable.getParameters());
            }
        }

        if (doPromptingOnly)
        {
            Iterator paramIterator = param.iterator();

            // The inner do-while skips parameters of the two input directions, and the outer loop
            // removes every other parameter through the iterator; the method returns once the
            // iterator runs out. Example: parameters in, out and in-out leave in and in-out.
            while(true)
            {
                IDFParameter parameter;
                do
                {
                    if (!paramIterator.hasNext())
                    {
                        return param;
                    }

                    parameter = (IDFParameter)paramIterator.next();
                }
                while(parameter.getDirection() == DFParameterDirection.INPUT || parameter.getDirection() == DFParameterDirection.INPUT_OUTPUT);

                paramIterator.remove();
            }
        }
        else
        {
            return param;
        }
    }

    @Override
    public List<IDFParameter> getConnectionParameters()
    {
        // Collects each connection's parameters, connection by connection, with no direction
        // filter.
        List param = new ArrayList();
        Iterator connectionIterator = this.getConnections().iterator();

        while(connectionIterator.hasNext())
        {
            IDFConnection c = (IDFConnection)connectionIterator.next();
            Iterator paramIterator = c.getParameters().iterator();

            while(paramIterator.hasNext())
            {
                IDFParameter p = (IDFParameter)paramIterator.next();
                param.add(p);
            }
        }

        return param;
    }

    @Override
    public List<IDFParameter> getAllParameters(boolean doPromptingOnly)
    {
        // Table parameters come first, filtered when doPromptingOnly is set, followed by all
        // connection parameters, which the flag never filters.
        List param = new ArrayList();
        param.addAll(this.getTableParameters(doPromptingOnly));
        param.addAll(this.getConnectionParameters());
        return param;
    }

    /**
     * Returns true for every table, so the connect methods below decide only by whether the
     * connection is already connected.
     */
    static boolean isConnectable(final IDFTable table)
    {
        return true;
    }

    @Override
    public boolean connectIfNeeded(IDFTable table) throws LogonFailureException
    {
        // Reports whether this call opened the connection: false when it was already connected,
        // true after connect returns. A failed logon leaves through the exception rather than as a
        // false result.
        boolean connectNeeded = false;
        IDFConnection conn = table.getConnection();
        if (!conn.isConnected() && isConnectable(table))
        {
            conn.connect();
            connectNeeded = true;
        }
        return connectNeeded;
    }

    @Override
    public void connectTableByAlias(String tableAlias, boolean prompt) throws LogonFailureException
    {
        // An already connected connection returns early, so verify runs only right after this call
        // has connected.
        IDFTable table = this.findTable(tableAlias);
        if (!isConnectable(table))
        {
            return;
        }
        IDFConnection connection = table.getConnection();
        if (connection.isConnected())
        {
            return;
        }
        connection.connect();
        if (prompt)
        {
            connection.verify();
        }
    }

    @Override
    public void connectAllTables() throws LogonFailureException
    {
        // Connects each table's connection in table order without verifying; the first
        // LogonFailureException stops the loop and leaves later tables unconnected.
        Iterator it = getTables().iterator();
        while (it.hasNext())
        {
            IDFTable table = (IDFTable)it.next();
            connectTableByAlias(table.getAlias(), false);

        }
    }

    @Override
    public IReportDefinition getReportDefinition()
    {
        return this.reportDefinition;
    }

    @Override
    public void removeTable(String tableAlias, boolean dropTableFields, boolean forceDrop) throws CrystalException
    {
        // The in-use check and a possible refusal come before any field is removed, so a refused
        // call leaves the report unchanged.
        IDFTable table = design.findTable(tableAlias);
        IFieldManager fieldMgr = this.reportDefinition.getFieldManager();
        // Returns true as soon as one of the table's fields is defined in the report and in use;
        // dropTableFields must then be set, or the removal is refused.
        if (this.collectFieldDefinitions(table, false, null))
        {
            if (!dropTableFields)
            {
                throw new DFException("JRC00003473", null, DataEngineResources.getFactory(), "ErrorRemovingTable");
            }

            Iterator usedFieldIterator = table.getFields().iterator();

            while(usedFieldIterator.hasNext())
            {
                IDFField f = (IDFField)usedFieldIterator.next();
                fieldMgr.removeDatabaseField(f);
            }
        }

        // Every field of the table is removed from the field manager, used or not, before the
        // design drops the table.
        Iterator fieldIterator = table.getFields().iterator();

        while(fieldIterator.hasNext())
        {
            IDFField field = (IDFField)fieldIterator.next();
            fieldMgr.removeDatabaseField(field);
        }

        // The table leaves the design only after its fields have left the field manager; the field
        // manager then reloads its fields.
        design.removeTable(tableAlias);
        this.reportDefinition.getFieldManager().reloadFields();
    }

    /**
     * Applies a field mapping and returns the names from fetchAffectedSQLExpressions. For each
     * source table it gathers the used fields and the fields in join links into columnsToCreate.
     * It also gathers the LOV fields qualified by that table into targetLOVFieldsToCreate.
     */
    @Override
    public List<String> applyFieldMapping(FieldMapping mapping) throws CrystalException
    {
        Set<String> sourceAliases = mapping.getSourceTableNames();
        List<IDFField> columnsToCreate = new ArrayList();
        List<IDFField> targetLOVFieldsToCreate = new ArrayList();
        Iterator aliasIterator = sourceAliases.iterator();

        while(aliasIterator.hasNext())
        {
            String tableAlias = (String)aliasIterator.next();
            IDFTable table = this.findTable(tableAlias);
            // An unknown source alias stops the whole mapping before anything has changed.
            if (table == null)
            {
                throw new FieldMappingException("JRC00003474", null, DataEngineResources.getFactory(), "TableAliasNotFound", null, (List)null);
            }

            this.collectFieldDefinitions(table, true, columnsToCreate);
            this.addJoinedFields(table, columnsToCreate);
            this.fixUpLovFields(table.getAlias(), null, null, null, targetLOVFieldsToCreate);
        }

        // Called before any field is relinked, so the affected SQL expressions are looked up while
        // the source fields are still in place.
        List<String> newFieldNames = this.reportDefinition.fetchAffectedSQLExpressions(columnsToCreate);
        List<IDFField> failedMappings = new ArrayList();
        List<IDFField> successfullyMappedSourceFields = new ArrayList();
        List<IDFField> mappedSourceFields = new ArrayList();
        List<IDFField> failedFieldMappings = new ArrayList();
        // mapFields fills two parallel lists, holding source fields and their targets in the same
        // order. It also collects the fields whose target is the root, which are dropped below. A
        // type mismatch makes mapFields throw before any change, and because that call is outside
        // the try, its exception is not rewrapped.
        if (columnsToCreate.size() > 0)
        {
            mapFields(mapping, columnsToCreate, successfullyMappedSourceFields, mappedSourceFields, failedMappings, failedFieldMappings);
        }

        // LOV fields go through the same matching, and a type mismatch there also throws.
        // Root-mapped LOV fields go into a throwaway list and are never dropped. fixUpLovFields
        // then writes the matches into the LOV fields in its remap mode.
        if (targetLOVFieldsToCreate.size() > 0)
        {
            List<IDFField> successfullyMappedSourceFieldsLOV = new ArrayList();
            List<IDFField> targetLOVFields = new ArrayList();
            mapFields(mapping, targetLOVFieldsToCreate, successfullyMappedSourceFieldsLOV, targetLOVFields, new ArrayList(), new ArrayList());
            fixUpLovFields(null, null, successfullyMappedSourceFieldsLOV, targetLOVFields, null);
        }

        IFieldManager fieldMgr = this.reportDefinition.getFieldManager();

        try
        {
            // Removal and relinking happen inside one beginUpdate/endUpdate bracket, and the
            // finally closes it even when a step throws.
            this.reportDefinition.beginUpdate();
            try
            {
            Iterator failedIterator = failedFieldMappings.iterator();

            // A field mapped to the root loses its join links first and then its definition.
            while(failedIterator.hasNext())
            {
                IDFField failed = (IDFField)failedIterator.next();
                this.updateJoinLinks(failed, null);
                fieldMgr.removeDatabaseField(failed);
            }

            Iterator replacementIterator = mappedSourceFields.iterator();
            Iterator mappedIterator = successfullyMappedSourceFields.iterator();

            // Both iterators advance together because mapFields added each source and its target
            // at the same index; every source is linked to its target, and its join links are
            // repointed.
            while(mappedIterator.hasNext())
            {
                IDFField mappedField = (IDFField)mappedIterator.next();
                IDFField replacement = (IDFField)replacementIterator.next();
                fieldMgr.linkDatabaseFields(mappedField, replacement, true);
                this.updateJoinLinks(mappedField, replacement);
            }

            }
            finally
            {
                this.reportDefinition.endUpdate();
            }
            // Joins and their links are walked over copies, because links are removed and joins
            // dropped during the walk. Each join's tables are reset to the tables of its link
            // fields.
            Iterator joinIterator = (new ArrayList(this.getTableJoins())).iterator();

            while(true)
            {
                IDFMTableJoin tableJoin;

                do
                {
                    if (!joinIterator.hasNext())
                    {
                        return newFieldNames;
                    }

                    tableJoin = (IDFMTableJoin)joinIterator.next();
                    Iterator linkIterator = (new ArrayList(tableJoin.getFieldLinks())).iterator();

                    while(linkIterator.hasNext())
                    {
                        IDFFieldLink link = (IDFFieldLink)linkIterator.next();
                        // After relinking, a link's field may belong to another table, and the
                        // join follows it: when a left field moves from Orders to Orders2, the
                        // join's left table becomes Orders2.
                        if (!tableJoin.getLeftTable().getAlias().equals(link.getLeftField().getTable().getAlias()))
                        {
                            tableJoin.setLeftTable(link.getLeftField().getTable());
                        }

                        if (!tableJoin.getRightTable().getAlias().equals(link.getRightField().getTable().getAlias()))
                        {
                            tableJoin.setRightTable(link.getRightField().getTable());
                        }

                        // A link whose two ends now name the same field, for example Orders2.ID on
                        // both sides after both ends were mapped there, is removed.
                        if (EqualsUtil.areEqual(link.getLeftField().GetFullName(), link.getRightField().GetFullName()))
                        {
                            tableJoin.removeFieldLink(link);
                        }
                    }
                }
                while(tableJoin.getFieldLinks().size() != 0);

                // This statement runs only for a join left with no links. That join is removed.
                this.design.removeTableJoin(tableJoin);
            }
        }
        catch (Throwable e)
        {
            // Any failure after matching, including one from the join clean-up, is reported as a
            // single fatal mapping error that wraps the cause.
            throw new FieldMappingException("JRC00003477", null, DataEngineResources.getFactory(), "FieldMappingFatalError", e);
        }
    }

    /**
     * Looks up each field's target by full name and sorts it into one of three outcomes. A root
     * target goes into failedFieldMappings. No target, or a target with the same full name, leaves
     * the field alone. Otherwise the field is paired with the target table's field of that name if
     * the types are compatible, with string onto memo allowed. Incompatible fields are gathered
     * and reported together in one exception after the loop, so the caller sees every mismatch at
     * once.
     */
    private void mapFields(FieldMapping mapping, List<IDFField> fieldsToMap, List<IDFField> successfullyMappedSourceFields, List<IDFField> mappedTargetColumns, List<IDFField> failedLOVFieldMappings, List<IDFField> failedFieldMappings) throws CrystalException
    {
        Iterator fieldIterator = fieldsToMap.iterator();

        while(fieldIterator.hasNext())
        {
            IDFField fieldToMap = (IDFField)fieldIterator.next();
            FieldRef targetFieldRef = mapping.findTarget(new FieldRef(fieldToMap.GetFullName()));
            if (targetFieldRef == TargetFieldRef.ROOT)
            {
                failedFieldMappings.add(fieldToMap);
            }
            else if (targetFieldRef != null && !EqualsUtil.areEqual(fieldToMap.GetFullName(), targetFieldRef.getFullName()))
            {
                // A target that names an unknown table fails at once instead of being collected.
                IDFTable targetTable = this.findTable(targetFieldRef.getTableName());
                if (targetTable == null)
                {
                    throw new FieldMappingException("JRC00003475", null, DataEngineResources.getFactory(), "TableAliasNotFound", targetFieldRef.getTableName(), (List)null);
                }

                IDFField targetField = targetTable.getField(targetFieldRef.getFieldName());
                if (this.isCompatibleTypeWithMemoText(fieldToMap.getValueType(), targetField.getValueType(), true))
                {
                    successfullyMappedSourceFields.add(fieldToMap);
                    mappedTargetColumns.add(targetField);
                }
                else
                {
                    failedLOVFieldMappings.add(fieldToMap);
                }
            }
        }

        if (!failedLOVFieldMappings.isEmpty())
        {
            throw new FieldMappingException("JRC00003476", null, DataEngineResources.getFactory(), "FieldMappingFailed", Collections.unmodifiableList(failedLOVFieldMappings));
        }
    }

    /**
     * Adds each field of the table that appears in any join link, on either side, unless a field
     * with the same full name is already listed. collectFieldDefinitions adds only used fields, so
     * this brings in join columns as well.
     */
    private void addJoinedFields(final IDFTable table, List<IDFField> fields) throws DFException
    {
        Iterator iterator = this.getTableJoins().iterator();
        while (iterator.hasNext())
        {
            IDFTableJoin tableJoin = (IDFTableJoin)iterator.next();
            List links = tableJoin.getFieldLinks();
            Iterator linkIterator = links.iterator();

            while(linkIterator.hasNext())
            {
                IDFFieldLink link = (IDFFieldLink)linkIterator.next();
                IDFField leftField = link.getLeftField();
                IDFField rightField = link.getRightField();
                if (table.getFields().contains(leftField))
                {
                    addFieldIfAbsent(fields, leftField);
                }

                if (table.getFields().contains(rightField))
                {
                    addFieldIfAbsent(fields, rightField);
                }
            }
        }

    }

    /**
     * Checks for duplicates by full name, ignoring case: with "Orders.ID" listed, "ORDERS.id" is
     * not added. The check scans the whole list on each call.
     */
    private static void addFieldIfAbsent(final List<IDFField> fields, final IDFField field)
    {
        Iterator iterator = fields.iterator();
        while (iterator.hasNext())
        {
            IDFField curr = (IDFField)iterator.next();
            if (EqualsUtil.areEqualIgnoreCase(curr.GetFullName(), field.GetFullName()))
            {
                return;
            }
        }
        fields.add(field);
    }

    /**
     * Accepts string onto memo when the flag allows it, a pair that isCompatibleType rejects;
     * every other pair is decided by isCompatibleType.
     */
    private boolean isCompatibleTypeWithMemoText(ValueType valueType, ValueType targetValueType, boolean permitStringToMemoMapping)
    {
        return permitStringToMemoMapping && valueType == ValueType.string && targetValueType == ValueType.memo ? true : this.isCompatibleType(valueType, targetValueType);
    }

    /**
     * Decides whether a left value type can be mapped onto a right one. Memo onto string is
     * accepted first. Otherwise a left type that is neither memo nor blob is rejected onto a memo
     * or blob right, and a blob left needs a blob right. Examples: number onto string is true,
     * string onto memo is false, blob onto blob is true and blob onto string is false.
     */
    @Override
    public boolean isCompatibleType(ValueType left, ValueType right)
    {
        if (left == ValueType.memo && right == ValueType.string)
        {
            return true;
        }
        else if (left.isMemo() || left.isBlob() || !right.isMemo() && !right.isBlob())
        {
            if (left.isBlob() && !right.isBlob())
            {
                return false;
            }
            else
            {
                return left.isBlob() || !right.isBlob();
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * With specifiedMode off, it applies the same memo and blob rules as isCompatibleType, minus
     * the memo-to-string check first. With specifiedMode on it is stricter: it accepts only equal
     * types, memo onto string, two numeric types or two date/time types, so string onto number is
     * false there.
     */
    private static boolean isCompatibleTypeForMode(ValueType left, ValueType right, boolean specifiedMode)
    {
        if (!specifiedMode)
        {
            if (left.isMemo() || left.isBlob() || !right.isMemo() && !right.isBlob())
            {
                if (left.isBlob() && !right.isBlob())
                {
                    return false;
                }
                else
                {
                    return left.isBlob() || !right.isBlob();
                }
            }
            else
            {
                return false;
            }
        }
        else if (left == right)
        {
            return true;
        }
        else if (left == ValueType.memo && right == ValueType.string)
        {
            return true;
        }
        else if (left.isNumeric() && right.isNumeric())
        {
            return true;
        }
        else
        {
            return left.isDateOrTime() && right.isDateOrTime();
        }
    }

    /**
     * 在跳转规则中，用targetField替换sourceField，如果targetField为空，则移除 sourceField
     * @param sourceField
     * @param targetField
     */
    private void updateJoinLinks(IDFField sourceField, IDFField targetField)
    {
        // Iterates copies of the joins and of their links, because removing a link changes the
        // join's live link list. The removal goes through the join found again by its tables, not
        // through the iterated object.
        List<IDFMTableJoin> joins = new ArrayList(this.getTableJoins());
        Iterator joinIterator = joins.iterator();

        while (joinIterator.hasNext())
        {
            IDFMTableJoin join = (IDFMTableJoin)joinIterator.next();
            List links = new ArrayList(join.getFieldLinks());

            for (int i = 0; i < links.size(); ++i)
            {
                IDFMFieldLink link = (IDFMFieldLink)links.get(i);
                String lFieldName = link.getLeftField().GetFullName();
                String rFieldName = link.getRightField().GetFullName();
                String sFieldName = sourceField.GetFullName();
                IDFMTableJoin tmpTJ = this.getTableJoin(join.getLeftTable(), join.getRightTable());
                // Names are compared ignoring case, and both ends are checked. With no target, a
                // link that names the source on either end is removed from the join.
                if (EqualsUtil.areEqualIgnoreCase(sFieldName, lFieldName))
                {
                    if (targetField != null)
                    {
                        link.setLeftField(targetField);
                    }
                    else
                    {
                        tmpTJ.removeFieldLink(link);
                    }
                }

                if (EqualsUtil.areEqualIgnoreCase(sFieldName, rFieldName))
                {
                    if (targetField != null)
                    {
                        link.setRightField(targetField);
                    }
                    else
                    {
                        tmpTJ.removeFieldLink(link);
                    }
                }
            }
        }
    }

    @Override
    public boolean isTableInUse(IDFTable table)
    {
        // The design is asked by the table's alias, not by the table object.
        return design.isTableInUse(table.getAlias());
    }

    /**
     * Appends to fields the table's used fields, its join-link fields and the fields its LOV
     * entries name. The last two kinds skip full names already listed, but the used fields are
     * appended without that check.
     */
    @Override
    public void setTableFields(final IDFTable table, List<IDFField> fields)
    {
        collectFieldDefinitions(table, true, fields);
        addJoinedFields(table, fields);
        this.fixUpLovFields(table.getAlias(), null, null, null, fields);
    }

    /**
     * Works in two modes. With addFields off, it returns true at the first field the report
     * defines and uses, and false otherwise, and it never touches the list, which may be null.
     * With addFields on, it appends the database field of every such field and returns whether the
     * list is non-empty afterwards, so entries the list held before the call also count.
     */
    private boolean collectFieldDefinitions(IDFTable table, boolean addFields, List<IDFField> dbFieldsToAdd)
    {
        IFieldManager fieldManager = this.reportDefinition.getFieldManager();
        assert fieldManager != null;

        Iterator fieldIterator = table.getFields().iterator();

        while(fieldIterator.hasNext())
        {
            IDFField field = (IDFField)fieldIterator.next();
            DatabaseFieldDefinition dbFieldDef;
            try
            {
                dbFieldDef = fieldManager.findDatabaseField(field.GetFullName());
            }
            catch (FieldNotFoundException e)
            {
                // A field the report does not define is not in use (as DatabaseFieldID.resolve).
                dbFieldDef = null;
            }
            if (dbFieldDef != null && fieldManager.isFieldInUse((FieldDefinition)dbFieldDef))
            {
                if (addFields)
                {
                    dbFieldsToAdd.add(dbFieldDef.getDbField());
                }
                else
                {
                    return true;
                }
            }
        }

        return addFields && dbFieldsToAdd.size() > 0;
    }

    /**
     * Walks every LOV field of every parameter in one of three modes, chosen in this order. Two
     * non-empty aliases rename the qualifier. Otherwise, two non-empty mapping lists remap fields.
     * Otherwise, it collects the fields of oldTableAlias into newTargetFields. For example,
     * ("Orders", null, null, null, list) collects, and ("Orders", "Sales", null, null, null)
     * renames.
     */
    private void fixUpLovFields(String oldTableAlias, String newTableAlias, List<IDFField> successfullyMappedSourceFields, List<IDFField> mappedTargetColumns, List<IDFField> newTargetFields)
    {
        boolean replaceTableName = false;
        boolean replaceFieldName = false;
        boolean replaceFromTargetFields = false;
        if (oldTableAlias != null && oldTableAlias.length() > 0 && newTableAlias != null && newTableAlias.length() > 0)
        {
            replaceTableName = true;
        }
        else if (successfullyMappedSourceFields != null && successfullyMappedSourceFields.size() > 0 && mappedTargetColumns != null && mappedTargetColumns.size() > 0)
        {
            replaceFromTargetFields = true;
        }
        else
        {
            replaceFieldName = true;
        }

        IFieldManager fieldMgr = this.reportDefinition.getFieldManager();
        assert fieldMgr != null;

        int paramFields = fieldMgr.getParameterFieldCount();

        for(int i = 0; i < paramFields; ++i)
        {
            ParameterFieldDefinition paramField = fieldMgr.getParameterFieldAt(i);
            UUID uuid = paramField.getPrompt().getLOVObjectUUID();
            Iterator lovObjectIterator = paramField.getLOVObjects().iterator();

            while(lovObjectIterator.hasNext())
            {
                ILOVObject selectionObj = (ILOVObject)lovObjectIterator.next();
                List<ILOVField> fields = selectionObj.getFields();
                boolean isFirst = true;
                Iterator lovFieldIterator = fields.iterator();

                while(lovFieldIterator.hasNext())
                {
                    ILOVField index = (ILOVField)lovFieldIterator.next();
                    if (replaceFieldName)
                    {
                        String tableName = index.getQualifier();
                        // Qualifiers are matched ignoring case. With oldTableAlias null, as in the
                        // call after mapping when no LOV field matched, nothing is collected and
                        // newTargetFields is never used.
                        if (oldTableAlias != null && oldTableAlias.equalsIgnoreCase(tableName))
                        {
                            String fieldName = index.getName();
                            IDFField field = design.findTable(oldTableAlias).getField(fieldName);
                            if (field != null)
                            {
                                addFieldIfAbsent(newTargetFields, field);
                            }
                        }
                    }
                    else if (replaceFromTargetFields)
                    {
                        String fieldName = index.getName();
                        String tableName = index.getQualifier();
                        Iterator targIt = mappedTargetColumns.iterator();
                        Iterator sourceIt = successfullyMappedSourceFields.iterator();

                        // The two lists are parallel, so their iterators advance together. A LOV
                        // field matches when its qualifier and name equal the source field's table
                        // alias and name exactly, case included. It then takes the target's name,
                        // table alias and prompt value type.
                        while(sourceIt.hasNext())
                        {
                            IDFField sourceField = (IDFField)sourceIt.next();
                            IDFField targetFieldDef = (IDFField)targIt.next();
                            String sourceFieldName = sourceField.getName();
                            if (tableName.equals(sourceField.getTableAlias()) && fieldName.equals(sourceFieldName))
                            {
                                index.setName(targetFieldDef.getName());
                                index.setQualifier(targetFieldDef.getTableAlias());
                                PromptValueType promptValueType = PromptingUtils.getPromptValueTypeFromValueType(targetFieldDef.getValueType());
                                index.setValueType(promptValueType);
                                // Only the first field of the parameter's own LOV object, found by
                                // UUID, sets the prompt's value type, and the parameter then
                                // refreshes its value type.
                                if (isFirst && selectionObj.getUUID().equals(uuid))
                                {
                                    paramField.getPrompt().setValueType(promptValueType);
                                    paramField.refreshValueType();
                                }
                            }
                        }
                    }
                    else
                    {
                        if (!replaceTableName)
                        {
                            throw new IllegalArgumentException("fix up LOV fields");
                        }

                        String parentTableName = index.getQualifier();
                        // Renaming compares ignoring case, so a qualifier "orders" is changed when
                        // "Orders" is renamed.
                        if (oldTableAlias != null && oldTableAlias.equalsIgnoreCase(parentTableName))
                        {
                            index.setQualifier(newTableAlias);
                        }
                    }

                    // Cleared after the first field of each LOV object, whichever mode runs.
                    isFirst = false;
                }
            }
        }

    }

    @Override
    public void addTable(IDFTable table) throws CrystalException
    {
        design.addTable(table);
    }

    @Override
    public void setTableConnection(final String tableAlias, final String newDatabaseName, final IDFMConnection newConnection)
    {
        // An unknown alias is refused with IllegalArgumentException before anything changes.
        final IDFMTable table = findTable(tableAlias);
        if (table == null)
        {
            throw new IllegalArgumentException("table alias not found");
        }
        else
        {
            // Every queryengine table implements IDFMSQLCommandTable; only a command table holds SQL text.
            if (table instanceof IDFMSQLCommandTable && table.getTableType() == DFTableType.ROWSET_TABLE)
            {
                IDFMSQLCommandTable sqlCmdTable = (IDFMSQLCommandTable)table;
                // A rowset command table has its SQL text emptied before it is bound to the new
                // connection and database name.
                sqlCmdTable.setCommandText("");
            }
            table.bindConnection(newConnection, newDatabaseName);
        }
    }

    /**
     * Returns the alias itself when it is free; otherwise it appends the first free number
     * directly, so a taken "Orders" gives "Orders1", then "Orders2".
     */
    @Override
    public String getUniqueAlias(String alias)
    {
        String result = alias;
        int postfix = 1;
        while (findTable(result) != null)
        {
            result = alias + postfix++;
        }
        return result;
    }

    @Override
    public void renameTable(String oldTableAlias, String newTableAlias) throws DFException
    {
        // Aliases that differ only in case count as equal, so renaming "Orders" to "ORDERS" does
        // nothing.
        if (!newTableAlias.equalsIgnoreCase(oldTableAlias))
        {
            IDFMTable oldTable = findTable(oldTableAlias);
            if (oldTable == null)
            {
                throw new DFException("JRC00003481", null, DataEngineResources.getFactory(), "DatabaseTableDoesNotExist", oldTableAlias);
            }
            else
            {
                this.renameTableTo(oldTable, newTableAlias);
            }
        }
    }

    /**
     * Refuses a new alias that is already in use. It then updates the LOV qualifiers, the design's
     * table alias and the field manager's database field names, all keyed on the old alias read
     * before the rename.
     */
    private void renameTableTo(IDFTable oldTable, String newTableAlias) throws DFException
    {
        IDFTable newTable = this.findTable(newTableAlias);
        if (newTable != null)
        {
            throw new DFException("JRC00003482", null, DataEngineResources.getFactory(), "TableAlreadyExistsWithAlias", newTableAlias);
        }
        else
        {
            String oldTableAlias = oldTable.getAlias();
            this.fixUpLovFields(oldTable.getAlias(), newTableAlias, null, null, null);
            this.design.renameTable(oldTableAlias, newTableAlias);
            this.reportDefinition.getFieldManager().renameField(oldTableAlias, newTableAlias, FieldDefinitionType.DATABASE);
        }
    }

    @Override
    public IDFMTable createTable(IDFConnection connection, String conName, String tblName, String tblAlias, String subscriberID, int subscriberKey, boolean doAddTable)
    {
        return design.createTable(connection, conName, tblName, tblAlias, subscriberID, subscriberKey, doAddTable);
    }

    @Override
    public IDFMParameterizedTable createParameterizedTable(IDFConnection connection, String conName, String tblName, String tblAlias, String subscriberID, int subscriberKey, boolean doAddTable)
    {
        return design.createParameterizedTable(connection, conName, tblName, tblAlias, subscriberID, subscriberKey, doAddTable);
    }

    @Override
    public IDFMSQLCommandTable createCommandTable(IDFConnection connection, String conName, String tblName, String tblAlias, String subscriberID, String command, int subscriberKey, boolean doAddTable)
    {
        // The design creates the table first, the command text is set afterwards, and then the
        // field manager reloads its fields, so the reload runs after the command text is in place.
        IDFMSQLCommandTable table = design.createSQLCommandTable(connection, conName, tblName, tblAlias, subscriberID, subscriberKey, doAddTable);
        table.setCommandText(command);
        this.refreshFields();
        return table;
    }

    @Override
    public void refreshFields()
    {
        // A missing field manager trips the assertion when assertions are enabled and is otherwise
        // ignored. A reload failure is rethrown as an unchecked DFException that carries the
        // cause.
        IFieldManager fieldMgr = this.getReportDefinition().getFieldManager();
        if (fieldMgr == null)
        {
            assert false : "fieldMgr == null";
        }
        else
        {
            try
            {
                fieldMgr.reloadFields();
            }
            catch (CrystalException e)
            {
                throw new DFException("JRC00003483", "", e);
            }
        }

    }

    @Override
    public Object getConnectionProperty(IDFMConnection connection, DataConnectionProperty property)
    {
        // A new DataConnectionAdapter wraps the connection on each call, and nothing is kept
        // between calls.
        return new DataConnectionAdapter(connection).getProperty(property);
    }

    @Override
    public void setConnectionProperty(IDFMConnection connection, DataConnectionProperty property, Object value)
    {
        new DataConnectionAdapter(connection).setProperty(property, value);
    }

    @Override
    public IDFParameter getParameterByName(String parameterId)
    {
        return design.getParameter(parameterId);
    }

    /**
     * Returns the first join whose left and right table aliases equal the given ones, compared
     * exactly and in order, or null when none matches. So a join stored as Orders to Customers is
     * not found when asked for Customers to Orders. The joins are read through the report
     * definition's data foundation.
     */
    @Override
    public IDFMTableJoin getTableJoin(IDFTable left, IDFTable right)
    {
        Collection<IDFMTableJoin> joins = this.getReportDefinition().getDataFoundation().getTableJoins();
        Iterator joinIterator = joins.iterator();

        IDFMTableJoin curr;
        do
        {
            if (!joinIterator.hasNext())
            {
                return null;
            }

            curr = (IDFMTableJoin)joinIterator.next();
        }
        while(!EqualsUtil.areEqual(curr.getLeftTable().getAlias(), left.getAlias()) || !EqualsUtil.areEqual(curr.getRightTable().getAlias(), right.getAlias()));

        return curr;
    }

    @Override
    public int indexOfTable(final IDFTable table)
    {
        // Gives the table's position in the design's table list by equals, or -1 when it is
        // absent.
        return design.getTables().indexOf(table);
    }

    @Override
    public IDFDesign getDesign()
    {
        return this.design;
    }

    /**
     * Runs the same search as getUniqueAlias but with an underscore, so a taken "Orders" gives
     * "Orders_1". The loop's update builds each candidate from the counter text made in the loop
     * body, so the first candidate after the bare alias ends in _1.
     */
    @Override
    public String makeUniqueAlias(final String tableAlias)
    {
        String result = tableAlias;
        int postfix = 1;

        String postfixStr;
        for (; this.findTable(result) != null; result = tableAlias + "_" + postfixStr)
        {
            postfixStr = Integer.toString(postfix++);
        }

        return result;
    }

    @Override
    public IDFConnection getActiveConnection()
    {
        // The active connection is the design's default connection.
        return this.getDefaultConnection();
    }

    /**
     * The report whose field manager and parameters this adapter keeps in step; it is fixed at
     * construction.
     */
    private final IReportDefinition reportDefinition;
    /**
     * The design that receives every table, join and connection call.
     */
    private final IDFDesign design;
    private static final Logger logger=LogManager.getLogger("com.dranetor.reports.reportdefinition.dfadapter");

    /**
     * The table of the given alias; the interface's name for findTable.
     */
    @Override
    public IDFMTable getTableByName(String name)
    {
        return findTable(name);
    }

    /**
     * Gives the table of the first alias the second alias, as renameTable does.
     */
    @Override
    public void setConnectionAlias(String name, String alias)
    {
        renameTable(name, alias);
    }

    /**
     * The parameters of the report's parameterized tables, as getTableParameters gives them.
     */
    @Override
    public List<IDFParameter> getParameters(boolean flag)
    {
        return getTableParameters(flag);
    }

    /**
     * The parameters of the report's connections, as getConnectionParameters gives them.
     */
    @Override
    public List<IDFParameter> getAllParameters()
    {
        return getConnectionParameters();
    }

    /**
     * The connection for the given name, made under a free name when it is taken, as
     * createConnection gives it.
     */
    @Override
    public IDFMConnection getConnectionByAlias(String alias)
    {
        return createConnection(alias);
    }
}
