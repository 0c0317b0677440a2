package cc.fenvifen.client.ad;

public interface AdLoader extends Ad {
    /**
     * Adds load progress reports to the normal ad callbacks.
     */
    interface ProgressListener extends AdListener<AdLoader> {
        void onProgress(AdLoader adLoader, float progress);

        /** Loaders report a click as onClose (Toutiao) or onClick (Kuaishou): both reach onClose. */
        @Override
        default void onClick(AdLoader ad) {
            onClose(ad);
        }

        /** No loader calls it: a loader's reward comes as onProgress. */
        @Override
        default void onReward(AdLoader ad) {
        }
    }

    enum AdType {
        Interstitial, RewardVideo, ScreenVideo, NativeDialog
    }
}
