package jmunit.framework.cldc10;

/**
 * Stand-in for JMUnit's TestCase, holding only what the tests call. The work is handed on to
 * JUnit: Surefire runs each public testXxx method, and the assertions are JUnit's.
 */
public abstract class TestCase extends junit.framework.TestCase {

	public TestCase(int totalOfTests, String name) {
		// totalOfTests is ignored here; JMUnit calls test() once per number below it.
		super(name);
	}

	public abstract void test(int testNumber) throws Throwable;
}
