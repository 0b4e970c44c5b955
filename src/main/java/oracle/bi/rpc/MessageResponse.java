/*
 * Response message defaulting to type kResponse; reset restores that type with empty data, and
 * ERROR_MESSAGE is one shared kErrorResponse instance.
 */
package oracle.bi.rpc;

public class MessageResponse extends Message {
	public static final MessageResponse ERROR_MESSAGE = new MessageResponse(Message.kErrorResponse);
	

	public MessageResponse() 
	{
		messageType = Message.kResponse;
	}
	
	public MessageResponse(int messageType) 
	{
		this.messageType = messageType;
	}
	
	public void reset()
	{
		messageType = Message.kResponse;
		setData(Message.EMPTY_DATA);
	}
}
