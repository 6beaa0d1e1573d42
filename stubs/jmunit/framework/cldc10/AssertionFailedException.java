package jmunit.framework.cldc10;

/**
 * Stand-in for JMUnit's AssertionFailedException. It is unchecked, so a helper that asserts need
 * not declare it.
 */
public class AssertionFailedException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
