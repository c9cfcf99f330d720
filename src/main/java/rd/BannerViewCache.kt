/*
 * Hands out banner ad views, serving a preloaded one from a single-slot StateFlow when the request
 * is an adaptive anchored banner and preloading is enabled in the configuration, and loading
 * directly otherwise. A preload writes its result, tagged with its size, into the slot. getBanner
 * takes a matching entry, or clears the slot, starts a preload and waits for it. Either way it
 * then clears the slot again and starts the next preload. The preloading flag stops a second
 * preload from starting while one is pending, and lastWidth, shared by all instances, carries the
 * last requested width into the preload each new instance starts.
 */
package rd

import admob.LoadCallback
import admob.PaidEventListener
import ads.AdRequest
import ads.AdSize
import ads.AdView
import android.app.Application
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.getError
import androidx.lifecycle.getOrNull
import androidx.lifecycle.isSuccess
import applovin.Listener
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.zipoapps.ads.config.PHAdSize
import com.zipoapps.premiumhelper.util.AdResult
import config.Configuration
import config.Configuration.AdsProvider
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import logging.LoggerDelegate
import premium.PremiumHelper

/**
 * 배너 뷰를 미리 로드하는 저장소 클래스입니다.
 *
 * @param adsProvider 광고 제공자를 지정합니다.
 * @param application 애플리케이션 컨텍스트를 제공합니다.
 * @param adUnitId 광고 단위 ID를 지정합니다.
 * @property logDelegate 로그를 기록하기 위한 대리자입니다.
 * @property log 로그를 기록하기 위한 로거입니다.
 * @property bannerResult 배너 결과를 저장하기 위한 StateFlow입니다.
 */
class BannerViewCache(
    private val adsProvider: AdsProvider,
    private val application: Application,
    private val adUnitId: String,
) {
    private val logDelegate = LoggerDelegate<BannerViewCache>(BannerViewCache::class.java.simpleName)
    internal val log by logDelegate

    private val bannerResult = MutableStateFlow<AdResultContainer?>(null)

    /**
     * 프리로딩 상태를 나타냅니다.
     */
    private var preloading = false

    /**
     * 아직 첫 배너를 반환하지 않았는지 나타냅니다.
     */
    private var loading = true

    /**
     * 초기화 블록입니다.
     */
    init {
        // 프리로딩이 활성화되어 있으면 SizeType.ADAPTIVE_ANCHORED 배너를 미리 로드합니다.
        if (PremiumHelper.getInstance().configuration.get(Configuration.PRELOAD_BANNERS)) {
            // lastWidth stays 0 until some instance's getBanner records a width, so the very first
            // instance preloads with width 0.
            preloadNextBanner(PHAdSize(PHAdSize.SizeType.ADAPTIVE_ANCHORED, lastWidth))
        }
    }
    /**
     * SizeType.ADAPTIVE_ANCHORED 이고 캐싱이 활성화되어 있으면 미리 로드된 배너를 반환합니다.
     *
     * 그 외의 경우에는 adUnitId 와 size 로 배너를 직접 로드합니다.
     */
    suspend fun getBanner(adUnitId: String, size: PHAdSize, listener: BannerLoadListener): AdResult<View> {
        // Other size types, or preloading turned off, bypass the slot entirely and get a fresh
        // view on each call.
        if (!adSizeTypes.contains(size.sizeType) || !PremiumHelper.getInstance().configuration.get(Configuration.PRELOAD_BANNERS)) {
            log.d("getBanner()-> SizeType is not ADAPTIVE_ANCHORED or caching is  disabled")
            return loadBanner(adUnitId, size, listener)
        }

        // Stored in the companion so the next instance's init preloads at this width.
        lastWidth = size.width

        // A cached entry is taken only when its size differs from the request by less than 3 in
        // width and height; otherwise this suspends until a fresh banner arrives or the attempts
        // run out.
        val result = bannerResult.value?.takeIf { sizesMatch(size, it.size) } ?: run {
            log.d("Preloaded result not found. waiting")
            getBannerFromProvider(size)
        }

        if (result.result.isSuccess) {
            val bannerView = result.result.getOrNull()!!
            // The casts hold because loadBanner builds an AdView for ADMOB and a MaxAdView for
            // APPLOVIN; the new listener replaces the one set while loading, so later events reach
            // the caller's listener.
            when (adsProvider) {
                AdsProvider.ADMOB -> {
                    (bannerView as AdView).adListener = AdMobLoadListener(listener)
                }

                AdsProvider.APPLOVIN -> {
                    (bannerView as MaxAdView).setListener(AppLovinLoadListener(listener))
                }
            }
            listener.onAdLoaded()
        } else {
            // Failures reach the caller as code 1 with the exception message, or an empty string
            // when there is none.
            listener.onAdFailedToLoad(LoadAdError(1, result.result.getError()?.message ?: "", "", null))
        }
        // The slot is emptied before the next preload so the view just handed out is never
        // returned twice, and the next preload reuses this request's size.
        bannerResult.emit(null)
        preloadNextBanner(size)
        // Once a banner has been served, the margin hint in getBannerFromProvider is no longer
        // logged.
        loading = false

        return result.result
    }

    /**
     * Waits for a preload whose size matches, retrying once when a successful banner comes back at
     * a different size; a failed or timed-out load ends the wait at once.
     */
    private suspend fun getBannerFromProvider(size: PHAdSize): AdResultContainer {
        // Clearing first keeps a stale, mismatched entry from satisfying the wait below.
        bannerResult.emit(null)

        var i = 0
        var result: AdResultContainer? = null
        while (result == null && i++ < 2) {
            // No new load starts if a preload is already pending, and that load may be for another
            // size, which is why the size is rechecked below.
            preloadNextBanner(size)
            waitForBanner(10_000)

            // waitForBanner either saw a value or wrote the timeout failure, so this normally
            // returns without further waiting.
            bannerResult.filterNotNull().first()

            log.d("Wait is complete. Banner result is ready")
            result = if (bannerResult.value != null && bannerResult.value?.result is AdResult.Success) {
                if (sizesMatch(size, bannerResult.value?.size)) {
                    // 성공, 너비가 일치합니다.
                    AdResultContainer(
                        result = bannerResult.value!!.result,
                        size = size,
                    )
                } else {
                    log.w(
                        "Banner size differs from requested. " +
                            "Requested:[$size] Received:[${bannerResult.value?.size}]"
                    )
                    if (loading) {
                        log.w("Please update 'ph_standard_banner_side_margin' attribute in SplashScreen theme")
                    }
                    // Emptied so the next pass waits for a new preload instead of seeing this
                    // mismatched banner again.
                    bannerResult.emit(null)
                    null
                }
            } else {
                // Any failure, including the timeout entry, ends the loop with no second attempt.
                AdResultContainer(
                    result = AdResult.Failure(
                        IOException("Can't load banner")
                    ),
                    size = null
                )
            }
        }

        // Reached only when both passes returned banners at the wrong size.
        return result ?: AdResultContainer(
            result = AdResult.Failure(
                IOException("Failed to load banner with attempts: $i")
            ),
            size = null
        )
    }

    /**
     * Suspends until the provider callback resumes the continuation it is handed; the catch blocks
     * resume it with a failure only if setup throws and it is still active.
     */
    private suspend fun loadBanner(adUnitId: String, size: PHAdSize, listener: BannerLoadListener): AdResult<View> {
        log.d("loadBanner()-> Loading banner with width: ${size.width}")
        return when (adsProvider) {
            AdsProvider.ADMOB -> suspendCancellableCoroutine { continuation ->
                try {
                    val adView = AdView(application)
                    // Falls back to AdSize.BANNER when asAdSize yields null.
                    adView.setAdSize(size.asAdSize(application) ?: AdSize.BANNER)
                    adView.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { gravity = Gravity.CENTER }
                    adView.adUnitId = adUnitId
                    adView.onPaidEventListener = PaidEventListener(adView)
                    adView.adListener = LoadCallback(listener, continuation, application, adView)
                    adView.loadAd(AdRequest.Builder().build())
                } catch (e: Exception) {
                    if (continuation.isActive) {
                        continuation.resume(AdResult.Failure(e))
                    }
                }
            }

            AdsProvider.APPLOVIN -> suspendCancellableCoroutine { continuation ->
                try {
                    // MREC requests get the MREC format and a 250 dp tall view; all others get a
                    // 50 dp banner stretched to the parent's width.
                    val isMrecSize = size.sizeType == PHAdSize.SizeType.MREC
                    val format = if (isMrecSize) MaxAdFormat.MREC else MaxAdFormat.BANNER
                    val adView = MaxAdView(adUnitId, format, application)
                    adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                    adView.setRevenueListener { ad -> PremiumHelper.getInstance().analytics.onPaidImpression(ad) }
                    adView.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        AppLovinSdkUtils.dpToPx(
                            application, if (isMrecSize) 250 else 50
                        )
                    )
                    adView.setListener(Listener(continuation, listener, adView, application))
                    adView.id = ViewCompat.generateViewId()
                    adView.loadAd()
                } catch (e: Exception) {
                    if (continuation.isActive) {
                        continuation.resume(AdResult.Failure(e))
                    }
                }
            }
        }
    }

    /**
     * A call made while a preload is pending returns at once, even when it asks for another size.
     */
    private fun preloadNextBanner(size: PHAdSize) {
        if (preloading) {
            return
        }
        preloading = true
        // Runs on the main dispatcher in a new scope that no caller cancels.
        CoroutineScope(Dispatchers.Main).launch {
            // PreloadFailureListener only logs failures.
            val result = loadBanner(adUnitId, size, PreloadFailureListener(this@BannerViewCache))
            log.d(
                "preloadNextBanner()-> Banner load finished with success: ${result.isSuccess} Error: ${result.getError()}"
            )
            // Failures are emitted too, so waiters wake up, but with a null size, so no request
            // takes them as a cached banner.
            bannerResult.emit(AdResultContainer(result, if (result.isSuccess) size else null))
            // Reset only after the result is stored, so the next call can start a new load.
            preloading = false
        }
    }

    /**
     * Returns true once the slot holds any value within timeout ms; on timeout it writes a failure
     * with a null size, so the caller sees a failed result instead of waiting on.
     */
    private suspend fun waitForBanner(timeout: Long): Boolean {
        val result = withTimeoutOrNull(timeout) {
            bannerResult.filterNotNull().first()
            true
        }

        if (result == null) {
            log.w("Can't load banner. Timeout reached")
            bannerResult.value = AdResultContainer(
                result = AdResult.Failure(IOException("Can't load banner. Timeout reached")),
                size = null
            )
            return false
        }

        return result
    }

    /**
     * Pairs a load result with the size it was loaded for; size is null for failures and timeouts,
     * and sizesMatch never accepts a null size.
     */
    private data class AdResultContainer(val result: AdResult<View>, val size: PHAdSize?)

    /**
     * For example, a request of 360x56 matches a cached 362x57 but not 363x56, since sizesMatch
     * needs a difference below 3 in both width and height.
     */
    companion object {
        /**
         * Only ADAPTIVE_ANCHORED banners go through the cache.
         */
        private val adSizeTypes = listOf(PHAdSize.SizeType.ADAPTIVE_ANCHORED)
        /**
         * Shared by every instance in the process rather than kept per cache.
         */
        private var lastWidth = 0

        /**
         * 배너 크기가 일치하는지 여부를 반환합니다.
         *
         * @param size 비교할 PHAdSize를 지정합니다.
         * @param size1 비교할 PHAdSize를 지정합니다.
         * @return 크기 일치 여부를 반환합니다.
         */
        private fun sizesMatch(size: PHAdSize, size1: PHAdSize?) =
            size1 != null && abs(size.width - size1.width) < 3 && abs(size.height - size1.height) < 3
    }
}
