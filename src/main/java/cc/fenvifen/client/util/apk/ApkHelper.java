package cc.fenvifen.client.util.apk;

// Base of the APK file helpers.
public class ApkHelper {
}
