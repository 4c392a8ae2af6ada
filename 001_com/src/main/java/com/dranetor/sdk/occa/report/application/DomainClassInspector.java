/*
 * Finds the reportable members of a Java class by reflection and wraps them, with row data, into
 * descriptor and binding objects. describe builds the member list in one of two ways. It either
 * looks up an explicit list of names, or it walks the class and its ancestors, keeping each public
 * getter-style method and each public non-final field whose type getSqlType can map. bind calls
 * describe and then pairs the result with the rows. Name filters, prefixes and excluded types are
 * read each time describe runs, while per-name settings such as aliases, flags, column sizes,
 * scales and radixes live in maps on the instance.
 */
package com.dranetor.sdk.occa.report.application;

class DomainClassInspector
{

    /**
     * <code>logger</code> stores the logger for this class.
     */
    private static final org.apache.log4j.Logger logger;

    static
    {
        logger = org.apache.log4j.Logger.getLogger(com.dranetor.sdk.occa.report.application.DomainClassInspector.class
            .getName());
    }

    /**
     * Only gates log(); the warning for a name that matches no member in collectNamedMembers goes
     * to the logger whatever this is set to.
     */
    private boolean verbose = false;

    /**
     * Used to look up localized error messages and handed on to DomainDescriptor and
     * DomainBinding; the one-argument constructor keeps the JVM default, the two-argument one
     * stores whatever it is given.
     */
    private java.util.Locale locale = java.util.Locale.getDefault();

    /**
     * Number.class accepts every boxed numeric class, including BigDecimal and BigInteger, while
     * the primitives are listed one by one because Number.class.isAssignableFrom(int.class) is
     * false; char is not in the list.
     */
    private static final java.lang.Class[] numberTypes = {
        java.lang.Number.class, java.lang.Integer.TYPE, java.lang.Long.TYPE, java.lang.Short.TYPE, java.lang.Byte.TYPE,
        java.lang.Float.TYPE, java.lang.Double.TYPE
    };

    /**
     * This and the following pairs hold a primitive and its wrapper, since isAssignableFrom never
     * relates the two, so int.class and Integer.class each need their own entry.
     */
    private static final java.lang.Class[] floatTypes = {
        java.lang.Float.TYPE, java.lang.Float.class
    };

    private static final java.lang.Class[] doubleTypes = {
        java.lang.Double.TYPE, java.lang.Double.class
    };

    private static final java.lang.Class[] intTypes = {
        java.lang.Integer.TYPE, java.lang.Integer.class
    };

    private static final java.lang.Class[] longTypes = {
        java.lang.Long.TYPE, java.lang.Long.class
    };

    private static final java.lang.Class[] shortTypes = {
        java.lang.Short.TYPE, java.lang.Short.class
    };

    private static final java.lang.Class[] byteTypes = {
        java.lang.Byte.TYPE, java.lang.Byte.class
    };

    private static final java.lang.Class[] charTypes = {
        java.lang.Character.TYPE, java.lang.Character.class
    };

    /**
     * Returned by getSqlType when no branch matches; isMappableType rejects any type that yields
     * it.
     */
    private static final int UNKNOWN_TYPE = 2000;

    protected final java.lang.Class domainClass;

    private java.lang.String domainName = null;

    /**
     * Used only by the class walk: a field or full method name listed here is taken even when
     * acceptsField or matchesAccessor would reject it, or when methodNames lists it too.
     */
    private java.lang.String[] fieldNames;

    /**
     * When non-null and non-empty, describe resolves exactly these names on the domain class, in
     * this order, and ignores fieldNames, methodNames and the ancestor walk.
     */
    private java.lang.String[] includedNames;

    /**
     * Used only by the class walk: a field or full method name listed here (for example
     * "getTotal", not "Total") is dropped unless fieldNames also lists it.
     */
    private java.lang.String[] methodNames;

    /**
     * The first matching prefix wins when a method name is stripped; null makes every readable
     * method an accessor and keeps member names unstripped.
     */
    private java.lang.String[] accessorPrefixes = {
        "get", "is"
    };

    /**
     * Holds fully qualified names compared exactly, so a subclass of an excluded type is still
     * walked; the ancestor walk stops at a listed type and at Object.
     */
    private java.util.Set excludedTypeNames = new java.util.HashSet();

    /**
     * Keyed by the first argument of setMemberAlias and holding the second; a null second argument
     * removes the entry instead. fieldAliases follows the same rule.
     */
    private java.util.Map memberAliases = new java.util.HashMap();

    private java.util.Map fieldAliases = new java.util.HashMap();

    private java.util.Set flaggedNames = new java.util.HashSet();

    /**
     * Per-name overrides for getColumnSize, getScale and getRadix, keyed by the member name
     * string; a name with no entry falls back to a default chosen from the Java type.
     */
    private java.util.Map columnSizes = new java.util.HashMap();

    private java.util.Map scales = new java.util.HashMap();

    private java.util.Map radixes = new java.util.HashMap();


    /**
     * Resource keys for the localized messages; describe and bind look up the same strings,
     * written as literals, through SDKResourceManager with the instance locale.
     */
    private static final java.lang.String INVALID_CLASS_KEY = "Error_InvalidDomainClass";

    private static final java.lang.String INVALID_DATA_KEY = "Error_InvalidDomainData";

    private static final java.lang.String NO_REPORTABLE_KEY = "Error_NoReportableMember";

    /**
     * Rejects a null class with IllegalArgumentException even when assertions are off; the array
     * check is only an assertion here and is repeated in describe.
     */
    public DomainClassInspector(java.lang.Class dcls, java.util.Locale locale)
    {
        assert dcls != null : "null domain class";
        assert !dcls.isArray() : "domain class cannot be an array";

        if (dcls == null)
        {
            throw new java.lang.IllegalArgumentException();
        }

        this.domainClass = dcls;
        this.locale = locale;
    }

    public DomainClassInspector(java.lang.Class dcls)
    {
        assert dcls != null : "null domain class";
        assert !dcls.isArray() : "domain class cannot be an array";

        if (dcls == null)
        {
            throw new java.lang.IllegalArgumentException();
        }

        this.domainClass = dcls;
    }

    public void setVerbose(boolean enable)
    {
        this.verbose = enable;
    }

    private void log(java.lang.String msg)
    {
        if (verbose)
        {
            logger.info(msg);
        }
    }

    public java.lang.Class getDomainClass()
    {
        return this.domainClass;
    }

    /**
     * Builds the member list by one of two routes and wraps it in a DomainDescriptor together with
     * this inspector and the locale. It rereads the current filters, prefixes and exclusions on
     * each call, so settings changed afterwards apply only to later calls. The invalid-class and
     * no-member cases both raise ReportSDKException with the same error code but different
     * messages.
     */
    public com.dranetor.sdk.occa.report.application.DomainDescriptor describe()
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        java.util.ArrayList mlist = new java.util.ArrayList();

        if (domainClass == null || domainClass.isArray())
        {
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
                -2147213256,
                com.dranetor.client.helper.SDKResourceManager.getString(
                    "Error_InvalidDomainClass", locale));
        }

        java.lang.String[] prefixes = getAccessorPrefixes();
        java.lang.String[] iNames = getIncludedNames();

        // An empty includedNames array counts as unset, so the full walk of domainClass and its
        // ancestors runs instead.
        if (iNames != null && iNames.length > 0)
        {
            collectNamedMembers(iNames, mlist, prefixes);
        }
        else
        {
            java.lang.String[] fNames = getFieldNames();
            java.lang.String[] mNames = getMethodNames();

            collectMembers(domainClass, mlist, prefixes, fNames, mNames);
        }

        // Reached when every candidate was filtered out, for example a class whose only getters
        // return collections that getSqlType cannot map.
        if (mlist.size() == 0)
        {
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
                -2147213256,
                com.dranetor.client.helper.SDKResourceManager.getString(
                    "Error_NoReportableMember", locale));
        }

        return new com.dranetor.sdk.occa.report.application.DomainDescriptor(
            this, mlist, locale);
    }

    /**
     * Calls describe before checking rows, so an unusable domain class is reported ahead of a null
     * row list; the list object itself is handed to DomainBinding.
     */
    public com.dranetor.sdk.occa.report.application.DomainBinding bind(
        java.util.List rows)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        com.dranetor.sdk.occa.report.application.DomainDescriptor descriptor = this.describe();

        if (rows == null)
        {
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
                -2147213256,
                com.dranetor.client.helper.SDKResourceManager.getString(
                    "Error_InvalidDomainData", locale));
        }

        return new com.dranetor.sdk.occa.report.application.DomainBinding(
            descriptor, rows, locale);
    }

    public com.dranetor.sdk.occa.report.application.DomainBinding bind(
        java.lang.Object[] rows)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (rows == null)
        {
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
                -2147213256,
                com.dranetor.client.helper.SDKResourceManager.getString(
                    "Error_InvalidDomainData", locale));
        }

        // Arrays.asList gives a fixed-size list view of the array, and its List static type
        // selects bind(List) rather than this overload.
        return this.bind(java.util.Arrays.asList(rows));
    }

    public com.dranetor.sdk.occa.report.application.DomainBinding bind(
        java.util.Collection rows)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (rows == null)
        {
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(
                -2147213256,
                com.dranetor.client.helper.SDKResourceManager.getString(
                    "Error_InvalidDomainData", locale));
        }

        java.util.List rowList;

        // A List is passed through unchanged; any other collection is copied into an ArrayList in
        // its iteration order.
        if (rows instanceof java.util.List)
        {
            rowList = (java.util.List) rows;
        }
        else
        {
            rowList = new java.util.ArrayList(rows);
        }

        // rowList is declared as List so this call resolves to bind(List); with a Collection
        // static type it would call this method again.
        return this.bind(rowList);
    }

    /**
     * Accepts a type only if getSqlType maps it to a JDBC type code; void and Class are rejected
     * explicitly as well.
     */
    public boolean isMappableType(java.lang.Class type)
    {
        boolean accepted = false;

        if (type != void.class && type != java.lang.Class.class
            && getSqlType(type) != UNKNOWN_TYPE)
        {
            accepted = true;
        }

        return accepted;
    }

    /**
     * Tests run in order and the first match wins. Primitive and wrapper numbers, char and boolean
     * are checked first. java.sql.Timestamp, Time and Date are tested before java.util.Date
     * because they extend it, so java.sql.Date gives DATE while a plain java.util.Date gives
     * TIMESTAMP. BigDecimal and BigInteger both give DECIMAL, and anything else, such as Object or
     * a List, gives UNKNOWN_TYPE.
     */
    public static int getSqlType(java.lang.Class type)
    {
        return isInteger(type) ? java.sql.Types.INTEGER
            : isLong(type) ? java.sql.Types.BIGINT
                : isFloat(type) ? java.sql.Types.FLOAT
                    : isDouble(type) ? java.sql.Types.DOUBLE
                        : isShort(type) ? java.sql.Types.SMALLINT
                            : isChar(type) ? java.sql.Types.CHAR
                                : isBoolean(type) ? java.sql.Types.BOOLEAN
                                    : isByte(type) ? java.sql.Types.TINYINT
                                        : java.lang.String.class.isAssignableFrom(type) ? java.sql.Types.VARCHAR
                                            : java.sql.Timestamp.class.isAssignableFrom(type) ? java.sql.Types.TIMESTAMP
                                                : java.sql.Time.class.isAssignableFrom(type) ? java.sql.Types.TIME
                                                    : java.sql.Date.class.isAssignableFrom(type) ? java.sql.Types.DATE
                                                        : java.util.Date.class.isAssignableFrom(type) ? java.sql.Types.TIMESTAMP
                                                            : java.sql.Array.class.isAssignableFrom(type) ? java.sql.Types.ARRAY
                                                                : java.sql.Blob.class.isAssignableFrom(type) ? java.sql.Types.BLOB
                                                                    : java.sql.Clob.class.isAssignableFrom(type) ? java.sql.Types.CLOB
                                                                        : java.sql.Ref.class.isAssignableFrom(type) ? java.sql.Types.REF
                                                                            : java.sql.Struct.class.isAssignableFrom(type) ? java.sql.Types.STRUCT
                                                                                : java.math.BigDecimal.class.isAssignableFrom(type) ? java.sql.Types.DECIMAL
                                                                                    : java.math.BigInteger.class.isAssignableFrom(type) ? java.sql.Types.DECIMAL
                                                                                        : UNKNOWN_TYPE;
    }

    /**
     * A readable method is public, not static, takes no arguments and returns a mappable type, so
     * a void method or a getter returning Object never qualifies.
     */
    public boolean isReadableMethod(java.lang.reflect.Method m)
    {
        int mod = m.getModifiers();

        return java.lang.reflect.Modifier.isPublic(mod)
            && !java.lang.reflect.Modifier.isStatic(mod)
            && isMappableType(m.getReturnType())
            && m.getParameterTypes().length == 0;
    }

    /**
     * The field must be public, not static, not final and of a mappable type, so constants
     * declared public static final are skipped.
     */
    public boolean isReportableField(java.lang.reflect.Field f)
    {
        int mod = f.getModifiers();

        return java.lang.reflect.Modifier.isPublic(mod)
            && !java.lang.reflect.Modifier.isStatic(mod)
            && !java.lang.reflect.Modifier.isFinal(mod)
            && isMappableType(f.getType());
    }

    /**
     * Accepts every field; collectField consults it only for fields not named in fieldNames, so an
     * override can narrow the class walk.
     */
    public boolean acceptsField(java.lang.reflect.Field f)
    {
        return true;
    }

    /**
     * With null prefixes every method passes. Otherwise the name must start with a prefix and have
     * something left after it, so with get and is, getTotal passes while get and size do not.
     */
    public boolean matchesAccessor(java.lang.reflect.Method m,
        java.lang.String[] prefixes)
    {
        boolean accepted;

        if (prefixes == null)
        {
            accepted = true;
        }
        else
        {
            java.lang.String name = stripPrefix(m.getName(), prefixes);

            accepted = name != null && name.length() > 0;
        }

        return accepted;
    }

    public java.lang.String[] getIncludedNames()
    {
        return includedNames;
    }

    public void setIncludedNames(java.lang.String[] names)
    {
        this.includedNames = names;
    }

    public java.lang.String[] getFieldNames()
    {
        return fieldNames;
    }

    public void setFieldNames(java.lang.String[] names)
    {
        this.fieldNames = names;
    }

    public java.lang.String[] getMethodNames()
    {
        return methodNames;
    }

    public void setMethodNames(java.lang.String[] names)
    {
        this.methodNames = names;
    }

    public java.lang.String[] getAccessorPrefixes()
    {
        return accessorPrefixes;
    }

    public void setAccessorPrefixes(java.lang.String[] prefixes)
    {
        this.accessorPrefixes = prefixes;
    }

    /**
     * Object is always excluded so the walk stops below it; other types match only by exact class
     * name.
     */
    public boolean isExcludedType(java.lang.Class type)
    {
        return type == java.lang.Object.class
            || excludedTypeNames.contains(type.getName());
    }

    public void addExcludedType(java.lang.String typename)
    {
        excludedTypeNames.add(typename);
    }

    public void excludeType(java.lang.Class cls)
    {
        this.addExcludedType(cls.getName());
    }

    /**
     * Until setDomainName stores a non-null value, this falls back to the class name after its
     * last dot, e.g. com.x.Order$Line gives Order$Line.
     */
    public java.lang.String getDomainName()
    {
        java.lang.String name = this.domainName;

        if (name == null)
        {
            name = getSimpleName(domainClass);
        }

        return name;
    }

    public void setDomainName(java.lang.String name)
    {
        this.domainName = name;
    }

    public java.lang.String getFieldName(java.lang.reflect.Field f)
    {
        return f.getName();
    }

    /**
     * Returns the method name with the first matching prefix removed, keeping its case, so
     * getTotal gives Total. A name that no prefix matches, or null prefixes, gives the full name,
     * e.g. size.
     */
    public java.lang.String getMemberName(java.lang.reflect.Method method,
        java.lang.String[] prefixes)
    {
        java.lang.String name = stripPrefix(method.getName(), prefixes);

        if (name == null)
        {
            name = method.getName();
        }

        return name;
    }

    public java.lang.String getMemberAlias(java.lang.String name)
    {
        return (java.lang.String) memberAliases.get(name);
    }

    public void setMemberAlias(java.lang.String aname, java.lang.String mname)
    {
        putOrRemove(memberAliases, aname, mname);
    }

    public java.lang.String getFieldAlias(java.lang.String name)
    {
        return (java.lang.String) fieldAliases.get(name);
    }

    public void setFieldAlias(java.lang.String aname, java.lang.String fname)
    {
        putOrRemove(fieldAliases, aname, fname);
    }



    public boolean isFlagged(java.lang.String name)
    {
        return flaggedNames.contains(name);
    }

    /**
     * Adding a name twice or removing an absent one has no effect, since flaggedNames is a set.
     */
    public void setFlagged(java.lang.String name, boolean b)
    {
        if (b)
        {
            flaggedNames.add(name);
        }
        else
        {
            flaggedNames.remove(name);
        }
    }

    /**
     * An explicit setColumnSize entry for the name wins; otherwise the size follows the type in
     * this order, and types that no branch matches, such as Date, boolean or BigDecimal, keep 12.
     */
    public int getColumnSize(java.lang.String name, java.lang.Class type)
    {
        int size = 12;
        java.lang.Integer col = (java.lang.Integer) columnSizes.get(name);

        if (col != null)
        {
            size = col.intValue();
        }
        else
        {
            if (isInteger(type))
            {
                size = 11; // i.e., -2147483648
            }
            else if (isShort(type))
            {
                size = 7;
            }
            else if (isByte(type))
            {
                size = 4; // i.e., -128
            }
            else if (isChar(type))
            {
                size = 1;
            }
            else if (isLong(type))
            {
                size = 12;
            }
            else if (isFloatingPoint(type))
            {
                // Scale plus one: a double with no overrides gets scale 6 and so size 7, while
                // setScale(name, 2) would give 3.
                size = getScale(name, type) + 1;
            }
            else if (java.lang.String.class.isAssignableFrom(type))
            {
                size = 32767;
            }
        }

        return size;
    }

    /**
     * The boxed size is never null, so this always stores an entry; the same holds for setScale
     * and setRadix.
     */
    public void setColumnSize(java.lang.String name, int size)
    {
        putOrRemove(columnSizes, name, new java.lang.Integer(size));
    }

    /**
     * Override first, then 6 for float and double and 0 for every other type.
     */
    public int getScale(java.lang.String name, java.lang.Class type)
    {
        int scale = 0;
        java.lang.Integer scaleobj = (java.lang.Integer) scales.get(name);

        if (scaleobj != null)
        {
            scale = scaleobj.intValue();
        }
        else if (isFloatingPoint(type))
        {
            scale = 6;
        }

        return scale;
    }

    public void setScale(java.lang.String name, int scale)
    {
        putOrRemove(scales, name, new java.lang.Integer(scale));
    }

    /**
     * Override first, then 2 for float and double and 0 otherwise.
     */
    public int getRadix(java.lang.String name, java.lang.Class type)
    {
        int radix = 0;
        java.lang.Integer radixobj = (java.lang.Integer) radixes.get(name);

        if (radixobj != null)
        {
            radix = radixobj.intValue();
        }
        else if (isFloatingPoint(type))
        {
            radix = 2; // binary floating point
        }

        return radix;
    }

    public void setRadix(java.lang.String name, int r)
    {
        putOrRemove(radixes, name, new java.lang.Integer(r));
    }

    /**
     * Only adds flags: each name returned by getCurrencyMembers is flagged, earlier flags stay,
     * and a null filter or null list changes nothing.
     */
    public void applyNameFilter(
        com.jalrolor.sdk.occa.report.application.POJODataSourceOptions filter)
    {
        if (filter == null)
        {
            return;
        }

        java.lang.String flaggedList[] = filter.getCurrencyMembers();

        if (flaggedList != null)
        {
            for (int i = 0; i < flaggedList.length; i++)
            {
                this.setFlagged(flaggedList[i], true);
            }
        }
    }

    public static boolean isFloatingPoint(java.lang.Class type)
    {
        return isFloat(type) || isDouble(type);
    }

    /**
     * Covers int, long, short and byte in primitive or boxed form; char is not counted.
     */
    public static boolean isIntegralType(java.lang.Class type)
    {
        return isInteger(type) || isLong(type) || isShort(type) || isByte(type);
    }

    public static boolean isDouble(java.lang.Class type)
    {
        return isAssignableToAny(type, doubleTypes);
    }

    public static boolean isFloat(java.lang.Class type)
    {
        return isAssignableToAny(type, floatTypes);
    }

    /**
     * True for the primitive numbers (not char or boolean) and for any Number subclass such as
     * BigDecimal.
     */
    public static boolean isNumber(java.lang.Class type)
    {
        return isAssignableToAny(type, numberTypes);
    }

    public static boolean isLong(java.lang.Class type)
    {
        return isAssignableToAny(type, longTypes);
    }

    public static boolean isByte(java.lang.Class type)
    {
        return isAssignableToAny(type, byteTypes);
    }

    public static boolean isShort(java.lang.Class type)
    {
        return isAssignableToAny(type, shortTypes);
    }

    public static boolean isInteger(java.lang.Class type)
    {
        return isAssignableToAny(type, intTypes);
    }

    public static boolean isChar(java.lang.Class type)
    {
        return isAssignableToAny(type, charTypes);
    }

    /**
     * Returns true on the first cue type assignable from type. For primitives isAssignableFrom
     * only matches the identical class, so long.class against intTypes is false and no widening is
     * applied.
     */
    public static boolean isAssignableToAny(java.lang.Class type,
        java.lang.Class[] cueTypes)
    {
        boolean result = false;

        for (int i = 0; i < cueTypes.length; i++)
        {
            if (cueTypes[i].isAssignableFrom(type))
            {
                result = true;

                break;
            }
        }

        return result;
    }

    public static boolean isBoolean(java.lang.Class type)
    {
        return type == java.lang.Boolean.TYPE || type == java.lang.Boolean.class;
    }

    /**
     * Recurses into the ancestors before reading base itself, so members of the topmost walked
     * ancestor come first in memberList. Within each class, methods are collected before fields,
     * which decides who wins a duplicate name. For an interface every superinterface is walked;
     * for a class only the superclass chain is, not its interfaces. base itself is read even if it
     * is an excluded type; only ancestors are checked.
     */
    private void collectMembers(java.lang.Class base,
        java.util.List memberList, java.lang.String[] prefixes,
        java.lang.String[] fNames, java.lang.String[] mNames)
    {
        if (base == null)
        {
            return;
        }

        log("processing " + base.getName());

        if (base.isInterface())
        {
            java.lang.Class[] ifaces = base.getInterfaces();

            for (int i = 0; i < ifaces.length; i++)
            {
                java.lang.Class supercls = ifaces[i];

                if (!isExcludedType(supercls))
                {
                    collectMembers(supercls, memberList, prefixes, fNames, mNames);
                }
            }
        }
        else
        {
            java.lang.Class supercls = base.getSuperclass();

            if (supercls != null && !isExcludedType(supercls))
            {
                collectMembers(supercls, memberList, prefixes, fNames, mNames);
            }
        }

        // getDeclaredMethods includes private and protected methods; isReadableMethod filters them
        // out in collectMethod.
        java.lang.reflect.Method[] methods = base.getDeclaredMethods();

        for (int i = 0; i < methods.length; i++)
        {
            collectMethod(methods[i], memberList, prefixes, fNames, mNames);
        }

        java.lang.reflect.Field[] fields = base.getDeclaredFields();

        for (int i = 0; i < fields.length; i++)
        {
            collectField(fields[i], memberList, prefixes, fNames, mNames);
        }
    }

    /**
     * Each name is tried first as a public no-argument method, including inherited ones, and only
     * if none exists as a public field. fNames and mNames stay null, so no name forces or blocks
     * inclusion; a resolved member still has to pass the readable or reportable checks and the
     * duplicate test.
     */
    private void collectNamedMembers(java.lang.String[] names,
        java.util.List memberList, java.lang.String[] prefixes)
    {
        log("processing " + domainClass.getName());

        if (names == null)
        {
            return;
        }

        java.lang.Class[] noArgs = new java.lang.Class[0];
        java.lang.String[] fNames = null;
        java.lang.String[] mNames = null;

        for (int i = 0; i < names.length; i++)
        {
            java.lang.String name = names[i];

            if (name == null || name.length() <= 0)
            {
                // skip null or empty string
            }
            else
            {
                // step 1: try treating it as a method name first.
                try
                {
                    java.lang.reflect.Method m = domainClass.getMethod(name,
                        noArgs);

                    // A method that exists but fails isReadableMethod, for example one returning
                    // void, is dropped silently and no field of that name is tried.
                    collectMethod(m, memberList, prefixes, fNames, mNames);
                }
                catch (java.lang.NoSuchMethodException nme)
                {
                    // step2: if that failed, interpret it as a field name
                    try
                    {
                        // A name matching neither is only logged as a warning, so describe can
                        // still fail later with no reportable member.
                        java.lang.reflect.Field f = domainClass.getField(name);

                        collectField(f, memberList, prefixes, fNames, mNames);
                    }
                    catch (java.lang.NoSuchFieldException nfe)
                    {
                        // member is not found: log a warning and skip it
                        logger.warn("member not found: " + name);
                    }
                }
            }
        }
    }

    private void collectField(java.lang.reflect.Field f,
        java.util.List memberList, java.lang.String[] prefixes,
        java.lang.String[] fNames, java.lang.String[] mNames)
    {
        java.lang.String name = f.getName();

        if (isReportableField(f))
        {
            // Fields that clash with an already collected member are skipped. Because && binds
            // tighter than ||, the test below reads: listed in fNames, or (acceptsField and not
            // listed in mNames).
            if (isDuplicateField(f, prefixes, memberList))
            {
                // skip it
                ;
            }
            else if (containsName(name, fNames) || acceptsField(f)
                && !containsName(name, mNames))
            {
                memberList.add(new com.dranetor.sdk.occa.report.application.FieldMember(
                    f, this));

                log("included field: " + name);
            }
        }
    }

    private void collectMethod(java.lang.reflect.Method m,
        java.util.List memberList, final java.lang.String[] prefixes,
        java.lang.String[] fNames, java.lang.String[] mNames)
    {
        java.lang.String name = m.getName();

        if (isReadableMethod(m))
        {
            // Same precedence as collectField: a full method name in fNames is always taken,
            // otherwise it must match an accessor prefix and not appear in mNames.
            if (isDuplicateMethod(m, prefixes, memberList))
            {
                // skip it
                ;
            }
            else if (containsName(name, fNames) || matchesAccessor(m, prefixes)
                && !containsName(name, mNames))
            {
                // The anonymous subclass captures prefixes, hence the final parameter, so its
                // default name comes from getMemberName on target with the prefixes used at
                // collection time, e.g. getTotal becomes Total.
                memberList.add(new com.dranetor.sdk.occa.report.application.ReflectedMethodAccessor(
                    m, this)
                {
                    @Override
                    public java.lang.String getDefaultName()
                    {
                        return target.getMemberName(method, prefixes);
                    }
                });

                log("included method: " + name);
            }
        }
    }

    /**
     * Prefixes are tried in array order and the first one the name starts with is removed; an
     * empty prefix matches any name and returns it whole. Returns null when prefixes is null or
     * none match.
     */
    private java.lang.String stripPrefix(java.lang.String name,
        java.lang.String[] prefixes)
    {
        java.lang.String result = null;

        if (prefixes != null)
        {
            for (int i = 0; i < prefixes.length; i++)
            {
                java.lang.String prefix = prefixes[i];

                if (name.startsWith(prefix))
                {
                    return name.substring(prefix.length());
                }
            }
        }

        return result;
    }

    /**
     * Uses an exact, case-sensitive comparison; a null list contains nothing.
     */
    private boolean containsName(java.lang.String name, java.lang.String[] list)
    {
        boolean result = false;

        if (list != null)
        {
            for (int i = 0; i < list.length; i++)
            {
                if (name.equals(list[i]))
                {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * A method clashes when its full name equals, ignoring case, the member name of a method
     * accessor already listed, or when its stripped name equals that of a listed field, so
     * getTotal is skipped once a field named total is present.
     */
    private boolean isDuplicateMethod(java.lang.reflect.Method method,
        java.lang.String[] prefixes, java.util.List memberList)
    {
        java.lang.String name = method.getName();
        java.lang.String memberName = getMemberName(method, prefixes);

        for (int i = 0; i < memberList.size(); i++)
        {
            com.dranetor.sdk.occa.report.application.PropertyAccessor accessor = (com.dranetor.sdk.occa.report.application.PropertyAccessor) memberList.get(i);

            if (accessor instanceof com.dranetor.sdk.occa.report.application.ReflectedMethodAccessor)
            {
                if (name.equalsIgnoreCase(accessor.getMemberName()))
                {
                    return true;
                }
            }
            else if (accessor instanceof com.dranetor.sdk.occa.report.application.FieldMember)
            {
                if (memberName.equalsIgnoreCase(accessor.getMemberName()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A field clashes with a method accessor whose stripped name matches ignoring case, or with a
     * field of the same name; in the class walk methods come first, so a public field total is
     * dropped when getTotal was collected.
     */
    private boolean isDuplicateField(java.lang.reflect.Field field,
        java.lang.String[] prefixes, java.util.List memberList)
    {
        java.lang.String name = field.getName();

        for (int i = 0; i < memberList.size(); i++)
        {
            com.dranetor.sdk.occa.report.application.PropertyAccessor accessor = (com.dranetor.sdk.occa.report.application.PropertyAccessor) memberList.get(i);

            if (accessor instanceof com.dranetor.sdk.occa.report.application.ReflectedMethodAccessor)
            {
                java.lang.reflect.Method method = ((com.dranetor.sdk.occa.report.application.ReflectedMethodAccessor) accessor).method;

                if (name.equalsIgnoreCase(getMemberName(method, prefixes)))
                {
                    return true;
                }
            }
            else if (accessor instanceof com.dranetor.sdk.occa.report.application.FieldMember)
            {
                if (name.equalsIgnoreCase(accessor.getMemberName()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Takes everything after the last dot; a name with no dot is returned whole, and nested
     * classes keep their $ part.
     */
    public static java.lang.String getSimpleName(java.lang.Class cls)
    {
        java.lang.String name = cls.getName();
        int lastdot = name.lastIndexOf('.');

        if (lastdot >= 0)
        {
            name = name.substring(lastdot + 1);
        }

        return name;
    }

    /**
     * A null value removes the key instead of storing null, which is how setMemberAlias and
     * setFieldAlias clear an alias.
     */
    public static void putOrRemove(java.util.Map map, java.lang.String key,
        java.lang.Object value)
    {
        if (value == null)
        {
            map.remove(key);
        }
        else
        {
            map.put(key, value);
        }
    }




}
