package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.JoinOperandType;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryJoins;
import com.torvevia.reports.jdbinterface.querydefinition.JoinNode;
import com.torvevia.reports.jdbinterface.querydefinition.LinkNode;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderResources;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

import java.util.HashSet;
import java.util.Iterator;

    /**
     * Builds the FROM clause for an Informix SQL query using an IQueryJoins object and an IQueryDefinition
     * object.  Outer joins are written with the OUTER keyword.
     */
    public class InformixJoinBuilder extends JoinBuilder
    {


        /**
         * Constructs this object.  Calls the superclass constructor, then overrides
         * some special symbols used to store the INFORMIX dialect of SQL.
         */
        public InformixJoinBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder,
                OuterJoinEscSeqType outerJoinEscSeqType, VerifyJoinTreeOptionType verifyJoinTreeOption,
                ExtendableOptions extendableOptions) {

            super(nameBuilder, valueBuilder, outerJoinEscSeqType,
                  verifyJoinTreeOption, extendableOptions);

            // This must run after the super constructor so that the Informix keywords replace the
            // ones the superclass sets.
            overrideSymbols();
        }



        /**
         * Overrides the parent class symbol list to use INFORMIXSQL syntax for joins.
         */
        public void overrideSymbols() {
            // Informix doesn't distinguish right and left, but just outer or not.
            leftOuterJoinSymbol = " OUTER ";         // left outer join
            // Left and right outer joins both render as OUTER. In case 4 the keyword is put before
            // the left operand instead.
            rightOuterJoinSymbol = " OUTER ";     // right outer join

            // All the other join words are the same here as in the superclass.

        }



        /**
         * Builds the complete from clause.  Handles nested joins. This is roughly a
         * tree walker.
         *
         * Left outer joins are rotated first so that no parens are needed
         * around the left side of a left outer join.
         * @overrides JoinBuilder.buildFromClause
         */
        public void buildFromClause( IQueryDefinition queryDefinition, QueryOptions queryOptions,
                                     ExtendableOptions extendableOptions, Query query )
            throws QueryBuilderException
        {
            StringBuffer leftSide = new StringBuffer();
            StringBuffer rightSide = new StringBuffer();
            StringBuffer joinResult = new StringBuffer();

            // A missing name builder or join symbol stops the build before any output is written.
            if ( nameBuilder == null || valueBuilder == null ) {
                throw new QueryBuilderException("RCICRC99999999",
                    "", QueryBuilderResources.getFactory(),
                    "UnknownQueryTarget");
            }

            // Use queryJoins to get the join tree, unless they are null, in which
            // case simply assume that there is no ON clause.
            JoinNode tree = null;
            if ((queryDefinition instanceof IQueryJoins)) {
                tree = ((IQueryJoins) queryDefinition).GetJoins();
            }
            if (tree == null) {
                // With no join tree, the superclass path builds the FROM clause and this method
                // returns without rotating.
                buildTableList(queryDefinition, extendableOptions, query);
                return;
            }

            // Walk the join tree.  Make sure we don't overwrite the template tree from queryJoins.
            // Reassociate left outer joins with child joins on the right hand side to
            // facilitate printing the left side of the tree.
            JoinNode newJoin = null;
            try
            {
                // The tree is rotated and its node results are written in place, so a clone is
                // used to keep the caller's join tree intact.
                newJoin = (JoinNode)tree.clone();
            }
            catch(CloneNotSupportedException e)
            {
                // Shouldn't occur
                throw new QueryBuilderException("RCICRC99999999",
                "", QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
            }
            if (newJoin == null) {
                throw new QueryBuilderException("RCICRC99999999",
                "", QueryBuilderResources.getFactory(), "UnexpectedQueryBuilderError");
            }

            // Rotate until the tree no longer changes.
            while(rotateLeftOuterJoin(newJoin, extendableOptions)) {
            }

            // Walk the list of nodes to create the ResultString.
            JoinNode TRAVP = null;  // so don't confuse with bool TRAVERSING
            try {
                TRAVP = newJoin.getFirstJoin();
            } catch (DBException e1) {
                // Shouldn't occur
                throw new QueryBuilderException("RCICRC99999999",
                "", QueryBuilderResources.getFactory(),
                "UnexpectedQueryBuilderError");
            }

            // Subtree results are read through getResult, so getNextJoin must yield children
            // before their parents; the root comes last and carries the full clause.
            while (TRAVP != null) {
                // Get op type for left and right.

                //------------------------------------------------------------
                // Create the left part of the join clause.
                // If left is null then use the right part alone.

                JoinOperandType fromOpType = TRAVP.getFromOperandType();
                if (fromOpType != JoinOperandType.joinNull) {
                    if(fromOpType == JoinOperandType.table) {
                        // Use the table name from the node.
                        TableInfo fromTable = TRAVP.getFromTable();
                        // The buffers are reused across nodes, so each side is cleared before it
                        // is filled.
                        leftSide.delete(0,leftSide.length());
                        this.nameBuilder.buildFullTableName(fromTable, extendableOptions, leftSide);
                    } else {
                        // FROM node is a join - subtree.
                        JoinNode leftJoin = TRAVP.getFromSubtree();
                        leftSide.delete(0,leftSide.length());
                        leftSide.append(leftJoin.getResult());
                    }
                } else {
                    // Unexpected Null FROM table
                    leftSide.delete(0,leftSide.length());
                }


                //------------------------------------------------------------
                // Create the right part of the join clause.
                // If right is null then use the left part alone.

                JoinOperandType toOpType = TRAVP.getToOperandType();
                if (toOpType != JoinOperandType.joinNull) {
                    if (toOpType ==JoinOperandType.table) {
                        TableInfo toTable = TRAVP.getToTable();

                        rightSide.delete(0,rightSide.length());
                        this.nameBuilder.buildFullTableName(toTable, extendableOptions, rightSide);
                    } else {
                        // TO node is a join - subtree
                        JoinNode rightJoin = TRAVP.getToSubtree();
                        rightSide.delete(0,rightSide.length());
                        rightSide.append(rightJoin.getResult());
                    }
                } else {
                    // Unexpected Null TO table
                    rightSide.delete(0,rightSide.length());
                }

                //------------------------------------------------------------
                // Create the full join.
                // If left or right is null then use the other alone.
                boolean null_left = fromOpType == JoinOperandType.joinNull;
                boolean null_right = toOpType == JoinOperandType.joinNull;
                if (!null_left && !null_right) {
                    // Raw join-type codes are used here: 1 and 32 render as inner, 2 as left
                    // outer, 4 as right outer, and 8 and 16 are rejected.
                    switch (TRAVP.getJoinType().value()) {
                        case 1:
                        case 32:
                            // inner join
                            joinResult.delete(0,joinResult.length());
                            joinResult.append(leftSide);
                            joinResult.append(delimiterSymbol);
                            joinResult.append(rightSide);
                            break;
                        case 2:
                            // left outer join
                            joinResult.delete(0,joinResult.length());
                            joinResult.append(leftSide);
                            joinResult.append(delimiterSymbol);
                            joinResult.append(leftOuterJoinSymbol);
                            // Only a subtree on the OUTER side needs parentheses; rotation keeps
                            // the left side free of them.
                            if (toOpType == JoinOperandType.joinSubtree) {
                                joinResult.append(leftBracketSymbol);
                                joinResult.append(rightSide);
                                joinResult.append(rightBracketSymbol);      // Put RPAREN.
                            } else {
                                joinResult.append(rightSide);
                            }
                            break;
                        case 4:
                            // right outer join; parens around a left subtree
                            joinResult.delete(0, joinResult.length());

                            joinResult.append(rightOuterJoinSymbol);
                            if (fromOpType == JoinOperandType.joinSubtree) {
                                joinResult.append(leftBracketSymbol);
                                joinResult.append(leftSide);
                                joinResult.append(rightBracketSymbol);
                            } else {
                                joinResult.append(leftSide);
                            }
                            joinResult.append(delimiterSymbol);
                            joinResult.append(rightSide);
                            break;
                        case 8:
                        case 16:
                            // these join types are not supported
                            throw new QueryBuilderException("RCICRC99999999",
                                "", QueryBuilderResources.getFactory(),
                                "InvalidJoinType");
                        // An unrecognised code leaves joinResult holding the previous node's text,
                        // which is then stored for this node.
                        default:
                            break;
                    }
                } else if (!null_left) {
                    joinResult.delete(0,joinResult.length());
                    joinResult.append(leftSide);

                } else {  // ==>> LEFT IS NULL.
                    joinResult.delete(0,joinResult.length());
                    joinResult.append(rightSide);
                }

                TRAVP.setResult(joinResult.toString());

                try {
                    TRAVP = newJoin.getNextJoin();
                } catch (DBException e) {
                    // Shouldn't occur
                    throw new QueryBuilderException("RCICRC99999999",
                    "", QueryBuilderResources.getFactory(),
                    "UnexpectedQueryBuilderError");
                }
            } // end of SYNTAX NODE iteration.


            // Get the results of the tree.
            query.setFromClause(newJoin.getResult());

        }  // end of buildFromClause


        // The following method rotates the tree in some cases to allow
        // the generation of syntactically correct statements for enforcing the associativity of conjoined outer joins
        protected boolean rotateLeftOuterJoin(JoinNode start, ExtendableOptions extendableOptions)
            throws QueryBuilderException
        {
            // Subtrees are rotated before their parent, and the flag records whether any rotation
            // happened below.
            if (start == null) {
                return false;
            }
            boolean ret = false;

            JoinOperandType fromOpType = start.getFromOperandType();
            /* traverse subtrees first */
            if (fromOpType == JoinOperandType.joinSubtree) {
                // ret is false here, so the recursive call always runs.
                ret = ret || rotateLeftOuterJoin(start.getFromSubtree(), extendableOptions);
            }
            JoinOperandType toOpType = start.getToOperandType();
            if (toOpType == JoinOperandType.joinSubtree) {
                // The recursive call comes first so that ret being true does not stop the right
                // subtree from rotating.
                ret = rotateLeftOuterJoin(start.getToSubtree(), extendableOptions) || ret;
            }

            // start isn't LOJ.
            if (start.getJoinType() != JoinType.leftOuterJoin) {
                return ret;
            }
            // LOJ where FROM is a table cannot be rotated.
            if (fromOpType != JoinOperandType.joinSubtree) {
                return ret;
            }
            // LOJ where FROM subtree isn't a LOJ cannot be rotated.
            JoinNode frTree = start.getFromSubtree();
            JoinNode st = start.getToSubtree();
            TableInfo stTbl = start.getToTable();
            // Only the (X LOJ Y) LOJ Z shape is rotated.
            if (frTree.getJoinType() != JoinType.leftOuterJoin) {
                return ret;
            }

            // The rotation is only safe if every table referenced by the links of start
            // appears either in the TO side of frTree or in the TO side of start.

            JoinNode frTree1 = frTree.getFromSubtree();
            TableInfo extraTable = frTree.getFromTable();
            JoinNode frTree2 = frTree.getToSubtree();
            TableInfo xT = frTree.getToTable();

            // Collect the tables of each part to compare them.

            HashSet extTblAttrs = new HashSet();
            HashSet stAttrs = new HashSet();
            HashSet xTAttrs = new HashSet();

            LinkNode extTblLinks = start.getLinks();
            // Gathers the tables referenced by start's link conditions so they can be checked
            // against Y and Z.
            getTableBucketList(extTblLinks, extendableOptions, extTblAttrs);

            if (st != null) {
                getTableBucketList(st, extendableOptions, stAttrs);
            } else if (stTbl != null) {
                stAttrs.add(stTbl);
            }

            if (frTree2 != null) {
                getTableBucketList(frTree2, extendableOptions, xTAttrs);
            } else if (xT != null) {
                xTAttrs.add(xT);
            }

            // Do compare.
            Iterator extIt = extTblAttrs.iterator();
            while (extIt.hasNext()) {
                Object extAttr = extIt.next();
                // If a link references a table outside Y or Z, for instance X, the regrouping
                // would change its meaning, so nothing is rotated.
                if (!xTAttrs.contains(extAttr) && !stAttrs.contains(extAttr)) {
                    return ret;
                }
            }

            // Do rotate. Must rotate the structure, not the values of objects pointed to.

            start.setFromSubtree(frTree1);
            start.setFromTable(extraTable);
            start.setToSubtree(frTree);
            start.setToTable(null);

            frTree.setFromSubtree(frTree2);
            frTree.setFromTable(xT);
            frTree.setToSubtree(st); // may be null
            frTree.setToTable(stTbl); // may be null.

            // Set links on start.
            start.setLinks(frTree.getLinks());

            frTree.setLinks(extTblLinks);

            // Return true to cause outer loop to rerun.
            return true;
        }

    }
