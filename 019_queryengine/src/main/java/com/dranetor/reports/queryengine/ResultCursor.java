package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.collections.NamedCollection;
import com.dranetor.reports.common.collections.OrderedSet;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.metadata.FieldCollection;
import com.dranetor.reports.queryengine.metadata.IndexModel;
import com.dranetor.reports.queryengine.metadata.ParameterModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ResultCursor extends QueryBase implements FieldRef, Dependent {
	protected CachedRecord source = null;
	protected String tableName = "";
	protected String description = "";
	protected String alias = "";
	protected String qualifiedName = "";
	protected String[] qualifiers = new String[0];
	protected ColumnKind tableType = ColumnKind.BASE_TABLE;
	protected boolean flat = false;
	protected boolean linkable = true;
	protected FieldCollection fields = null;
	protected ParameterModel parameters = null;
	protected IndexModel links = null;
	protected IRowset definition = null;
	protected String commandText = null;
	protected String externalIndexes = null;
	protected String overriddenQualifiedName = null;
	boolean loaded = false;

	public java.lang.String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Table:");
		// A non-empty qualifiedName is shown instead of tableName.
		if (this.qualifiedName != null && this.qualifiedName.length() > 0) {
			sb.append("  qualifiedName=" + this.qualifiedName);
		}
		else {
			sb.append("  tableName=" + this.tableName);
		}
		if (this.alias != null && this.alias.length() > 0) {
			sb.append("  alias=" + this.alias);
		}
		sb.append("  tableType=");
		sb.append(this.tableType.toString());
		if (this.commandText != null && this.commandText.length() > 0) {
			sb.append("  rowsetCommandText=" + this.commandText);
		}
		if (this.overriddenQualifiedName != null && this.overriddenQualifiedName.length() > 0) {
			sb.append("  overriddenQualifiedTableName=" + this.overriddenQualifiedName);
		}
		return sb.toString();
	}

	public ResultCursor(QuerySession querySession, CachedRecord cachedRecord) {
		super(querySession);
		this.source = cachedRecord;
		// Only a non-null record is told about this command.
		if (cachedRecord != null)
			cachedRecord.registerCommand(this);
	}

	/**
	 * Create a ResultCursor that has already been defined
	 * @param engine
	 * @param parent
	 * @param rowset
	 * @param commandText
	 */
	public ResultCursor(QuerySession engine, CachedRecord parent, IRowset rowset, String commandText) {
		this(engine, parent);
		this.definition = rowset;
		this.commandText = commandText;
		tableName = rowset.getTitle();
		// A rowset with no title falls back to "Table1", which is also used as qualified name and
		// alias. Rowset tables start out not linkable.
		if (this.tableName == null || this.tableName.length() == 0)
			tableName = "Table1";
		this.qualifiedName = this.tableName;
		this.alias = this.tableName;
		this.tableType = ColumnKind.ROWSET_TABLE;
		flat = false;
		linkable = false;
	}

	public ColumnGroup getTable() {
		return source;
	}

	public String getName() {
		return tableName;
	}

	/**
	 * Set the name of the table
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Returns the qualified name of the table
	 */
	public String getFormulaText() {
		return qualifiedName;
	}

	/**
	 * Set the qualified name of this table
	 */
	public void setQualifiedName(String qualifiedName) {
		this.qualifiedName = qualifiedName;
	}

	public String[] getReferencedFields() {
		return qualifiers;
	}

	/**
	 * Sets the qualifiers used to define the table
	 */
	public void setQualifiers(String[] qualifiers) {
		this.qualifiers = qualifiers;
	}

	public String getAlias() {
		return description;
	}

	public void setDescription2(String description) {
		this.description = description;
	}

	public synchronized String getCaption() {
		return alias;
	}

	public synchronized void setName(String name) throws QueryEngineException {
		// Null, empty, or any character rejected by isValidNameChar throws before alias changes.
		if (!isValidName(name)) {
			throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidAliasName");
		}
		alias = name;
	}

	public ColumnKind getFieldType() {
		return tableType;
	}

	public void setTableType(ColumnKind tableType) {
		this.tableType = tableType;
	}

	public NamedCollection getDefaultValue() throws QueryEngineException {
		if (fields == null) {
			// Rowset tables, and archive-loaded tables whose source is not open, get an empty
			// locked collection instead of a load from the source.
			if (tableType == ColumnKind.ROWSET_TABLE || (isModified() && hasLoadedSource() == false)) {
				fields = new FieldCollection(true);
				fields.setReadOnly(true);
			}
			else
				loadFields(null);
		}
		return fields;
	}

	/**
	 * Returns true if the passed in expression is compatible with this table
	 * @param expr - the expression to check
	 * @return true if the expressions is compatible, otherwise false.
	 */
	public boolean isCompatibleWith(ColumnExpression expr) {
		// Captions are compared ignoring case, so "Orders" and "ORDERS" are compatible.
		return expr.getTable2().getCaption().compareToIgnoreCase(getCaption()) == 0;
	}

	public NamedCollection getFormulaValue() throws QueryEngineException {
		if (parameters == null) {
			if (tableType == ColumnKind.ROWSET_TABLE || (isModified() && hasLoadedSource() == false)) {
				parameters = new ParameterModel();
				parameters.setReadOnly(true);
			}
			else
				loadParameters();
		}
		return parameters;
	}

	public NamedCollection getDisplayValue() throws QueryEngineException {
		if (links == null) {
			if (tableType == ColumnKind.ROWSET_TABLE || (isModified() && hasLoadedSource() == false)) {
				links = new IndexModel();
				links.setReadOnly(true);
			}
			else
				loadLinks();
		}
		return links;
	}

	/**
	 * Returns null when there is no source, or when there is no definition and the source is not
	 * open. For non-rowset tables the descriptor packs four flag sets: precision holds
	 * syncWithSource's, fieldSize the field merge, scale the parameter merge, attributes the link
	 * merge. For rowset tables only fieldSize is filled.
	 */
	public FieldDescriptor evaluate(NamedCollection formulaParameters) throws QueryEngineException {
		if (source == null)
			return null;
		if (definition == null && hasLoadedSource() == false)
			return null;
		FieldDescriptor newDesc = new FieldDescriptor();
		if (tableType != ColumnKind.ROWSET_TABLE) {
			newDesc.precision = syncWithSource();
			// 2: the bound table no longer exists
			if (newDesc.precision == 2)
				return newDesc;
			newDesc.fieldSize = mergeFromSource(formulaParameters);
			newDesc.scale = mergeParameters();
			newDesc.attributes = mergeLinks(formulaParameters);
		}
		else {
			newDesc.fieldSize = mergeFromDefinition(formulaParameters);
		}
		return newDesc;
	}

	public boolean isReadOnly() {
		return flat;
	}

	public void setFlat(boolean flat) {
		this.flat = flat;
	}

	public boolean isComputed() {
		return linkable;
	}

	public void setLinkable(boolean computed) {
		this.linkable = computed;
	}

	public IRowset convert(NamedCollection formulaParameters) throws QueryEngineException {
		return getDefinition(formulaParameters, true);
	}

	public synchronized Object clone() throws CloneNotSupportedException {
		// get a shallow clone
		ResultCursor newTable = (ResultCursor) super.clone();
		// fields
		if (fields != null) {
			newTable.fields = (FieldCollection) fields.clone();
			if (newTable.fields == null)
				throw new CloneNotSupportedException();
			for (Iterator i = newTable.fields.iterator(); i.hasNext();) {
				FieldDefinition2 field = (FieldDefinition2) i.next();
				field.setTable(newTable);
			}
		}
		// formula parameters
		if (parameters != null) {
			newTable.parameters = (ParameterModel) parameters.clone();
			if (newTable.parameters == null)
				throw new CloneNotSupportedException();
		}
		// update references 
		if (newTable.parameters != null) {
			for (Iterator i = newTable.parameters.iterator(); i.hasNext();) {
				FieldDefinition param = (FieldDefinition) i.next();
				param.setTable(newTable);
			}
		}

		// display values
		if (links != null) {
			newTable.links = (IndexModel) links.clone();
			if (newTable.links == null)
				throw new CloneNotSupportedException();
		}
		// index references 
		if (newTable.links != null) {
			// Same re-pointing for the cloned indexes.
			for (Iterator it = newTable.links.iterator(); it.hasNext();) {
				DbIndex index = (DbIndex) it.next();
				index.setTable(newTable);
			}
		}

		//register with the data source
		if (source != null) {
			// The clone registers as a separate command with the same source.
			source.registerCommand(newTable);
		}
		return newTable;
	}

	public ColumnDefinition createField(String name, String longName, QueryParameters types) throws QueryEngineException {
		//create the definition for the field
		FieldDefinition2 field = new FieldDefinition2(engine, this, types);
		//set the private properties
		field.setName(name);
		field.setDescription(longName);
		field.setModified(true);
		if (fields == null) {
			fields = new FieldCollection(true);
			fields.setReadOnly(true);
		}
		fields.addItem(field);
		return field;
	}

	public QueryField createExpression(String name, String longName, BoundaryKind direction, QueryParameters types, boolean allowNull, boolean enumLimit, boolean picklist, CrystalValue defValue) throws QueryEngineException {
		//create the definition for the parameter
		FieldDefinition newParam = new FieldDefinition(this, types);
		//set the private properties
		newParam.setDirection(direction);
		newParam.setNullable(allowNull);
		newParam.setAllowsMultipleValues(enumLimit);
		newParam.setAllowsRanges(picklist);
		newParam.setDefaultValue(defValue);
		newParam.setModified(true);

		if (parameters == null) {
			parameters = new ParameterModel();
			parameters.setReadOnly(true);
		}
		parameters.addItem(newParam);
		return newParam;
	}

	public synchronized String getLabel() {
		return commandText;	//rowsetCommandText
	}

	public synchronized void setFormulaText(String commandText) throws QueryEngineException {
		// Command text applies only to rowset tables.
		Assertions.check(tableType == ColumnKind.ROWSET_TABLE);
		this.commandText = commandText;
	}

	public synchronized String getDescription() {
		return externalIndexes;
	}

	public synchronized void setCaption(String externalIndexes) throws QueryEngineException {
		//we always permit this!
		this.externalIndexes = externalIndexes;
	}

	public String getTableName() {
		return this.overriddenQualifiedName;
	}

	public void setDescription(String alias) {
		this.overriddenQualifiedName = alias;
	}

	public static String sanitizeName(String name) {
		if (name == null || name.length() == 0) {
			Assertions.check(false);
			return name;
		}
		char[] newName = name.toCharArray();
		// The length is preserved and each invalid character becomes '_'. For example, "My
		// Table.1" becomes "My_Table_1". A null or empty name trips the assertion and is returned
		// unchanged.
		for (int counter = 0; counter < newName.length; ++counter) {
			char ch = newName[counter];
			if (!isValidNameChar(ch)) {
				newName[counter] = '_';
			}
		}
		return new String(newName);
	}

	protected static boolean isValidName(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		char[] nameArray = name.toCharArray();
		for (int counter = 0; counter < nameArray.length; ++counter) {
			char ch = nameArray[counter];
			if (!isValidNameChar(ch)) {
				return false;
			}
		}
		return true;
	}

	// characters that may not appear in a table alias
	protected static boolean isValidNameChar(char ch) {
		// Every character not listed, including letters, digits and '_', is accepted. This is why
		// sanitizeName's output always passes isValidName.
		switch (ch) {
		case ',' :
		case '.' :
		case '^' :
		case '~' :

		case 0x09 : // '\t'
		case 0x0A : // '\n'
		case 0x0D : // '\r'
		case ' ' :
		case '!' :
		case '"' :
		case '#' :
		case '$' :
		case '%' :
		case '&' :
		case '(' :
		case ')' :
		case '+' :
		case '*' :
		case '-' :

		case '/' :
		case ':' :
		case '<' :
		case '>' :
		case '@' :
		case '\\' :
		case '`' :
		case '{' :
		case '|' :
		case '}' :
			return false;

		default :
			return true;
		}
	}

	protected boolean hasLoadedSource() {
		return source != null && source.isOpen();
	}

	protected void loadFields(NamedCollection formulaParameters) throws QueryEngineException {
		Assertions.check(source != null);
		replaceFields(source.getFieldValues(this, formulaParameters));
	}

	protected void loadParameters() throws QueryEngineException {
		Assertions.check(source != null);
		//grab the parameters
		List parms = source.getFieldOptions(this);
		//create storage
		parameters = new ParameterModel();
		parameters.addAll(parms);
		parameters.setReadOnly(true);
	}

	protected void loadLinks() throws QueryEngineException {
		Assertions.check(source != null);
		//grab the links
		List lnks = source.getFieldDetails(this);
		//create storage
		links = new IndexModel();
		links.addAll(lnks);
		links.setReadOnly(true);
	}

	/**
	 * A null list leaves fields untouched. Each field's table is set to this before it is added.
	 * The collection is unlocked only for clear and addAll and is always left locked.
	 */
	void replaceFields(List list) {
		if (list == null)
			return;
		if (fields == null)
			fields = new FieldCollection(true);
		//update the table references
		for (Iterator i = list.iterator(); i.hasNext();) {
			FieldDefinition2 field = (FieldDefinition2) i.next();
			field.setTable(this);
		}
		//empty the list
		fields.setReadOnly(false);
		fields.clear();
		//assign the values
		fields.addAll(list);
		//reset
		fields.setReadOnly(true);
	}

	public boolean isModified() {
		return loaded;
	}

	public void setModified(boolean x) {
		loaded = x;
	}

	public void accept(java.lang.Object obj) throws CrystalException, ArchiveException, QueryEngineException {
		DependencyTracker tracker = (DependencyTracker) obj;

		// With tracking enabled, the three collections are loaded here, which may query the
		// source.
		tracker.addKeyedItem(source, this);
		tracker.addDependency(this, source);

		if (tracker.isTrackingEnabled()) {
			QueryConstants.restoreObjects(getDefaultValue(), tracker);
			QueryConstants.restoreObjects(getFormulaValue(), tracker);
			QueryConstants.restoreObjects(getDisplayValue(), tracker);
		}
	}

	public synchronized void serialize(java.lang.Object obj) throws CrystalException, ArchiveException, QueryEngineException {
		DependencyTracker tracker = (DependencyTracker) obj;
		ITslvOutputRecordArchive writer = tracker.getOwner();
		// 2306 is the record version that loadFrom checks to decide whether the last two strings
		// are present. Any field added here must be read back in the same position.
		writer.startRecord(QueryConstants.tableKind, 2306, 4, tracker.indexOf(this));
		writer.storeString("Name", tableName);
		writer.storeString("Description", description);
		writer.storeString("QualifiedName", qualifiedName);
		// A null qualifiers array is written as an empty collection. On load, a zero count leaves
		// the default empty array in place, never null.
		final int count = qualifiers == null ? 0 : qualifiers.length;
		writer.startCollection(QueryConstants.qualifiersKind, count, 2304);
		for (int i = 0; i < count; i++) {
			writer.storeString("Qualifier", qualifiers[i]);
		}
		writer.endCollection();

		writer.storeEnum("Type", tableType.getValue(), tracker.getTableTypeNames());
		writer.storeString("Alias", alias);
		writer.storeBoolean("IsFlat", flat);
		writer.storeBoolean("IsLinkable", linkable);

		// Each collection is loaded lazily before writing. A load failure is swallowed, so
		// whatever is present, possibly null, gets saved.
		try {
			//make sure the fields are populated
			getDefaultValue();
		}
		catch (QueryEngineException exc) {
			//ignored; whatever is loaded gets written
		}
		//write out the fields
		QueryConstants.saveCollection(fields, tracker, QueryConstants.fieldsKind, !tracker.isTrackingEnabled());

		try {
			//make sure the parameters are populated
			getFormulaValue();
		}
		catch (QueryEngineException exc) {
			//ignored; whatever is loaded gets written
		}
		//write out the parameters
		QueryConstants.saveCollection(parameters, tracker, QueryConstants.parametersKind, !tracker.isTrackingEnabled());

		try {
			//make sure the links are populated
			getDisplayValue();
		}
		catch (QueryEngineException exc) {
			//ignored; whatever is loaded gets written
		}
		//write out the links
		QueryConstants.saveCollection(links, tracker, QueryConstants.indexesKind, !tracker.isTrackingEnabled());

		writer.storeString("CommandText", this.commandText);
		writer.storeString("ExternalIndexes", this.externalIndexes);
		writer.storeString("OverriddenQualifiedTableName", this.overriddenQualifiedName);
		writer.endRecord();
	}

	static ResultCursor fromStream(QuerySession querySession, CachedRecord cachedRecord, LoadContext context, ITslvInputRecordArchive impl) throws CrystalException, ArchiveException, QueryEngineException {

		ResultCursor t = new ResultCursor(querySession, cachedRecord);
		t.loadFrom(context, impl);
		return t;
	}

	synchronized void loadFrom(LoadContext context, ITslvInputRecordArchive r) throws CrystalException, ArchiveException, QueryEngineException {
		// This must be set before the reads below. The getDefaultValue, getFormulaValue and
		// getDisplayValue calls consult isModified(), which returns this flag. With it set and the
		// source not open, they create empty locked collections instead of asking the source.
		loaded = true;
		RecordInfo header = r.loadRecord(QueryConstants.tableKind);
		context.addItem(this, header.typeId);
		tableName = r.loadString("Name");
		description = r.loadString("Description");
		qualifiedName = r.loadString("QualifiedName");

		final int qualifierCount = r.loadCollection(QueryConstants.qualifiersKind);
		if (qualifierCount > 0) {
			List qlist = new ArrayList();
			for (int i = 0; i < qualifierCount; i++) {
				qlist.add(r.loadString("Qualifier"));
			}
			qualifiers = (String[]) qlist.toArray(new String[0]);
		}
		r.skipRestOfCollection();
		tableType = ColumnKind.fromValue(r.loadEnum("Type", context.linkedItems()));
		alias = r.loadString("Alias");
		flat = r.loadBoolean("IsFlat");
		linkable = r.loadBoolean("IsLinkable");

		final int fieldCount = r.loadCollection(QueryConstants.fieldsKind);
		// Guarantees fields is non-null before archived items are appended. If the source is open,
		// the source's fields are loaded first and the archived ones are added after them.
		getDefaultValue();
		for (int i = 0; i < fieldCount; i++) {
			FieldDefinition2 field = FieldDefinition2.read(engine, this, context, r);
			fields.addItem(field);

		}
		r.skipRestOfCollection();

		final int parameterCount = r.loadCollection(QueryConstants.parametersKind);
		getFormulaValue();

		for (int i = 0; i < parameterCount; i++) {
			FieldDefinition param = FieldDefinition.load(engine, this, context, r);
			parameters.addItem(param);

		}
		r.skipRestOfCollection();

		final int indexCount = r.loadCollection(QueryConstants.indexesKind);
		getDisplayValue();
		for (int i = 0; i < indexCount; i++) {
			DbIndex index = DbIndex.load(engine, this, context, r);
			links.addItem(index);

		}

		r.skipRestOfCollection();
		this.commandText = r.loadString("CommandText");
		// Records older than 2305 have no ExternalIndexes entry, and those older than 2306 have no
		// OverriddenQualifiedTableName entry. The reads must follow the order serialize writes in.
		if (header.schemaVersion >= 2305)
			this.externalIndexes = r.loadString("ExternalIndexes");
		if (header.schemaVersion >= 2306)
			this.overriddenQualifiedName = r.loadString("OverriddenQualifiedTableName");
		r.skipRestOfRecord();
	}

	/**
	 * Make field names unique
	 */
	static void makeNamesUnique(List list) {
		// Example: "Amount", "Amount", "Amount" become "Amount", "Amount(1)", "Amount(2)". The
		// suffix always goes on the original name, and the counter restarts for each field. Names
		// go into a TreeSet, so a null name throws; nameUnnamedFields gives such fields a name.
		Iterator i = list.iterator();
		//keep track of the names
		Set names = new TreeSet();
		while (i.hasNext()) {
			FieldDefinition2 field = (FieldDefinition2) i.next();
			String name = field.getName();
			String newName = name;
			//see if we have seen this one before
			int counter = 0;
			while (names.contains(newName)) {
				newName = name + '(' + (++counter) + ')';
				field.setName(newName);
			}
			// More than nine repeats of one name trips the assertion, though renaming still
			// proceeds.
			Assertions.check(counter <= 9);
			names.add(newName);
		}
	}

	/**
	 * Name any fields without a name
	 */
	static void nameUnnamedFields(List list) {
		int counter = 0;
		// The counter is the list position, not the count of unnamed fields. An unnamed field at
		// index 2 becomes "Expr1002".
		for (Iterator i = list.iterator(); i.hasNext(); ++counter) {
			FieldDefinition2 field = (FieldDefinition2) i.next();
			String name = field.getName();
			if (name == null || name.length() == 0)
				field.setName("Expr" + (1000 + counter));
		}
	}

	/**
	 * Name any parameters without a name
	 */
	static void nameUnnamedParams(List list) {
		int counter = 0;
		// Also numbered by list position, starting at 1. An unnamed parameter at index 2 becomes
		// "Param3".
		for (Iterator i = list.iterator(); i.hasNext(); ++counter) {
			FieldDefinition param = (FieldDefinition) i.next();
			String name = param.getName();
			if (name == null || name.length() == 0)
				param.setName("Param" + (1 + counter));
		}
	}

	public synchronized void setSource(ColumnGroup newSource) {
		if (newSource == null) {
			Assertions.check(false);
			return;
		}
		//unregister this
		if (source != null)
			source.unregisterCommand(this);
		//set internal reference
		source = (CachedRecord) newSource;
		//register this
		source.registerCommand(this);
	}

	/**
	 * Creates the fields of this table from the rows of the given rowset
	 */
	void initFieldsFrom(QueryRowset rowset) throws QueryEngineException {
		// Does nothing once fields exist. A null rowset throws. A row without a source column
		// trips the assertion and is skipped.
		if (fields != null)
			return;
		if (rowset == null)
			throw new NullPointerException();
		source.getSession();
		//create out storage for the fields
		fields = new FieldCollection(true);
		fields.setReadOnly(true);
		//get the rows from the rowset
		NamedCollection rows = rowset.getRows();
		for (Iterator i = rows.iterator(); i.hasNext();) {
			ColumnEntry entry = (ColumnEntry) i.next();
			ColumnDefinition def = entry.getSource();
			if (def == null)
				Assertions.check(false);
			else {
				//create the types
				QueryParameters types = new QueryParameters();
				//set the type
				types.kind = ExpressionKind.FIELD;
				//set the type
				types.valueType = def.getValueType();
				//set the size
				types.count = def.getSize();
				//set the flags
				types.offset = def.getFlags();
				//set the index
				types.limit = def.getIndex();
				// Fields created through createField are marked modified.
				createField(def.getName(), def.getAlias(), types);
			}
		}
	}

	IRowset createDefinition(NamedCollection formulaParameters, boolean convert) throws QueryEngineException {
		Assertions.check(tableType == ColumnKind.ROWSET_TABLE);
		// A missing command text or source trips the assertion and yields null instead of a
		// rowset.
		if (commandText == null || commandText.length() == 0) {
			Assertions.check(false);
			return null;
		}
		if (source == null) {
			Assertions.check(false);
			return null;
		}
		Object obj = null;
		//bind by command text unless fields are loaded and conversion is asked for
		if (fields == null || !convert)
			obj = commandText;
		else {
			obj = this;
		}
		QueryOptions options = new QueryOptions((QuerySession) source.getSession());

		//bind to the data source
		return source.bind(obj, options, formulaParameters);
	}

	NamedCollection getRowsetOrNull() {
		return null;
	}

	public ColumnExpression lookupField(String name) throws QueryEngineException {
		return (ColumnExpression) getDefaultValue().findByName(name);
	}

	public boolean differs(String s1, String s2) {
		// True only for a real difference. Null and "" count as equal, so differs("", null) is
		// false, differs("A", null) is true, and differs("A", "a") is true.
		return (s1 != null && s2 != null && s1.equals(s2) == false) || (s1 != null && s1.equals("") == false && s2 == null) || (s1 == null && s2 != null && s2.equals("") == false);
	}

	/**
	 * Updates our fields to match those in the rowset's definition. This should only be called
	 * if the table type is ROWSET_TABLE.
	 * @throws QueryEngineException
	 */
	public int mergeFromDefinition(NamedCollection formulaParameters) throws QueryEngineException {
		Assertions.check(tableType == ColumnKind.ROWSET_TABLE);
		int mergeResult = 0;
		QueryRowset rowset = (QueryRowset) getDefinition(formulaParameters, false);
		if (fields == null) {
			initFieldsFrom(rowset);
			mergeResult |= 1;
			return mergeResult;
		}
		NamedCollection newFields = rowset.getRows();
		//get the fields we should have
		List actualFields = source.getFieldValues(this, formulaParameters);
		//create a collection to hold our valid fields
		FieldCollection validFields = new FieldCollection(true);
		validFields.setReadOnly(true);
		//get counters
		int fldCnt = fields.size();
		int actCnt = actualFields.size();
		int newCount = 0;
		Set validFieldSet = new OrderedSet();
		//iterate through all the new fields -- if we already have a field
		//with the new field's name, use the old one
		for (Iterator i = newFields.iterator(); i.hasNext();) {
			ColumnEntry entry = (ColumnEntry) i.next();
			ColumnDefinition newColumn = entry.getSource();
			if (newColumn == null) {
				Assertions.check(false);
			}
			else {
				// Same name matching as mergeFromSource, but against the rowset definition's rows
				// instead of the source's field list.
				FieldDefinition2 column = (FieldDefinition2) fields.getByName(newColumn.getName());
				if (column != null) {
					validFieldSet.add(column);
					int flags = column.compareJoin((FieldDefinition2) newColumn);
					if (flags != 0)
						mergeResult |= flags;
					//update the field list
					validFields.addItem(column);
				}
				else {
					validFields.addItem(newColumn);
					++newCount;
				}
			}
		}
		//set the new fields
		if (newCount != 0) {
			mergeResult |= 1;
		}
		//check for woes
		Assertions.check(((fldCnt + newCount) >= actCnt));
		if ((fldCnt + newCount) > actCnt) {
			mergeResult |= 2;
		}

		//look to see if any of the matching fields have had their types changed
		Iterator displayIT = fields.iterator();
		Iterator validFieldsIT = validFieldSet.iterator();

		while (displayIT.hasNext()) {
			FieldDefinition2 fldDefinition = (FieldDefinition2) displayIT.next();
			Assertions.check(fldDefinition != null);
			if (validFieldSet.contains(fldDefinition)) {
				FieldDefinition2 vfldDefinition = (FieldDefinition2) validFieldsIT.next();
				if (!fldDefinition.equals(vfldDefinition)) {
					mergeResult |= 8;
					break;
				}
			}
		}

		//store the new field collection
		fields = validFields;
		//if flag 4 is set drop flag 0x10
		if (((mergeResult & 4) != 0) && ((mergeResult & 0x10) != 0))
			mergeResult ^= 0x10;
		//return the result flags
		return mergeResult;
	}

	/**
	 * Synchronize all non-collection, non-"alias" properties with the bound table
	 * @return flags indicating what has changed.
	 * @throws QueryEngineException if something went wrong
	 */
	public int syncWithSource() throws QueryEngineException {
		int modified = 0;
		if (source == null) {
			Assertions.check(false);
			return modified;
		}
		//get the field, if none we're done
		FieldRef ref = null;
		// A non-empty overriddenQualifiedName takes precedence over qualifiedName when looking up
		// the bound table.
		if (this.overriddenQualifiedName != null && this.overriddenQualifiedName.length() > 0) {
			ref = source.getFieldByName(this.overriddenQualifiedName);
		}
		else {
			ref = source.getFieldByName(qualifiedName);
		}
		if (ref == null) {
			// Flag 2 means the bound table was not found; evaluate stops on it. Nothing else is
			// compared in that case.
			return modified | 2;
		}
		//set the names
		if (differs(tableName, ref.getFieldName())) {
			tableName = ref.getFieldName();
			modified |= 4;
		}
		//set the descriptions
		if (differs(description, ref.getAlias())) {
			description = ref.getAlias();
			modified |= 4;
		}
		//set the internal names
		if (differs(qualifiedName, ref.getFormulaText())) {
			qualifiedName = ref.getFormulaText();
			modified |= 4;
		}
		// set the list of contributors
		String[] refQualifiers = ref.getReferencedFields();
		// Three cases. If both sides have qualifiers and they differ in length or any element, the
		// bound table's list is copied in. If only the local side has them, they are kept. If only
		// the bound table has them, they are copied.
		if (qualifiers != null && qualifiers.length > 0 && refQualifiers != null && refQualifiers.length > 0) {
			boolean update = (qualifiers.length != refQualifiers.length);
			if (!update) {
				for (int counter = 0; counter < qualifiers.length; ++counter) {
					if (!qualifiers[counter].equals(refQualifiers[counter])) {
						update = true;
						break;
					}
				}
			}
			//update
			if (update) {
				// A new array is built, so later changes to ref's array do not reach this table's
				// qualifiers.
				qualifiers = new String[refQualifiers.length];
				for (int counter = 0; counter < refQualifiers.length; ++counter) {
					qualifiers[counter] = refQualifiers[counter];
				}
				if ((modified & 4) != 0)
					modified |= 0x10;
			}
		}
		else if (qualifiers != null && qualifiers.length > 0 && (refQualifiers == null || refQualifiers.length == 0)) {
			//update
			if ((modified & 4) != 0)
				modified |= 0x10;
		}
		else if ((qualifiers == null || qualifiers.length == 0) && refQualifiers != null && refQualifiers.length > 0) {
			qualifiers = new String[refQualifiers.length];
			for (int counter = 0; counter < refQualifiers.length; ++counter) {
				qualifiers[counter] = refQualifiers[counter];
			}
			//update
			if ((modified & 4) != 0)
				modified |= 0x10;
		}
		//has the field type changed?
		if (tableType != ref.getFieldType()) {
			// Stored through fromValue on the numeric value rather than by holding ref's instance.
			tableType = ColumnKind.fromValue(ref.getFieldType().getValue());
			//update
			if ((modified & 4) != 0)
				modified |= 0x10;
		}
		//has the flat status changed?
		if (flat != ref.isReadOnly()) {
			flat = ref.isReadOnly();
			modified |= 4;
		}
		//has the computed status changed?
		if (linkable != ref.isComputed()) {
			linkable = ref.isComputed();
			modified |= 4;
		}
		//update modified description
		if ((externalIndexes == null || externalIndexes.length() == 0)
				&& (externalIndexes == null ? ref.getDescription() != null : externalIndexes.equals(ref.getDescription()) == false)) {
			// A non-empty local externalIndexes is never replaced. Only a null or empty one takes
			// the bound table's description.
			externalIndexes = ref.getDescription();
			modified |= 4;
		}

		//if flag 4 is set drop flag 0x10
		if (((modified & 4) != 0) && ((modified & 0x10) != 0))
			modified ^= 0x10;
		return modified;
	}

	/**
	 * Updates our fields to match those in the bound table.
	 * @param formulaParameters the parameters currently active
	 * @throws QueryEngineException
	 * @return flags indicating what has changed.
	 */
	public int mergeFromSource(NamedCollection formulaParameters) throws QueryEngineException {

		int modified = 0;
		if (fields == null) {
			loadFields(formulaParameters);
			modified |= 1;
			return modified;
		}
		//get the fields we should have
		List actualFields = source.getFieldValues(this, formulaParameters);
		//create a collection to hold our valid fields
		FieldCollection validFields = new FieldCollection(true);
		validFields.setReadOnly(true);
		//get counters
		int fldCnt = fields.size();
		int actCnt = actualFields.size();
		int newCount = 0;
		Set validFieldSet = new OrderedSet();

		//iterate through all the new fields -- if we already have a field
		//with the new field's name, use the old one
		for (Iterator i = actualFields.iterator(); i.hasNext();) {
			// Fields are matched by name. A matched field keeps the existing object and only
			// reports differences through compareJoin. A new name adds the source's object. Old
			// fields the source no longer returns are left out of validFields and so dropped.
			FieldDefinition2 newColumn = (FieldDefinition2) i.next();
			if (newColumn == null) {
				Assertions.check(false);
			}
			else {
				FieldDefinition2 column = (FieldDefinition2) fields.getByName(newColumn.getName());
				if (column != null) {
					validFieldSet.add(column);
					int flags = column.compareJoin((FieldDefinition2) newColumn);
					if (flags != 0)
						modified |= flags;
					//update the field list
					validFields.addItem(column);
				}
				else {
					validFields.addItem(newColumn);
					++newCount;
				}
			}
		}
		//set the new fields
		if (newCount != 0) {
			modified |= 1;
		}
		//check for woes
		Assertions.check(((fldCnt + newCount) >= actCnt));
		// Example: 5 old fields, the source returns 4 of which 1 is new. 5 + 1 > 4 means at least
		// one old field was dropped, so flag 2 is set.
		if ((fldCnt + newCount) > actCnt) {
			modified |= 2;
		}

		//look to see if any of the matching fields have had their types changed
		Iterator displayIT = fields.iterator();
		Iterator validFieldsIT = validFieldSet.iterator();

		// Walks the old fields in their old order and pairs each surviving one with the next entry
		// of validFieldSet, which was filled in source order. The first mismatch sets flag 8 and
		// ends the walk.
		while (displayIT.hasNext()) {
			FieldDefinition2 fldDefinition = (FieldDefinition2) displayIT.next();
			Assertions.check(fldDefinition != null);
			if (validFieldSet.contains(fldDefinition)) {
				FieldDefinition2 vfldDefinition = (FieldDefinition2) validFieldsIT.next();
				if (!fldDefinition.equals(vfldDefinition)) {
					modified |= 8;
					break;
				}
			}
		}

		//store the new field collection
		fields = validFields;
		//if flag 4 is set drop flag 0x10
		if (((modified & 4) != 0) && ((modified & 0x10) != 0))
			modified ^= 0x10;
		//return the result flags
		return modified;
	}

	/**
	 * Updates our parameters to match those in currently being used by the bound table.
	 * @return flags indicating what has changed.
	 * @throws QueryEngineException
	 */
	public int mergeParameters() throws QueryEngineException {
		int modified = 0;
		if (parameters == null) {
			loadParameters();
			modified |= 1;
			return modified;
		}

		//get the parameters we should have
		List actualFields = source.getFieldOptions(this);
		//create a collection to hold our valid fields
		ParameterModel validParms = new ParameterModel();
		validParms.setReadOnly(true);
		//get counters
		int flCount = parameters.size();
		int actCount = actualFields.size();
		int newCount = 0;
		Set validFieldSet = new OrderedSet();
		//iterate through all the new fields -- if we already have a field
		//with the new field's name, use the old one
		for (Iterator i = actualFields.iterator(); i.hasNext();) {
			FieldDefinition newParam = (FieldDefinition) i.next();
			if (newParam == null) {
				Assertions.check(false);
			}
			else {
				FieldDefinition param = (FieldDefinition) parameters.getByName(newParam.getName());
				if (param != null) {
					validFieldSet.add(param);
					// A matched parameter for which containsItem(newParam) is true sets flag 4.
					// The existing parameter object is kept either way.
					if (param.containsItem(newParam)) {
						modified |= 4;
					}
					//update the field list
					if (validParms.getByName(param.getName()) == null)
						validParms.addItem(param);
				}
				else if (validParms.getByName(newParam.getName()) == null) {
					validParms.addItem(newParam);
					++newCount;
				}
			}
		}
		//set the new fields
		if (newCount != 0)
			modified |= 1;
		//check for woes
		Assertions.check((flCount + newCount) >= actCount);
		if ((flCount + newCount) > actCount)
			modified |= 2;
		//look to see if any of the matching fields have had their types changed

		Iterator displayIT = parameters.iterator();
		Iterator validFieldsIT = validFieldSet.iterator();

		while (displayIT.hasNext()) {
			FieldDefinition fldDefinition = (FieldDefinition) displayIT.next();
			Assertions.check(fldDefinition != null);
			if (validFieldSet.contains(fldDefinition)) {
				FieldDefinition vfldDefinition = (FieldDefinition) validFieldsIT.next();
				if (!fldDefinition.equals(vfldDefinition)) {
					modified |= 8;
					break;
				}
			}
		}

		//store the new field collection
		parameters = validParms;
		//if flag 4 is set drop flag 0x10
		if (((modified & 4) != 0) && ((modified & 0x10) != 0))
			modified ^= 0x10;
		//return the flags
		return modified;
	}

	/**
	 * Updates our fields to match those in the bound tables indexes.
	 * @param formulaParameters the parameters currently active
	 * @throws QueryEngineException
	 * @return flags indicating what has changed.
	 */
	public int mergeLinks(NamedCollection formulaParameters) throws QueryEngineException {

		int modified = 0;
		if (links == null) {
			loadLinks();
			modified |= 1;
			return modified;
		}
		//get the links we should have
		List actualLinks = source.getFieldDetails(this);
		//create a collection to hold our valid fields
		IndexModel validLinks = new IndexModel();
		validLinks.setReadOnly(true);
		//get counters
		int linkCount = links.size();
		int actCount = actualLinks.size();
		int newCount = 0;
		//iterate through all the new links -- if we already have a link
		//with the new link's name, use the old one
		for (Iterator i = actualLinks.iterator(); i.hasNext();) {
			DbIndex newLink = (DbIndex) i.next();
			if (newLink == null) {
				Assertions.check(false);
			}
			else {
				// Links are matched by name like fields. Unlike the field and parameter merges,
				// there is no order check and no 0x10 adjustment here.
				DbIndex link = (DbIndex) links.getByName(newLink.getName());
				if (link == null) {

					validLinks.addItem(newLink);
					++newCount;

				}
				else {
					if (link.matches(newLink)) {
						modified |= 4;
					}

					//update the field list
					validLinks.addItem(link);
				}

			}
		}
		//set the new fields
		if (newCount != 0) {
			modified |= 1;
		}
		//check for woes
		Assertions.check((linkCount + newCount) >= actCount);
		if ((linkCount + newCount) > actCount) {
			modified |= 2;
		}

		//store the new field collection
		links = validLinks;
		return modified;
	}

	/**
	 * Get the bound table's definition.
	 *
	 * @param formulaParameters  the parameters to initialize in the query
	 * @param convert if true and the fields are loaded, the rowset is bound from this table
	 *
	 * @return the rowset
	 */
	IRowset getDefinition(NamedCollection formulaParameters, boolean convert) throws QueryEngineException {
		// Only rowset tables may hold a definition. Any other type must reach here with definition
		// still null.
		Assertions.check(tableType == ColumnKind.ROWSET_TABLE || definition == null);
		//if were bound, then return it
		if (definition != null) {
			// A cached definition is expected to be open; it is returned as is without rebinding.
			Assertions.check(definition.getCursor() == ConnectionState.OPEN);
			return definition;
		}
		//create the definition
		return createDefinition(formulaParameters, convert);
	}
}
