/*
 * Wraps a binary column value as a read-only Blob that keeps the byte array it was given, without
 * copying it. Reads go straight to that array. The setters, truncate and the ranged
 * getBinaryStream throw SQLException.
 */
package oracle.bi.jdbc;

import java.sql.Blob;

class BinaryField extends Field implements java.sql.Blob
  {
      /**
       * The same array is passed to Field as data, so changes to the caller's array show through
       * both.
       */
      byte[] byteData;
      
      public BinaryField(byte[] bytes)
        {
          super(bytes);
          this.byteData = bytes;
        }
      
      public Blob getBlob() throws oracle.bi.jdbc.TypeConversionError
        {
        return this;
        }
    
      public byte[] getBytes() throws oracle.bi.jdbc.TypeConversionError
       {
        return this.byteData;
       }
       
       public String getSQLValueString()
        {
          return this.data.toString();
        }
       
       public java.io.InputStream getBinaryStream() throws java.sql.SQLException
        {
          // Each call returns a new stream over the shared array that starts at its first byte.
          return new java.io.ByteArrayInputStream(this.byteData);
        }
       
       /**
        * pos counts from 1, as in JDBC. The returned array holds up to length bytes, as many as
        * the value has from pos on.
        */
       public byte[] getBytes(long pos, int length) throws java.sql.SQLException
        {
          // pos counts from 1. Example: with 5 bytes, pos 2 and length 10, min(10, 5-2+1) gives 4,
          // so indexes 1 to 4 are copied. A pos past the end gives a negative size, which is
          // clamped to an empty array.
          byte[] output = new byte[(int) Math.max(0, Math.min(length, this.byteData.length - pos + 1))];
          
          for(long i = 0; i<output.length; i++)
          output[(int)i] = byteData[(int)(pos-1+i)];
          
          return output;
        }
        
        public long length() throws java.sql.SQLException
         {
            return this.byteData.length;
         }
       
        public long position(byte[] pattern, long start) throws java.sql.SQLException
         {
            return 0;
         }
        
        public long position(java.sql.Blob pattern, long start) throws java.sql.SQLException
         {
            return 0;
         }
        
        public java.io.OutputStream setBinaryStream(long pos) throws java.sql.SQLException
         {
            throw new java.sql.SQLException("not supported function");
         }
         
        public int setBytes(long pos, byte[] bytes) throws java.sql.SQLException
         {
            throw new java.sql.SQLException("not supported function");
         }
        
        public int setBytes(long pos, byte[] bytes, int offset, int len) throws java.sql.SQLException
         {
            throw new java.sql.SQLException("not supported function");
         }
        
        public void truncate(long len) throws java.sql.SQLException
         {
            throw new java.sql.SQLException("not supported function");
         }
        
        public java.io.InputStream getBinaryStream(long pos, long length) throws java.sql.SQLException
         {
            throw new java.sql.SQLException("not supported function");
         }
        
        /**
         * Does nothing; the array stays referenced.
         */
        public void free() throws java.sql.SQLException
         {
         }
   }
