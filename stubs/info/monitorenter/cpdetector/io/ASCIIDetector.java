// Stand-in for cpdetector's ASCIIDetector: US-ASCII when no byte has its high bit set.
package info.monitorenter.cpdetector.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * getInstance builds a new detector per call; cpdetector shares one instance.
 */
public final class ASCIIDetector implements ICodepageDetector {
    public static ASCIIDetector getInstance() {
        return new ASCIIDetector();
    }

    @Override
    public Charset detectCodepage(URL url) throws IOException {
        try (InputStream in = new BufferedInputStream(url.openStream())) {
            for (int b = in.read(); b >= 0; b = in.read()) {
                if (b >= 0x80) return null;
            }
        }
        return StandardCharsets.US_ASCII;
    }
}
