/*
 * Holds a report field whose value comes from an SQL expression and is named with a '%' prefix.
 * compile reads the tables and fields of the data interface and scans the SQL text for references
 * to them. It resolves those references to database field definitions and asks the data interface
 * to build the query, which supplies the value type and size. The referenced fields become
 * dependents: this field listens to each one, and a notice from any of them marks it uncompiled
 * and then either recompiles it or passes the change on. The SQL text, compiled flag and
 * dependents go to archive records, and dependent references read from an archive are resolved
 * later by onFieldsLoaded.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeNotice;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.queryengine.IField;
import com.dranetor.reports.common.QueryEngineException;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ObjectRef extends FieldDefinition2
{
    /**
     * Prefix character. getRawName and getCustomOrBaseText use the same character as a literal.
     */
    public static final char PREFIX_CHAR = '%';
    /**
     * SQL text. A change made through setSqlText marks the field uncompiled.
     */
    private String sqlText;
    /**
     * Field definitions referenced by the SQL text. This field is registered as a listener on each
     * one; replaceDependents and clearDependents keep the registrations in step with the set.
     */
    private Set dependents;
    /**
     * Set to true only at the end of a successful compile. A change to the SQL text or to a
     * dependent clears it.
     */
    private boolean compiled;
    
    /**
     * Used only by load, which fills in the rest from an archive.
     */
    private ObjectRef(final FieldManagerBase fieldManagerBase) {
        super(fieldManagerBase);
        this.dependents = new HashSet();
        this.compiled = false;
    }
    
    ObjectRef(final FieldManagerBase fieldManagerBase, final String fieldName) {
        super(fieldManagerBase);
        this.dependents = new HashSet();
        this.compiled = false;
        this.fieldName = fieldName;
    }
    
    public Expression getFormulaSource() {
        return ReportTextValue.of(this.fieldName);
    }
    
    public boolean isTemplate() {
        return true;
    }
    
    public boolean isDoKind() {
        return true;
    }
    
    public String getSqlText() {
        return this.sqlText;
    }
    
    /**
     * The comparison ignores case, so a change of letter case alone keeps the old text and the
     * compiled state. Null replacing null changes nothing, while null replacing text stores null
     * and marks the field uncompiled.
     */
    void setSqlText(final String s) {
        if (this.sqlText == null) {
            if (s != null) {
                this.sqlText = s;
                this.markUncompiled();
            }
        }
        else if (!this.sqlText.equalsIgnoreCase(s)) {
            this.sqlText = s;
            this.markUncompiled();
        }
    }
    
    /**
     * Example: the field name Total gives "%Total".
     */
    String getRawName() {
        return new StringBuffer().append('%').append(this.fieldName).toString();
    }
    
    public String getBaseName() {
        return this.getFormulaName();
    }
    
    public String getCustomOrBaseText() {
        return super.getTextAfterPrefix('%');
    }
    
    public boolean isCompiled() {
        return this.compiled;
    }
    
    void markUncompiled() {
        this.compiled = false;
    }
    
    /**
     * Dependents are added to the set only when the collector asks for summaries.
     */
    public void collect(final Set set, final DependencyCollector dependencyCollector) {
        super.collect(set, dependencyCollector);
        if (dependencyCollector.includeSummaries) {
            final Iterator<FieldDefinition2> iterator = this.dependents.iterator();
            while (iterator.hasNext()) {
                FieldDefinition2.collectField(iterator.next(), set, dependencyCollector);
            }
        }
    }
    
    /**
     * Registers this field as a listener on each definition in the set; notifyRemoved below undoes
     * this.
     */
    void notifyAdded(final Set set) {
        final Iterator<FieldDefinition2> iterator = set.iterator();
        while (iterator.hasNext()) {
            iterator.next().addListener(this);
        }
    }
    
    void notifyRemoved(final Set set) {
        final Iterator<FieldDefinition2> iterator = set.iterator();
        while (iterator.hasNext()) {
            iterator.next().removeListener(this);
        }
    }
    
    public void handleEvent(final Object o, final ChangeNotice notice, final Object o2) {
        super.handleEvent(o, notice, o2);
        CrystalAssert.check(o instanceof FieldDefinition2);
        final FieldDefinition2 fieldDefinition2 = (FieldDefinition2)o;
        // A notice whose second part is 2 drops that field from the dependents and stops listening
        // to it. Any other notice from a dependent marks this field uncompiled, then notifies
        // (during a structure change) or recompiles at once. A compile failure there only raises
        // an assertion.
        if (notice.getSecond() == 2) {
            while (this.dependents.contains(fieldDefinition2)) {
                this.dependents.remove(fieldDefinition2);
                fieldDefinition2.removeListener(this);
            }
            this.compiled = false;
            return;
        }
        if (this.dependents.contains(fieldDefinition2)) {
            this.markUncompiled();
            // compile returns at once while the structure is changing, so in that case listeners
            // are notified instead of recompiling.
            if (this.parent.reportDocument.isStructureChanging()) {
                this.notifyChanged();
            }
            else {
                try {
                    this.compile();
                }
                catch (FieldDefinitionException ex) {
                    CrystalAssert.check(false);
                }
            }
        }
    }
    
    /**
     * Returns at once when the field is already compiled, or while the document structure is
     * changing, in which case it stays uncompiled. On the first list, list gets every field name
     * of every table and list2 gets the owning table's alias at the same index. list3 receives
     * alias-qualified names. Data interface and query engine failures are logged and rethrown as
     * FieldDefinitionException. Any failure before replaceDependents leaves the old dependents in
     * place.
     */
    public void compile() throws FieldDefinitionException {
        if (this.isCompiled()) {
            return;
        }
        try {
            final ReportDocument2 reportDocument2 = (ReportDocument2)this.parent.getOwnerDocument();
            if (reportDocument2.isStructureChanging()) {
                return;
            }
            final DataInterface dataInterface = reportDocument2.getDataInterface();
            final List tables = dataInterface.getTables(false);
            final ArrayList<String> list = new ArrayList<String>();
            final ArrayList<String> list2 = new ArrayList<String>();
            final ArrayList<String> list3 = new ArrayList<String>();
            for (int i = 0; i < tables.size(); ++i) {
                final ITable table = (ITable)tables.get(i);
                CrystalAssert.check(table != null);
                final String alias = table.getAlias();
                final ArrayList fields = table.getFields();
                for (int size = fields.size(), j = 0; j < size; ++j) {
                    list.add(((IField)fields.get(j)).getName());
                    list2.add(alias);
                }
            }
            this.extractFieldReferences(this.sqlText, list, list2, list3);
            final Set set = new HashSet();
            for (int k = 0; k < list3.size(); ++k) {
                // Each qualified name is resolved through the parent codec; the set drops
                // duplicates.
                set.add(((AttributeCodec)this.parent).getDatabaseFieldByName2(list3.get(k)));
            }
            // The query result's data type and field size set this field's value type and size.
            final FieldInfo result = dataInterface.buildQuery(this.sqlText, set);
            this.setValueType(this.resolveValueType(result.dataType, true));
            this.setValueSize(this.resolveValueSize(result.dataType, result.fieldSize, true));
            this.replaceDependents(set);
            this.compiled = true;
        }
        catch (DataInterfaceException2 ex) {
            ExceptionLog.logError(ex);
            throw new FieldDefinitionException(ex);
        }
        catch (QueryEngineException ex2) {
            ExceptionLog.logError(ex2);
            throw new FieldDefinitionException(ex2);
        }
    }
    
    /**
     * Scans list2 for s, ignoring case, and returns the entry at the same index of list, or an
     * empty string when none matches; both lists must be the same length. Callers pass the field
     * names as list2 and the aliases as list, so the result is the alias of the first table with a
     * field named s.
     */
    private static String findFieldName(final List list, final List list2, final String s) {
        CrystalAssert.checkWithMessage(list2.size() == list.size(), "Failed Assert: fieldList.size () == aliasList.size()");
        for (int i = 0; i < list2.size(); ++i) {
            if (((String)list2.get(i)).equalsIgnoreCase(s)) {
                return (String)list.get(i);
            }
        }
        return "";
    }
    
    // Collects "alias.field" references found in the SQL text; list holds field names, list2 their table aliases.
    void extractFieldReferences(final String str, final List list, final List list2, final List list3) throws FieldDefinitionException {
        // An empty or missing str cannot be compiled.
        if (str == null || str.length() == 0) {
            throw new FieldDefinitionException(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
        }
        // Works on a copy of str in three passes. The first pass masks spaces inside quoted
        // identifiers, collapses whitespace runs and blanks string literals. The second turns
        // operators and punctuation outside quoted identifiers into spaces. The third splits the
        // text on spaces and resolves each token.
        final StringBuffer sb = new StringBuffer(str);
        // spaces inside quoted identifiers are masked with this character until after splitting
        int spaceMask = 8;
        // remaining counts the characters still to scan. It drops with each deletion and each step
        // of the inner loops, so an identifier quote with nothing after it throws.
        int pos = 0;
        int remaining = sb.length();
        char current = sb.charAt(pos);
        while (remaining > 0) {
            switch (current) {
                // An identifier quote: spaces up to the next quote character of any of the four
                // kinds are masked, so the identifier stays one token.
                case '[':
                case ']':
                case '`':
                case '\"': {
                    --remaining;
                    if (remaining <= 0) {
                        throw new FieldDefinitionException(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                    }
                    while (++pos < sb.length()) {
                        current = sb.charAt(pos);
                        if (current == '`' || current == '[' || current == ']' || current == '\"') {
                            break;
                        }
                        --remaining;
                        if (remaining <= 0) {
                            throw new FieldDefinitionException(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                        }
                        if (current != ' ') {
                            continue;
                        }
                        sb.setCharAt(pos, (char)spaceMask);
                    }
                    break;
                }
                case '\t':
                case '\n':
                case '\r':
                case ' ': {
                    // Deletes the current whitespace character while the next one is also
                    // whitespace, so a run shrinks to its last character and pos stays put.
                    while (pos + 1 < sb.length() && (sb.charAt(pos + 1) == ' ' || sb.charAt(pos + 1) == '\t' || sb.charAt(pos + 1) == '\r' || sb.charAt(pos + 1) == '\n')) {
                        sb.deleteCharAt(pos);
                        --remaining;
                    }
                    break;
                }
                case '\'': {
                    // string literals are blanked out
                    sb.setCharAt(pos, ' ');
                    --remaining;
                    if (remaining <= 0) {
                        throw new FieldDefinitionException(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                    }
                    while (++pos < sb.length()) {
                        final char quoted = sb.charAt(pos);
                        // A doubled quote inside a literal is an escaped quote, and both
                        // characters are blanked. A single quote ends the literal and is blanked
                        // too.
                        if (quoted == '\'') {
                            if (pos + 1 >= sb.length()) {
                                sb.setCharAt(pos, ' ');
                                break;
                            }
                            if (sb.charAt(pos + 1) != '\'') {
                                sb.setCharAt(pos, ' ');
                                break;
                            }
                            sb.setCharAt(pos, ' ');
                            sb.setCharAt(pos + 1, ' ');
                            --remaining;
                            ++pos;
                        }
                        else {
                            sb.setCharAt(pos, ' ');
                        }
                        --remaining;
                    }
                    break;
                }
            }
            // Moves past the character just handled; the scan ends when pos passes the end of the
            // buffer.
            --remaining;
            ++pos;
            if (pos >= sb.length()) {
                break;
            }
            current = sb.charAt(pos);
        }
        // Second pass. inQuotes flips at every identifier quote character without matching kinds,
        // and only characters outside quotes are replaced.
        int inQuotes = 0;
        for (int i = 0; i < sb.length(); ++i) {
            switch (sb.charAt(i)) {
                case '[':
                case ']':
                case '`':
                case '\"': {
                    inQuotes = ((inQuotes == 0) ? 1 : 0);
                    break;
                }
                case '\n':
                case '\t':
                case '\r':
                case '*':
                case '-':
                case '+':
                case '/':
                case '<':
                case '>':
                case '=':
                case '{':
                case '}':
                case '(':
                case ')':
                case ',':
                case '%': {
                    if (inQuotes == 0) {
                        sb.setCharAt(i, ' ');
                        break;
                    }
                    break;
                }
            }
        }
        final String separator = " ";
        final String[] tokens = StringUtil.split(sb.toString(), separator);
        for (int j = 0; j < tokens.length; ++j) {
            final String s = tokens[j];
            // Tokens equal to the separator are skipped. Masked spaces are restored and quote
            // characters removed, so "[Order Date]" becomes Order Date.
            if (!s.equals(separator)) {
                String token = s.replace((char)spaceMask, ' ');
                token = token.trim();
                final String[] array = { "`", "\"", "[", "]" };
                for (int k = 0; k < array.length; ++k) {
                    token = StringUtil.replace(token, array[k], "");
                }
                final int dot = token.indexOf(46);
                // A bare token is kept only if some table has a field with that name, and it is
                // qualified with that table's alias. Example: Amount in a table aliased o gives
                // o.Amount.
                if (dot == -1) {
                    final String fieldName = findFieldName(list2, list, token);
                    if (fieldName.length() != 0) {
                        list3.add(new StringBuffer().append(fieldName).append(".").append(token).toString());
                    }
                }
                else {
                    // The part after the first separator must name a known field, or the token is
                    // skipped. The qualifier is checked first against the alias of the first table
                    // owning that field name, then against every alias in order.
                    final String column = token.substring(dot + 1);
                    final String fieldName2 = findFieldName(list2, list, column);
                    if (fieldName2.length() == 0) {
                        continue;
                    }
                    final String qualifier = token.substring(0, dot);
                    if (qualifier.equalsIgnoreCase(fieldName2)) {
                        list3.add(new StringBuffer().append(fieldName2).append(".").append(column).toString());
                    }
                    else {
                        boolean found = false;
                        for (int m = 0; m < list2.size(); ++m) {
                            final String candidate = (String)list2.get(m);
                            if (qualifier.equalsIgnoreCase(candidate)) {
                                list3.add(new StringBuffer().append(candidate).append(".").append(column).toString());
                                found = true;
                                break;
                            }
                        }
                        // A qualifier that matches no alias fails compilation.
                        if (!found) {
                            throw new FieldDefinitionException(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns the live set, not a copy.
     */
    public Set getDependents() {
        return this.dependents;
    }
    
    /**
     * Unregisters from the old dependents before registering on the new ones, so a field that is
     * in both sets stays registered. The contents are then copied into this field's own set.
     */
    void replaceDependents(final Set set) {
        this.notifyRemoved(this.dependents);
        this.notifyAdded(set);
        this.dependents.clear();
        this.dependents.addAll(set);
    }
    
    /**
     * After this call the field has to be compiled again.
     */
    void clearDependents() {
        this.notifyRemoved(this.dependents);
        this.dependents.clear();
        this.markUncompiled();
    }
    
    /**
     * Writes the base data, SQL text, compiled flag, dependent count and one reference per
     * dependent, in that order; readFrom reads them back in the same order.
     */
    void writeField(final ITslvOutputRecordArchive binaryWriter) throws ReportException, ArchiveException {
        binaryWriter.startRecord(129, 1792, 4);
        super.writeField(binaryWriter);
        binaryWriter.storeString(this.sqlText);
        binaryWriter.storeBoolean(this.compiled);
        binaryWriter.storeInt32(this.dependents.size());
        final Iterator<FieldDefinition2> iterator = this.dependents.iterator();
        while (iterator.hasNext()) {
            ((AttributeCodec)this.parent).writeFieldReference(iterator.next(), binaryWriter);
        }
        binaryWriter.endRecord();
    }
    
    /**
     * Writes the base type data followed by the field name and the SQL text.
     */
    void writeType(final ITslvOutputRecordArchive xmlWriter) throws ReportException, ArchiveException {
        super.writeType(xmlWriter);
        xmlWriter.storeString(this.fieldName);
        xmlWriter.storeString(this.sqlText);
    }
    
    /**
     * Dependent references are only gathered into list here; onFieldsLoaded turns them into field
     * definitions once all fields exist. skipRestOfRecord passes over any record data not read
     * here.
     */
    void readFrom(final ITslvInputRecordArchive binaryReader, final List list) throws ReportException, ArchiveException {
        binaryReader.loadRecord(129, 1792, 101);
        super.readField(binaryReader);
        this.sqlText = binaryReader.loadString();
        this.compiled = binaryReader.loadBoolean();
        this.readDependents(binaryReader, list);
        binaryReader.skipRestOfRecord();
    }
    
    public static ObjectRef load(final ITslvInputRecordArchive binaryReader, final FieldManagerBase fieldManagerBase, final List list) throws ReportException, ArchiveException {
        final ObjectRef ref = new ObjectRef(fieldManagerBase);
        ref.readFrom(binaryReader, list);
        return ref;
    }
    
    /**
     * Reads the count, then hands each reference together with this field to the codec.
     */
    void readDependents(final ITslvInputRecordArchive binaryReader, final List list) throws ReportException, ArchiveException {
        final int count = binaryReader.loadInt32();
        final AttributeCodec attributeCodec = (AttributeCodec)this.getParent();
        CrystalAssert.check(attributeCodec != null);
        for (int i = 0; i < count; ++i) {
            attributeCodec.readDependentReference(list, binaryReader, this);
        }
    }
    
    /**
     * Every entry must belong to this field. Entries whose index equals
     * FieldDefinition2.maxValueBytes are skipped, and any other index that finds no field throws.
     * The resolved set replaces the dependents, which registers this field as a listener on each
     * of them.
     */
    void onFieldsLoaded(final List list) throws ReportException, ArchiveException {
        final Set set = new HashSet();
        final AttributeCodec attributeCodec = (AttributeCodec)this.getParent();
        CrystalAssert.check(attributeCodec != null);
        for (int size = list.size(), i = 0; i < size; ++i) {
            final ReportPartRef ref = (ReportPartRef)list.get(i);
            CrystalAssert.checkWithMessage(ref.owner != null && this == ref.owner, "Failed Assert: ldRef.parentFieldDef != null && this == fieldRef.parentFieldDef");
            FieldDefinition2 fieldDefinition2 = null;
            if (ref.index != FieldDefinition2.maxValueBytes) {
                fieldDefinition2 = attributeCodec.findField(ref.state, ref.index);
                if (fieldDefinition2 == null) {
                    throw new ReportException(ReportDefinitionResources.getFactory(), "InvalidSqlExprFieldDefIndex");
                }
                set.add(fieldDefinition2);
            }
        }
        this.replaceDependents(set);
    }
}
