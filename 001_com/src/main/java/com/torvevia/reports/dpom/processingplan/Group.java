package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.torvevia.reports.dpom.IFieldSerializer;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * A group is a complex entity composed of group options with the
 * sorting directions and the group level defining the group's place in the hierarchy.
 */
public final class Group {
  ///////////////////////////////////////////////////////////////////////////
  //Member variables.
  ///////////////////////////////////////////////////////////////////////////

  /**
   * The group options specifying the group content: the list of group fields
   * along with their sort order.
   */
  private final GroupOptions options;

  /**
   * The group's level. Groups are hierarchical. The level shows the group's place
   * in the hierarchy.
   */
  private final int level;

  /**
   * @see #hashCode()
   */
  private int hashValue      = 0;

  /**
   * Instead of building the debug print on every call to #toString()
   * we just build it on the first call and then reuse the string.
   * The level is final, so the resulting string never changes.
   */
  private String text        = null;


  ///////////////////////////////////////////////////////////////////////////
  //Constructors.
  ///////////////////////////////////////////////////////////////////////////
  /**
   * Builds a group.
   * @param theOptions the group options holding the details about the group
   * such as fields along with their order by direction.
   * @param theLevel the level of the group (showing its place in the grouping hierarchy)
   * @throws DataProcessingException thrown if the passed options are <code>null</code>
   * or if the level is invalid (negative).
   */
  public Group(final GroupOptions theOptions, final int theLevel) 
  		throws DataProcessingException {
    options = theOptions;
    level   = theLevel;
    // Validation runs after both fields are set, so a Group with null options or a negative level
    // cannot be constructed.
    validate();
  }

  ///////////////////////////////////////////////////////////////////////////
  //Public methods: getters and setters.
  ///////////////////////////////////////////////////////////////////////////
  /**
   * Returns the object holding the fields defining the group and their order by directions.
   * @return the group options.
   */
  public GroupOptions getOptions() { return options; }

  /**
   * Returns the group hierarchy level. (The 0-based group level.)
   * @return the group level.
   */
  public int getLevel() { return level; }

  ///////////////////////////////////////////////////////////////////////////
  //Public methods: Standard java methods.
  ///////////////////////////////////////////////////////////////////////////
  /**
   * Returns a string representation of this group.
   * @return a human-readable string representation of this group's level.
   */
  @Override
  public String toString() {
    // Lazy caching is correct because level is final and only level appears in the text.
    if (text == null) {
      final StringBuilder builder = new StringBuilder("Group [level=");
      builder.append(level);
      builder.append("]");
      text = builder.toString();
    }
    return text;
  }

  /**
   * Return a hash code for this group.
   * @return the hash code for this group.
   */
  @Override
  public int hashCode() {
    // The cache relies on options and level being final. A computed hash of 0 is simply recomputed
    // on every call, which still gives the same result.
    if (hashValue == 0) {
      final int prime = 31;
      int result      = 1;
      result          = prime * result + EqualsUtil.getHashCode(level);
      result          = prime * result + EqualsUtil.getHashCode(options);
      hashValue       = result;
    }
    return hashValue;
  }

  /**
   * Tests if this group is equal to the argument object.
   * @return true if the argument is a group object with the same level
   * and the same options as this group.
   */
  @Override
  public boolean equals(final Object object) {
    if (this == object) return true;
    if (object == null || object.getClass() != getClass()) return false;

    final Group that = (Group) object;
    // Two groups are equal only when they have the same level and equal options. Reference
    // identity of the options is not required.
    return EqualsUtil.areEqual(level, that.level)
           && EqualsUtil.areEqual(options, that.options);
  }

  ///////////////////////////////////////////////////////////////////////////
  //Private methods:
  ///////////////////////////////////////////////////////////////////////////
  /**
   * Validates the correctness of the passed arguments.
   * @throws DataProcessingException thrown if the passed options are <code>null</code>
   * or if the level is invalid (negative).
   */
  private void validate() throws DataProcessingException {
    if (options == null) {
      throw new DataProcessingException("JRC00003363",
        null, DataProcessingResources.getFactory(), "InvalidGroupOptions");
    }
    if (level < 0) {
      throw new DataProcessingException("JRC00003364",
        null, DataProcessingResources.getFactory(), "UnexpectedGroupLevel");
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  //Public methods: serialization.
  ///////////////////////////////////////////////////////////////////////////
  public void save(ITslvOutputRecordArchive outputRecordArchive, IFieldSerializer serializer)
  		throws SaveLoadException {
    // Layout: a start record (22) holding the level, then the options' own records, then an end
    // record (23). load reads this same order.
    outputRecordArchive.startRecord( 22, 3072, 4);
    outputRecordArchive.storeInt32 ( level );
    outputRecordArchive.endRecord();
    options.save(outputRecordArchive, serializer);
    outputRecordArchive.startRecord( 23, 3072, 0);
    outputRecordArchive.endRecord();
  }

  public static Group load(ITslvInputRecordArchive inputRecordArchive, IFieldSerializer serializer)
      throws SaveLoadException {

    // Read start record of the group.
    inputRecordArchive.loadNextRecord( 22, 3072, 6);
    int level = inputRecordArchive.loadInt32();
    inputRecordArchive.skipRestOfRecord();
    GroupOptions options = GroupOptions.load(inputRecordArchive, serializer);
    // Read the end of the group.
    inputRecordArchive.loadNextRecord( 23, 3072, 6);
    inputRecordArchive.skipRestOfRecord();
    // The constructor re-validates the loaded data, so an archive with null options or a negative
    // level raises SaveLoadException instead of producing a bad Group.
    try {
      return new Group(options, level);
    } catch (DataProcessingException ex) {
      throw new SaveLoadException("JRC00003365", null, ex);
    }
  }
}
