// Stand-in for cpdetector's JChardetFacade: the charset that juniversalchardet guesses from the bytes.
package info.monitorenter.cpdetector.io;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * getInstance builds a new facade per call; cpdetector shares one.
 */
public final class JChardetFacade implements ICodepageDetector {
    public static JChardetFacade getInstance() {
        return new JChardetFacade();
    }

    @Override
    public Charset detectCodepage(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            String name = UniversalDetector.detectCharset(in);
            return name == null || !Charset.isSupported(name) ? null : Charset.forName(name);
        }
    }
}
