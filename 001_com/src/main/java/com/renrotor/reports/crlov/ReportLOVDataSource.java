/*
 * An LOV data source backed by a report query that keeps table logon and table pseudonym property
 * maps and converts itself to an XILOVDataSource. The conversion takes the query definition from
 * the first LOV object. It then builds a field schema by walking the objects as a chain: first the
 * object with no node ids, then each time the object whose node ids contain the previous object's
 * id. XML reading and writing, cloning, copying and content comparison handle the two maps on top
 * of the base state.
 */
package com.renrotor.reports.crlov;

import com.renrotor.lov.ILOVConvertor;
import com.renrotor.lov.ILOVDataSource;
import com.renrotor.lov.ILOVField;
import com.renrotor.lov.ILOVObject;
import com.renrotor.lov.LOVDataSource;
import com.renrotor.lov.SortOrder;
import com.renrotor.prompting.internal.PropertyBag;
import com.renrotor.prompting.objectmodel.common.PromptValueType;
import com.renrotor.reports.xicrlov.IXILOVField;
import com.renrotor.reports.xicrlov.XILOVDataSource;
import com.renrotor.reports.xicrlov.XILOVField;
import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.sdk.occa.report.data.DBField;
import com.jalrolor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IQueryDefinition;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.xml.sax.Attributes;

public class ReportLOVDataSource extends LOVDataSource implements ILOVConvertor {
	
	private static final String TYPE_NAME = "BusinessObjects.ReportLOVDataSource";
	private static final String CUID_KEY = "CrystalReportCUID";
	private static final String REPORT_MAP_NAME = "LOVReportMap";
	private static final String TABLE_LOGON_MAP_NAME = "TableLogonMap";
	private static final String TABLE_PSEUDONYMS_MAP_NAME = "TablePsedonymsMap";
	private static final String JRC_PROTOCOL = "inproc:jrc";
	
	/**
	 * Replaced as a whole when it is read from XML; when it is non-empty, its values become the
	 * list that getPropertyBags returns.
	 */
	private PropertyBag tableLogonMap = new PropertyBag();
	private PropertyBag tablePseudonymsMap = new PropertyBag();

	public ReportLOVDataSource() {
		super();
		this.xmlName = TYPE_NAME;
    }
	
	public ReportLOVDataSource( UUID id ) {
		this();
		this.id = id;
	}
	
	//Overridden to make sure that we keep our propertyBags member in synch 
	//with the table logon map.
	public ClonableList<PropertyBag> getPropertyBags() {
		syncTableLogons();
		return propertyBags;
	}

	private void syncTableLogons(){
		if(propertyBags==null){
			propertyBags = new ClonableList<PropertyBag>();
		}
		// An empty logon map leaves propertyBags untouched, so bags set elsewhere are kept; a
		// non-empty map replaces the whole list with its values, in the map's iteration order.
		if(!tableLogonMap.isEmpty()){
			propertyBags.clear();
			Iterator<Entry<String, PropertyBag>> itr = (Iterator<Entry<String, PropertyBag>>)tableLogonMap.entrySet().iterator();
			while(itr.hasNext()){
				PropertyBag propertyBag = itr.next().getValue();
				propertyBags.add(propertyBag);
			}
		}
	}
	
	/**
	 * Connection property names grouped as database, server, user and password names; HashSet
	 * lookups are case-sensitive, so "Password" and "password" are separate entries.
	 */
	private static final Set<String> DATABASE_PROPERTY_NAMES = new HashSet<String>();
	private static final Set<String> SERVER_PROPERTY_NAMES = new HashSet<String>();
	private static final Set<String> USER_PROPERTY_NAMES = new HashSet<String>();
	private static final Set<String> PASSWORD_PROPERTY_NAMES = new HashSet<String>();
	
	static{
		DATABASE_PROPERTY_NAMES.add("PreQEDatabaseName");
		DATABASE_PROPERTY_NAMES.add("DBQ");
		DATABASE_PROPERTY_NAMES.add("Database");
		DATABASE_PROPERTY_NAMES.add("Location");
		DATABASE_PROPERTY_NAMES.add("DB");
		DATABASE_PROPERTY_NAMES.add("Initial Catalog");
		DATABASE_PROPERTY_NAMES.add("Database Name");
		DATABASE_PROPERTY_NAMES.add("Repository URI");
		
		SERVER_PROPERTY_NAMES.add("Server");
		SERVER_PROPERTY_NAMES.add("Server Name");
		SERVER_PROPERTY_NAMES.add("DSN");
		SERVER_PROPERTY_NAMES.add("FDSN");
		SERVER_PROPERTY_NAMES.add("FILEDSN");
		SERVER_PROPERTY_NAMES.add("Data Source");
		SERVER_PROPERTY_NAMES.add("Repository Object Name");

		USER_PROPERTY_NAMES.add("UserId");
		USER_PROPERTY_NAMES.add("User Id");
		USER_PROPERTY_NAMES.add("User ID");
		USER_PROPERTY_NAMES.add("UID");
		USER_PROPERTY_NAMES.add("User");
		USER_PROPERTY_NAMES.add("UserName");
		
		PASSWORD_PROPERTY_NAMES.add("Password");
		PASSWORD_PROPERTY_NAMES.add("password");
	}
	
	/**
	 * Only the first object's query definition is used. An empty list gives null, and an
	 * object that is not a ReportLOVObject fails the cast.
	 */
	private IQueryDefinition getQueryDefinition(){
		ReportLOVObject obj = null;
		List<ILOVObject> objs = getObjects();
		if(objs!=null && !objs.isEmpty()){
			obj = (ReportLOVObject)objs.get(0);
			// A null first element also ends in ClassCastException, thrown explicitly here.
			if(obj==null){
				throw new ClassCastException();
			}
			return obj.getQueryDefinition();
		}
		return null;
	}

	/**
	 * The name, query definition and field schema are read from this source at call time; with a
	 * null or empty object list, both the definition and the schema are null.
	 */
	public XILOVDataSource toXILOVDataSource() {
		XILOVDataSource xILOVDataSource = new XILOVDataSource();
		xILOVDataSource.putName(getName());
		xILOVDataSource.putDefinition(getQueryDefinition());
		xILOVDataSource.putSchema(buildFieldSchema());
		return xILOVDataSource;
	}

	public ILOVDataSource toXIILOVDataSource() {
		return this;
	}

	/**
	 * Builds a chain of XILOVField nodes, one per object, by following parent links, and returns
	 * the head. For example, with objects A (no node ids), B (node ids contain A's id) and C (node
	 * ids contain B's id), the result is A, whose child is B, whose child is C.
	 */
	private IXILOVField buildFieldSchema() {
		IXILOVField parent = null;
		IXILOVField toReturn = null;
		IXILOVField field;
		ILOVObject obj = null;
		UUID parentId = null;
		while ((obj = findObject(parentId)) != null) {
			IXILOVField sibling;
			field = new XILOVField();
			field.putName(obj.getName());
			field.putField(toField(obj.getField()));
			// The sort order is stored as its enum ordinal, so reordering the SortOrder constants
			// changes the stored value.
			field.putSortOrder(obj.getSortOrder().ordinal());
			List<ILOVField> sibs = obj.getFields();
			if(sibs != null){
				sibling = new XILOVField();
				// Only the first sibling field is used, and it always gets NoSort; a non-null but
				// empty list throws IndexOutOfBoundsException.
				ILOVField s = sibs.get(0);
				sibling.putName(s.getName());
				sibling.putField(toField(s));
				sibling.putSortOrder(SortOrder.NoSort.ordinal());
				field.putSibling(sibling);
			}
			if(parent != null){
				parent.putChild(field);
			}
			parent = field;
			parentId = obj.getObjectID();
			if(toReturn == null){
				toReturn = parent;
			}
		}
		return toReturn;
	}

	/**
	 * Returns the first match in list order. A null object list gives null.
	 */
	private ILOVObject findObject(UUID parentId) {
		List<ILOVObject> objs = getObjects();
		if (objs == null) {
			return null;
		}
		for (ILOVObject obj : objs) {
			List<UUID> nodes = obj.getNodeIDs();
			// With no parent id, the match is the first object whose node id list is null or
			// empty; with a parent id, it is the first object that lists that id among its nodes.
			if (parentId == null && (nodes == null || nodes.isEmpty())) {
				return obj;
			} else if (nodes != null && parentId != null) {
				for (UUID node : nodes) {
					if (parentId.equals(node)) {
						return obj;
					}
				}
			}
		}
		return null;
	}
	
	private IField toField(ILOVField oldField){
		IQueryDefinition queryDefinition = getQueryDefinition();
		if(queryDefinition!=null){
			// The field is found by matching the LOV field's qualifier to a table alias and its
			// unique name to a formula name in the default locale.
			ITable table = queryDefinition.getTables().findTableByAlias(oldField.getQualifier());
			if(table != null){
				IField field = table.getDataFields().findField(oldField.getUniqueName(), FieldDisplayNameType.formulaName, Locale.getDefault());
				if(field != null){
					return field;
				}
			}
		}
		// Reached when there is no query definition, no table with that alias or no such field.
		// With assertions enabled this throws AssertionError; otherwise a DBField is built from
		// the LOV field's own name, description, length, type and qualifier.
		assert(false);
		DBField ret = new DBField();
		ret.setName(oldField.getName());
		ret.setDescription(oldField.getDescription());
		ret.setLength(oldField.getLength());
		ret.setType(toFieldValueType(oldField.getType()));
		ret.setTableAlias(oldField.getQualifier());
		return ret;
	}

	private FieldValueType toFieldValueType( PromptValueType type ) {
        // Codes 0 to 6 map in order to number, currency, boolean, date, string, date-time and
        // time; any other code throws IllegalArgumentException.
        switch( type.getCode() ) {
            case 0:
                return FieldValueType.numberField;
            case 1:
                return FieldValueType.currencyField;
            case 2:
                return FieldValueType.booleanField;
            case 3:
                return FieldValueType.dateField;
            case 4:
                return FieldValueType.stringField;
            case 5:
                return FieldValueType.dateTimeField;
            case 6:
                return FieldValueType.timeField;
            default:
                throw new IllegalArgumentException();
        }
    }

	public Object createMember(String member, Attributes properties, XMLSerializationContext context, 
			Map parsingState, boolean[] needsReadCall) {
		// Each map member is created by the factory and replaces the current bag; the cast fails
		// if the result is not a PropertyBag, and a null result sets the map to null.
		if(member.equals(TABLE_LOGON_MAP_NAME)){
			Object obj = ClassFactory.createObject(properties, context, needsReadCall);
			tableLogonMap = (PropertyBag) obj;
			return obj;
		} else if(member.equals(TABLE_PSEUDONYMS_MAP_NAME)){	
			Object obj = ClassFactory.createObject(properties, context, needsReadCall);
			tablePseudonymsMap = (PropertyBag) obj;
			return obj;
		} else {
			return super.createMember(member, properties, context, parsingState, needsReadCall);
		}
	}
	
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
    	// The base content is written first, then both maps under the member names that
    	// createMember matches when reading.
    	super.saveContents(writer, context);
        tableLogonMap.save(writer, TABLE_LOGON_MAP_NAME, context);
        tablePseudonymsMap.save(writer, TABLE_PSEUDONYMS_MAP_NAME, context);
    }
	
	public Object clone( boolean forceTransient ) {  
		ReportLOVDataSource newInstance = new ReportLOVDataSource();
		copyTo( newInstance, forceTransient );
		return newInstance;
	}
	
	/**
	 * Without forceTransient, or when a map is null, the target shares this object's map
	 * reference. With forceTransient, the map is copied into the target's existing bag when
	 * CloneUtil allows it, and otherwise the target gets a clone.
	 */
	public void copyTo( Object destination, boolean forceTransient ){
		ReportLOVDataSource target = (ReportLOVDataSource) destination;
		super.copyTo( target, forceTransient );
		if(tableLogonMap != null && forceTransient) {
			if (CloneUtil.canCopyTo(tableLogonMap, target.tableLogonMap)) {
				tableLogonMap.copyTo(target.tableLogonMap, forceTransient);
			}
			else {
				target.tableLogonMap = (PropertyBag) tableLogonMap.clone(forceTransient);
			}
		}
		else {
			target.tableLogonMap = tableLogonMap;
		}
		if(tablePseudonymsMap != null && forceTransient) {
			if (CloneUtil.canCopyTo(tablePseudonymsMap, target.tablePseudonymsMap)) {
				tablePseudonymsMap.copyTo(target.tablePseudonymsMap, forceTransient);
			}
			else {
				target.tablePseudonymsMap = (PropertyBag) tablePseudonymsMap.clone(forceTransient);
			}
		}
		else {
			target.tablePseudonymsMap = tablePseudonymsMap;
		}
	}
    
	/**
	 * Matches only another ReportLOVDataSource whose base state and both maps match according to
	 * CloneUtil.hasContent.
	 */
	public boolean hasContent( Object ob2 ) {  
		if(!(ob2 instanceof ReportLOVDataSource)){
   		 	return false;
        }
		ReportLOVDataSource rlds2 = (ReportLOVDataSource)ob2;
   		if( !super.hasContent( rlds2 ) )
   			return false;
   		if( !CloneUtil.hasContent( tableLogonMap, rlds2.tableLogonMap ) )
   			return false;
   		if( !CloneUtil.hasContent( tablePseudonymsMap, rlds2.tablePseudonymsMap ) )
   			return false;
   		return true;
   	}
}
