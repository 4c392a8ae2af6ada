/*
 * Holds a fixed set of flags that steer FeedAdder. They choose which feed definitions it
 * considers: mandatory only, optional only, or all when both are false. They also choose whether
 * it skips the structure check for measure values or the dimension-type check.
 */
package com.torvevia.visualization.feed;

/*package*/ class FeedStrategyOption {
	private final boolean bMandatoryOnly_;
	private final boolean bOptionalOnly_;
	private final boolean bIgnoreStructure_;
	private final boolean bIgnoreRestriction_;
	private final boolean bIgnoreDimensionTypes_;
	/**
	 * DEFAULT leaves every flag false, so FeedAdder handles all definitions with every check on.
	 */
	static final FeedStrategyOption DEFAULT = new FeedStrategyOption(false, false, false, false, false);
	static final FeedStrategyOption ONLY_MANDATORY = new FeedStrategyOption(true, false, false, false, false);
	static final FeedStrategyOption ONLY_OPTIONAL = new FeedStrategyOption(false, true, false, false, false);
	/**
	 * The IGNORE_DIMTYPE, IGNORE_STRUCTURE and IGNORE_BOTH presets pair each filter with
	 * ignoreDimensionTypes, ignoreStructure, or both. No preset sets mandatoryOnly and
	 * optionalOnly together, which would make FeedAdder skip every definition.
	 */
	static final FeedStrategyOption ONLY_MANDATORY_IGNORE_DIMTYPE = new FeedStrategyOption(true, false, false, false, true);
	static final FeedStrategyOption ONLY_OPTIONAL_IGNORE_DIMTYPE = new FeedStrategyOption(false, true, false, false, true);

	static final FeedStrategyOption ONLY_MANDATORY_IGNORE_STRUCTURE = new FeedStrategyOption(true, false, true, false, false);
	static final FeedStrategyOption ONLY_OPTIONAL_IGNORE_STRUCTURE = new FeedStrategyOption(false, true, true, false, false);
	static final FeedStrategyOption ONLY_MANDATORY_IGNORE_BOTH = new FeedStrategyOption(true, false, true, false, true);
	static final FeedStrategyOption ONLY_OPTIONAL_IGNORE_BOTH = new FeedStrategyOption(false, true, true, false, true);

	FeedStrategyOption(boolean mandatoryOnly, boolean optionalOnly, boolean ignoreStructure, boolean ignoreRestriction, boolean ignoreDimensionTypes) {
		bMandatoryOnly_ = mandatoryOnly;
		bOptionalOnly_ = optionalOnly;
		bIgnoreStructure_ = ignoreStructure;
		bIgnoreRestriction_ = ignoreRestriction;
		bIgnoreDimensionTypes_ = ignoreDimensionTypes;
	}
	
	boolean ignoreRestriction() {
		return bIgnoreRestriction_;
	}

	boolean ignoreStructure() {
		return bIgnoreStructure_;
	}

	boolean isMandatoryOnly() {
		return bMandatoryOnly_;
	}

	boolean isOptionalOnly() {
		return bOptionalOnly_;
	}

	boolean ignoreDimensionTypes() {
		return bIgnoreDimensionTypes_;
	}

	/**
	 * Prints ignoreRestriction before ignoreStructure, the reverse of the constructor's argument
	 * order.
	 */
	public String toString() {
		return "mandatoryOnly:" + bMandatoryOnly_ + " optionalOnly:" + bOptionalOnly_ + " ignoreRestriction:" + bIgnoreRestriction_ + " bIgnoreStructure:" + bIgnoreStructure_ + " bIgnoreDimensionTypes:" + bIgnoreDimensionTypes_;
	}
}
