package oracle.bi.rpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract class RpcEndPoint 
{
	
	/*******************************
	 * Response statuses
	 */
	protected static final int RPC_OK = 0;
	protected static final int RPC_OK_NULL = 1;
	protected static final int RPC_ERROR = 2;
	protected static final int RPC_VERSION_MISMATCH = 3;
	
	/**
	 * The server send the version negotiation message to the client with this version 
	 * 
	 */
	protected static final int SERVER_VERSION = 2;
	
	/**
	 * Hard code the client version, otherwise would have to read it out of the message
	 */
	protected static final int CLIENT_VERSION = 2;
	
	/***************************************************************
	 * This is the 'incoming' request over the socket from the client
	 */
	protected Message request;	
	
	/***************************************************************
	 * This is the 'outgoing' response over the socket to the client
	 */
	protected MessageResponse response;		
	
	/***************************************************************
	 * Socket used for communication in a client-server environment.
	 */
	protected Socket socket;	
	
	/***********************************************************
	 * The input and output streams for manipulating bytes being written and read
	 */
	protected ByteArrayInputStream input;
	protected ByteArrayOutputStream output = new ByteArrayOutputStream();	
	
	/**
	 * Built once per process from the single clientHandshakeIntro. Every connection therefore
	 * sends the same pid, timestamp and id.
	 */
	protected static Message rpcHandshakeMessage;
	
	/***********************************************************
	 * Handshake data sent as the first message on a connection
	 */
	protected static ClientHandshakeIntro clientHandshakeIntro = new ClientHandshakeIntro();
	
	static 
	{
		rpcHandshakeMessage = new Message();
		rpcHandshakeMessage.messageType = Message.kIntroHandshake;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try 
		{
			clientHandshakeIntro.toByteVector(baos);
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		rpcHandshakeMessage.setData(baos.toByteArray());
	}
	
	public RpcEndPoint() {
		request = new Message();
		response = new MessageResponse();
	}
	
	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}	
	
	/**
	 * Read a request from the socket input stream
	 * @return false if no request could be read
	 * @throws IOException
	 */	
	protected boolean readRequest()  throws IOException
	{
		// Frame layout: 4-byte payload size, 4-byte message type, then exactly that many payload
		// bytes, all little-endian.
		InputStream is = socket.getInputStream();
		
		// this will fail when the connection terminates and for most intents and purposes is 'normal'
		// returning false means did not read a request
		int dataSize;
		try
		{
			// Only a failure on the first int counts as end of connection. Failures after this
			// point are thrown to the caller.
			dataSize = BlobUtil.readInt(is);
		}
		catch(IOException e)
		{
			return false;
		}
		request.messageType = BlobUtil.readInt(is);
		request.setData(readPayload(is, dataSize));
		return true;		
	}	

	/**
	 * Reads the payload in chunks, so a large declared size is not allocated before the bytes
	 * arrive.
	 */
	private static byte[] readPayload(InputStream is, int dataSize) throws IOException
	{
		if (dataSize < 0)
			throw new IOException("Invalid data size " + dataSize);
		byte[] chunk = new byte[Math.min(dataSize, 8192)];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
		int left = dataSize;
		while (left > 0)
		{
			int nread = is.read(chunk, 0, Math.min(left, chunk.length));
			if (nread == -1)
				throw new IOException("end of file");
			buffer.write(chunk, 0, nread);
			left -= nread;
		}
		return buffer.toByteArray();
	}
	
	/**
	 * Write the response message using the pointer to the response struct
	 * @throws IOException
	 */	
	protected void writeResponse()  throws IOException
	{
		writeResponse(response);
	}	
	
	protected void writeErrorResponse()  throws IOException
	{
		writeResponse(MessageResponse.ERROR_MESSAGE);	
	}

	
	private void writeResponse(MessageResponse response) 	throws IOException
	{
		OutputStream os = socket.getOutputStream();
		// The size header comes first, and the payload is written only when that size is positive.
		BlobUtil.toByteVector(os,response.getDataSize());		
		BlobUtil.toByteVector(os,response.messageType);
		byte[] data = Message.EMPTY_DATA;
		if(response.getDataSize() > 0) 
		{
			data = response.getData();
			os.write(data);
		}
	}

	
	/**
	 * Writes a server request to the socket output stream using the pointer to the request struct
	 */
	public void writeRequest() throws IOException
	{
		writeRequest(request);
	}	
	
	/**
	 * Write a request out on the socket.  The length is the amount written
	 * into the send buffer.
	 * @param message
	 * @throws IOException
	 */	
	protected void writeRequest(Message message) throws IOException
	{
		OutputStream os = socket.getOutputStream();
		BlobUtil.toByteVector(os, message.getDataSize());
		BlobUtil.toByteVector(os,message.messageType);
		// A null payload writes no bytes, but its size header has still been sent.
		BlobUtil.toByteVector(os,message.getData());
	}	
	
	protected MessageResponse readResponse() throws IOException 
	{
		InputStream is = socket.getInputStream();
		while (true) 
		{
			// Heartbeat frames are skipped and the loop reads the next frame. Mismatch and error
			// frames throw. Any other type ends the loop and must be kResponse.
			int dataSize = BlobUtil.readInt(is);
			response.messageType = BlobUtil.readInt(is);
			response.setData(readPayload(is, dataSize));
			input = new ByteArrayInputStream(response.getData());
			if (response.messageType == Message.kVersionMismatch) 
			{
				// The mismatch payload carries three ints, and only the first, the server version,
				// is reported.
				int serverVersion = BlobUtil.readInt(input);
				BlobUtil.readInt(input);
				BlobUtil.readInt(input);
				throw new IOException("Version mismatch" + serverVersion);
			} 
			else if (response.messageType == Message.kErrorResponse) 
			{
				String errorString = BlobUtil.readString(input);
				throw new IOException("Error response: " + errorString);
			} 
			else if (response.messageType == Message.kWithinSocketHeartbeat) 
			{}
			else
			break;
		}
		if (response.messageType != Message.kResponse) 
			throw new IOException("Invalid response" + response.messageType);
		return response;
	}


	
    /**
     * Sends the client handshake and reads the server's response.
     * @throws IOException
     */
	protected void doRpcHandshake() throws IOException {
		writeRequest(rpcHandshakeMessage);
		readResponse();
	}	
}
