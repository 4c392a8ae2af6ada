package com.dranetor.sdk.prompting;

/**
 * The IPromptEngine interface runs prompting on a list of prompting units. Prompting is started with
 * startPrompting and continued with processPrompting, passing the feedback of the previous result.
 */
public interface IPromptEngine
{
    /**
     * Starts prompting for a list of prompting units.
     * 
     * @param rptPromptingUnits
     *            The prompting units whose prompts need values.
     * @param pInfoProvider
     *            The prompt information provider used to access the information required for prompting.
     * @param pPromptingOption
     *            The engine options to apply to this prompting request.
     * @return The result of prompting.
     * @throws PromptingException
     *             if StartPrompting fails.
     */
    IPromptingResult startPrompting (IPromptingUnits rptPromptingUnits,
        IPromptingInfoProvider pInfoProvider, IPromptingOption pPromptingOption)
            throws PromptingException;

    /**
     * Processes prompting for a list of prompting units. This method should follow a call to StartPrompting.
     * 
     * @param pPromptingFeedback
     *            The feedback associated with the current prompt results.
     * @return The results of prompting.
     * @throws PromptingException
     *             if ProcessPrompting fails.
     */
    IPromptingResult processPrompting (IPromptingFeedback pPromptingFeedback)
            throws PromptingException;

}
