package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import java.util.EnumMap;
import java.util.Map;

/** Job properties, and the Java type each SQL type is fetched as. */
public class JobPropertySet extends PropertySet {
    private final Map<SQLType, JAVAType> bindings = new EnumMap<SQLType, JAVAType>(SQLType.class);

    public void SQLBinding(SQLType sqlType, JAVAType javaType) {
        bindings.put(sqlType, javaType);
    }
}
