import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ConfirmationAlert extends Alert implements CommandListener {
   /**
    * The commands are static, so every instance shares the same two objects and the identity
    * checks below still match.
    */
   private static Command cancelCommand = new Command( "Cancel", Command.CANCEL, 1);
   private static Command okCommand = new Command( "OK", Command.OK, 0);

   private Outliner outliner = null;
 
    /**
     * Creates an alert.
     */
    ConfirmationAlert (Outliner parentOutliner) {
	super( "Confirmation", "Are you sure?", null, AlertType.WARNING );
        outliner = parentOutliner;

	addCommand( okCommand );
	addCommand( cancelCommand );
        setCommandListener( this ); 
    }


    /**
     * handles commands from the user
     */
    public final void commandAction (Command c, Displayable d) {
        if( c == okCommand ) {
            outliner.deleteConfirmed = true;
        }
        if( c == cancelCommand ) {
            outliner.deleteConfirmed = false;
        }
        // Runs for every command, so deleteConfirmed must be set before it. That flag is the only
        // difference between the two answers.
        outliner.deleteSelectedNode();
    }
}
