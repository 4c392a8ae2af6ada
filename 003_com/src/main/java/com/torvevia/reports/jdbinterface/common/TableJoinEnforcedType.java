package com.torvevia.reports.jdbinterface.common;

/**
 * Represents the enforced direction of a table join.
 */
public enum TableJoinEnforcedType
{
        notEnforced,
        enforcedFrom,
        enforcedTo,
        /**
         * enforcedBoth is its own constant, not a combination of enforcedFrom and enforcedTo.
         */
        enforcedBoth;
};
