package TimeSheet;

/**
 * Represents action - a single or continuous activity (like work). Actions can be recorded to action logs and optionally
 * have short textual description. An action is defined by its ID and a name.
 */
public class Action {

	private String actionId;
	private String name;
	private String description;
	private String lastTimeStarted;
	private String lastTimeStopped;
	private int timesTaken;
	private Action next;
	private  Action previous;

	/**
	 * Creates new action.
	 * @param newActionId Short identifier for the action.
	 * @param newName Short name of the action.
	 * @param newDescription Full description of the action.
	 */
	public Action(String newActionId, String newName, String newDescription) {
		actionId = cleanField(newActionId);
		name = cleanField(newName);
		description = cleanField(newDescription);
		timesTaken = 0;
		lastTimeStarted = "never";
		lastTimeStopped = "never";
		next = null;
		previous = null;
	}

	/**
	 * Creates action from the string representation.
	 * @param representation String representation of the action.
	 */
	public Action(String representation) {
		fromString(representation);
	}

	/*
	 * Replaces all line breaks with spaces.
	 */
	private static String clean(String string) {
		return string.replace('\n', ' ');
	}

	/*
	 * Replaces field separator and line breaks with spaces.
	 */
	private static String cleanField(String string) {
		return clean(string).replace('\t', ' ').replace('|', ' ');
	}

	/*
	 * Parses the string and recreates the action from its string representation.
	 */
	private void fromString(String representation) {
		// Only line breaks are removed here, since tabs separate the six fields: id, name, times
		// taken, last started, last stopped and description.
		representation = clean(representation);
		int actionIdFieldEnd = representation.indexOf("\t", 0);
		int nameFieldEnd = representation.indexOf("\t", actionIdFieldEnd+1);
		int timesTakenFieldEnd = representation.indexOf("\t", nameFieldEnd+1);
		int lastTimeStartedFieldEnd = representation.indexOf("\t", timesTakenFieldEnd+1);
		int lastTimeStoppedFieldEnd = representation.indexOf("\t", lastTimeStartedFieldEnd+1);
		actionId = representation.substring(0, actionIdFieldEnd);
		name = representation.substring(actionIdFieldEnd+1, nameFieldEnd);
		timesTaken = Integer.parseInt(representation.substring(nameFieldEnd+1, timesTakenFieldEnd));
		lastTimeStarted = representation.substring(timesTakenFieldEnd+1, lastTimeStartedFieldEnd);
		lastTimeStopped = representation.substring(lastTimeStartedFieldEnd+1,  lastTimeStoppedFieldEnd);
		// A started action has a null stop time, and toString writes it as "null"; this restores
		// null so isStarted stays true after a round trip.
		if(lastTimeStopped.equals("null"))
			lastTimeStopped = null;
		// The description takes the rest of the line, so it is the only field that could hold a
		// tab; the others must not.
		description = representation.substring(lastTimeStoppedFieldEnd+1);
		next = null;
		previous = null;
	}

	/*
	 * Returns string representation of the action.
	 */
	public String toString() {
		// The field order must match fromString; the id, name and description hold no tabs because
		// the constructor passes them through cleanField.
		return "" + actionId + "\t" + name + "\t" + timesTaken + "\t" + lastTimeStarted+ "\t" + lastTimeStopped + "\t" + description;
	}

	/**
	 * Returns the action identifier.
	 * @return Assigned action identifier.
	 */
	public String getId() {
		return actionId;
	}

	/**
	 * Returns the action name.
	 * @return Assigned Action name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the action's description.
	 * @return text description of the action.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns how many times the action was performed.
	 * @return Number how many times this action was taken.
	 */
	public int getTimesTaken() {
		return timesTaken;
	}

	/**
	 * Returns when this action was last started or "never" if it was never started.
	 * @return When the action has been last started.
	 */
	public String getLastTimeStarted() {
		return lastTimeStarted;
	}

	/**
	 * Returns when this action was last stopped, "never" if it was never stopped, or null while it is started.
	 * @return When the action has been last stopped.
	 */
	public String getLastTimeStopped() {
		return lastTimeStopped;
	}

	/**
	 * Returns pointer to next action in action list or null if the action is last in the list.
	 */
	public Action getNext() {
		return next;
	}

	/**
	 * Returns pointer to previous action in list or null if the action is first in the list.
	 */
	public Action getPrevious() {
		return previous;
	}

	/**
	 * Sets pointer to the action's next action in action list.
	 */
	public void setNext(Action newNext) {
		next = newNext;
		// This also links back, so newNext must not be null.
		newNext.previous = this;
	}

	/**
	 * Sets pointer to the action's previous action in action list.
	 */
	public void setPrevious(Action newPrevious) {
		previous = newPrevious;
		// This also links forward, so newPrevious must not be null.
		newPrevious.next = this;
	}

	/**
	 * Clears the pointer to the next action in the list.
	 */
	public void clearNext() {
		next = null;
	}

	/**
	 * Clears the pointer to the previous action in the list.
	 */
	public void clearPrevious() {
		previous = null;
	}

	/**
	 * Marks the action as started but will not update the position in the list.
	 * @param time Time stamp when the action has started.
	 */
	public void start(String time) {
		lastTimeStarted = time;
		// A null stop time is what marks the action as started.
		lastTimeStopped = null;
		timesTaken++;
	}

	/**
	 * Marks the action as finished but will not update the position in the list.
	 * @param time Time stamp when the action has finished.
	 */
	public void stop(String time) {
		lastTimeStopped = time;
	}

	/**
	 * Returns if the action is currently marked as started.
	 */
	public boolean isStarted() {
		return lastTimeStopped == null;
	}

	/*
	 * Updates action's and actions before and after it in the list so that the order of 'this' and 'next' are reversed.
	 */
	public void moveNext() {
		Action action = next;
		if(previous != null) previous.next = action;
		// These links are read before they are overwritten below, so the order of these
		// assignments matters.
		action.previous = previous;
		if(action.next != null) action.next.previous = this;
		next = action.next;
		action.next = this;
		previous = action;
	}

}
