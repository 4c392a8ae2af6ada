/*
 * Turns a data-foundation request, made of fields, sorts, a range expression and a property map,
 * into a query-engine query info taken from the runtime's session, then answers row set, table,
 * connection, parameter, SQL and field requests from it. The constructor does all the building: it
 * sets options, adds fields and sort fields, converts the range expression with the recursive
 * buildRangeNode, and turns each join's field links into links. When no fields are requested no
 * query info exists, and every public method then returns null, an empty collection or nothing.
 * getRowSet and getSqlStrings first open any closed connection, found through getConnections and
 * getTables. Query-engine exceptions leave as DFException.
 */
package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.ISQLExpressionField;
import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFQuery;
import com.torvevia.reports.datamodel.IDFSort;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.torvevia.reports.jdbinterface.common.FieldValue;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FieldExpression;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.queryengine.IDatabaseField;
import com.dranetor.reports.queryengine.ILink;
import com.dranetor.reports.queryengine.IParameter;
import com.dranetor.reports.queryengine.IParameterValue;
import com.dranetor.reports.queryengine.IQueryInfo;
import com.dranetor.reports.queryengine.IRangeInfoNode;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.queryengine.Link;
import com.dranetor.reports.queryengine.Parameter;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.Session;
import com.dranetor.reports.queryengine.SortField;
import com.dranetor.reports.queryengine.TableJoinEnforcedType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DFQuery
  implements IDFQuery
{
  /**
   * Owner of the data foundation whose session, joins and field links the constructor reads, and
   * whose name maps toQueryField looks fields up in.
   */
  private final DFRuntime runtime;
  /**
   * Null exactly when the constructor got no fields; each public method tests it before use.
   */
  private final IQueryInfo queryInfo;
  /**
   * Filled by the first getTables call and returned from then on, so tables the query info gains
   * later are not seen; getConnections, getParameters and ensureConnectionsOpen all read tables
   * through it.
   */
  private Collection<ITable> tableCache;
  
  /**
   * Needs non-null runtime, fields and sorts, else IllegalArgumentException; the range expression
   * may be null, and properties is only read when fields is non-empty, where a null map throws
   * NullPointerException.
   */
  protected DFQuery(DFRuntime runtime, Collection<IField> allFields, List<IDFSort> sortFields, FieldExpression rangeExpression, Map<String, CrystalValue> properties)
  {
    if ((runtime == null) || (allFields == null) || (sortFields == null)) {
      throw new IllegalArgumentException();
    }
    this.runtime = runtime;
    
    // An empty field list stops here: sorts, range, properties and joins are then ignored and
    // queryInfo stays null.
    if (allFields.isEmpty())
    {
      queryInfo = null;
      
      return;
    }
    Session qeSession = runtime.dataFoundation.session;
    
    // Options, fields, sorts, range and links below are all written into this query info, so it is
    // fetched before anything else.
    queryInfo = qeSession.getQueryInfo();
    try
    {
      QueryOptions qeQueryOptions = queryInfo.getOptions();
      
      // Each property overrides its option only when its key is present; a missing key keeps the
      // value the options already had. Present values must be BooleanValue, or NumberValue for
      // maxRecordsToRead, or the cast throws ClassCastException.
      qeQueryOptions.lazyLoad = (properties.containsKey("asyncExecution") ? ((BooleanValue)properties.get("asyncExecution")).getBoolean() : qeQueryOptions.lazyLoad);
      
      qeQueryOptions.caseSensitive = (properties.containsKey("caseSensitiveStringData") ? ((BooleanValue)properties.get("caseSensitiveStringData")).getBoolean() : qeQueryOptions.caseSensitive);
      
      // Unlike the other options, wrapRowset takes no property and is set true for every query.
      qeQueryOptions.wrapRowset = true;
      
      qeQueryOptions.maxRows = (properties.containsKey("maxRecordsToRead") ? ((NumberValue)properties.get("maxRecordsToRead")).getInt() : qeQueryOptions.maxRows);
      
      qeQueryOptions.selectDistinctRecords = (properties.containsKey("selectDistinctRecords") ? ((BooleanValue)properties.get("selectDistinctRecords")).getBoolean() : qeQueryOptions.selectDistinctRecords);
      
      qeQueryOptions.trimStrings = (properties.containsKey("useIndexForSpeed") ? ((BooleanValue)properties.get("useIndexForSpeed")).getBoolean() : qeQueryOptions.trimStrings);
      
      // Requested fields are handed over by adding them to the collection getAllFields returns.
      Collection qeAllFields = queryInfo.getAllFields();
      Iterator allFieldI = allFields.iterator();
      
      while (allFieldI.hasNext())
      {
        IField allField = (IField)allFieldI.next();
        // Query-engine fields are added, their session checked only by the assertion; any other
        // kind is skipped, failing an assertion when assertions are on.
        if ((allField instanceof com.dranetor.reports.queryengine.IField))
        {
          assert (qeSession == ((com.dranetor.reports.queryengine.IField)allField).getSession()) : ("Severe Error: Invalid session for field " + allField.getFormulaForm());
          qeAllFields.add((com.dranetor.reports.queryengine.IField)allField);
        }
        else
        {
          assert (false) : "The DF only supports QE objects";
        }
      }
      // Sorts keep their list order. Each sort's field is cast to a query-engine field, so any
      // other kind throws ClassCastException.
      Collection tempCol = queryInfo.getSortFields();
      Iterator<IDFSort> sortIter = sortFields.iterator();
      while (sortIter.hasNext())
      {
        IDFSort sort = sortIter.next();
        tempCol.add(new SortField(qeSession, (com.dranetor.reports.queryengine.IField)sort.getField(), sort.isAscending()));
      }
      // A null range expression, or one that cannot be translated as a whole, gives null, and that
      // null is set as the range node.
      IRangeInfoNode qeRangeExpression = buildRangeNode(rangeExpression);
      
      queryInfo.setRangeNode(qeRangeExpression);
      
      Collection tempLinks = queryInfo.getLinks();
      // The data foundation's field-link list fixes the order in which links reach the query info.
      List tempFieldLinks = runtime.dataFoundation.getFieldLinks();
      // Each link goes to the position of its field link in the data foundation.
      ILink[] dfLinks = new ILink[tempFieldLinks.size()];
      
      // Every field link of every join becomes one Link carrying the join's join type and enforce
      // type and the field link's own operator.
      Iterator dfJoinIter = runtime.dataFoundation.getTableJoins().iterator();
      while (dfJoinIter.hasNext())
      {
        IDFTableJoin join = (IDFTableJoin)dfJoinIter.next();
        
        Iterator joinIter = join.getFieldLinks().iterator();
        while (joinIter.hasNext())
        {
          IDFFieldLink fieldLink = (IDFFieldLink)joinIter.next();
          // A field link missing from the list gives -1 here, and storing it below then throws
          // ArrayIndexOutOfBoundsException.
          int fieldLinkIndex = tempFieldLinks.indexOf(fieldLink);
          ILink tempNewLink = new Link(qeSession);
          // A side that is not a database field stays unset on the link, failing an assertion when
          // assertions are on.
          if ((fieldLink.getLeftField() instanceof IDatabaseField))
          {
            assert (qeSession == ((IDatabaseField)fieldLink.getLeftField()).getSession());
            tempNewLink.setLeftField((IDatabaseField)fieldLink.getLeftField());
          }
          else
          {
            assert (false) : "we can only support QE fields right now";
          }
          if ((fieldLink.getRightField() instanceof IDatabaseField))
          {
            assert (qeSession == ((IDatabaseField)fieldLink.getRightField()).getSession());
            tempNewLink.setRightField((IDatabaseField)fieldLink.getRightField());
          }
          else
          {
            assert (false) : "we can only support QE fields right now";
          }
          JoinType tempType = null;
          // Maps each join type one to one onto the query-engine join type; a value outside these
          // cases throws DFException.
          switch (join.getJoinType())
          {
          case CrossJoin: 
            tempType = JoinType.crossJoin;
            break;
          case FullOuterJoin: 
            tempType = JoinType.fullOuterJoin;
            break;
          case InnerJoin: 
            tempType = JoinType.innerJoin;
            break;
          case LeftOuterJoin: 
            tempType = JoinType.leftOuterJoin;
            break;
          case ParalleleJoin: 
            tempType = JoinType.parallelJoin;
            break;
          case RightOuterJoin: 
            tempType = JoinType.rightOuterJoin;
            break;
          case SeriesJoin: 
            tempType = JoinType.seriesJoin;
            break;
          case TableRelationJoin: 
            tempType = JoinType.tableRelationJoin;
            break;
          case UnionJoin: 
            tempType = JoinType.unionJoin;
            break;
          case ProductJoin: 
            tempType = JoinType.productJoin;
            break;
          default: 
            throw new DFException("JRC99999999", null, DFResources.getFactory(), "UnknownJoinType");
          }
          tempNewLink.setJoinType(tempType);
          
          LinkOperator tempOperator = null;
          // The same one-to-one mapping for the field link's operator; arithmetic operators such
          // as Plus pass through as well.
          switch (fieldLink.getLinkType())
          {
          case And: 
            tempOperator = LinkOperator.and;
            break;
          case Divide: 
            tempOperator = LinkOperator.divide;
            break;
          case Equal: 
            tempOperator = LinkOperator.equal;
            break;
          case GreaterOrEqual: 
            tempOperator = LinkOperator.greaterThanOrEqual;
            break;
          case GreaterThan: 
            tempOperator = LinkOperator.greaterThan;
            break;
          case LessOrEqual: 
            tempOperator = LinkOperator.lessThanOrEqual;
            break;
          case LessThan: 
            tempOperator = LinkOperator.lessThan;
            break;
          case Minus: 
            tempOperator = LinkOperator.minus;
            break;
          case Multiply: 
            tempOperator = LinkOperator.multiply;
            break;
          case NotEqual: 
            tempOperator = LinkOperator.notEqual;
            break;
          case Or: 
            tempOperator = LinkOperator.or;
            break;
          case Plus: 
            tempOperator = LinkOperator.plus;
            break;
          default: 
            throw new DFException("JRC99999999", null, DFResources.getFactory(), "UnknownLinkOperator");
          }
          tempNewLink.setOperator(tempOperator);
          
          TableJoinEnforcedType tempEnforcedType = null;
          // Enforce types map to enforced types by these fixed pairs, for example NotEnforced to
          // LEFT and EnforcedBoth to INNER; anything else throws DFException.
          switch (join.getEnforceType())
          {
          case EnforcedBoth: 
            tempEnforcedType = TableJoinEnforcedType.INNER;
            break;
          case EnforcedFrom: 
            tempEnforcedType = TableJoinEnforcedType.RIGHT;
            break;
          case EnforcedTo: 
            tempEnforcedType = TableJoinEnforcedType.FULL;
            break;
          case NotEnforced: 
            tempEnforcedType = TableJoinEnforcedType.LEFT;
            break;
          default: 
            throw new DFException("JRC99999999", null, DFResources.getFactory(), "UnknownTableJoinEnforcedType");
          }
          tempNewLink.setEnforcedType(tempEnforcedType);
          
          // Storing by index puts links in field-link order, not join order: with field links [a,
          // b] and a join holding b met first, b still lands in slot 1 and a in slot 0.
          dfLinks[fieldLinkIndex] = tempNewLink;
        }
      }
      // A field link that belongs to no join leaves a null slot, and that null is added like the
      // rest.
      for (int i = 0; i < dfLinks.length; i++) {
        tempLinks.add(dfLinks[i]);
      }
    }
    catch (QueryEngineException ex)
    {
      // Query-engine failures leave as DFException, which the constructor throws without declaring
      // it.
      throw new DFException("JRC99999999", null, ex);
    }
  }
  
  /**
   * SQL expression fields and table fields live in separate runtime maps keyed by name. A
   * name missing from the map gives null.
   */
  private com.dranetor.reports.queryengine.IField toQueryField(IField field)
  {
    if ((field instanceof ISQLExpressionField)) {
      return (com.dranetor.reports.queryengine.IField)runtime.getSQLExpressionField(field.getName());
    }
    // The runtime's own fields give their full name; a report field gives its display name, the
    // formula name that the data layer looks fields up with.
    return (com.dranetor.reports.queryengine.IField)runtime.getField(field instanceof IDFField ? ((IDFField)field).GetFullName() : field.getDisplayName());
  }
  
  /**
   * Recursively turns a formula field expression into a tree of range info nodes, taking one node
   * from the session per call. Null means the expression, or a part that an enclosing operator
   * needs, cannot be expressed as a range; only AND lists skip such parts. Field names are
   * resolved through toQueryField, and query-engine failures leave as DFException.
   */
  private IRangeInfoNode buildRangeNode(FieldExpression fldExpression)
  {
    try
    {
      // No expression means no range.
      if (fldExpression == null) {
        return null;
      }
      IRangeInfoNode rangeNode = queryInfo.getSession().getRangeInfoNode();
      
      assert (rangeNode != null);
      
      FieldExpression.Type fldExpType = fldExpression.getType();
      // A unary operator over a field becomes a field range on that field; over anything else only
      // code 13 translates, as a not node.
      if ((fldExpression instanceof FieldExpression.UnaryOperator))
      {
        FieldExpression.UnaryOperator unOp = (FieldExpression.UnaryOperator)fldExpression;
        
        FieldExpression fldExp1 = unOp.getSubexpression();
        if ((fldExp1 instanceof FieldExpression.Field))
        {
          // Only codes 13, 2 and 21 produce a node here; any other unary code on a field gives
          // null, dropping the node whose type and field are already set.
          rangeNode.setNodeType(RangeNodeType.fieldRange);
          OperandField field = ((FieldExpression.Field)fldExp1).getField();
          if (!(field instanceof IField))
          {
            return null;
          }
          // toQueryField gives null for a name the runtime does not know, and that null is stored
          // as the field.
          rangeNode.setField(toQueryField((IField)field));
          if (fldExpType.getCode() == 13)
          {
            rangeNode.setOperator(RangeOperator.equal);
            rangeNode.setValue(BooleanValue.FALSE);
            return rangeNode;
          }
          if (fldExpType.getCode() == 2)
          {
            rangeNode.setOperator(RangeOperator.isNull);
            rangeNode.setValue(null);
            return rangeNode;
          }
          if (fldExpType.getCode() == 21)
          {
            rangeNode.setOperator(RangeOperator.notIsNull);
            rangeNode.setValue(null);
            return rangeNode;
          }
          
          return null;
        }
        // Code 13 wraps the translated subexpression as the only child of a not node, and fails as
        // a whole if that subexpression gives null; any other code gives null.
        if (fldExpType.getCode() == 13)
        {
          rangeNode.setNodeType(RangeNodeType.not);
          Collection originalCollection = rangeNode.getChildren();
          assert (originalCollection != null);
          
          IRangeInfoNode tempNode = buildRangeNode(unOp.getSubexpression());
          if (tempNode == null)
          {
            return null;
          }
          originalCollection.add(tempNode);
          
          return rangeNode;
        }
        
        return null;
      }
      // A binary operator needs a field on the left, bare or under a unary operator whose own type
      // is ignored, and on the right a value, a field or a unary operator over a field; any other
      // shape gives null.
      if ((fldExpression instanceof FieldExpression.BinaryOperator))
      {
        rangeNode.setNodeType(RangeNodeType.fieldRange);
        FieldExpression.BinaryOperator binOp = (FieldExpression.BinaryOperator)fldExpression;
        FieldExpression leftSide = binOp.getLeftSubexpression();
        FieldExpression rightSide = binOp.getRightSubexpression();
        
        IField rangeField = null;
        FieldExpression.Field tempField = null;
        if ((leftSide instanceof FieldExpression.UnaryOperator))
        {
          FieldExpression.UnaryOperator tempUnOp = (FieldExpression.UnaryOperator)leftSide;
          FieldExpression tempExp = tempUnOp.getSubexpression();
          if ((tempExp instanceof FieldExpression.Field)) {
            tempField = (FieldExpression.Field)tempExp;
          } else {
            return null;
          }
        }
        if ((tempField == null) && (!(leftSide instanceof FieldExpression.Field)))
        {
          return null;
        }
        if ((tempField == null) && ((leftSide instanceof FieldExpression.Field))) {
          tempField = (FieldExpression.Field)leftSide;
        }
        // The right side's kind is checked before the operator is mapped, so a bad right side
        // returns null without looking at the code.
        if (((rightSide instanceof FieldExpression.Value)) || ((rightSide instanceof FieldExpression.Field)) || ((rightSide instanceof FieldExpression.UnaryOperator)))
        {
          OperandField field = tempField.getField();
          if (!(field instanceof IField))
          {
            return null;
          }
          rangeField = (IField)field;
        }
        else
        {
          return null;
        }
        
        rangeNode.setField(toQueryField(rangeField));
        

        RangeOperator tempOp = null;
        // Only these ten type codes map to a comparison; any other code gives null, dropping the
        // node whose field is already set.
        switch (fldExpType.getCode())
        {
        case 3: 
          tempOp = RangeOperator.equal;
          break;
        case 4: 
          tempOp = RangeOperator.notEqual;
          break;
        case 5: 
          tempOp = RangeOperator.lessThan;
          break;
        case 6: 
          tempOp = RangeOperator.greaterThan;
          break;
        case 7: 
          tempOp = RangeOperator.notLessThan;
          break;
        case 8: 
          tempOp = RangeOperator.notGreaterThan;
          break;
        case 9: 
          tempOp = RangeOperator.like;
          break;
        case 10: 
          tempOp = RangeOperator.startingWith;
          break;
        case 19: 
          tempOp = RangeOperator.notLike;
          break;
        case 20: 
          tempOp = RangeOperator.notStartingWith;
          break;
        default: 
          return null;
        }
        rangeNode.setOperator(tempOp);
        
        FieldExpression.Field tempField1 = null;
        // A constant right side makes a field-against-value range: a value of 100 under code 5
        // gives field lessThan 100.
        if ((rightSide instanceof FieldExpression.Value))
        {
          rangeNode.setValue(((FieldExpression.Value)rightSide).getValue());
          return rangeNode;
        }
        // A field right side, bare or under a unary operator whose type is ignored, makes a
        // field-against-field range: the value carries that field's info and the second field is
        // set as well.
        if ((rightSide instanceof FieldExpression.UnaryOperator))
        {
          FieldExpression.UnaryOperator tempUnOp = (FieldExpression.UnaryOperator)rightSide;
          FieldExpression tempExp = tempUnOp.getSubexpression();
          if ((tempExp instanceof FieldExpression.Field))
          {
            tempField1 = (FieldExpression.Field)tempExp;
          }
          else
          {
            return null;
          }
        }
        else
        {
          // By the check above, a right side that is neither value nor unary operator is a field
          // here.
          tempField1 = (FieldExpression.Field)rightSide;
        }
        OperandField field = tempField1.getField();
        if (!(field instanceof IField))
        {
          return null;
        }
        IField leftHandSideField = (IField)field;
        
        // If the runtime does not know this name, toQueryField gives null and getFieldInfo throws
        // NullPointerException.
        com.dranetor.reports.queryengine.IField tempLHS = toQueryField(leftHandSideField);
        rangeNode.setValue(FieldValue.fromFieldValue(tempLHS.getFieldInfo()));
        
        rangeNode.setSecondField(tempLHS);
        return rangeNode;
      }
      if ((fldExpression instanceof FieldExpression.MultiOperator))
      {
        // Only AND and OR lists are expected; any other multi-operator type fails an assertion and
        // throws IllegalStateException.
        if (fldExpType == FieldExpression.Type.AND) {
          rangeNode.setNodeType(RangeNodeType.and);
        } else if (fldExpType == FieldExpression.Type.OR) {
          rangeNode.setNodeType(RangeNodeType.or);
        } else {
          CrystalAssert.ASSERT(false);
          throw new IllegalStateException();
        }
        Collection originalCollection = rangeNode.getChildren();
        assert (originalCollection != null);
        
        FieldExpression.MultiOperator exp = (FieldExpression.MultiOperator)fldExpression;
        int nSub = exp.getNSubexpressions();
        // Children keep subexpression order. For an AND of three parts whose middle part gives
        // null, the node gets two children; the same under OR returns null. An AND whose parts all
        // give null still returns a node, with no children.
        for (int i = 0; i < nSub; i++)
        {
          IRangeInfoNode tempNode = buildRangeNode(exp.getSubexpression(i));
          if (tempNode == null)
          {
            // Under AND an untranslatable part only widens the range; under OR the whole range is lost.
            if (fldExpType == FieldExpression.Type.AND)
            {
              continue;
            }
            
            return null;
          }
          originalCollection.add(tempNode);
        }
        return rangeNode;
      }
      // A bare field is read as a condition: field equals TRUE.
      if ((fldExpression instanceof FieldExpression.Field))
      {
        FieldExpression.Field fieldExp = (FieldExpression.Field)fldExpression;
        OperandField field = fieldExp.getField();
        // A null or non-report field operand fails an assertion and gives null.
        if (field == null)
        {
          CrystalAssert.ASSERT(false);
          return null;
        }
        if (!(field instanceof IField))
        {
          CrystalAssert.ASSERT(false);
          
          return null;
        }
        IField rangeField = (IField)field;
        
        com.dranetor.reports.queryengine.IField tempLHS = toQueryField(rangeField);
        rangeNode.setNodeType(RangeNodeType.fieldRange);
        rangeNode.setOperator(RangeOperator.equal);
        rangeNode.setField(tempLHS);
        rangeNode.setValue(BooleanValue.TRUE);
        return rangeNode;
      }
      // A bare value gives no range.
      if ((fldExpression instanceof FieldExpression.Value))
      {
        return null;
      }
      // Every other expression kind fails an assertion and throws IllegalStateException.
      CrystalAssert.ASSERT(false);
      throw new IllegalStateException();
    }
    catch (QueryEngineException ex)
    {
      throw new DFException("JRC99999999", null, ex);
    }
  }
  
  @Override
  public IRowSet getRowSet()
    throws LogonFailureException
  {
    if (queryInfo == null) {
      return null;
    }
    try
    {
      // Connections are opened before the rowset is asked for; a logon failure while opening
      // leaves as LogonFailureException and no rowset is fetched.
      ensureConnectionsOpen();
      return queryInfo.getRowset();
    }
    catch (QueryEngineException ex)
    {
      throw new DFException("JRC99999999", null, ex);
    }
  }
  
  @Override
  public Collection<ITable> getTables()
  {
    if (queryInfo == null) {
      return Collections.emptyList();
    }
    try
    {
      // Copied once from the query info and reused; callers get the cache list itself, so anything
      // they add shows up in later calls.
      if (tableCache == null)
      {
        tableCache = new ArrayList();
        Collection<ITable> allTables = queryInfo.getTables();
        Iterator allTablesIter = allTables.iterator();
        while (allTablesIter.hasNext())
        {
          ITable currTable = (ITable)allTablesIter.next();
          tableCache.add(currTable);
        }
      }
      return tableCache;
    }
    catch (QueryEngineException ex)
    {
      throw new DFException("JRC99999999", null, ex);
    }
  }
  
  @Override
  public Collection<IDFConnection> getConnections()
  {
    if (queryInfo == null) {
      return Collections.emptyList();
    }
    // A set, so a connection shared by several tables appears once, by the connections' own
    // equality; its iteration order is unspecified.
    Set returnVal = new HashSet();
    Iterator allTablesIter = getTables().iterator();
    while (allTablesIter.hasNext())
    {
      ITable currTable = (ITable)allTablesIter.next();
      returnVal.add(currTable.getConnection());
    }
    return returnVal;
  }
  
  @Override
  public Collection<? extends IDFParameter> getParameters()
  {
    if (queryInfo == null) {
      return Collections.emptyList();
    }
    // Connection parameters come first, then table parameters, keeping only INPUT direction.
    // Nothing removes duplicates, so a parameter reached both through a connection and a table
    // appears twice.
    List<IDFParameter> parameters = new ArrayList();
    
    Iterator connectionIter = getConnections().iterator();
    while (connectionIter.hasNext())
    {
      IDFConnection currConnection = (IDFConnection)connectionIter.next();
      Iterator connCurrParamIter = currConnection.getParameters().iterator();
      while (connCurrParamIter.hasNext())
      {
        IDFParameter currParam = (IDFParameter)connCurrParamIter.next();
        if (currParam.getDirection() == DFParameterDirection.INPUT) {
          parameters.add(currParam);
        }
      }
    }
    Iterator tableIter = getTables().iterator();
    while (tableIter.hasNext())
    {
      ITable currTable = (ITable)tableIter.next();
      Iterator tableParamIter = currTable.getParameters().iterator();
      while (tableParamIter.hasNext())
      {
        IDFParameter currParam = (IDFParameter)tableParamIter.next();
        if (currParam.getDirection() == DFParameterDirection.INPUT) {
          parameters.add(currParam);
        }
      }
    }
    return parameters;
  }
  
  @Override
  public Collection<String> getSqlStrings()
    throws LogonFailureException
  {
    if (queryInfo == null) {
      return Collections.emptyList();
    }
    List<String> allStrings = new ArrayList();
    try
    {
      ensureConnectionsOpen();
      // The returned array is copied into the new list in its own order.
      String[] sqlStrings = queryInfo.getSqlStrings(true);
      for (String currString : sqlStrings) {
        allStrings.add(currString);
      }
      return allStrings;
    }
    catch (QueryEngineException ex)
    {
      throw new DFException("JRC99999999", null, ex);
    }
  }
  
  @Override
  public void setParameterValue(IDFParameter parameter, CrystalValue value)
  {
    // With no query info the value is dropped, failing an assertion when assertions are on.
    if (queryInfo == null)
    {
      assert (false) : "Why are you setting param values if no fields are required?";
      return;
    }
    // The Parameter cast runs only with assertions on; the IParameter cast below always runs, so
    // other kinds throw ClassCastException there.
    assert (((Parameter)parameter).getSession() == queryInfo.getSession());
    
    // Every call adds a new value object, so setting one parameter twice leaves two entries.
    Collection paramValues = queryInfo.getParameterValues();
    IParameterValue paramValueObj = queryInfo.getSession().getParameterValue();
    
    paramValueObj.setParameter((IParameter)parameter);
    paramValueObj.setValue(value);
    
    paramValues.add(paramValueObj);
  }
  
  @Override
  public Collection<? extends IField> getFields()
  {
    if (queryInfo == null) {
      return Collections.emptyList();
    }
    try
    {
      // Gives what getAllFields returns, the collection the constructor added the requested fields
      // to.
      return queryInfo.getAllFields();
    }
    catch (QueryEngineException ex)
    {
      throw new DFException("JRC99999999", null, ex);
    }
  }
  
  /**
   * Opens each closed connection of the query's tables, so repeat calls only open what was closed
   * since, for instance by the runtime's reset. Each must be a query-engine IConnection or the
   * cast throws; the first failing open throws LogonFailureException, leaving those already opened
   * open.
   */
  private void ensureConnectionsOpen()
    throws LogonFailureException
  {
    Collection<IDFConnection> allConnections = getConnections();
    Iterator allConnectionsIter = allConnections.iterator();
    while (allConnectionsIter.hasNext())
    {
      com.dranetor.reports.queryengine.IConnection currConnection = (com.dranetor.reports.queryengine.IConnection)allConnectionsIter.next();
      if (!currConnection.isOpen())
      {
        currConnection.open();
      }
    }
  }
}
