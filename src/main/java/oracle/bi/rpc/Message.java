package oracle.bi.rpc;

/***************************************************************
 * This structure holds all rpc messages sent by a client.
 * 
 * It's only a place holder all messages sent from the client and 
 * received by the server should be inherent from this class.
 * 
 */
public class Message {
	/***********************************************************
	 * The empty data for messages which do not have data set
	 */
	public static final byte[] EMPTY_DATA = new byte[0];	
	
	/**
	 * Identifies what kind of data is in this message
	 */
	public int messageType;

	/**
	 * Unknown and closed for input message type
	 */
	public static final int kUnknown = 0;
	
	/**
	 * The first message sent by a client on a connection
	 */
	public static final int kIntroHandshake = 1;

	/**
	 * The normal response message type
	 */
	public static final int kResponse = 2;
	
	/**
	 * The error response message type
	 */
	public static final int kErrorResponse = 3;

	/**
	 * The each socket receiver thread (server) sends out a heartbeat message 
	 * every so often so that clients know the server hasn't died
	 */
	public static final int kHeartbeat = 4;

	/**
	 * The set options message sent by the client
	 */
	public static final int kSetOptions = 5;

	/**
	 * The version mismatch message sent by the server
	 */
	public static final int kVersionMismatch = 6;
	
	/**
	 * Heartbeat independent of connection
	 */
	public static final int kWithinSocketHeartbeat = 7;
	
	/**
	 * A get of a client pool connection requested closed
	 */
	public static final int kClientPoolClose = 8;
	
	/**
	 * The size of the message data referenced by the data member (this is
	 * helpful when dealing with messages with types that have dynamically sized
	 * data buffers)
	 */
	private int dataSize;	
	
	
	/**
	 *  The 'data' member holds all the data for any given message in a
	 *  contiguous byte array.
	 */
	private byte[] data;

	
	/**
	 * Holds one wire message: a type code and a payload whose length is sent ahead of it.
	 */
	public byte[] getData() {
		return data;
	}


	/**
	 * Keeps dataSize equal to the array length. A null array throws here.
	 */
	public void setData(byte[] data) {
		this.dataSize = data.length;
		this.data = data;
	}


	public int getDataSize() {
		return dataSize;
	}
	
	
	/**
	 * Replaces any existing payload with a new zero-filled buffer of this size.
	 */
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
		this.data = new byte[dataSize];
	}




	
}
