/*
 * Runs a repeating countdown on a DonutProgress, advanced by a Handler every 50 ms, but only while
 * isAdbEnabled() is false and the user has touched touchView within the last 10 seconds. The
 * JavaScript-facing methods (start, stop, show, hide, reset) switch to the main thread through
 * coroutines, and the lifecycle observer stops and resumes posting on pause and resume. The view's
 * visibility acts as the running flag: start does nothing if the view is already visible, and stop
 * does nothing unless it is. Each time the remaining time runs out, the callback receives the
 * running total, the countdown reloads from duration and the ring colors swap. saveState and
 * restoreState carry the counters through a Bundle, and release stops posting and drops all
 * references.
 */
package cc.fenvifen.client.ui.delegate

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import cc.fenvifen.client.util.isAdbEnabled
import client.android.com.wejob.R
import com.github.lzyzsd.circleprogress.DonutProgress
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 倒计时
 */
class TickTickDelegate(
        var context: Context?,
        lifecycleOwner: LifecycleOwner?,
        touchView: View?,
        var progressView: DonutProgress?,
        /**
         * 计时结束的回调 持续时间的时长
         */
        var tickCallback: ((Long) -> Unit)?,
        /** 简洁模式 即加速 */
        private val compactMode: Boolean
) {

    /**
     * 需要持续的时间
     */
    var duration = 0L
        private set

    /**
     * Starts at 0, so the idle time is huge and nothing ticks until the first touch.
     */
    private var lastTouchTime = 0L
    private var touchView: View? = touchView
    /**
     * Stops the dialog from being shown again on every tick while isAdbEnabled() stays true. The
     * else branch resyncs this flag with isShowing, so the dialog can reappear on a later positive
     * check.
     */
    private var dialogShown = false
    private val dialog by lazy {
        AlertDialog.Builder(context!!).setMessage(R.string.adb_enable_message)
                .setPositiveButton(R.string.adb_enable_positive, null).create()
    }
    /**
     * Milliseconds left in the current cycle.
     */
    private var tickRemaining = 0L
    /**
     * Accumulates across cycles. Only reset and restoreState set it back.
     */
    var tickTotal = 0L
        private set
    private val formatter by lazy { DecimalFormat("00") }
    private val handler by lazy { Handler() }
    private val tickInterval = 50L
    private var tickMode = 1
    private val tickRunnable = object : Runnable {
        override fun run() {
            if (context!!.isAdbEnabled()) {
                if (!dialogShown && !dialog.isShowing) {
                    dialog.show()
                    dialogShown = true
                }
            } else {
                val idleTime = System.currentTimeMillis() - lastTouchTime
                dialogShown = dialog.isShowing
                // Only tick while the user touched the screen within the last 10 seconds
                if (idleTime <= 10000L) {
                    progressView!!.let {
                        // The end of a cycle. The callback receives the total so far, and the
                        // countdown refills from duration.
                        if (tickRemaining <= 0) {
                            tickCallback?.invoke(tickTotal)
                            tickRemaining = duration
                            val temp = it.finishedStrokeColor
                            it.finishedStrokeColor = it.unfinishedStrokeColor
                            it.unfinishedStrokeColor = temp
                        }
                        // In compact mode each 50 ms tick counts 300 ms, so a 60000 ms duration
                        // takes 10 s of real time.
                        tickTotal += tickInterval * tickMode
                        tickRemaining -= tickInterval * tickMode
                        val allSeconds = tickRemaining / 1000
                        // For example, tickRemaining 125000 gives allSeconds 125, which displays
                        // as "02:05".
                        it.text = "${formatter.format(allSeconds / 60)}:${formatter.format(allSeconds % 60)}"
                        it.setDonut_progress(tickRemaining.toString())
                    }
                }
            }
            // Reposts in every branch, so the loop runs until removeCallbacks is called, even
            // while nothing advances.
            handler.postDelayed(this, tickInterval)
        }
    }

    init {
        // Returning false leaves the touch event unconsumed for the view itself.
        touchView!!.setOnTouchListener { v: View?, event: MotionEvent? ->
            lastTouchTime = System.currentTimeMillis()
            false
        }
        lifecycleOwner?.lifecycle?.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                handler.removeCallbacks(tickRunnable)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                // Resumes the loop only if the ring is visible, which covers a running countdown
                // or a visibility restored by restoreState.
                progressView?.let {
                    if (it.visibility == View.VISIBLE) {
                        handler.post(tickRunnable)
                    }
                }
            }
        })
    }

    fun saveState(outState: Bundle) {
        progressView?.let {
            // Stored only while progressView is non-null. restoreState applies the visibility, and
            // the next resume restarts ticking.
            outState.putInt("save::tickTick", it.visibility)
            outState.putLong("save::tickTime", tickRemaining)
            outState.putLong("save::tickTimeTotal", tickTotal)
            outState.putLong("save::tickDuration", duration)
            outState.putInt("save::tickMode", tickMode)
        }
    }

    @JavascriptInterface
    fun getTickTotalTime() = tickTotal

    @JavascriptInterface
    fun hide() {
        // WebView calls JavascriptInterface methods on a background thread, so view and handler
        // work is moved to Main.
        GlobalScope.launch(Dispatchers.Main) {
            handler.removeCallbacks(tickRunnable)
            progressView?.visibility = View.GONE
        }
    }

    fun release() {
        handler.removeCallbacks(tickRunnable)
        touchView?.setOnTouchListener(null)
        touchView = null
        context = null
        progressView = null
        tickCallback = null
    }

    /**
     * 立刻重置为0
     * The countdown stops too, as a zero duration can't run one; start begins it anew.
     */
    @JavascriptInterface
    fun reset() {
        GlobalScope.launch(Dispatchers.Main) {
            duration = 0L
            tickRemaining = 0
            tickTotal = 0
            dialogShown = false
        }
        stop()
    }

    fun restoreState(savedInstanceState: Bundle) {
        progressView?.apply { visibility = savedInstanceState.getInt("save::tickTick") }
        tickRemaining = savedInstanceState.getLong("save::tickTime")
        tickTotal = savedInstanceState.getLong("save::tickTimeTotal")
        duration = savedInstanceState.getLong("save::tickDuration")
        // Keeps the current mode when the key is absent.
        tickMode = savedInstanceState.getInt("save::tickMode", tickMode)
    }

    fun isCompactMode() = compactMode

    @JavascriptInterface
    fun show() {
        GlobalScope.launch(Dispatchers.Main) {
            progressView?.visibility = View.VISIBLE
        }
    }

    @JavascriptInterface
    fun start(durationMillis: Long) {
        GlobalScope.launch(Dispatchers.Main) {
            if (progressView == null) return@launch
            if (progressView!!.visibility == View.VISIBLE) {
                return@launch
            }
            // The multiplier applied to each 50 ms step.
            tickMode = if (compactMode) 6 else 1
            duration = durationMillis
            progressView!!.visibility = View.VISIBLE
            // The ring's max is the full duration, and progress counts down from it.
            progressView!!.max = durationMillis.toInt()
            progressView!!.setDonut_progress(durationMillis.toString())
            tickRemaining = durationMillis
            val allSeconds = tickRemaining / 1000
            progressView!!.text = "${formatter.format(allSeconds / 60)}:${formatter.format(allSeconds % 60)}"
            handler.post(tickRunnable)
        }
    }

    @JavascriptInterface
    fun stop() {
        GlobalScope.launch(Dispatchers.Main) {
            if (progressView == null) return@launch
            if (progressView!!.visibility != View.VISIBLE) {
                return@launch
            }
            // INVISIBLE keeps the layout space, whereas hide uses GONE.
            progressView!!.visibility = View.INVISIBLE
            handler.removeCallbacks(tickRunnable)
        }
    }
}
