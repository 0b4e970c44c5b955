package oracle.bi.jdbc;

import java.sql.SQLException;

/**
 * Interface for a RowBuffer that stores all the data for
 * a query that a result set would read.
 *
 * @see ListRowBuffer
 * @see FileRowBuffer
 */
interface RowBuffer {

    /**
     * Add a row to the buffer
     * @param record the new row
     * @throws SQLException if there is any IO exception
     */
    void addRow(Record record) throws SQLException;

    /**
     * Retrieve the current row of data that the buffer indicates.
     * @return the current Record referenced by the cursor, null
     *  if there is none
     * @throws SQLException if there is any IO exception
     */
    Record getCurrentRow() throws SQLException;

    /**
     * Move to the next row in the buffer
     * @throws SQLException if there is any IO exception
     */
    void gotoNextRow() throws SQLException;

    /**
     * Are there more rows in the resultset?
     * @return true if there are more rows
     * @throws SQLException if there is any IO exception
     */
    boolean hasNextRow() throws SQLException;

    /**
     * Return the row number that the cursor is currently positioned at. Rows
     * are numbers from 0 to n-1, and a value of -1 indicates the position before
     * the first row in the result set, and a value of n indicates after the last row.
     * @return the current row number
     */
    int getRowNum();

    /**
     * Close the buffer, do any cleanup needed.
     */
    void close() throws SQLException;

    /**
     * Move to the given row. Only buffers that have scrolling enabled can 
     * implement this call, the other types should indicate an error.
     * @param newrow the row to position the cursor at, 0 indicates before first row,
     *   and n+1 indicates after the last row
     */
    void gotoRow(int newrow) throws SQLException;
	
	/**
     * Return the total number of rows in the buffer. Not all buffer
     * types may be able to return an accurate count, if that is the case
     * then they will return a value that indicates how many rows have been
     * seen by the RowBuffer at that time.
	 */
	int getTotalRows();

    /**
     * Is this buffer type scrollable.
     * @return true if this buffer is scrollable.
     */
    boolean isScrollable();
}
