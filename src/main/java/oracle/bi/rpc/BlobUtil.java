/*
 * Reads and writes a little-endian binary format: an int is 4 bytes, a short is 2, a boolean is 1
 * and a double is 8. A string is an int char count followed by UTF-16LE units, and a date is six
 * shorts plus an int millisecond. Most writers have a reader that consumes exactly the bytes it
 * produces, so both sides must call them in the same order. The reflective readObject and
 * toByteVector(Object) walk public fields in the order getFields returns them and dispatch on
 * field type. They recurse into nested objects and collections, so reader and writer need the same
 * class shape.
 */
package oracle.bi.rpc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class BlobUtil {
	
	/**
	 * Read returns -1 at end of stream, so OR-ing the four results is negative if any read hit the
	 * end; for example, bytes 01 02 00 00 give 0x0201 = 513.
	 */
	public static int readInt(InputStream is) throws IOException {
        int ch1 = is.read();
        int ch2 = is.read();
        int ch3 = is.read();
        int ch4 = is.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new IOException("end of file");
        return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));

	}

	/**
	 * Writes the low byte first; OutputStream.write keeps only the low 8 bits, so the shifted
	 * values need no mask, and 513 becomes 01 02 00 00.
	 */
	public static void toByteVector(OutputStream os, int i) throws IOException {
		os.write(i);
		os.write(i >> 8);
		os.write(i >> 16);
		os.write(i >> 24);
	}

	
	public static short readShort(InputStream input) throws IOException {  
        int ch1 = input.read();
        int ch2 = input.read();
        if ((ch1 | ch2) < 0)
            throw new IOException("end of file");
        // The cast to short happens after combining, so bytes FF FF give -1.
        return (short)((ch2 << 8) + (ch1 << 0));		
	}  	
	
	public static void toByteVector(OutputStream os, short s) throws IOException {
		os.write(s);
		os.write(s >> 8);
	}
	
	
	/**
	 * Any byte other than 0 is true; end of stream is an IOException.
	 */
	public static boolean readBoolean(InputStream is) throws IOException {
        int ch1 = is.read();
        if (ch1 < 0)
            throw new IOException("end of file");
        if (0 == ch1)
        	return false;
        return true;
	}
	
	public static void toByteVector(OutputStream os, boolean b) throws IOException {
		if(b)
			os.write(1);
		else
			os.write(0);
	}


    public static String readString(InputStream is) throws IOException {
		int size = readInt(is);
		// The upper bound keeps size*2 from overflowing int on the next line.
		if (size < 0 || size > Integer.MAX_VALUE / 2)
			throw new IOException("invalid string length " + size);
		// The count is in chars and each UTF-16 unit takes two bytes; "UnicodeLittleUnmarked" is
		// the JDK name for UTF-16 little-endian without a byte-order mark, so "Hi" arrives as 02
		// 00 00 00 48 00 69 00.
		byte[] unicodeBytes = readSized(is, size*2);
        return new String(unicodeBytes, "UnicodeLittleUnmarked"); 
	}

	/**
	 * Reads exactly size bytes in chunks of at most 8192, so a large claimed size grows the buffer
	 * only as bytes actually arrive; a size of 0 returns an empty array without reading.
	 */
	private static byte[] readSized(InputStream is, int size) throws IOException {
		if (size < 0)
			throw new IOException("invalid size " + size);
		byte[] chunk = new byte[Math.min(size, 8192)];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
		int left = size;
		while (left > 0) {
			int nread = is.read(chunk, 0, Math.min(left, chunk.length));
			if (nread == -1)
				throw new IOException("end of file");
			buffer.write(chunk, 0, nread);
			left -= nread;
		}
		return buffer.toByteArray();
	}
	
	
	
	public static void toByteVector(OutputStream os, String s) throws IOException {
		// A null string writes nothing at all, which is why the Object and String[] writers pass
		// "" instead of null.
		if(null != s)
		{
			// length() counts UTF-16 code units, which matches the two bytes per unit written
			// next.
			toByteVector(os, s.length());
			byte[] unicodeBytes = s.getBytes("UnicodeLittleUnmarked");
			os.write(unicodeBytes);
		}
	}
	
	
	
	
	public static double readDouble(InputStream is) throws IOException {
        byte[] bytesDouble = new byte[8];
		// readBytes returns -1 or the count actually read, so any short read fails here.
		if (readBytes(is,bytesDouble) != 8)
			throw new IOException("end of file");
       // little-endian bytes
        long l = ((long) bytesDouble[0] & 0xff) | ((long) (bytesDouble[1] & 0xff) << 8) | ((long) (bytesDouble[2] & 0xff) << 16) | ((long) (bytesDouble[3] & 0xff) << 24) | ((long) (bytesDouble[4] & 0xff) << 32)
                        | ((long) (bytesDouble[5] & 0xff) << 40) | ((long) (bytesDouble[6] & 0xff) << 48) | ((long) (bytesDouble[7] & 0xff) << 56);          

        return Double.longBitsToDouble(l);        		
}




/**
 * Same eight-byte low-first layout that readDouble decodes.
 */
public static void toByteVector(OutputStream os, long l) throws IOException {
			os.write((byte) l);
			os.write((byte) (l >> 8));
			os.write((byte) (l >> 16));
			os.write((byte) (l >> 24));
			os.write((byte) (l >> 32));
			os.write((byte) (l >> 40));
			os.write((byte) (l >> 48));
			os.write((byte) (l >> 56));
	}

		public static void toByteVector(OutputStream os, double d) throws IOException {
			// The raw IEEE bit pattern is written, so NaN and infinities round-trip through
			// readDouble.
			long l = Double.doubleToLongBits(d);
			os.write((byte) l);
			os.write((byte) (l >> 8));
			os.write((byte) (l >> 16));
			os.write((byte) (l >> 24));
			os.write((byte) (l >> 32));
			os.write((byte) (l >> 40));
			os.write((byte) (l >> 48));
			os.write((byte) (l >> 56));		
	}


		/**
		 * Each byte is masked with 0xff before shifting so that sign extension of negative bytes
		 * does not spill into higher bits.
		 */
		public static float readFloat(InputStream is) throws IOException {
		         byte[] bytesFloat = new byte[4];
		if (readBytes(is,bytesFloat) != 4)
			throw new IOException("end of file");
		         // little-endian bytes
				return Float.intBitsToFloat( 
		                         (int) bytesFloat[0] & 0xff | 
		                         (int) (bytesFloat[1] & 0xff) << 8 |
		                         (int) (bytesFloat[2] & 0xff) << 16 |
		                         (int) (bytesFloat[3] & 0xff) << 24);        		
	}



	public static void toByteVector(OutputStream os, float d) throws IOException {
		int l = Float.floatToIntBits(d);
		os.write((byte) l);
		os.write((byte) (l >> 8));
		os.write((byte) (l >> 16));
		os.write((byte) (l >> 24));
	
}



    /**
     * The record is six shorts followed by an int, 16 bytes in all.
     */
    public static Date readDate(InputStream is)  throws IOException {
		short yy = readShort(is);
		short mo = readShort(is);
		short dd = readShort(is);
		short hh = readShort(is);
		short mm = readShort(is);
		short ss = readShort(is);
		int ms = readInt(is);
		// An all-zero record is how the writer encodes a null date.
		if(0==(yy | mo | dd | hh | mm | ss | ms))
			return null;
		// The month is stored 1-based, but GregorianCalendar counts from 0.
		Calendar calendar = new GregorianCalendar(yy, mo-1, dd, hh, mm, ss);
		calendar.set(Calendar.MILLISECOND, ms);
		// The zone is switched to GMT before getTime, the same zone the writer reads its fields
		// in.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		return calendar.getTime();		
	}
	
	
    public static void toByteVector(OutputStream os, Date date) throws IOException {
		if(null != date)
		{
			 Calendar calendar = Calendar.getInstance();
			 calendar.setTime(date);
			 // Setting the zone after setTime makes the fields below come out as GMT values.
			 calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			toByteVector(os, (short)calendar.get(Calendar.YEAR));
			toByteVector(os, (short)(calendar.get(Calendar.MONTH)+1) );
			toByteVector(os, (short)calendar.get(Calendar.DAY_OF_MONTH));
			toByteVector(os, (short)calendar.get(Calendar.HOUR_OF_DAY));
			toByteVector(os, (short)calendar.get(Calendar.MINUTE));
			toByteVector(os, (short)calendar.get(Calendar.SECOND));
			toByteVector(os, calendar.get(Calendar.MILLISECOND));
		}
		else
		{
    		// A null date is sent as 16 zero bytes, which readDate turns back into null.
    		toByteVector(os, (short)0 );
    		toByteVector(os, (short)0 );
    		toByteVector(os, (short)0 );
    		toByteVector(os, (short)0 );
    		toByteVector(os, (short)0 );
    		toByteVector(os, (short)0 );
    		toByteVector(os, 0 );			
		}
	}

	
	
    /**
     * Loops because read may return fewer bytes than asked and stops early at end of stream; with
     * an 8-byte array and 5 bytes left it returns 5, and with none left it returns -1.
     */
    public static int readBytes(InputStream is, byte[] bytes)  throws IOException {
        int left = bytes.length;
        while (left > 0) {
                int nread = is.read(bytes, bytes.length - left, left);
                if (nread == -1)
                        break;
                left -= nread;
        }
        if (bytes.length == left)
                return -1;
        return bytes.length - left;
}
	
	/**
	 * Raw bytes with no length prefix, so the reader must learn the length elsewhere.
	 */
	public static void toByteVector(OutputStream os, byte[] bytes) throws IOException {
		if(null != bytes)
			os.write(bytes);
	}
	
	
	/**
	 * Fills the existing object's public fields in place, so Collection and nested-object fields
	 * must already hold instances for field.get to return; any exception, reflective ones
	 * included, is rethrown as an IOException carrying only the message.
	 */
	public static void readObject(InputStream is, Object o) throws IOException {
		Class clazz = o.getClass();
		Field[] fields = clazz.getFields();
		for (int i=0;i<fields.length;i++){
			Field field = fields[i];
			try{
			
				// The current value is needed both to detect Collection fields and as the target
				// for nested reads.
				Object fieldValue = field.get(o);
			
				if(field.getType().equals(int.class)){
					int value = BlobUtil.readInt(is);
					field.setInt(o,value);
				}
				else if(field.getType().equals(short.class)){
					short value = BlobUtil.readShort(is);
					field.setShort(o,value);
				}
				else if(field.getType().equals(boolean.class)){
					boolean value = BlobUtil.readBoolean(is);
					field.setBoolean(o,value);
				}
				else if(field.getType().equals(double.class)){
					double value = BlobUtil.readDouble(is);
					field.setDouble(o,value);
				}
				else if(field.getType().equals(Date.class)){
					Date value = BlobUtil.readDate(is);
					field.set(o,value);
				}
				else if(field.getType().equals(String.class)){
					String value = BlobUtil.readString(is);
					field.set(o,value);
				}
				else if(fieldValue instanceof Collection){
					// The writer sent the count and each element through the Object overload, so
					// the elements are read as the collection's declared element class.
					Class elementClass = (Class)((ParameterizedType)field.getGenericType()).getActualTypeArguments()[0];
					((Collection)fieldValue).clear();
					((Collection)fieldValue).addAll(Arrays.asList(BlobUtil.readArray(is, elementClass)));
				}
				else if(field.getType().equals(int[].class)){
					field.set(o,BlobUtil.readIntArray(is));
				}
				else if(field.getType().isArray()){
					// The writer sends any other array as a String[].
					field.set(o,BlobUtil.readStringArray(is));
				}
				else{
					// Any other field type is treated as a nested object whose own public fields
					// follow in the stream.
					BlobUtil.readObject(is,fieldValue);
				}
			}
			catch(Exception e){
				throw new IOException(e.getMessage());
			}
		}
	}
	
	
	
	
	
	/**
	 * Branch order differs from readObject, but each field is still matched by its own type, so
	 * the bytes line up; field.get returns primitives boxed, hence the casts.
	 */
	public static  void toByteVector(OutputStream os, Object o) throws IOException {
		Class clazz = o.getClass();
		Field[] fields = clazz.getFields();
		for (int i=0;i<fields.length;i++){
			Field field = fields[i];
			try{
				Object fieldValue = field.get(o);
				Class fieldType = field.getType(); 
				if(fieldType.equals(int.class)){
					BlobUtil.toByteVector(os,((Integer)fieldValue).intValue());
				}
				else if(fieldType.equals(short.class)){
					BlobUtil.toByteVector(os,((Short)fieldValue).shortValue());
				}
				else if(fieldType.equals(double.class)){
					BlobUtil.toByteVector(os,((Double)fieldValue).doubleValue());
				}
				else if(field.getType().equals(Date.class)){
					BlobUtil.toByteVector(os,(Date)fieldValue);
				}
				else if(field.getType().equals(String.class)){
					// A null field goes out as the empty string, so the reader still finds a length.
					BlobUtil.toByteVector(os,null == fieldValue ? "" : (String)fieldValue);
				}
				else if(fieldType.equals(boolean.class)){
					BlobUtil.toByteVector(os,((Boolean)fieldValue).booleanValue());
				}
				else if(fieldValue instanceof Collection) {
					Collection c = (Collection) fieldValue;
					// Written as a count followed by each element through the Object overload, the
					// layout readArray expects.
					BlobUtil.toByteVector(os,c);
				}
				else if(fieldType.isArray()){
					if(fieldType.equals(int[].class))
						BlobUtil.toByteVector(os,(int[])fieldValue);
					else
						BlobUtil.toByteVector(os,(String[])fieldValue);
				}				
				else{
					// A nested object is written field by field with no marker or length.
					BlobUtil.toByteVector(os,fieldValue);
				}
			}
			catch(Exception e){
				throw new IOException(e.getMessage());
			}
		}
	}	
	
	
	/**
	 * Capacity starts at min(size, 1024) and doubles as elements actually arrive, capped at size,
	 * so for size 3000 it goes 1024, 2048, 3000 and ends exactly size long.
	 */
	public static int[] readIntArray(InputStream is) throws IOException {
		int size = readInt(is);
		if (size < 0)
			throw new IOException("invalid array length " + size);
		int[] integers = new int[Math.min(size, 1024)];
		for(int i=0; i<size; i++) {
			if (i == integers.length)
				integers = Arrays.copyOf(integers, (int) Math.min((long) size, 2L * integers.length));
			integers[i] = readInt(is);
		}
		return integers;
	}
	
	
	public static void toByteVector(OutputStream os, int[] array) throws IOException {
		if(null != array)
		{
			toByteVector(os, array.length);
			for(int i=0; i< array.length; i++) {
				toByteVector(os, array[i]);
			}
		}
	}
		
	
	/**
	 * Grows the array the same way as readIntArray, starting at 1024 and doubling up to size.
	 */
	public static String[] readStringArray(InputStream is) throws IOException {
		int size = readInt(is);
		if (size < 0)
			throw new IOException("invalid array length " + size);
		String[] strings = new String[Math.min(size, 1024)];
		for(int i=0; i<size; i++) {
			if (i == strings.length)
				strings = Arrays.copyOf(strings, (int) Math.min((long) size, 2L * strings.length));
			strings[i] = readString(is);
		}
		return strings;
	}
	
	
	public static void toByteVector(OutputStream os, String[] array) throws IOException {
		if(null != array)
		{
			toByteVector(os, array.length);
			for(int i=0; i< array.length; i++) {
				// A null element goes out as the empty string, as readStringArray expects a length.
				toByteVector(os, null == array[i] ? "" : array[i]);
			}
		}
	}
	
	

	
	/**
	 * Writes the count and then each element's fields, with no per-element framing.
	 */
	public static void toByteVector(OutputStream os, Collection array) throws IOException  {
			toByteVector(os, array.size());
			Iterator iterator = array.iterator();
			while(iterator.hasNext()) {
				BlobUtil.toByteVector(os,iterator.next());
			}
	}
	
	
	/**
	 * Same layout as the Collection overload, read back by readArray.
	 */
	public static void toByteVector(OutputStream os, Object[] array) throws IOException {
			toByteVector(os, array.length);
			for(int i=0; i< array.length; i++) {
				Object o = array[i];
				BlobUtil.toByteVector(os,o);
			}
	}


	/**
	 * Each element is a fresh instance filled by readObject; Array.newInstance gives the result
	 * the runtime component type clazz, so a caller may cast it to that array type.
	 */
	public static Object[] readArray(InputStream is, Class clazz) throws IOException {
		int size = readInt(is);
		if (size < 0)
			throw new IOException("invalid array length " + size);
		List items = new ArrayList(Math.min(size, 1024));
		for(int i=0; i<size; i++) {
			Object object;
			try {
				object = clazz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
			items.add(object);
			readObject(is, object);
		}
		Object[] result = (Object[])Array.newInstance(clazz, items.size());
		return items.toArray(result);
	}
}
