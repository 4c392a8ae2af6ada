/*
 * Enumeration of catalog object kinds: table, view, procedure, schema and folder. Each kind is a
 * single shared instance with an int code from 1 to 5 and a lowercase name. from_int and
 * from_string map codes and names back to these instances, so kinds can be compared by reference.
 * toString returns the same name that from_string accepts.
 */
package com.dranetor.sdk.occa.report.data;

public final class CatalogType
{
  public static final int _table = 1;
  public static final int _view = 2;
  public static final int _procedure = 3;
  public static final int _schema = 4;
  public static final int _folder = 5;
  public static final CatalogType table = new CatalogType(_table);
  public static final CatalogType view = new CatalogType(_view);
  public static final CatalogType procedure = new CatalogType(_procedure);
  public static final CatalogType schema = new CatalogType(_schema);
  public static final CatalogType folder = new CatalogType(_folder);
  /**
   * The private constructor always overwrites this initial value, and only the five constants
   * above are ever created.
   */
  private int value = _table;

  private CatalogType(int value)
  {
    this.value = value;
  }
  /**
   * Any code outside 1 to 5, for example 0 or 6, throws IndexOutOfBoundsException.
   */
  public static final CatalogType from_int(int value) throws IndexOutOfBoundsException
  {
    switch (value)
    {
      case _table:
        return table;
      case _view:
        return view;
      case _procedure:
        return procedure;
      case _schema:
        return schema;
      case _folder:
        return folder;
      default:
        throw new IndexOutOfBoundsException();
    }
  }
  /**
   * Matching uses equals, so it is case-sensitive: "Table" throws IndexOutOfBoundsException, and
   * null text throws NullPointerException on the first comparison.
   */
  public static final CatalogType from_string(String text) throws IndexOutOfBoundsException
  {
    if (text.equals("table"))
      return table;
    if (text.equals("view"))
      return view;
    if (text.equals("procedure"))
    {
      return procedure;
    }
    if (text.equals("schema"))
    {
      return schema;
    }
    if (text.equals("folder"))
    {
      return folder;
    }
    throw new IndexOutOfBoundsException();
  }
  public String toString()
  {
    switch (value)
    {
      case CatalogType._table:
        return "table";
      case CatalogType._view:
        return "view";
      case CatalogType._procedure:
        return "procedure";
      case CatalogType._schema:
        return "schema";
      case CatalogType._folder:
        return "folder";
      default:
        return null;
    }
  }
  public int value()
  {
    return value;
  }
}
