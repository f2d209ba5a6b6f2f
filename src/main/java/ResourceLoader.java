/*
 * Reads bundled resources through one shared 20480-byte buffer. readLines returns a file's lines,
 * XORing the bytes first if asked, and loadImage always XORs before decoding. Both fill the same
 * static buffer, so calls must not overlap, and bytes past 20480 are never read. The class also
 * copies vectors into arrays, picks bucketed random indexes and sends text messages.
 */
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class ResourceLoader {

    private static Random random = new Random();
    private static byte[] key;
    private static byte[] buffer;

    static {
        String text = "BomberXmen is a super game!";
        try {
            key = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            key = new byte[0];
        }
        buffer = new byte[20480];
    }

    public final String[] readLines(String name, boolean decrypt) {
        Vector lines = new Vector();
        try {
            InputStream stream;
            // A missing resource or an empty stream ends in the catch, so the caller gets an empty
            // array instead of an exception.
            int count = (stream = this.getClass().getResourceAsStream(name)).read(buffer);
            int read;
            while(count > 0 && (read = stream.read(buffer, count, buffer.length - count)) > 0) {
                count += read;
            }
            stream.close();
            if(decrypt) {
                xorBuffer(count);
            }
            StringBuffer text = new StringBuffer(new String(buffer, 0, count, "UTF-8"));
            int pos = 0;
            int lineStart = 0;
            while(pos < text.length()) {
                // Lines split on '\n' only: the newline is dropped, any other character before it
                // is kept, and a last line with no newline is kept too. So a, newline, b gives "a"
                // and "b".
                while(text.charAt(pos) != '\n' && pos != text.length() - 1) {
                    pos++;
                }
                if(text.charAt(pos) != '\n') {
                    pos++;
                }
                char[] chars = new char[pos - lineStart];
                text.getChars(lineStart, pos, chars, 0);
                lines.addElement(new String(chars));
                pos++;
                lineStart = pos;
            }
        } catch (Exception e) {
        }
        String[] result = new String[lines.size()];
        return (String[])copyInto(result, lines);
    }

    public static Image loadImage(String name) {
        try {
            InputStream stream;
            int count = (stream = random.getClass().getResourceAsStream(name)).read(buffer);
            int read;
            while(count > 0 && (read = stream.read(buffer, count, buffer.length - count)) > 0) {
                count += read;
            }
            stream.close();
            System.gc();
            xorBuffer(count);
            return Image.createImage(buffer, 0, count);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The vector must hold at least array.length elements; the same array is returned so the
     * caller can cast it.
     */
    public static Object[] copyInto(Object[] array, Vector vector) {
        for(int i = 0; i < array.length; i++) {
            array[i] = vector.elementAt(i);
        }
        return array;
    }

    /**
     * Splits 0 to Integer.MAX_VALUE into n buckets of size MAX_VALUE / n and returns the first one
     * holding the value; n must be positive. For n = 2 the buckets end at 1073741823 and
     * 2147483646, so a value of 2147483647 matches none and gives -1.
     */
    public static int randomIndex(int n) {
        int abs = Math.abs(random.nextInt());
        int lower = 0;
        int upper = Integer.MAX_VALUE / n;
        for(int idx = 0; idx < n; idx++) {
            if(abs >= lower && abs <= upper) {
                return idx;
            }
            lower = upper;
            upper = (idx + 2) * (Integer.MAX_VALUE / n);
        }
        return -1;
    }

    // XORs the first length bytes of the shared buffer with the repeating key
    private static void xorBuffer(int length) {
        int keyIndex = 0;
        for(int i = 0; i < length; i++) {
            buffer[i] = (byte)(buffer[i] ^ key[keyIndex]);
            keyIndex++;
            if(keyIndex >= key.length) {
                keyIndex = 0;
            }
        }
    }

    /**
     * Returns false for an empty number without opening anything, and false on any exception while
     * opening, sending or closing.
     */
    public static boolean sendSms(String number, String text) {
        boolean sent = false;
        try {
            if(number.length() > 0) {
                MessageConnection connection;
                TextMessage message;
                (message = (TextMessage)(connection = (MessageConnection)Connector.open(new StringBuffer().append("sms://").append(number).toString())).newMessage("text")).setPayloadText(text);
                connection.send(message);
                connection.close();
                sent = true;
            }
            return sent;
        } catch (Exception e) {
            return false;
        }
    }
}
