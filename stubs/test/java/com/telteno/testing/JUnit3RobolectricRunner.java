/*
 * Runs JUnit3-style tests (junit.framework.TestCase with public void testXxx() methods) under
 * Robolectric with JUnit3's rules: setUp, the test, then tearDown when setUp passed; getName()
 * gives the method name. Robolectric loads the test class again inside its sandbox, junit.framework
 * with it, so TestCase is reached by reflection, never by a cast.
 */
package com.telteno.testing;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.junit.runners.model.TestClass;
import org.robolectric.RobolectricTestRunner;

public class JUnit3RobolectricRunner extends RobolectricTestRunner {

    public JUnit3RobolectricRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected List<FrameworkMethod> computeTestMethods() {
        return withJUnit3Methods(getTestClass(), super.computeTestMethods());
    }

    @Override
    protected void validateConstructor(List<Throwable> errors) {
        checkConstructor(getTestClass(), errors);
    }

    @Override
    protected HelperTestRunner getHelperTestRunner(Class<?> sandboxedTestClass) throws InitializationError {
        return new HelperTestRunner(sandboxedTestClass) {
            @Override
            protected List<FrameworkMethod> computeTestMethods() {
                return withJUnit3Methods(getTestClass(), super.computeTestMethods());
            }

            @Override
            protected void validateConstructor(List<Throwable> errors) {
                checkConstructor(getTestClass(), errors);
            }

            @Override
            protected Object createTest(FrameworkMethod method) throws Exception {
                Class<?> c = getTestClass().getJavaClass();
                Object test;
                try {
                    test = c.getConstructor().newInstance();
                } catch (NoSuchMethodException e) {
                    // The no-argument constructor is tried before the (String name) one, and
                    // setName is then always called, whereas JUnit3's TestSuite tries the (String)
                    // constructor first and calls setName only after using the no-argument one.
                    test = c.getConstructor(String.class).newInstance(method.getName());
                }
                Method setName = testCaseMethod(c, "setName", String.class);
                if (setName != null) {
                    setName.invoke(test, method.getName());
                }
                return test;
            }

            @Override
            protected Statement methodInvoker(FrameworkMethod method, final Object test) {
                final Statement body = super.methodInvoker(method, test);
                final Method setUp = testCaseMethod(test.getClass(), "setUp");
                final Method tearDown = testCaseMethod(test.getClass(), "tearDown");
                if (setUp == null || tearDown == null) {
                    return body;
                }
                return new Statement() {
                    @Override
                    public void evaluate() throws Throwable {
                        call(setUp, test);
                        Throwable failure = null;
                        try {
                            body.evaluate();
                        } catch (Throwable t) {
                            failure = t;
                        }
                        try {
                            call(tearDown, test);
                        } catch (Throwable t) {
                            if (failure == null) {
                                failure = t;
                            }
                        }
                        if (failure != null) {
                            throw failure;
                        }
                    }
                };
            }
        };
    }

    /** TestCase's own declaration; invoking it runs the test class's override. */
    static Method testCaseMethod(Class<?> c, String name, Class<?>... parameters) {
        for (; c != null; c = c.getSuperclass()) {
            if (c.getName().equals("junit.framework.TestCase")) {
                try {
                    Method m = c.getDeclaredMethod(name, parameters);
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException e) {
                    return null;
                }
            }
        }
        return null;
    }

    static void call(Method m, Object target) throws Throwable {
        try {
            m.invoke(target);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    static void checkConstructor(TestClass testClass, List<Throwable> errors) {
        for (Constructor<?> k : testClass.getJavaClass().getConstructors()) {
            Class<?>[] p = k.getParameterTypes();
            if (p.length == 0 || (p.length == 1 && p[0] == String.class)) {
                return;
            }
        }
        errors.add(new Exception("Test class " + testClass.getName()
                + " needs a public no-argument or (String name) constructor"));
    }

    static List<FrameworkMethod> withJUnit3Methods(TestClass testClass, List<FrameworkMethod> annotated) {
        List<FrameworkMethod> result = new ArrayList<FrameworkMethod>(annotated);
        Set<String> seen = new HashSet<String>();
        for (FrameworkMethod m : annotated) {
            seen.add(m.getName());
        }
        Method[] methods = testClass.getJavaClass().getMethods();
        // Test methods are sorted by name and only public ones are found, whereas JUnit3's
        // TestSuite takes them in the order reflection gives and adds a failing warning test for a
        // testXxx method that is not public.
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method m : methods) {
            if (m.getName().startsWith("test") && m.getParameterCount() == 0
                    && m.getReturnType() == void.class && !Modifier.isStatic(m.getModifiers())
                    && seen.add(m.getName())) {
                result.add(new FrameworkMethod(m));
            }
        }
        return result;
    }
}
