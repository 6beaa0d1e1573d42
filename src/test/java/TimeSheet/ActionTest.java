package TimeSheet;

import jmunit.framework.cldc10.AssertionFailedException;
import jmunit.framework.cldc10.TestCase;

public class ActionTest extends TestCase {

	public ActionTest() {
		// The count 7 must match the number of cases in test().
		super(7, "ActionTest");
	}

	public void test(int testNumber) throws Throwable {
		switch (testNumber) {
		case 0:
			testCreate();
			break;
		case 1:
			testCreateBadData();
			break;
		case 2:
			testToString();
			break;
		case 3:
			testToAndFromString();
			break;
		case 4:
			testDoingAction();
			break;
		case 5:
			testDoingActionToAndFromString();
			break;
		case 6:
			testList();
			break;
		}
	}

	/*
	 * Asserts that all the fields describing the action are consistent to the action "A1" initially created
	 * in the tests.
	 */
	private void assertActionFields(Action action) throws AssertionFailedException {
		assertEquals("A1", action.getId());
		assertEquals("Action 1", action.getName());
		assertEquals("Action description 1", action.getDescription());
		assertEquals(0, action.getTimesTaken());
		assertEquals("never", action.getLastTimeStarted());
		assertEquals("never", action.getLastTimeStopped());
		assertNull(action.getNext());
		assertNull(action.getPrevious());
	}

		/**
	 * Creates an action and tests that all its fields are set correctly (and that ID, name and description
	 * are returned intact).
	 */
	public void testCreate() throws AssertionFailedException {
		Action action = new Action("A1", "Action 1", "Action description 1");
		this.assertActionFields(action);
	}

	/**
	 * Creates an action with characters that have special meaning in the string formatting. Namely
	 * cleanField should replace tabs and vertical bars that separate different types of data with spaces.
	 */
	public void testCreateBadData() throws AssertionFailedException {
		// cleanField turns the tab and bar characters into spaces, so the fields equal those of
		// the clean action.
		Action action = new Action("A1", "Action|1", "Action\tdescription\t1");
		this.assertActionFields(action);
	}

	/**
	 * Creates an action and compares output of its toString() method with the expected value.
	 */
	public void testToString() throws AssertionFailedException {
		Action action = new Action("A1", "Action 1", "Action description 1");
		assertEquals(action.toString(), "A1\tAction 1\t0\tnever\tnever\tAction description 1");
	}

	/**
	 * Creates an action, converts it to string and back to action (using string constructor) and tests the other fields
	 * are intact.
	 */
	public void testToAndFromString() throws AssertionFailedException {
		Action action = new Action("A1", "Action 1", "Action description 1");
		String representation = action.toString();
		action = new Action(representation);
		this.assertActionFields(action);
	}

	/**
	 * Creates an action and tests its starting and stopping.
	 */
	public void testDoingAction() throws AssertionFailedException {
		Action action = new Action("A1", "Action 1", "Action description 1");
		assertEquals(0, action.getTimesTaken());
		assertEquals("never", action.getLastTimeStarted());
		assertEquals("never", action.getLastTimeStopped());
		assertFalse(action.isStarted());
		action.start("2011-02-01 17:22");
		assertEquals(1, action.getTimesTaken());
		assertEquals("2011-02-01 17:22", action.getLastTimeStarted());
		assertNull(action.getLastTimeStopped());
		assertTrue(action.isStarted());
		action.stop("2011-02-01 17:23");
		// Only start counts a taking, so one start and stop gives 1.
		assertEquals(1, action.getTimesTaken());
		assertEquals("2011-02-01 17:22", action.getLastTimeStarted());
		assertEquals("2011-02-01 17:23", action.getLastTimeStopped());
		assertFalse(action.isStarted());
	}

	/**
	 * Creates an action, sets the fields to be started and tests that after saving it to string and then recreating
	 * the action the fields are still properly set.
	 */
	public void testDoingActionToAndFromString() throws AssertionFailedException {
		Action action = new Action("A1", "Action 1", "Action description 1");
		action.start("2011-02-01 17:31");
		String representation = action.toString();
		action = new Action(representation);
		assertEquals(1, action.getTimesTaken());
		assertEquals("2011-02-01 17:31", action.getLastTimeStarted());
		// This checks that the written "null" stop time is read back as null.
		assertNull(action.getLastTimeStopped());
		assertTrue(action.isStarted());
	}

	/**
	 * Creates a list of actions and tests that linking the actions and then reordering them with moveNext() keeps
	 * the list consistent.
	 */
	public void testList() throws AssertionFailedException {
		Action a1 = new Action("A1", "Act1", "Desc1");
		Action a2 = new Action("A2", "Act2", "Desc2");
		Action a3 = new Action("A3", "Act3", "Desc3");
		a1.setNext(a2);
		a3.setPrevious(a2);
		assertEquals(a1, a2.getPrevious());
		assertEquals(a2, a3.getPrevious());
		assertEquals(a1, a3.getPrevious().getPrevious());
		assertEquals(a3, a1.getNext().getNext());
		// Starting from the order a1 a2 a3, the three swaps give a3 a2 a1.
		a2.moveNext();
		a1.moveNext();
		a1.moveNext();
		assertEquals(a3, a2.getPrevious());
		assertEquals(a2, a1.getPrevious());
		assertEquals(a3, a1.getPrevious().getPrevious());
		assertEquals(a1, a3.getNext().getNext());
	}
}
