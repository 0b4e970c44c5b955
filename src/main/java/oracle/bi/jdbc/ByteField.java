/*
 * Holds a number as a Byte. Every setter narrows its argument with a Java cast, and writeObject
 * and readObject move the value as a single byte.
 */
package oracle.bi.jdbc;

class ByteField extends NumberField
    {
        public ByteField()
          {
            
          }
      
        public byte getByte()
         {
            return ((Number)(this.data)).byteValue();
         }
         
        public ByteField(byte rhs)
          {
            super(new Byte(rhs));
          }

        /**
         * The cast keeps only the low 8 bits: setInt(300) stores 44, and setInt(200) stores -56.
         */
        public void setInt( int rhs )
         {
            setByte((byte)rhs);
         }
          
        public void setShort( short rhs )
          {
             setByte((byte)rhs);
          } 
          
        public void setByte( byte rhs )
         {
            this.data = new Byte(rhs);
         } 
          
        /**
         * The fraction is dropped toward zero before narrowing, so 3.9 stores 3 and -3.9 stores
         * -3.
         */
        public void setDouble( double rhs )
         {
            setByte((byte)rhs);
         } 
          
        public void setFloat( float rhs )
         {
            setByte((byte)rhs); 
         } 
      
      void writeObject(java.io.DataOutput o) throws java.io.IOException
        {
          o.writeByte(this.getByte());
        }
        
      void readObject(java.io.DataInput i) throws java.io.IOException
        {
          byte d = i.readByte();
          this.data = new Byte(d);
        }
    }
