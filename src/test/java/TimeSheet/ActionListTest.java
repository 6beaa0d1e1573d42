package TimeSheet;

import jmunit.framework.cldc10.AssertionFailedException;
import jmunit.framework.cldc10.TestCase;

public class ActionListTest extends TestCase {

	public ActionListTest() {
		// The count 2 must match the number of cases in test().
		super(2, "ActionListTest");
	}

	public void test(int testNumber) throws Throwable {
		switch (testNumber) {
		case 0:
			testCreate();
			break;
		case 1:
			testDoingAction();
			break;
		}
	}

	private ActionList getSampleActionList() throws IdDublicateException {
		ActionList list = new ActionList();
		list.addAction("A1", "Act1", "Desc1");
		list.addAction("A2", "Act2", "Desc2");
		list.addAction("A3", "Act3", "Desc3");
		list.addAction("A4", "Act4", "Desc4");
		list.addAction("A5", "Act5", "Desc5");
		return list;
	}

	private void assertListOrder(ActionList list, String[] ids) throws EmptyListException {
		ActionList.Iterator iterator = list.getIterator();
		for (int i = 0; i < ids.length; ++i) {
			assertEquals(iterator.getActionId(), ids[i]);
			// Each go moves the iterator one step from the head, so the ids are checked in list
			// order.
			iterator.go();
		}
	}

		/**
	 * Creates a sample list and tests the order produced by the appendAction() method.
	 */
	public void testCreate() throws AssertionFailedException, IdDublicateException, EmptyListException {
		ActionList list = this.getSampleActionList();
		list.getIterator();
		this.assertListOrder(list, new String[] {"A5", "A4", "A3", "A2", "A1"});
	}

		/**
	 * Creates list of action an the tests them being marked as started or stopped
	 */
	public void testDoingAction() throws
			AssertionFailedException, IdDublicateException, IdNotFoundException, EmptyListException {
		ActionList list = this.getSampleActionList();
		list.getIterator("A3").startAction("2011-02-01 18:49");
		this.assertListOrder(list, new String[] {"A3", "A5", "A4", "A2", "A1"});
		// The started action is the head, so nothing stands before it.
		assertFalse(list.getIterator().back());
		list.getIterator("A4").startAction("2011-02-01 19:04");
		this.assertListOrder(list, new String[] {"A4", "A3", "A5", "A2", "A1"});
		// A4 is stopped with timesTaken 1. It goes to the tail, then passes A1, A2 and A5, which
		// have timesTaken 0, and stops behind the started A3.
		list.getIterator("A4").stopAction("2011-02-01 19:05");
		this.assertListOrder(list, new String[] {"A3", "A4", "A5", "A2", "A1"});
	}
}
