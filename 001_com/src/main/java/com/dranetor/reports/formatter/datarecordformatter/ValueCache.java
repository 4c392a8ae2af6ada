package com.dranetor.reports.formatter.datarecordformatter;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Caches field values. Special-value fields are cached by field alone, all other fields by
 * field and group path. Entries of group paths that have been passed are removed on invalidation.
 */
class ValueCache implements Cloneable
{
  private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.datarecordformatter");

  private static final int INITIAL_FIELD_CAPACITY = 64;
  HashMap<ReportObjectDataField, CrystalValue> fieldValues;

  // A cache for the group fields is much larger.
  private static final int CACHE_CAPACITY = 128;
  HashMap<CacheKey, CrystalValue> groupValues;

  // number of inserts after which an unforced invalidate flushes the cache
  private static final int FLUSH_THRESHOLD = 64;

  // how many entries have been added to the group cache since the last flush
  private int insertCount = 0;

  ValueCache()
  {
    fieldValues = new HashMap<ReportObjectDataField, CrystalValue>(INITIAL_FIELD_CAPACITY);
    groupValues = new HashMap<CacheKey, CrystalValue>(CACHE_CAPACITY);
  }

  // gets a value from the fieldValues or groupValues cache depending on what is appropriate
  // returns NOTFOUND if not present and null if a null value was stored
  CrystalValue get(ReportObjectDataField reportObject, GroupPath path)
  {
    CrystalValue value = null;
    if (reportObject.isGlobal())
    {
      value = fieldValues.get(reportObject);
    }
    else
    {
      if(reportObject.getGroupLevel() != path.getGroupLevel())
      {
        // Create a temp GroupPath which is relevant to the report objects level
        int groupIndices[] = new int[reportObject.getGroupLevel()];
        for(int i = 0; i < groupIndices.length; i++)
        {
          // Group indices run from 1, so slot i takes level i+1. Level 0 gives an empty path.
          groupIndices[i] = path.getGroupIndex(i+1);
        }

        path = new GroupPath(groupIndices);
      }
      CacheKey cacheKey = new CacheKey(reportObject, path);
      value = groupValues.get(cacheKey);
    }

    // NOTFOUND stands for a missing entry and a stored NULL comes back as null, so callers can
    // tell "not cached" from "cached null".
    return value == null ? SpecialCrystalValue.NOTFOUND : (value == SpecialCrystalValue.NULL ? null : value);
  }

  /**
   * Puts a value into the Value Cache. A null value is stored as SpecialCrystalValue.NULL.
   */
  void put(ReportObjectDataField reportObject, GroupPath path, CrystalValue value)
  {
    if (value == null)
    {
      value = SpecialCrystalValue.NULL;
    }
    CrystalValue val = null;
    if (reportObject.isGlobal())
    {
      val = fieldValues.put(reportObject, value);
    }
    else
    {
      // Unlike get, put does not shorten the path, so the caller must pass a path at the field's
      // own level.
      CrystalAssert.ASSERT(reportObject.getGroupLevel() == path.getGroupLevel());
      CacheKey cacheKey = new CacheKey(reportObject, path);
      val = groupValues.put(cacheKey, value);
      insertCount++;
    }

    // Storing a value twice is allowed only when both values are equal, and it is logged at debug
    // level.
    if (val != null)
    {
      CrystalAssert.ASSERT(val.equals(value));
      if (logger.isDebugEnabled())
      {
        logger.debug("<" + reportObject.toString() + "," + path + ">" + ", value is set for more than once");
      }
    }
  }

  // a cached path is stale if one of its group indices, up to the shorter of both levels,
  // is below that of the given path
  private static boolean isStale(GroupPath thiz, GroupPath that)
  {
    int num = that.getGroupLevel();

    if (num > thiz.getGroupLevel())
    {
      num = thiz.getGroupLevel();
    }

    for (int i = 1; i <= num; i++)
    {

      int fit1 = that.getGroupIndex(i);
      int fit2 = thiz.getGroupIndex(i);
      if (fit2 < fit1)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Without force, nothing happens until at least 64 group inserts have occurred since the last
   * flush. The field cache is never cleared here.
   */
  void invalidate(GroupPath path, boolean force)
  {
    if (!force)
    {
      if (insertCount < FLUSH_THRESHOLD)
      {
        return;
      }
    }

    // Entries are removed through the iterator, which avoids a ConcurrentModificationException.
    for (Iterator itor = groupValues.keySet().iterator(); itor.hasNext();)
    {
      CacheKey key = (CacheKey)itor.next();
      if (isStale(key.getPath(), path))
      {
        itor.remove();
      }
    }

    insertCount = 0;
  }

  public Object clone() throws CloneNotSupportedException
  {
    ValueCache cache = (ValueCache)super.clone();
    // The maps are copied so the clone can change its own entries. The keys and values themselves
    // are shared.
    cache.fieldValues = new HashMap<ReportObjectDataField, CrystalValue>(fieldValues);
    cache.groupValues = new HashMap<CacheKey, CrystalValue>(groupValues);
    cache.insertCount = this.insertCount;
    return cache;
  }

  static class CacheKey
  {
    private final ReportObjectDataField field;
    private final GroupPath path;

    CacheKey(ReportObjectDataField field, GroupPath path)
    {
      this.field = field;
      this.path = path;
    }

    GroupPath getPath()
    {
      return path;
    }

    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }

      if (obj == null)
      {
        return false;
      }

      if (!(obj instanceof CacheKey))
      {
        return false;
      }

      CacheKey other = (CacheKey)obj;
      return field.equals(other.field) && path.equals(other.path);
    }

    public int hashCode()
    {
      // This mixes field and path in the usual 17/37 way, matching the two parts that equals
      // compares.
      int result = 17;
      result = 37 * result + field.hashCode();
      result = 37 * result + path.hashCode();
      return result;
    }
  }
}
