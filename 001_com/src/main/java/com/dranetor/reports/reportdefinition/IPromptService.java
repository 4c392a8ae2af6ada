package com.dranetor.reports.reportdefinition;

import com.torvevia.prompting.objectmodel.runtime.IPromptingObjects;
import com.torvevia.prompting.objectmodel.runtime.IPromptingResolveUnits;
import com.torvevia.reports.crprompting.IPromptFetchFilter;

import com.dranetor.reports.common.value.CrystalValue;

import java.util.List;

public interface IPromptService {
   IPromptingObjects fetchPromptingObjects(IPromptFetchFilter filter);

   /**
    * Resolving declares ParameterException, while fetching declares no checked exception.
    */
   List<IPromptResolveFeedback> resolvePrompts(IPromptingResolveUnits resolveUnits) throws ParameterException;

   /**
    * The current values of the named parameter of the given report document (the main report or
    * one of its subreports), as the service's view holds them; empty when none are set.
    */
   List<CrystalValue> getCurrentValues(ReportDocument reportDocument, String parameterName);
}
