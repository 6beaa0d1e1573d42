package TimeSheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import jmunit.framework.cldc10.AssertionFailedException;
import jmunit.framework.cldc10.TestCase;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs FillerMIDlet in MicroEmulator's headless host and drives its screens as a user does. The
 * file system root follows user.home, which points to a temporary directory.
 */
public class FillerMIDletTest extends TestCase {

	/**
	 * Static because JUnit makes a new instance for each test method; the folder and properties
	 * are set once per JVM.
	 */
	private static File directory;

	public FillerMIDletTest() {
		// The count 8 must match the number of cases in test().
		super(8, "FillerMIDletTest");
	}

	public void test(int testNumber) throws Throwable {
		switch (testNumber) {
		case 0:
			testAdd();
			break;
		case 1:
			testStartStopToggle();
			break;
		case 2:
			testStopWithComment();
			break;
		case 3:
			testLogStarted();
			break;
		case 4:
			testEditActionLog();
			break;
		case 5:
			testSaveAndRestart();
			break;
		case 6:
			testLicenseCancelAndEmptyList();
			break;
		case 7:
			testExit();
			break;
		}
	}

	/*
	 * Starts the host once, or again after an exit, then restarts the MIDlet on empty files.
	 */
	protected void setUp() throws Exception {
		if (directory == null) {
			// Only the unique name is kept: the file is deleted at once, so the path starts out
			// absent.
			directory = File.createTempFile("filler", "");
			directory.delete();
			// Set before Headless.main starts the host, as the emulated file system's root follows
			// user.home.
			System.setProperty("user.home", directory.getPath());
			System.setProperty("fileconn.dir.photos", "file:///e/");
		}
		// testExit leaves another MIDlet current, so this check starts the host again.
		if (MIDletBridge.getCurrentMIDlet() == null
				|| !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("TimeSheet.FillerMIDlet")) {
			Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "TimeSheet.FillerMIDlet"});
			waitFor("Action List");
		}
		// Every test begins on deleted files and an empty list, so no test sees another's actions.
		restart(true);
		assertEquals(0, list().size());
	}

	/*
	 * Pauses and starts the MIDlet through the host, then waits for its new list.
	 */
	private void restart(boolean deleteFiles) throws Exception {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		// The wait below ends once another screen replaces this one.
		Displayable shown = display().getCurrent();
		access.pauseApp();
		// Files are deleted while paused, so startApp reads none back.
		if (deleteFiles) {
			file("log.txt").delete();
			file("actions.txt").delete();
		}
		access.startApp();
		// Waits at most 100 times 50 ms, about 5 s, and goes on without failing; later waitFor
		// calls check the title.
		for (int i = 0; i < 100 && display().getCurrent() == shown; ++i)
			Thread.sleep(50);
	}

	private static File file(String name) {
		return new File(directory, ".microemulator/filesystem/e/" + name);
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/*
	 * Waits until the screen with this title is shown, as Display.setCurrent takes effect later.
	 */
	private Displayable waitFor(String title) throws InterruptedException {
		// 100 tries 50 ms apart, about 5 s, before failing.
		for (int i = 0; i < 100; ++i) {
			Displayable current = display().getCurrent();
			if (current != null && title.equals(current.getTitle()))
				return current;
			Thread.sleep(50);
		}
		fail("Screen not shown: " + title);
		return null;
	}

	private List list() throws InterruptedException {
		return (List)waitFor("Action List");
	}

	/*
	 * Waits until the file holds the text.
	 */
	private void waitForFile(String name, String text) throws InterruptedException, IOException {
		String content = "";
		for (int i = 0; i < 100; ++i) {
			if (file(name).exists()) {
				FileInputStream input = new FileInputStream(file(name));
				byte[] data = new byte[input.available()];
				input.read(data);
				input.close();
				content = new String(data);
				// Reread until the text appears, as the MIDlet writes on another thread and a read
				// may find older content.
				if (content.indexOf(text) >= 0)
					return;
			}
			Thread.sleep(50);
		}
		fail(name + " lacks " + text + ": " + content);
	}

	/*
	 * Fires the command that has this label as its menu does, once a screen that has it is shown.
	 */
	private void fire(String label) throws InterruptedException {
		for (int wait = 0; wait < 100; ++wait) {
			Vector commands = display().getCurrentUI().getCommandsUI();
			for (int i = 0; i < commands.size(); ++i) {
				CommandUI command = (CommandUI)commands.elementAt(i);
				if (command.getCommand().getLabel().equals(label)) {
					display().commandAction(command.getCommand(), display().getCurrent());
					return;
				}
			}
			Thread.sleep(50);
		}
		fail("No command " + label);
	}

	private void add(String actionId, String name, String description) throws InterruptedException, IOException {
		fire("Add");
		// Fields 0, 1 and 2 take id, name and description.
		Form form = (Form)waitFor("Add new action.");
		((TextField)form.get(0)).setString(actionId);
		((TextField)form.get(1)).setString(name);
		((TextField)form.get(2)).setString(description);
		fire("Ok");
		// Each change saves the list on a thread of its own, so a user's pace is kept.
		waitForFile("actions.txt", actionId + "\t");
	}

	/*
	 * Selects the row of the action and fires the command on it.
	 */
	private void fireOn(String actionId, String label) throws InterruptedException {
		List list = list();
		// Labels begin with the id and a bar, so A1 does not select A10; with no match the
		// selection stays as it was.
		for (int i = 0; i < list.size(); ++i) {
			if (list.getString(i).startsWith(actionId + "|"))
				list.setSelectedIndex(i, true);
		}
		fire(label);
	}

	private void assertLabels(String[] expected) throws InterruptedException {
		List list = list();
		// The count must match exactly, each label only by its start.
		assertEquals(expected.length, list.size());
		for (int i = 0; i < expected.length; ++i) {
			assertTrue(list.getString(i), list.getString(i).startsWith(expected[i]));
		}
	}

	private Date date(int day, int hour, int minute) {
		// Seconds are set to 0 but milliseconds keep the clock's value; the times checked show
		// whole seconds.
		Calendar calendar = Calendar.getInstance();
		calendar.set(2011, Calendar.FEBRUARY, day, hour, minute, 0);
		return calendar.getTime();
	}

	/**
	 * Adds an action from the form, then tries to add its id again.
	 */
	public void testAdd() throws AssertionFailedException, InterruptedException, IOException {
		add("A1", "Act1", "Desc1");
		assertLabels(new String[] {"A1|Act1 never"});
		waitForFile("actions.txt", "A1\tAct1\t0\tnever\tnever\tDesc1");
		// actions.txt already holds A1 and a tab, so add returns at once and the duplicate alert
		// is waited for below.
		add("A1", "Other", "Desc");
		waitFor("Duplicate Error");
		fire("OK");
		waitFor("Add new action.");
		fire("Cancel");
		assertLabels(new String[] {"A1|Act1 never"});
	}

	/**
	 * Starts, stops and toggles the selected action; the list follows ActionList's order.
	 */
	public void testStartStopToggle() throws AssertionFailedException, InterruptedException, IOException {
		add("A1", "Act1", "Desc1");
		add("A2", "Act2", "Desc2");
		assertLabels(new String[] {"A2|", "A1|"});
		fireOn("A1", "Start");
		assertLabels(new String[] {"A1|STARTED 20", "A2|Act2 never"});
		assertTrue(list().getString(0).endsWith(" Act1"));
		waitForFile("log.txt", "\"A1\" START \"\"");
		fireOn("A1", "Stop");
		assertLabels(new String[] {"A1|Act1 20", "A2|Act2 never"});
		waitForFile("log.txt", "\"A1\" STOP \"\"");
		fireOn("A2", "Toggle");
		assertLabels(new String[] {"A2|STARTED", "A1|Act1"});
		fireOn("A2", "Toggle");
		// Stopped, A2 falls behind A1, which was also taken once.
		assertLabels(new String[] {"A1|Act1", "A2|Act2"});
		waitForFile("log.txt", "\"A2\" STOP \"\"");
	}

	/**
	 * Stops the action at the date, time and comment given in the form.
	 */
	public void testStopWithComment() throws AssertionFailedException, InterruptedException, IOException {
		add("A1", "Act1", "Desc1");
		fireOn("A1", "Start");
		fireOn("A1", "Stop with comment");
		// Field 1 gives the date and field 2 the time, so the 3rd and 17:45 make 2011-02-03
		// 17:45:00.
		Form form = (Form)waitFor("Stop with comment.");
		((DateField)form.get(1)).setDate(date(3, 0, 0));
		((DateField)form.get(2)).setDate(date(1, 17, 45));
		((TextField)form.get(3)).setString("done");
		fire("Ok");
		assertLabels(new String[] {"A1|Act1 2011-02-03 17:45:00"});
		waitForFile("log.txt", "<2011-02-03 17:45:00> \"A1\" STOP \"done\"");
	}

	/**
	 * Logs a start in the past, once going on and once stopped at the form's stop time.
	 */
	public void testLogStarted() throws AssertionFailedException, InterruptedException, IOException {
		add("A1", "Act1", "Desc1");
		add("A2", "Act2", "Desc2");
		logStarted("A1", date(1, 8, 0), null, "");
		assertLabels(new String[] {"A1|STARTED 2011-02-01 08:00:00 Act1", "A2|"});
		waitForFile("log.txt", "<2011-02-01 08:00:00> \"A1\" START \"\"");
		logStarted("A2", date(1, 9, 0), date(1, 10, 30), "late");
		assertLabels(new String[] {"A1|STARTED", "A2|Act2 2011-02-01 10:30:00"});
		// A stop writes the START and STOP records one after the other, both with the comment.
		waitForFile("log.txt", "<2011-02-01 09:00:00> \"A2\" START \"late\"\n<2011-02-01 10:30:00> \"A2\" STOP \"late\"");
		waitForFile("actions.txt", "A2\tAct2\t1\t2011-02-01 09:00:00\t2011-02-01 10:30:00\t");
	}

	/*
	 * Fills the Log started form; a stop time sets Continue action to "No".
	 */
	private void logStarted(String actionId, Date start, Date stop, String comment) throws InterruptedException {
		fireOn(actionId, "Log started");
		Form form = (Form)waitFor("Log started action.");
		((DateField)form.get(1)).setDate(start);
		((DateField)form.get(2)).setDate(start);
		// Fields 3 and 4 take the stop date and time; choice 6 at index 1 is "No".
		if (stop != null) {
			((DateField)form.get(3)).setDate(stop);
			((DateField)form.get(4)).setDate(stop);
			((ChoiceGroup)form.get(6)).setSelectedIndex(1, true);
		}
		((TextField)form.get(5)).setString(comment);
		fire("Ok");
	}

	/**
	 * The form shows the last start and stop, and Ok writes them as edited.
	 */
	public void testEditActionLog() throws AssertionFailedException, InterruptedException, IOException {
		add("A1", "Act1", "Desc1");
		logStarted("A1", date(1, 9, 0), date(1, 10, 30), "");
		fireOn("A1", "Edit action log");
		Form form = (Form)waitFor("Edit last log.");
		assertEquals("2011-02-01", ((TextField)form.get(1)).getString());
		assertEquals("09:00:00", ((TextField)form.get(2)).getString());
		assertEquals("2011-02-01", ((TextField)form.get(3)).getString());
		assertEquals("10:30:00", ((TextField)form.get(4)).getString());
		((TextField)form.get(4)).setString("11:00:00");
		((TextField)form.get(5)).setString("longer");
		fire("Ok");
		// The label keeps the 10:30 stop; the edit goes only to the log.
		assertLabels(new String[] {"A1|Act1 2011-02-01 10:30:00"});
		waitForFile("log.txt", "\"A1\" EDIT 2011-02-01 09:00:00 - 2011-02-01 11:00:00 \"longer\"");
	}

	/**
	 * Saves the list, then pauses and starts the MIDlet, which reads it back.
	 */
	public void testSaveAndRestart() throws Exception {
		add("A1", "Act1", "Desc1");
		add("A2", "Act2", "Desc2");
		fireOn("A1", "Start");
		// Waiting for the save from Start keeps it from running alongside Save state.
		waitForFile("actions.txt", "A1\tAct1\t1\t");
		fire("Save state");
		String[] labels = new String[] {"A1|STARTED", "A2|Act2 never"};
		assertLabels(labels);
		// Files are kept, so the list comes back from them.
		restart(false);
		assertLabels(labels);
	}

	/**
	 * License shows the GPL alert, Cancel leaves the list as it was, and a command on an empty list
	 * opens the Add form.
	 */
	public void testLicenseCancelAndEmptyList() throws AssertionFailedException, InterruptedException, IOException {
		fire("Start");
		waitFor("Add new action.");
		fire("Cancel");
		assertEquals(0, list().size());
		add("A1", "Act1", "Desc1");
		fire("License");
		assertTrue(((Alert)waitFor("GPL v3")).getString().indexOf("GNU General Public License") >= 0);
		fire("OK");
		fireOn("A1", "Stop with comment");
		waitFor("Stop with comment.");
		fire("Cancel");
		assertLabels(new String[] {"A1|Act1 never"});
	}

	/**
	 * Exit destroys the MIDlet; the files keep what was written, the last log record included.
	 */
	public void testExit() throws AssertionFailedException, InterruptedException, IOException {
		add("A1", "Act1", "Desc1");
		fireOn("A1", "Start");
		waitForFile("actions.txt", "A1\tAct1\t1\t");
		fire("Exit");
		// setUp of any later test sees this and starts the host again.
		assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("TimeSheet.FillerMIDlet"));
		waitForFile("log.txt", "\"A1\" START \"\"");
		waitForFile("actions.txt", "A1\tAct1\t1\t");
	}
}
