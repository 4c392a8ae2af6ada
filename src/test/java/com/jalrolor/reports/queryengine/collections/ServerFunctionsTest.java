/*
 * Checks that ServerFunctions, used as a schema rowset, counts one row per argument of a server
 * function and reads a value from the chosen argument row. The function and its arguments are
 * dynamic proxies whose answers come from a map of method names.
 */
package com.jalrolor.reports.queryengine.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.queryengine.IServerFunction;
import com.jalrolor.reports.queryengine.IServerFunctionArgument;
import java.lang.reflect.Proxy;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The server functions schema rowset: one row per function argument. */
class ServerFunctionsTest {

    /**
     * Any method missing from the map returns null, so a stub answers only the calls listed.
     */
    private static <T> T stub(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> answers.get(method.getName())));
    }

    @Test
    void everyArgumentRowOfAFunctionCanBeRead() {
        ServerFunctionArguments arguments = new ServerFunctionArguments();
        arguments.addItem(stub(IServerFunctionArgument.class, Map.of("getName", "text")));
        arguments.addItem(stub(IServerFunctionArgument.class, Map.of("getName", "length")));
        IServerFunction function = stub(IServerFunction.class, Map.of("getName", "LEFT", "getArguments", arguments));

        ServerFunctions functions = new ServerFunctions();
        // The 1 picks the second argument row, counting from zero, and the 5 selects the value
        // holding that argument's name.
        assertEquals(2, functions.getValueCount(function));
        assertEquals("length", ((StringValue) functions.getValue(function, 5, 1)).getString());
    }
}
