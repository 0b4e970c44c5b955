/*
 * Builds one shared kIntroHandshake message when the class loads. Its payload is five values
 * written in order by BlobUtil: 4, 0, the current time in milliseconds cast to int, 0 and 1.
 */
package oracle.bi.rpc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MessageHandshakeIntro4 extends Message
{
  public static MessageHandshakeIntro4 instance;

  static
  {
    init();
  }

  static void init()
  {
    instance = new MessageHandshakeIntro4();
  }

  private MessageHandshakeIntro4()
  {
    messageType = kIntroHandshake;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
      BlobUtil.toByteVector(baos, 4);
      BlobUtil.toByteVector(baos, 0);
      // The int cast keeps only the low 32 bits of the clock, so this value can be negative.
      BlobUtil.toByteVector(baos, (int)System.currentTimeMillis());
      BlobUtil.toByteVector(baos, 0);
      BlobUtil.toByteVector(baos, 1);

      setData(baos.toByteArray());
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
  }
}
