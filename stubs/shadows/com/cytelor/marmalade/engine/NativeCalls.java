// Stand-in for the Marmalade engine's native side: the C++ half of each extension, which receives the Java
// side's `native` callbacks. Each Robolectric shadow in this folder records the call and its arguments here,
// in one list that the example prints and the tests read.
package com.cytelor.marmalade.engine;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class NativeCalls {
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            String printed = format(args);
            return name + "(" + printed.substring(1, printed.length() - 1) + ")";
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    static synchronized void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    public static synchronized List<Call> all() {
        return new ArrayList<>(calls);
    }

    // the calls of this callback, in their order
    public static synchronized List<Call> named(String name) {
        List<Call> named = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                named.add(call);
            }
        }
        return named;
    }

    public static synchronized void clear() {
        calls.clear();
    }

    // an argument as the C++ half reads it: arrays element by element, the holder objects field by field
    static String format(Object value) {
        if (value instanceof Object[]) {
            List<String> elements = new ArrayList<>();
            for (Object element : (Object[]) value) {
                elements.add(format(element));
            }
            return elements.toString();
        }
        if (value == null || value.getClass().getName().startsWith("java.")) {
            return String.valueOf(value);
        }
        StringBuilder fields = new StringBuilder();
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    fields.append(fields.length() == 0 ? "{" : ", ").append(field.getName()).append('=').append(field.get(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return fields.append('}').toString();
    }
}
