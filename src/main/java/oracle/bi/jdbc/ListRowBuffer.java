package oracle.bi.jdbc;

import java.sql.SQLException;
import java.util.LinkedList;

/**
 * This is the list of rows that forms a query resultset.
 */
final class ListRowBuffer implements RowBuffer {

	/**
	 * Construct a new row buffer
	 */
	public ListRowBuffer() {
		// The head of the list is always the current row; this null placeholder is the position
		// before the first row.
		rowList.addLast(null); // current row (cursor)
	}

	/**
	 * Add a row to the buffer
	 * @param newrow the new row
	 */
	public final void addRow(Record newrow) {
		rowList.addLast(newrow);
	}

	/**
	 * Retrieve the current row
	 * @return the current Record referenced by the cursor, null
	 *  if there is none
	 */
	public final Record getCurrentRow() {
		return rowList.isEmpty() ? null : (Record)rowList.getFirst();
	}

	/**
	 * Move to the next row in the buffer
	 */
	public final void gotoNextRow() {
		// Consumed rows are dropped for good, which is why gotoRow cannot be supported.
		if (!rowList.isEmpty()) {
			++rowNum;
			rowList.removeFirst();
		}
	}

	/**
	 * Are there more rows in the resultset?
	 * @return true if there are more rows
	 */
	public final boolean hasNextRow() {
		// More than one element means a row follows the current head.
		return rowList.size() > 1;
	}

	/**
	 * Return the row number that the cursor is currently positioned at.
	 * @return the current row number
	 */
	public final int getRowNum() {
		return rowNum;
	}

	/**
	 * Close the buffer. Unused for ListRowBuffer.
	 * {@inheritDoc}
	 */
	public final void close() {
	}

	/**
	 * {@inheritDoc}
	 * We do not support scrolling, so all we can do is report an error.
	 */
	public final void gotoRow(int newrow) throws SQLException {
		throw new SQLException("Invalid operation on a forward-only resultset.");
	}

	/**
	 * {@inheritDoc}
	 * This is just the rows we have seen so far in the list, since our
	 * rows are not buffered.
	 */
	public final int getTotalRows() {
		// rowNum counts the heads removed so far, and size - 1 excludes the current head. With 3
		// rows added, this gives 3 both before reading and after two moves.
		return rowNum + rowList.size() - 1;
	}

	/**
	 * We do not allow scrolling, since we are not buffered.
	 */
	public final boolean isScrollable() {
		return false;
	}

	private int rowNum = 0;
	private LinkedList rowList = new LinkedList();
}
