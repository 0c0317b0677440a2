// Stand-in for cpdetector's ParsingDetector: the charset that an XML or HTML head declares.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ParsingDetector implements ICodepageDetector {
    private static final Pattern DECLARATION =
            Pattern.compile("<[?!a-z][^>]*(?:encoding|charset)\\s*=\\s*[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
    private final boolean verbose;

    public ParsingDetector(boolean verbose) {
        this.verbose = verbose;
    }

    @Override
    public Charset detectCodepage(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            Matcher m = DECLARATION.matcher(new String(in.readNBytes(1024), StandardCharsets.ISO_8859_1));
            if (!m.find() || !Charset.isSupported(m.group(1))) return null;
            if (verbose) System.out.println("ParsingDetector: " + m.group(0));
            return Charset.forName(m.group(1));
        }
    }
}
