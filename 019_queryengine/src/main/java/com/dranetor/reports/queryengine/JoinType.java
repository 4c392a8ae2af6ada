package com.dranetor.reports.queryengine;

/**
 * Enumerated join types with their integer values.
 */
public final class JoinType {
  /**
   * Value of NONE.
   */
  public static final int FLAG_NONE = 0;

  /**
   * Value of INNER.
   */
  public static final int FLAG_INNER = 0x01;

  /**
   * Value of LEFT_OUTER.
   */
  public static final int FLAG_LEFT_OUTER = 0x02;

  /**
   * Value of RIGHT_OUTER.
   */
  public static final int FLAG_RIGHT_OUTER = 0x04;

  /**
   * Value of FULL_OUTER.
   */
  public static final int FLAG_FULL_OUTER = 0x08;

  /**
   * Value of CROSS.
   */
  public static final int FLAG_CROSS = 0x10;

  /**
   * Value of SELF.
   */
  public static final int FLAG_SELF = 0x20;

  /**
   * Value of LINKED.
   */
  public static final int FLAG_LINKED = 0x40;

  /**
   * Value of REFERENCED.
   */
  public static final int FLAG_REFERENCED = 0x80;

  /**
   * Value of DERIVED.
   */
  public static final int FLAG_DERIVED = 0x100;

  /**
   * Value of COMPUTED.
   */
  public static final int FLAG_COMPUTED = 0x200;

  /**
   * Representation of the "not set" state.
   */
  public static final JoinType NONE = new JoinType(FLAG_NONE);

  /**
   * Representation of INNER join state.
   */
  public static final JoinType INNER = new JoinType(FLAG_INNER);

  /**
   * Representation of LEFT_OUTER join state.
   */
  public static final JoinType LEFT_OUTER = new JoinType(FLAG_LEFT_OUTER);

  /**
   * Representation of RIGHT_OUTER join state.
   */
  public static final JoinType RIGHT_OUTER = new JoinType(FLAG_RIGHT_OUTER);

  /**
   * Representation of FULL_OUTER join state.
   */
  public static final JoinType FULL_OUTER = new JoinType(FLAG_FULL_OUTER);

  /**
   * Representation of CROSS join state.
   */
  public static final JoinType CROSS = new JoinType(FLAG_CROSS);

  /**
   * Representation of SELF join state.
   */
  public static final JoinType SELF = new JoinType(FLAG_SELF);

  /**
   * Representation of LINKED join state.
   */
  public static final JoinType LINKED = new JoinType(FLAG_LINKED);
  
  /**
   * Representation of REFERENCED join state.
   */
  public static final JoinType REFERENCED = new JoinType(FLAG_REFERENCED);
  
  /**
   * Representation of DERIVED join state.
   */
  public static final JoinType DERIVED = new JoinType(FLAG_DERIVED);

  /**
   * Representation of COMPUTED join state.
   */
  public static final JoinType COMPUTED = new JoinType(FLAG_COMPUTED);

  /**
   * Stores the integer value.
   */
  private int value = FLAG_NONE;

  /**
   * Private constructor to prevent building values not in pre-declared
   * list.
   */
  private JoinType(int newVal) {
    // Instances exist only as the constants above, so JoinType values can be compared with ==, as
    // the join planner does.
    value = newVal;
  }

  /**
   * Retrieves a JoinType instance from the allowed list
   * based on its integer value.
   *
   * @param newVal Integer value of the Enumerated type to lookup.
   * @returns Values from the list of fixed instances in JoinType.
   * @throws IndexOutOfBoundsException for an unknown value.
   */
  public static final JoinType fromValue(int newVal) throws IndexOutOfBoundsException {
    // Each flag is a separate bit, but only single values are accepted. A combination such as 0x03
    // throws IndexOutOfBoundsException.
    switch (newVal) {
      case FLAG_NONE:
        return NONE;
      case FLAG_INNER:
        return INNER;
      case FLAG_LEFT_OUTER:
        return LEFT_OUTER;
      case FLAG_RIGHT_OUTER:
        return RIGHT_OUTER;
      case FLAG_FULL_OUTER:
        return FULL_OUTER;
      case FLAG_CROSS:
        return CROSS;
      case FLAG_SELF:
        return SELF;
      case FLAG_LINKED:
        return LINKED;
      case FLAG_REFERENCED:
        return REFERENCED;
      case FLAG_DERIVED:
          return DERIVED;
      case FLAG_COMPUTED:
          return COMPUTED;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Accessor to get the value.
   *
   * @returns Integer value of the Enumerated type.
   */
  public int getValue() {
    return value;
  }
}
