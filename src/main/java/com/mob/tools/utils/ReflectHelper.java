/*
 * Finds and calls public methods by name, since getMethods and getMethod see only public ones,
 * inherited ones included. The varargs forms pick the first method whose name, static-ness and
 * parameter types fit the runtime arguments. The explicit-type form looks the method up directly
 * with getMethod. An exception thrown by the target arrives wrapped in InvocationTargetException
 * by Method.invoke.
 */
package com.mob.tools.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Calls methods by name through reflection. */
public final class ReflectHelper {
    private ReflectHelper() {
    }

    /** Loads the class of that name and returns the name under which invokeStaticMethod finds it. */
    public static String importClass(String className) throws ClassNotFoundException {
        // Returns the binary name, so a nested class a.B.C comes back as "a.B$C", the form
        // Class.forName accepts.
        return Class.forName(className).getName();
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeStaticMethod(String className, String methodName, Object... args) throws Throwable {
        return (T) invoke(Class.forName(className), null, methodName, args);
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(Object receiver, String methodName, Object... args) throws Throwable {
        return (T) invoke(receiver.getClass(), receiver, methodName, args);
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(Object receiver, String methodName, Object[] args, Class<?>[] parameterTypes)
            throws Throwable {
        Method method = receiver.getClass().getMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return (T) method.invoke(receiver, args);
    }

    private static Object invoke(Class<?> type, Object receiver, String methodName, Object[] args) throws Throwable {
        // getMethods has no fixed order, so when several overloads accept the same arguments,
        // which one runs is not fixed.
        for (Method method : type.getMethods()) {
            // A null receiver matches only static methods, and a non-null one matches only
            // instance methods.
            if (method.getName().equals(methodName) && (receiver == null) == Modifier.isStatic(method.getModifiers())
                    && accepts(method.getParameterTypes(), args)) {
                method.setAccessible(true);
                return method.invoke(receiver, args);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            // Null fits any reference parameter but no primitive. A primitive parameter is
            // compared through its wrapper, so (5, null) fits (int, String). There is no widening:
            // an Integer does not fit a long parameter.
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == float.class) return Float.class;
        if (primitive == double.class) return Double.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        // Any other primitive is treated as char; void never occurs as a parameter type.
        return Character.class;
    }
}
