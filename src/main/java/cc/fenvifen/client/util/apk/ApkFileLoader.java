/*
 * Reads a whole file, such as the installed APK, into a little-endian ByteBuffer, the byte order
 * ZipEocdParser requires; on any IOException it returns null.
 */
package cc.fenvifen.client.util.apk;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ApkFileLoader extends ApkHelper {

	public ApkFileLoader()
    {
    }
	public static ByteBuffer loadApkBuffer(String path)
    {
        String error = "IOException";
        try (RandomAccessFile file = new RandomAccessFile(path, "r"))
        {
            // The length is cast to int and read into one array, so the buffer capacity equals the
            // file size.
            int length = (int) file.length();
            log("apklength=" + length);
            byte[] bytes = new byte[length];
            file.readFully(bytes);
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            return buffer;
        }
        catch (FileNotFoundException e)
        {
            error = "FileNotFoundException";
        }
        catch (IOException e)
        {
        }
        log(error);
        return null;
    }

    /**
     * Discards its message, so the strings passed to it have no effect.
     */
    public static void log(String s)
    {
    }
}
