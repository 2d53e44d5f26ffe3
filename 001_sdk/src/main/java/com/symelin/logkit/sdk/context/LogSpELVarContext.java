/*
 * Per-thread store for custom variables that log expressions can reference. putVariables gives
 * each name a unique key from a global counter, stores the value under key plus name in the map on
 * top of this thread's stack, and remembers name to key so getRelName can rewrite a name into that
 * stored form. getVariables exposes the top map, and clear ends the thread's state.
 */
package com.symelin.logkit.sdk.context;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.util.StringUtils;

public class LogSpELVarContext {

    private static final ThreadLocal<Stack<Map<String, Object>>> variableMapStack = new ThreadLocal<>();

    /**
     * Per thread, like the variables: a name maps to the key from this thread's latest
     * putVariables call.
     */
    private static final ThreadLocal<Map<String, String>> variableMapRef = ThreadLocal.withInitial(HashMap::new);

    private static final String PRE_KEY = "custom_";

    private static final AtomicInteger seq = new AtomicInteger(0);

    public static void putVariables(String name, Object value) {
        // With the counter at 4, putVariables("order", x) maps order to custom_5 and stores x
        // under custom_5order; putting the same name again makes a new key, so getRelName follows
        // the latest.
        String key = PRE_KEY + seq.incrementAndGet();
        variableMapRef.get().put(name, key);
        if (Objects.isNull(variableMapStack.get())) {
            variableMapStack.set(new Stack<>());
        }
        Stack<Map<String, Object>> data = variableMapStack.get();
        if (data.isEmpty()) {
            data.push(new HashMap<>());
        }
        data.peek().put(key + name, value);
    }

    public static Map<String, Object> getVariables() {
        Stack<Map<String, Object>> data = variableMapStack.get();
        return Objects.nonNull(data) ? data.peek() : new HashMap<>();
    }


    public static String getRelName(String name) {
        String key = variableMapRef.get().get(name);
        // Null when the name was never put on this thread since its last clear.
        return StringUtils.isEmpty(key) ? null : key + name;
    }


    /**
     * Drops this thread's whole stack and its name mappings.
     */
    public static void clear() {
        Stack<Map<String, Object>> data = variableMapStack.get();
        if (Objects.nonNull(data)) {
            data.pop();
        }
        variableMapStack.remove();
        variableMapRef.remove();
    }
}
