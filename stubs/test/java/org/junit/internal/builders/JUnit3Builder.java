/*
 * Takes the place of JUnit 4's own JUnit3Builder, ahead of it on the test class path: every
 * JUnit3 test (a junit.framework.TestCase) runs under Robolectric through JUnit3RobolectricRunner,
 * since the app's classes need Android's at run time. Tests that name their own runner keep it.
 */
package org.junit.internal.builders;

import com.telteno.testing.JUnit3RobolectricRunner;

import junit.framework.TestCase;

import org.junit.runner.Runner;
import org.junit.runners.model.RunnerBuilder;

public class JUnit3Builder extends RunnerBuilder {
    @Override
    public Runner runnerForClass(Class<?> testClass) throws Throwable {
        return TestCase.class.isAssignableFrom(testClass) ? new JUnit3RobolectricRunner(testClass) : null;
    }
}
