/*
 * Fetches prompting objects that match a filter, and resolves prompt units into feedback pairing
 * parameter fields with values; resolving may throw ParameterException.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.prompting.objectmodel.runtime.IPromptingObjects;
import com.torvevia.prompting.objectmodel.runtime.IPromptingResolveUnits;
import com.torvevia.reports.crprompting.IPromptFetchFilter;

import java.util.List;

public interface IPromptService {
   IPromptingObjects fetchPromptingObjects(IPromptFetchFilter filter);

   List<IPromptResolveFeedback> resolvePrompts(IPromptingResolveUnits resolveUnits) throws ParameterException;
}
