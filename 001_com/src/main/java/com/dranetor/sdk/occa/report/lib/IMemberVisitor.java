/*
 * Visits a member and returns one of the same type; isOwner says whether the visitor owns it.
 */
package com.dranetor.sdk.occa.report.lib;

public interface IMemberVisitor {
   <T extends IClone> T visit(T member, boolean isOwner);
}
