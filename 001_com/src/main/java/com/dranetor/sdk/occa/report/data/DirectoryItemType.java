/*
 * Defines a closed set of directory item kinds as bit-flag codes, with one shared instance per
 * code. It converts between an instance, its int code and its name. Single kinds use separate bits
 * (1, 2, 4, 8, 16), and two combined values each cover several kinds.
 */
package com.dranetor.sdk.occa.report.data;

public final class DirectoryItemType {

    public static final int _unknown = 0;

    public static final int _server = 0x00000001;

    public static final int _folder = 0x00000002;

    public static final int _report = 0x00000004;

    public static final int _connection = 0x00000008;

    public static final int _service = 0x00000010;

    /**
     * Server, folder and service bits together: 0x01 | 0x02 | 0x10 = 0x13, which is 19.
     */
    public static final int _allFolders  =
        (_server    |
         _folder    |
         _service);

    /**
     * Every bit below the sign bit is set, so this value covers all the single-kind flags.
     */
    public static final int _all = 0x7FFFFFFF;

    public static final DirectoryItemType  unknown = new DirectoryItemType(_unknown);
    public static final DirectoryItemType  server = new DirectoryItemType(_server);
    public static final DirectoryItemType  folder = new DirectoryItemType(_folder);
    public static final DirectoryItemType  report = new DirectoryItemType(_report);
    public static final DirectoryItemType  connection = new DirectoryItemType(_connection);

    public static final DirectoryItemType  service = new DirectoryItemType(_service);
    public static final DirectoryItemType  allFolders = new DirectoryItemType(_allFolders);
    public static final DirectoryItemType  all = new DirectoryItemType(_all);

    private int code = _unknown;
    /**
     * Private, so the eight constants are the only instances and can be compared with ==.
     */
    private DirectoryItemType(int _code)  {
      code = _code;
    }
    /**
     * Accepts only the exact codes of the eight constants. Any other mix of bits, such as 3 for
     * server plus folder, throws IndexOutOfBoundsException.
     */
    static public DirectoryItemType from_int(int key)  {
      switch (key) {
          case _unknown: return unknown;
          case _server: return server;
          case _folder: return folder;
          case _report: return report;
          case _connection: return connection;
          case _service: return service;
          case _allFolders: return allFolders;
          case _all: return all;
      }
      throw new IndexOutOfBoundsException();
    }
    /**
     * Names match case-sensitively and are the same strings toString returns. A null key throws
     * NullPointerException, and any other text throws IndexOutOfBoundsException.
     */
    static public DirectoryItemType from_string(String key)  {
      if(key.equals("All")) return all;
      if(key.equals("Unknown")) return unknown;
      if(key.equals("Server")) return server;
      if(key.equals("Folder")) return folder;
      if(key.equals("Report")) return report;
      if(key.equals("Connection")) return connection;
      if(key.equals("Service")) return service;
      if(key.equals("AllFolders")) return allFolders;
      throw new IndexOutOfBoundsException();
   }
   /**
    * The default branch is not reached, since every instance carries one of the listed codes.
    */
   public String toString()  {
      switch (code)  {
         case _unknown: return "Unknown";
         case _server: return "Server";
         case _folder: return "Folder";
         case _report: return "Report";
         case _connection: return "Connection";
         case _service: return "Service";
         case _allFolders: return "AllFolders";
         case _all: return "All";
         default: return null;
      }

    }
    public int value()
    {
      return code;
    }
}
