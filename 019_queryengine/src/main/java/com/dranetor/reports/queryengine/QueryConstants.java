package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.bj;
import com.dranetor.reports.common.c.j;
import com.dranetor.reports.common.c.o;
import com.dranetor.reports.common.c.v;
import com.dranetor.reports.common.c.y;
import com.dranetor.reports.common.g.b;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.c;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class QueryConstants
{
	/**
	 * Flags passed to the writer for every record and collection written here.
	 */
	static final int persistFlags = 2304;
  

  /**
   * Object kinds use ids 1 to 30 and collection kinds start at 1001, so the two ranges cannot
   * collide; new kinds should stay inside their range and keep ids distinct.
   */
  static final o sessionKind 			        = new o(1, "Session");
  static final o connectionKind 		      = new o(2, "Connection");
  static final o tableKind 			          = new o(3, "Table");
  static final o databaseFieldKind 	      = new o(4, "DatabaseField");
  static final o expressionFieldKind 	    = new o(5, "ExpressionField");
  static final o summaryFieldKind 	      = new o(6, "SummaryField");
  static final o parameterKind 		        = new o(7, "Parameter");
  static final o indexKind 			          = new o(8, "Index");
  static final o propertyKind 		        = new o(9, "Property");
  static final o linkKind 			          = new o(10, "Link");
  static final o valueKind 			          = new o(11, "Value");
  static final o singleValueKind 		      = new o(12, "SingleValue");
  static final o rangeValueKind 		      = new o(13, "RangeValue");
  static final o multipleValuesKind 	    = new o(14, "MultipleValues");
  static final o defaultValueKind 	      = new o(15, "DefaultValue");
  static final o rowsetKind 			        = new o(16, "Rowset");
  static final o rowsetInfoKind 		      = new o(17, "RowsetInfo");
  static final o rowsetColumnKind 	      = new o(18, "RowsetColumn");
  static final o rowsetDataKind 		      = new o(19, "RowsetData");
  static final o rowKind 				        = new o(20, "Row");
  static final o rowsetDataEndKind 	      = new o(21, "RowsetDataEnd");
	
  
	/**
	 * Kind for QueryInfo objects
	 */
	static final o queryInfoKind 		      = new o(22, "QueryInfo");
	
 /**
   * Kind for SortField objects
   */
  static final o sortFieldKind 		        = new o(23, "SortField");
  
  /**
   * Kind for RangeInfoNode objects
   */
  static final o rangeInfoNodeKind 	      = new o(24, "RangeInfoNode");
  
  /**
   * Kind for ParameterValue objects
   */
  static final o parameterValueKind 	    = new o(25,"ParameterValue");
  
  /**
   * Kind for RangeInfo objects
   */
  static final o rangeInfoKind 		        = new o(26, "RangeInfo");
  
  
 /**
   * Kind for GroupRangeInfo objects
   */
  static final o groupRangeInfoKind 	    = new o(27, "GroupRangeInfo");
  
  
 /**
   * Kind for QueryOptions objects
   */
  static final o queryOptionsKind 	    = new o(28, "QueryOptions");
  
  
 /**
   * Kind for QueryModifications objects
   */
  static final o queryModificationsKind 	    = new o(29, "QueryModifications");


  /**
   * Marks the end of a session.
   */
  static final o sessionEndKind           = new o(30, "SessionEnd");
  
  
  // special pseudo/collection kinds
  
  static final o connectionsKind		      = new o(1001, "Connections"); 
  static final o propertiesKind 		      = new o(1002, "Properties");
  static final o logonPropertiesKind 	    = new o(1003, "LogonProperties"); 
  static final o tablesKind 			        = new o(1004, "Tables");
  static final o qualifiersKind			      = new o(1005, "Qualifiers");
  static final o fieldsKind 			        = new o(1006, "Fields");
  static final o parametersKind		        = new o(1007, "Parameters");
  static final o indexesKind			        = new o(1008, "Indexes");
  static final o expressionFieldsKind	    = new o(1009, "ExpressionFields");
  static final o summaryFieldsKind	      = new o(1010, "SummaryFields"); 
  static final o valuesKind			          = new o(1011, "Values");
  static final o linksKind 			          = new o(1012, "Links");
	static final o rowsetColumnsKind	      = new o(1013, "RowsetColumns");
  static final o columnValuesKind	        = new o(1014, "ColumnValues");
	
  /**
   * Special pseudo/collection kind used to persis the QueryInfo objects
   */
  static final o queryInfosKind			       = new o(1015, "QueryInfos");
	
  /**
   * Special pseudo/collection kind used to persis the required field objects
   */
  static final o requiredFieldsKind   =  new o(1016, "RequiredFields");
	
	/**
	 * Special pseudo/collection kind used to persist the SortField objects
	 */
	static final o sortFieldsKind       =  new o(1017,"SortFields");
	
	/**
	 * Specific pseudo/collection kind used to persis the GroupField objects
	 */
	static final o groupFieldsKind      =  new o(1018,"GroupFields");
	
	/**
	 * Specific pseudo/collection kind used to persis the DetailField objects
	 */
	static final o detailFieldsKind     =  new o(1019,"DetailFields");
  
  
	/**
	 * Special pseudo/collection kind used to persist the RangeNode objects
	 */
	static final o rangeInfoNodesKind = new o(1020,"RangeInfoNodes");
	
	/**
	 * Special pseudo/collection Kind Used to persist the ParameterValue objects
	 */
	static final o parameterValuesKind = new o(1021,"ParameterValues");

	/**
	 * Holds only static helpers and constants, so it is never instantiated.
	 */
	private QueryConstants()
	{
	}

	/**
	 * Save all objects in the given collection.
	 * <P>
	 * The number of objects is written first.  If qualifyingOnly is true, only
	 * the objects registered with the tracker are counted and saved.
	 *  
	 */
	static void saveCollection(
		Collection objects,
		DependencyTracker ref,
		o collectionKind,
		boolean qualifyingOnly)
		throws bj, y, QueryEngineException
	{
		// Two passes over the collection. The first computes the count that goes ahead of the
		// elements, and the second serializes them. Both passes use the same qualifying test, so
		// the count always equals the number serialized. Example: 5 objects, 3 registered,
		// qualifyingOnly true gives n = 3, and only those 3 are serialized.
		j writer = ref.getWriter();
		int n = 0;
		// A null collection still gets a header with count 0 and the closing call.
		if (objects != null)
		{
			if (qualifyingOnly)
			{
				Iterator i;
				i = objects.iterator();
				while (i.hasNext())
				{
					Object o = i.next();
					if (!(o instanceof Dependent))
						throw new bj(
							QueryEngineResources.getFactory(),
							"ObjectCannotBePersisted");
					// count only the dependents registered with the tracker
					if (ref.isRegistered((Dependent) o))
						n++;
				}
			}
			else
				n = objects.size();
		}
		// In the non-qualifying path, a non-Dependent is only detected after this header has gone
		// out. In the qualifying path, the first loop rejects it before anything is written.
		writer.a(collectionKind, n, QueryConstants.persistFlags);
		// iterate over the object collection and save the objects
		if (objects != null)
		{
			Iterator iter = objects.iterator();
			while (iter.hasNext())
			{
				Object o = iter.next();
				if (!(o instanceof Dependent))
					throw new bj(
						QueryEngineResources.getFactory(),
						"ObjectCannotBePersisted");
				Dependent dependent = (Dependent) o;
				// if we are qualifying objects to be persisted, only
				// persist the ones registered with the tracker
				if (qualifyingOnly && !ref.isRegistered(dependent))
					continue;
				dependent.serialize(ref);
			}
		}
		// Pairs with the call at 276. Skipping it leaves the collection open for whatever is
		// written next.
		writer.do_();
	}

    /**
   * Helper routine that collects the record ids the tracker assigned to the
   * objects in the given collection.
   */
  static List saveObjectIds(Collection objects, DependencyTracker ref)
    throws bj, y, QueryEngineException
  {
    List results = new ArrayList();
    // A null collection yields an empty list, so saveIdCollection writes a count of 0.
    if (objects == null)
      return results;
    
    Iterator i = objects.iterator();
    while (i.hasNext())
    {
      Object o = (i.next());
      if (!(o instanceof Dependent))
        throw new bj(   QueryEngineResources.getFactory(),
          "ObjectCannotBePersisted");

      // lookup the record id to which this item is assigned; 0 means none.
      int n = ref.indexOf(((Dependent)o));
      // Every object must already have a nonzero id from the tracker. One unassigned object fails
      // the whole save.
      if (n == 0) 
      {
        b.a(false);
        throw new bj( QueryEngineResources.getFactory()
                       ,"ErrorSavingCollection");
      }
      results.add(new Integer(n));
    }
    return results;
  }
  
  

 static void saveIdCollection(
		Collection objects,
		DependencyTracker ref,
		o collectionKind,
		String refName)
		throws bj, y, QueryEngineException
	{
    // Ids are resolved before anything is written, so an unregistered object aborts before the
    // collection header reaches the writer.
    List ids = saveObjectIds(objects,ref);
    j writer = ref.getWriter();
		writer.a(collectionKind, ids.size(), QueryConstants.persistFlags);

    Iterator values = ids.iterator();
    while (values.hasNext())
    {
      Integer val =  (Integer)values.next();
      // Each id is written under refName, and loadCollection must be given the same name to read
      // it back.
      writer.do_(refName, val.intValue());
    }
    
		// all done with the list
		writer.do_();
	}

  
 /**
  * Passes the tracker to each object in the given collection so that it
  * can restore its state.
  */
 static void restoreObjects(Collection objects, DependencyTracker ref)
   throws bj,y, QueryEngineException
 {
   // A null collection is a no-op. If a non-Dependent is met, the objects before it have already
   // been restored when the exception is thrown.
   if (objects != null)
     for (Iterator i = objects.iterator(); i.hasNext(); )
     {
       Object o = i.next();
       if (!(o instanceof Dependent))
         throw new bj(QueryEngineResources.getFactory(),
                       "ObjectCannotBePersisted");

       ((Dependent) o).accept(ref);
     }
 }  

	static void loadCollection(
		Collection target,
		LoadContext ref,
		v reader,
		o collectionKind,
		String refName)
		throws bj, y, QueryEngineException
	{
		// All n ids are read and the collection closed before any lookup, so references to items
		// restored later in the stream can still resolve.
		int n = reader.if_(collectionKind);
		int[] ids = new int[n];
		// perform one pass to retrieve all numeric id references
		for (int i = 0; i < n; i++)
			ids[i] = reader.try_(refName);
		reader.do_();
		// perform another pass to resolve object references
		for (int i = 0; i < n; i++)
		{
			// Every id must map to an item in the LoadContext. Items added before a missing one
			// stay in target. Order and duplicates follow the saved ids.
			Object o = ref.getItem(ids[i]);
			if (o == null)
			{
        b.a(false);
  			throw new bj( QueryEngineResources.getFactory(),
          "ErrorLoadingCollection");
      }
			target.add(o);
		}
	}

	
	/**
	 * Saves the given value as a Value record.
	 * @param value may be an array, a range or a single value
	 */
	static void saveValue(Object value, QuerySession session, DependencyTracker ref, j writer)
		throws bj, y, QueryEngineException
	{
		saveTypedValue(value, session, ref, writer, QueryConstants.valueKind); 
	}

	/**
	 * Saves the given value wrapped in a record of the given kind.
	 */
	static void saveTypedValue(Object value, QuerySession session, DependencyTracker ref, j writer, o th)
		throws bj, y, QueryEngineException
	{
		// Outer record of kind th, which is closed at 458. Value must not be null, or getClass
		// throws NullPointerException.
		writer.a(th, QueryConstants.persistFlags, 4, 0);
		// Byte arrays are excluded here, so they fall through to the single-value branches.
		if (value.getClass().isArray() && !QueryValues.isByteArray(value))
		{
			Object[] values = QueryValues.toBoxedArray(value);
			b.a(values != null);
			// If toBoxedArray gives null, an empty Values collection is still written.
			int n = values == null ? 0 : values.length;
			writer.a(multipleValuesKind, QueryConstants.persistFlags, 4, 0);
			writer.a(valuesKind, n, QueryConstants.persistFlags);
			// Elements always nest as valueKind records, whatever th is; loadTypedValue reads them
			// back with loadValue to match. Example: {1, 2} gives th > MultipleValues > Values(2)
			// > two Value records, each holding a SingleValue.
			for (int i = 0; i < n; i++)
              //Recursive call
			  saveValue(values[i], session, ref, writer);
			// The first call closes the Values collection, and the second closes MultipleValues.
			writer.do_();
			writer.if_();
		}
		else if (value instanceof RangeValue)
		{
			RangeValue range = (RangeValue) value;
			writer.a(rangeValueKind, QueryConstants.persistFlags, 4, 0);
			writer.a("StartValue", range.getStartValue(), ref);
			writer.a("StartInclusive", range.getIncludeStart());
			writer.a("EndValue", range.getEndValue(), ref);
			writer.a("EndInclusive", range.getIncludeEnd());
			writer.if_();
		}
		else if ( (value instanceof Dependent) && ref.isRegistered( (Dependent) value))
		{
			// registered dependents are written through the tracker
			writer.a(singleValueKind, QueryConstants.persistFlags, 4, 0);
			writer.a("Value", value, ref);
			writer.if_();
		}
		else
		{
			// otherwise the value is written as plain data
			writer.a(singleValueKind, QueryConstants.persistFlags, 4, 0);
			writer.a("Value", value, null);
			writer.if_();
		}
		writer.if_();
	}

    static c loadValue(QuerySession session, LoadContext ref, v reader)
    throws bj, y, QueryEngineException
    {
    	return loadTypedValue(session, ref, reader, QueryConstants.valueKind);
    }

	static c loadTypedValue(QuerySession session, LoadContext ref, v reader, o th)
		throws bj, y, QueryEngineException
	{
		c queryValue = null;
		// Must mirror saveTypedValue: the th record first, then the inner kind record.
		o kind = reader.a(reader.a(th));
		if (kind.equals(singleValueKind))
			queryValue = reader.a("Value", ref);
		else if (kind.equals(rangeValueKind))
		{
			// Both range endpoints must load as FormulaValue, or the cast throws
			// ClassCastException.
			FormulaValue s = (FormulaValue) reader.a("StartValue", ref);
			boolean startInclusive = reader.else_("StartInclusive");
			FormulaValue e = (FormulaValue) reader.a("EndValue", ref);
			boolean endInclusive = reader.else_("EndInclusive");
			queryValue =
                        RangeValue.fromStartAndEndValues(s, e, startInclusive, endInclusive);
		}
		else if (kind.equals(multipleValuesKind))
		{
			int n = reader.if_(valuesKind);
			FormulaValue[] values = new FormulaValue[n];
			for (int i = 0; i < n; i++)
              //Recursive call
              values[i] = (FormulaValue) loadValue(session, ref, reader);
			queryValue = ArrayValue.fromArray(values);
			// Pairs with the Values collection opened at 485.
			reader.do_();
		}
		else
		{
			// Any kind other than single, range or multiple aborts the load.
			b.a(false);
			throw new bj( QueryEngineResources.getFactory(),"ErrorLoadingValues");
    }
		// Two closings match the inner kind record and the outer th record written by
		// saveTypedValue.
		reader.if_();
		reader.if_();
		return queryValue;
	}
	

}
