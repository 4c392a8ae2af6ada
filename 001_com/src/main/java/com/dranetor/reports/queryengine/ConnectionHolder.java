package com.dranetor.reports.queryengine;

/**
 * Mutable holder for one connection reference, null until assigned: lets canMerge hand back the
 * connection of the group it merges into.
 */
class ConnectionHolder
{
    IConnection connection = null;
}
