/*
 * Collects a name, e-mail, country and phone number, with Arabic or English labels chosen by
 * LanguageStore.language, and handles the form's commands. Next checks all four fields and, if
 * they pass, packs them into one comma-separated string. That string goes to a new FeedbackForm
 * along with this form and the previous screen. If the check fails, an error alert shows for two
 * seconds and then returns to this form. Later and Don't show again write to record stores, then
 * show the previous screen; Back just shows it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import main.LanguageStore;
import main.Quran;

public final class FeedbackForm2 extends Form implements CommandListener {
	private TextField nameField, emailField, countryField, phoneField;
	private Command sendCommand, laterCommand, dontShowCommand, backCommand;
	private Displayable previous;	
	/**
	 * Set by the Next command: the packed entry when validation passes, otherwise null.
	 */
	private String encodedEntry = null;
	
	/**
	 * Indexed like englishLabels (0 name, 1 country, 2 telephone, 3 e-mail); the constructor picks
	 * labels by these positions, so reordering breaks the field labels.
	 */
	private String[] arabicLabels = {
			"\u0627\u0644\u0625\u0633\u0645",
			"\u0627\u0644\u0628\u0644\u062F",
			"\u0627\u0644\u062A\u0644\u064A\u0641\u0648\u0646",
			"\u0627\u0644\u0628\u0631\u064A\u062F \u0627\u0644\u0627\u0644\u0643\u062A\u0631\u0648\u0646\u0649" };

	private String[] englishLabels = { "Name", "Country", "Telephone", "E-Mail" };

	/**
	 * Indexed like englishButtons (0 Next, 1 Later, 2 Don't show again, 3 Back), matching the
	 * constructor's lookups.
	 */
	private String[] arabicButtons = { 	
			"\u0627\u0644\u062A\u0627\u0644\u0649",
			"\u0644\u0627\u062D\u0642\u0640\u0627",
			"\u0639\u062F\u0645 \u0627\u0644\u0639\u0631\u0636 \u0645\u0631\u0629 \u0622\u062E\u0631\u0649",
			"\u0631\u062C\u0648\u0639" };

	private String[] englishButtons = { "Next", "Later", "Don\u2019t show again",
			"Back" };

	private String arabicTitle = "\u0627\u0644\u062A\u0639\u0644\u064A\u0642\u0627\u062A";

	private String englishTitle = "Feedback";
		
    /**
     * When true the form offers only Next and Back; when false it offers Next, Don't show again
     * and Later.
     */
    private boolean dismissed;
    
	public FeedbackForm2(Displayable previous, boolean dismissed) {
    	super("Feedback");

    	this.previous = previous;
    	this.dismissed = dismissed;

    	if (LanguageStore.language == LanguageStore.ARABIC) {
    		this.setTitle(arabicTitle);
    		
    		nameField = new TextField(arabicLabels[0], "", 20, TextField.ANY);
    		      	
    		emailField = new TextField(arabicLabels[3], "", 50, TextField.EMAILADDR);
    		countryField = new TextField(arabicLabels[1], "", 30, TextField.ANY);
    		phoneField = new TextField(arabicLabels[2], "", 50, TextField.PHONENUMBER);  
    		
    		sendCommand = new Command(arabicButtons[0], Command.OK, 0);
    		dontShowCommand = new Command(arabicButtons[2], Command.CANCEL, 2);
    		laterCommand = new Command(arabicButtons[1], Command.CANCEL, 1);
    		backCommand = new Command(arabicButtons[3], Command.BACK, 1);
    	} else {
    		this.setTitle(englishTitle);
    		
    		nameField = new TextField(englishLabels[0], "", 20, TextField.ANY);    		     		
    		
    		emailField = new TextField(englishLabels[3], "", 50, TextField.EMAILADDR);
    		countryField = new TextField(englishLabels[1], "", 30, TextField.ANY);
    		phoneField = new TextField(englishLabels[2], "", 50, TextField.PHONENUMBER);  
    		
    		sendCommand = new Command(englishButtons[0], Command.OK, 0);
    		dontShowCommand = new Command(englishButtons[2], Command.CANCEL, 2);
    		laterCommand = new Command(englishButtons[1], Command.CANCEL, 1);
    		backCommand = new Command(englishButtons[3], Command.BACK, 1);
    	}

    	this.append(nameField);
    	this.append(emailField);
    	this.append(countryField);
    	this.append(phoneField);
    	
    	this.addCommand(sendCommand);
    	
    	if (this.dismissed)
    		this.addCommand(backCommand);
    	else {
        	this.addCommand(dontShowCommand);
        	this.addCommand(laterCommand);
    	}

    	this.setCommandListener(this);
    }
	
	/**
	 * Replaces each character with its decimal char code and joins the codes with "x"; for example
	 * "Ab" builds "65x98x" and returns "65x98". The output holds only digits and "x", so it never
	 * contains the comma used between fields.
	 */
	private static String encodeField(String text) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < text.length(); i++) {
			sb.append((int) text.charAt(i) + "x");
		}
		String res = sb.toString();

		
		// Drops the trailing "x". For empty text the end index would be -1 and substring throws,
		// so callers must pass non-empty text; the length checks in commandAction ensure this.
		return res.substring(0, res.length() - 1);
	}

	public final void commandAction(Command comm, Displayable d) {
		if (comm == sendCommand) {
			
			// An entry is built only if no field contains ":", ",", ";", "&" or a backslash, no
			// field is empty, and the e-mail contains "@". The order is name, e-mail, country,
			// phone. The first three are encoded; the phone is appended as typed, and the ban on
			// commas keeps it from adding a separator.
			encodedEntry = 
				nameField.getString().indexOf(":") == -1 &&
				countryField.getString().indexOf(":") == -1 &&
				phoneField.getString().indexOf(":") == -1 &&
				emailField.getString().indexOf(":") == -1 &&
						
				nameField.getString().indexOf(",") == -1 &&
				countryField.getString().indexOf(",") == -1 &&
				phoneField.getString().indexOf(",") == -1 &&
				emailField.getString().indexOf(",") == -1 &&
						
				nameField.getString().indexOf(";") == -1 &&
				countryField.getString().indexOf(";") == -1 &&
				phoneField.getString().indexOf(";") == -1 &&
				emailField.getString().indexOf(";") == -1 &&
				
				nameField.getString().indexOf("&") == -1 &&
				countryField.getString().indexOf("&") == -1 &&
				phoneField.getString().indexOf("&") == -1 &&
				emailField.getString().indexOf("&") == -1 &&
				
				nameField.getString().indexOf("\\") == -1 &&
				countryField.getString().indexOf("\\") == -1 &&
				phoneField.getString().indexOf("\\") == -1 &&
				emailField.getString().indexOf("\\") == -1 &&
				
				nameField.getString().length() != 0 &&
				countryField.getString().length() != 0 &&
				phoneField.getString().length() != 0 &&
				emailField.getString().length() != 0 &&
							
				emailField.getString().indexOf("@") != -1 ?						
						
						(encodeField(nameField.getString()) + "," + encodeField(emailField.getString()) + "," + encodeField(countryField.getString()) + "," + phoneField.getString()) :
						
						null;
			
			if (encodedEntry != null) {
				FeedbackForm fb = new FeedbackForm(this, previous, encodedEntry);
				Quran.instance.display.setCurrent(fb);
			} else {
				Alert errorAlert;
				if (LanguageStore.language == LanguageStore.ARABIC)
					errorAlert = new Alert("\u0645\u0639\u0644\u0648\u0645\u0627\u062A \u062E\u0627\u0637\u0626\u0629", "\u0645\u0646 \u0641\u0636\u0644\u0643 \u0627\u062F\u062E\u0644 \u0627\u0644\u0628\u064A\u0627\u0646\u0627\u062A \u0627\u0644\u0635\u062D\u064A\u062D\u0629", null, AlertType.ERROR);
				else
					errorAlert = new Alert("Invalid Information", "Please write the correct information", null, AlertType.ERROR);
				
				errorAlert.setTimeout(2000);
				// Passing this form as the next screen makes the display return here once the 2000
				// ms timeout ends, so the user can correct the fields.
				Quran.instance.display.setCurrent(errorAlert, this);    
			}
    		return;
    	} else if (comm == laterCommand) {
    		try {
				RecordStore store = RecordStore.openRecordStore("FeedBack", true);
				
				// The store keeps a single record: an 8-byte long from
				// FeedbackPrompt.timestampAfterDays(1). It is added when the store is empty;
				// otherwise record ID 1, the first ID RMS assigns, is overwritten.
				if (store.getNumRecords() == 0) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();	
					DataOutputStream dos = new DataOutputStream(bos);

					dos.writeLong(FeedbackPrompt.timestampAfterDays(1));
					byte[] dispDate = bos.toByteArray();
					
					store.addRecord(dispDate, 0, dispDate.length);
	    			
	    			store.closeRecordStore();	
				} else {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();	
					DataOutputStream dos = new DataOutputStream(bos);
					
					dos.writeLong(FeedbackPrompt.timestampAfterDays(1));
					byte[] dispDate = bos.toByteArray();
							
					store.setRecord(1, dispDate, 0, dispDate.length);
							
					store.closeRecordStore();	
				}        		
			} catch (Exception exc) {
				exc.printStackTrace();
			}
    		
    		
    		Quran.instance.display.setCurrent(previous);    		
    	} else if (comm == dontShowCommand) {
    		try {
				// Opening with create set to true makes the "FeedBackDisable" store exist; nothing
				// is written to it.
				RecordStore store = RecordStore.openRecordStore("FeedBackDisable", true);
        		store.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
			Quran.instance.display.setCurrent(previous);
    	} else if (comm == backCommand) {
    		Quran.instance.display.setCurrent(previous);
    	}
	}
}
