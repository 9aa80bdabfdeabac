/*
 * Presents a paged customer-feedback questionnaire in the language chosen in LanguageStore, then
 * uploads the answers in one HTTP GET request and reports the server's reply. showQuestion
 * rebuilds the current page from questionNumber, and commandAction moves between pages and records
 * the chosen ratings in answers. On the final free-text page, commandAction validates the text,
 * builds url and starts run on a new thread. run shows a cancellable wait alert, reads the whole
 * reply into response, and picks a result alert by searching that reply. The shared
 * Quran.instance.pressLock flag is cleared while a submission is in progress, and a record store
 * is created once the server accepts the feedback or reports an earlier submission.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import main.LanguageStore;
import main.Quran;

/**
 * The form is its own command listener and its own Runnable, so the upload in run works on the
 * fields that commandAction has filled in.
 */
public final class FeedbackForm
extends Form
implements Runnable, CommandListener {
    private StringItem questionItem;
    private ChoiceGroup answerChoice;
    private Command nextCommand;
    private Command previousCommand;
    private Command backCommand;
    private Command submitCommand;
    /**
     * One entry per question, holding the selected choice index (0 to 3), or -1 until the page has
     * been left with Next.
     */
    private int[] answers;
    /**
     * Raw reply body, which run fills one read() value at a time as a char; it is replaced with an
     * empty buffer before each upload starts.
     */
    private StringBuffer response;
    private HttpConnection connection = null;
    private InputStream inputStream = null;
    private TextField problemField;
    private String url;
    private String info;
    /**
     * Built up with "-" separators during Submit and reset to empty right after the url is built,
     * so a later retry starts from nothing.
     */
    private String answerString = "";
    /**
     * Shortened platform name, sent as the model query parameter.
     */
    private String model;
    private Displayable parentScreen;
    /**
     * One-based page index; the last page (equal to the question count) is the free-text page.
     */
    private int questionNumber;
  private String[] arabicQuestions;
  private String[] englishQuestions;
    private String[] arabicChoices;
    private String[] englishChoices;
    private Displayable backScreen;
    private Command cancelCommand;

    
    /**
     * backScreen is shown by the Back command on the first page; parentScreen is where result alerts
     * return after a finished or rejected upload.
     */
    public FeedbackForm(Displayable backScreen ,Displayable parentScreen, String userInfo) {
    	
    	super("Customer Feedback");
    	// Trims the platform property down to a model name. For example, "AB_12-3/4.5" becomes
    	// "AB_12-3" after the cut at "/", then "AB12-3" once the first "_" is removed, then "AB12"
    	// after the cut at "-".
    	String currentModel = System.getProperty("microedition.platform");
		if (currentModel.indexOf("Nokia") != -1) {
			currentModel = currentModel.substring(currentModel.indexOf("Nokia")
					+ "Nokia".length());
		}
		if (currentModel.indexOf("/") != -1) {
			currentModel = currentModel.substring(0, currentModel.indexOf("/"));
		}
		// Only the first underscore is dropped; the text on either side of it is joined.
		if (currentModel.indexOf("_") != -1) {
			String newModel = currentModel
					.substring(0, currentModel.indexOf("_"));
			newModel = newModel
					+ currentModel.substring(currentModel.indexOf("_") + 1);
			currentModel = newModel;
		}

		if (currentModel.indexOf("-") != -1) {
			currentModel = currentModel.substring(0, currentModel.indexOf("-"));
		}
		model = currentModel;
		// Both question arrays have five entries, so pages 1 to 4 take a rating and page 5 takes
		// free text in either language.
		questionNumber = 1;
		    
			arabicQuestions=new String[] {"مدى إستفادتك من تطبيق القرآن؟",
	                "محتويات التطبيق ووظائفه المختلفة ؟",
	                "سهولة الإستخدام؟","تقيمك العام لتطبيق القرآن؟",
	                "سعياً لمزيد من التطور نرجو منك إضافة أي ملاحظة قد ترونها مناسبة."};
		    	  englishQuestions = new String[] { 
	              "For how much extent is Quran application easy and helpful for you?",
                   "How relevant is the application content for your needs?",
                   "For how much extent is the application easy to use?",
                   "How would you asses Quran application overall?",
              "If you have any other comments or suggestions about the application pack, please add them here." };

		arabicChoices = new String[] { "\u0636\u0639\u064A\u0641", // poor
				"\u062c\u064A\u062F", // good
				"\u062c\u064A\u062F\u062C\u062F\u0627",// more than good
				"\u0645\u0645\u062A\u0627\u0632"// Excellent
		};
		englishChoices = new String[] { "Poor", "Good", "V.Good", "Excellent" };

		this.parentScreen = parentScreen;
		this.backScreen = backScreen;
		info = userInfo;
		if (LanguageStore.language == LanguageStore.ARABIC) {
			setTitle("\u0627\u0644\u062A\u0639\u0644\u064A\u0642\u0627\u062A");
			answers = new int[arabicQuestions.length];
		} else {
			setTitle("Customer Feedback");
		    	answers = new int[englishQuestions.length];
			}
			// Marks every answer as not yet chosen.
			for (int i = 0; i < answers.length; i++) {
				answers[i] = -1; // This means : No Selection made yet
			}
		
		showQuestion();
		// The submit branch of commandAction only acts while this flag is true.
		Quran.instance.pressLock = true;
	}

	/**
	 * This Method is to show or to modify the items of the Form not to simply
	 * Append them.
	 */
	private void showQuestion() {
		// Clears all items so that each page shows only its own question. Commands are not items,
		// so commandAction removes them separately through clearCommands before calling this.
		deleteAll();
		if (LanguageStore.language == LanguageStore.ARABIC) {
			// /////////////// Arabic Code ////////////////
			questionItem = new StringItem("السؤال ." + questionNumber + "",
					arabicQuestions[questionNumber - 1]);

			answerChoice = new ChoiceGroup("اختر الاجابة", Choice.EXCLUSIVE, arabicChoices, null);
				nextCommand = new Command("التالى", Command.OK, 1);
			previousCommand = new Command("السابق", Command.CANCEL, 1);
			backCommand = new Command("رجوع", Command.CANCEL, 1);
			submitCommand = new Command("ارسال", Command.OK, 1);

			// Every page opens with the last choice (index 3) preselected, even when the page was
			// answered before.
			answerChoice.setSelectedIndex(3, true);

			// The final page shows the question as plain text plus a 50-character text field
			// instead of the rating choice.
			if (questionNumber == arabicQuestions.length) {
				this.append(arabicQuestions[questionNumber - 1]);
				problemField = new TextField("", "", 50, TextField.ANY);
				this.append(problemField);
			} else {
				this.append(questionItem);
				this.append(answerChoice);
			}
			// The first page offers Next and Back, the last offers Previous and Submit, and the
			// pages in between offer Next and Previous.
			if (questionNumber == 1) {
				addCommand(nextCommand);
				addCommand(backCommand);
			} else if (questionNumber == arabicQuestions.length) {
				addCommand(previousCommand);
				addCommand(submitCommand);
			} else {
				addCommand(nextCommand);
				addCommand(previousCommand);
			}
			this.setCommandListener(this);
			// End the set commands
			// /////////////// End Arabic Code /////////////
			return;
		}
		// English branch, built the same way as the Arabic branch above.
		questionItem = new StringItem("Question No." + questionNumber + "",
				englishQuestions[questionNumber-1]);
		answerChoice = new ChoiceGroup("Select an Answer", Choice.EXCLUSIVE,
				englishChoices, null);
		nextCommand = new Command("Next", Command.OK, 1);
		previousCommand = new Command("Previous", Command.CANCEL, 1);
		backCommand = new Command("Back", Command.CANCEL, 1);
		submitCommand = new Command("Submit", Command.OK, 1);
		answerChoice.setSelectedIndex(3, true);
		if (questionNumber == englishQuestions.length) {
			this.append(englishQuestions[questionNumber - 1]);
			problemField = new TextField("", "", 50, TextField.ANY);
			this.append(problemField);
		} else {
			this.append(questionItem);
			this.append(answerChoice);
		}
		if (questionNumber == 1) {
			addCommand(nextCommand);
			addCommand(backCommand);
		} else if (questionNumber == englishQuestions.length) {
			addCommand(previousCommand);
			addCommand(submitCommand);
		} else {
			addCommand(nextCommand);
			addCommand(previousCommand);
		}
		this.setCommandListener(this);
		// End the set commands
	}

	/**
	 * Handles the navigation between the questions and the submission of the
	 * collected answers.
	 */
	public final void commandAction(Command c, Displayable d) {
		// Back is only added on the first page and leaves the form for backScreen without changing
		// any answers.
		if (c == backCommand) {
			Quran.instance.display.setCurrent(backScreen);
			return;
		}
		if (c == nextCommand) {
			// Stores the current selection before the page number moves, so answers[i] belongs to
			// page i+1.
			answers[questionNumber - 1] = answerChoice.getSelectedIndex();
			// The page count is taken from the Arabic array in both languages; both arrays have
			// the same length.
			if (questionNumber < arabicQuestions.length) {
				questionNumber++;
			}
			// Removes the old page's commands first, because showQuestion creates new Command
			// objects and only adds them.
			clearCommands();
			showQuestion();
			return;
		}
		if (c == previousCommand) {
			if (questionNumber > 1) {
				questionNumber -= 1;
			}
			clearCommands();
			showQuestion();
			return;
		}
		if (c == submitCommand) {
			// Clearing the lock here makes further Submit presses do nothing until run or the
			// invalid-data path sets it back.
			if (Quran.instance.pressLock) {
				Quran.instance.pressLock = false;
			// The free text is accepted only if it contains none of : , ; & \ /; otherwise an
			// invalid-data alert is shown and the form stays open.
			if (problemField.getString().indexOf(":") == -1
						&& problemField.getString().indexOf(",") == -1
						&& problemField.getString().indexOf(";") == -1
						&& problemField.getString().indexOf("&") == -1
						&& problemField.getString().indexOf("\\") == -1
						&& problemField.getString().indexOf("/") == -1) {

					// Maps choice index 0 to 3 onto the short codes sent to the server.
					String[] translator = { "P", "G", "V.G", "EX" };

					// Sets the last slot to one above the last page's hidden choice index, but the
					// loop below stops before the last slot, so that value is not sent.
					answers[questionNumber - 1] = answerChoice
							.getSelectedIndex() + 1;
					// For example, answers {3,1,0,2,...} gives "EX-G-P-V.G-", and the trailing "-"
					// is then cut off to give "EX-G-P-V.G".
					for (int i = 0; i < answers.length - 1; i++) {
						answerString = answerString + translator[answers[i]]
								+ "-";
					}
					System.out.println("submit : " + answerString);
					answerString = answerString.substring(0, answerString
							.length() - 1);
					// The answers, model and language go into the query string directly. The user
					// info has its spaces turned into "_", and the free text is first turned into
					// character codes (encodeChars) and then has its spaces turned into "_".
					url = "http://www.feedback.example/backend/RPKG10/FeedS40.php?lang="
							+ LanguageStore.language
							+ "&pid="
							+ "2"
							+ "&resid="
							+ "1"
							+ "&platid="
							+ "1"
							+ "&manid="
							+ "3"
							+ "&model="
							+ model
							+ "&firm="
							+ "0"
							+ "&shop="
							+ "1"
							+ "&answer="
							+ answerString
							+ "&v="
							+ "4.00"
							+ "&form="
							+ "F"
							+ "&info="
							+ encodeSpaces(info)
							+ "&problem="
							+ encodeSpaces(encodeChars(problemField.getString()));
					System.out.println("URL : " + url);
					answerString = "";
					response = new StringBuffer("");
					// Runs the network request off the command-handling thread; run then takes
					// over the display.
					new Thread(this).start();

					return;
				}
				Alert invalidAlert;
				if (LanguageStore.language == LanguageStore.ARABIC) {
					invalidAlert = new Alert(
							"\u0628\u064A\u0627\u0646\u0627\u062a \u062e\u0627\u0637\u0626\u0629",
							"\u0645\u0646 \u0641\u0636\u0644\u0643 \u0627\u062f\u062e\u0644 \u0627\u0644\u0628\u064A\u0627\u0646\u0627\u062A \u0627\u0644\u0635\u062D\u064A\u062D\u0629",
							null, AlertType.ERROR);
				} else {
					invalidAlert = new Alert("Invalid Data",
							"Please write the correct Data", null,
							AlertType.ERROR);
				}
				// The alert lasts two seconds and then returns to this form; the lock is set back
				// so that Submit works again.
				invalidAlert.setTimeout(2000);
				Quran.instance.display.setCurrent(invalidAlert, this);
				Quran.instance.pressLock = true;
			}
		}
		
	}

	/**
	 * Replaces every character with its numeric code, the codes separated by
	 * "x".
	 */
	private static String encodeChars(String input) {
		// For example, "Hi" gives "72x105"; an empty input gives an empty string, because the
		// trailing "x" is only cut when something was appended.
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			ret.append((int) input.charAt(i) + "x");
		}
		String result = ret.toString();
		if (result.length() != 0) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Runs on the thread started by Submit and expects url and response to be set already. It
	 * always leaves the display on an alert before it returns normally.
	 */
	public final void run() {
		Alert waitAlert;
		if (LanguageStore.language == LanguageStore.ARABIC) {
			waitAlert = new Alert(
					"\u0645\u0646 \u0641\u0636\u0644\u0643 \u0627\u0646\u062A\u0638\u0631");
			Gauge g = new Gauge(null, false, Gauge.INDEFINITE,
					Gauge.CONTINUOUS_RUNNING);
			g.setLayout(Gauge.LAYOUT_DEFAULT);
			waitAlert.setIndicator(g);
			waitAlert.setString("\u0627\u062A\u0635\u0627\u0644...");
			// The wait alert never times out; it stays until the upload finishes or its cancel
			// command is used.
			waitAlert.setTimeout(Alert.FOREVER);
			cancelCommand = new Command(Quran.instance.language.getString(36),
					Command.CANCEL, 1);
			waitAlert.addCommand(cancelCommand);
			// The cancel command is handled by a separate listener object that is given this form.
			waitAlert.setCommandListener(new ConnectionCancelListener(this));
			Quran.instance.display.setCurrent(waitAlert);
		} else {
			waitAlert = new Alert("Please Wait");
			Gauge g = new Gauge(null, false, Gauge.INDEFINITE,
					Gauge.CONTINUOUS_RUNNING);
			g.setLayout(Gauge.LAYOUT_DEFAULT);
			waitAlert.setIndicator(g);
			waitAlert.setString("Connecting...");
			waitAlert.setTimeout(Alert.FOREVER);
			cancelCommand = new Command(Quran.instance.language.getString(36),
					Command.CANCEL, 1);
			waitAlert.addCommand(cancelCommand);
			waitAlert.setCommandListener(new ConnectionCancelListener(this));
			Quran.instance.display.setCurrent(waitAlert);
		}
		try {
			System.out.println("pollingForm: " + url);
			// Reads until end of stream, one value at a time, casting each to a char, so the reply
			// is only searched for plain ASCII markers.
			this.connection = (HttpConnection) Connector.open(this.url);
			this.inputStream = this.connection.openInputStream();
			int ch = this.inputStream.read();
			while (ch != -1) {
				this.response.append((char) ch);
				ch = this.inputStream.read();
			}
		} catch (IOException ioe) {
			// On a network failure, the form is shown for a second and then an error alert is
			// shown that returns to parentScreen.
			if (LanguageStore.language == LanguageStore.ARABIC) {
				try {
					Quran.instance.display.setCurrent(this);
					Thread.sleep(1000);
					Alert error = new Alert("\u062E\u0637\u0623",
							"\u062A\u0639\u062B\u0631 \u0627\u0644\u0627\u0631\u0633\u0627\u0644",
							null, AlertType.ERROR);
					error.setTimeout(2000);
					Quran.instance.display.setCurrent(error, this.parentScreen);
				} catch (InterruptedException e) {

				}

			} else {
				try {
					Quran.instance.display.setCurrent(this);
					Thread.sleep(1000);
					Alert error = new Alert("ERROR", "FeedBack Failed", null,
							AlertType.ERROR);
					error.setTimeout(2000);
					Quran.instance.display.setCurrent(error, this.parentScreen);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The finally block below still runs after this return and closes the connection.
			Quran.instance.pressLock = true;
			return;
		} catch (SecurityException se) {
			try {
				Quran.instance.display.setCurrent(this);
				Thread.sleep(1000);
				Quran.instance.showErrorAlert();
			} catch (InterruptedException ie) {
			}
			Quran.instance.pressLock = true;
			return;
		} finally {

			// Runs on every path out of the try, including the early returns in the catch blocks.
			// It closes the connection and stream and clears both fields.
			try {
				if (this.connection != null) {
					this.connection.close();
				}
				if (this.inputStream != null) {
					this.inputStream.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			this.connection = null;
			this.inputStream = null;
			System.gc();
		}

		// "success" is checked first, so a reply containing both markers counts as a success.
		if (this.response.toString().indexOf("success") != -1) {
			if (LanguageStore.language == LanguageStore.ARABIC) {

				try {
					Quran.instance.display.setCurrent(this);
					Thread.sleep(1000);
					Alert confirmation = new Alert("\u062A\u0623\u0643\u064A\u062F",
							"\u062A\u0645 \u0627\u0644\u0627\u0631\u0633\u0627\u0644 \u0628\u0646\u062C\u0627\u062D",
							null, AlertType.CONFIRMATION);
					confirmation.setTimeout(2000);
					Quran.instance.display.setCurrent(confirmation, this.parentScreen);

				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			} else {
				try {
					Quran.instance.display.setCurrent(this);
					Thread.sleep(1000);
					Alert confirmation = new Alert("Confirmation",
							"FeedBack Success", null,
							AlertType.CONFIRMATION);
					confirmation.setTimeout(2000);
					Quran.instance.display.setCurrent(confirmation, this.parentScreen);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
			// Marks the feedback as sent, after the confirmation has been shown.
			setFeedbackDisabled();
			Quran.instance.pressLock = true;
			return;
		}

		// The server's report of an earlier submission also marks the feedback as sent, so both
		// outcomes leave the store in place.
		if (this.response.toString().indexOf("sent before") != -1) {
			if (LanguageStore.language == LanguageStore.ARABIC) {
				try {
					Quran.instance.display.setCurrent(this);
					Thread.sleep(1000);
					Alert error = new Alert("\u062E\u0637\u0623",
							"\u062A\u0645 \u0627\u0644\u0627\u0631\u0633\u0627\u0644 \u0645\u0646 \u0642\u0628\u0644",
							null, AlertType.ERROR);
					error.setTimeout(2000);
					Quran.instance.display.setCurrent(error, this.parentScreen);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}

			} else {
				try {
					Quran.instance.display.setCurrent(this);
					Thread.sleep(1000);
					Alert error = new Alert("ERROR", "FeedBack Sent Before",
							null, AlertType.ERROR);
					error.setTimeout(2000);
					Quran.instance.display.setCurrent(error, this.parentScreen);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
			setFeedbackDisabled();
			Quran.instance.pressLock = true;
			return;
		} else {
			// Any other reply ends with an error alert that returns to this form rather than to
			// parentScreen, so the user can press Submit again.
			if (LanguageStore.language == LanguageStore.ARABIC) {
				try {
					Quran.instance.display.setCurrent(this);
					Thread.sleep(1000);
					Alert error = new Alert(
							"\u062E\u0637\u0623",
							"\u062A\u0639\u062B\u0631 \u0627\u0644\u0627\u0631\u0633\u0627\u0644 \u0645\u0646 \u0641\u0636\u0644\u0643 \u0623\u0639\u062F \u0627\u0644\u0645\u062D\u0627\u0648\u0644\u0629",
							null, AlertType.ERROR);
					error.setTimeout(2000);
					Quran.instance.display.setCurrent(error, this);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}

			} else {
				try {
					Quran.instance.display.setCurrent(this);
					Thread.sleep(1000);
					Alert error = new Alert("ERROR",
							"FeedBack Failed , Try Again Later", null,
							AlertType.ERROR);
					error.setTimeout(2000);
					Quran.instance.display.setCurrent(error, this);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
			Quran.instance.pressLock = true;
			return;
		}
	}

    // Creating this record store marks the feedback as already sent
    private static void setFeedbackDisabled() {
        try {
            // Opening with create set to true makes the store if it is missing; it stays empty,
            // because its presence alone is the mark.
            RecordStore store = RecordStore.openRecordStore("FeedBackDisable", true);
            store.closeRecordStore();
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces each space with "_" and copies every other character unchanged; for example, "a b"
     * gives "a_b".
     */
    private static String encodeSpaces(String input) {
        String retString = "";
        for (int i = 0; i < input.length(); ++i) {
            if (input.charAt(i) == ' ') {
                retString = retString + "_";
                continue;
            }
            retString = retString + input.charAt(i) + "";
        }
        return retString;
    }

    /**
     * Removes all four navigation commands, whichever of them the current page added.
     */
    private void clearCommands() {
        this.removeCommand(this.nextCommand);
        this.removeCommand(this.previousCommand);
        this.removeCommand(this.backCommand);
        this.removeCommand(this.submitCommand);
    }

    /**
     * These static accessors give code outside the class read and write access to the private
     * cancel command, connection and parent screen.
     */
    static Command getCancelCommand(FeedbackForm feedbackForm) {
        return feedbackForm.cancelCommand;
    }

    static HttpConnection getConnection(FeedbackForm feedbackForm) {
        return feedbackForm.connection;
    }

    static void setConnection(FeedbackForm feedbackForm, HttpConnection connection) {
        feedbackForm.connection = connection;
    }

    static Displayable getParentScreen(FeedbackForm feedbackForm) {
        return feedbackForm.parentScreen;
    }

    
}
