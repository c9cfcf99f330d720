/*
 * Listener for preload loads that only logs failures through the cache's logger.
 */
package rd

class PreloadFailureListener(private val cache: BannerViewCache) : BannerLoadListener() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        cache.log.w("onAdFailedToLoad()-> called. Error: $loadAdError")
    }
}
