/*
 * Keeps actions in a doubly linked list with started actions at the head and stopped ones after
 * them, and saves and loads that list as a file of UTF records. read rebuilds the list by
 * prepending each record. write snapshots the list tail-first under the lock and hands the strings
 * to a background Writer thread, which locks on the list and writes through the connection opened
 * by connect. Iterator cursors walk the live nodes, and their start and stop calls reorder the
 * list in place, while a numbered save counter lets only the newest pending snapshot reach the
 * file.
 */
package TimeSheet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class ActionList {

	/**
	 * Head and tail of the list; both are null when empty, and appendAction, start and stop keep
	 * them on the ends after relinking.
	 */
	private Action first;
	private Action last;
	private FileConnection fileConnection;
	private int size=0;
	// Number of the latest save handed to a Writer.
	private int saves=0;
	/**
	 * Cursor over the live nodes rather than a copy, so a start or stop that relinks nodes changes
	 * what go and back visit next.
	 */
	public class Iterator {
		private Action action = null;

		public Iterator() throws EmptyListException {
			if(first==null)
				throw new EmptyListException();
			action = first;
			}
		
		/**
		 * Moves one node toward the tail and returns true, or returns false and stays put; back
		 * does the same toward the head.
		 */
		public boolean go() {
			Action tmpAction = action.getNext();
			if(tmpAction == null)
				return false;
			action = tmpAction;
			return true;
		}
		
		public boolean back() {
			Action tmpAction = action.getPrevious();
			if(tmpAction == null)
				return false;
			action = tmpAction;
			return true;
		}
		
		public String asString() {
			return action.toString();
		}
		
		public String getActionId() {
			return action.getId();
		}
		
		public String getActionName() {
			return action.getName();
		}
		
		/**
		 * Started actions show their start stamp and stopped ones their stop stamp, e.g.
		 * "A3|STARTED 2011-02-01 18:49 Act3" or "A4|Act4 2011-02-01 19:05".
		 */
		public String getActionLabel() {
			String label;
			if(action.isStarted())
				label=""+action.getId()+"|STARTED "+action.getLastTimeStarted()+" "+action.getName();
			else
				label=""+action.getId()+"|"+action.getName()+" "+action.getLastTimeStopped();
			return label;
		}
		
		/**
		 * Splits the stamp by position: for "2011-02-01 18:49" the date is the first 10 characters
		 * and the time everything from index 11, so the stamp must be at least that long.
		 */
		public String getStartDate() {
			return action.getLastTimeStarted().substring(0, 10);
		}
		
		public  String getStartTime() {
			return action.getLastTimeStarted().substring(11);
		}
		
		/**
		 * A started action has a null stop stamp, so an empty string is returned instead.
		 */
		public String getStopDate() {
			if(action.isStarted())
				return "";
			else
				return (action.getLastTimeStopped()).substring(0, 10);
		}
		
		public String getStopTime() {
			if(action.isStarted())
				return "";
			else
				return ( action.getLastTimeStopped()).substring(11);
		}
		
		public void startAction(String time) {
			start(time, action);
		}
		
		public void stopAction(String time) {
			stop(time, action);
		}
		
		public boolean isActionStarted() {
			return action.isStarted();
		}
	}
	
	/**
	 * readUTF throws EOFException at the end of the file, which ends the loop normally; prepending
	 * each record turns the tail-first file order back into the saved list order.
	 */
	public void read(String path)
	{
		FileConnection fileConnection = null;
		DataInputStream inputStream = null;
		try {
			fileConnection = (FileConnection)Connector.open(path, Connector.READ);
			inputStream = fileConnection.openDataInputStream();
			String data;
			// reads records until the end of the file
			for(;;) {
				data=inputStream.readUTF();
				Action action=new Action(data);
				appendAction(action);
			}
		}catch( EOFException eof){	
		}catch(IOException ioe) {
			System.out.println("IOException: " + ioe.getMessage());
		} finally {
			try {
				if(fileConnection != null)
					fileConnection.close();
				if(inputStream != null)
					inputStream.close();
			} catch(IOException ioe) {
				System.out.println("IOException (failed to close): " + ioe.getMessage());
			}
		}
	}
	

	public synchronized void connect(String path) {
		try {
			fileConnection = (FileConnection)Connector.open(path, Connector.READ_WRITE);
			if(!fileConnection.exists())
				fileConnection.create();
		} catch(IOException ioe) {
			System.out.println("IOException" + ioe.getMessage());
		}
	}
	
	public synchronized void disconnect() {
		System.out.println("Closing connection.");
		if(fileConnection != null) {
			try {
				fileConnection.close();
				fileConnection = null;
			} catch(IOException ioe) {
				System.out.println("IOException: " + ioe.getMessage());
			}
		}
	}
	
	/**
	 * Holds one snapshot and replaces the whole file with it, but only if no newer save was
	 * numbered after it.
	 */
	private static class Writer extends Thread {
		String text[];
		private final ActionList actionList;
		private final int save;
		
		public Writer (ActionList list,String text[], int save) {
			actionList=list;
			this.text=text;
			this.save=save;
		}
		
		public void run() {
			synchronized(actionList) {
				
				if(actionList.fileConnection == null) {
					System.out.println("Can't write: Connection is not open.");
					return;
				}
				// Writers may take the lock out of order; a later save holds the newer list.
				if(save != actionList.saves)
					return;
				DataOutputStream outputStream = null;
				try { 
					
					// The output stream writes from the start of the file, so a shorter list would
					// leave old records behind it.
					actionList.fileConnection.truncate(0);
					outputStream = actionList.fileConnection.openDataOutputStream();
					for(int i=0;i<this.text.length;i++)
						outputStream.writeUTF(this.text[i]);
				} catch(IOException ioe) {
					System.out.println("IOException: " + ioe.getMessage());
				} finally {
					try {
						if(outputStream != null)
							outputStream.close();
					} catch(IOException ioe) {
						System.out.println("IOException: " + ioe.getMessage());
					}
				}		
			}
		}
	}
	/**
	 * On an empty list getIterator throws EmptyListException, so nothing is scheduled and the file
	 * keeps its old contents.
	 */
	public synchronized void write() {	

		
		if(fileConnection == null) {
			System.out.println("Can't write: Connection is not open.");
			return;
		}
		try
		{
			// Fills from the end: with A3, A4, A5 in list order, text becomes {A5, A4, A3}.
			String text[]=new String[size];
			Iterator iter = getIterator();
			int i=size-1;

			// stored in reverse order so that reading and prepending restores the list
			text[i--]=iter.asString();
			while(iter.go())
				text[i--]=iter.asString();
			// The counter is raised under this lock, so each Writer gets a distinct number and any
			// older Writer still waiting sees a mismatch and skips.
			new Writer(this, text, ++saves).start();
		}catch(EmptyListException ef){}
	}
	/**
	 * IdNotFoundException from the lookup is the normal path; finding the ID means a duplicate.
	 */
	public void addAction(String actionId, String name, String description) throws IdDublicateException
	{
		try
		{
			getIterator(actionId);
			throw new IdDublicateException();
		}catch(IdNotFoundException i){}
		
		Action action = new Action(actionId, name, description);
			appendAction(action);
	}

	/**
	 * Prepends, so adding A1 through A5 in turn gives A5, A4, A3, A2, A1.
	 */
	private synchronized void appendAction(Action action)
	{
		size++;
		if (first == null) {
			last = action;
			first = action;
		} else {
				action.setNext(first);
				first = action;
		}
	}
	
	public synchronized Iterator getIterator() throws EmptyListException {
		return new Iterator();
	}
	
	/**
	 * Returns a cursor on the first node from the head with a matching ID; an empty list ends the
	 * same way as no match.
	 */
	public synchronized Iterator getIterator(String actionId) throws IdNotFoundException {
		try
		{
			Iterator iter = new Iterator();
		
		
			do{
				if (iter.getActionId().equals(actionId))
					return iter;
			}while(iter.go());
		} catch(EmptyListException ex){}
		
		
		throw new IdNotFoundException();
	}
	
	/**
	 * Moves the started action to the head; if it is already the head only its stamps and count
	 * change.
	 */
	private synchronized void start(String time, Action action) {
		action.start(time);
		if(first != action) {
				// The tail is handled apart because setNext dereferences its argument and cannot
				// take a null next.
				if(last == action) {
						last = action.getPrevious();
						last.clearNext();
				} else {
						action.getPrevious().setNext(action.getNext());
				}
				action.setNext(first);
				first = action;
				action.clearPrevious();
		}
	}
	
	/**
	 * Moves the stopped action to the tail, then walks it back toward the head past stopped
	 * actions taken fewer times, so it stays behind every started action and ahead of less used
	 * ones.
	 */
	private synchronized void stop(String time, Action action) {
		action.stop(time);
		if(action != last) {		
				if(action == first) {
					first = action.getNext();
					first.clearPrevious();
					action.clearNext();
				} else {
					action.getPrevious().setNext(action.getNext());
					action.clearNext();
				}
				action.setPrevious(last);
				last = action;
		} else if(action == first){
			return;
		} 
		
		// moves the stopped action forward past stopped actions taken less often
		Action tmp=null;
		// Ties do not pass: with stopped B (count 2) and C (count 1) before a just-stopped D
		// (count 2), D swaps past C and stops behind B.
		while((tmp=action.getPrevious())!=null && !tmp.isStarted() && tmp.getTimesTaken() < action.getTimesTaken()) {
				tmp.moveNext();
				// When a swap crosses an end, first or last is moved onto the swapped node.
				if(first == tmp ) first = action;
				if(last == action) last = tmp;
		}
	}
}
