package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.torvevia.lov.ILOVRowsetDescription;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gives the list of values (IRowsetLOV) that a rowset description asks for: the description names
 * the prompt, the report definition holds the parameter of that prompt, and the first registered
 * maker that knows that parameter's kind of list builds it. The list-of-values classes register
 * their makers when they are loaded (their init()).
 */
public final class LOVRowsetFactory
{
    /**
     * Builds the list of values of one parameter, or returns null when the parameter's list is not
     * of the kind this maker builds.
     */
    public interface Maker
    {
        IRowsetLOV makeLOV(ParameterFieldDefinition parameter, ILOVRowsetDescription description) throws CrystalException;
    }

    private static final List<Maker> makers = new CopyOnWriteArrayList<Maker>();

    private LOVRowsetFactory()
    {
    }

    /**
     * Called by the list-of-values classes before they register their makers; the factory keeps
     * nothing else to set up, so calling it again changes nothing.
     */
    public static void init()
    {
    }

    /**
     * Adds a maker; a maker already registered is not added twice.
     */
    public static void register(Maker maker)
    {
        if (maker != null && !makers.contains(maker))
        {
            makers.add(maker);
        }
    }

    /**
     * @return the list of values of the parameter whose prompt the description names
     * @throws CrystalException when the report holds no such parameter or no maker builds its list
     */
    public static IRowsetLOV getLOV(IReportDefinition reportDefinition, ILOVRowsetDescription description) throws CrystalException
    {
        ParameterFieldDefinition parameter = findParameter(reportDefinition, description.getPromptUUID());
        if (parameter != null)
        {
            for (Maker maker : makers)
            {
                IRowsetLOV lov = maker.makeLOV(parameter, description);
                if (lov != null)
                {
                    return lov;
                }
            }
        }
        throw new GeneralException("JRC00003235", "", ReportDefinitionResources.getFactory(), "PromptNotFoundInLOVNetwork");
    }

    private static ParameterFieldDefinition findParameter(IReportDefinition reportDefinition, UUID promptUUID)
    {
        if (reportDefinition == null || promptUUID == null)
        {
            return null;
        }
        for (ParameterFieldDefinition parameter : reportDefinition.getFieldManager().getParameterFields())
        {
            if (promptUUID.equals(parameter.getPromptUUID()))
            {
                return parameter;
            }
        }
        return null;
    }
}
