// Stand-in for the GDT ad SDK (com.qq.e), which can't be had here: the size asked for; the stand-in's ads take the size their parent gives.
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {
    }
}
