/*
 * Divides a total of 1.0 among bins, each given as a row {minimum, maximum, priority}, and writes
 * each bin's share into the caller's allocation array. allocate first runs validateInput and
 * optionally seeds every bin at its minimum. It then repeatedly raises the bin picked by
 * selectBestIndex toward that bin's maximum, until the total reaches 1.0 or no bin qualifies.
 * Outcomes come back as STATUS codes, not exceptions.
 */
package com.dranetor.threedg.pfj.regression;

public class ConstraintAllocator
{
  public ConstraintAllocator() {}
  
  public static final int STATUS_OK = 0;
  public static final int STATUS_EMPTY = 1;
  public static final int STATUS_INVALID = 2;
  public static final int STATUS_SIZE_MISMATCH = 3;
  public static final int LEVEL_NONE = 0;
  public static final int LEVEL_LOW = 1;
  public static final int LEVEL_MID = 2;
  public static final int LEVEL_HIGH = 3;
  public static final int NO_INDEX = -1;
  
  /**
   * Example with reqMinima: rows {0.1, 0.5, 2} and {0.2, 0.6, 1} start at 0.1 and 0.2, for a total
   * of 0.3. Bin 0 rises to 0.5, making the total 0.7. Bin 1 still lacks 0.4 but only 0.3 remains,
   * so it ends at 0.5 and the total is 1.0.
   */
  public static int allocate(double[][] constraints, double[] allocation, boolean reqMinima, boolean allowZeroPriorities)
  {
    int status = 0;boolean bDone = false;
    status = validateInput(constraints, allocation);
    if (status != 0) {
      return status;
    }
    double totalAllocated = 0.0D;
    int nBins = constraints.length;
    for (int i = 0; i < nBins; i++) {
      if (reqMinima) {
        allocation[i] = constraints[i][0];
        totalAllocated += allocation[i];
      }
      else {
        allocation[i] = 0.0D;
      }
    }
    // Minima that cannot fit within 1.0 return STATUS_INVALID, and allocation still holds the
    // minima already written.
    if (totalAllocated > 1.0D) {
      return 2;
    }
    

    while (!bDone)
    {
      double roomLeft = 1.0D - totalAllocated;
      int index = selectBestIndex(constraints, allocation, allowZeroPriorities);
      if (index == -1) {
        bDone = true;
      }
      else
      {
        double additional = constraints[index][1] - allocation[index];
        if (roomLeft > additional) {
          allocation[index] = constraints[index][1];
          totalAllocated += additional;
        } else {
          allocation[index] += roomLeft;
          totalAllocated += roomLeft;
          bDone = true;
        }
      }
    }
    return 0;
  }
  
  public static int selectBestIndex(double[][] constraints, double[] allocation, boolean allowZeroPriorities)
  {
    // Only a strictly higher priority replaces the current pick, so ties go to the earliest bin.
    double bSize = -1.7976931348623157E308D;
    int index = -1;
    for (int i = 0; i < constraints.length; i++) {
      if (allocation[i] < constraints[i][1]) {
        double priority = constraints[i][2];
        if ((priority > bSize) && ((allowZeroPriorities) || (priority > 0.0D)))
        {
          bSize = priority;
          index = i;
        }
      }
    }
    return index;
  }
  
  public static int validateInput(double[][] constraints, double[] allocation) {
    if ((constraints == null) || (constraints.length < 1)) {
      return 1;
    }
    int nBins = constraints.length;
    if ((allocation == null) || (allocation.length != nBins)) {
      return 3;
    }
    for (int i = 0; i < nBins; i++) {
      if ((constraints[i] == null) || (constraints[i].length != 3)) {
        return 2;
      }
      
      double minimum = constraints[i][0];
      double maximum = constraints[i][1];
      if ((minimum < 0.0D) || (minimum > 1.0D)) {
        return 2;
      }
      if ((maximum < 0.0D) || (maximum > 1.0D)) {
        return 2;
      }
      if (maximum < minimum) {
        return 2;
      }
    }
    
    return 0;
  }
}
