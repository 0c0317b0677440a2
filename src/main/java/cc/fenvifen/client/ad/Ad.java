/*
 * Minimal ad lifecycle shared by view ads and loaders: load, show, destroy.
 */
package cc.fenvifen.client.ad;

public interface Ad {
    void destroy();

    void load();

    void show();
}
