package oracle.bi.jdbc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.bi.utilityclient.NQRecordMetaData;

/**
 * This is the list of rows that forms a query resultset. It stores
 * all the data in a temporary file, and needs to be explicitly closed
 * in order to remove the temporary files.
 * This class is assumed to be the owner of {@link Record} objects that
 * are stored in this buffer, and references to {@link Record} objects
 * will be re-cycled for modification.
 */
final class FileRowBuffer implements RowBuffer {

	/**
	 * Construct a new row buffer
	 * @param metaData the meta data for this result set, used to construct fixed size
	 *   fields for {@link Record} objects that will be used in this object
	 */
	public FileRowBuffer(NQRecordMetaData metaData) throws SQLException {

		try {
			prototypeRow = new Record(metaData);
			// we always have the first one as zero. that makes reading easier.
			recordOffsets.add(new Long(0));

			// deleteOnExit removes the file at JVM exit if close is never called.
			dataFile = File.createTempFile("jdbc_temp_", null);
			dataFile.deleteOnExit();
			dataAccess = new RandomAccessFile(dataFile, "rw");
		}
		catch (FileNotFoundException ex) {
			throw new SQLException(ex.toString());
		}
		catch (IOException exp) {
			throw new SQLException(exp.toString());
		}
	}

	/**
	 * Add a row to the buffer
	 * @param record the new row
	 * @throws SQLException if there is any IO exception
	 */
	public final void addRow(Record record) throws SQLException {
		try {
			// Reads in gotoNextRow move the file pointer, so a write must seek back to the end
			// first.
			dataAccess.seek(dataAccess.length());
			record.writeRecord(dataAccess);
			// Rows vary in length because null fields are not written, so the file end after each
			// write is stored as the start of the next row. recordOffsets therefore holds
			// totalRows + 1 entries.
			long dataSize = dataAccess.length();
			recordOffsets.add(new Long(dataSize));

			totalRows++;
		}
		catch (IOException e) {
			throw new SQLException("Could not add row to buffer: " + e.toString());
		}
	}

	/**
	 * Close the buffer, remove all temporary files held on disk
	 */
	public void close() throws SQLException {
		try {
			// Nulling dataAccess makes a second close, such as the one from finalize, do nothing.
			if (dataAccess != null) {
				dataAccess.close();
				dataFile.delete();
				dataAccess = null;
				dataFile = null;
			}
		}
		catch (IOException ex) {
			throw new SQLException(ex.toString());
		}
	}

	/**
	 * Retrieve the current row
	 * @return the current Record referenced by the cursor, null
	 *  if there is none
	 */
	public final Record getCurrentRow() {
		// TBD only makes sense to call getCurrentRow once
		// for each gotoNextRow.

		return currentRow;
	}

	/**
	 * Move to the next row in the buffer
	 * @throws SQLException if there is an IO exception accessing the buffer file
	 */
	public final void gotoNextRow() throws SQLException {
		try {
			// rowNum is the index of the next row to load: after row k is read it is k + 1. Moving
			// past the last row sets currentRow to null and rowNum to totalRows + 1, after which
			// calls change nothing.
			if (rowNum <= totalRows) {
				if (rowNum > -1 && rowNum < totalRows) {
					dataAccess.seek(((Long) recordOffsets.get(rowNum)).longValue());
					// One Record is reused for every row, so a row returned by getCurrentRow is
					// overwritten by the next move.
					currentRow = prototypeRow;
					currentRow.readRecord(dataAccess);
				}
				else {
					currentRow = null;
				}
				rowNum++;
			}
		}
		catch (IOException e) {
			throw new SQLException("Could not add row to buffer: " + e.toString());
		}
	}

	/**
	 * Are there more rows in the resultset?
	 * @return true if there are more rows
	 */
	public final boolean hasNextRow() {
		return rowNum < totalRows;
	}

	/**
	 * Return the row number that the cursor is currently positioned at. Rows
	 * are numbers from 0 to n-1, and a value of -1 indicates the position before
	 * the first row in the result set, and a value of n indicates after the last row.
	 * @return the current row number
	 */
	public final int getRowNum() {
		return rowNum;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void gotoRow(int row) throws SQLException {
		// Clamps row to 0..totalRows+1 and steps one back so gotoNextRow lands on it. With 5 rows,
		// gotoRow(3) loads the third row and leaves rowNum 3; gotoRow(0) leaves no current row and
		// rowNum 0; gotoRow(9) acts like gotoRow(6).
		rowNum = Math.min(totalRows + 1, Math.max(0, row)) - 1;
		gotoNextRow();
	}

	/**
	 * Return the total number of rows in the buffer.
	 */
	public final int getTotalRows() {
		return totalRows;
	}

	/**
	 * We allow scrolling, since we are always file based.
	 */
	public final boolean isScrollable() {
		return true;
	}

	/**
	 * We need to close any open resources prior to garbage collection
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		}
		finally {
			super.finalize();
		}
	}

	private int rowNum = 0;
	private int totalRows = 0;
    private RandomAccessFile dataAccess;
	private File dataFile;
	private ArrayList recordOffsets = new ArrayList();
	private Record prototypeRow;
	private Record currentRow;
}
