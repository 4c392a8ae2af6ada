/*
 * Checks the ServerFunctions rowset against stub functions and arguments built as dynamic proxies.
 * getRowCount and getValue follow the argument list of the IServerFunction they are given.
 */
package com.dranetor.reports.queryengine.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.IServerFunction;
import com.dranetor.reports.queryengine.IServerFunctionArgument;
import java.lang.reflect.Proxy;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The server functions schema rowset: one row per function argument. */
class ServerFunctionsTest {

    /**
     * Each stub answers a method by looking up its name in the map. Any method not in the map
     * answers null, and calling such a method with a primitive return type would throw.
     */
    private static <T> T stub(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> answers.get(method.getName())));
    }

    @Test
    void everyArgumentRowOfAFunctionCanBeRead() {
        ServerFunctionArguments arguments = new ServerFunctionArguments();
        // Two arguments are added in order, text then length.
        arguments.addItem(stub(IServerFunctionArgument.class, Map.of("getName", "text")));
        arguments.addItem(stub(IServerFunctionArgument.class, Map.of("getName", "length")));
        IServerFunction function = stub(IServerFunction.class, Map.of("getName", "LEFT", "getArguments", arguments));

        ServerFunctions functions = new ServerFunctions();
        // The function has two arguments, so it gives two rows.
        assertEquals(2, functions.getRowCount(function));
        // Column 5 of row 1 is the name of the second argument, "length".
        assertEquals("length", ((StringValue) functions.getValue(function, 5, 1)).getString());
    }
}
