/*
 * Collects a name, an e-mail address and a problem text on a form, checks them, and sends them as
 * an HTTP request on a background thread. commandAction validates the fields, encodes them into
 * url and creates a fresh response buffer, then starts run. run shows a waiting alert, reads the
 * whole reply into response and shows a success or failure alert. The shared pressLock flag on
 * Quran.instance blocks a second submit until run or a failed check sets it back to true. Static
 * helpers expose the cancel command, the connection and the return screen to code in this package.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import main.LanguageStore;
import main.Quran;

public final class SupportForm extends Form implements Runnable, CommandListener {
    
    private TextField nameField;
    private TextField emailField;
    private TextField problemField;
    private Command submitCommand;
    private Command backCommand;
    
    /**
     * Labels and titles exist in both languages; the language chosen at construction fixes them
     * for the form's life.
     */
    private String[] arabicLabels = { 
            "الإسم:", 
            "البريد الالكترونى:",
            "وصف المشكلة:" };
  
    private String[] englishLabels = {
            "Name:",
            "E-mail:",
            "Problem Description:" };
    
    private String arabicTitle = "الدعم";
    private String englishTitle = "Support";
    
    /**
     * Filled by run one char per byte read, and created anew in commandAction before each request,
     * so run depends on commandAction running first.
     */
    private StringBuffer response;
    /**
     * Kept in fields rather than locals so the static helpers can reach or clear the open
     * connection while a request runs.
     */
    private HttpConnection connection = null;
    private InputStream inputStream = null;   
    private String url, info;
    /**
     * Device model text, derived once in the constructor and sent as the model parameter.
     */
    private String platform;
    
    private Displayable returnScreen;
    private Command cancelCommand;
    
    /**
     * The constructor for the SupportForm. It calls the super method
     * passing it the parameter "Support" and sets the return 
     * screen, creates the fields and add them to the form, and 
     * adds the submit and back command.
     */
    public SupportForm(Displayable returnScreen) {
        
        super("Support");
       
        // The platform text is trimmed to a short model name: only what follows the vendor name it
        // searches for is kept, then the text is cut at the first '/', one '_' is removed and it
        // is cut at the first '-'. For example, "A_B-1/2.0" gives "A_B-1", then "AB-1", then "AB".
        String model = System.getProperty("microedition.platform");
            if(model.indexOf("Nokia")!=-1) {
                model = model.substring(model.indexOf("Nokia") +5);
            }
            if(model.indexOf("/")!=-1) {
                model = model.substring(0, model.indexOf("/"));
            }
            if(model.indexOf("_")!=-1) {
                model = model.substring(0, model.indexOf("_")) + model.substring(model.indexOf("_") +1);
            }
            if(model.indexOf("-")!=-1) {
                model = model.substring(0, model.indexOf("-"));
            }
        platform = model;
        
        this.returnScreen = returnScreen;
        
        // The Arabic and English branches build the same three fields and commands and differ only
        // in text; the fields hold at most 20, 30 and 150 characters.
        if (LanguageStore.language == LanguageStore.ARABIC) {
            this.setTitle(arabicTitle);
            
            nameField = new TextField(arabicLabels[0], 
                    "", 20, TextField.ANY);
      
            emailField = new TextField(arabicLabels[1], 
                    "", 30, TextField.EMAILADDR );
            
            problemField = new TextField(arabicLabels[2], 
                    "", 150, TextField.ANY);
            
            submitCommand = new Command("ارسال", Command.OK, 0);     
            backCommand = new Command("رجوع", Command.BACK, 1); 
        } else {
            this.setTitle(englishTitle);
        
            nameField = new TextField(englishLabels[0], 
                    "", 20, TextField.ANY);
      
            emailField = new TextField(englishLabels[1], 
                    "", 30, TextField.EMAILADDR );

            problemField = new TextField(englishLabels[2], 
                    "", 150, TextField.ANY);
            
            submitCommand = new Command("Submit", Command.OK, 0);        
            backCommand = new Command("Back", Command.BACK, 1);
        }

        this.append(nameField);
        this.append(emailField);
        this.append(problemField);
        
        this.addCommand(submitCommand);
        this.addCommand(backCommand);
        // The form handles its own commands, so both submit and back arrive in commandAction.
        this.setCommandListener(this);
        
        // Set to true here so the first submit is accepted.
        Quran.instance.pressLock = true; 
    }
    
    /**
     * Replaces every character by its numeric code, separated by "x".
     */
    private static String encodeCodes (String _data) {
        String res = "";
        
        //loop through data string
        StringBuffer sb = new StringBuffer();
        for (int i=0; i < _data.length(); i++){
            sb.append((int) _data.charAt(i)).append("x");
        }
        res= sb.toString();
        
        if (res.length() != 0)
            res = res.substring(0, res.length() - 1);
        
        return (res);
        
    }
    
    /**
     * Replaces each space with '_' and keeps every other character, so "a b" becomes "a_b".
     */
    private static String encodeSpaces (String _data) {
        String result = "";
        for (int i = 0; i < _data.length() ; i++) {
            if(_data.charAt(i) == ' ') {
                result += '_'+"";
            } else {
                result +=_data.charAt(i)+"";
            }
            
        }
        return result;
        
    }
    
    public void run() {
        
        Alert waitAlert;
        // Both branches build the same endless waiting alert with a cancel command; only the text
        // and the listener class depend on the language.
        if (LanguageStore.language == LanguageStore.ARABIC) {
            //create a progress indicator
            waitAlert = new Alert("من فضلك انتظر");
                
            //create gauge indicator
            Gauge queryingGauge = new Gauge(null, false, Gauge.INDEFINITE, 
                   Gauge.CONTINUOUS_RUNNING);
            queryingGauge.setLayout(ImageItem.LAYOUT_DEFAULT);
            
            waitAlert.setIndicator(queryingGauge);   
            waitAlert.setString("اتصال...");
            // Alert.FOREVER keeps the alert up until run replaces it with a result alert.
            waitAlert.setTimeout(Alert.FOREVER);
                    
            //add cancel command to waiting alert
            this.cancelCommand = new Command(Quran.instance.language.getString(36),Command.CANCEL,1);
            waitAlert.addCommand(cancelCommand);
            waitAlert.setCommandListener(new SupportListenerAr(this));
                  
            //display the waiting alert
            Quran.instance.display.setCurrent(waitAlert);
        } else {
            //create a progress indicator
            waitAlert = new Alert("Please wait");
                
            //create gauge indicator
            Gauge queryingGauge = new Gauge(null, false, Gauge.INDEFINITE, 
                   Gauge.CONTINUOUS_RUNNING);
            queryingGauge.setLayout(ImageItem.LAYOUT_DEFAULT);
            
            waitAlert.setIndicator(queryingGauge);   
            waitAlert.setString("Connecting...");
            waitAlert.setTimeout(Alert.FOREVER);
                    
            //add cancel command to waiting alert
            this.cancelCommand = new Command(Quran.instance.language.getString(36),Command.CANCEL,1);
            waitAlert.addCommand(cancelCommand);
            waitAlert.setCommandListener(new SupportListenerEn(this));
                    
            //display the waiting alert
            Quran.instance.display.setCurrent(waitAlert);
        }
        
        try {

            System.out.println("Support Form:  " + url);
            // url must already have been built by commandAction. The reply is read to the end of
            // the stream, and each byte becomes one char.
            connection = (HttpConnection) Connector.open(url);
            
            inputStream = connection.openInputStream();

            int ch = inputStream.read();
            
            while(ch != -1) {
                response.append((char)ch);
                ch = inputStream.read();
            }
            
        } catch (IOException e) {
            // An I/O failure switches back to the form, waits one second, then shows a two-second
            // error alert that leads to returnScreen.
            if (LanguageStore.language == LanguageStore.ARABIC) {
                e.printStackTrace();
                Quran.instance.display.setCurrent(this);
                try{
                Thread.sleep(1000);
                }
                catch(InterruptedException ie){}
                Alert error =  new Alert("خطأ", "تعثر الارسال", 
                    null, AlertType.ERROR);
                error.setTimeout(2000);
                Quran.instance.display.setCurrent(error, returnScreen);
            } else {
                Quran.instance.display.setCurrent(this);
                try{
                Thread.sleep(1000);
                }
                catch(InterruptedException ie){}
                Alert error =  new Alert("ERROR", "Sending Failed", 
                    null, AlertType.ERROR);
                error.setTimeout(2000);
                Quran.instance.display.setCurrent(error, returnScreen); 
            }
            
            // pressLock is set back to true on every exit path of run so the next submit is
            // accepted.
            Quran.instance.pressLock = true;
            return;
        } catch(SecurityException se) {
            // A refused network permission shows the app's general error alert instead of the
            // send-failure one.
            Quran.instance.display.setCurrent(this);
            try{
                Thread.sleep(1000);
            }catch(InterruptedException ie){}
            Quran.instance.showErrorAlert();
            Quran.instance.pressLock = true;
            return;
        } finally {
            // Runs on success and failure alike: closes the connection, then the stream, and nulls
            // both fields.
            try {
                if( connection!=null ) connection.close();
                if( inputStream!=null ) inputStream.close();
                connection = null;
                inputStream = null;
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // Any reply containing "success" counts as sent and returns to returnScreen after the
        // confirmation; any other reply leaves the user on this form to try again.
        if(response.toString().indexOf("success")!=-1)  {
            if (LanguageStore.language == LanguageStore.ARABIC) {
                Quran.instance.display.setCurrent(this);
                try{
                Thread.sleep(1000);
            }
            catch(InterruptedException ie){}
            Alert success =  new Alert("تأكيد", "تم الارسال بنجاح", null, 
               AlertType.CONFIRMATION);
            success.setTimeout(2000);
            Quran.instance.display.setCurrent(success, returnScreen);
            } else {
                Quran.instance.display.setCurrent(this);
            try{
                Thread.sleep(1000);
            }
            catch(InterruptedException ie){}
            Alert success =  new Alert("Confirmation", "Sending Success", null, 
               AlertType.CONFIRMATION);
            success.setTimeout(2000);
            Quran.instance.display.setCurrent(success, returnScreen); 
            }
            Quran.instance.pressLock = true;
            return;
        } else {
            if (LanguageStore.language == LanguageStore.ARABIC) {
            Quran.instance.display.setCurrent(this);
            try{
                Thread.sleep(1000);
            }
            catch(InterruptedException ie){}
            Alert error =  new Alert("خطأ", "تعثر الارسال من فضلك أعد المحاولة", 
                null, AlertType.ERROR);
            error.setTimeout(2000);
            Quran.instance.display.setCurrent(error, this);
            } else {
                Quran.instance.display.setCurrent(this);
                try{
                Thread.sleep(1000);
            }
            catch(InterruptedException ie){}
            Alert error =  new Alert("ERROR", "Sending Failed , Try Again Later", 
                null, AlertType.ERROR);
            error.setTimeout(2000);
            Quran.instance.display.setCurrent(error, this); 
            } 
            Quran.instance.pressLock = true;
            return;
        }
    }
    
    /**
     * This method is called if a command is pressed.
     */
    public void commandAction(Command command, Displayable disp) {
 
        if (command == submitCommand) {
            
            // A submit while pressLock is false, as during a running request, is ignored.
            if (Quran.instance.pressLock) {
                Quran.instance.pressLock = false;
                // A submit is rejected when any field is empty or contains ':', ',', ';', '&',
                // '\\' or '~', or when the e-mail lacks '@' or contains '`'. Rejecting ',' keeps
                // the comma free as the name and e-mail separator in info.
                if ((nameField.getString().indexOf(":")!=-1) || (problemField.getString().indexOf(":")!=-1) || 
                    (emailField.getString().indexOf(":")!=-1) || (nameField.getString().indexOf(",")!=-1) || 
                    (problemField.getString().indexOf(",")!=-1) || (emailField.getString().indexOf(",")!=-1) ||
                    (nameField.getString().indexOf(";")!=-1) || (problemField.getString().indexOf(";")!=-1) || 
                    (emailField.getString().indexOf(";")!=-1) || (nameField.getString().indexOf("&")!=-1) ||
                    (problemField.getString().indexOf("&")!=-1) || (emailField.getString().indexOf("&")!=-1) ||
                    (nameField.getString().indexOf("\\")!=-1) || (problemField.getString().indexOf("\\")!=-1) || 
                    (emailField.getString().indexOf("\\")!=-1) || (nameField.getString().length()==0) ||
                    (problemField.getString().length()==0) || (emailField.getString().length()==0) ||
                    ((emailField.getString().indexOf("@")==-1))||
                    (emailField.getString().indexOf("~")!=-1) ||
                    (nameField.getString().indexOf("~")!=-1) ||
                     (problemField.getString().indexOf("~")!=-1) ||
                     (emailField.getString().indexOf("`")!=-1) ||
                     problemField.getString().length() == 0
                    ) {
                    
                    Alert error;
                    if (LanguageStore.language == LanguageStore.ARABIC) {
                        error = new Alert("معلومات خاطئة", "من فضلك ادخل البيانات الصحيحة", null, AlertType.ERROR);
                    } else {
                        error = new Alert("Invalid Information", "Please write the correct information", null, AlertType.ERROR);
                    }
                    
                    error.setTimeout(2000);
                    Quran.instance.display.setCurrent(error, this);
                    // Set back to true so the user can correct the fields and submit again.
                    Quran.instance.pressLock = true;
                    return;
                } else {
                    
                    // info joins the encoded name and e-mail with a comma, so "Al" and "a@b"
                    // become "65x108,97x64x98".
                    info = "" + encodeCodes(nameField.getString()) 
                             + "," + encodeCodes(emailField.getString());

                    // The request is a GET whose query holds the language number, fixed id values,
                    // the device model, and the encoded info and problem text.
                    url = "http://www.feedback-server.example/backend/RPKG10/FeedS40.php?lang=" +LanguageStore.language+ "&pid=" + 2
                            + "&resid=" + 1 + "&platid=" + 1
                            + "&manid=" + 3 + "&model=" + platform 
                            + "&firm=" + 0 + "&shop=" + 1 
                            + "&v=" + "4.00" + "&form=" + "S" 
                            + "&info=" + encodeSpaces(info)
                            + "&problem=" + encodeSpaces(encodeCodes(problemField.getString())); 
                    
                    System.out.println("support url:  " + url);
                    System.out.println("URL : " + url); 
                    // A fresh buffer for each request keeps an earlier reply out of the success
                    // check.
                    response = new StringBuffer("");
                    //sends the request on a new thread
                    new Thread(this).start(); 
                }
            }
        } else if (command == backCommand) {
            // Back is not gated by pressLock and works even while a request runs.
            Quran.instance.display.setCurrent(returnScreen);
        } 
    }
    
    /**
     * These static accessors let code in this package read the cancel command, connection and
     * return screen of a given form.
     */
    static Command getCancelCommand(SupportForm supportForm) {
        return supportForm.cancelCommand;
    }
    
    static HttpConnection getConnection(SupportForm supportForm) {
        return supportForm.connection;
    }
    
    /**
     * Nulls the form's connection field without closing it and returns null; the connection
     * argument is not used.
     */
    static HttpConnection clearConnection(SupportForm supportForm, HttpConnection connection) {
        supportForm.connection=null;
        return null;
    }
    
    static Displayable getReturnScreen(SupportForm supportForm) {
        return supportForm.returnScreen;
    }
}
