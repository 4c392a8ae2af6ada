/*
 * Base for function directories in a tree. The display name is the localized identifier, and the
 * default contents are null, meaning no subdirectories and no functions, until a subclass
 * overrides them. getDirectory searches the direct children by identifier, and describeDirectory
 * walks the whole tree to print one indented line per directory and per function, using
 * FormulaFunctionDefinitionBase.toString for each function.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.formulas.functions.Localizer;

import java.util.HashSet;
import java.util.Set;

public abstract class FormulaFunctionDirectoryBase implements FormulaFunctionDirectory
{
  public final String getName()
  {
    return Localizer.localize(this.getIdentifier());
  }

  public FormulaFunctionDirectory[] getDirectories()
  {
    return null;
  }

  public FormulaFunctionDefinition[] getFunctions()
  {
    return null;
  }

  /**
   * Returns the first direct child whose identifier equals the given one exactly, or null when
   * none matches or there are no children; deeper levels are not searched.
   */
  public FormulaFunctionDirectory getDirectory(final String identifier)
  {
    final FormulaFunctionDirectory[] directories = this.getDirectories();
    final int count = (directories == null) ? 0 : directories.length;
    for (int i = 0; i < count; ++i) {
      if (directories[i].getIdentifier().equals(identifier)) {
        return directories[i];
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return describeDirectory(this);
  }

  /**
   * Converts a FormulaFunctionDirectory into a string for debugging.
   */
  public static String describeDirectory(final FormulaFunctionDirectory directory)
  {
    return lineSeparator + describeHierarchy("", directory, new HashSet());
  }

  private static final String lineSeparator = System.getProperty("line.separator");
  /**
   * visited is shared across the whole walk. A directory met a second time, whether shared or part
   * of a cycle, is printed once with a marker and not descended into, so the walk always ends.
   */
  private static String describeHierarchy(final String leader, final FormulaFunctionDirectory directory, final Set visited)
  {
    if (directory == null) {
      return leader + "null";
    }
    String str = leader + directory.getIdentifier();
    if (!visited.add(directory)) {
      return str + "*** exists more than once in the directory hierarchy";
    }
    // Indentation grows by four spaces per level, so a directory two levels below the root is
    // indented eight spaces and its functions twelve.
    final String newLeader = "    " + leader;
    final FormulaFunctionDefinition[] functions = directory.getFunctions();
    final int fnCount = (functions == null) ? 0 : functions.length;
    for (int i = 0; i < fnCount; ++i) {
      str += lineSeparator + newLeader + FormulaFunctionDefinitionBase.toString(functions[i]);
    }
    final FormulaFunctionDirectory[] directories = directory.getDirectories();
    final int dirCount = (directories == null) ? 0 : directories.length;
    for (int i = 0; i < dirCount; ++i) {
      str += lineSeparator + describeHierarchy(newLeader, directories[i], visited);
    }
    return str;
  }
}
