/*
 * Checks that LOVContext rejects a prompt whose required parent has no value, even when an
 * optional parent without a value comes first. Prompts and the network are Proxy implementations.
 * Each prompt answers its name, whether it requires a value, its parent CUIDs and an empty value
 * list, and the network resolves CUIDs from a map.
 */
package com.torvevia.lov;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torvevia.prompting.exceptions.PromptingException;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.PromptValueList;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class LOVContextTest
{
    /**
     * Every prompt returns a new empty PromptValueList, so each parent is without a value. Any
     * call not listed returns null.
     */
    private static IPrompt prompt(String name, boolean valueRequired, List<UUID> parents)
    {
        return (IPrompt) Proxy.newProxyInstance(IPrompt.class.getClassLoader(), new Class<?>[] { IPrompt.class },
            (proxy, method, args) -> {
                switch (method.getName())
                {
                case "getName": return name;
                case "getValueRequired": return valueRequired;
                case "getRequiredPromptCUIDs": return parents;
                case "getValues": return new PromptValueList();
                default: return null;
                }
            });
    }

    @Test
    void aRequiredParentAfterAnOptionalEmptyOneIsStillChecked()
    {
        UUID optionalId = UUID.randomUUID();
        UUID requiredId = UUID.randomUUID();
        Map<UUID, IPrompt> prompts = new HashMap<>();
        prompts.put(optionalId, prompt("Country", false, Collections.emptyList()));
        // Region requires a value, so its missing value must be reported.
        prompts.put(requiredId, prompt("Region", true, Collections.emptyList()));
        ILOVNetwork network = (ILOVNetwork) Proxy.newProxyInstance(ILOVNetwork.class.getClassLoader(),
            new Class<?>[] { ILOVNetwork.class },
            (proxy, method, args) -> "getPrompt".equals(method.getName()) ? prompts.get(args[0]) : null);
        // Order matters: the optional Country parent comes before Region, so the check must go on
        // past Country to reach Region.
        IPrompt city = prompt("City", true, List.of(optionalId, requiredId));

        assertThrows(PromptingException.DependentPromptMissingValueException.class,
            () -> new LOVContext(city, network, null, true));
    }
}
