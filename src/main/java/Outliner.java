/*
 * Runs an outline editor as a MIDlet. A single List screen shows either the record stores, one per
 * outline file, or the children of one node in the open store, and commandAction dispatches the
 * menu and select actions. Each node is one record of the form title,childCount,text. The title is
 * a dotted path such as h.1.2 whose prefix is the parent's title, so parents and children are
 * found by scanning every record id and comparing title prefixes. childRecords maps list positions
 * to record ids and is rebuilt by showLevel after structural changes. Cut subtrees carry an x
 * prefix until pasted or cleared, and the ReDB store holds the registration key in record 1 and,
 * in record 2, the value read both as a code and as the import flag.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The methods share their state through fields: currentRecord and currentLevelKey describe the
 * level shown, while childRecords, lastChildIndex and selectedIndex describe its children.
 * nodeCursor is one scratch node that most methods overwrite, so a value read from it must be used
 * before the next loadNode or parse.
 */
public class Outliner extends MIDlet implements CommandListener {

private static final Command backCommand = new Command("Back",Command.ITEM,1);
private static final Command openCommand = new Command("Open",Command.BACK,1);    
private static final Command newCommand = new Command("New",Command.ITEM,2);
private static final Command cutCommand = new Command("Cut",Command.ITEM,3);
private static final Command copyCommand = new Command("Copy",Command.ITEM,3);
private static final Command pasteCommand = new Command("Paste",Command.ITEM,3);
private static final Command deleteCommand = new Command("Delete",Command.ITEM,3);
private static final Command pathCommand = new Command("Path",Command.ITEM,4);
private static final Command exitCommand = new Command("Exit",Command.EXIT,4);
private static final Command helpCommand = new Command("Help",Command.HELP,4);
private static final Command registerCommand = new Command("Registration",Command.HELP,4);
private static final Command importCommand = new Command("Import ON/OFF",Command.HELP,4);

/**
 * Holds one open store at a time; ReDB is opened and closed around each use, and importCommand is
 * only on the menu while the file list is shown, so toggling the flag never displaces an open
 * outline file.
 */
public RecordStoreDatabase nodeStore = new RecordStoreDatabase();
private NoteEditor noteForm = new NoteEditor(this,"");
/**
 * Shared scratch node: loadNode, showLevel and pasteNode all overwrite it, so its fields only hold
 * the last record parsed.
 */
private NodeData nodeCursor = new NodeData();
private ConfirmationAlert deleteForm = new ConfirmationAlert(this);

public Display display;
private List nodeList;
private Image iconParent; 
private Image iconLeaf;
private Image iconFile;
private Image iconPath;
private Image iconGoto;

public boolean unregistered = true;

// pasted record text, or the name of a new file                               
public String pendingText = new String();  
/**
 * -1 means no child is selected; commandAction overwrites it from the list before handling any
 * command.
 */
public int selectedIndex = -1;        // selected child

/**
 * The root of an opened file is record 1, because selecting a file calls showLevel(1, 0).
 */
private int currentRecord = 1;        // record of the level shown 
/**
 * Raw record text of the level shown; edits change childCount in this copy and then write it back
 * to currentRecord.
 */
private String currentLevelKey = "h,0, ";
/**
 * Highest filled slot in childRecords; -1 marks a level with no children, which most edit commands
 * test before indexing the array.
 */
private int lastChildIndex = -1;
/**
 * The record's own prefix tells the two cases apart: an x-prefixed record was cut, an h-prefixed
 * one was copied.
 */
private int cutRecord = 0;            // to be moved or cloned
/**
 * Slots are indexed by child number during the scan in showLevel, so only children numbered 0 to
 * 99 can appear; path view reuses the array as scratch.
 */
public int childRecords[] = new int[100];   // record ids of the children
public boolean inFileView = false;	  // true while a file is open, false in the file list 
/**
 * Set by the Path command; the next select restores the normal command set.
 */
private boolean pathMode = false;     // Toggles Path view    

public boolean deleteConfirmed = false;      // deletion is carried out only when set
public String registrationKey = new String();
public int goToStartRecord = -1;
private boolean started = false;      // set by the first startApp; later calls resume from a pause


// Loads the record into nodeCursor
private boolean loadNode(int row){
	// Callers that scan every record id use the returned flag to skip records for which parse
	// reports false.
	return nodeCursor.parse(nodeStore.readRecord(row));
}

private void saveNodeState(int row){
	nodeStore.writeRecord(row, nodeCursor.serialize());
}

/**
 * Example: "abc\ndef" gives "abc...", a 150-character line gives its first 100 characters plus
 * "...", and "short" is kept unchanged.
 */
private static String truncateLabel(String string){
	// List node labels are truncated to 100 characters
	// first line only or dots at end

	String text;
	// The newline only shortens the label when it falls within the first 101 characters; otherwise
	// the length rule below applies.
	if(( string.indexOf("\n")!= -1 ) && ( string.indexOf("\n") < 101 )){
	    text = string.substring(0,string.indexOf("\n"))+"...";
	}   else {
	    if(string.length() < 101) {text = string;}
        else {text = string.substring(0,100)+"...";}
    } 
	return text; 
}

/**
 * Makes record row the current level, fills childRecords with its direct children in child-number
 * order and appends one list entry per child, then selects index when it is in range. The list is
 * only appended to, so callers call deleteAll first.
 */
private void showLevel(int row, int index){

	int i, maxRecordId;
	String childrenId, temp;
	// Scans ids 1 to getRecordCount(); this class blanks records with an empty string instead of
	// removing them, so the count keeps pace with the highest id.
	maxRecordId = nodeStore.getRecordCount();

	// Reset childRecords list
	for(i=0; i<childRecords.length; i++) {childRecords[i]=0;}
	lastChildIndex = -1;
	selectedIndex = -1;

	// Make it the current level 
	currentRecord = row;
	currentLevelKey = nodeStore.readRecord(currentRecord);
	nodeCursor.parse(currentLevelKey);
	nodeList.setTitle(nodeCursor.text); 
	
	// Find Children of current level 
    childrenId = nodeCursor.title+".";
    for(i=1; i<=maxRecordId; i++) {
    	if (loadNode(i)) {
    		if (nodeCursor.title.startsWith(childrenId)){ 
    			// Only direct children, no deeper levels  					
    			temp = nodeCursor.title.substring(childrenId.length());
    			// Under h.1, a title h.1.3 leaves "3" and is taken, while h.1.3.2 leaves "3.2" and
    			// is skipped as a grandchild.
    			if ((temp.length() > 0) && (temp.indexOf(".") == -1)) {
    				int childNumber = Integer.parseInt(temp);
    				// The child number is used as the slot, so a number outside 0 to 99 is dropped
    				// and two records with the same number leave only the later id.
    				if ((childNumber >= 0) && (childNumber < childRecords.length)) {
    					childRecords[childNumber] = i;
    				}
				} 
			}
		}	
	}
	
	//Create list from childRecords         
	for(i=0; i<childRecords.length; i++) {
		if (childRecords[i] != 0){
			lastChildIndex++;
			if (lastChildIndex != i){
				// Plug holes 
				childRecords[lastChildIndex] = childRecords[i]; 
				childRecords[i] = 0;
			}   
			loadNode(childRecords[lastChildIndex]);

			// childCount chooses the icon; a negative count marks a goto node, whose target record
			// id is the count negated (see the select handling).
			if (nodeCursor.childCount > 0){
				nodeList.append(truncateLabel(nodeCursor.text),iconParent);
			}   else if (nodeCursor.childCount == 0){
				nodeList.append(truncateLabel(nodeCursor.text),iconLeaf);
		    }   else if (nodeCursor.childCount < 0){
                // Is Goto node             
			    nodeList.append(truncateLabel(nodeCursor.text),iconGoto);
		    }    
		}	
	}
	
	// An index past the last child leaves nothing selected.
	if (index > -1){
	    if (index <= lastChildIndex)  {
	    	selectedIndex = index;    	
	    	nodeList.setSelectedIndex(selectedIndex, true);
		} 
	}	
} 

/**
 * When the pending record is a copy without the x mark, it returns without resetting cutRecord, so
 * the copy stays pasteable. Otherwise every x-prefixed record in the store is blanked, discarding
 * all outstanding cut subtrees at once, and cutRecord becomes 0.
 */
private void clearCutNodes(){
	//Removes old copied or cutted nodes   
    
	if(cutRecord == 0) {
		return;
	}
	
	if(nodeStore.readRecord(cutRecord).startsWith("x") == false) {
			return;
	} 
	
	int i, maxRecordId;
	maxRecordId = nodeStore.getRecordCount();

	for(i=1; i<=maxRecordId; i++) {
		if(nodeStore.readRecord(i).startsWith("x")) {
			nodeStore.writeRecord(i, "");
		}		
	}
	cutRecord = 0; 
}
    
/**
 * Gives the pasted node a new child number under the current level, renumbering later siblings
 * when it goes in the middle, then retitles a cut subtree in place or adds retitled copies of a
 * copied one. It raises the parent's childCount and rebuilds the list.
 */
private void pasteNode(){
	// Gets the cutted or copied node and the new offspring and paste it to 
	// the current node

	String temp, childrenId, newChildrenId, lastChildrenId, freedId;
	int i, newChildNumber, maxRecordId;
	
	if (cutRecord == 0){
		return;
	}  	
	
	pendingText = nodeStore.readRecord(cutRecord);
	// An empty record means the cut or copied node was blanked since, for example by a delete.
	if(pendingText.equals("")) {
		return;
	}    
	
	// Cut records still carry the x mark, which tells this branch from the copy branch below.
	if(pendingText.startsWith("x") == true) {
		// Paste a cut node
		nodeCursor.parse(pendingText); 
		// This entry only shows at once; the list is cleared and rebuilt from the store at the end
		// of the branch.
		if (lastChildIndex == -1 || selectedIndex == lastChildIndex) {
			if (nodeCursor.childCount > 0){
				nodeList.append(truncateLabel(nodeCursor.text),iconParent);  
			} else if (nodeCursor.childCount == 0){
				nodeList.append(truncateLabel(nodeCursor.text),iconLeaf);
			} else if (nodeCursor.childCount < 0){
				nodeList.append(truncateLabel(nodeCursor.text),iconGoto);
			}
		}    
		else {
			if (nodeCursor.childCount > 0){
				nodeList.insert(selectedIndex+1,truncateLabel(nodeCursor.text),iconParent);
			} else if (nodeCursor.childCount == 0){
				nodeList.insert(selectedIndex+1,truncateLabel(nodeCursor.text),iconLeaf);
			} else if (nodeCursor.childCount < 0){
				nodeList.insert(selectedIndex+1,truncateLabel(nodeCursor.text),iconGoto);
			}
		} 	
		
		// The title includes the x mark, because the stored record begins with its title;
		// replacing this prefix below both renumbers the subtree and removes the mark.
		childrenId = nodeCursor.title; 
		newChildrenId = "";	
		
		// Node becomes the first child 
		if(lastChildIndex == -1) { 
			nodeCursor.parse(currentLevelKey);
            newChildrenId = nodeCursor.title+".0";
		}
		// Nodes becomes lastChild 
		if(lastChildIndex > -1  && selectedIndex == lastChildIndex) {  	
			loadNode(childRecords[lastChildIndex]);
			newChildNumber = Integer.parseInt (nodeCursor.title.substring(nodeCursor.title.lastIndexOf('.')+1))+1;
			nodeCursor.parse(currentLevelKey);
            newChildrenId = nodeCursor.title+"."+newChildNumber;
		}
		
		// Nodes inserted, correct the numbering of following siblings
		if(lastChildIndex > -1 && selectedIndex < lastChildIndex) {
			nodeCursor.parse(currentLevelKey); 
			lastChildrenId = nodeCursor.title;	
			loadNode(childRecords[lastChildIndex]);
			temp = nodeCursor.title;
			newChildNumber = Integer.parseInt (nodeCursor.title.substring(nodeCursor.title.lastIndexOf('.')+1))+1;
			// The last child moves to its number plus one and is saved first; its descendants are
			// retitled by the loop below.
			nodeCursor.title = lastChildrenId+"."+newChildNumber;
			saveNodeState(childRecords[lastChildIndex]);
			lastChildrenId = nodeCursor.title;
			
			maxRecordId = nodeStore.getRecordCount();
			for(i=1; i<=maxRecordId; i++){
				if(loadNode(i)){
					// Appending a dot to both sides matches the node and its descendants but not a
					// sibling such as h.20 when temp is h.2.
					if((nodeCursor.title + ".").startsWith(temp + ".")){
						nodeStore.writeRecord(i,lastChildrenId+nodeStore.readRecord(i).substring(temp.length()));
						}
					}
				}
					
			// For all siblings inversely up to this one, add 1 to the index
			for (i = lastChildIndex-1; i > selectedIndex; i --){
				freedId = temp; 
				loadNode(childRecords[i]);
				temp = nodeCursor.title;
								
				maxRecordId = nodeStore.getRecordCount();
				for(int j=1; j<=maxRecordId; j++){
					if(loadNode(j)){
						if((nodeCursor.title + ".").startsWith(temp + ".")){
							nodeStore.writeRecord(j,freedId+nodeStore.readRecord(j).substring(temp.length()));
							}
						}
					}

			} 
			// The title freed by the sibling just after the selection goes to the pasted node.
			newChildrenId = temp;
		}
						
		//Now update all the children of the pasted node
		maxRecordId = nodeStore.getRecordCount();
		for(i=1; i<=maxRecordId; i++){
			if(loadNode(i)){
				// Example: a cut subtree xh.5 and xh.5.1 pasted with new title h.1 becomes h.1 and
				// h.1.1, with childCount and text kept.
				if(nodeCursor.title.startsWith(childrenId)){
					nodeStore.writeRecord(i,newChildrenId+nodeStore.readRecord(i).substring(childrenId.length()));
					}
				}
			}
		
		//Update the parent by adding 1 to the childCount 
		nodeCursor.parse(currentLevelKey); 
		nodeCursor.childCount ++;
		currentLevelKey = nodeCursor.serialize();
		nodeStore.writeRecord(currentRecord,currentLevelKey);
		nodeList.deleteAll(); 
		showLevel(currentRecord, selectedIndex);
		return;
	} 
	
	// Paste a copied node 
	if(nodeStore.readRecord(cutRecord).startsWith("h") == false) {
		return;
	} 
	
	nodeCursor.parse(pendingText); 
	if (lastChildIndex == -1 || selectedIndex == lastChildIndex) {
		if (nodeCursor.childCount > 0){
			nodeList.append(truncateLabel(nodeCursor.text),iconParent);  
		} else if (nodeCursor.childCount == 0){
			nodeList.append(truncateLabel(nodeCursor.text),iconLeaf);
		} else if (nodeCursor.childCount < 0){
			nodeList.append(truncateLabel(nodeCursor.text),iconGoto);
		}
	}    
	else {
		if (nodeCursor.childCount > 0){
			nodeList.insert(selectedIndex+1,truncateLabel(nodeCursor.text),iconParent);
		} else if (nodeCursor.childCount == 0){
			nodeList.insert(selectedIndex+1,truncateLabel(nodeCursor.text),iconLeaf);
		} else if (nodeCursor.childCount < 0){
			nodeList.insert(selectedIndex+1,truncateLabel(nodeCursor.text),iconGoto);
		}
	}

	// Chooses newChildrenId exactly as in the cut branch above, shifting later siblings when
	// inserting in the middle.
	childrenId = nodeCursor.title; 
	newChildrenId = "";	
	
	// Node becomes the first child 
	if(lastChildIndex == -1) { 
		nodeCursor.parse(currentLevelKey);
        newChildrenId = nodeCursor.title+".0";
	}
	// Nodes becomes lastChild 
	if(lastChildIndex > -1  && selectedIndex == lastChildIndex) {  	
		loadNode(childRecords[lastChildIndex]);
		newChildNumber = Integer.parseInt (nodeCursor.title.substring(nodeCursor.title.lastIndexOf('.')+1))+1;
		nodeCursor.parse(currentLevelKey);
        newChildrenId = nodeCursor.title+"."+newChildNumber;
	}
	
	// Nodes inserted, correct the numbering of following siblings
	if(lastChildIndex > -1 && selectedIndex < lastChildIndex) {
		nodeCursor.parse(currentLevelKey); 
		lastChildrenId = nodeCursor.title;	
		loadNode(childRecords[lastChildIndex]);
		temp = nodeCursor.title;
		newChildNumber = Integer.parseInt (nodeCursor.title.substring(nodeCursor.title.lastIndexOf('.')+1))+1;
		nodeCursor.title = lastChildrenId+"."+newChildNumber;
		saveNodeState(childRecords[lastChildIndex]);
		lastChildrenId = nodeCursor.title;
		
		maxRecordId = nodeStore.getRecordCount();
		for(i=1; i<=maxRecordId; i++){
			if(loadNode(i)){
				if((nodeCursor.title + ".").startsWith(temp + ".")){
					nodeStore.writeRecord(i,lastChildrenId+nodeStore.readRecord(i).substring(temp.length()));
					}
				}
			}

		for(i=lastChildIndex-1; i>selectedIndex; i--){

			freedId = temp; 
			loadNode(childRecords[i]);
			temp = nodeCursor.title;
			
			maxRecordId = nodeStore.getRecordCount();
			for(int j=1; j<=maxRecordId; j++){
				if(loadNode(j)){
					if((nodeCursor.title + ".").startsWith(temp + ".")){
						nodeStore.writeRecord(j,freedId+nodeStore.readRecord(j).substring(temp.length()));
					}
				}
			}

		}
		
		newChildrenId = temp;
	}
					
	// Reloads the source, because the renumbering above may have retitled it if it is a sibling at
	// this level.
	loadNode(cutRecord);				
	childrenId = nodeCursor.title;
	// Adds the copied root under its new title; its childCount and text are kept, and the source
	// record stays unchanged.
	nodeStore.addRecord(newChildrenId+nodeStore.readRecord(cutRecord).substring(childrenId.length()));		
	temp = childrenId + ".";
	childrenId = newChildrenId + ".";
	// The bound excludes the root copy just added, and the copies added inside the loop lie beyond
	// it, so no copy is copied again.
	maxRecordId = nodeStore.getRecordCount() - 1;
	
	for(i=1; i<=maxRecordId; i++){
		if(loadNode(i)){
			// temp ends with a dot, so only descendants of the source match, not the source itself
			// or a sibling such as h.10.
			if(nodeCursor.title.startsWith(temp)){
				nodeStore.addRecord(childrenId+nodeStore.readRecord(i).substring(temp.length()));		
			}
		}
	}
	
	//Update the parent by adding 1 to the childCount 
	nodeCursor.parse(currentLevelKey); 
	nodeCursor.childCount ++;
	currentLevelKey = nodeCursor.serialize();
	nodeStore.writeRecord(currentRecord,currentLevelKey);
	nodeList.deleteAll(); 
	showLevel(currentRecord, selectedIndex);
} 

/**
 * true gives the in-file menu and false the file-list menu. The import command is only offered in
 * the file list, and the registration command only while unregistered and outside a file.
 */
private void setEditCommands(boolean show){
	if (show){
	    nodeList.addCommand(openCommand);
        nodeList.addCommand(cutCommand); 
		nodeList.addCommand(copyCommand); 
	    nodeList.addCommand(pasteCommand); 
	    nodeList.addCommand(pathCommand); 
        nodeList.addCommand(backCommand);
		// Disable importCommand
        nodeList.removeCommand(importCommand);
	    if (unregistered){
	    	nodeList.removeCommand(registerCommand);
	    }	
	} else {
	    nodeList.removeCommand(openCommand);
        nodeList.removeCommand(cutCommand); 
		nodeList.removeCommand(copyCommand); 
	    nodeList.removeCommand(pasteCommand); 
	    nodeList.removeCommand(pathCommand); 
        nodeList.removeCommand(backCommand);
		nodeList.addCommand(importCommand);
	    if (unregistered){
	    	nodeList.addCommand(registerCommand);
	    }	
	} 

	return; 
}

/**
 * true strips the menu for path view, leaving only select to leave it; false restores the full
 * in-file set.
 */
private void setFileCommands(boolean disable){
	if (disable){
	nodeList.removeCommand(newCommand);
	nodeList.removeCommand(openCommand);
    nodeList.removeCommand(deleteCommand);
    nodeList.removeCommand(cutCommand); 
	nodeList.removeCommand(copyCommand); 
    nodeList.removeCommand(pasteCommand); 
    nodeList.removeCommand(pathCommand); 
    nodeList.removeCommand(backCommand);
    nodeList.removeCommand(helpCommand);
    nodeList.removeCommand(exitCommand);
	} else {
	nodeList.addCommand(newCommand);
	nodeList.addCommand(openCommand);
    nodeList.addCommand(deleteCommand);
    nodeList.addCommand(cutCommand); 
	nodeList.addCommand(copyCommand); 
    nodeList.addCommand(pasteCommand); 
    nodeList.addCommand(pathCommand); 
    nodeList.addCommand(backCommand);
	nodeList.addCommand(helpCommand);
	nodeList.addCommand(exitCommand);
	}
	return;
}

/**
 * Examines at most the first four store names, skipping ReDB; the out-of-bounds catch ends the
 * loop when fewer stores exist.
 */
private void loadFileList() {

	nodeList.setTitle("OUTLINER 2.0");
	
	if(RecordStore.listRecordStores() != null) {
		int i=0;    
		while (i < 4) {	
		//Show only files, no ReDB
			try {
			String name = RecordStore.listRecordStores()[i];
			if(!name.equals("ReDB")){
				nodeList.append(name,iconFile);
				}
			i++;
			} catch (ArrayIndexOutOfBoundsException e) {
			break; 
			}
		}  
	}
	inFileView = false;
}

/**
 * Returns true when unregistered. A fresh ReDB is seeded with three "0" records, which also sets
 * the import flag in record 2 to off. Otherwise a code is computed from the key in record 1 and
 * compared with record 2, and only an exact match gives false.
 */
private boolean checkRegistration(){

    String key, code, newCode;
	char nums[] = new char[20];
    char codeChar[] = new char[8];
	int i;

	nodeStore.open("ReDB");
	if (nodeStore.getRecordCount() == 0){
		nodeStore.addRecord("0");
		nodeStore.addRecord("0");
		nodeStore.addRecord("0");
		nodeStore.close();
		return true;
	}	

	key = nodeStore.readRecord(1);
	code = nodeStore.readRecord(2);
	registrationKey = key;
	nodeStore.close();

	// Create a char array from key, skipping spaces    
	i = 0; 
	// Fills 19 characters by cycling through the key and skipping spaces: key "AB C" yields A, B,
	// C, A, B, C and so on.
	for (int k = 0; k<19; k++){
	    nums[k] = key.charAt(i);
	    if(nums[k] == ' '){k--;} 
	    i++;
	    if (i == key.length()){i = 0;}
	}

	// The last slot is always the key's final character.
	nums[19] = key.charAt(key.length()-1);

	// Algorithm for code generation
	codeChar[0] = (char)((nums[10]+nums[15])%62); 
	codeChar[1] = (char)(nums[1]*nums[12]%62);
	codeChar[2] = (char)((nums[5]+nums[9]+nums[17])%62);
	codeChar[3] = (char)((nums[13]+nums[8])*nums[16]%62);
	codeChar[4] = (char)((nums[1]*nums[4]+nums[2])%62);
	codeChar[5] = (char)((nums[14]+nums[18]+nums[3]+nums[19])%62);
	codeChar[6] = (char)(nums[19]*nums[6]*nums[7]%62);
	codeChar[7] = (char)((nums[14]+nums[17]+nums[1]+nums[5]+nums[12])%62);


    // Number in code                   0-9
	// Uppercase in code                A-Z
	// Lowercase in code                a-z

	for(i=0;i<8;i++){
	    // Example: the value 12 is neither below 10 nor above 35, so 55 is added, giving 67, which
	    // is 'C'.
	    if(codeChar[i]<10){
	        codeChar[i] = (char)(codeChar[i]+48); // Number in code        
	    } 
        else if((codeChar[i]>9)&&(codeChar[i]<36)) {
            codeChar[i] = (char)(codeChar[i]+55); // Uppercase in code    
	    } 
        else if((codeChar[i]>35)&&(codeChar[i]<62)) {
            codeChar[i] = (char)(codeChar[i]+61); // Lowercase in code
	    }
	}

	//Create string from codeChar
    newCode = String.valueOf(codeChar); 

    //Compare generated code with code in ReDB
	if (newCode.equals(code)){return false;}
	else {return true;}

}

/**
 * Icon load failures are swallowed, leaving those icons null. The list starts with the file-list
 * menu and stays empty until startApp fills it.
 */
public Outliner() {
	display = Display.getDisplay(this);
	try {
		iconParent = Image.createImage("/Icon.png");
		iconLeaf = Image.createImage("/Icon1.png");
		iconFile = Image.createImage("/Iconfile.png");
		iconPath = Image.createImage("/Icondown.png");
        iconGoto = Image.createImage("/IconGoto.png");    	    	    	
    } catch (java.io.IOException ex) {
    }

	nodeList = new List("", List.IMPLICIT);
	unregistered = checkRegistration();
	nodeList.addCommand(newCommand);
	nodeList.addCommand(deleteCommand);
	nodeList.addCommand(importCommand);    
	nodeList.addCommand(helpCommand);
	nodeList.addCommand(exitCommand);
	if (unregistered){
		nodeList.addCommand(registerCommand);
        }	
	nodeList.setCommandListener(this);  		
	display.setCurrent(nodeList);
	
	for(int i=0; i<childRecords.length;i++){
	    childRecords[i] = 0;
	}
}

/**
 * Runs the optional import of outline.txt from the first file-system root where it can be opened,
 * then shows the file list. Later calls return at once, so a resume after a pause keeps the
 * current screen.
 */
protected void startApp() {
    boolean automaticImport;
	Alert alert;
	if (started) {return;}
	started = true;
    nodeStore.open("ReDB");
	automaticImport = nodeStore.readRecord(2).equals("1");
    nodeStore.close();

    importBlock: {
	// The store count includes ReDB, so three outline files already present block the import.
	if((automaticImport) && (RecordStore.listRecordStores().length > 3)){
        alert = new Alert("Warning",null,null,AlertType.WARNING);
        alert.setString("Import not possible. Unregistered version has limit of 3 files.");
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }   else if(automaticImport){
            FileConnection file = null;
	        InputStream in = null;
            Enumeration content = null;     

    		String filename = "outline";
    		String dirname;

            try 
            {
				// If listing roots fails, content stays null and the search below is skipped.
				content = FileSystemRegistry.listRoots();
            }
           	catch (Throwable t)
           	{
           	}

            boolean empty = true;
            // Takes the first root whose Connector.open does not throw; the file may still not
            // exist, which is checked next.
            while(content != null && content.hasMoreElements() && empty)
            {
                dirname = (String) content.nextElement();
            	try 
                {
                	file = (FileConnection) Connector.open("file:///"+dirname+filename+".txt");
                	empty = false; 
           		}
             	catch (Throwable t) 
            	{ 	
              	  empty = true;
                }
            }

		    if(empty == false){         
		    try {

    		    if(!file.exists()) {
    				alert = new Alert("Import");
    				alert.setString("Cannot open file:"+filename);
    				alert.setTimeout(Alert.FOREVER);
    				display.setCurrent(alert);
	    		}   
	    		else {
		    		// Input stream
		    		try{in = file.openInputStream();}
		    		catch(IOException e){
	                    alert = new Alert("Import");
	                    alert.setString("Connection failed:"+filename);  
	                    alert.setTimeout(Alert.FOREVER);
	                    display.setCurrent(alert);
	                    break importBlock;
		    		}

	    		alert = new Alert("Import");
	    		alert.setString("Importing desktop files. Please wait...");
	    		alert.setTimeout(2000);
	    		display.setCurrent(alert);

                InputStreamReader reader = new InputStreamReader(in);
                char[] buffer = new char[1024];
                // The leading x keeps the file-name text from starting with a digit;
                // addImportedNode later drops that first character when it stores the root record.
                String allText="x", partText="";
	    		String str, line;
					try
					{
	    				// Read bytes from the input stream, first line is the file name
	    				int read = 0;
	    				// Reads one character per call until a newline; the text gathered before
	    				// it is the file name.
	    				while(true)
	    				{
        					allText = allText + partText;
        					read = reader.read(buffer,0,1);
        					partText = new String(buffer, 0, read);
        					if (partText.equals("\n")){break;}
						}

	    				// Rename if file name exists (create dubbed file)
	    				str = allText.substring(1);
	    				// A name longer than 30 characters is cut to its first 29.
	    				if (str.length()>30){
	    				    str = str.substring(0,29);
						}     
						
	    				// A false result from openOrCreate (a name that already exists, per the
	    				// comment above) makes it try name1, name2 and so on until one is
	    				// accepted.
	    				if (nodeStore.openOrCreate(str) == false){
		    				int i=1;
		    				String newName;
		    				do {
		    					newName = str+i;
		    					i++;
		    				} 
                            while(nodeStore.openOrCreate(newName) == false);
		    				str = newName;   
	    				}
    
	    				nodeStore.open(str);            	
	    				// Add records 
        				do
        				{
		        		line = "";
        				while(true)
		    				{
			    				// Each line starts with the newline left in partText by the
			    				// previous read, so body lines appended to allText keep their line
			    				// breaks, while trim() drops it for the tests below.
			    				line = line + partText;
			    				read = reader.read(buffer,0,1);
			    				// A last line without a newline is ended here, so it is kept
			    				if (read == -1 && line.trim().length() > 0) {buffer[0] = '\n'; read = 1;}
			    				partText = new String(buffer, 0, read);
			    				if (partText.equals("\n")){break;}
									}
									
				    		// A heading starts with a digit and has its first dot at index 1 to 4,
				    		// as in "12.3 Title"; any other line is body text of the node being
				    		// gathered.
				    		if((line.trim().equals("")==false)&&(Character.isDigit(line.trim().charAt(0)))){
				    		    // Skip empty lines 
				    		    if ((line.trim().indexOf(".")>0) && (line.trim().indexOf(".")<5)){	
				    		    String number = line.trim().substring(0,line.trim().indexOf("."));	
				    		    String temp;
				    		    // While the gathered text is still the file-name block, the
				    		    // comparison number is 0, so the first heading must start with 0
				    		    // or 1.
				    		    if (!Character.isDigit(allText.trim().charAt(0))) {
				    		        temp = "0";
				    		    } else {
		    						temp = allText.trim().substring(0,allText.trim().indexOf("."));
				    		        }
				       
				    			// Only the first number counts: after a node 1.5, a line "1.6" or
				    			// "2." starts a new node, but "3." is kept as body text.
				    			if((Integer.parseInt(number)!=Integer.parseInt(temp))&&(Integer.parseInt(number)!=Integer.parseInt(temp)+1)){
				    			    allText = allText + line;
					        	} else {
		    					// Stores the node gathered so far, then checks the node limit and
		    					// stops the import with a warning if it is exceeded.
		    					addImportedNode(allText);
				    		    		if (isNodeLimitReached()){
		                                    alert = new Alert("Warning",null,null,AlertType.WARNING);
                                            alert.setString("Unregistered version can import only "+NODE_LIMIT_MAX+" nodes. The imported file was truncated.");
                                            alert.setTimeout(Alert.FOREVER);
                                            display.setCurrent(alert);
                                            nodeStore.close();
				    		    			break importBlock;
				    		    		}
		    					allText = line;		    				
    				        	} 
				       } else {
				            	allText = allText + line;}
		        		} else {
			        		allText = allText + line; }	
			        		
								} while(line != "-1");
	    			} catch(IOException e) {}
    				catch(IndexOutOfBoundsException e){
		    			// End of file: store the last node
		    			addImportedNode(allText);
					}
					nodeStore.close();
				} 
			} finally {
			    // Closes the stream and the connection whether the import ended normally, by break
			    // or by an exception.
			    try {if (in != null) {in.close();} file.close();} catch (IOException e) {}
			}
			}
    }  
    }
	// The file list is rebuilt after any import so a newly created store appears.
	nodeList.deleteAll();
    loadFileList(); 
    inFileView = false;
    return;	 
}

/**
 * Cut records still marked with x are blanked before closing, since nothing can paste them after
 * exit.
 */
protected void destroyApp(boolean unconditional) {
	if (inFileView){
	    clearCutNodes();
		nodeStore.close();
	}	
}; 

/**
 * Returns to the list, and only when both the key and pendingText are non-empty rewrites ReDB with
 * them as its first two records. checkRegistration later reads these as key and code.
 */
public final void saveState() {
	display.setCurrent(nodeList);
	if(registrationKey.length() > 0 && pendingText.length() > 0) {
		nodeStore.delete("ReDB"); 
		nodeStore.open("ReDB");
		nodeStore.addRecord(registrationKey); 
		nodeStore.addRecord(pendingText);; 
		nodeStore.close();        
	}	

	return;
}

/**
 * Acts only after confirmation. Inside a file it blanks the selected node and its whole subtree
 * and lowers the parent's childCount. In the file list it deletes the selected store.
 */
public final void deleteSelectedNode(){
	display.setCurrent(nodeList);

	if (!deleteConfirmed){return;} 

	if (inFileView){
	    if (lastChildIndex == -1){
			return;
			}

		int k, maxRecordId;
		String temp;    

		// Cancel cut if equals
		if (cutRecord == childRecords[selectedIndex]){
			cutRecord = 0;
		}

		// Remove from level
		nodeList.delete(selectedIndex);
		// childRecords still holds the deleted node's id here, because the array is shifted only
		// after the records are blanked.
		loadNode(childRecords[selectedIndex]);
			    
		// Remove all children
		temp = nodeCursor.title;
		maxRecordId = nodeStore.getRecordCount();
		// Later siblings keep their numbers; showLevel compacts the resulting gap in numbering.
		nodeStore.writeRecord(childRecords[selectedIndex],"");

		for(int r=1; r<=maxRecordId; r++){
			if(loadNode(r)){
				if((nodeCursor.title + ".").startsWith(temp + ".")){
					nodeStore.writeRecord(r,"");
					}
				}
			}

		//Update the parent by reducing 1 to the childCount 
		nodeCursor.parse(currentLevelKey);
		nodeCursor.childCount --;
		currentLevelKey = nodeCursor.serialize();    
		nodeStore.writeRecord(currentRecord,currentLevelKey);
			    
		// Update the childRecords array
		for(k=selectedIndex;k<lastChildIndex;k++){
			childRecords[k] = childRecords[k+1];
		}
		childRecords[lastChildIndex] = 0; 
		lastChildIndex --;
		selectedIndex = -1;
		} 
		else {
		if(RecordStore.listRecordStores() != null){
			// The list entry text is the store name, because loadFileList appends names unchanged.
			nodeStore.delete(nodeList.getString(selectedIndex));
			nodeList.delete(selectedIndex);
			selectedIndex = -1;	
		}
	}			
	return;  
}


/**
 * Inside a file, redraws the selected entry from its record after an edit, choosing the icon by
 * childCount. In the file list, appends pendingText as a new file entry when it is non-empty.
 */
public final void refreshNodeLabel(){	
    display.setCurrent(nodeList);
    
	if(inFileView){
		loadNode(childRecords[selectedIndex]);
		// Goto node check   
        if (nodeCursor.childCount > 0) {
        	nodeList.set(selectedIndex,truncateLabel(nodeCursor.text),iconParent);
			}  
        else if(nodeCursor.childCount == 0) {
   			nodeList.set(selectedIndex,truncateLabel(nodeCursor.text),iconLeaf);
            }   
        else if(nodeCursor.childCount < 0) {
			nodeList.set(selectedIndex,truncateLabel(nodeCursor.text),iconGoto);
			}
    } else { 
    	if(pendingText.length() > 0) {
			nodeList.append(pendingText,iconFile);
		}
    }
    return;
}

private static final int NODE_LIMIT_MAX = 20;
/**
 * Counts only non-empty records, and only when the total exceeds the limit. Example: 25 records
 * with 6 blanked leave 19, so it returns false; with 22 live it shows the warning and returns
 * true.
 */
public final boolean isNodeLimitReached() {
	int rCount=0, num=0; 
	rCount = nodeStore.getRecordCount(); 
	if(rCount > NODE_LIMIT_MAX) {                         
	    for(int r=1; r<=rCount; r++) {
			if(nodeStore.readRecord(r).equals("")) 
				num++;        
		}   

    } else {return false;}
	             
	if((rCount-num) > NODE_LIMIT_MAX){
		Alert alert;
		alert = new Alert("Warning",null,null,AlertType.WARNING);
		alert.setString("Unregistered version has limit of "+NODE_LIMIT_MAX+" nodes.");
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);  
		return true;
    }
    return false;
}

protected void pauseApp() { }

/**
 * Turns one gathered block into a record and raises its parent's childCount. Example: "1.2 Text"
 * gives key h.1.2, stored as "h.1.2,0,Text". "1. Text" gives h.1, and the file-name block, which
 * starts with x, gives the root h.
 */
private String addImportedNode(String allText){
	int i, k; 
		
	String key = "h.";
	i=0;
	char b = allText.trim().charAt(0);
	while(Character.isDigit(b)||b=='.'){
		key = key+b;
		i++;
		b = allText.trim().charAt(i);
    }

	// A heading written with a trailing dot, such as "1.", would otherwise leave key h.1. with an
	// empty last component.
	if (key.endsWith(".")){
		key = key.substring(0,key.length()-1);
	}

	allText = allText.trim().substring(i+1).trim();
	nodeStore.addRecord(key+",0,"+allText);
	if (key.equals("h")){
		return "h";
    }
		
  	k = 0;      
    // The parent record must already exist, so "1.2" needs a "1" earlier in the file; it is found
    // by scanning ids from 1 for an equal title.
    String parentKey = key.substring(0, key.lastIndexOf('.'));
    do {
        k++; 
        loadNode(k);
    } while (parentKey.equals(nodeCursor.title) == false);
    loadNode(k);
    nodeCursor.childCount ++;
	nodeStore.writeRecord(k,nodeCursor.serialize());
    
    return key;
}             


/**
 * Each command has its own if block, checked in turn, and each block tests its own Command object,
 * so one call runs only the block for c.
 */
public void commandAction(Command c, Displayable d) {
	NoteEditor editor;
	Alert alert; 
	
	// Read before any command so all handlers share the list's current selection, -1 when the list
	// is empty.
	selectedIndex = ((List)d).getSelectedIndex();  

	// Lists the chain from the root down to the selected child. childRecords is reused so each
	// list position maps to its record, which the next select uses to open that node.
	if (c == pathCommand){    
            if (lastChildIndex < 0){return;}
    		pathMode = true;
    		setFileCommands(true);
    		nodeList.deleteAll();
    		nodeList.setTitle("Path view");

            int j=0, r = 0;
            String temp;
			// Slot 0 holds the selected child and slot 1 the current level; parents are added
			// after them while walking up.
			childRecords[j] = childRecords[selectedIndex];
            childRecords[j+1] = currentRecord;
    		// Save current level
    		j++;
    		loadNode(childRecords[j]);		
			// Example: selected h.1.2 at level h.1 adds the record titled h and stops there,
			// leaving slots [h.1.2, h.1, h].
			while(nodeCursor.title.equals("h") == false)
    		{		
				temp = nodeCursor.title.substring(0,nodeCursor.title.lastIndexOf('.'));				

            	r = 0;
				do {
					r++;
					loadNode(r);
				} while (temp.equals(nodeCursor.title) == false);
    			j++;
        		childRecords[j] = r;
    			loadNode(r);				
			}

            		
			// Reverse the listing
    		for(int i = 0; i <= j/2; i++){
    			r = childRecords[i]; 
    			childRecords[i]= childRecords[j-i];
    			childRecords[j-i] = r;
            }

			// Every step but the last uses the path icon; the selected node keeps its type icon.
			for (int i = 0; i<j;i++){
				loadNode(childRecords[i]);
				// Show steps with default icon
    			nodeList.append(truncateLabel(nodeCursor.text),iconPath);
			}

            // Append last in same level 
			loadNode(childRecords[j]);
			if (nodeCursor.childCount > 0){
		            nodeList.append(truncateLabel(nodeCursor.text),iconParent);
			    } else if (nodeCursor.childCount == 0){
					nodeList.append(truncateLabel(nodeCursor.text),iconLeaf);
		         } else if (nodeCursor.childCount < 0){
			    		nodeList.append(truncateLabel(nodeCursor.text),iconGoto);
					}
    		return;
    }	
    	
	// Marks the selected node and its subtree with x, which hides them from showLevel's child
	// scan, and removes the node from this level. The records stay until pasted or cleared.
	if (c == cutCommand){
	    if (lastChildIndex == -1) {return;}		   		
	    int k,maxRecordId;
	    String temp; 

		k=selectedIndex; 
	    clearCutNodes();

		cutRecord = childRecords[k];
		nodeList.delete(k);
        // Remove all children from the level    
		loadNode(cutRecord);
		temp = nodeCursor.title; 
		maxRecordId = nodeStore.getRecordCount();
		// The root is marked before the loop, so the loop's test against the unmarked title
		// matches only its descendants and nothing gets the mark twice.
		nodeStore.writeRecord(cutRecord,"x"+nodeStore.readRecord(cutRecord));

       	for(int j=1; j<=maxRecordId; j++){
       		if(loadNode(j)){
       			if((nodeCursor.title + ".").startsWith(temp + ".")){
       				nodeStore.writeRecord(j,"x"+nodeStore.readRecord(j));
           			}
       			}
       		}
       	
        // Update the parent by reducing 1 to the childCount 
		nodeCursor.parse(currentLevelKey);
		nodeCursor.childCount --;
		currentLevelKey = nodeCursor.serialize();    
		nodeStore.writeRecord(currentRecord,currentLevelKey);
       	
        // Update the childRecords array
			for(int j=k;j<lastChildIndex;j++){
			childRecords[j] = childRecords[j+1];
			}

    	childRecords[lastChildIndex] = 0;
    	lastChildIndex --;
    	selectedIndex = -1;
	}
 
    // A copy only records the source id; the record stays unmarked, so pasteNode takes its copy
    // branch.
    if (c == copyCommand){
		if (lastChildIndex != -1){
			// Clears any earlier cut first, so at most one cut or copy is pending.
			clearCutNodes(); 
			cutRecord = childRecords[selectedIndex];
		}  
    } 	    	
   
	if (c == pasteCommand){
		// Pasting adds records, so it is refused once the node limit is reached.
		if (isNodeLimitReached()) {return;}		
	    pasteNode();
    }   
   
	if (c == deleteCommand){
		// Deletion happens later in deleteSelectedNode, once the confirmation form has set
		// deleteConfirmed.
		display.setCurrent(deleteForm);
    }

    // Expand/Create new node
	if (c == newCommand){
		if (inFileView){
            editor = noteForm;
            editor.addCommand(NoteEditor.cancelCommand);
            editor.addCommand(NoteEditor.splitCommand);
			editor.addCommand(NoteEditor.goToStartCommand);
            editor.addCommand(NoteEditor.goToDestinationCommand);
        			
			if (isNodeLimitReached()){
			return;
				} 

			// lastChildIndex above 98 means all 100 slots of childRecords are used.
			if(lastChildIndex > 98){
				alert = new Alert("Warning",null,null,AlertType.WARNING);
				alert.setString("There are already 100 nodes in this level. This version of Outliner supports only 100 nodes per level.");
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert);
			} else {
				int newChildNumber = 0;
    			nodeList.append("NEW", iconLeaf);
    			nodeList.setSelectedIndex(lastChildIndex+1, true);
    			 
				if(lastChildIndex > -1){  	
					loadNode(childRecords[lastChildIndex]);
					// The new child takes the last child's number plus one, or 0 for a level with
					// no children.
					newChildNumber = Integer.parseInt (nodeCursor.title.substring(nodeCursor.title.lastIndexOf('.')+1))+1;
				}
    
				nodeCursor.parse(currentLevelKey);
				// addRecord's result is the new record id, kept in the next free slot.
				childRecords[lastChildIndex+1] = nodeStore.addRecord(nodeCursor.title+"."+newChildNumber+",0,NEW");
				nodeCursor.childCount ++;
				currentLevelKey = nodeCursor.serialize();
				nodeStore.writeRecord(currentRecord,currentLevelKey);
				lastChildIndex ++;
				selectedIndex = lastChildIndex;
			}    
			} else {
            editor = noteForm;
            editor.removeCommand(NoteEditor.cancelCommand);
            editor.removeCommand(NoteEditor.splitCommand);
            editor.removeCommand(NoteEditor.goToStartCommand);
            editor.removeCommand(NoteEditor.goToDestinationCommand);
	
			// The store count includes ReDB, so three existing files block a fourth.
			if(RecordStore.listRecordStores().length > 3){
				alert = new Alert("Warning",null,null,AlertType.WARNING);
				alert.setString("Unregistered version has limit of 3 files.");
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert);
				return;
            	}	
			}
			
			editor = noteForm;
			if (inFileView){
				editor.setString("");
				editor.setTitle("Note");
				editor.setMaxSize(10000); 
				display.setCurrent(editor);
			} 
			else { 
				editor.setString("NEW FILE");
				editor.setTitle("File");
				editor.setMaxSize(32); 
				display.setCurrent(editor);				
			}
		}	
    
	if (c == openCommand){
		if (lastChildIndex == -1){
			return;
			}
		else {
			// Shows the selected node's text in the editor with the in-file commands.
			editor = noteForm;
            editor.addCommand(NoteEditor.cancelCommand);
            editor.addCommand(NoteEditor.splitCommand);
            editor.addCommand(NoteEditor.goToStartCommand);
            editor.addCommand(NoteEditor.goToDestinationCommand);
			selectedIndex = ((List)d).getSelectedIndex(); 	
			editor.setTitle("Note");
			editor.setMaxSize(10000);
			loadNode(childRecords[selectedIndex]);
			editor.setString(nodeCursor.text);
			display.setCurrent(editor);
        }	
    }

	// At the root, returns to the file list after clearing pending cuts and closing the store.
	// Otherwise it shows the parent level and reselects the node just left.
	if (c == backCommand){
	    int previous_level = 0; 	
	    String temp; 
	    int r; 

		nodeCursor.parse(currentLevelKey);
		if (nodeCursor.title.equals("h")){
		    clearCutNodes();
		    cutRecord = 0;
			nodeStore.close();
	    	inFileView = false;
			nodeList.deleteAll();
			loadFileList();
			setEditCommands(false);
    	}		
		else {
			previous_level = currentRecord;
			// The parent's title is everything before the last dot, for example h.1.2 gives h.1;
			// it is found by scanning ids from 1.
			temp = nodeCursor.title.substring(0,nodeCursor.title.lastIndexOf('.'));				
			r = 0;
			do {
			    r++;
				loadNode(r);
			} 
			while (temp.equals(nodeCursor.title) == false); 
			
			currentRecord = r;
            nodeList.deleteAll();
			showLevel(currentRecord, 0);
	        // Find previous_level in list
	        r = 0;
            // Finds the list position of the level just left so the selection lands back on it.
            while(childRecords[r]!=previous_level){
				r++;
			}   
			selectedIndex = r;
			nodeList.setSelectedIndex(selectedIndex, true);		    			
		}
    }

	// Inside a file, opens the selected child as the new level. In the file list, opens the
	// selected store at its root record.
	if (c == List.SELECT_COMMAND){
		if (inFileView){
			if (pathMode) {
			    setFileCommands(false);
				}    
				

			if (lastChildIndex == -1){			
				return;
			} 

			selectedIndex = ((List)d).getSelectedIndex();
			loadNode(childRecords[selectedIndex]); 
			// Goto node check
            if (nodeCursor.childCount < 0){
				// A goto node stores the negated target record id: childCount -7 jumps to record
				// 7.
				currentRecord = -1 * nodeCursor.childCount;
            } else {
				currentRecord = childRecords[selectedIndex];
				}   

			nodeList.deleteAll();
			showLevel(currentRecord, 0);
		} else {
		
			inFileView = true;
			nodeStore.open(nodeList.getString(selectedIndex));

            // A store with no records gets its root record, titled h and named after the file, as
            // record 1.
            if (nodeStore.getRecordCount() < 1) {
				nodeStore.addRecord("h,0,"+nodeList.getString(selectedIndex));
			}    
				
			nodeList.deleteAll();
            showLevel(1, 0);
			setEditCommands(true);
			// A cut or copy from another file cannot be pasted here.
			cutRecord = 0;
		}   
    }

	if (c == helpCommand){      
		alert = new Alert("Help");
		String temp = "Registered for "+registrationKey; 
		// The key is shown only when registered.
		if (unregistered){
			temp = "Unregistered";
		}
		alert.setString("OUTLINER\n\n"+temp+"\n\nCreate new file using menu command NEW. Each file must have unique name.\nChoose file from list and press navigation button.\nCreate new Node using menu command NEW.\nOpen node and edit text with menu OPEN.\nGo to next level - press navigation button.\nGo to previous level - command BACK.\nEdit Nodes using commands COPY, CUT, DELETE, PASTE.\nPATH - shows the path from the file name to the current node, including all parents.\nSPLIT - splits the current node in parent and children. Place <c> in text where you want the new child to start. First part of text will remain in the parent node, after every <c> will start new child. Press SPLIT to split the node.\n\nIMPORT TXT FILE\nFile outline.txt will be imported automatically from memory card during the application start. You can create the file on desktop and then move it to memory card on your phone.\n\nGO TO\nJump from one node to another, open the starting point node and choose Go To - Starting point, press OK and go to the destination node, open it and choose Go To - Destination. \n\nFind more information and more mobile software at\nwww.mobilesoft.example\n\nUnregistered version has limit 3 files with "+NODE_LIMIT_MAX+" nodes each. (Registration: $11.95, Paypal)\n\n(c) 2008 MobileSoft");		
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);
		}

    if (c == exitCommand){ 
        // Lets destroyApp blank pending cut records and close the store before the MIDlet ends.
        destroyApp(false);
		notifyDestroyed(); 
		}  
    
    if (c == registerCommand){
		RegistrationForm registrationForm = new RegistrationForm(this);
		display.setCurrent(registrationForm);
	}    

    // Switches the import flag in ReDB record 2 between "0" and "1"; startApp checks it at the
    // next start.
    if (c == importCommand) {
	    nodeStore.open("ReDB");
        alert = new Alert("Import txt file");
		if (nodeStore.readRecord(2).equals("0")) 
		{
            alert.setString("During every application start the file outline.txt will be automatically imported from memory card to Outliner. You can switch off the automatical Import with the same menu Item.");
            nodeStore.writeRecord(2,"1");
        } 
		else 
		{
            alert.setString("Automatical file import is switched off now.");
            nodeStore.writeRecord(2,"0");
            }    
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
        nodeStore.close();
    } 
}   
}
