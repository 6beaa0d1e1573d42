/*
 * A MIDP time-sheet screen: a List of actions with commands to start, stop, toggle, add and re-log
 * them, plus forms for a stop comment, a past start or an edited last log. startApp builds the
 * commands and list, then opens the log writer and reads the actions file, then fills the list;
 * pauseApp and destroyApp drop both again. commandAction dispatches every command, and the
 * activeDisplayable code tells it which form an Ok or Cancel came from. Start and stop entries go
 * to the writer, update the selected action's state and rewrite the actions file.
 */
package TimeSheet;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class FillerMIDlet extends MIDlet implements CommandListener {
   /**
    * Receives one record per log entry; created in startCore and stopped and dropped in stopCore.
    */
   private AsyncWriter writer = null;
   /**
    * Actions read from and saved to the actions file; the list screen shows one row per action.
    */
   private ActionList actionList = null;
   /**
    * Name of the system property whose value is put in front of both file names in startCore.
    */
   private String resource = "fileconn.dir.photos";

   private Command exitCommand;
   private Command startActionCommand;
   private Command stopActionCommand;
   private Command stopActionWithCommentCommand;
   private Command toggleActionCommand;
   private Command addActionCommand;
   private Command saveActionListCommand;
   private Command editActionLogCommand;
   private Command startOldActionCommand;
   private Command showLicenseCommand;

   private Command okCommand;
   private Command cancelCommand;

   private List actionListDisplay = null;
   private Display display = null;
   private Alert alert = null;
   /**
    * Code of the screen shown: "AL" list, "AAF" add form, "SAF" stop-with-comment form, "SOAF"
    * log-started form, "ELLF" edit-last-log form; commandAction routes Ok and Cancel by it.
    */
   private String activeDisplayable = null;
   /**
    * The open form, whose items are read back by position when Ok is pressed; null while the list
    * shows.
    */
   private Form form = null;

   /**
    * The order matters: resetActionListDisplay fills the list built in startGUI from the actions
    * loaded in startCore, so it must run last.
    */
   public void startApp() {
      System.out.println("startApp BEGIN");
      startGUI();
      startCore();
      resetActionListDisplay();
      System.out.println("startApp END");
   }

   /**
    * Everything is released here, so a later startApp rebuilds the screen and reads the actions
    * file again.
    */
   public void pauseApp() {
      System.out.println("pauseApp START");
      stopGUI();
      stopCore();
      System.out.println("pauseApp END");
   }

   public void destroyApp(boolean unconditional) {
      System.out.println("destroyApp START");
      stopGUI();
      stopCore();
      System.out.println("destroyApp STOP");
   }

   /**
    * Clearing form and setting "AL" makes later Ok and Cancel presses match none of the form
    * branches in commandAction.
    */
   private void displayActionList() {
      display.setCurrent (actionListDisplay);
      form = null;
      activeDisplayable = "AL";
   }

   private void startGUI() {
      createMainScreen ();
      createOkCancelCommands ();
      setDisplay ();
   }

   private void stopGUI() {
      unsetDisplay ();
      cleanScreen ();
      cleanOkCancelCommands ();
   }

   /**
    * The property value is joined to the file names directly, so it must end with a separator for
    * both files to sit in that directory.
    */
   private void startCore() {
      String resourcePath = System.getProperty(resource);
      String logFilePath = resourcePath + "log.txt";
      writer = new AsyncWriter();
      writer.connect(logFilePath);
      writer.startWriter();

      actionList = new ActionList();
      final String actionsFilePath = resourcePath + "actions.txt";
      // Saved actions are read before the list is connected to the same path.
      actionList.read(actionsFilePath);
      actionList.connect(actionsFilePath);
   }

   /**
    * Each part is checked for null, so a destroyApp after pauseApp, or a call before startCore
    * ran, skips what is already gone.
    */
   private void stopCore() {
      System.out.println("stopCore BEGIN");
      if (actionList != null) {
         actionList.disconnect();
         actionList = null;
      }
      System.out.println("actionList is null");
      if (writer != null) {
         // The writer is stopped before its connection is closed.
         writer.stopWriter();
         writer.disconnect();
         writer= null;
      }
      System.out.println("writer is null");
      System.out.println("stopCore END");
   }

   /**
    * Shows the action list as soon as the display is taken; startApp fills its rows afterwards.
    */
   private void setDisplay() {
      display = Display.getDisplay(this);
      displayActionList();
   }

   private void unsetDisplay() {
      display = null;
   }

   private void cleanOkCancelCommands() {
      okCommand = null;
      cancelCommand = null;
   }

   private void createOkCancelCommands() {
      okCommand = new Command("Ok", Command.OK, 1);
      cancelCommand = new Command("Cancel", Command.CANCEL, 1);
   }

   /**
    * Builds the commands and the implicit List that carries them; within a command type a lower
    * priority number marks a more important command for the device's layout.
    */
   private void createMainScreen() {
      startActionCommand = new Command("Start", Command.ITEM, 1);
      stopActionCommand = new Command("Stop", Command.ITEM, 1);
      stopActionWithCommentCommand = new Command("Stop with comment", Command.ITEM, 1);
      toggleActionCommand = new Command("Toggle", Command.ITEM, 1);
      editActionLogCommand = new Command("Edit action log", Command.ITEM, 3);
      startOldActionCommand = new Command("Log started", Command.ITEM, 2);
      addActionCommand = new Command("Add", Command.SCREEN, 2);
      exitCommand = new Command("Exit", Command.EXIT, 3);
      saveActionListCommand = new Command("Save state", Command.SCREEN, 3);
      showLicenseCommand = new Command("License", Command.HELP, 4);

      actionListDisplay = new List("Action List", List.IMPLICIT);

      actionListDisplay.addCommand(toggleActionCommand);
      actionListDisplay.addCommand(startActionCommand);
      actionListDisplay.addCommand(stopActionWithCommentCommand);
      actionListDisplay.addCommand(stopActionCommand);
      actionListDisplay.addCommand(addActionCommand);
      actionListDisplay.addCommand(editActionLogCommand);
      actionListDisplay.addCommand(startOldActionCommand);
      actionListDisplay.addCommand(exitCommand);
      actionListDisplay.addCommand(saveActionListCommand);
      actionListDisplay.addCommand(showLicenseCommand);
      // This MIDlet handles commands from the list and from every form it creates.
      actionListDisplay.setCommandListener(this);
      actionListDisplay.setFitPolicy(List.TEXT_WRAP_ON);
   }

   private void cleanScreen() {
      startActionCommand = null;
      stopActionCommand = null;
      stopActionWithCommentCommand = null;
      toggleActionCommand = null;
      addActionCommand = null;
      editActionLogCommand = null;
      startOldActionCommand = null;
      exitCommand = null;
      saveActionListCommand = null;
      showLicenseCommand = null;
      actionListDisplay = null;
      form = null;
   }

   /**
    * Current date and time, with one Calendar serving both parts.
    */
   private String getDateTime () {
      Calendar calendar = Calendar.getInstance();
      return getDateTime(calendar, calendar);
   }

   /**
    * Joins the date part of one Date with the clock part of another, as the separate date and time
    * fields of a form give them.
    */
   private String getDateTime(Date date, Date time) {
      Calendar calendarDate = Calendar.getInstance();
      Calendar calendarTime = Calendar.getInstance();
      calendarDate.setTime(date);
      calendarTime.setTime(time);
      return getDateTime(calendarDate, calendarTime);
   }

   private String getDateTime(Calendar calendarDate, Calendar calendarTime) {
      return getDate(calendarDate) + " " + getTime(calendarTime);
   }

   /**
    * Formats as year-month-day with two-digit month and day; Calendar.MONTH counts from zero, so
    * the first month shows as 01, and day 7 as 07.
    */
   private String getDate(Calendar calendar) {

      String year=""+calendar.get(Calendar.YEAR);
      String month=""+(calendar.get(Calendar.MONTH)+1);
      String day=""+calendar.get(Calendar.DATE);

      if(month.length()<2)
         month="0"+month;
      if(day.length()<2)
         day="0"+day;

      return year+"-"+month+"-"+day;
   }

   /**
    * Formats as hour:minute:second on a 24-hour clock, padding each part to two digits: hour 9,
    * minute 5, second 30 give 09:05:30.
    */
   private String getTime(Calendar calendar) {

      String hour=""+calendar.get(Calendar.HOUR_OF_DAY);
      String minute=""+calendar.get(Calendar.MINUTE);
      String second=""+calendar.get(Calendar.SECOND);

      if(hour.length()<2)
         hour="0"+hour;
      if(minute.length()<2)
         minute="0"+minute;
      if(second.length()<2)
         second="0"+second;

      return hour+":"+minute+":"+second;
   }

   /**
    * The id is the text before the first '|' in the selected row's label, so a label "a1|Work"
    * yields "a1"; with no row selected, as on an empty list, EmptyListException is thrown.
    */
   private String getSelectedActionId() throws EmptyListException {
      int selectedIndex = actionListDisplay.getSelectedIndex();
      if (selectedIndex == -1) {
         throw new EmptyListException();
      }
      String selectedLabel = actionListDisplay.getString(selectedIndex);
      return selectedLabel.substring(0, selectedLabel.indexOf("|"));
   }

   /**
    * A null started means toggle: log picks the opposite of the action's current state.
    */
   private void log(Boolean started) {
      log(started, "", null);
   }

   /**
    * Reads the stop form by item position: 0 is the action label, 1 the date, 2 the time, 3 the
    * comment; the entry is logged as a stop at the entered moment.
    */
   private void logComment() {
      String comment = ((TextField)form.get(3)).getString();
      DateField dateInputField = (DateField)form.get(1);
      DateField timeInputField = (DateField)form.get(2);
      Date time = timeInputField.getDate();
      Date date = dateInputField.getDate();
      String dateTime = getDateTime(date, time);
      log(false, comment, dateTime);
      displayActionList();
   }

   /**
    * Logs a start or stop for the selected action: a null started flips the action's state, and a
    * null time means now. The record goes to the writer first, then the action's state is set and
    * the actions file and list rows are rewritten. With no action selected the add form opens
    * instead.
    */
   private void log(Boolean started, String comment, String time) {
      try {
         ActionList.Iterator iter = actionList.getIterator(getSelectedActionId());

         if (started == null) {
            started = !iter.isActionStarted();
         }

         if (time == null) {
            time = getDateTime();
         }
         writer.write(time, iter.getActionId(), started, comment);
         // Auto-unboxed; started cannot be null here because the null case was resolved above.
         if (started) {
            iter.startAction(time);
         }
         else {
            iter.stopAction(time);
         }
         actionList.write();
         resetActionListDisplay();
      }
      catch (EmptyListException ex) {
         displayAddActionForm();
      }
      catch (IdNotFoundException ex) {
         System.out.println("IdNotFoundException: " + ex.getMessage());
      }
      catch (InternalErrorException ex) {
         System.out.println("InternalErrorException: " + ex.getMessage());
      }
   }

   /**
    * Each command is tested in its own if, so one press runs every matching branch; Ok and Cancel
    * are told apart by activeDisplayable. Any Throwable ends in an error alert that returns to the
    * screen the command came from.
    */
   public void commandAction(Command c, Displayable d) {
      try {
         if (c == startActionCommand) {
            log(true);
         }

         if (c == stopActionCommand) {
            log (false);
         }

         if (c == stopActionWithCommentCommand) {
            displayStopActionForm();
         }

         if (c == toggleActionCommand) {
            log (null);
         }

         if (c == addActionCommand) {
            displayAddActionForm();
         }

         if (c == editActionLogCommand) {
            displayEditLastLogForm();
         }

         if (c == startOldActionCommand) {
            displayStartOldActionForm();
         }

         if (c == showLicenseCommand) {
            showLicense(d);
         }

         if (c == saveActionListCommand) {
            actionList.write();
            resetActionListDisplay();
         }

         // Cancel on any of the four forms returns to the list without logging.
         if ((c == cancelCommand) &&
             ((activeDisplayable.equals("AAF")) ||
              (activeDisplayable.equals("SAF")) ||
              (activeDisplayable.equals("SOAF")) ||
              (activeDisplayable.equals("ELLF")))) {
            displayActionList();
         }

         if ((c == okCommand) && (activeDisplayable.equals("AAF"))) {
            addAction();
         }

         if ((c == okCommand) && (activeDisplayable.equals("SOAF"))) {
            logStarted();
         }

         if ((c == okCommand) && (activeDisplayable.equals("SAF"))) {
            logComment();
         }

         if ((c == okCommand) && (activeDisplayable.equals("ELLF"))) {
            logEdit();
         }

         // destroyApp releases the screen and files before the platform is told the MIDlet has
         // ended.
         if (c == exitCommand) {
            destroyApp(true);
            notifyDestroyed();
         }
      }
      catch (Throwable e) {
         showAlert("Uncaught exception", e.getMessage(), d);
      }
   }

   /**
    * Items 0 to 2 are the id, name and description fields of the add form; the actions file and
    * list rows are rewritten before returning to the list.
    */
   private void addAction() {
      try {
         String actionId = ((TextField)form.get(0)).getString();
         String name = ((TextField)form.get(1)).getString();
         String description = ((TextField)form.get(2)).getString();

         actionList.addAction(actionId, name, description);
         actionList.write();
         resetActionListDisplay();
         displayActionList();
      }
      catch (IdDublicateException ex) {
         showAlert("Duplicate Error","Action with this action id already exists.", form);
      }
   }

   /**
    * Rebuilds the rows from scratch; the do-while appends the current action before advancing, so
    * it fits an iterator that starts on the first action. An empty list leaves no rows.
    */
   private void resetActionListDisplay() {
      actionListDisplay.deleteAll();
      try {
         ActionList.Iterator iter = actionList.getIterator();
         do {
            actionListDisplay.append(iter.getActionLabel(), null);
         } while (iter.go());
      } catch (EmptyListException ex) {
         System.out.println("Reset action list: empty.");
      }
   }

   /**
    * Builds the stop form with date and time preset to now; its item order is what logComment
    * reads. With no action selected the add form opens instead.
    */
   private void displayStopActionForm() {
      try {
         activeDisplayable = "SAF";
         DateField dateInputField = new DateField("Stopped (date)",DateField.DATE);
         DateField timeInputField = new DateField("Stopped (time)",DateField.TIME);
         TextField commentInputField = new TextField("Comment", "", 255, TextField.ANY);
         Date now = new Date();
         dateInputField.setDate(now);
         timeInputField.setDate(now);
         ActionList.Iterator iter = actionList.getIterator(getSelectedActionId());
         form = new Form("Stop with comment.");
         form.addCommand(okCommand);
         form.addCommand(cancelCommand);
         form.setCommandListener(this);
         form.append("" + iter.getActionId() + "| " + iter.getActionName());
         form.append(dateInputField);
         form.append(timeInputField);
         form.append(commentInputField);
         display.setCurrent (form);
      }
      catch (IdNotFoundException ex) {
         System.out.println("IdNotFoundException: " + ex.getMessage());
      }
      catch (EmptyListException ex) {
         displayAddActionForm();
      }
   }

   /**
    * Item order 0 id, 1 name, 2 description is what addAction reads; the fields cap the id at 16,
    * the name at 32 and the description at 256 characters.
    */
   private void displayAddActionForm()  {
      activeDisplayable = "AAF";
      TextField actionIdInputField = new TextField("Action unique id", "", 16, TextField.ANY);
      TextField actionNameInputField= new TextField("Action name", "", 32, TextField.ANY);
      TextField actionDescriptionInputField = new TextField("Action description", "", 256, TextField.ANY);
      form = new Form("Add new action.");
      form.addCommand(okCommand);
      form.addCommand(cancelCommand);
      form.setCommandListener(this);
      form.append(actionIdInputField);
      form.append(actionNameInputField);
      form.append(actionDescriptionInputField);
      display.setCurrent (form);
   }

   /**
    * The alert stays until dismissed, then nextDisplayable is shown.
    */
   private void showAlert(String title,String text, Displayable nextDisplayable) {
      alert = new Alert(title,text,null,AlertType.ERROR);
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent (alert, nextDisplayable);
   }

   private void showLicense(Displayable d) {
      showAlert("GPL v3", "TimeSheetFiller is free software: you can redistribute it and/or modify "+
                          "it under the terms of the GNU General Public License as published by "+
                          "the Free Software Foundation, either version 3 of the License, or "+
                          "(at your option) any later version.\n\nTimeSheetFiller is distributed in the hope that it "+
                          "will be useful, but WITHOUT ANY WARRANTY; without even the implied warranty of MERCHANTABILITY "+
                          "or FITNESS FOR A PARTICULAR PURPOSE.  See the GNU General Public License for more details.\n\n"+
                          "You should have received a copy of the GNU General Public License along with TimeSheetFiller.  "+
                          "If not, see <http://www.gnu.org/licenses/>.", d);
   }


   /**
    * Reads the edit form: item 0 is the label, 1 to 4 the start and stop date and time as typed, 5
    * the comment. Sends an edit record stamped with the current time; the action's state and the
    * actions file are left as they are.
    */
   private void logEdit() {
      try {
         String startDate = ((TextField)form.get(1)).getString();
         String startTime = ((TextField)form.get(2)).getString();
         String stopDate = ((TextField)form.get(3)).getString();
         String stopTime = ((TextField)form.get(4)).getString();
         String comment = ((TextField)form.get(5)).getString();
         String time = getDateTime();
         ActionList.Iterator iter = actionList.getIterator(getSelectedActionId());
         writer.writeEdit(time, iter.getActionId(), startDate + " " + startTime, stopDate + " " + stopTime, comment);
         displayActionList();
      }
      catch (InternalErrorException ex) {
         System.out.println("InternalErrorException: " + ex.getMessage());
      }
      catch (IdNotFoundException ex) {
         System.out.println("IdNotFoundException: " + ex.getMessage());
      }
      catch (EmptyListException ex) {
         displayAddActionForm();
      }
   }

   /**
    * Prefills the four text fields with the selected action's stored start and stop parts; sizes
    * 10 and 8 fit the yyyy-mm-dd and hh:mm:ss forms that getDate and getTime produce. logEdit
    * reads the items back by position.
    */
   private void displayEditLastLogForm()  {
      try {
         activeDisplayable = "ELLF";
         TextField startDateInputField = new TextField("Started (date)", "", 10, TextField.ANY);
         TextField startTimeInputField = new TextField("Started (time)", "", 8, TextField.ANY);
         TextField stopDateInputField = new TextField("Stopped (date)", "", 10, TextField.ANY);
         TextField stopTimeInputField = new TextField("Stopped (time)", "", 8, TextField.ANY);
         TextField commentInputField = new TextField("Comment", "", 255, TextField.ANY);

         ActionList.Iterator iter = actionList.getIterator(getSelectedActionId());
         startDateInputField.setString(iter.getStartDate());
         startTimeInputField.setString(iter.getStartTime());
         stopDateInputField.setString(iter.getStopDate());
         stopTimeInputField.setString(iter.getStopTime());

         form = new Form("Edit last log.");
         form.addCommand(okCommand);
         form.addCommand(cancelCommand);
         form.setCommandListener(this);
         form.append("" + iter.getActionId() + "| " + iter.getActionName());
         form.append(startDateInputField);
         form.append(startTimeInputField);
         form.append(stopDateInputField);
         form.append(stopTimeInputField);
         form.append(commentInputField);
         display.setCurrent (form);
      }
      catch (EmptyListException ex) {
         displayAddActionForm();
      }
      catch (IdNotFoundException ex) {
         System.out.println("IdNotFoundException: " + ex.getMessage());
      }
   }

   /**
    * Logs a start at the entered moment, and when "No" (index 1) is selected also a stop at the
    * entered stop moment with the same comment; with "Yes" the action stays started.
    */
   private void logStarted() {
      String comment = ((TextField)form.get(5)).getString();
      Date startDate = ((DateField)form.get(1)).getDate();
      Date startTime = ((DateField)form.get(2)).getDate();
      Date stopDate = ((DateField)form.get(3)).getDate();
      Date stopTime = ((DateField)form.get(4)).getDate();
      ChoiceGroup continueInputField = (ChoiceGroup)form.get(6);
      String startDateTime = getDateTime(startDate, startTime);
      log(true, comment, startDateTime);
      if (continueInputField.isSelected(1)) {
         String stopDateTime = getDateTime(stopDate, stopTime);
         log(false, comment, stopDateTime);
      }
      displayActionList();
   }

   /**
    * Form items: 0 label, 1 and 2 start date and time, 3 and 4 stop date and time, 5 comment, 6
    * the continue choice, matching what logStarted reads; all dates start at now and "Yes" starts
    * selected.
    */
   private void displayStartOldActionForm()  {
      try {
         activeDisplayable = "SOAF";
         DateField startDateInputField = new DateField("Start (date)",DateField.DATE);
         DateField startTimeInputField = new DateField("Start (time)",DateField.TIME);
         DateField stopDateInputField  = new DateField("Stop (date)",DateField.DATE);
         DateField stopTimeInputField  = new DateField("Stop (time)",DateField.TIME);
         TextField commentInputField = new TextField("Comment", "", 255, TextField.ANY);
         ChoiceGroup continueInputField = new ChoiceGroup("Continue action", ChoiceGroup.EXCLUSIVE, new String[] { "Yes", "No" }, null);

         Date now = new Date();
         startDateInputField.setDate(now);
         startTimeInputField.setDate(now);
         stopDateInputField.setDate(now);
         stopTimeInputField.setDate(now);
         continueInputField.setSelectedIndex(0, true);

         ActionList.Iterator iter = actionList.getIterator(getSelectedActionId());

         form = new Form("Log started action.");
         form.addCommand(okCommand);
         form.addCommand(cancelCommand);
         form.setCommandListener(this);
         form.append("" + iter.getActionId() + "| " + iter.getActionName());
         form.append(startDateInputField);
         form.append(startTimeInputField);
         form.append(stopDateInputField);
         form.append(stopTimeInputField);
         form.append(commentInputField);
         form.append(continueInputField);
         display.setCurrent (form);
      }
      catch (EmptyListException ex) {
         displayAddActionForm();
      }
      catch (IdNotFoundException ex) {
         System.out.println("IdNotFoundException: " + ex.getMessage());
      }
   }
}
