/*
 * Reflects over a Java class to build a list of report members, then binds that list to a set of
 * objects as report data. buildDescriptor either looks up an explicit list of member names
 * (collectByName) or walks the class and its supertypes (collectMembers). Each candidate goes
 * through addMethod or addField, which apply the getter or field test, a duplicate check and the
 * include/exclude lists. The prefix, filter and skip settings are read only when buildDescriptor
 * runs, so they must be set before it or any bind call. The bind methods all end in
 * buildDescriptor and wrap the rows in a DomainData.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class DomainClassMapper {
    private static final Logger logger = LogManager.getLogger(DomainClassMapper.class.getName());
    /**
     * When true, trace() writes progress messages at info level; off by default.
     */
    private boolean traceEnabled = false;
    private Locale locale = Locale.getDefault();
    /**
     * Holds Number.class as well as the primitives, so isNumberType accepts any Number subclass
     * such as BigDecimal.
     */
    private static final Class[] numberTypes = new Class[]{Number.class, Integer.TYPE, Long.TYPE, Short.TYPE, Byte.TYPE, Float.TYPE, Double.TYPE};
    private static final Class[] floatTypes = new Class[]{Float.TYPE, Float.class};
    private static final Class[] doubleTypes = new Class[]{Double.TYPE, Double.class};
    private static final Class[] intTypes = new Class[]{Integer.TYPE, Integer.class};
    private static final Class[] longTypes = new Class[]{Long.TYPE, Long.class};
    private static final Class[] shortTypes = new Class[]{Short.TYPE, Short.class};
    private static final Class[] byteTypes = new Class[]{Byte.TYPE, Byte.class};
    private static final Class[] charTypes = new Class[]{Character.TYPE, Character.class};
    /**
     * The value sqlTypeOf returns for a type with no match; isReportable compares against the same
     * literal 2000.
     */
    private static final int UNSUPPORTED_SQL_TYPE = 2000;
    protected final Class domainClass;
    /**
     * Null means getTypeName falls back to simpleName of the domain class.
     */
    private String typeNameOverride = null;
    /**
     * When non-empty, these names replace the hierarchy walk entirely, and the include and exclude
     * lists are ignored.
     */
    private String[] explicitNames;
    private String[] includeNames;
    private String[] excludeNames;
    /**
     * Tried in array order, and the first match wins. A null array lets every getter through and
     * leaves method names unstripped.
     */
    private String[] accessorPrefixes = new String[]{"get", "is"};
    /**
     * Fully qualified class names whose members are not collected when they appear as a superclass
     * or super-interface.
     */
    private Set skipTypeNames = new HashSet();
    /**
     * These maps and the flag set are keyed by member name and are filled through the setters; a
     * null value removes an entry.
     */
    private Map nameAliases = new HashMap();
    private Map displayNames = new HashMap();
    private Set flaggedMembers = new HashSet();
    private Map sizeOverrides = new HashMap();
    private Map precisionOverrides = new HashMap();
    private Map scaleOverrides = new HashMap();
    private static final String INVALID_CLASS_MSG = "Error_InvalidDomainClass";
    private static final String INVALID_DATA_MSG = "Error_InvalidDomainData";
    private static final String NO_MEMBER_MSG = "Error_NoReportableMember";

    /**
     * Both asserts run only when assertions are enabled. Without them, the explicit check still
     * rejects null, but an array class is rejected only later by buildDescriptor.
     */
    public DomainClassMapper(Class clazz, Locale locale) {
        assert (clazz != null) : "null domain class";
        assert (!clazz.isArray()) : "domain class cannot be an array";
        if (clazz == null) {
            throw new IllegalArgumentException();
        }
        this.domainClass = clazz;
        this.locale = locale;
    }

    /**
     * Leaves locale at Locale.getDefault(), which is used for the error messages.
     */
    public DomainClassMapper(Class clazz) {
        assert (clazz != null) : "null domain class";
        assert (!clazz.isArray()) : "domain class cannot be an array";
        if (clazz == null) {
            throw new IllegalArgumentException();
        }
        this.domainClass = clazz;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    private void trace(String str) {
        if (this.traceEnabled) {
            logger.info(str);
        }
    }

    public Class getDomainClass() {
        return this.domainClass;
    }

    /**
     * Builds a fresh member list on each call, so later setter changes take effect on the next
     * build. The class check guards the array case; null is already refused by the constructors.
     */
    public DomainDescriptor buildDescriptor() throws ReportSDKException {
        ArrayList arrayList = new ArrayList();
        if (this.domainClass == null || this.domainClass.isArray()) {
            ReportSDKException.throwReportSDKException(-2147213256, SDKResourceManager.getString(INVALID_CLASS_MSG, this.locale));
        }
        String[] prefixes = this.getAccessorPrefixes();
        String[] explicit = this.getExplicitNames();
        // A non-empty explicit list wins over include/exclude; an empty array falls through to the
        // full walk.
        if (explicit != null && explicit.length > 0) {
            this.collectByName(explicit, arrayList, prefixes);
        } else {
            String[] included = this.getIncludeNames();
            String[] excluded = this.getExcludeNames();
            this.collectMembers(this.domainClass, arrayList, prefixes, included, excluded);
        }
        // A class with no member that passes the tests is an error, not an empty descriptor.
        if (arrayList.size() == 0) {
            ReportSDKException.throwReportSDKException(-2147213256, SDKResourceManager.getString(NO_MEMBER_MSG, this.locale));
        }
        return new DomainDescriptor(this, arrayList, this.locale);
    }

    public DomainData bindList(List list) throws ReportSDKException {
        // The descriptor is built before the null check, so a bad domain class is reported ahead
        // of missing data.
        DomainDescriptor domainDescriptor = this.buildDescriptor();
        if (list == null) {
            ReportSDKException.throwReportSDKException(-2147213256, SDKResourceManager.getString(INVALID_DATA_MSG, this.locale));
        }
        return new DomainData(domainDescriptor, list, this.locale);
    }

    public DomainData bindArray(Object[] objectArray) throws ReportSDKException {
        if (objectArray == null) {
            ReportSDKException.throwReportSDKException(-2147213256, SDKResourceManager.getString(INVALID_DATA_MSG, this.locale));
        }
        // Arrays.asList gives a fixed-size list view backed by the array rather than a copy.
        return this.bindList(Arrays.asList(objectArray));
    }

    public DomainData bindCollection(Collection collection) throws ReportSDKException {
        if (collection == null) {
            ReportSDKException.throwReportSDKException(-2147213256, SDKResourceManager.getString(INVALID_DATA_MSG, this.locale));
        }
        // A List is passed through as is; any other collection is copied into an ArrayList in its
        // iteration order.
        return this.bindList(collection instanceof List ? (List)collection : new ArrayList(collection));
    }

    public boolean isReportable(Class clazz) {
        // Void and Class are excluded explicitly, so getClass() is never reported even when named
        // in the explicit list.
        return clazz != Void.TYPE && clazz != Class.class && DomainClassMapper.sqlTypeOf(clazz) != 2000;
    }

    // java.sql.Types code for the given Java type, 2000 when it has no match
    public static int sqlTypeOf(Class clazz) {
        // Order matters: Timestamp, Time and java.sql.Date are tested before java.util.Date, which
        // they extend. A Timestamp gives 93, a java.sql.Date gives 91, and a plain java.util.Date
        // falls through to 93. BigInteger shares 3 with BigDecimal.
        return DomainClassMapper.isIntType(clazz) ? 4 : (DomainClassMapper.isLongType(clazz) ? -5 : (DomainClassMapper.isFloatType(clazz) ? 6 : (DomainClassMapper.isDoubleType(clazz) ? 8 : (DomainClassMapper.isShortType(clazz) ? 5 : (DomainClassMapper.isCharType(clazz) ? 1 : (DomainClassMapper.isBooleanType(clazz) ? 16 : (DomainClassMapper.isByteType(clazz) ? -6 : (String.class.isAssignableFrom(clazz) ? 12 : (Timestamp.class.isAssignableFrom(clazz) ? 93 : (Time.class.isAssignableFrom(clazz) ? 92 : (Date.class.isAssignableFrom(clazz) ? 91 : (java.util.Date.class.isAssignableFrom(clazz) ? 93 : (Array.class.isAssignableFrom(clazz) ? 2003 : (Blob.class.isAssignableFrom(clazz) ? 2004 : (Clob.class.isAssignableFrom(clazz) ? 2005 : (Ref.class.isAssignableFrom(clazz) ? 2006 : (Struct.class.isAssignableFrom(clazz) ? 2002 : (BigDecimal.class.isAssignableFrom(clazz) ? 3 : (BigInteger.class.isAssignableFrom(clazz) ? 3 : 2000)))))))))))))))))));
    }

    public boolean isGetter(Method method) {
        int modifiers = method.getModifiers();
        // Example: public boolean isActive() passes, while void reset() and String format(String)
        // do not.
        return Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && this.isReportable(method.getReturnType()) && method.getParameterTypes().length == 0;
    }

    public boolean isReportableField(Field field) {
        int modifiers = field.getModifiers();
        // Final fields are excluded, so public static final constants and public final fields
        // never become members.
        return Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && this.isReportable(field.getType());
    }

    public boolean acceptField(Field field) {
        // Returns true for every field, so in addField only the exclude list can drop a field that
        // is missing from the include list.
        return true;
    }

    public boolean matchesFilter(Method method, String[] prefixes) {
        boolean matches;
        if (prefixes == null) {
            matches = true;
        } else {
            String stripped = this.stripPrefix(method.getName(), prefixes);
            // The name must start with a prefix and have text after it. With {"get","is"}, getName
            // and isOpen pass, while get and size fail.
            matches = stripped != null && stripped.length() > 0;
        }
        return matches;
    }

    public String[] getExplicitNames() {
        return this.explicitNames;
    }

    public void setExplicitNames(String[] names) {
        this.explicitNames = names;
    }

    public String[] getIncludeNames() {
        return this.includeNames;
    }

    public void setIncludeNames(String[] names) {
        this.includeNames = names;
    }

    public String[] getExcludeNames() {
        return this.excludeNames;
    }

    public void setExcludeNames(String[] names) {
        this.excludeNames = names;
    }

    public String[] getAccessorPrefixes() {
        return this.accessorPrefixes;
    }

    public void setAccessorPrefixes(String[] prefixes) {
        this.accessorPrefixes = prefixes;
    }

    public boolean isSkipped(Class clazz) {
        // Object is always skipped. The check is applied only to supertypes, never to the domain
        // class itself.
        return clazz == Object.class || this.skipTypeNames.contains(clazz.getName());
    }

    public void addSkipType(String typeName) {
        this.skipTypeNames.add(typeName);
    }

    public void skipType(Class clazz) {
        this.addSkipType(clazz.getName());
    }

    public String getTypeName() {
        String typeName = this.typeNameOverride;
        if (typeName == null) {
            typeName = DomainClassMapper.simpleName(this.domainClass);
        }
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeNameOverride = typeName;
    }

    public String getFieldName(Field field) {
        return field.getName();
    }

    public String getMethodName(Method method, String[] prefixes) {
        // stripPrefix returns null when nothing matches, so the full method name is kept. getName
        // gives "Name", with case unchanged.
        String name = this.stripPrefix(method.getName(), prefixes);
        if (name == null) {
            name = method.getName();
        }
        return name;
    }

    public String getNameAlias(String name) {
        return (String)this.nameAliases.get(name);
    }

    public void setNameAlias(String name, String alias) {
        DomainClassMapper.putOrRemove(this.nameAliases, name, alias);
    }

    public String getDisplayName(String name) {
        return (String)this.displayNames.get(name);
    }

    public void setDisplayName(String name, String displayName) {
        DomainClassMapper.putOrRemove(this.displayNames, name, displayName);
    }

    public boolean isFlagged(String name) {
        return this.flaggedMembers.contains(name);
    }

    public void setFlagged(String name, boolean flagged) {
        if (flagged) {
            this.flaggedMembers.add(name);
        } else {
            this.flaggedMembers.remove(name);
        }
    }

    /**
     * An override wins over every default. Defaults: int 11, short 7, byte 4, char 1, long 12,
     * String 32767, any other type 12. Float and double use precision + 1, so 7 with the default
     * precision of 6.
     */
    public int getSize(String name, Class clazz) {
        // The starting 12 is what every type without its own branch keeps, such as boolean, dates
        // and BigDecimal.
        int size = 12;
        Integer override = (Integer)this.sizeOverrides.get(name);
        if (override != null) {
            size = override;
        } else if (DomainClassMapper.isIntType(clazz)) {
            size = 11;
        } else if (DomainClassMapper.isShortType(clazz)) {
            size = 7;
        } else if (DomainClassMapper.isByteType(clazz)) {
            size = 4;
        } else if (DomainClassMapper.isCharType(clazz)) {
            size = 1;
        } else if (DomainClassMapper.isLongType(clazz)) {
            size = 12;
        } else if (DomainClassMapper.isNumeric(clazz)) {
            // Uses the precision override when set: setPrecision("amount", 10) on a double member
            // gives a size of 11.
            size = this.getPrecision(name, clazz) + 1;
        } else if (String.class.isAssignableFrom(clazz)) {
            size = 32767;
        }
        return size;
    }

    public void setSize(String name, int size) {
        // A boxed value is never null, so putOrRemove always stores here and this setter cannot
        // clear an override.
        DomainClassMapper.putOrRemove(this.sizeOverrides, name, new Integer(size));
    }

    public int getPrecision(String name, Class clazz) {
        // Types other than float and double get 0 unless overridden, including int and BigDecimal.
        int precision = 0;
        Integer override = (Integer)this.precisionOverrides.get(name);
        if (override != null) {
            precision = override;
        } else if (DomainClassMapper.isNumeric(clazz)) {
            precision = 6;
        }
        return precision;
    }

    public void setPrecision(String name, int precision) {
        DomainClassMapper.putOrRemove(this.precisionOverrides, name, new Integer(precision));
    }

    public int getScale(String name, Class clazz) {
        int scale = 0;
        Integer override = (Integer)this.scaleOverrides.get(name);
        if (override != null) {
            scale = override;
        } else if (DomainClassMapper.isNumeric(clazz)) {
            // Float and double default to two digits after the point; other types get 0.
            scale = 2;
        }
        return scale;
    }

    public void setScale(String name, int scale) {
        DomainClassMapper.putOrRemove(this.scaleOverrides, name, new Integer(scale));
    }

    /**
     * Only adds flags and never clears one. A null filter or a null name array is ignored.
     */
    public void applyNameFilter(NameFilter nameFilter) {
        if (nameFilter == null) {
            return;
        }
        String[] names = nameFilter.getNames();
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; ++i) {
            this.setFlagged(names[i], true);
        }
    }

    public static boolean isNumeric(Class clazz) {
        // True only for float and double, primitive or boxed; integral types are covered by
        // isScalar.
        return DomainClassMapper.isFloatType(clazz) || DomainClassMapper.isDoubleType(clazz);
    }

    public static boolean isScalar(Class clazz) {
        // Covers int, long, short and byte in either form; char is not included.
        return DomainClassMapper.isIntType(clazz) || DomainClassMapper.isLongType(clazz) || DomainClassMapper.isShortType(clazz) || DomainClassMapper.isByteType(clazz);
    }

    public static boolean isDoubleType(Class clazz) {
        return DomainClassMapper.isAssignableToAny(clazz, doubleTypes);
    }

    public static boolean isFloatType(Class clazz) {
        return DomainClassMapper.isAssignableToAny(clazz, floatTypes);
    }

    public static boolean isNumberType(Class clazz) {
        return DomainClassMapper.isAssignableToAny(clazz, numberTypes);
    }

    public static boolean isLongType(Class clazz) {
        return DomainClassMapper.isAssignableToAny(clazz, longTypes);
    }

    public static boolean isByteType(Class clazz) {
        return DomainClassMapper.isAssignableToAny(clazz, byteTypes);
    }

    public static boolean isShortType(Class clazz) {
        return DomainClassMapper.isAssignableToAny(clazz, shortTypes);
    }

    public static boolean isIntType(Class clazz) {
        return DomainClassMapper.isAssignableToAny(clazz, intTypes);
    }

    public static boolean isCharType(Class clazz) {
        return DomainClassMapper.isAssignableToAny(clazz, charTypes);
    }

    public static boolean isAssignableToAny(Class clazz, Class[] candidates) {
        boolean assignable = false;
        for (int i = 0; i < candidates.length; ++i) {
            // candidate.isAssignableFrom(clazz) holds for a primitive only when both are the same
            // primitive, so int.class matches through Integer.TYPE and Integer.class through
            // Integer.class, with no widening.
            if (!candidates[i].isAssignableFrom(clazz)) continue;
            assignable = true;
            break;
        }
        return assignable;
    }

    public static boolean isBooleanType(Class clazz) {
        // Identity checks are enough here because Boolean is final.
        return clazz == Boolean.TYPE || clazz == Boolean.class;
    }

    private void collectMembers(Class clazz, List list, String[] prefixes, String[] included, String[] excluded) {
        if (clazz == null) {
            return;
        }
        this.trace("processing " + clazz.getName());
        // An interface walks its super-interfaces. A class walks only its superclass chain, so
        // members declared only on implemented interfaces are not collected.
        if (clazz.isInterface()) {
            Class[] interfaces = clazz.getInterfaces();
            for (int i = 0; i < interfaces.length; ++i) {
                Class superInterface = interfaces[i];
                if (this.isSkipped(superInterface)) continue;
                this.collectMembers(superInterface, list, prefixes, included, excluded);
            }
        } else {
            Class superclass = clazz.getSuperclass();
            if (superclass != null && !this.isSkipped(superclass)) {
                this.collectMembers(superclass, list, prefixes, included, excluded);
            }
        }
        // Supertypes are walked before the class's own members are added, so an inherited getter
        // enters the list first and a subclass override is then dropped as a duplicate. Calls
        // through the kept Method still dispatch to the override.
        Method[] methods = clazz.getDeclaredMethods();
        for (int i = 0; i < methods.length; ++i) {
            this.addMethod(methods[i], list, prefixes, included, excluded);
        }
        // Methods come before fields within each class, so a getName() getter makes a public field
        // name a duplicate.
        Field[] fields = clazz.getDeclaredFields();
        for (int i = 0; i < fields.length; ++i) {
            this.addField(fields[i], list, prefixes, included, excluded);
        }
    }

    private void collectByName(String[] memberNames, List list, String[] prefixes) {
        this.trace("processing " + this.domainClass.getName());
        if (memberNames == null) {
            return;
        }
        // getMethod needs the full public method name, such as "getName", and also finds inherited
        // public methods.
        Class[] noParameters = new Class[]{};
        // Left null so addMethod still applies the prefix test. Naming a public size() in the
        // explicit list drops it silently with no warning.
        String[] included = null;
        String[] excluded = null;
        for (int i = 0; i < memberNames.length; ++i) {
            Field field;
            String memberName = memberNames[i];
            // Null and empty names are skipped without a warning.
            if (memberName == null || memberName.length() <= 0) continue;
            try {
                Method method = this.domainClass.getMethod(memberName, noParameters);
                this.addMethod(method, list, prefixes, included, excluded);
                // Once a method is found, the field is never tried, even when addMethod rejects
                // the method.
                continue;
            }
            catch (NoSuchMethodException noSuchMethodException) {
                // not a getter, fall back to a public field of that name
                try {
                    field = this.domainClass.getField(memberName);
                }
                catch (NoSuchFieldException noSuchFieldException) {
                    field = null;
                }
                if (field != null) {
                    this.addField(field, list, prefixes, included, excluded);
                    continue;
                }
                // Names matching neither a no-argument public method nor a public field are logged
                // and skipped rather than failing the build.
                logger.warn("member not found: " + memberName);
            }
        }
    }

    private void addField(Field field, List list, String[] prefixes, String[] included, String[] excluded) {
        String name = field.getName();
        if (!this.isReportableField(field)) {
            return;
        }
        if (this.isDuplicateField(field, prefixes, list)) {
            return;
        }
        // The include list does not restrict membership. It only lets a listed name bypass
        // acceptField and the exclude list, so unlisted fields still pass unless excluded.
        if (!this.containsName(name, included)) {
            if (!this.acceptField(field)) {
                return;
            }
            if (this.containsName(name, excluded)) {
                return;
            }
        }
        list.add(new FieldPropertyAccessor(field, this));
        this.trace("included field: " + name);
    }

    private void addMethod(Method method, List list, String[] prefixes, String[] included, String[] excluded) {
        String name = method.getName();
        if (!this.isGetter(method)) {
            return;
        }
        if (this.isDuplicateMethod(method, prefixes, list)) {
            return;
        }
        // A name on the include list skips the prefix test and the exclude list. Including "size"
        // admits a size() method that has no get or is prefix.
        if (!this.containsName(name, included)) {
            if (!this.matchesFilter(method, prefixes)) {
                return;
            }
            if (this.containsName(name, excluded)) {
                return;
            }
        }
        list.add(new ReflectiveMethodAccessor(method, this){

            @Override
            public String getName() {
                // The report name is the stripped method name, computed on each call from the
                // prefixes captured here, so getTotal reports as "Total".
                return mapper.getMethodName(method, prefixes);
            }
        });
        this.trace("included method: " + name);
    }

    private String stripPrefix(String name, String[] prefixes) {
        String stripped = null;
        if (prefixes != null) {
            for (int i = 0; i < prefixes.length; ++i) {
                String prefix = prefixes[i];
                // Example with {"get","is"}: "isValid" gives "Valid", and "getter" gives "ter". An
                // empty-string prefix would match every name and return it whole.
                if (!name.startsWith(prefix)) continue;
                stripped = name.substring(prefix.length());
                return stripped;
            }
        }
        return stripped;
    }

    /**
     * Exact, case-sensitive matching on the full Java name; a null list matches nothing.
     */
    private boolean containsName(String name, String[] names) {
        boolean found = false;
        if (names != null) {
            for (int i = 0; i < names.length; ++i) {
                if (!name.equals(names[i])) continue;
                found = true;
                break;
            }
        }
        return found;
    }

    private boolean isDuplicateMethod(Method method, String[] prefixes, List list) {
        String name = method.getName();
        String strippedName = this.getMethodName(method, prefixes);
        for (int i = 0; i < list.size(); ++i) {
            ReportMember reportMember = (ReportMember)list.get(i);
            if (reportMember instanceof ReflectiveMethodAccessor) {
                // Against another method member, the full name is compared, ignoring case, with
                // its getMemberName.
                if (!name.equalsIgnoreCase(reportMember.getMemberName())) continue;
                return true;
            }
            // Against a field member, the stripped name is compared instead: an existing field
            // name blocks getName().
            if (!(reportMember instanceof FieldPropertyAccessor) || !strippedName.equalsIgnoreCase(reportMember.getMemberName())) continue;
            return true;
        }
        return false;
    }

    private boolean isDuplicateField(Field field, String[] prefixes, List list) {
        String name = field.getName();
        for (int i = 0; i < list.size(); ++i) {
            ReportMember reportMember = (ReportMember)list.get(i);
            if (reportMember instanceof ReflectiveMethodAccessor) {
                // The mirror of isDuplicateMethod: a field is blocked by a method whose stripped
                // name matches it, ignoring case.
                if (!name.equalsIgnoreCase(this.getMethodName(((ReflectiveMethodAccessor)reportMember).method, prefixes))) continue;
                return true;
            }
            if (!(reportMember instanceof FieldPropertyAccessor) || !name.equalsIgnoreCase(reportMember.getMemberName())) continue;
            return true;
        }
        return false;
    }

    public static String simpleName(Class clazz) {
        String name = clazz.getName();
        // Keeps the text after the last '.', so a nested class a.b.Outer$Inner gives
        // "Outer$Inner".
        int lastDot = name.lastIndexOf(46);
        if (lastDot >= 0) {
            name = name.substring(lastDot + 1);
        }
        return name;
    }

    public static void putOrRemove(Map map, String key, Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

}
