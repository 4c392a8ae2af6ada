package com.torvevia.reports.dpom.collections;

/**
 * Implements a simple pair of objects.
 */
public class Pair<F, S> {
  /** First member of the pair */
  public final F first;

  /** Second member of the pair */
  public final S second;

  /**
   * Constructor for a pair instance.
   * @param first the first element of the pair
   * @param second the second element of the pair
   */
  public Pair(final F first, final S second) {
	  // The references are final, but the objects they point to are not copied. No equals or
	  // hashCode is defined, so pairs compare by identity.
	  this.first = first;
	  this.second = second;
  }
}
