/*
 * Runs the Outliner MIDlet end to end under MicroEmulator's headless mode and checks the list rows
 * and the stored records after each action. Each test begins in start(), which launches the
 * emulator and keeps the running MIDlet and its first List. Every UI action goes through
 * onEventThread, so it runs on the display's serial thread and has finished before any assertion.
 * press finds a command by its label through reflection on Displayable. records reads a store
 * directly, record by record, in the comma-separated form that NodeData parses. The last two tests
 * check NodeData and RecordStoreDatabase on their own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real Outliner in MicroEmulator's headless mode, with fresh in-memory record stores
 * and a home folder of its own, and drives it with the commands its screens carry.
 */
public class OutlinerTest {
    /**
     * A new directory for each test serves as user.home, so files the emulator writes there, such
     * as the card folder in the import test, do not carry over to the next test.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private Outliner app;
    /**
     * The tests assert on this one List after moving between levels, files and the path view, so
     * they expect the app to reuse it and change its title and rows.
     */
    private List list;

    @Before
    public void start() throws Exception {
        // Set before the emulator starts, so no window is needed.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", home.getRoot().getPath());
        // The system class loader lets the test cast the running MIDlet to Outliner. The
        // FileSystem implementation gives the import a file system to read from, and the last
        // argument names the MIDlet class.
        Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "Outliner"});
        app = (Outliner) MIDletBridge.getCurrentMIDlet();
        // current() waits for the first screen the app sets before it is read.
        list = (List) current();
    }

    /** Starts the MIDlet again on the same record stores, as the phone does. */
    private void restart() throws Exception {
        app = new Outliner();
        // Read before startApp, so the cast needs the screen shown at the moment of the call to be
        // a List.
        list = (List) current();
        onEventThread(() -> app.startApp());
    }

    /**
     * Unlike Runnable, a step may throw checked exceptions, which onEventThread passes back to the
     * test.
     */
    private interface Step {
        void run() throws Exception;
    }

    /** Runs the step on the display's event thread, where the phone runs commands, and waits. */
    private void onEventThread(Step step) throws Exception {
        // A one-element array lets the lambda store a failure, including an AssertionError, for
        // the test thread to read.
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(app).callSerially(() -> {
            try {
                step.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
            // The count drops after the catch, so the latch is released even when the step fails.
            done.countDown();
        });
        // A step that hangs or blocks fails here after five seconds instead of stalling the whole
        // run.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        if (failure[0] != null) {
            // The failure is wrapped and rethrown on the test thread, so an error inside a step
            // fails the test.
            throw new Exception(failure[0]);
        }
    }

    /** The screen shown once the display has handled what was asked of it. */
    private Displayable current() throws Exception {
        // An empty step queued behind earlier serial calls returns only after they have run, so
        // the screen read next reflects them.
        onEventThread(() -> { });
        return Display.getDisplay(app).getCurrent();
    }

    private static Object call(Displayable screen, String method) throws Exception {
        // MIDP's public Displayable has no getters for commands or the listener, so the emulator's
        // declared methods are reached by name.
        Method m = Displayable.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(screen);
    }

    /** Presses the command with this label on the screen shown. */
    private void press(String label) throws Exception {
        Displayable screen = current();
        // Commands are checked in the order the Vector holds them, and the first matching label is
        // pressed.
        for (Object c : (java.util.Vector) call(screen, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                CommandListener listener = (CommandListener) call(screen, "getCommandListener");
                // The listener is called with the screen itself, the same way the device delivers
                // a command.
                onEventThread(() -> listener.commandAction((Command) c, screen));
                return;
            }
        }
        // The message names the screen, for example "Paste is not on F".
        throw new AssertionError(label + " is not on " + screen.getTitle());
    }

    private void press(int row, String label) throws Exception {
        // The row indexes the shared list, so this only makes sense while that list is the current
        // screen.
        onEventThread(() -> list.setSelectedIndex(row, true));
        press(label);
    }

    private void select(int row) throws Exception {
        // Selection and SELECT_COMMAND share one event, so nothing else runs between them. The app
        // itself receives the command as its listener.
        onEventThread(() -> {
            list.setSelectedIndex(row, true);
            app.commandAction(List.SELECT_COMMAND, list);
        });
    }

    private void type(String text) throws Exception {
        TextBox editor = (TextBox) current();
        // Only sets the text; the caller then chooses OK, Cancel or Split.
        onEventThread(() -> editor.setString(text));
    }

    private void edit(String text) throws Exception {
        type(text);
        press("OK");
    }

    /** The text of the alert shown; OK dismisses it. */
    private String alert() throws Exception {
        // The cast fails the test if the current screen is not an Alert.
        String text = ((Alert) current()).getString();
        press("OK");
        return text;
    }

    private void newFile(String name) throws Exception {
        press("New");
        edit(name);
    }

    private void newNodes(String... texts) throws Exception {
        for (String text : texts) {
            // Each New adds at the level the list shows, and edit brings the list back before the
            // next node.
            press("New");
            edit(text);
        }
    }

    private String rows() {
        String rows = "";
        for (int i = 0; i < list.size(); i++) {
            // Rows are joined with "|", so an empty list gives "".
            rows += (i == 0 ? "" : "|") + list.getString(i);
        }
        return rows;
    }

    /** The records of a store; a file that the app has open stays open. */
    private String records(String store) {
        RecordStoreDatabase db = new RecordStoreDatabase();
        // A second handle on the same store reads records by id from 1 to the count. A blank or
        // missing record shows as an empty field, as in "h,1,F||h.1,0,B|".
        db.open(store);
        String records = "";
        for (int i = 1; i <= db.getRecordCount(); i++) {
            records += (i == 1 ? "" : "|") + db.readRecord(i);
        }
        if (!app.inFileView) {
            db.close();
        }
        return records;
    }

    /** Opens a new file "F" with nodes A (child A1) and B. */
    private void openSampleFile() throws Exception {
        newFile("F");
        select(0);
        newNodes("A", "B");
        // Goes into A so that A1 becomes its child. Back then returns to the file's top level,
        // which shows A|B.
        select(0);
        newNodes("A1");
        press("Back");
    }

    @Test
    public void startShowsTheFileList() throws Exception {
        assertEquals("OUTLINER 2.0", list.getTitle());
        // ReDB is expected as the first store after the first start.
        assertEquals("ReDB", RecordStore.listRecordStores()[0]);
        assertEquals("", rows());
    }

    @Test
    public void newFileByNameUpToThreeFiles() throws Exception {
        newFile("Work");
        newFile("Home");
        // A repeated name adds no row, so Misc is the third file and the next New shows the limit
        // alert.
        newFile("Work");
        newFile("Misc");
        assertEquals("Work|Home|Misc", rows());
        press("New");
        assertEquals("Unregistered version has limit of 3 files.", alert());
    }

    @Test
    public void openGoIntoAndBack() throws Exception {
        newFile("Work");
        select(0);
        // The header record has title h, no children yet, and the file name as its text.
        assertEquals("h,0,Work", records("Work"));
        assertEquals("Work", list.getTitle());
        newNodes("A");
        select(0);
        assertEquals("A", list.getTitle());
        press("Back");
        assertEquals("Work", list.getTitle());
        assertEquals("A", rows());
        press("Back");
        assertEquals("OUTLINER 2.0", list.getTitle());
        assertEquals("Work", rows());
    }

    @Test
    public void newNodeSavedAndOpenCancelKeepsText() throws Exception {
        newFile("F");
        select(0);
        newNodes("first");
        // Adding a node raises the header's child count to 1 and stores the node as h.0.
        assertEquals("h,1,F|h.0,0,first", records("F"));
        press(0, "Open");
        assertEquals("first", ((TextBox) current()).getString());
        type("changed");
        // Cancel drops the typed text, and both the row and the record keep the old text.
        press("Cancel");
        assertEquals("first", rows());
        assertEquals("h,1,F|h.0,0,first", records("F"));
    }

    @Test
    public void splitMakesChildrenAtMarkers() throws Exception {
        newFile("F");
        select(0);
        press("New");
        type("plain");
        // Text without a <c> marker is expected to store NEW while the editor stays open for the
        // next type call.
        press("Split");
        assertEquals("h,1,F|h.0,0,NEW", records("F"));
        type("intro<c>a<c>b");
        press("Split");
        // Each <c> starts a child: "intro<c>a<c>b" stores intro with count 2 and the children
        // h.0.0 and h.0.1.
        assertEquals("h,1,F|h.0,2,intro|h.0.0,0,a|h.0.1,0,b", records("F"));
        assertEquals("intro", rows());
    }

    @Test
    public void goToJumpsFromStartToDestination() throws Exception {
        openSampleFile();
        press(0, "Open");
        press("Go To - Destination");
        assertTrue(alert().startsWith("You should choose some node as starting point first."));
        press("Go To - Start");
        // A has a child, so it is refused as a start. B, at row 1, has no children and is accepted
        // next.
        assertTrue(alert().startsWith("Only nodes without children can be starting point"));
        press("Cancel");
        press(1, "Open");
        press("Go To - Start");
        assertTrue(alert().startsWith("This node will be starting point"));
        press("Cancel");
        press(0, "Open");
        press("Go To - Destination");
        assertTrue(alert().startsWith("This node become destination"));
        press("Cancel");
        // Selecting B, the start, jumps to A, the destination, and shows A's child.
        select(1);
        assertEquals("A", list.getTitle());
        assertEquals("A1", rows());
    }

    @Test
    public void cutAndPasteMovesCopyAndPasteDuplicates() throws Exception {
        openSampleFile();
        press(0, "Cut");
        assertEquals("B", rows());
        // After the cut, the paste goes inside B, and A arrives with its child A1.
        select(0);
        press("Paste");
        assertEquals("A", rows());
        select(0);
        assertEquals("A1", rows());
        press("Back");
        press("Back");
        press(0, "Copy");
        // A copy pasted at the top level leaves two B rows. The second one holds A and A1, so the
        // whole subtree was copied.
        press("Paste");
        assertEquals("B|B", rows());
        select(1);
        assertEquals("A", rows());
        select(0);
        assertEquals("A1", rows());
    }

    @Test
    public void deleteNodeWithChildrenAndDeleteFile() throws Exception {
        openSampleFile();
        press(0, "Delete");
        // Cancel on the confirmation keeps A, and OK then removes A together with A1.
        press("Cancel");
        assertEquals("A|B", rows());
        press(0, "Delete");
        press("OK");
        assertEquals("B", rows());
        assertEquals("h,1,F||h.1,0,B|", records("F"));
        press("Back");
        press(0, "Delete");
        press("OK");
        assertEquals("", rows());
        // Deleting the file removes its store, leaving only ReDB.
        assertEquals(1, RecordStore.listRecordStores().length);
    }

    @Test
    public void pathListsLevelsAndGoesToTheSelectedOne() throws Exception {
        openSampleFile();
        select(0);
        // The second select goes from A into A1, so X is created three levels down.
        select(0);
        newNodes("X");
        press(0, "Path");
        assertEquals("Path view", list.getTitle());
        assertEquals("F|A|A1|X", rows());
        // The path view carries no commands, so only selecting a row leaves it.
        assertTrue(((java.util.Vector) call(list, "getCommands")).isEmpty());
        select(1);
        assertEquals("A", list.getTitle());
        assertEquals("A1", rows());
        // Open is expected back on the list after the path view is left.
        press("Open");
    }

    @Test
    public void nodeLimitStopsNewAndPaste() throws Exception {
        newFile("F");
        select(0);
        press("New");
        // One parent with 19 markers makes 20 nodes, the limit: the header plus 20 gives 21
        // records.
        type("n<c>1<c>2<c>3<c>4<c>5<c>6<c>7<c>8<c>9<c>10<c>11<c>12<c>13<c>14<c>15<c>16<c>17<c>18<c>19");
        press("Split");
        press("New");
        assertEquals("Unregistered version has limit of 20 nodes.", alert());
        press(0, "Copy");
        press("Paste");
        assertEquals("Unregistered version has limit of 20 nodes.", alert());
        assertEquals(21, records("F").split("\\|").length);
        assertEquals("n", rows());
    }

    @Test
    public void importOnReadsOutlineTxtAtStart() throws Exception {
        press("Import ON/OFF");
        assertTrue(alert().startsWith("During every application start"));
        // Turning import on is expected to change only the second ReDB record from 0 to 1.
        assertEquals("0|1|0", records("ReDB"));
        press("Import ON/OFF");
        assertEquals("Automatical file import is switched off now.", alert());
        assertEquals("0|0|0", records("ReDB"));
        press("Import ON/OFF");
        alert();
        newFile("Plan");
        // Under the temporary home, the card root c is where the test writes outline.txt for the
        // next start to import.
        File card = new File(home.getRoot(), ".microemulator/filesystem/c");
        card.mkdirs();
        Files.write(new File(card, "outline.txt").toPath(), "Plan\n1. One\nmore of one\n1.1 Sub\n2. Two".getBytes());
        restart();
        // Plan already exists, so the import is stored as Plan1. Numbered lines become nodes, and
        // an unnumbered line joins the node before it after a newline.
        assertEquals("h,2,Plan|h.1,1,One\nmore of one|h.1.1,0,Sub|h.2,0,Two", records("Plan1"));
        // The test does not fix the order of the rows, so this picks whichever row is Plan1.
        select(rows().equals("Plan|Plan1") ? 1 : 0);
        // Pausing and resuming through MIDletAccess should leave the opened file shown. Its title
        // is the header text, Plan, and a multi-line text shows as "One...".
        onEventThread(() -> {
            MIDletBridge.getMIDletAccess(app).pauseApp();
            MIDletBridge.getMIDletAccess(app).startApp();
        });
        assertEquals("Plan", list.getTitle());
        assertEquals("One...|Two", rows());
        assertEquals(3, RecordStore.listRecordStores().length);
    }

    @Test
    public void importWithoutTheFileOrAtTheFileLimitShowsItsAlert() throws Exception {
        press("Import ON/OFF");
        alert();
        restart();
        // With import on and no outline.txt, every start shows this alert.
        assertEquals("Cannot open file:outline", alert());
        newFile("A");
        newFile("B");
        newFile("C");
        restart();
        // Three files already exist, so the start-up import is refused.
        assertEquals("Import not possible. Unregistered version has limit of 3 files.", alert());
    }

    @Test
    public void registrationStoresIdAndKeyButAMadeUpKeyStaysUnregistered() throws Exception {
        press("Registration");
        Form form = (Form) current();
        // Field 1 takes the id and field 2 the key; OK replaces ReDB's records with these two
        // values.
        onEventThread(() -> {
            ((TextField) form.get(1)).setString("someone");
            ((TextField) form.get(2)).setString("ABCD1234");
        });
        press("OK");
        assertEquals("someone|ABCD1234", records("ReDB"));
        restart();
        press("Help");
        assertTrue(alert().contains("\n\nUnregistered\n\n"));
    }

    @Test
    public void registrationCancelKeepsReDBForImport() throws Exception {
        // Registration Cancel must leave ReDB at 0|0|0 so that the import switch still works.
        restart();
        newFile("Work");
        press("Registration");
        press("Cancel");
        assertEquals("0|0|0", records("ReDB"));
        press("Import ON/OFF");
        assertTrue(alert().startsWith("During every application start"));
        assertEquals("0|1|0", records("ReDB"));
    }

    @Test
    public void helpAndExit() throws Exception {
        press("Help");
        assertTrue(alert().contains("Unregistered"));
        press("Exit");
        // After Exit, the emulator's current MIDlet is a different object.
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }

    /** Opens a file with N0 to N11 on the root level and one child under N10. */
    private void openTwelveNodes() throws Exception {
        newFile("F");
        select(0);
        newNodes("N0", "N1", "N2", "N3", "N4", "N5", "N6", "N7", "N8", "N9", "N10", "N11");
        // N10 is row 10, and the child added here tests two-digit indexes such as h.10 and h.11.
        select(10);
        newNodes("child");
        press("Back");
    }

    @Test
    public void deleteOnALevelWithMoreThanTenChildren() throws Exception {
        openTwelveNodes();
        press(1, "Delete");
        press("OK");
        select(0);
        press("Back");
        // After N1 is deleted, the later nodes move up one row, and N10 at row 9 still has its
        // child.
        assertEquals("N0|N2|N3|N4|N5|N6|N7|N8|N9|N10|N11", rows());
        select(9);
        assertEquals("child", rows());
    }

    @Test
    public void cutOnALevelWithMoreThanTenChildren() throws Exception {
        openTwelveNodes();
        press(1, "Cut");
        // Pasting with row 0 selected puts N1 back at row 1, so the order returns to the original.
        press(0, "Paste");
        assertEquals("N0|N1|N2|N3|N4|N5|N6|N7|N8|N9|N10|N11", rows());
        select(10);
        assertEquals("child", rows());
    }

    @Test
    public void pasteOnALevelWithMoreThanTenChildren() throws Exception {
        openTwelveNodes();
        press(0, "Copy");
        press("Paste");
        // The copy of N0 becomes h.1. Each later sibling moves up one index, N10's child moves to
        // h.11.0, and the header count becomes 13.
        assertEquals("h,13,F|h.0,0,N0|h.2,0,N1|h.3,0,N2|h.4,0,N3|h.5,0,N4|h.6,0,N5|h.7,0,N6|h.8,0,N7"
                + "|h.9,0,N8|h.10,0,N9|h.11,1,N10|h.12,0,N11|h.11.0,0,child|h.1,0,N0", records("F"));
    }

    @Test
    public void copyPastedBeforeItselfKeepsItsChildren() throws Exception {
        openTwelveNodes();
        press(10, "Copy");
        // Pasting ahead of N10 moves N10 to row 11, yet the copy at row 1 keeps its child.
        press(0, "Paste");
        select(1);
        assertEquals("N10", list.getTitle());
        assertEquals("child", rows());
    }

    @Test
    public void nodeDataParsesAndSerializes() {
        NodeData node = new NodeData();
        assertFalse(node.parse(""));
        // Only the first two commas split the record: the text keeps its own comma, and a negative
        // count is accepted and written back unchanged.
        assertTrue(node.parse("h.1,-3,a,b"));
        assertEquals("h.1", node.title);
        assertEquals(-3, node.childCount);
        assertEquals("a,b", node.text);
        assertEquals("h.1,-3,a,b", node.serialize());
    }

    @Test
    public void recordStoreDatabaseCreatesOnceAndReadsMissingAsEmpty() {
        RecordStoreDatabase db = new RecordStoreDatabase();
        // The first call creates S and returns true; later calls find it and return false.
        assertTrue(db.openOrCreate("S"));
        assertFalse(db.openOrCreate("S"));
        db.open("S");
        assertEquals("", db.readRecord(1));
        // addRecord returns the new id. The spaces around y are gone when the record is read back.
        db.writeRecord(db.addRecord("x"), "  y  ");
        assertEquals("y", db.readRecord(1));
        assertEquals("", db.readRecord(db.addRecord("")));
        db.close();
    }
}
