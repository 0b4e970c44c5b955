/*
 * Presents a server cursor as a read-only JDBC ResultSet. Rows arrive from the TcpClientAPI in
 * byte blocks, are decoded field by field according to the native record metadata into Record
 * objects, and are appended to a RowBuffer. Navigation methods call fetchMoreRows, which loops on
 * fetchSomeRows until enough rows are buffered or fetchedAll is set; they then move the buffer and
 * cache its current row in currentRow, which the typed getters read after isNull has validated the
 * column and set wasNull. Getters take 1-based column indexes and pass 0-based positions to the
 * Record. Every update method and several getters throw. close releases the server cursor and the
 * buffer once, guarded by bOpen.
 */
package oracle.bi.jdbc;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.logging.Logger;

import oracle.bi.jdbcclient.DataBlobUtil;
import oracle.bi.jdbcclient.TcpClientAPI;
import oracle.bi.utilityclient.NQRecordMetaData;
import oracle.bi.utilityclient.NQSAPITypes;

/**
 * Suppresses deprecation and static-access warnings for the whole class, which covers deprecated
 * ResultSet members such as getUnicodeStream and static constants reached through instances.
 */
@SuppressWarnings({"deprecation", "static-access"})
class AnaJdbcResultSet implements ResultSet {

    // Picks the row buffer from the statement's result set type: forward-only results get a
    // ListRowBuffer, and scroll-insensitive results get a FileRowBuffer built from the native
    // record metadata. For any other type the assert fires when assertions are enabled; otherwise
    // null is returned.
    static AnaJdbcResultSet create(AnaJdbcStatement stmt, AnaJdbcResultSetMetaData metadata,
            TcpClientAPI client, int fetchSize, int fetchDirection) throws SQLException {
        // The cases compare against ResultSet constants, which this class can use unqualified
        // because it implements ResultSet.
        switch (stmt.getResultSetType()) {
            case TYPE_FORWARD_ONLY:
                return new AnaJdbcResultSet(stmt, metadata, client, fetchSize, fetchDirection, new ListRowBuffer());
            case TYPE_SCROLL_INSENSITIVE:
                return new AnaJdbcResultSet(stmt, metadata, client, fetchSize, fetchDirection, new FileRowBuffer(metadata.getNativeMetaData()));
            default:
                assert false : "Invalid resultset type";
                return null;
        }
    }

    // Wraps a buffer that already holds every row. No statement or client is attached, so nothing
    // is ever fetched and getType and getConcurrency fall back to their defaults.
    static AnaJdbcResultSet create(AnaJdbcResultSetMetaData metadata, RowBuffer buf) throws SQLException {
        return new AnaJdbcResultSet(metadata, buf);
    }
    
    // Used only by the statement-backed factory; fetchedAll stays false, so the first navigation
    // call contacts the server through the client.
    private AnaJdbcResultSet(AnaJdbcStatement stmt, AnaJdbcResultSetMetaData metadata,
            TcpClientAPI client, int fetchSize, int fetchDirection, RowBuffer buf) {
        this.statement = stmt;
        this.resultMetaData = metadata;
        this.rpcClient = client;
        this.buffer = buf;
        this.fetchDirection = fetchDirection;
        this.fetchSize = fetchSize;
    }

    // statement and rpcClient stay null here. Setting fetchedAll makes fetchSomeRows return before
    // it reads statement.getMaxRows, which would otherwise fail on the null statement.
    private AnaJdbcResultSet(AnaJdbcResultSetMetaData metadata, RowBuffer buf) {
        this.resultMetaData = metadata;
        this.buffer = buf;
        this.fetchDirection = ResultSet.FETCH_FORWARD;
        this.fetchedAll = true;
    }
    
    // Moves to absolute row n, 1-based, after fetching enough rows to reach it. It returns whether
    // the buffer has a current row at that position. Example: with 40 rows buffered and n = 100,
    // fetchMoreRows is asked for 60 more rows and may receive more, because rows come in whole
    // blocks. When n is already buffered, the request is 0 or negative and nothing is fetched.
    public final synchronized boolean absolute(int n) throws SQLException {
        // Only a scrollable buffer can move backwards or jump, so forward-only results reject
        // every positioning call except next.
        if (!buffer.isScrollable()) { throw new SQLException("Invalid operation on a forward-only resultset."); }

        if (n < 0) { // n is negative: this is the nth row counting from the last row
            // Integer.MAX_VALUE keeps fetchMoreRows looping until the server is exhausted or the
            // statement's row limit is reached, so the total row count is final.
            fetchMoreRows(Integer.MAX_VALUE); // fetch all rows
            // Example: with 10 rows, n = -1 becomes 10, n = -3 becomes 8, and n = -11 becomes 0,
            // the position before the first row.
            n = buffer.getTotalRows() + 1 + n; // convert to the nth row from beginning
        } else { // positive or zero: n is the nth row counting from the beginning
            fetchMoreRows(n - buffer.getTotalRows());
        }
        
        buffer.gotoRow(n);
        currentRow = buffer.getCurrentRow();

        return currentRow != null;
    }

    // The total must be final before jumping one past it, so every remaining row is fetched first.
    // After the move there is no current row, which isAfterLast detects.
    public final synchronized void afterLast() throws SQLException {
        if (!buffer.isScrollable()) { throw new SQLException("Invalid operation on a forward-only resultset."); }
        
        fetchMoreRows(Integer.MAX_VALUE);
        buffer.gotoRow(buffer.getTotalRows() + 1);
        currentRow = buffer.getCurrentRow();
    }

    // Row 0 is the position before the first row. It needs no fetch, because rows already buffered
    // stay available in a scrollable buffer.
    public final synchronized void beforeFirst() throws SQLException {
        if (!buffer.isScrollable()) { throw new SQLException("Invalid operation on a forward-only resultset."); }
        
        buffer.gotoRow(0);
        currentRow = buffer.getCurrentRow();
    }

    // Every row-modifying operation throws the same read-only error, because the result set cannot
    // change rows.
    public final void cancelRowUpdates() throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    // No warnings are ever recorded, so there is nothing to clear; getWarnings returns null to
    // match.
    public final void clearWarnings() {}

    // Closes the server cursor and the buffer through internal_close. A second call returns
    // quietly because bOpen is already false.
    public final synchronized void close() throws SQLException {
        try
        {
          // A failure inside internal_close leaves statement set, because statement is cleared
          // only after the cursor close request returns; the reconnect below therefore has a
          // statement to use.
          internal_close();
        } catch (ConnectException cEx) {
             
          try {               
               // A ConnectException triggers one reconnect attempt on the owning statement, so
               // that later requests through it may work again. The close itself is still reported
               // as failed.
               statement.reconnect();
	    } catch (AnaJdbcStatement.FailoverException e) {               
               // When the reconnect also fails, the message combines the original connection error
               // with the failover reason.
               throw new SQLException(cEx.toString() + " " + e.getMessage());
            }             
            // Reached after a successful reconnect: the close still failed, so the caller receives
            // the original connection error.
            throw new SQLException(cEx.toString());         
        } catch (IOException e )
        {
         // Any other I/O failure from the cursor close is wrapped unchanged as an SQLException.
         throw new SQLException(e.toString()); 
        } 
    }

    public final void deleteRow() throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void insertRow() throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    // Looks the name up in the native metadata. fieldId_ is 0-based and JDBC columns are 1-based,
    // so a field with fieldId_ 0 is column 1. Every name-based accessor goes through this method.
    public final int findColumn(String columnName) throws SQLException {
        return getNativeMetaData().getDesc(columnName).fieldId_ + 1;
    }

    // Asks for just enough rows to have a first row: 1 when the buffer is empty, and 0 or less,
    // meaning no fetch, when rows are already buffered. It returns false for an empty result.
    public final synchronized boolean first() throws SQLException {
        if (!buffer.isScrollable()) { throw new SQLException("Invalid operation on a forward-only resultset."); }

        fetchMoreRows(1 - buffer.getTotalRows());
        buffer.gotoRow(1);
        currentRow = buffer.getCurrentRow();
        return currentRow != null;
    }

    // Arrays are not supported; the name-based overload reaches the same exception after the
    // column lookup.
    public final Array getArray(int i) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    // Like every name-based overload here, it resolves the index with findColumn and delegates, so
    // both forms behave the same.
    public final Array getArray(String colName) throws SQLException {
        return getArray(findColumn(colName));
    }

    // ASCII streams are not supported. getBinaryStream is the stream accessor that returns data.
    public final InputStream getAsciiStream(int columnIndex) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    // No BigDecimal conversion exists, so both index forms throw and the name forms delegate into
    // them.
    public final BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getBigDecimal(findColumn(columnName));
    }

    public final BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnName), scale);
    }

    // isNull both validates the index against the current row and sets wasNull; a SQL NULL yields
    // null rather than an empty stream.
    public final InputStream getBinaryStream(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? null : currentRow.getBinaryStream(columnIndex - 1);
    }

    public final InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    // The Record builds the Blob from the field at the 0-based position.
    public final Blob getBlob(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? null : currentRow.getBlob(columnIndex - 1);
    }

    public final Blob getBlob(String colName) throws SQLException {
        return getBlob(findColumn(colName));
    }

    // A SQL NULL yields false, the JDBC default for a primitive boolean; wasNull lets the caller
    // tell it apart from a real false.
    public final boolean getBoolean(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? false : currentRow.getBoolean(columnIndex - 1); 
    }

    public final boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    // A SQL NULL yields 0. The Record converts the stored field at the 0-based position.
    public final byte getByte(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? 0 : currentRow.getByte(columnIndex - 1); 
    }

    public final byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    // A SQL NULL yields null, not an empty array.
    public final byte[] getBytes(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? null : currentRow.getBytes(columnIndex - 1);
    }

    public final byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    // Character streams are not supported; getString returns the same text as a String.
    public final Reader getCharacterStream(int columnIndex) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(findColumn(columnName));
    }

    public final Clob getClob(int i) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final Clob getClob(String colName) throws SQLException {
        return getClob(findColumn(colName));
    }

    // The statement is null for a result set built from a prepared buffer and after close; in both
    // cases read-only concurrency is reported.
    public final int getConcurrency() throws SQLException {
        if (statement != null) {
            return statement.getResultSetConcurrency();
        } else {
            return ResultSet.CONCUR_READ_ONLY;
        }
    }

    // Named cursors are not supported, so positioned updates cannot be built on this result set.
    public final String getCursorName() throws SQLException {
        throw new SQLException("not supported function"); 
    }

    // A SQL NULL yields null; otherwise the Record converts the field to java.sql.Date.
    public final Date getDate(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? null : currentRow.getDate(columnIndex - 1); 
    }

    // The Calendar is handed to the Record, which applies it when building the date.
    public final Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return isNull(columnIndex) ? null : currentRow.getDate(columnIndex - 1, cal); 
    }

    public final Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    public final Date getDate(String columnName, Calendar cal) throws SQLException {
        return getDate(findColumn(columnName), cal);
    }

    // A SQL NULL yields 0.0; wasNull distinguishes it from a stored zero.
    public final double getDouble(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? 0.0 : currentRow.getDouble(columnIndex - 1); 
    }

    public final double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    // The direction is only stored and returned; the fetching code never reads it, and rows are
    // always fetched forward.
    public final int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    // Returns the stored value, which may be 0 or negative; next() substitutes DEFAULT_FETCH_SIZE
    // in that case.
    public final int getFetchSize() throws SQLException {
        return fetchSize;
    }

    // A SQL NULL yields 0. The value comes from the Record's float conversion of the stored field.
    public final float getFloat(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? 0 : currentRow.getFloat(columnIndex - 1);
    }

    public final float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    // The Record method is getInteger, not getInt; a SQL NULL yields 0.
    public final int getInt(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? 0 : currentRow.getInteger(columnIndex - 1); 
    }

    public final int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    public final long getLong(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? 0 : currentRow.getLong(columnIndex - 1);
    }

    public final long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    // Returns the JDBC wrapper metadata; decoding code uses the native metadata behind it through
    // getNativeMetaData.
    public final ResultSetMetaData getMetaData() throws SQLException {
        return resultMetaData;
    }

    // The Record chooses the Java type from the stored field, for example a StringField for char
    // and varchar columns.
    public final Object getObject(int i) throws SQLException {
        return isNull(i) ? null : currentRow.getObject(i - 1);
    }

    // Type maps are not supported, so the name form with a map also throws after resolving the
    // column.
    public final Object getObject(int i, Map map) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final Object getObject(String colName) throws SQLException {
        return getObject(findColumn(colName));
    }

    public final Object getObject(String colName, Map map) throws SQLException {
        return getObject(findColumn(colName), map);
    }

    public final Ref getRef(int i) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final Ref getRef(String colName) throws SQLException {
        return getRef(findColumn(colName));
    }

    // Reports 0 whenever there is no current row, both before the first row and past the last;
    // otherwise it reports the buffer's 1-based position.
    public final int getRow() throws SQLException {
        return currentRow == null ? 0 : buffer.getRowNum();
    }

    // A SQL NULL yields 0.
    public final short getShort(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? 0 : currentRow.getShort(columnIndex - 1);
    }

    public final short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    // Null for a result set built from a prepared buffer, and null after close because
    // internal_close clears the reference.
    public final Statement getStatement() throws SQLException {
        return statement;
    }

    // A SQL NULL yields null. Strings were already trimmed to maxFieldSize and to the declared
    // length when the row was decoded.
    public final String getString(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? null : currentRow.getString(columnIndex - 1);
    }

    public final String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    // A SQL NULL yields null; the Record converts the field to java.sql.Time.
    public final Time getTime(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? null : currentRow.getTime(columnIndex - 1); 
    }

    public final Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return isNull(columnIndex) ? null : currentRow.getTime(columnIndex - 1, cal); 
    }

    public final Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }

    public final Time getTime(String columnName, Calendar cal) throws SQLException {
        return getTime(findColumn(columnName), cal);
    }

    // A SQL NULL yields null. Datetime and timestamp columns were both decoded into
    // TimestampField.
    public final Timestamp getTimestamp(int columnIndex) throws SQLException {
        return isNull(columnIndex) ? null : currentRow.getTimestamp(columnIndex - 1);
    }

    public final Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return isNull(columnIndex) ? null : currentRow.getTimestamp(columnIndex - 1, cal);
    }

    public final Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    public final Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnName), cal);
    }

    // Falls back to forward-only when no statement is attached, which includes every closed result
    // set.
    public final int getType() {
        if (statement != null) {
            return statement.getResultSetType();
        } else {
            return ResultSet.TYPE_FORWARD_ONLY;
        }
    }

    // Unicode streams are not supported; the name form throws after the lookup.
    public final InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    // URLs are not supported; the name form throws after the lookup.
    public final URL getURL(int columnIndex) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final URL getURL(String columnName) throws SQLException {
        return getURL(findColumn(columnName));
    }

    // Always null, because no warning is ever recorded.
    public final SQLWarning getWarnings() throws SQLException {
        return null;
    }

    // True only when the buffer has moved off position 0 and yet holds no current row, which is
    // the state that afterLast and a next() past the end leave behind.
    public final boolean isAfterLast() throws SQLException {
        return null == currentRow && 0 != buffer.getRowNum();
    }

    // Depends only on the buffer position being 0, not on whether the result contains any rows.
    public final boolean isBeforeFirst() throws SQLException {
        return 0 == buffer.getRowNum();
    }

    // Built on getRow, so it is false whenever there is no current row.
    public final boolean isFirst() throws SQLException {
        return 1 == getRow();
    }

    public final synchronized boolean isLast() throws SQLException {
        // If rows remain buffered after the current one, this is not the last row. Otherwise one
        // more response is requested, and the answer is whether the server is now exhausted and
        // that response buffered no row after the current one.
        if (!buffer.hasNextRow()) {
            // fetchMoreRows(1) keeps fetching until at least one row arrives or fetchedAll is set,
            // so the check below sees a final answer.
            fetchMoreRows(1); // try to fetch one more row
            return fetchedAll && !buffer.hasNextRow();
        }
        return false;
    }

    // Fetches every row so that getTotalRows is final, then moves to it. With no rows the target
    // is position 0 and false is returned.
    public final synchronized boolean last() throws SQLException {
        if (!buffer.isScrollable()) { throw new SQLException("Invalid operation on a forward-only resultset."); }

        fetchMoreRows(Integer.MAX_VALUE); // fetch all rows
        buffer.gotoRow(buffer.getTotalRows());
        currentRow = buffer.getCurrentRow();
        
        return currentRow != null;
    }

    // The insert row does not exist on a read-only result set, so leaving it or moving to it is
    // rejected.
    public final void moveToCurrentRow() throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void moveToInsertRow() throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final synchronized boolean next() throws SQLException {        
        // Fetches a batch of fetchSize rows only when nothing is buffered after the current
        // position and the server may still have rows. A fetch size of 0 is no hint.
        if (!fetchedAll && !buffer.hasNextRow()) {
            // Example: a fetch size of 500 asks for at least 500 rows, while 0 or -1 asks for 100.
            // Whole blocks are decoded, so the buffer can end up with more rows than requested.
            fetchMoreRows(fetchSize > 0 ? fetchSize : DEFAULT_FETCH_SIZE);
        }
        
        // The move happens even when the fetch produced nothing; past the end the buffer yields no
        // current row and false is returned.
        buffer.gotoNextRow();
        currentRow = buffer.getCurrentRow();
        if (null != currentRow) {
            // Logs each row reached at FINE level, using the Record's text form.
            LOG.fine(currentRow.toString());
        }
        return currentRow != null;
    }

    // Goes through relative and absolute, so it is rejected on forward-only results like the other
    // backward moves.
    public final synchronized boolean previous() throws SQLException {
        return relative(-1);
    }

    // Clamps at 0 so that moving before the start lands before the first row instead of reaching
    // absolute with a negative index, which would count from the end. Example: on row 3,
    // relative(-5) goes to 0 and relative(2) goes to 5.
    public final synchronized boolean relative(int n) throws SQLException {
        return absolute(Math.max(n + buffer.getRowNum(), 0));
    }
    // Rows are never re-read from the server, so refreshRow is not supported.
    public final void refreshRow() throws SQLException {
        throw new SQLException("not supported function");
    }

    // The row status checks are not supported, because rows can never be changed.
    public final boolean rowDeleted() throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final boolean rowInserted() throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final boolean rowUpdated() throws SQLException {
        throw new SQLException("not supported function"); 
    }

    // The value is stored without checking; nothing else reads it.
    public final void setFetchDirection(int direction) throws SQLException {
        fetchDirection = direction;
    }

    // Takes effect at the next fetch triggered by next(); values of 0 or less make next() request
    // DEFAULT_FETCH_SIZE rows.
    public final void setFetchSize(int rows) throws SQLException {
        fetchSize = rows;
    }

    // The update methods from here on all throw the read-only error; the name forms reach it after
    // findColumn.
    public final void updateArray(int columnIndex, Array x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateArray(String columnName, Array x) throws SQLException {
        updateArray(findColumn(columnName), x);
    }

    public final void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
        updateAsciiStream(findColumn(columnName), x, length);
    }

    public final void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(columnName), x);
    }

    public final void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
        updateBinaryStream(findColumn(columnName), x, length);
    }

    public final void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateBlob(String columnName, Blob x) throws SQLException {
        updateBlob(findColumn(columnName), x);
    }

    public final void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateBoolean(String columnName, boolean x) throws SQLException {
        updateBoolean(findColumn(columnName), x);
    }

    public final void updateByte(int columnIndex, byte x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateByte(String columnName, byte x) throws SQLException {
        updateByte(findColumn(columnName), x);
    }

    public final void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateBytes(String columnName, byte[] x) throws SQLException {
        updateBytes(findColumn(columnName), x);
    }

    public final void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateCharacterStream(String columnName, Reader x, int length) throws SQLException {
        updateCharacterStream(findColumn(columnName), x, length);
    }

    public final void updateClob(int columnIndex, Clob x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateClob(String columnName, Clob x) throws SQLException {
        updateClob(findColumn(columnName), x);
    }

    public final void updateDate(int columnIndex, Date x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateDate(String columnName, Date x) throws SQLException {
        updateDate(findColumn(columnName), x);
    }

    public final void updateDouble(int columnIndex, double x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateDouble(String columnName, double x) throws SQLException {
        updateDouble(findColumn(columnName), x);
    }

    public final void updateFloat(int columnIndex, float x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateFloat(String columnName, float x) throws SQLException {
        updateFloat(findColumn(columnName), x);
    }

    public final void updateInt(int columnIndex, int x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateInt(String columnName, int x) throws SQLException {
        updateInt(findColumn(columnName), x);
    }

    public final void updateLong(int columnIndex, long x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateLong(String columnName, long x) throws SQLException {
        updateLong(findColumn(columnName), x);
    }

    public final void updateNull(int columnIndex) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateNull(String columnName) throws SQLException {
        updateNull(findColumn(columnName));
    }

    public final void updateObject(int columnIndex, Object x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateObject(String columnName, Object x) throws SQLException {
        updateObject(findColumn(columnName), x);
    }

    public final void updateObject(String columnName, Object x, int scale) throws SQLException {
        updateObject(findColumn(columnName), x, scale);
    }

    public final void updateRef(int columnIndex, Ref x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateRef(String columnName, Ref x) throws SQLException {
        updateRef(findColumn(columnName), x);
    }

    public final void updateRow() throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateShort(int columnIndex, short x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateShort(String columnName, short x) throws SQLException {
        updateShort(findColumn(columnName), x);
    }

    public final void updateString(int columnIndex, String x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateString(String columnName, String x) throws SQLException {
        updateString(findColumn(columnName), x);
    }

    public final void updateTime(int columnIndex, Time x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateTime(String columnName, Time x) throws SQLException {
        updateTime(findColumn(columnName), x);
    }

    public final void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(columnName), x);
    }

    // Reflects the most recent isNull call, meaning the last column read through a typed getter;
    // it is false before any read.
    public final boolean wasNull() throws SQLException {
        return wasNull;
    }

    //-- AnaJdbc specific ---------------------------------------------------------------------------------------------

    final boolean isOpen() {
        // Package-level view of bOpen, the same flag that isClosed negates for JDBC callers.
        return bOpen;
    }

    // Shared by every typed getter. It rejects a missing current row and any index outside
    // 1..columnCount; with 3 columns, both 0 and 4 throw. The record's null flag is consulted only
    // for columns the metadata reports as columnNullable, so other columns never read as null.
    // wasNull is overwritten on every call.
    private boolean isNull(int columnIndex) throws SQLException {
        if ( currentRow == null ) { throw new SQLException("Exhausted resultset."); }
        if (columnIndex > resultMetaData.getColumnCount() || columnIndex <= 0) { throw new SQLException("invalid column index"); }

        if (ResultSetMetaData.columnNullable == resultMetaData.isNullable(columnIndex)
                && currentRow.isNull(columnIndex - 1)) {
            wasNull = true;
        } else {
            wasNull = false;
        }
        return wasNull;
    }

    
    /**
     * Fetch some rows from the server and append them to the row buffer.
     *
     * @return The number of rows fetched.
     * @throws SQLException
     * @throws IOException
     */
    private int fetchSomeRows() throws SQLException, IOException {
        // Once the cursor is exhausted this returns 0 at once, which ends the loop in
        // fetchMoreRows. It also keeps buffer-built result sets from reaching the null statement
        // below.
        if (fetchedAll) {
            return 0;
        }
        // Byte offset within the current block, starting at 0 for every fetch; it is advanced by
        // record sizes and is also the cursor argument passed to Fetch.
        int cursor = 0;
        int rowsFetched = 0;
        // A statement max rows of 0 means no limit; Integer.MAX_VALUE makes the row-limit check
        // below unreachable in practice.
        int maxRows = statement.getMaxRows();
        if (maxRows == 0) {
            maxRows = Integer.MAX_VALUE;
        }
        // Byte size requested from Fetch and reused as the size of the buffered stream that reads
        // the reply.
        int BUFSIZE = 131072;
        int byteFetched = 0;
        
        // Holds the client's monitor across Fetch and the reading of its reply stream, so other
        // code locking the same client cannot slip a request in between.
        synchronized (rpcClient) {
            try {
                // The return value is the byte count of the row block now waiting on the client's
                // stream; 0 means the cursor has no more rows.
                byteFetched = rpcClient.Fetch(BUFSIZE, NQSAPITypes.kNQS_CursorAccessNextRowSet, cursor);
            } catch (ConnectException e) {
              /*For connectivity issues, Reconnect once*/
              statement.requestStatus = AnaJdbcStatement.ERROR;
              // A connection failure marks the statement's request as failed and re-executes it
              // once through retryFetch, which fetches again from offset 0.
              byteFetched = retryFetch(e.toString(), BUFSIZE, cursor);
            } catch (IOException e ) {
              // For other I/O failures the cursor is closed. Only a ConnectException during that
              // close leads to the retry; a close that succeeds or fails another way leaves
              // retryFetchSuccess false, and the original error is thrown.
              statement.requestStatus = AnaJdbcStatement.ERROR;
              boolean retryFetchSuccess = false;
              try {
                // internal_close clears bOpen before it sends the close request; retryFetch sets
                // bOpen back to true when re-execution succeeds.
                internal_close();
              } catch (ConnectException cEx) {
                byteFetched = retryFetch(cEx.toString(), BUFSIZE, cursor);
                retryFetchSuccess = true;
              } catch (IOException ioe) {
              }
              if(!retryFetchSuccess) {
                throw new SQLException("Error while fetching rows from server: " + e.toString()); 
              }
            }

            // Zero bytes marks the end of the cursor, so later calls return 0 without asking the
            // server again.
            if (byteFetched == 0){
                fetchedAll = true;  // There is no more row to fetch
                return 0;
            }

            // The reply bytes for this block are read through a buffered wrapper around the
            // client's stream.
            InputStream input = new BufferedInputStream(rpcClient.getInputStream(), BUFSIZE);

            // A statement max field size of 0 or less means no limit, so strings are kept at full
            // length.
            int maxFieldSize;
            if (statement.getMaxFieldSize() > 0) {
                maxFieldSize = statement.getMaxFieldSize();
            } else {
                maxFieldSize = Integer.MAX_VALUE;
            }

            // Decodes one record per pass. cursor advances by each record's declared size rather
            // than by the bytes actually read, so the field reads below must consume each record
            // completely and in stream order.
            while (cursor < byteFetched) {
                // Row Header
                int recordSize = DataBlobUtil.readInt(input);        // Record Size
                // The record header is 8 bytes: the size read above plus 4 skipped bytes. That is
                // why unpackSize starts at 8 when field alignment is computed.
                input.skip(4); // skip the next 4 header bytes

                int unpackSize = 8;

                //---------------------------------------------------------------------------
                // Row Body
                Record nextRow = new Record(getNativeMetaData());

                // Fields are decoded in metadata order, which must match their order in the
                // stream; field i is stored at record position i.
                for (int i = 0; i < getNativeMetaData().countField_; i++) {
                    NQRecordMetaData.FieldDescriptor desc = getNativeMetaData().getDesc(i);
                    int dataType = desc.dataType_;
                    int rowSize;

                    // Skip the padding so that the field starts at its alignment boundary.
                    int alignNextCursor = NQRecordMetaData.getAlignmentBoundary(dataType, unpackSize, desc.columnUnicode_);
                    // Example: if getAlignmentBoundary returns 12 while unpackSize is 9, 3 padding
                    // bytes are skipped and unpackSize becomes 12.
                    if (alignNextCursor > unpackSize) {
                        long skippedBytes = alignNextCursor - unpackSize;
                        input.skip(skippedBytes);
                        unpackSize = alignNextCursor;
                    }

                    switch (dataType) {
                        // Single-byte types read exactly one byte, and unpackSize advances by the
                        // length the metadata gives for the type.
                        case NQRecordMetaData.kNQBitData:
                        case NQRecordMetaData.kNQInt1Data:
                        case NQRecordMetaData.kNQUInt1Data:
                        case NQRecordMetaData.kNQBoolean:
                            byte[] byteData = new byte[1];
                            DataBlobUtil.readBytes(input, byteData);
                            unpackSize += NQRecordMetaData.getByteLength(dataType, desc.objectLength_);
                            nextRow.putField(i, new ByteField(byteData[0]));
                            break;

                        case NQRecordMetaData.kNQCharData:
                            // A fixed char field always occupies objectLength_ + 1 character slots
                            // of NQ_MAXUTF8_CHARSIZE bytes each in the stream, whatever the
                            // value's length.
                            int byteLength = (desc.objectLength_ + 1) * NQRecordMetaData.NQ_MAXUTF8_CHARSIZE;
                            byte charData[];
                            // When the width exceeds maxFieldSize, only maxFieldSize bytes are
                            // kept and the rest are skipped, so the stream still ends at the next
                            // field.
                            if (maxFieldSize < byteLength) {
                                charData = new byte[maxFieldSize];
                                DataBlobUtil.readBytes(input, charData);
                                input.skip(byteLength - maxFieldSize);
                            } else {
                                charData = new byte[byteLength];
                                DataBlobUtil.readBytes(input, charData);
                            }
                            // Cutting bytes can split a multibyte character, which decodes to a
                            // replacement character that may re-encode longer. The loop below
                            // removes trailing characters until the UTF-8 length fits
                            // maxFieldSize.
                            String utf8 = new String(charData, "UTF-8");

                            int numBytes = utf8.getBytes("UTF-8").length;
                            while (numBytes > maxFieldSize) {
                                utf8 = utf8.substring(0, utf8.length()-1);
                                numBytes = utf8.getBytes("UTF-8").length;
                            }

                            // unpackSize advances by the full slot width even when the value was
                            // truncated, matching what was consumed from the stream.
                            unpackSize += byteLength;
                            // Characters beyond the declared length are dropped; with
                            // objectLength_ 5, a decoded "abcdeXYZ" becomes "abcde".
                            if (utf8.length() > desc.objectLength_) {
                                utf8 = utf8.substring(0, desc.objectLength_);
                            }
                            nextRow.putField(i, new StringField(utf8));
                            break;

                        case NQRecordMetaData.kNQVarCharData:    // null-terminated, prefixed by its length
                            String strValue;

                            // The 4-byte length prefix is checked against the bytes left in the
                            // block counted from the current record's start, so a corrupt length
                            // raises an IOException instead of a huge allocation.
                            int realByteSize = DataBlobUtil.readInt(input);
                            if (realByteSize > byteFetched - cursor) {
                                throw new IOException("Invalid field length: " + realByteSize);
                            }
                            if (realByteSize > 0) {                                
                                byte[] inData;
                                // The buffer allows NQ_MAXUTF8_CHARSIZE bytes per counted unit and
                                // is capped at maxFieldSize.
                                byteLength = realByteSize * NQRecordMetaData.NQ_MAXUTF8_CHARSIZE;
                                if (maxFieldSize < byteLength) {
                                    inData = new byte[maxFieldSize];
                                } else {
                                    inData = new byte[byteLength];
                                }

                                int j = 0;
                                // Reads one byte at a time so reading stops right after the NUL
                                // terminator and never takes bytes of the next field. The NUL
                                // lands in inData[j], so j counts only the bytes before it, and
                                // decoding those j bytes drops the terminator and the unused tail.
                                while ((j < maxFieldSize) && (input.read(inData, j, 1) == 1) && (inData[j] != 0)) {
                                    j++;
                                }
                                strValue = new String(inData, 0, j, "UTF-8");
                                if (maxFieldSize < byteLength) {
                                    // Possibly truncated value: skip the unread rest plus the
                                    // terminator. Example: realByteSize 50 with maxFieldSize 20
                                    // reads 20 bytes and skips 31.
                                    input.skip(realByteSize - maxFieldSize + 1);
                                }

                                // Same UTF-8 trim as for fixed char fields: characters are removed
                                // until the encoded length is no more than maxFieldSize.
                                numBytes = strValue.getBytes("UTF-8").length;
                                while (numBytes > maxFieldSize) {
                                    strValue = strValue.substring(0, strValue.length()-1);
                                    numBytes = strValue.getBytes("UTF-8").length;
                                }
                            } else {
                                // A length of 0 or less yields an empty string, and no bytes
                                // besides the prefix are read.
                                strValue = new String();
                            }

                            // Example: "abc" with realByteSize 3 adds 4 for the prefix, 3 for the
                            // bytes and 1 for the terminator, 8 in all. An empty value adds only
                            // the prefix and the length.
                            unpackSize += 4;
                            unpackSize += realByteSize;
                            if (strValue.length() > 0) {
                                unpackSize++;
                            }
                            nextRow.putField(i, new StringField(strValue));
                            break;

                        case NQRecordMetaData.kNQBinaryData:
                            // Fixed binary fields occupy exactly objectLength_ bytes, all of which
                            // are kept.
                            byte[] binaryData = new byte[desc.objectLength_];
                            DataBlobUtil.readBytes(input, binaryData);
                            unpackSize += desc.objectLength_;
                            nextRow.putField(i, new BinaryField(binaryData));
                            break;

                        case NQRecordMetaData.kNQVarBinaryData:  // prefixed by its length
                        case NQRecordMetaData.kNQLongVarBinaryData:
                            // The length prefix must be between 0 and the bytes remaining in the
                            // block, counted from the record's start; anything else aborts the
                            // block with an IOException.
                            int dataSize = DataBlobUtil.readInt(input);
                            if (dataSize < 0 || dataSize > byteFetched - cursor) {
                                throw new IOException("Invalid field length: " + dataSize);
                            }
                            rowSize = NQRecordMetaData.getByteLength(dataType, desc.objectLength_);
                            byte[] varBinaryData = new byte[dataSize];
                            DataBlobUtil.readBytes(input, varBinaryData);
                            unpackSize += 4;
                            unpackSize += dataSize;
                            nextRow.putField(i, new BinaryField(varBinaryData));
                            break;

                        case NQRecordMetaData.kNQInt2Data:
                        case NQRecordMetaData.kNQUInt2Data:
                            // DataBlobUtil decodes the 2-byte value; signed and unsigned types
                            // both become a ShortField.
                            short shortData = DataBlobUtil.readShort(input);
                            unpackSize += NQRecordMetaData.getByteLength(dataType, desc.objectLength_);
                            nextRow.putField(i, new ShortField(shortData));
                            break;

                        case NQRecordMetaData.kNQInt4Data:
                        case NQRecordMetaData.kNQUInt4Data:
                            // Signed and unsigned 4-byte types both become an IntegerField.
                            int intData = DataBlobUtil.readInt(input);
                            unpackSize += NQRecordMetaData.getByteLength(dataType, desc.objectLength_);
                            nextRow.putField(i, new IntegerField(intData));
                            break;

                        case NQRecordMetaData.kNQFloatData:
                            float floatData = DataBlobUtil.readFloat(input);
                            unpackSize += NQRecordMetaData.getByteLength(dataType, desc.objectLength_);
                            nextRow.putField(i, new FloatField(floatData));
                            break;

                        case NQRecordMetaData.kNQDoubleData:
                            double doubleData = DataBlobUtil.readDouble(input);
                            unpackSize += NQRecordMetaData.getByteLength(dataType, desc.objectLength_);
                            nextRow.putField(i, new DoubleField(doubleData));
                            break;

                        case NQRecordMetaData.kNQDateData:
                            // DataBlobUtil decodes the stream's date layout into java.sql.Date.
                            Date date = DataBlobUtil.readSqlDate(input);
                            unpackSize += NQRecordMetaData.getByteLength(dataType, desc.objectLength_);
                            nextRow.putField(i, new DateField(date));
                            break;

                        case NQRecordMetaData.kNQTimeData:
                            Time tm = DataBlobUtil.readSqlTime(input);
                            unpackSize += NQRecordMetaData.getByteLength(dataType, desc.objectLength_);
                            nextRow.putField(i, new TimeField(tm));
                            break;

                        case NQRecordMetaData.kNQDateTimeData:
                        case NQRecordMetaData.kNQTimeStampData:
                            // Datetime and timestamp columns share the decoder and both become
                            // TimestampField.
                            Timestamp tmstmp = DataBlobUtil.readSqlTimestamp(input);
                            unpackSize += NQRecordMetaData.getByteLength(dataType, desc.objectLength_);
                            nextRow.putField(i, new TimestampField(tmstmp));
                            break;

                        default:
                            // An unknown type aborts the block. Rows decoded earlier in it stay in
                            // the buffer, and fetchMoreRows rethrows the failure as an
                            // SQLException.
                            throw new IOException("Undefined type");
                    }
                }

                // Null flags follow all the field values: one boolean per nullable column, in
                // column order. Non-nullable columns have no flag.
                for (int i = 0; i < getNativeMetaData().countField_; i++) {
                    NQRecordMetaData.FieldDescriptor desc = getNativeMetaData().getDesc(i);
                    if (desc.isNullable_) {
                        boolean isNull = DataBlobUtil.readBoolean(input);
                        nextRow.setNull(i, isNull);
                        unpackSize += 1;
                    }
                }
                
                // The row is appended before the limit check, so the row that reaches maxRows is
                // kept.
                buffer.addRow(nextRow); 

                cursor += recordSize;
                rowsFetched++;
                // Example: with maxRows 250 and blocks of 100 rows, decoding stops at the 50th row
                // of the third block. The rest of that block is never read, and fetchedAll stops
                // further fetches.
                if (buffer.getTotalRows() == maxRows) {
                    fetchedAll = true;
                    break;
                }
            }
            // Closing the BufferedInputStream also closes the client stream it wraps; the next
            // Fetch supplies the stream for the next block.
            input.close();
            input=null;
        }
        return rowsFetched;
    }

    /*
     * Retry the fetch if there was a connection or IO Error
     */   
    private int retryFetch(String connectExceptionMsg, int bufferSize, int cursor) throws SQLException, IOException {

      // Re-executes the statement's request and fetches the first block again. Because this runs
      // inside the catch blocks of fetchSomeRows, there is only one retry per call.
      try
      {
        /* Note that we set bOpen to true here*/
        statement.retryExecute(connectExceptionMsg);
        // The result set counts as open again after a successful re-execution, which undoes the
        // bOpen cleared by internal_close.
        bOpen = true;
      } catch( SQLException e) {
        // A failed re-execution is reported as a fetch error that carries the re-execution
        // message.
        throw new SQLException("Error while fetching rows from server:  " + e.getMessage());
      }
      // An I/O failure here is not caught, so it propagates to fetchMoreRows, which rethrows it as
      // an SQLException.
      return rpcClient.Fetch(bufferSize, NQSAPITypes.kNQS_CursorAccessNextRowSet, cursor);
    }


    // Requests of 0 or less fetch nothing. Otherwise it repeats whole-block fetches until at least
    // numRows new rows have arrived or the cursor is exhausted.
    private final void fetchMoreRows(int numRows) throws SQLException {
        int rowsFetched = 0;
        try {
            while (rowsFetched < numRows && !fetchedAll) {
                rowsFetched += fetchSomeRows();
            }
        } catch (IOException e) {
            // I/O failures from decoding or from the retry are turned into SQLException, the only
            // checked type that callers of navigation methods expect.
            throw new SQLException("Error while fetching rows from server: " + e.toString());
        }
    }

    // Runs close during garbage collection so that an abandoned cursor is released. Calling it
    // after an explicit close does nothing, because bOpen is false.
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            // In the finally block, so the superclass finalizer runs even when close throws.
            super.finalize();
        }
    }


    private void internal_close() throws IOException, SQLException {

        // The flag is cleared before any request is sent, so a second or concurrent call returns
        // here even when the cursor close below fails.
        if (!bOpen) {
          return;
        }
        bOpen = false;

        if( null != rpcClient)
        {
          // When the owning connection is already closed, no cursor close request is sent; the
          // buffer is still released below.
          if (statement == null || !((AnaJdbcConnection)statement.getConnection()).isClosed()) {
              // If this call throws, rpcClient, statement and the buffer are left as they are, and
              // the exception reaches close or fetchSomeRows.
              rpcClient.CloseRequestCursor(false);
          }
          // Clearing these references makes getStatement return null and getType and
          // getConcurrency report their defaults after close.
          rpcClient = null;
          statement = null;
        }

        // The buffer is closed and dropped after the cursor, so its rows stay reachable while the
        // close request is in flight.
        if (buffer != null) {
            buffer.close();
            buffer = null;
        }
    }

    // Field descriptors, counts and types for decoding come from the native metadata held by the
    // JDBC metadata wrapper.
    private NQRecordMetaData getNativeMetaData() {
        return resultMetaData.getNativeMetaData();
    }
    
    //---------------------------------------------------------------------------------------------
    private final int DEFAULT_FETCH_SIZE = 100; // 100 rows for each fetch
    
    // Set by the constructor or by setFetchDirection and returned by getFetchDirection; fetching
    // never reads it.
    private int fetchDirection;
    // The initializer runs before the constructor body, so the statement constructor overwrites it
    // while the buffer constructor keeps 100.
    private int fetchSize = DEFAULT_FETCH_SIZE;

    // Also supplies max rows, max field size, reconnect and re-execution for fetching.
    private AnaJdbcStatement statement;  // where this resultSet comes from.
    private AnaJdbcResultSetMetaData resultMetaData;
    // Updated by isNull on each typed read and returned by wasNull.
    private boolean wasNull;

    // Null for buffer-built result sets and after close; its monitor serializes fetching.
    private TcpClientAPI rpcClient;
    
    // The row last returned by the buffer after a move; null means there is no current row, before
    // the first row, past the last, or for an empty result.
    private Record currentRow = null;

    // Holds every decoded row; its position defines getRow and which row the getters read.
    private RowBuffer buffer;

    // Set once the server has no more rows to return, or the statement's row limit is reached.
    private boolean fetchedAll = false;
    // Starts true, is cleared by internal_close and is set again by retryFetch after a successful
    // re-execution.
    private boolean bOpen = true;

    private static final Logger LOG = Logger.getLogger(AnaJdbcResultSet.class.getName());

    //-- JDBC 4 -----------------------------------------------------------------------------------

    public final void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        // The JDBC 4 update forms are rejected with the same read-only error as the older ones.
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateAsciiStream(String columnName, InputStream x) throws SQLException {
        updateAsciiStream(findColumn(columnName), x);
    }

    public final void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
        updateAsciiStream(findColumn(columnName), x, length);
    }

    public final void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateBinaryStream(String columnName, InputStream x) throws SQLException {
        updateBinaryStream(findColumn(columnName), x);
    }

    public final void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
        updateBinaryStream(findColumn(columnName), x, length);
    }

    public final void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateCharacterStream(String columnName, Reader x) throws SQLException {
        updateCharacterStream(findColumn(columnName), x);
    }

    public final void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
        updateCharacterStream(findColumn(columnName), x, length);
    }

    public final void updateBlob(int columnIndex, InputStream x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateBlob(String columnName, InputStream x) throws SQLException {
        updateBlob(findColumn(columnName), x);
    }

    public final void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateBlob(String columnName, InputStream x, long length) throws SQLException {
        updateBlob(findColumn(columnName), x, length);
    }

    public final void updateClob(int columnIndex, Reader x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateClob(String columnName, Reader x) throws SQLException {
        updateClob(findColumn(columnName), x);
    }

    public final void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateClob(String columnName, Reader x, long length) throws SQLException {
        updateClob(findColumn(columnName), x, length);
    }

    public final void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateNCharacterStream(String columnName, Reader x) throws SQLException {
        updateNCharacterStream(findColumn(columnName), x);
    }

    public final void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
        updateNCharacterStream(findColumn(columnName), x, length);
    }

    public final void updateNClob(int columnIndex, NClob x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateNClob(String columnName, NClob x) throws SQLException {
        updateNClob(findColumn(columnName), x);
    }

    public final void updateNClob(int columnIndex, Reader x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateNClob(String columnName, Reader x) throws SQLException {
        updateNClob(findColumn(columnName), x);
    }

    public final void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateNClob(String columnName, Reader x, long length) throws SQLException {
        updateNClob(findColumn(columnName), x, length);
    }

    public final void updateNString(int columnIndex, String x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateNString(String columnName, String x) throws SQLException {
        updateNString(findColumn(columnName), x);
    }

    public final void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateRowId(String columnName, RowId x) throws SQLException {
        updateRowId(findColumn(columnName), x);
    }

    public final void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        throw new SQLException("Invalid operation for read only resultset.");
    }

    public final void updateSQLXML(String columnName, SQLXML x) throws SQLException {
        updateSQLXML(findColumn(columnName), x);
    }

    // Row ids are not supported; the name form throws after the lookup.
    public final RowId getRowId(int columnIndex) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final RowId getRowId(String columnName) throws SQLException {
        return getRowId(findColumn(columnName));
    }

    public final NClob getNClob(int columnIndex) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final NClob getNClob(String columnName) throws SQLException {
        return getNClob(findColumn(columnName));
    }

    public final SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final SQLXML getSQLXML(String columnName) throws SQLException {
        return getSQLXML(findColumn(columnName));
    }

    public final Reader getNCharacterStream(int columnIndex) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final Reader getNCharacterStream(String columnName) throws SQLException {
        return getNCharacterStream(findColumn(columnName));
    }

    // Typed getObject conversion is not supported, so the name form also throws.
    public final <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        throw new SQLException("not supported function"); 
    }

    public final <T> T getObject(String columnName, Class<T> type) throws SQLException {
        return getObject(findColumn(columnName), type);
    }

    // National-character reads share the getString path, including its null handling and trimming.
    public final String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    public final String getNString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    // Always reports close-at-commit as its holdability.
    public final int getHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    // True after close; also true after a failed fetch closed the cursor and no retry reopened it.
    public final boolean isClosed() throws SQLException {
        return !bOpen;
    }

    // True for ResultSet and any other interface this class implements.
    public final boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    // Returns this object cast to iface, or throws when it does not implement it.
    public final <T> T unwrap(Class<T> iface) throws SQLException {
        if (!iface.isInstance(this)) {
            throw new SQLException("not supported function"); 
        }
        return iface.cast(this);
    }
}
