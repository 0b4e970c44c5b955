package oracle.bi.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/***************************************************************
 * This structure holds the first data sent by a client when it
 * connects.  It's mainly version information so that different
 * versions of client and server can identify each other.
 * 
 */

public class ClientHandshakeIntro 
{
	/***************************************************************
	 * Version of the client/server handshake.
	 */
	public int m_versionNum;	
	public int m_pid;
	public int m_timestamp;
	public int m_withinProcessID;


	/**
	 * The four ints are sent in field order, 16 bytes in all. fromByteVector reads them back in
	 * the same order.
	 */
	public ClientHandshakeIntro()
	{
		/**
		 * This is the version of the socket RPC ClientHandshakeIntro, not the version of all messages
		 */
		m_versionNum = 2;		
		
		// Only the low 32 bits of the millisecond clock are kept, so the value wraps and can be
		// negative.
		m_timestamp = (int) System.currentTimeMillis();
	
		m_withinProcessID = 0; 
	}
	
	
	public void toByteVector(OutputStream os)  throws IOException {		
		BlobUtil.toByteVector(os, m_versionNum);
		BlobUtil.toByteVector(os, m_pid);
		BlobUtil.toByteVector(os, m_timestamp);
		BlobUtil.toByteVector(os, m_withinProcessID);
	}


	public void fromByteVector(InputStream is) throws IOException {
		m_versionNum = BlobUtil.readInt(is);
		m_pid = BlobUtil.readInt(is);
		m_timestamp = BlobUtil.readInt(is);
		m_withinProcessID = BlobUtil.readInt(is);
	}	
}
