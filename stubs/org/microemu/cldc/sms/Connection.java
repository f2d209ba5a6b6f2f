/*
 * Stand-in for the phone's SMS. MicroEmulator opens "sms://<number>" through the
 * class org.microemu.cldc.sms.Connection; this one opens a MessageConnection to that
 * number. This machine has no phone network, so send prints the text on standard
 * output: "SMS to <number>: <text>".
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection
  implements ConnectionImplementation, MessageConnection
{
  private String number;
  
  public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
    throws IOException
  {
    Connection connection = new Connection();
    connection.number = name.substring(name.indexOf("://") + 3);
    return connection;
  }
  
  public Message newMessage(String type)
  {
    return new Text();
  }
  
  public void send(Message message)
    throws IOException
  {
    System.out.println("SMS to " + number + ": " + ((Text)message).text);
  }
  
  public void close() {}
  
  private static class Text
    implements TextMessage
  {
    String text;
    
    public void setPayloadText(String text)
    {
      this.text = text;
    }
  }
}
