/*
 * Appends text log records to a file in the background: write and writeEdit format a line and
 * queue it, and one Writer thread takes lines off the queue and appends each at the tracked end
 * offset of the file opened by connect. connect should run before startWriter, since a line popped
 * while no connection is open is reported and dropped. writeString, connect and disconnect share
 * this object's lock, so the offset and connection change together. stopWriter ends the thread.
 */
package TimeSheet;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class AsyncWriter {

	private Queue buffer = new Queue();
	private Thread writer = null;
	private FileConnection fileConnection = null;
	/**
	 * Byte offset for the next record; set from the file size on connect and advanced only after a
	 * write succeeds.
	 */
	private long fileLength = 0;

	public AsyncWriter() {
		writer = new Writer(this);
	}

	public synchronized void disconnect() {
		if(fileConnection != null) {
			try {
				fileConnection.close();
				fileConnection = null;
			} catch(IOException ioe) {
				System.out.println("IOException: " + ioe.getMessage());
			}
		}
	}

	public synchronized void connect(String path) {
		try {
			fileConnection = (FileConnection)Connector.open(path, Connector.READ_WRITE);
			if(!fileConnection.exists()) {
				fileConnection.create();
				fileLength = 0;
			} else {
				fileLength = fileConnection.fileSize();
			}
		} catch(IOException ioe) {
			System.out.println("IOException: " + ioe.getMessage());
		} catch(SecurityException se) {
			System.out.println("Security exception:" + se.getMessage());
		}
	}

		/**
	 * Queues a START or STOP record for writing.
	 * @throws InternalErrorException when the record cannot be queued.
	 */
	public void write(String time, String action, boolean started, String comment)
			throws InternalErrorException {
		// Produces a line such as <2011-02-01 18:49> "A3" START "comment".
		buffer.append("<" + time + "> " + "\"" + action + "\" " + (started ? "START" : "STOP") + " \"" + comment + "\"" + "\n");
	}

	void writeEdit(String time, String action, String start, String stop, String comment)
			throws InternalErrorException {
		buffer.append("<" + time + "> " + " \"" + action + "\" EDIT " + start + " - " + stop + " \"" + comment + "\"" 	+ "\n");
	}

	private synchronized void writeString(String string) {
		if(fileConnection == null) {
			System.out.println("Can't write: Connection is not open.");
			return;
		}
		OutputStream outputStream = null;
		try {
			byte[] data = string.getBytes();
			// Opening at the tracked offset appends instead of overwriting; the offset counts
			// encoded bytes, not characters, hence data.length.
			outputStream = fileConnection.openOutputStream(fileLength);
			outputStream.write(data);
			outputStream.close();
			fileLength += data.length;
		} catch(IOException ioe) {
			System.out.println("IOException: " + ioe.getMessage());
		} catch(SecurityException se) {
			System.out.println("Security exception:" + se.getMessage());
		} finally {
			try {
				if(outputStream != null)
					outputStream.close();
			} catch(IOException ioe) {
				System.out.println("IOException: " + ioe.getMessage());
			}
		}
	}

	/**
	 * Asynchronous file writer from buffer.
	 */
	private static class Writer extends Thread {
		private final AsyncWriter asyncWriter;

		private Writer (AsyncWriter writer) {
			asyncWriter = writer;
		}

		public void run() {
			try {
				for(;;) {
					// pop blocks on an empty queue; an interrupt from stopWriter ends the loop.
					String string = asyncWriter.buffer.pop();
					asyncWriter.writeString(string);
				}
			} catch(InterruptedException ex) {
			}
		}
	}

	public void startWriter() {
		writer.start();
	}

	/**
	 * Loops because join can itself be interrupted; a Thread can be started only once, so this
	 * writer cannot run again after it ends.
	 */
	void stopWriter() {
		while(writer.isAlive()) {
			try {
				writer.interrupt();
				writer.join();
			} catch(InterruptedException ex) {
			}
		}
	}
	
}
