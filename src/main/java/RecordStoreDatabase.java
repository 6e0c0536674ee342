import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Responsible for all communication with data store internally uses Java RMS
 **/
final class RecordStoreDatabase {
    /**
     * Holds the store last opened by open or openOrCreate; openOrCreate leaves it closed.
     */
    private RecordStore recordStore;

    /**
     * open the given recordStore
     **/
    public final void open( String name ) {
        try {
            recordStore = RecordStore.openRecordStore( name, true );
        } catch ( RecordStoreException e ) {
            throw new RuntimeException( "Cannot open database; reason: "+e );
        }
    }

    /**
     * close the given recordStore
     **/
    public final void close() {
        try {
            recordStore.closeRecordStore();
        } catch ( RecordStoreException e ) {
            throw new RuntimeException( "Cannot close Database; reason: "
                                        +e );
        }
    }// close()

    /**
     * delete the given recordStore
     **/
    public final void delete(String dbName) {
        try {
            RecordStore.deleteRecordStore(dbName);
        } catch (RecordStoreException e) {
            throw new RuntimeException("Cannot delete Database; reason: " + e);
        }
    }// delete()

    /**
     *返回值：<br>
     * false - record store was opened successfully <br>
     * true - record store was just created <br>
     * 说明：<br>
     * create recordstore if it doesn't already exist
     **/
            public final boolean openOrCreate(String dbName) {
        // Each open here is closed again so the store's open count stays balanced. Callers must
        // still call open before reading or writing.
        try {
            // if false, fail if recordstore doesn't already exist
            recordStore = RecordStore.openRecordStore(dbName, false);
            close();
            return false;
        } catch (RecordStoreNotFoundException e) {
            // not found: fall through and create it below
        } catch (RecordStoreException e) {
            throw new RuntimeException("Cannot create database; reason: " + e);
        }
        // Reached only when the store was not found; every other failure has already thrown.
        try {
            // if true, create if does not exist
            recordStore = RecordStore.openRecordStore(dbName, true);
            close();
            return true;
        } catch (RecordStoreException e) {
            throw new RuntimeException("Cannot create database; reason: " + e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Cannot create database; reason: " + e);
        }
    }// openOrCreate()

    /**
     * return the number of record in the given recordstore<br>
     **/
    public final int getRecordCount() {
        try {

            return recordStore.getNumRecords();
        } catch (RecordStoreNotOpenException e) {
            throw new RuntimeException("Cannot open database ");
        }
    }// getRecordCount()

    /**
     * read record with given index from recordstore <br>
     * returns "" if the record id is invalid or the record is empty
     **/
    public final String readRecord(int recordIndex) {
        try {
            // Bytes are decoded with the platform default encoding. trim drops the space
            // writeRecord appends, and any other leading or trailing whitespace in the text as
            // well. RMS record IDs start at 1, not 0.
            byte[] data = recordStore.getRecord(recordIndex);
            return data == null ? "" : new String(data).trim();
        } catch (InvalidRecordIDException e) {
            return "";
        } catch (RecordStoreException e) {
            throw new RuntimeException("Cannot read from database ");
        }
    }// readRecord()

    /**
     * write given string to given recordstore at given index
     **/
    public final void writeRecord(int recordIndex, String str) {
        try {
            // a trailing space is appended; readRecord trims it
            str += " ";
            byte[] b = str.getBytes();
            // setRecord replaces the whole record, so the new length may differ from the old one.
            recordStore.setRecord(recordIndex, b, 0, b.length);
        } catch (RecordStoreException e) {
            throw new RuntimeException("Cannot write to database ");
        }
    }// writeRecord()


    /**
     * return index of new record created
     **/
    public final int addRecord(String str) {
        try {
            // No trailing space is added here, unlike writeRecord; readRecord trims both forms the
            // same way.
            byte[] b = str.getBytes();
            int index = recordStore.addRecord(b, 0, b.length);
            return index;
        } catch (RecordStoreException e) {
            throw new RuntimeException("Cannot write to database ");
        }
    }// addRecord()
}
