/*
 * Converts shared client classes to and from the byte streams sent over the network, building on
 * the primitive and string readers and writers inherited from BlobUtil. Each type has a write
 * method and a read method whose field order and widths must match exactly, because the stream
 * carries no tags and one mismatch shifts every later read. Date, time and timestamp values travel
 * as separate calendar fields taken in the default time zone, with an all-zero record standing for
 * null. Writing record metadata also fills in each descriptor's byte offset.
 */
package oracle.bi.jdbcclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import oracle.bi.rpc.BlobUtil;
import oracle.bi.utilityclient.NQRecordMetaData;
import oracle.bi.utilityclient.NQSID;

//DataBlobUtil simply extends BlobUtil to add methods to
//handle shared classes' conversion to and from byte vectors that 
//are transfered over the network.

public class DataBlobUtil extends BlobUtil {
    
    //Marshalling/de-marshalling of Query Metadata
    
    //used to convert nano-seconds to milli-seconds
    final static int NUM_NANO_SEC_PER_MILLI_SEC = 1000000;

    /**
     * Writes the field count, the two flags, then ten values per descriptor. It also assigns each
     * descriptor a byteOffset_ from a running offset, so the caller's metadata object is changed;
     * the offsets themselves are not sent.
     */
    public static void toByteVector(OutputStream output, NQRecordMetaData recordMetaData) throws IOException, SQLException{
	//calculate the byte offset of each field and store in the FieldDescriptors
	int offset = 0;
	NQRecordMetaData.FieldDescriptor desc;
	
	//they're out of order, but this is the order number they go over the wire
	toByteVector(output, recordMetaData.countField_ );
	toByteVector(output, recordMetaData.isUnicodeCharacter);
	toByteVector(output, recordMetaData.isAligned);
	
	for (int i = 0; i < recordMetaData.countField_ ; i++) {
	    desc = recordMetaData.getDesc(i);
	    toByteVector(output, desc.fieldId_ );
	    toByteVector(output, desc.dataType_ );
	    toByteVector(output, desc.objectLength_ );
	    toByteVector(output, desc.isNullable_);
	    toByteVector(output, desc.decimalPrecision_);
	    toByteVector(output, desc.scale_ );
	    toByteVector(output, desc.columnUnicode_);
	    toByteVector(output, desc.columnCodePage_);
	    toByteVector(output, desc.fieldName_ );
	    toByteVector(output, desc.aliasName_ );
       
	    // Each field starts where the previous one ended after alignment: the first field gets 0,
	    // and if getByteLength reports 8 for it, the second starts at 8 or at the later boundary
	    // getAlignmentBoundary returns.
	    desc.byteOffset_ = offset;
	    
	    //increment by approriate length		
	    offset += NQRecordMetaData.getByteLength(desc.dataType_, desc.objectLength_);
	    //adjust offset by alignment boundary
	    offset = NQRecordMetaData.getAlignmentBoundary(desc.dataType_, offset, desc.columnUnicode_);
	}
    }
    
    /**
     * Reads in the writer's order: the count, the two flags, then per field a short, int, int,
     * boolean, short, short, int, int and two strings. setFieldCount is called before any setDesc.
     */
    public static void readObject(InputStream input, NQRecordMetaData recordMetaData) throws IOException, SQLException{
	//order of fields in this function is IMMATERIAL except format must match what toByteVector() does
	//order set in function above
	int cntField = readInt(input );
	
	recordMetaData.isUnicodeCharacter = readBoolean(input);
	recordMetaData.isAligned = readBoolean(input);
	recordMetaData.setFieldCount(cntField);
	
	for (int i = 0; i < cntField; i++) {
	    NQRecordMetaData.FieldDescriptor desc = new NQRecordMetaData.FieldDescriptor();
	    desc.fieldId_ = readShort(input );
	    desc.dataType_ = readInt(input );
	    desc.objectLength_ = readInt(input );
	    desc.isNullable_ = readBoolean(input );
	    desc.decimalPrecision_ = readShort(input);
	    desc.scale_ = readShort(input);
	    desc.columnUnicode_ = readInt(input);
	    desc.columnCodePage_ = readInt(input);
	    desc.fieldName_ = readString(input );
	    desc.aliasName_ = readString(input );
	    
	    recordMetaData.setDesc(i, desc);
	}

	// Byte offsets are not on the wire, so they are computed here, after every descriptor has been
	// set.
	recordMetaData.generateAlignedFieldOffset();
    }

    /**
     * Three ints in the order machine, server, common; the reader below uses the same order.
     */
    public static void toByteVector(OutputStream output, NQSID nqsID) throws IOException{
	toByteVector(output, nqsID.machineID_);
	toByteVector(output, nqsID.serverID_);
	toByteVector(output, nqsID.commonID_);
    }
    
    public static void readObject(InputStream input, NQSID nqsID) throws IOException{
	nqsID.machineID_ = readInt(input );
	nqsID.serverID_ = readInt(input );
	nqsID.commonID_ = readInt(input );
    }
    
    /**
     * Three ints: client version, then server, then chosen.
     */
    public static void toByteVector(java.io.OutputStream os, VersionOption version) throws IOException {
	toByteVector(os, version.m_clientVersion);
	toByteVector(os, version.m_serverVersion);
	toByteVector(os, version.m_chosenVersion);		
    }

    public static void readObject(java.io.InputStream is, VersionOption version) throws IOException {
	version.m_clientVersion = readInt(is);
	version.m_serverVersion = readInt(is);
	version.m_chosenVersion = readInt(is);
    }

    /**
     * Five ints in JdbcAppVersion's declaration order, starting with appType_.
     */
    public static void toByteVector(java.io.OutputStream os, JdbcAppVersion version) throws IOException {
	toByteVector(os, version.appType_);
	toByteVector(os, version.clientOdbcVersion_);
	toByteVector(os, version.clientVersion_);
	toByteVector(os, version.serverVersion_);
	toByteVector(os, version.chosenVersion_);
    }

    public static void readObject(java.io.InputStream is, JdbcAppVersion version) throws IOException {
	version.appType_ = readInt(is); 
	version.clientOdbcVersion_ = readInt(is);
	version.clientVersion_ = readInt(is);
	version.serverVersion_ = readInt(is);
	version.chosenVersion_ = readInt(is);
    }

    /**
     * Layout: the app version block, the entry count, then a key string and a value string for
     * each entry, in the Properties enumeration order.
     */
    public static void toByteVector(java.io.OutputStream os, SessionValueMap map) throws IOException {
	java.util.Properties p = map.getEntries();
	BlobUtil.toByteVector(os, map.getAppVersion());
	toByteVector(os, p.size());
	for (java.util.Enumeration e = p.propertyNames(); e.hasMoreElements();) {
	    String keyName = (String) e.nextElement();
	    toByteVector(os, keyName);
	    String keyValue = p.getProperty(keyName);
	    toByteVector(os, keyValue);
	}
    }
    
    /**
     * Consumes the layout written above: a version block into a fresh JdbcAppVersion, a count,
     * then that many key and value string pairs.
     */
    public static void readObject(java.io.InputStream is, SessionValueMap map) throws IOException {
	JdbcAppVersion option = new JdbcAppVersion();
	readObject(is, option);
	int mapsize = readInt(is);
	for (int i = 0; i < mapsize; ++i) {
	    readString(is);
	    readString(is);
	}
    }

    public static Date readSqlDate(java.io.InputStream is) throws IOException {
	short yy = readShort(is);
	short mo = readShort(is);
	short dd = readShort(is);
	// The bitwise OR is zero only when all three shorts are zero, which is the placeholder the
	// writer sends for null; a real date never has month 0.
	if (0 == (yy | mo | dd))
	    {
		return null;
	    }
	// Wire months run 1 to 12 and Calendar months run 0 to 11, so wire month 3 becomes Calendar
	// month 2; the date is built at midnight in the default time zone.
	Calendar calendar = new GregorianCalendar(yy, mo-1, dd); 
	return new Date(calendar.getTimeInMillis());
    }

    public static void toByteVector(java.io.OutputStream os, Date date) throws IOException {
	if (null != date) {
	    // Fields are read in the default time zone, the same zone readSqlDate rebuilds in.
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    toByteVector(os, (short) calendar.get(Calendar.YEAR));
	    // The +1 undoes the mo-1 in readSqlDate.
	    toByteVector(os, (short) (calendar.get(Calendar.MONTH)+1));
	    toByteVector(os, (short) calendar.get(Calendar.DAY_OF_MONTH));
	}
	else
	    {
		// Three zero shorts encode null, and readSqlDate reads them back as null.
		toByteVector(os, (short) 0);
		toByteVector(os, (short) 0);
		toByteVector(os, (short) 0);
	    }
    }

    public static Time readSqlTime(java.io.InputStream is) throws IOException {
	short hh = readShort(is);
        short mm = readShort(is);
        short ss = readShort(is);
        // The fourth short is padding; the writer always sends 0 in that slot.
        readShort(is);
        int ms = readInt(is);
        // An all-zero record returns null; exact midnight, 00:00:00.000, also encodes to all
        // zeros.
        if (0 == (hh | mm | ss | ms))
	    {
		return null;
	    }
	// The date part is fixed at January 1, 1970 in the default zone, so only the time of day
	// carries over: hh 13, mm 5, ss 9 and ms 250 give 13:05:09.250 on that day.
	Calendar calendar = new GregorianCalendar(1970, 0, 1, hh, mm, ss);
	calendar.set(Calendar.MILLISECOND, ms);
	long timeInMill = calendar.getTimeInMillis();
	return new Time(timeInMill);
    }

    public static void toByteVector(java.io.OutputStream os, Time time) throws IOException {
        if (null != time)
	    {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		toByteVector(os, (short) calendar.get(Calendar.HOUR_OF_DAY));
		toByteVector(os, (short) calendar.get(Calendar.MINUTE));
		toByteVector(os, (short) calendar.get(Calendar.SECOND));
		toByteVector(os, (short) 0);
		// Milliseconds go as a full int, in the slot readSqlTime reads after the padding short.
		toByteVector(os, calendar.get(Calendar.MILLISECOND));
	    }
	else
	    {
		toByteVector(os, (short) 0);
		toByteVector(os, (short) 0);
		toByteVector(os, (short) 0);
		toByteVector(os, (short) 0);
		toByteVector(os, 0);
	    }
    }



    public static Timestamp readSqlTimestamp(java.io.InputStream is) throws IOException {
	short yy = readShort(is);
	short mo = readShort(is);
	short dd = readShort(is);
	short hh = readShort(is);
	short mm = readShort(is);
	short ss = readShort(is);
	// ns is the full fractional second in nanoseconds, as the writer sends from getNanos.
	int ns = readInt(is);
	if (0 == (yy | mo | dd | hh | mm | ss | ns))
	    return null;
	Calendar calendar = new GregorianCalendar(yy, mo-1, dd, hh, mm, ss);
	// Integer division drops precision below a millisecond: 123456789 ns becomes 123 ms, and the
	// returned Timestamp carries only those milliseconds.
	int ms = ns / NUM_NANO_SEC_PER_MILLI_SEC;
	calendar.set(Calendar.MILLISECOND, ms);
	long timeInMill = calendar.getTimeInMillis();
	return new Timestamp(timeInMill);
    }

    public static void toByteVector(java.io.OutputStream os, Timestamp timestamp) throws IOException {
	if (null != timestamp) {
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(timestamp);
	    // Fields are read in the default time zone, the same zone readSqlTimestamp rebuilds in.
	    toByteVector(os, (short) calendar.get(Calendar.YEAR));
	    toByteVector(os, (short) (calendar.get(Calendar.MONTH)+1));
	    toByteVector(os, (short) calendar.get(Calendar.DAY_OF_MONTH));
	    toByteVector(os, (short) calendar.get(Calendar.HOUR_OF_DAY));
	    toByteVector(os, (short) calendar.get(Calendar.MINUTE));
	    toByteVector(os, (short) calendar.get(Calendar.SECOND));
	    // getNanos covers the whole fractional second, so the milliseconds are sent here and not
	    // as a separate field.
	    toByteVector(os, timestamp.getNanos());
	}
	else
	{
	    toByteVector(os, (short) 0);
	    toByteVector(os, (short) 0);
	    toByteVector(os, (short) 0);
	    toByteVector(os, (short) 0);
	    toByteVector(os, (short) 0);
	    toByteVector(os, (short) 0);
	    // Six zero shorts and a zero int encode null for readSqlTimestamp.
	    toByteVector(os, 0);
	}
    }

    /**
     * Only "UTF-8", in any letter case, uses the int length prefix. Any other charset, including
     * null, falls through to the inherited readString.
     */
    public static String readString(java.io.InputStream is, String charset) throws IOException {
        if ("UTF-8".equalsIgnoreCase(charset)) {
            int size = readInt(is);
            if (size < 0)
                throw new IOException("invalid string length: " + size);
            if (size == 0)
                return new String();
            // The size is the UTF-8 byte count that the writer sent, with no terminator after the
            // bytes. Reading stops after that many bytes or at end of stream.
            ByteArrayOutputStream unicodeBytes = new ByteArrayOutputStream();
            int b;
            // Reads one byte at a time, and the size check runs before each read, so no byte past
            // the string is consumed.
            while (unicodeBytes.size() < size && (b = is.read()) != -1)
                unicodeBytes.write(b);
            return new String(unicodeBytes.toByteArray(), "UTF-8");
        }
        else
            return readString(is);
    }

    /**
     * Sends the UTF-8 byte length, not the char count, and then the raw bytes, as readString's
     * UTF-8 branch expects: a two-char string with one two-byte char sends length 3. A null string
     * or any other charset uses the inherited writer.
     */
    public static void toByteVector(java.io.OutputStream os, String s, String charset) throws IOException {
        if (null != s && "UTF-8".equalsIgnoreCase(charset)) {
            byte[] unicodeBytes = s.getBytes("UTF-8");
            toByteVector(os, unicodeBytes.length);
            os.write(unicodeBytes);
        }
        else toByteVector(os,s);
    }
}
