/*
 * Wraps one column description of a JavaBeanTable so the table can hand its columns out as
 * database fields, holding the describing DbFieldInfo alongside its owning table.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean;

import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.IField;
import com.torvevia.reports.jdbinterface.common.ITable;

import java.util.List;

public class JavaBeanField implements IDatabaseField
{
   /**
    * Replaced wholesale by Update; it is the only state besides the owning table.
    */
   protected DbFieldInfo info = null;
   protected JavaBeanTable table = null;

   public JavaBeanField(JavaBeanTable table, DbFieldInfo info)
   {
      this.table = table;
      this.info = info;
   }

   /* (non-Javadoc)
    * @see com.torvevia.reports.jdbinterface.common.IField#GetFullName()
    */
   public String GetFullName()
   {
      // The full name is just the stored field name, with no table prefix added.
      return info.m_Name;
   }
   
   /* (non-Javadoc)
    * @see com.torvevia.reports.jdbinterface.common.IField#GetTable()
    */
   public ITable GetTable()
   {
      return table;
   }

   /* (non-Javadoc)
    * @see com.torvevia.reports.jdbinterface.common.IDatabaseField#Update(com.torvevia.reports.jdbinterface.common.IDatabaseField)
    */
   public void Update(IDatabaseField field)
   {
      // Only the field info is copied from the other field; the owning table stays the same.
      info = field.GetInfo();
   }

   /* (non-Javadoc)
    * @see com.torvevia.reports.jdbinterface.common.IDatabaseField#GetInfo()
    */
   public DbFieldInfo GetInfo()
   {
      return info;
   }

   /* (non-Javadoc)
    * @see com.torvevia.reports.jdbinterface.common.IField#GetChildren()
    */
   public List<IField> GetChildren()
   {
      // Fields from a bean result set are flat, so no children are returned.
      return null;
   }

}
