package oracle.bi.utilityclient;

import java.util.ArrayList;

/**
 * Record cursor. GetRecord reads the record at the current position, GetRecordMetaData describes
 * its fields, and IsPositionable reports whether SetCurrCursor can be used.
 */
public interface NQAListStream {

    /**
     * Checked exception that every cursor operation may throw.
     */
    public class ListStreamException extends Exception {

        public ListStreamException(String failureReason, String component) {

        }
        public ListStreamException(Exception e) {
            super(e);

        }
    }

    //Get cursor ready for listing data.
    void InitCursor() throws ListStreamException;

    //Gets the next set of records.
    void Prepare() throws ListStreamException;

    //Tell the cursor to get ready for close.
    void CloseCursor() throws ListStreamException;

    //Gets the current index of the cursor.
    int GetCurrCursor() throws ListStreamException;

    /**
     * Sets the index of the current cursor to the specified position and gets
     * the data at that position.
     *
     * @param pos the index of the start position of cursor.
     * @return false when record does not exist at that position.
     * @throws ListStreamException
     */
    boolean SetCurrCursor(int pos) throws ListStreamException;

    //Moves current position.
    boolean IncrementCursor() throws ListStreamException;

    //Is the cursor positioned at the end of the data?
    boolean IsEndOfData() throws ListStreamException;

    //Returns true if the cursor supports setting the current cursor.
    boolean IsPositionable() throws ListStreamException;

    //Gets the metadata for the data as a NQRecordMetaData object.
    NQRecordMetaData GetRecordMetaData() throws ListStreamException;

    //Gets the record at the current position of the cursor.
    ArrayList GetRecord() throws ListStreamException;
}
