/*
 * Edits a node's text in a text box and acts on the chosen command; when not in file view, the
 * text is a record store name instead. In file view, OK writes the text back into the node's
 * record; otherwise OK tries to create a record store under that name. Split turns marked-up text
 * into child records. The two Go To commands link a childless node to another through a negative
 * child count. Every path works through shared state on the Outliner: selectedIndex, childRecords,
 * nodeStore, pendingText and goToStartRecord.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// Note editing screen
final class NoteEditor extends TextBox implements CommandListener {
    /**
     * OK is the one command offered in both views; the other four are added only in file view.
     */
    private static Command okCommand = new Command( "OK", Command.BACK, 1 );
    final static Command cancelCommand = new Command( "Cancel", Command.SCREEN, 2); 
    final static Command splitCommand = new Command( "Split", Command.SCREEN, 2);
    final static Command goToStartCommand = new Command( "Go To - Start", Command.SCREEN, 2); 
    final static Command goToDestinationCommand = new Command( "Go To - Destination", Command.SCREEN, 2); 
    private Outliner outliner = null;
    /**
     * Scratch record reused by each command; parse overwrites its fields before they are read.
     */
    private NodeData nodeData = new NodeData();

    /**
     * Creates a text editing screen (TextBox).
     */
    public NoteEditor (Outliner parentOutliner, String name ) {
        // Text is limited to 10000 characters, with any input allowed.
        super( "Note", name, 10000, TextField.ANY );
        outliner = parentOutliner;

        addCommand (okCommand );

        if( outliner.inFileView ) {
                addCommand( cancelCommand );
                addCommand( splitCommand );
                addCommand( goToStartCommand );
                addCommand( goToDestinationCommand );
        }

        setCommandListener(this); 

        // Applies only to unregistered copies at the node limit: the commands stay, but the text
        // cannot be changed before they are pressed.
        if( outliner.unregistered && outliner.isNodeLimitReached() ) {
            // prevent editing contents
            setConstraints( this.getConstraints() | TextField.UNEDITABLE );
        }

    }

    /**
     * handles commands from the user
     */
    public final void commandAction (Command c, Displayable d) 
    {
        // Cancel leaves the stored record untouched and only redraws the label, so edits in the
        // box are dropped.
        if (c == cancelCommand) {
            outliner.refreshNodeLabel();
            return;
        }

        if ( c == okCommand ) {
            if( outliner.inFileView ) {
                // childRecords maps the selected list position to the record ID in nodeStore.
                int index = outliner.childRecords[outliner.selectedIndex];
                //将index指向的节点处的数据取出
                //node_index - child - text
                nodeData.parse( outliner.nodeStore.readRecord(index) );
                nodeData.text = getString();//得到text是返回当前文本
                outliner.pendingText = nodeData.text;
                // Title and child count are written back as they were read, so only the text
                // changes.
                outliner.nodeStore.writeRecord( index, nodeData.serialize() );
                outliner.refreshNodeLabel();
            } else {
                // Outside file view the typed text is taken as a record store name.
                outliner.pendingText = getString();
                 
                if( outliner.nodeStore.openOrCreate( outliner.pendingText ) == false ) {// store already existed
                    // pendingText stays non-empty only when a new store was just created.
                    outliner.pendingText = "";
                }

                outliner.refreshNodeLabel();
            }
            return;
        }
        
        if( c == goToStartCommand ) {
                int index = outliner.childRecords[outliner.selectedIndex];
                nodeData.parse( outliner.nodeStore.readRecord(index) );
                Alert alert = new Alert( "Go to", null, null, AlertType.INFO );

                // A child count below one covers both leaf nodes (zero) and nodes already holding
                // a jump (negative), so either can become a start point.
                if( nodeData.childCount < 1 ) {
                        alert.setString( "This node will be starting point for jump to another node. You should go immediately to the destination node, open it and choose Go to - destination. " );
                        // goToStartRecord keeps the start record ID until a destination is chosen; -1
                        // means none has been chosen.
                        outliner.goToStartRecord = outliner.childRecords[outliner.selectedIndex];//将index指向当前节点
                } else {
                        alert.setString( "Only nodes without children can be starting point for jump to another node. Read Help for more information about GO TO command." );
                }

                // FOREVER keeps the alert up until the user dismisses it.
                alert.setTimeout( Alert.FOREVER ); 
                outliner.display.setCurrent( alert );
                return;
        }

        if( c == goToDestinationCommand ) {
                Alert alert = new Alert( "Go to", null, null, AlertType.INFO );
                
                if( outliner.goToStartRecord == -1 ){
                        alert.setString( "You should choose some node as starting point first. Read Help for more information about Go To command." );
                } else {
                        // The start node is re-read and checked again, so a start that has since
                        // gained children is refused.
                        nodeData.parse( outliner.nodeStore.readRecord(outliner.goToStartRecord) );

                        if( nodeData.childCount > 0 ) {
                                alert.setString( "The starting point node has already children. You should choose another node as starting point first. Read Help for more information about GO TO command." );
                        } else {
                                alert.setString( "This node become destination of jump from node you chose as starting point before." );
                                // a negative child count marks a jump to the given record
                                nodeData.childCount = -1 * outliner.childRecords[outliner.selectedIndex];
                                // Example: destination record ID 7 gives child count -7, and the
                                // start record is saved as title,-7,text. Only the start record is
                                // rewritten; the destination is left unchanged.
                                outliner.nodeStore.writeRecord( outliner.goToStartRecord, nodeData.serialize() );
                        }
                }
               
                alert.setTimeout( Alert.FOREVER );
                outliner.display.setCurrent( alert );
                return;
        }

        if (c == splitCommand) {
            // Guards the split even though the command is only added in file view.
            if( !outliner.inFileView ) {
                return;
            }

            int index = outliner.childRecords[outliner.selectedIndex];
            
            nodeData.parse( outliner.nodeStore.readRecord(index) );
            outliner.pendingText = getString();

            int i1 = -1;
            // The marker <c> separates child texts; with no marker the method returns before
            // anything is saved.
            int i2 = outliner.pendingText.indexOf( "<c>" );

            if( i2 == -1 ) {
                return;
            }
            
            // Text before the first marker stays in the parent.
            nodeData.text = outliner.pendingText.substring( 0, i2 );

            i1 = i2;
            i2 = outliner.pendingText.indexOf( "<c>", i1 + 1 );
            
            while( i2 != -1 ) {
                // Each child is titled parent title, a dot and the running child count, with count
                // 0 and the text between two markers. Searching from i1 + 1 skips the marker just
                // found.
                outliner.nodeStore.addRecord( nodeData.title + "." + nodeData.childCount + ",0," + outliner.pendingText.substring( i1 + 3, i2 ) );
                nodeData.childCount++;
                i1 = i2;
                i2 = outliner.pendingText.indexOf( "<c>", i1 + 1 );
            }

            // The last child takes everything after the final marker. Example: title 1, count 0,
            // text A<c>B<c>C adds records 1.0,0,B and 1.1,0,C and leaves the parent with text A
            // and count 2.
            outliner.nodeStore.addRecord( nodeData.title + "." + nodeData.childCount + ",0," + outliner.pendingText.substring( i1 + 3 ) );
            
            nodeData.childCount++;

            // The parent is rewritten only after all children are added, with its shortened text
            // and new count.
            outliner.nodeStore.writeRecord( index, nodeData.serialize() );
            outliner.refreshNodeLabel();
        }
    }
}
