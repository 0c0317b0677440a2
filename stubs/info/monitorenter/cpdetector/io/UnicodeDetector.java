// Stand-in for cpdetector's UnicodeDetector: the Unicode charset that a byte order mark names.
package info.monitorenter.cpdetector.io;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * getInstance builds a new detector per call; cpdetector shares one instance.
 */
public final class UnicodeDetector implements ICodepageDetector {
    public static UnicodeDetector getInstance() {
        return new UnicodeDetector();
    }

    @Override
    public Charset detectCodepage(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            String name = UniversalDetector.detectCharsetFromBOM(in.readNBytes(4));
            return name == null || !Charset.isSupported(name) ? null : Charset.forName(name);
        }
    }
}
