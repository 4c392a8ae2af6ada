/*
 * Declares one deepClone method that returns Object, so callers must cast the result.
 */
package com.renrotor.prompting.internal;

public interface IClone
{
    Object deepClone();
}
