/*
 * Holds a SQL statement as one StringBuilder per clause and assembles it on demand. Setters may be
 * called in any order, but buildSql always emits the clauses in the fixed order select, from,
 * where, group by, having, order by, tail, and skips empty ones. A non-empty full text bypasses
 * all of that. Buffers are reused: each setter and getter clears its target before appending, so
 * text from an earlier call never lingers.
 */
package com.jalrolor.reports.queryengine.querybuilder;

public class Query implements IQuery
{
    /**
     * Each keyword carries its own leading and trailing spaces, so it can follow the previous
     * clause directly. SELECT, FROM and WHERE are padded to 8 characters, and GROUP BY, HAVING and
     * ORDER BY to 10.
     */
    protected String selectKeyword = " SELECT ";
    protected String fromKeyword = " FROM   ";
    protected String whereKeyword = " WHERE  ";
    protected String groupByKeyword = " GROUP BY ";
    protected String havingKeyword = " HAVING   ";
    protected String orderByKeyword = " ORDER BY ";
    /**
     * Sits between the last present clause and the tail, because the tail has no keyword of its
     * own.
     */
    protected String separator = " ";
    /**
     * An empty buffer means the clause is absent, and buildSql leaves it out along with its
     * keyword.
     */
    StringBuilder selectClause = new StringBuilder();
    StringBuilder fromClause = new StringBuilder();
    StringBuilder whereClause = new StringBuilder();
    StringBuilder groupByClause = new StringBuilder();
    StringBuilder havingClause = new StringBuilder();
    StringBuilder orderByClause = new StringBuilder();
    StringBuilder tailClause = new StringBuilder();
    StringBuilder fullTextClause = new StringBuilder();
    
    @Override
    public String buildSql(final boolean carriageReturnLinefeed) throws IllegalArgumentException {
        final StringBuilder sb = new StringBuilder();
        // A full query text, when set, replaces all the separate clauses
        if (this.fullTextClause.length() > 0) {
            if (carriageReturnLinefeed) {
                sb.append("\r\n");
            }
            sb.append(this.fullTextClause);
        }
        else {
            // Without a full text, select is the only required clause. An empty select throws
            // IllegalArgumentException with no message before anything is appended.
            if (this.selectClause.length() <= 0) {
                throw new IllegalArgumentException();
            }
            if (carriageReturnLinefeed) {
                sb.append("\r\n");
            }
            sb.append(this.selectKeyword);
            sb.append(this.selectClause);
            if (this.fromClause.length() > 0) {
                if (carriageReturnLinefeed) {
                    sb.append("\r\n");
                }
                sb.append(this.fromKeyword);
                sb.append(this.fromClause);
            }
            if (this.whereClause.length() > 0) {
                if (carriageReturnLinefeed) {
                    sb.append("\r\n");
                }
                sb.append(this.whereKeyword);
                sb.append(this.whereClause);
            }
            if (this.groupByClause.length() > 0) {
                if (carriageReturnLinefeed) {
                    sb.append("\r\n");
                }
                sb.append(this.groupByKeyword);
                sb.append(this.groupByClause);
            }
            if (this.havingClause.length() > 0) {
                if (carriageReturnLinefeed) {
                    sb.append("\r\n");
                }
                sb.append(this.havingKeyword);
                sb.append(this.havingClause);
            }
            if (this.orderByClause.length() > 0) {
                if (carriageReturnLinefeed) {
                    sb.append("\r\n");
                }
                sb.append(this.orderByKeyword);
                sb.append(this.orderByClause);
            }
            if (this.tailClause.length() > 0) {
                if (carriageReturnLinefeed) {
                    sb.append("\r\n");
                }
                // The tail follows a single space with no keyword, so its text ends the statement.
                sb.append(this.separator);
                sb.append(this.tailClause);
            }
        }
        return sb.toString();
    }
    
    @Override
    public void setSelect(final String select) {
        this.selectClause.delete(0, this.selectClause.length());
        this.selectClause.append(select);
    }
    
    @Override
    public void getSelect(final StringBuilder select) {
        select.delete(0, select.length());
        select.append(this.selectClause);
    }
    
    @Override
    public void setFrom(final String from) {
        this.fromClause.delete(0, this.fromClause.length());
        this.fromClause.append(from);
    }
    
    @Override
    public void getFrom(final StringBuilder from) {
        from.delete(0, from.length());
        from.append(this.fromClause);
    }
    
    @Override
    public void setWhere(final String where) {
        this.whereClause.delete(0, this.whereClause.length());
        this.whereClause.append(where);
    }
    
    @Override
    public void getWhere(final StringBuilder where) {
        where.delete(0, where.length());
        where.append(this.whereClause);
    }
    
    @Override
    public void setGroupBy(final String groupBy) {
        this.groupByClause.delete(0, this.groupByClause.length());
        this.groupByClause.append(groupBy);
    }
    
    @Override
    public void getGroupBy(final StringBuilder groupBy) {
        groupBy.delete(0, groupBy.length());
        groupBy.append(this.groupByClause);
    }
    
    @Override
    public void setHaving(final String having) {
        this.havingClause.delete(0, this.havingClause.length());
        this.havingClause.append(having);
    }
    
    @Override
    public void getHaving(final StringBuilder having) {
        having.delete(0, having.length());
        having.append(this.havingClause);
    }
    
    @Override
    public void setOrderBy(final String orderBy) {
        this.orderByClause.delete(0, this.orderByClause.length());
        this.orderByClause.append(orderBy);
    }
    
    @Override
    public void getOrderBy(final StringBuilder orderBy) {
        orderBy.delete(0, orderBy.length());
        orderBy.append(this.orderByClause);
    }
    
    @Override
    public void setFullText(final String fullText) {
        this.fullTextClause.delete(0, this.fullTextClause.length());
        this.fullTextClause.append(fullText);
    }
    
    @Override
    public void getFullText(final StringBuilder fullText) {
        fullText.delete(0, fullText.length());
        fullText.append(this.fullTextClause);
    }
    
    @Override
    public boolean hasFullText() {
        return this.fullTextClause.length() > 0;
    }
    
    @Override
    public void setTail(final String tail) {
        this.tailClause.delete(0, this.tailClause.length());
        this.tailClause.append(tail);
    }
    
    @Override
    public void getTail(final StringBuilder tail) {
        tail.delete(0, tail.length());
        tail.append(this.tailClause);
    }
}
