/*
 * Static reflection helpers that look up classes, methods, fields and enum constants by name at
 * run time.
 */
package com.callalin.mpub.ads;

import static com.callalin.mpub.ads.Constants.*;

/**
 * Reaches the optional ad SDKs by name, so none of them is needed to build or run. Only forName
 * hides a missing class (null); the other helpers throw, and their callers log the SDK as absent.
 */
class Reflection {

    /**
     * Returns a raw Class, or null after logging the miss at debug level. Callers that chain on
     * the result then fail with a NullPointerException.
     */
    static Class forName(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable t) {
            NXLog.d(String.format(EXCEPTION_CLASS_NOT_FOUND, className));
            return null;
        }
    }

    /**
     * getMethod finds public methods only and needs the exact declared parameter types; static
     * methods are invoked on null.
     */
    static Object invokeStaticMethod(String className, String methodName, Class[] types, Object... args) throws Exception {
        return Class.forName(className).getMethod(methodName, types).invoke(null, args);
    }

    static Object invokeInstanceMethod(Object target, String methodName, Class[] types, Object... args) throws Exception {
        return target.getClass().getMethod(methodName, types).invoke(target, args);
    }

    @SuppressWarnings("unchecked")
    static Object readEnumConstants(String className, String name) throws Exception {
        // An unknown constant name throws IllegalArgumentException.
        return Enum.valueOf((Class) Class.forName(className), name);
    }

    static Object readField(String className, String name) throws Exception {
        return Class.forName(className).getField(name).get(null);
    }

    static Object createDefaultInstance(String className) throws Exception {
        return Class.forName(className).newInstance();
    }
}
