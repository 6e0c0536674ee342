/*
 * Shows a registration form with two text fields and passes their contents to the Outliner,
 * calling saveState on either command.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class RegistrationForm extends Form implements CommandListener {
    private TextField userIdField = new TextField( "User ID", "", 100, TextField.ANY);
    private TextField regKeyField = new TextField( "Reg. key", "", 100, TextField.ANY);

    private Command cancelCommand = new Command( "Cancel", Command.CANCEL, 1);
    private Command okCommand = new Command( "OK", Command.OK, 0);

    private Outliner outliner;

    public RegistrationForm( Outliner parentOutliner ) {
	super( "Registration" ); 
        outliner = parentOutliner;
        append ("Unregistered version can create 3 files with max. 20 nodes each. Registration ($11.99) at" + "\n\nwww.outliner-shop.example\n\n");
	append( userIdField );
	append( regKeyField );
	append( "Thank you for registration, press OK and restart the application." );
	addCommand( cancelCommand );
	addCommand( okCommand );
	setCommandListener (this); 
    }

    public final void commandAction (Command c, Displayable d) {
	// Cancel clears pendingText before saving state, so the saved value is empty.
	if( c == cancelCommand ) {
            outliner.pendingText = "";
            outliner.saveState();
	}

	if( c == okCommand ) {
            // The User ID field goes into registrationKey and the Reg. key field into pendingText
            // before saveState is called.
            outliner.registrationKey = userIdField.getString();
            outliner.pendingText = regKeyField.getString();
            outliner.saveState();
	}
    }

}
