/*
 * Raw List with no extra members, so elements are untyped Objects.
 */
package com.jalrolor.sdk.prompting;

import java.util.List;

public abstract interface IPrompts extends List
{
}
