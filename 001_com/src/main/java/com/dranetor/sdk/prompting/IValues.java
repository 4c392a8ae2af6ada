/*
 * Declares a list of values that adds no members beyond List.
 */
package com.dranetor.sdk.prompting;

import java.util.List;

public interface IValues extends List<IValue> {

}
