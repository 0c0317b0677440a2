/*
 * Shows a book from a manifest file in a paged reader, with a chapter drawer, a font and
 * navigation control panel, and on-screen reward notices. onCreate builds the provider and catalog
 * list on an IO coroutine, then creates the Book and adapter on the main thread. After that,
 * chapter-change callbacks from the reader update currentCatalog and currentIndex, which the
 * drawer adapter uses to highlight the current entry. Reward broadcasts sent through showReward
 * come back through rewardObservable, which may show a "+N" badge, an interstitial, or a dialog
 * whose click loads an ad that can request a reward.
 */
package cc.fenvifen.client.ui.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.BounceInterpolator
import android.view.animation.ScaleAnimation
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import cc.fenvifen.client.ad.AdLoader
import cc.fenvifen.client.ad.AdPrefs
import cc.fenvifen.client.ad.NativeAdManager
import cc.fenvifen.client.application.plugin.ApplicationPlugin
import cc.fenvifen.client.reader.ManifestBookProvider
import cc.fenvifen.client.reader2.ReaderControlPanel
import cc.fenvifen.client.ui.delegate.TickTickDelegate
import cc.fenvifen.client.util.dp2px

import client.android.com.wejob.R

import com.github.ixronia.Book
import com.github.ixronia.BookMark
import com.github.ixronia.BookReaderView
import com.github.ixronia.Catalog
import com.github.ixronia.Chapter
import com.github.ixronia.chapter.NumberingParams

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.io.File

import kotlin.math.max
import kotlin.math.min

import kotlinx.android.synthetic.main.activity_reader.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class ReaderActivity : AppCompatActivity(), BookReaderView.PageListener, ReaderControlPanel.ReaderControlListener {
    companion object {
        private const val REWARD_ACTION = "reader.RewardAction"

        /**
         * Builds the launch Intent only; the caller starts it. The "path" extra must be present,
         * because manifestProvider reads it with a non-null assertion, while "bookmark" may be
         * null.
         */
        fun open(context: Activity, path: String, bookMark: String?, adSource: String?): Intent = Intent(context, ReaderActivity::class.java)
                .putExtra("path", path)
                .putExtra("bookmark", bookMark)
                .putExtra("ad-source", adSource)

        /**
         * Each subscription registers its own receiver for REWARD_ACTION and emits one map per
         * broadcast. Disposing the subscription unregisters the receiver kept in the shared local
         * variable.
         */
        fun rewardObservable(context: Context): Observable<Map<String, Any?>> {
            var receiver: BroadcastReceiver? = null
            return Observable.create(ObservableOnSubscribe<Map<String, Any?>> { emitter ->
                val rewardReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent?) {
                        // A null intent is dropped without emitting anything.
                        intent ?: return
                        // A missing "reward" extra becomes -1, which the subscriber treats as no
                        // badge.
                        val reward = intent.getIntExtra("reward", -1)
                        val title = intent.getStringExtra("title")
                        val advert = intent.getStringExtra("advert")
                        emitter.onNext(mapOf("reward" to reward, "title" to title, "advert" to advert))
                    }
                }
                receiver = rewardReceiver
                val filter = IntentFilter()
                filter.addAction(REWARD_ACTION)
                // Registered per subscription and not exported. showReward also targets this
                // package, so these broadcasts stay inside the app.
                ContextCompat.registerReceiver(context, rewardReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            }).doOnDispose(Action { receiver?.apply { context.unregisterReceiver(this) } })
        }

        /**
         * Every entry of extras is written into a JSON object, and the string form travels as
         * "advert", because the broadcast carries a string rather than a map. Keys are cast to
         * String, so a non-String key throws here.
         */
        fun showReward(context: Context, reward: Int, extras: Map<*, *>?, title: String?) {
            context.sendBroadcast(Intent(REWARD_ACTION)
                    .setPackage(context.packageName)
                    .putExtra("reward", reward).putExtra("title", title)
                    .putExtra("advert", extras?.let { JSONObject().also { json -> extras.forEach { json.put(it.key as String, it.value) } }.toString() }))
        }
    }

    /**
     * Assigned only on the main thread once the provider has loaded, so showControlPanel and the
     * footer binding need that load to have finished.
     */
    private lateinit var book: Book
    private val progressDialog by lazy {
        ProgressDialog(this).apply {
            setMessage(getString(R.string.reader_disk_file_parsing))
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Lazy, so the manifest file is opened on first access, which in onCreate happens on the IO
     * coroutine.
     */
    private val manifestProvider by lazy {
        val manifestFile = intent.extras!!.let { File(it.getString("path")) }
        ManifestBookProvider(manifestFile)
    }
    private val disposables by lazy { CompositeDisposable() }
    private val catalogList by lazy { mutableListOf<Catalog>() }
    /**
     * SparseArray keyed by int, for Chapter objects.
     */
    private val chapterArray by lazy { SparseArray<Chapter>() }
    /**
     * Compared by equality in onChapterChanged, so a change of chapter triggers a redraw of the
     * whole list.
     */
    private var currentCatalog: Catalog? = null
    private var currentHolder: CatalogViewHolder? = null
    /**
     * Stays -1 until a chapter is known, and is also -1 when indexOf cannot find the catalog.
     * Drawer taps and the first drawer scroll are skipped while it is negative.
     */
    var currentIndex: Int = -1
        private set
    private val handler: Handler by lazy { Handler() }

    private val adManager: NativeAdManager by lazy {
        NativeAdManager(this)
    }

    /**
     * Scales the badge from zero to full size around its centre with a bounce over 700 ms. When
     * that finishes, hideRewardRunnable is queued for 2000 ms later, so a badge stays visible for
     * about 2.7 s before it shrinks.
     */
    fun showRewardText(text: String) {
        val appearAnimation = ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        AnimationSet(false).apply {
            appearAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    handler.postDelayed(hideRewardRunnable, 2000)
                }

                override fun onAnimationStart(animation: Animation?) {}
            })
            appearAnimation.interpolator = BounceInterpolator()
            appearAnimation.duration = 700
        }
        // The synthetic view may be null when the layout is absent, so the text and animation are
        // applied only when it exists.
        if (tvReward != null) {
            tvReward.text = text
            tvReward.visibility = View.VISIBLE
            tvReward.startAnimation(appearAnimation)
        }
    }

    /**
     * Created on first use. Its callback sends the elapsed duration together with the current
     * bookmark string, so the reader must already have a book when it fires.
     */
    private val tickDelegate: TickTickDelegate by lazy {
        TickTickDelegate(this, this, reader, tick, { duration ->
            ApplicationPlugin.sendTick(this, duration, reader.generateBookMark().toMarkString())
        }, false)
    }

    /**
     * Marks the badge INVISIBLE before starting the 700 ms shrink, so the view stays laid out and
     * can be reused by the next showRewardText.
     */
    private val hideRewardRunnable = Runnable {
        ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 700
        }.let {
            tvReward.visibility = View.INVISIBLE
            tvReward.startAnimation(it)
        }
    }

    /**
     * Moves by a relative chapter count. With currentIndex 3 and a tap on row 7, goChapter
     * receives +4. While currentIndex is -1, the reader does not move but the drawer still closes.
     */
    private fun onCatalogSelected(catalog: Catalog, index: Int) {
        if (currentIndex >= 0) {
            reader.goChapter(index - currentIndex, this)
        }
        drawer.closeDrawers()
    }

    /**
     * Finding the "ReaderCtrl" tag prevents stacking a second panel. Adding to the back stack lets
     * Back remove it, and the stored font size and colour are applied before the panel is shown.
     */
    private fun showControlPanel() {
        val fragment = supportFragmentManager.findFragmentByTag("ReaderCtrl")
        if (fragment == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.ctrlContainer, ReaderControlPanel.factory.newInstance(book.name.toString()).also { frag ->
                    frag.setFontStyle(AdPrefs.getFloat(R.string.pref_reader_font_size_key), AdPrefs.getInt(R.string.pref_reader_font_color_key))
                }, "ReaderCtrl")
                addToBackStack(null)
            }.commit()
        }
    }

    /**
     * Returns true only when a ReaderControlPanel is attached, which lets onBackPressed consume
     * Back just for that case.
     */
    private fun dismissControlPanel(): Boolean {
        var handled = false
        supportFragmentManager.findFragmentByTag("ReaderCtrl").also { fragment ->
            if (fragment is ReaderControlPanel) {
                fragment.dismissPanel()
                handled = true
            }
        }
        return handled
    }

    //ReaderControlListener
    override fun onFontSizeChanged(fragment: ReaderControlPanel, sizeDp: Float) {
        // The reader gets pixels, while prefs and the panel keep dp. For example, 20 dp is
        // converted through the display density before styling, and null leaves the colour
        // unchanged.
        reader.setStyle(dp2px(resources, sizeDp), null)
        AdPrefs.putFloat(R.string.pref_reader_font_size_key, sizeDp)
        fragment.setFontStyle(sizeDp, null)
    }

    override fun onFontColorChanged(fragment: ReaderControlPanel, color: Int) {
        // A null size keeps the current font size, so only the colour changes.
        reader.setStyle(null, color)
        AdPrefs.putInt(R.string.pref_reader_font_color_key, color)
        fragment.setFontStyle(null, color)
    }

    override fun onPrevChapterClick(fragment: ReaderControlPanel) {
        // Steps back one chapter, then closes the panel so the page is uncovered.
        reader.goChapter(-1)
        fragment.dismissPanel()
    }

    override fun onNextChapterClick(fragment: ReaderControlPanel) {
        reader.goChapter(1)
        fragment.dismissPanel()
    }

    override fun onCatalogClick(fragment: ReaderControlPanel) {
        fragment.dismissPanel()
        drawer.openDrawer(Gravity.START)
    }

    override fun onBackClick(fragment: ReaderControlPanel) {
        finish()
    }

    //PageListener
    override fun onLoadStart(offset: Int) {
        // The dialog's showing state also serves as the flag that onLoadSuccess checks.
        progressDialog.show()
    }

    override fun onLoadSuccess(offset: Int) {
        // Jumps to the loaded offset only if the loading dialog is still up. A load that finished
        // after the dialog was dismissed does not move the reader.
        if (progressDialog.isShowing) {
            reader.goChapter(offset)
        }
        progressDialog.dismiss()
    }

    override fun onLoadFailure(offset: Int) {
        Toast.makeText(this, R.string.reader_catalog_load_fail, Toast.LENGTH_SHORT).show()
        progressDialog.dismiss()
    }

    /**
     * Back is handled in a fixed order: an open drawer closes first, then an attached control
     * panel is dismissed, and only otherwise does the activity finish.
     */
    override fun onBackPressed() = when {
        drawer.isDrawerOpen(Gravity.START) -> drawer.closeDrawers()
        dismissControlPanel() -> {}
        else -> super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reader)
        // Fullscreen is applied after the content view is set, which hides the status bar while
        // reading.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        btnMenu.setOnClickListener { showControlPanel() }
        // Called by the reader whenever the visible chapter or page changes.
        reader.setListener(object : BookReaderView.ChapterListener {
            override fun onChapterChanged(view: BookReaderView, catalog: Catalog, page: Int) {
                // Redraws the list only when the chapter differs, so the selected row moves.
                // currentIndex comes from the list position rather than from the catalog itself.
                if (currentCatalog != catalog) {
                    recycler.adapter?.notifyDataSetChanged()
                    currentIndex = catalogList.indexOf(catalog)
                }
                currentCatalog = catalog
                val bookMark = view.generateBookMark()
                val wordPos = bookMark.wordPosition
                // Progress is computed from the chapter index and the word offset within the
                // chapter, and is returned to the caller as a result together with the bookmark
                // string.
                val progress = manifestProvider.progressAt(currentIndex, wordPos)
                setResult(Activity.RESULT_OK, Intent()
                        .putExtra("bookmark", bookMark.toMarkString())
                        .putExtra("progress", progress))

                // Restarted on every chapter or page change, with a 30 000 ms argument.
                tickDelegate.start(30_000)
            }
        })

        // Kept in disposables so that onDestroy unregisters the receiver.
        disposables.add(rewardObservable(this)
                .subscribe(Consumer<Map<String, Any?>> { extra ->
                    val reward = extra["reward"] as Int
                    // Only positive rewards show a badge, so the -1 default and zero are silent.
                    if (reward > 0) {
                        showRewardText("+$reward")
                    }
                    // The advert extra is the JSON string built by showReward. When it is absent,
                    // no ad step follows.
                    val advert = extra["advert"]?.let { json -> JSONObject(json as String) }
                    val title = extra["title"] as String?
                    advert?.apply {
                        val type = getString("type")
                        val source = getString("source")
                        // An interstitial is shown at once. Any other type first shows a
                        // congratulation dialog and loads the ad only after that dialog is tapped.
                        if (type == AdLoader.AdType.Interstitial.name) {
                            adManager.createLoader(source, AdLoader.AdType.valueOf(type), null)?.apply {
                                show()
                            }
                        } else {
                            val view = layoutInflater.inflate(R.layout.dialog_congratulate, null)
                            AlertDialog.Builder(this@ReaderActivity, R.style.AlertDialog_Congratulate)
                                    .setView(view)
                                    .create()
                                    .apply {
                                        setOnShowListener {
                                            view.findViewById<TextView>(R.id.tvMessage).text = title ?: ""
                                        }
                                        // Tapping anywhere on the dialog closes it and starts the
                                        // ad.
                                        view.setOnClickListener {
                                            dismiss()
                                            adManager.createLoader(source, AdLoader.AdType.valueOf(type), object : AdLoader.ProgressListener {
                                                override fun onProgress(ad: AdLoader, percent: Float) {
                                                    // Reaching 100% progress is the only condition that
                                                    // asks ApplicationPlugin for a reward.
                                                    if (percent >= 1f) {
                                                        ApplicationPlugin.requestReward(this@ReaderActivity)
                                                    }
                                                }

                                                override fun onShow(ad: AdLoader) {}
                                                override fun onClose(ad: AdLoader) {}
                                                override fun onError(ad: AdLoader, code: Int, message: String?) {}
                                                override fun onLoaded(ad: AdLoader) {}
                                            })?.apply {
                                                show()
                                            }
                                        }
                                    }
                                    .show()
                        }
                    }
                }))
        // Locked closed, so the drawer opens only through onCatalogClick and cannot be swiped
        // open.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, nl: Int, nt: Int, nr: Int, nb: Int) {
                v.removeOnLayoutChangeListener(this)
                drawerContent.layoutParams.apply {
                    // Sets the content width to 72.2% of the drawer width, rounded. For example,
                    // 1080 px gives 1080 × 0.722 + 0.5 = 780.26, which becomes 780 px. The
                    // listener removes itself first, so this runs only on the first layout.
                    width = ((max(l, r) - min(l, r)) * 0.722f + 0.5f).toInt()
                }
            }
        })
        drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
            // Scrolling to the current chapter happens only on the first open, so later opens keep
            // the user's own scroll position.
            private var pendingScroll = true

            override fun onDrawerStateChanged(newState: Int) {
                // Any drag of the drawer also dismisses the control panel.
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    dismissControlPanel()
                }
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerOpened(drawerView: View) {
                if (currentIndex >= 0 && pendingScroll) {
                    recycler.scrollToPosition(currentIndex)
                    pendingScroll = false
                }
            }

            override fun onDrawerClosed(drawerView: View) {}
        })
        recycler.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // The defaults are 20 dp and black when nothing has been stored yet.
        reader.setStyle(dp2px(resources, AdPrefs.getFloat(R.string.pref_reader_font_size_key, 20f)),
                AdPrefs.getInt(R.string.pref_reader_font_color_key, Color.BLACK))

        // Dismissed on the main thread once the provider has loaded, even if the activity is
        // finishing.
        progressDialog.show()
        GlobalScope.launch(Dispatchers.IO) {
            NumberingParams("第",
                    "0-9\\u96f6\\u4e00\\u4e8c\\u4e09\\u56db\\u4e94\\u516d\\u4e03\\u516b\\u4e5d\\u5341\\u767e\\u5343\\u4e07\\u4ebf",
                    "章回篇集")
            // First access to the lazy provider, which makes the file parsing run on the IO
            // dispatcher.
            val provider = manifestProvider
            reader.addBookProvider(provider)
            // The list is filled before the adapter exists, so no adapter is notified from the
            // background thread.
            catalogList.addAll(provider.catalogs)
            withContext(Dispatchers.Main) {
                progressDialog.dismiss()
                // After the activity is finished or destroyed, nothing touches its views or
                // creates the Book.
                if (isDestroyed || isFinishing) {
                    return@withContext
                }

                // The author falls back to "Unknown" when the provider has none.
                book = Book(0, provider.catalogs.size, provider.name, provider.author ?: "Unknown")
                tvName.text = book.name

                recycler.adapter = CatalogAdapter(layoutInflater)
                // A bookmark from the intent is used when given, otherwise the default. If parsing
                // or opening at the bookmark throws, the book opens without a bookmark.
                try {
                    reader.setBook(book, intent.getStringExtra("bookmark")?.let { BookMark.from(it) }
                            ?: BookMark.default)
                } catch (e: Exception) {
                    reader.setBook(book)
                }
            }
        }
    }

    /**
     * Removing all handler callbacks stops a pending hideRewardRunnable from touching the view
     * after destroy. Disposing the subscriptions unregisters the reward receiver.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        tickDelegate.release()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        reader.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        reader.onResume()
    }

    /**
     * The tick delegate's state is saved and restored with the activity bundle.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        tickDelegate.restoreState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        tickDelegate.saveState(outState)
    }

    /**
     * Shows one row per catalog plus a single footer at position catalogList.size.
     */
    inner class CatalogAdapter(private val inflater: LayoutInflater) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val itemType = 0
        private val footerType = 2
        /**
         * With 5 catalogs, positions 0 to 4 are chapter rows and position 5 is the footer.
         */
        override fun getItemViewType(position: Int): Int = if (position == catalogList.size) footerType else itemType

        override fun getItemCount(): Int = catalogList.size + 1
        /**
         * The footer uses Long.MAX_VALUE so its id does not match a catalog id.
         */
        override fun getItemId(position: Int): Long = when {
            position == catalogList.size -> Long.MAX_VALUE
            else -> catalogList[position].id
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is CatalogViewHolder -> {
                    val catalog = catalogList[position]
                    // Selection is matched by catalog id. Binding the selected row also updates
                    // currentIndex and currentHolder as a side effect.
                    if (currentCatalog != null && catalog.id == currentCatalog!!.id) {
                        currentIndex = position
                        currentHolder = holder
                        holder.bindSelected(catalog)
                    } else {
                        holder.bind(catalog)
                    }
                }
                else -> if (catalogList.size >= book.count) {
                    // The footer switches to the finished text and hides its spinner once the
                    // loaded catalogs reach book.count. Otherwise it keeps its inflated loading
                    // state.
                    holder.itemView.findViewById<AppCompatTextView>(R.id.text).text = getString(R.string.reader_catalog_list_finished)
                    holder.itemView.findViewById<ContentLoadingProgressBar>(R.id.progress).hide()
                }
            }
        }

        /**
         * Only the two view types from getItemViewType are expected, and any other throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                itemType -> CatalogViewHolder(inflater.inflate(R.layout.item_catalog, parent, false))
                footerType -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_catalog_footer, parent, false)) {}
                else -> throw Exception()
            }
        }
    }

    /**
     * A chapter row whose click passes its bound catalog and adapter position to
     * onCatalogSelected.
     */
    inner class CatalogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: AppCompatTextView = itemView.findViewById(R.id.title)
        private val ivCurrent: AppCompatImageView = itemView.findViewById(R.id.ivCurrent)
        var catalog: Catalog? = null
            private set

        init {
            // catalog is non-null only after bind or bindSelected, which the adapter always calls
            // before the row is shown.
            itemView.setOnClickListener {
                onCatalogSelected(catalog!!, adapterPosition)
            }
        }

        /**
         * Primary colour with the marker hidden. INVISIBLE keeps the marker's space, so titles
         * stay aligned with the selected row.
         */
        fun bind(catalog: Catalog) {
            this.catalog = catalog
            tvTitle.text = catalog.name
            tvTitle.setTextColor(ContextCompat.getColor(tvTitle.context, R.color.reader_text_primary))
            ivCurrent.visibility = View.INVISIBLE
        }

        /**
         * Same as bind, but with the selected colour and the current-chapter marker visible.
         */
        fun bindSelected(catalog: Catalog) {
            this.catalog = catalog
            tvTitle.text = catalog.name
            tvTitle.setTextColor(ContextCompat.getColor(tvTitle.context, R.color.reader_text_selected))
            ivCurrent.visibility = View.VISIBLE
        }
    }
}
