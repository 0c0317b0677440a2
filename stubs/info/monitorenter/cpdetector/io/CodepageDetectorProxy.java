// Stand-in for cpdetector's CodepageDetectorProxy: asks its detectors in the order they were added.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Each getInstance here gives a new, empty proxy; cpdetector's shares one detector list.
 */
public final class CodepageDetectorProxy implements ICodepageDetector {
    private final List<ICodepageDetector> detectors = new ArrayList<>();

    public static CodepageDetectorProxy getInstance() {
        return new CodepageDetectorProxy();
    }

    public boolean add(ICodepageDetector detector) {
        return detectors.add(detector);
    }

    @Override
    public Charset detectCodepage(URL url) throws IOException {
        for (ICodepageDetector detector : detectors) {
            Charset charset = detector.detectCodepage(url);
            if (charset != null) return charset;
        }
        return null;
    }
}
