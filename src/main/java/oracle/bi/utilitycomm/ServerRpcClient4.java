package oracle.bi.utilitycomm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.bi.rpc.BlobUtil;
import oracle.bi.rpc.Message;
import oracle.bi.rpc.MessageHandshakeIntro4;

public class ServerRpcClient4 extends RpcClient
{

  /**
   * Creates a new ServerRpcClient4.  The connection will not be opened, you
   * must call open() to open the connection.
   *
   */
  public ServerRpcClient4()
  {
  }

  /**
   * Creates a new ServerRpcClient4.  The connection will not be opened, you
   * must call open() to open the connection.
   *
   * @param soTimeout       Connection timeout in milliseconds.
   */
  public ServerRpcClient4(
    int soTimeout)
  {
    super(soTimeout);
  }


  /**
   * Builds the whole request in memory and writes it in one call. When an ECID exists, it goes
   * first as its own segment: length, type, then text.
   */
  protected void writeRequest(Message message) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    String ecid = ECIDUtility.getECID();
    // A null or empty ECID sends the message with no prefix. A 10-character ECID declares a length
    // of 24.
    if (ecid != null
    &&  ecid.length() > 0)
    {
      // header plus two bytes per ECID character, then the ECID message type
      BlobUtil.toByteVector(baos, 4
                                + 2 * ecid.length());
      BlobUtil.toByteVector(baos, 9);
      BlobUtil.toByteVector(baos, ecid);
    }

    BlobUtil.toByteVector(baos, message.getDataSize());
    BlobUtil.toByteVector(baos, message.messageType);
    BlobUtil.toByteVector(baos, message.getData());
    OutputStream os = socket.getOutputStream();

    os.write(baos.toByteArray());
  }

  /**
   * Sends the shared handshake message and reads the reply before the client is used.
   */
  protected void doRpcHandshake() throws IOException
  {
    writeRequest(MessageHandshakeIntro4.instance);
    readResponse();
  }
}
