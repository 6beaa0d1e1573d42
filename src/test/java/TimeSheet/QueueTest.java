package TimeSheet;

import jmunit.framework.cldc10.AssertionFailedException;
import jmunit.framework.cldc10.TestCase;

public class QueueTest extends TestCase {

	public QueueTest() {
		// The count 1 must match the number of cases in test().
		super(1, "QueueTest");
	}

	public void test(int testNumber) throws Throwable {
		switch (testNumber) {
		case 0:
			testAppendAndPop();
			break;
		}
	}

	/**
	 * Appends three strings with no pop between and tests that they come back in order.
	 */
	public void testAppendAndPop() throws AssertionFailedException, InternalErrorException, InterruptedException {
		// Three appends before any pop check that the queue holds several items and returns them
		// first in, first out.
		Queue queue = new Queue();
		queue.append("a");
		queue.append("b");
		queue.append("c");
		assertEquals("a", queue.pop());
		assertEquals("b", queue.pop());
		assertEquals("c", queue.pop());
	}
}
