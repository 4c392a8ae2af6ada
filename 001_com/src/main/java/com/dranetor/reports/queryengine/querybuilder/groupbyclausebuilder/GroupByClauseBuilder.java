/*
 * Turns the group fields of a query definition into a comma-separated GROUP BY list and stores it
 * on the Query. Each database field is written through the name builder given to the constructor,
 * each expression field is copied as its text, and any other kind of field stops the build with
 * IllegalArgumentException.
 */
package com.dranetor.reports.queryengine.querybuilder.groupbyclausebuilder;

import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.ExpressionFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryGroups;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

import java.util.Iterator;

    /**
     * <p>Builds the group by clause of an SQL query.</p>
     */
    public class GroupByClauseBuilder
        implements IGroupByClauseBuilder
    {



        protected INameBuilder  nameBuilder;
        protected IValueBuilder valueBuilder;
        /**
         * Put between entries but never before the first; it is fixed at construction, so the list
         * always reads as in "A, B".
         */
        protected String        separator;


        /**
         * Constructor.
         */
        public GroupByClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder) {
            this.nameBuilder = nameBuilder;
            this.valueBuilder = valueBuilder;

            this.separator = ", ";
        }

        /**
         * Builds a comma separated list of the group fields and stores it in the query.
         */
        public void buildGroupByClause(IQueryGroups groups, ExtendableOptions extOptions,
                                                    Query query)
            throws IllegalArgumentException, QueryBuilderException
        {
            // Holds the GROUP BY list despite its name; its length doubles as the test for whether
            // a separator is due.
            StringBuffer whereClause = new StringBuffer();

            // Get groups
            Iterator iterator = groups.GetGroupFields().iterator();
            // With no group fields the loop never runs and the query gets an empty clause; a
            // database field A then expression YEAR(d) give "<full name of A>, YEAR(d)".
            while ( iterator.hasNext() )
            {
                // Get field
                Object field =  iterator.next();

                // Add separator if needed;
                if ( whereClause.length() > 0 )
                    whereClause.append( separator );

                // We got a Collection of FieldInfo objects

                // Build name
                if ( field instanceof DbFieldInfo )
                {
                    // The name builder appends straight into the shared buffer, after any
                    // separator already added.
                    nameBuilder.buildFullFieldName( (FieldInfo)field, extOptions, whereClause );
                }
                // If expression
                else if ( field instanceof ExpressionFieldInfo )
                {
                    // The expression text goes in unchanged; this code adds no brackets or
                    // escaping.
                    whereClause.append( ((ExpressionFieldInfo)field).expressionText );
                }
                else
                    throw new IllegalArgumentException();
            }

            // The result is handed to the query rather than returned.
            query.setGroupByClause(whereClause.toString());
        }
    }
