/*
 * Stand-in for the Xposed framework (a host program that no registry serves). It cannot rewrite
 * methods: findAndHookMethod records each hook, and the host's part (the example or a test) calls
 * runHooks when the host reaches that method, which runs the recorded callbacks.
 */
package de.robv.android.xposed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XposedHelpers {

    private static final List<Object[]> hooks = new ArrayList<>();

    private XposedHelpers() {
    }

    public static Class<?> findClass(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            throw new ClassNotFoundError(e);
        }
    }

    /**
     * The last argument is the callback; the ones before it are the method's parameter types.
     */
    public static synchronized void findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
        int last = parameterTypesAndCallback.length - 1;
        Class<?>[] types = Arrays.copyOf(parameterTypesAndCallback, last, Class[].class);
        try {
            Method method = clazz.getDeclaredMethod(methodName, types);
            hooks.add(new Object[]{method, parameterTypesAndCallback[last]});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(clazz.getName() + "#" + methodName);
        }
    }

    /**
     * The host's part: runs the callbacks recorded for the method of that name on thisObject's class.
     */
    public static synchronized void runHooks(Object thisObject, String methodName, Object... args) throws Throwable {
        for (Object[] hook : new ArrayList<>(hooks)) {
            Method method = (Method) hook[0];
            if (method.getName().equals(methodName) && method.getDeclaringClass().isInstance(thisObject)) {
                XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
                param.thisObject = thisObject;
                param.args = args;
                ((XC_MethodHook) hook[1]).beforeHookedMethod(param);
                ((XC_MethodHook) hook[1]).afterHookedMethod(param);
            }
        }
    }

    /**
     * The host's part: forgets every recorded hook, as a new host process would.
     */
    public static synchronized void clearHooks() {
        hooks.clear();
    }

    public static final class ClassNotFoundError extends Error {
        public ClassNotFoundError(Throwable cause) {
            super(cause);
        }
    }
}
