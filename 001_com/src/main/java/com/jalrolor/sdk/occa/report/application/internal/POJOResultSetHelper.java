package com.jalrolor.sdk.occa.report.application.internal;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.application.POJODataSourceOptions;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 *  POJOResultSetHelper allows POJO objects to be reported.  The idea is to allow
 *  a POJO object to be used as a ResultSet when populating a Report.
 *  <p>
 *  Normally a ResultSet would look like:
 *
 *  <pre>
 *  id    name
 *  ---   -----
 *  1     Joe
 *  2     Bob
 *  3     John
 *  </pre>
 *
 *  and each column would be associated with a column label and a corresponding
 *  column type.  This concept is extended to work with Java fields and methods in
 *  a POJO class.  Each public, non-static field (which must also be non-final) or
 *  method is supported as long as it is of a type that is reportable such as:
 *  primitive numerics (int, long, etc.) and their wrappers, chars, booleans,
 *  java.lang.String, java.sql.Date, java.sql.Time, java.sql.Timestamp,
 *  java.sql.Blob, java.sql.Clob, java.sql.Ref, java.sql.Array, java.sql.Struct
 *  and any class that is derived from java.math.BigDecimal.
 *  <p>
 *  To use a POJO object as a ResultSet you must do the following:
 *
 *  <pre>
 *        //
 *        // Create a domain bean class
 *        //
 *        public class Employee
 *        {
 *            public int id;
 *            public String name;
 *            public boolean retired;
 *        }
 *
 *        //
 *        // Create a POJO application object with some data
 *        //
 *        Employee emp1 = new Employee();
 *        emp1.id = 1;
 *        emp1.name = "Joe";
 *        emp1.retired = false;
 *        Employee emp2 = new Employee();
 *        emp2.id = 2;
 *        emp2.name = "Bob";
 *        emp2.retired = false;
 *        Employee emp3 = new Employee();
 *        emp3.id = 3;
 *        emp3.name = "John";
 *        emp3.retired = true;
 *
 *        //
 *        // Put Employee data in a List data structure.
 *        //
 *        ArrayList appData = new ArrayList();
 *        appData.add( emp1 );
 *        appData.add( emp2 );
 *        appData.add( emp3 );
 *
 *        //
 *        // Create a POJOResultSetHelper object and create a POJOResultSet
 *        // using the application data and POJO bean class.
 *        //
 *        POJOResultSetHelper rsh = new POJOResultSetHelper( Employee.class );
 *        POJOResultSet rs = rsh.createResultSet( appData );
 *  </pre>
 *
 *  POJO objects support member name to column name associations but the default
 *  behavior is to use the name of the member.  You can associate a new name with
 *  a member by using the setMemberColumnName() method of the POJOResultSetHelper.
 *  In the following example the 'firstName' field will be called 'ID':
 *  <pre>
 *          POJOResultSetHelper myHelper = new POJOResultSetHelper( Employee.class );
 *          myHelper.setMemberColumnName( "firstName", "ID" );
 *          POJOResultSet employeeRS = myHelper.createResultSet( employeeAppData );
 *  </pre>
 *
 *  You may also specify a column label for a member:
 *
 *  <pre>
 *          POJOResultSetHelper myHelper = new POJOResultSetHelper( Employee.class );
 *          myHelper.setMemberColumnName( "firstName", "ID" );
 *          myHelper.setMemberColumnLabel( "firstName", "First Name" );
 *          POJOResultSet employeeRS = myHelper.createResultSet( employeeAppData );
 *  </pre>
 *
 *  The rules for determining which fields/methods are used by default are:
 *
 *  <ol>
 *  <li>consider getXXX() and isXXX() methods
 *  <li>consider public, non-static, non-final fields
 *  <li>consider base class methods and fields
 *  </ol>
 */
public class POJOResultSetHelper
{

  private static final Logger logger = Logger.getLogger(POJOResultSetHelper.class.getName());

  private boolean verbose = false;

  private Locale locale = Locale.getDefault();

  /**
   * Number.class matches every wrapper and BigDecimal subclass, while primitives match only
   * themselves, so both kinds are listed. Character and Boolean are absent, so isNumberType is
   * false for them.
   */
  private static final Class[] numberTypes = {Number.class, Integer.TYPE, Long.TYPE, Short.TYPE, Byte.TYPE, Float.TYPE, Double.TYPE};
  private static final Class[] floatTypes = {Float.TYPE, Float.class};
  private static final Class[] doubleTypes = {Double.TYPE, Double.class};
  private static final Class[] intTypes = {Integer.TYPE, Integer.class};
  private static final Class[] longTypes = {Long.TYPE, Long.class};
  private static final Class[] shortTypes = {Short.TYPE, Short.class};
  private static final Class[] byteTypes = {Byte.TYPE, Byte.class};
  private static final Class[] charTypes = {Character.TYPE, Character.class};

  /**
   * Sentinel that sqlTypeOf returns for unmapped classes; isReportable rejects any type that
   * yields it.
   */
  private static final int unknownSqlType = 2000;

  protected final Class domainClass;

  private String tableName = null;

  private String[] explicitMembers;

  private String[] includedMembers;

  private String[] excludedMembers;

  /**
   * Order matters: stripPrefix uses the first prefix that matches.
   */
  private String[] includedMethodPrefixes = {"get", "is"};

  /**
   * Holds class names, not Class objects, so isIgnoringBaseClass compares by getName.
   */
  private Set ignoredBaseClasses = new HashSet();

  /**
   * These maps and the currency set are keyed by the member's simple Java name, such as "getWidth"
   * or "width", not by the column name.
   */
  private Map memberColumnNames = new HashMap();

  private Map memberColumnLabels = new HashMap();
  private Set currencyMembers = new HashSet();
  private Map memberColumnDisplaySizes = new HashMap();

  private Map memberColumnPrecisions = new HashMap();

  private Map memberColumnScales = new HashMap();
  private static final String invalidDomainClassKey = "Error_InvalidDomainClass";

  private static final String invalidDomainDataKey = "Error_InvalidDomainData";
  private static final String noReportableMemberKey = "Error_NoReportableMember";

  /**
   *  Creates a POJOResultSetHelper instance that can be used to create a
   *  POJOResultSet.
   *  @param pojoClass: The POJO bean class ("domain class") that is used to
   *    represent application data in the ResultSet.
   *  @param loc Locale used for any error messages
   */
  public POJOResultSetHelper(Class pojoClass, Locale loc)
  {
    // The asserts run only with assertions enabled. The explicit null check always runs, but an
    // array class gets past the constructor and is rejected only in getMetaData.
    assert pojoClass != null : "null domain class";
    assert ! pojoClass.isArray() : "domain class cannot be an array";
    if ((pojoClass == null))
    {
      throw new IllegalArgumentException();
    }
    this.domainClass = pojoClass;
    // Only the one-argument constructor keeps the default locale; here the caller's value replaces
    // it as given.
    this.locale = loc;
  }
  /**
   *  Creates a POJOResultSetHelper instance that can be used to create a
   *  POJOResultSet.
   *  @param pojoClass: The POJO bean class ("domain class") that is used to
   *    represent application data in the ResultSet.
   */
  public POJOResultSetHelper(Class pojoClass)
  {
    assert pojoClass != null : "null domain class";
    assert ! pojoClass.isArray() : "domain class cannot be an array";
    if ((pojoClass == null))
    {
      throw new IllegalArgumentException();
    }
    this.domainClass = pojoClass;
  }

  /**
   *  Allows POJO helper functions to log fields and members that are
   *  handled.
   *  @param enabled - true turns on log statements
   */
  public void setVerbose(boolean enabled)
  {
    this.verbose = enabled;
  }

  private void log(String msg)
  {
    if (this.verbose)
    {
      POJOResultSetHelper.logger.info(msg);
    }
  }

  public Class getDomainClass()
  {
    return this.domainClass;
  }

    /**
     *  Gets an object describing the format of the ResultSet to be produced.
     *  @return An object describing the format of this ResultSet
     */
    public POJOResultSetMetaData getMetaData()
            throws ReportSDKException
    {

        ArrayList columnList = new ArrayList();

        // Covers array domain classes, which the constructor lets through when assertions are off.
        if (this.domainClass == null || this.domainClass.isArray())
        {
            ReportSDKException.throwReportSDKException(-2147213256, SDKResourceManager.getString(POJOResultSetHelper.invalidDomainClassKey, locale));
        }
        //
        // Enumerate methods and fields from the domain class and all of
        // its base types (excluding base types that are ignored).
        //
        String[] methodPrefs = this.getIncludedMethodPrefixes();
        String[] explicits = this.getExplicitMembers();
        // A non-empty explicit list replaces the class scan entirely, so included, excluded and
        // ignored base classes have no effect on it.
        if (explicits != null && explicits.length > 0)
        {
            //
            // Add methods and fields in the explicit list
            //
            addExplicitMembers(explicits, columnList, methodPrefs);
        }
        else
        {
            //
            // Add methods and fields
            //
            String[] includes = this.getIncludedMembers();
            String[] excludes = this.getExcludedMembers();
            addClassMembers(this.domainClass, columnList, methodPrefs, includes, excludes);
        }

        // An empty column list is an error here, so POJOResultSetMetaData never receives one from
        // this path.
        if (columnList.size() == 0)
        {
            ReportSDKException.throwReportSDKException(-2147213256, SDKResourceManager.getString(POJOResultSetHelper.noReportableMemberKey, locale));
        }
        return new POJOResultSetMetaData(this, columnList, locale);
    }

    /**
     *  Creates a POJOResultSet using the POJO objects in the list as the
     *  application data.
     *  @param appData - a List of  POJOs.  Null is not allowed.
     *  @throws ReportSDKException if the domainClass was invalid or there were
     *    no reportable members.
     */
    public POJOResultSet createResultSet(List appData)
            throws ReportSDKException
    {

        // Metadata is built first, so a bad domain class is reported before a null data list.
        POJOResultSetMetaData md = getMetaData();
        if (appData == null)
        {
            ReportSDKException.throwReportSDKException(-2147213256, SDKResourceManager.getString(POJOResultSetHelper.invalidDomainDataKey, locale));
        }

        return new POJOResultSet(md, appData, locale);

    }

    /**
     *  Creates a POJOResultSet using the POJO objects in the array as the
     *  application data.
     *  @param appData an array of POJO objects.  null is not allowed.
     *  @throws ReportSDKException if the domainClass was invalid or there were
     *    no reportable members.
     */
    public POJOResultSet createResultSet(Object[] appData)
            throws ReportSDKException
    {
        // Arrays.asList gives a fixed-size list view backed by the array, not a copy.
        List appDataList = Arrays.asList(appData);
        return createResultSet(appDataList);

    }

    /**
     *  Creates a POJOResultSet using the POJO objects in the collection as the
     *  application data.
     *  @param appData a collection of POJO objects.  null is not allowed.
     *  @throws ReportSDKException if the domainClass was invalid or there were
     *    no reportable members.
     */
    public POJOResultSet createResultSet(Collection appData)
            throws ReportSDKException
    {
        List appDataList;
        // A List is used as-is; any other collection is copied in its iteration order.
        if (appData instanceof List)
        {
            appDataList = (List) appData;
        }
        else
        {
            appDataList = new ArrayList(appData);
        }
        return createResultSet(appDataList);

    }

  /**
   *  Returns true if the passed-in Class is reportable as a Java class.  By default
   *  this method returns true for every type except void, java.lang.Class and
   *  types that have no corresponding SQL type (see sqlTypeOf()).
   *  You can change the types that can be reported using a POJOResultSetHelper
   *  instance by overriding this method and returning some other true or false
   *  condition based on the java.lang.Class type passed in.
   *  @param memberType the Java Class type as returned by the POJO field or method
   */
  public boolean isReportable(Class memberType)
  {
    boolean expr = false;
    // A type is reportable only if sqlTypeOf maps it to a known SQL type.
    expr = (memberType != Void.TYPE) && (memberType != Class.class) && (sqlTypeOf(memberType) != POJOResultSetHelper.unknownSqlType);
    return expr;
  }

  /**
   *  Returns an integer that equals a java.sql.Types "type" that can represent the
   *  supplied Java class.
   */
  public static int sqlTypeOf(Class cls)
  {
    // Matching is by assignability, so subclasses of the listed classes map too. Classes such as
    // java.util.Date, BigInteger or plain Number fall through to unknownSqlType.
    int result = POJOResultSetHelper.unknownSqlType;
    if (POJOResultSetHelper.isInt(cls))
    {
      result = java.sql.Types.INTEGER;
    }
    else if (POJOResultSetHelper.isLong(cls))
    {
      result = java.sql.Types.BIGINT;
    }
    else if (POJOResultSetHelper.isFloat(cls))
    {
      result = java.sql.Types.FLOAT;
    }
    else if (POJOResultSetHelper.isDouble(cls))
    {
      result = java.sql.Types.DOUBLE;
    }
    else if (POJOResultSetHelper.isShort(cls))
    {
      result = java.sql.Types.SMALLINT;
    }
    else if (POJOResultSetHelper.isChar(cls))
    {
      result = java.sql.Types.CHAR;
    }
    else if (POJOResultSetHelper.isBoolean(cls))
    {
      result = java.sql.Types.BOOLEAN;
    }
    else if (POJOResultSetHelper.isByte(cls))
    {
      result = java.sql.Types.TINYINT;
    }
    else if (String.class.isAssignableFrom(cls))
    {
      result = java.sql.Types.VARCHAR;
    }
    else if (java.sql.Timestamp.class.isAssignableFrom(cls))
    {
      result = java.sql.Types.TIMESTAMP;
    }
    else if (java.sql.Time.class.isAssignableFrom(cls))
    {
      result = java.sql.Types.TIME;
    }
    else if (java.sql.Date.class.isAssignableFrom(cls))
    {
      result = java.sql.Types.DATE;
    }
    else if (java.sql.Array.class.isAssignableFrom(cls))
    {
      result = java.sql.Types.ARRAY;
    }
    else if (java.sql.Blob.class.isAssignableFrom(cls))
    {
      result = java.sql.Types.BLOB;
    }
    else if (java.sql.Clob.class.isAssignableFrom(cls))
    {
      result = java.sql.Types.CLOB;
    }
    else if (java.sql.Ref.class.isAssignableFrom(cls))
    {
      result = java.sql.Types.REF;
    }
    else if (java.sql.Struct.class.isAssignableFrom(cls))
    {
      result = java.sql.Types.STRUCT;
    }
    else if (java.math.BigDecimal.class.isAssignableFrom(cls))
    {
      result = java.sql.Types.DECIMAL;
    }

    return result;
  }

  /**
   *  Returns true if the return type value of the specified method can be
   *  reported and also makes sure that the method has no parameters.  You can
   *  increase the number of methods used by the POJOResultSetHelper by overriding
   *  this method and returning 'true' in some other condition.
   *  @param method the java.lang.reflect.Method to consider
   */
  public boolean isReportable(Method method)
  {
    int mod = method.getModifiers();
    // Only public instance methods with no parameters qualify. A void method is rejected because
    // void has no SQL type.
    return  Modifier.isPublic(mod)
      && !Modifier.isStatic(mod)
      && isReportable(method.getReturnType())
      && (method.getParameterTypes().length == 0);
  }

  /**
   *  Returns true if the field is public, non-static, non-final and if its type
   *  can be reported.  You can change the behavior of this method by overriding
   *  the method and specifying a different behavior such as calling
   *  super.isReportable( field) and return true if other conditions also match.
   *  @param field The java.lang.reflect.Field to consider
   */
  public boolean isReportable(Field field)
  {
    int mod = field.getModifiers();
    return  Modifier.isPublic(mod) &&
        !Modifier.isStatic(mod) &&
        !Modifier.isFinal(mod) &&
        isReportable(field.getType());
  }

  /**
   *  Used by POJOResultSetHelper to determine if the underlying POJO object has
   *  a 'getter'-like method which should be used as a logical field in the
   *  report.  This method returns 'true' if no prefixes are given, otherwise
   *  only if the method name starts with one of the prefixes and has more
   *  characters after it.
   *  @param method The java.lang.reflect.Method to consider
   */
  public boolean shouldReport(Method method, String[] prefixes)
  {
    // With null prefixes every method passes. Otherwise the name must start with a prefix and have
    // more after it: "getName" passes, but "get" alone or "size" does not. An empty prefix array
    // rejects every method.
    boolean isReportable;
    if (prefixes == null)
    {
      isReportable = true;
    }
    else
    {
      String methodName = stripPrefix(method.getName(), prefixes);
      isReportable = methodName != null && methodName.length() > 0;
    }
    return isReportable;
  }

  /**
   *  Returns true if the POJOResultSetHelper should use the specified field
   *  as a data column.
   *  @param field The java.lang.reflect.Field to consider
   */
  public boolean shouldReport(Field field)
  {
    return true;
  }

  /**
   *  Returns the list of explicit member names the POJOResultSetHelper should
   *  use instead of enumerating fields and methods in the POJO domain class.
   *  If this method returns a non-empty array then only those members of the
   *  POJO domain class are considered.
   */
  public String[] getExplicitMembers()
  {
    return this.explicitMembers;
  }

  /**
   *  Sets the explicit member names the POJOResultSetHelper will use instead of
   *  enumerating domain class members.  You can provide a member column name for
   *  any domain class member (field or method) using the
   *  POJOResultSetHelper.setMemberColumnName() method.
   *  @param newExplicitMembers an array of members to consider for columns
   */
  public void setExplicitMembers(String[] newExplicitMembers)
  {
    this.explicitMembers = newExplicitMembers;
  }

  /**
   *  Returns member names that are always included as columns when the
   *  domain class is scanned for fields and methods, even if they are also
   *  excluded.  By default this method returns null.
   *  @return an array of method names or field names to include
   */
  public String[] getIncludedMembers()
  {
    return this.includedMembers;
  }

  /**
   *  Sets members (methods and/or fields) that the POJOResultSetHelper
   *  should use for the POJOResultSet regardless if they normally would
   *  have been used as part of a domain class scan.  You should always
   *  specify the simple name of the method or field.
   *  @param newIncludedMembers
   */
  public void setIncludedMembers(String[] newIncludedMembers)
  {
    this.includedMembers = newIncludedMembers;
  }

  /**
   *  Returns members (methods and/or fields) that should be ignored when
   *  enumerating the POJO domain class.  By default this method returns
   *  `null'.
   *  @return an array of methods to ignore or null (the default)
   */
  public String[] getExcludedMembers()
  {
    return this.excludedMembers;
  }

  /**
   *  Allows you to specify members (methods and/or fields) that should be
   *  ignored when enumerating the POJO domain class.
   *  @param newExcludedMembers
   */
  public void setExcludedMembers(String[] newExcludedMembers)
  {
    this.excludedMembers = newExcludedMembers;
  }

  /**
   *  Returns a list of Java method prefixes that are considered for a POJO
   *  domain class.  By default this method will return:
   *  <pre>
   *      '{ "get", "is" }'
   *  </pre>
   *  @return a String array of prefixes
   */
  public String[] getIncludedMethodPrefixes()
  {
    return this.includedMethodPrefixes;
  }

  /**
   *  This method determines the list of prefixes to "strip off" of any method
   *  name when considering a domain object for method columns.  By default
   *  the method names are: "get" and "is" but you can override this behavior
   *  by providing a new array of strings.
   *  @param newIncludedMethodPrefixes - a String array of prefixes
   */
  public void setIncludedMethodPrefixes(String[] newIncludedMethodPrefixes)
  {
    this.includedMethodPrefixes = newIncludedMethodPrefixes;
  }

  /**
   *  Returns true if the specified class should be ignored when the POJOResultSetHelper
   *  is determining members (fields and methods) from the POJO domain object.  This
   *  method returns 'true' for java.lang.Object and for classes previously passed
   *  to ignoreBaseClass(), 'false' otherwise.
   *  @param cls the base class to consider for ignoring
   */
  public boolean isIgnoringBaseClass(Class cls)
  {
    boolean expr = false;
    // Object is always skipped. Matching by name ignores which class loader defined the class.
    expr = cls == Object.class || this.ignoredBaseClasses.contains(cls.getName());
    return expr;
  }

  /**
   *  Use this method if you are deriving a new POJOResultSetHelper class and you
   *  want the POJOResultSetHelper to ignore base classes when considering the
   *  POJO domain type.
   *  @param className - the fully qualified class name of the base type to ignore
   */
  public void ignoreBaseClass(String className)
  {
    this.ignoredBaseClasses.add(className);
  }

  /**
   *  Use this method if you are deriving a new POJOResultSetHelper class and you
   *  want the POJOResultSetHelper to ignore base classes when considering the
   *  POJO domain type.
   *  @param cls - the base type to ignore
   */
  public void ignoreBaseClass(Class cls)
  {
    ignoreBaseClass(cls.getName());
  }

  /**
   *  Returns the name of the table as it will appear in the report field datasource tree.
   *  @return the table name set, or the simple name of the domain class if none was set
   */
  public String getTableName()
  {
    String name = this.tableName;
    if (name == null)
    {
      // simpleNameOf keeps any '$', so "com.acme.Outer$Row" gives "Outer$Row".
      name = POJOResultSetHelper.simpleNameOf(this.domainClass);
    }
    return name;
  }

  /**
   *  Sets the name of the table as it will appear in the report datasource tree.
   *  If you set the tableName to 'null' (i.e. you call setTableName(null)) then
   *  the POJOResultSetHelper will use the domain class name.
   *  @param newTableName the new name for the table
   */
  public void setTableName(String newTableName)
  {
    this.tableName = newTableName;
  }

  /**
   *  Returns the "simple" name of a field which by default is the simple name
   *  of the field.
   *  @param field - the java.lang.reflect.Field to consider
   */
  public String defaultColumnNameOf(Field field)
  {
    return field.getName();
  }

  /**
   *  Returns the "simple" name of a method which by default is the simple name
   *  of the method with a known Java naming prefix stripped off.  For example a
   *  method called 'getWidth', a Method named 'getItemPrice' and 'isEnabled()'
   *  would result in the names: 'Width', 'ItemPrice' and 'Enabled'.
   *  @param method - the java.lang.reflect.Method to consider
   *  @return the Java method name stripped of any match prefixes contained in the array fed to the prefixes parameter
   */
  public String defaultColumnNameOf(Method method, String[] prefixes)
  {
    // Falls back to the full method name when no prefix matches, so "size" stays "size" while
    // "isEnabled" becomes "Enabled".
    String strippedMethod = stripPrefix(method.getName(), prefixes);
    if (strippedMethod == null)
    {
      strippedMethod = method.getName();
    }
    return strippedMethod;
  }

  /**
   *  Returns the column name previously associated with a field or method
   *  by POJOResultSetHelper.setMemberColumnName().
   *  @return the overridden name or null for the default
   */
  public String getMemberColumnName(String member)
  {
    return (String) (this.memberColumnNames.get(member));
  }

  /**
   *  Sets the member (field or method) to associate with a column name as
   *  it would appear in the POJOResultSet.
   *  @param member the field name or method name as it would appear in the source POJO java class
   *  @param name - the alias of the field on the report.
   */
  public void setMemberColumnName(String member, String name)
  {
    update(this.memberColumnNames, member, name);
  }

  public String getMemberColumnLabel(String member)
  {
    return (String) (this.memberColumnLabels.get(member));
  }

  public void setMemberColumnLabel(String member, String label)
  {
    update(this.memberColumnLabels, member, label);
  }

  public boolean isCurrencyMember(String member)
  {
    return this.currencyMembers.contains(member);
  }

  /**
   *  Sets a POJO member as currency type if the isCurrency flag is set to true.
   */
  public void setCurrencyMember(String member, boolean isCurrency)
  {
    if (isCurrency)
    {
      this.currencyMembers.add(member);
    }
    else
    {
      this.currencyMembers.remove(member);
    }
  }

  /**
   *  Returns the display size of a POJO member: the value set for it, or a
   *  default based on the member type.
   *  @see #setMemberColumnDisplaySize
   */
  public int getMemberColumnDisplaySize(String member, Class memberType)
  {
    // An explicit setting wins. Otherwise the size follows the type, and unlisted types such as
    // boolean or dates get 12. A double with default precision gets 6 + 1 = 7, and with precision
    // set to 10 it gets 11.
    int displaySize = 12;
    Integer ds = (Integer) (this.memberColumnDisplaySizes.get(member));
    if (ds != null)
    {
      displaySize = ds.intValue();
    }
    else if (POJOResultSetHelper.isInt(memberType))
    {
      displaySize = 11;
    }
    else if (POJOResultSetHelper.isShort(memberType))
    {
      displaySize = 7;
    }
    else if (POJOResultSetHelper.isByte(memberType))
    {
      displaySize = 4;
    }
    else if (POJOResultSetHelper.isChar(memberType))
    {
      displaySize = 1;
    }
    else if (POJOResultSetHelper.isLong(memberType))
    {
      displaySize = 12;
    }
    else if (POJOResultSetHelper.isRealType(memberType))
    {
      // The extra character leaves room for the decimal point next to the precision digits.
      displaySize = getMemberColumnPrecision(member, memberType) + 1;
    }
    else if (String.class.isAssignableFrom(memberType))
    {
      displaySize = 127;
    }
    return displaySize;
  }

  /**
   *  Associates a POJO member with a specified display size.
   *  @see #getMemberColumnDisplaySize
   */
  public void setMemberColumnDisplaySize(String member, int displaySize)
  {
    update(this.memberColumnDisplaySizes, member, new Integer(displaySize));
  }

  /**
   *  Gets the precision of a POJO member (default is 6 for float types, 0 otherwise)
   *  @see #setMemberColumnPrecision
   */
  public int getMemberColumnPrecision(String member, Class memberType)
  {
    // Only float and double, primitive or boxed, default to 6; BigDecimal defaults to 0 like every
    // other type.
    int precision = 0;
    Integer prec = (Integer) (this.memberColumnPrecisions.get(member));
    if (prec != null)
    {
      precision = prec.intValue();
    }
    else if (POJOResultSetHelper.isRealType(memberType))
    {
      precision = 6;
    }
    return precision;
  }

  /**
   *  Sets the precision of a POJO member.
   *  If the member is a float type then the default value is 6.  For all other types the default is 0.
   *  @see #getMemberColumnPrecision
   */
  public void setMemberColumnPrecision(String member, int precision)
  {
    update(this.memberColumnPrecisions, member, new Integer(precision));
  }

  /**
   *  Gets the number of digits the data will be formatted as along the right hand of the decimal place.
   *  The default is 2 for float types.  All other types default to 0.
   *
   */
  public int getMemberColumnScale(String member, Class memberType)
  {
    // As with precision, only float and double default to 2.
    int scale = 0;
    Integer sc = (Integer) (this.memberColumnScales.get(member));
    if (sc != null)
    {
      scale = sc.intValue();
    }
    else if (POJOResultSetHelper.isRealType(memberType))
    {
      scale = 2;
    }
    return scale;
  }

  /**
   *  Sets a POJO member to have the number of columns to be formatted as having the
   *  scale number of columns to the right of the decimal point.
   *  @see #getMemberColumnScale
   */
  public void setMemberColumnScale(String member, int scale)
  {
    update(this.memberColumnScales, member, new Integer(scale));
  }

  /**
   *  Marks the currency members named in the options.
   *  @param poptions the POJO datasource options
   */
  public void setOptions(POJODataSourceOptions poptions)
  {
    // Null options are ignored. Only currency members are read, and members already marked are
    // never unmarked here.
    if (poptions == null)
    {
      return;
    }
    String currencies[] = poptions.getCurrencyMembers();
    if (currencies != null)
    {
      for (int i = 0; i < currencies.length; i++)
      {
        setCurrencyMember(currencies[i], true);
      }
    }
  }

  /**
   *  Returns true if the supplied Class is a floating point type such as float or double
   */
  public static boolean isRealType(Class cls)
  {
    return POJOResultSetHelper.isFloat(cls) || POJOResultSetHelper.isDouble(cls);
  }

  public static boolean isIntegerType(Class cls)
  {
    return POJOResultSetHelper.isInt(cls) || POJOResultSetHelper.isLong(cls) || POJOResultSetHelper.isShort(cls) || POJOResultSetHelper.isByte(cls);
  }

  // ----------------------------------------------------------------------
  // Java Types
  // ----------------------------------------------------------------------

  public static boolean isDouble(Class cls)
  {
    return POJOResultSetHelper.isType(cls, POJOResultSetHelper.doubleTypes);
  }

  public static boolean isFloat(Class cls)
  {
    return POJOResultSetHelper.isType(cls, POJOResultSetHelper.floatTypes);
  }

  public static boolean isNumberType(Class cls)
  {
    return POJOResultSetHelper.isType(cls, POJOResultSetHelper.numberTypes);
  }

  public static boolean isLong(Class cls)
  {
    return POJOResultSetHelper.isType(cls, POJOResultSetHelper.longTypes);
  }

  public static boolean isByte(Class cls)
  {
    return POJOResultSetHelper.isType(cls, POJOResultSetHelper.byteTypes);
  }

  public static boolean isShort(Class cls)
  {
    return POJOResultSetHelper.isType(cls, POJOResultSetHelper.shortTypes);
  }

  public static boolean isInt(Class cls)
  {
    return POJOResultSetHelper.isType(cls, POJOResultSetHelper.intTypes);
  }

  public static boolean isChar(Class cls)
  {
    return POJOResultSetHelper.isType(cls, POJOResultSetHelper.charTypes);
  }

  /**
   * Uses isAssignableFrom, so a primitive entry matches only that primitive, and a class entry
   * matches it and its subclasses.
   */
  public static boolean isType(Class cls, Class[] types)
  {
    boolean expr = false;
    for (int i = 0; i < types.length; ++i)
    {
      if (types[i].isAssignableFrom(cls))
      {
        expr = true;
        break;
      }
    }
    return expr;
  }

  public static boolean isBoolean(Class cls)
  {
    // Exact comparison, so only boolean and Boolean count.
    return cls == Boolean.TYPE || cls == Boolean.class;
  }

  // ----------------------------------------------------------------------
  // Introspection Algorithms
  // ----------------------------------------------------------------------

  private void addClassMembers(Class cls, List memberList, String[] methodPrefixes, String[] included, String[] excluded)
  {
    // Superclasses (or, for an interface, its superinterfaces) are added first. Their columns
    // therefore come first, and a same-named member in a subclass is skipped by the duplicate
    // checks.
    if (cls != null)
    {
      log("processing " + cls.getName());
      if (cls.isInterface())
      {
        Class[] intfs = cls.getInterfaces();
        for (int i = 0; i < intfs.length; ++i)
        {
          Class intf = intfs[i];
          if (!isIgnoringBaseClass(intf))
          {
            addClassMembers(intf, memberList, methodPrefixes, included, excluded);
          }
        }
      }
      else
      {
        // Consider base class
        Class sup = cls.getSuperclass();
        if (sup != null && (!isIgnoringBaseClass(sup)))
        {
          addClassMembers(sup, memberList, methodPrefixes, included, excluded);
        }
      }

      // Methods are added before fields, so a getter such as getName shadows a field name in the
      // same class. The JVM does not fix the order of getDeclaredMethods, so column order within a
      // class may vary.
      Method[] method = cls.getDeclaredMethods();
      for (int i = 0; i < method.length; ++i)
      {
        addMethod(method[i], memberList, methodPrefixes, included, excluded);
      }

      Field[] field = cls.getDeclaredFields();
      for (int i = 0; i < field.length; ++i)
      {
        addField(field[i], memberList, methodPrefixes, included, excluded);
      }
    }
  }

  private void addExplicitMembers(String[] members, List memberList, String[] methodPrefixes)
  {
    log("processing " + this.domainClass.getName());
    if (members != null)
    {
      // getMethod and getField find only public members, inherited ones included. A name must be
      // the full method name, such as "getName", not the stripped column name. A method is tried
      // first, so it wins over a field with the same name.
      Class[] noParams = new Class[0];
      String[] included = null; // not used
      String[] excluded = null; // not used
      for (int i = 0; i < members.length; ++i)
      {
        String member = members[i];
        // Null or empty entries are skipped without a warning; unknown names only log a warning.
        if (member != null && member.length() > 0)
        {
          try
          {
            Method method = this.domainClass.getMethod(member, noParams);
            addMethod(method, memberList, methodPrefixes, included, excluded);
          }
          catch (NoSuchMethodException e)
          {
            try
            {
              Field field = this.domainClass.getField(member);
              addField(field, memberList, methodPrefixes, included, excluded);
            }
            catch (NoSuchFieldException e2)
            {
              // This logs even when verbose is off.
              POJOResultSetHelper.logger.warn("member not found: " + member);
            }
          }
        }
      }
    }
  }

  /**
   *  Adds a column for the specified field if it is reportable and not yet covered.
   */
  private void addField(Field field, List memberList, String[] methodPrefixes, String[] included, String[] excluded)
  {
    String fieldName = field.getName();
    if (isReportable(field) && !hasFieldColumn(field, methodPrefixes, memberList))
    {
      // An included name overrides exclusion and shouldReport, but still has to pass isReportable
      // and the duplicate check.
      if ((containsName(fieldName, included))
        || (shouldReport(field) && !containsName(fieldName, excluded)))
      {
        memberList.add(new POJOFieldColumn(field, this));
        log("included field: " + fieldName);
      }
    }
  }

  /**
   *  Adds a column for the specified method if it is reportable and not yet covered.
   */
  private void addMethod(final Method method, List memberList, final String[] methodPrefixes, String[] included, String[] excluded)
  {
    String methodName = method.getName();
    if (isReportable(method) && !hasMethodColumn(method, methodPrefixes, memberList))
    {
      // As with fields, inclusion bypasses shouldReport, so a method with no matching prefix can
      // still become a column when named in the include list.
      if ((containsName(methodName, included))
        || (shouldReport(method, methodPrefixes) && !containsName(methodName, excluded)))
      {
        // The default name uses the prefixes in force at scan time and goes through this helper,
        // so an overriding defaultColumnNameOf in a subclass is honoured.
        memberList.add(new POJOMethodColumn(method, this)
          {
            @Override
            public String getDefaultName()
            {
              return POJOResultSetHelper.this.defaultColumnNameOf(method, methodPrefixes);
            }
          });
        log("included method: " + methodName);
      }
    }
  }

  private String stripPrefix(String str, String[] prefixes)
  {
    String result = null;
    if (prefixes != null)
    {
      for (int i = 0; i < prefixes.length; ++i)
      {
        String prefix = prefixes[i];
        // The first matching prefix wins, so with the defaults "issue" becomes "sue". A null
        // result means no prefix matched.
        if (str.startsWith(prefix))
        {
          result = str.substring(prefix.length());
          break;
        }
      }
    }
    return result;
  }

  private boolean containsName(String member, String[] members)
  {
    boolean result = false;
    if (members != null)
    {
      for (int i = 0; i < members.length; ++i)
      {
        // Comparison is exact and case-sensitive, unlike the duplicate checks, which ignore case.
        if (member.equals(members[i]))
        {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  /**
   * A method duplicates another method column with the same full name, ignoring case. It also
   * duplicates a field column that matches its stripped name, so an existing field "width" blocks
   * getWidth.
   */
  private boolean hasMethodColumn(Method method, String[] prefixes, List memberList)
  {
    boolean result = false;
    String memberName = method.getName();
    String defaultMethodName = defaultColumnNameOf(method, prefixes);
    for (int i = 0; i < memberList.size(); ++i)
    {
      POJOResultSetColumn field = (POJOResultSetColumn) (memberList.get(i));
      if (field instanceof POJOMethodColumn)
      {
        if (memberName.equalsIgnoreCase(field.getMemberName()))
        {
          result = true;
          break;
        }
      }
      else if (field instanceof POJOFieldColumn)
      {
        if (defaultMethodName.equalsIgnoreCase(field.getMemberName()))
        {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Mirror of hasMethodColumn: a field is a duplicate if a method column's stripped name or a
   * field column's name equals it, ignoring case.
   */
  private boolean hasFieldColumn(Field field, String[] prefixes, List memberList)
  {
    boolean result = false;
    String fieldName = field.getName();
    for (int j = 0; j < memberList.size(); ++j)
    {
      POJOResultSetColumn member = (POJOResultSetColumn) (memberList.get(j));
      if (member instanceof POJOMethodColumn)
      {
        String methodname = defaultColumnNameOf(((POJOMethodColumn) (member)).method, prefixes);
        if (fieldName.equalsIgnoreCase(methodname))
        {
          result = true;
          break;
        }
      }
      else if (member instanceof POJOFieldColumn)
      {
        if (fieldName.equalsIgnoreCase(member.getMemberName()))
        {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  public static String simpleNameOf(Class cls)
  {
    String name = cls.getName();
    int last = name.lastIndexOf('.');
    if (last >= 0)
    {
      name = name.substring(last + 1);
    }
    return name;
  }

  /**
   * A null value removes the key, so passing null to a setter such as setMemberColumnName restores
   * the default.
   */
  public static void update(Map table, String key, Object value)
  {
    if (value == null)
    {
      table.remove(key);
    }
    else
    {
      table.put(key, value);
    }
  }
}
