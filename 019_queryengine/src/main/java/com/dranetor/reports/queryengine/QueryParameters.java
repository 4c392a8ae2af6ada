/*
 * Groups a parameter's expression kind, value type, count, offset and limit as public fields,
 * starting from NONE, an unknown type and zeros.
 */
package com.dranetor.reports.queryengine;

public class QueryParameters
{

    public ExpressionKind kind;

    public com.dranetor.reports.common.value.ValueType valueType;

    public int count;

    public int offset;

    public int limit;

    public QueryParameters()
    {
        kind = ExpressionKind.NONE;
        valueType = com.dranetor.reports.common.value.ValueType.unknown;
        count = 0;
        offset = 0;
        limit = 0;
    }
}
