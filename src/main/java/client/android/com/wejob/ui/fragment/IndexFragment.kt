/*
 * Hosts a WebView page inside a fragment and acts as the two-way bridge between that page and
 * native Android UI. The page calls the @JavascriptInterface methods here, exposed as "launcher",
 * and the delegates registered in onViewCreated. Those calls open native screens, run dialogs and
 * show ads. Native events go back to the page through evaluateJavascript calls to global functions
 * such as onActive, onDialogClose or onReaderTickTick. Child fragments report news, reader and
 * download progress through listener callbacks, and those callbacks are forwarded to the page the
 * same way. Lifecycle events are also fanned out to whichever delegates implement the matching
 * interface.
 */
package client.android.com.wejob.ui.fragment

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentTransaction

import client.android.com.wejob.R
import client.android.com.wejob.content.Ad
import client.android.com.wejob.content.AdvertsManager
import client.android.com.wejob.content.CommonHelper
import client.android.com.wejob.reader.BookReaderView
import client.android.com.wejob.reader.Catalog
import client.android.com.wejob.reader.ReaderStyle
import client.android.com.wejob.ui.MainActivity
import client.android.com.wejob.ui.delegate.AdvertDelegate
import client.android.com.wejob.ui.delegate.CpdDelegate
import client.android.com.wejob.ui.delegate.Delegate
import client.android.com.wejob.ui.delegate.DownloadDelegate
import client.android.com.wejob.ui.delegate.GlobalDelegate
import client.android.com.wejob.ui.delegate.OnActivityResultDelegate
import client.android.com.wejob.ui.delegate.OnPermissionResultDelegate
import client.android.com.wejob.ui.delegate.PlatformDelegate
import client.android.com.wejob.ui.delegate.SaveInstanceStateDelegate
import client.android.com.wejob.ui.delegate.TickDelegate
import client.android.com.wejob.utils.AppUtils
import client.android.com.wejob.utils.BitmapUtils

import com.github.lzyzsd.circleprogress.Utils
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.squareup.picasso.ac
import com.squareup.picasso.ae
import com.squareup.picasso.t

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import kotlin.random.Random

import kotlinx.android.synthetic.main.fragment_index.*

import org.json.JSONException
import org.json.JSONObject

/**
 * The JavascriptInterface methods run on the WebView's JavaScript thread, not the main thread, so
 * each method that touches views posts its work through runOnUiThread.
 */
class IndexFragment : AdFragment(),
	NewsFragment.NewsListener,
	CatalogFragment.CatalogFragmentListener,
	UrlFragment.DownloadListener {

	interface IndexListener {
		/**
		 * Receives the amount and optional extra string the page passes to showReward; extra is
		 * null when the page uses the one-argument overload.
		 */
		fun onReward(amount: Int, extra: String?)
	}

	/**
	 * Holds the reader chapter-count request so onDestroyView can dispose it if it is still
	 * running.
	 */
	private val dispose by lazy { CompositeDisposable() }
	private val progress by lazy { ProgressDialog(context) }
	/**
	 * Keyed by the JavaScript name each delegate is exposed under, so the page reaches a delegate
	 * as window.<key>.
	 */
	private val delegates by lazy { HashMap<String, Delegate>() }
	/**
	 * Lazy, so it is created on first use and needs an attached activity at that moment.
	 */
	private val am by lazy { AdvertsManager(activity!!, true) }

	private val exitTips by lazy {
		Toast.makeText(context, R.string.main_double_exit, Toast.LENGTH_LONG).apply {
			// Seeds the last-press timestamp with 0 so the Long cast in onBackPressed never sees
			// null and the first press is always treated as a first press.
			view.tag = 0L
		}
	}

	private var active: Boolean = false
	private var listener: IndexListener? = null
	private var interstitialAd: UnifiedInterstitialAD? = null

	override fun deactivate() {
		active = false
	}

	override fun activate() {
		active = true
	}

	override fun notifyNewsFinished(f: NewsFragment) {
		// NewsFragment instances are created by startNews with "extra:url" in their arguments, so
		// the page gets back the same URL it opened.
		val url = f.arguments!!.getString("extra:url")
		// jsString quotes through JSONObject.quote after toString, so a null url reaches the page
		// as the string "null", not JavaScript null.
		web_view.evaluateJavascript("onNewsFinished(${jsString(url)})") {}
	}

	override fun notifyNewsTick(f: NewsFragment, id: Long, type: String?) {
		val url = f.arguments!!.getString("extra:url")
		web_view.evaluateJavascript("onNewsTickTick(${jsString(url)}, $id, ${jsString(type)})") {}
	}

	override fun notifyReaderClosed(f: CatalogFragment) {
		// The page is told first, then the reader fragment is removed; startReader adds it without
		// a back-stack entry, so it must be removed by hand here.
		web_view.evaluateJavascript("onReaderClosed(${f.book.id})") {}
		activity!!.supportFragmentManager.beginTransaction().remove(f).commitAllowingStateLoss()
	}

	override fun notifyReaderTick(f: CatalogFragment, id: Long) {
		// When no chapter is open, -1 is sent as the chapter id.
		web_view.evaluateJavascript("onReaderTickTick($id, ${f.book.id}, ${f.catalog?.id ?: -1})") {}
	}

	override fun notifyChapterChanged(f: CatalogFragment, catalog: Catalog) {
		try {
			val reader = f.view!!.findViewById<BookReaderView>(R.id.reader)
			val controller = reader.controller
			val loader = controller.loader ?: throw IllegalStateException("Illegal book.")
			// Builds the position the reader is at from the live controller; a missing view,
			// loader or book throws, and the catch below drops the notification.
			val style = ReaderStyle(
				loader.chapterIndex,
				loader.current().chapter().index,
				controller.book!!.id,
				loader.current().content.chapter.id
			)
			// The position object is serialized and then quoted, so the page receives it as a JSON
			// string and must parse it; the third argument is always 0.
			web_view.evaluateJavascript(
				"onReaderChanged(${f.book.id}, ${catalog.id}, 0, ${jsString(catalog.title)}," +
					" ${jsString(JSONObject().put("cin", style.chapterIndex)
						.put("cwp", style.wordPos)
						.put("bid", style.bookId)
						.put("cid", style.chapterId)
						.put("v", style.version)
					)}" +
					")"
			) {}
		} catch(e: Exception) {
			e.printStackTrace()
		}
	}

	override fun notifyStartDownload(f: UrlFragment, id: Long, url: String, type: String?) {
		web_view.evaluateJavascript("onStartDownload($id, ${jsString(url)}, ${jsString(type)})") {}
	}

	override fun onBackPressed(): Boolean {
		// Child fragments get the back press first; only when none is popped does the page decide
		// via goback().
		if (!AppUtils.popBackStack(childFragmentManager)) {
			web_view.evaluateJavascript("goback()", object : ValueCallback<String> {
				override fun onReceiveValue(value: String?) {
					// The callback gets the script's result as JSON text, so only a literal true
					// result starts the exit logic. For example, a press at 10,000 ms stores
					// 10,000 and shows the tip, and a press at 12,000 ms gives 2,000 < 3,000 and
					// finishes the activity.
					if (value?.toBoolean() == true) {
						// a second press within 3 seconds closes the app
						exitTips.run {
							if (System.currentTimeMillis() - (view.tag as Long) < 3000L) {
								cancel()
								activity!!.finish()
							} else {
								view.tag = System.currentTimeMillis()
								show()
							}
						}
					}
				}
			})
		}

		// Always consumes the back press, even when the page returns false and nothing happens.
		return true
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Fans the result out to every delegate that handles it; HashMap iteration order is
		// unspecified, so delegates must not depend on each other's order.
		delegates
			.filter { it.value is OnActivityResultDelegate }
			.forEach { (it.value as OnActivityResultDelegate).onActivityResult(requestCode, resultCode, data) }
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Looks for the listener on the host activity first, then on the parent fragment; if
		// neither implements it, listener stays null and rewards are dropped.
		listener = context as? IndexListener ?: parentFragment as? IndexListener ?: return
	}

	override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? =
		inflater.inflate(R.layout.fragment_index, parent, false)

	override fun onDestroyView() {
		// Native resources go first, then delegates are released and cleared so a new view can
		// register a fresh set, and finally any pending request is disposed.
		interstitialAd?.destroy()

		delegates.forEach { (_, f) -> f.release() }
		delegates.clear()

		dispose.dispose()

		super.onDestroyView()
	}

	override fun onDetach() {
		listener = null
		super.onDetach()
	}

	override fun onPause() {
		// The page is told it is going inactive before the fragment pauses, and onResume tells it
		// it is active only after the fragment resumes.
		web_view.evaluateJavascript("onInactive()") {}
		super.onPause()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		delegates
			.filter { it.value is OnPermissionResultDelegate }
			.forEach {
				val delegate = it.value as OnPermissionResultDelegate
				delegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
			}
	}

	override fun onResume() {
		super.onResume()
		web_view.evaluateJavascript("onActive()") {}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)

		delegates
			.filter { it.value is SaveInstanceStateDelegate }
			.forEach {
				val delegate = it.value as SaveInstanceStateDelegate
				delegate.onSaveInstanceState(outState)
			}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		web_view.settings.textZoom = 100
		web_view.settings.allowFileAccessFromFileURLs = false
		web_view.settings.allowUniversalAccessFromFileURLs = false

		// Each delegate is exposed to the page under its key by the loop below.
		delegates["fenvifen"] = GlobalDelegate(this, activity, web_view)
		delegates["platform"] = PlatformDelegate(context!!, this, web_view)
		delegates["downloader"] = DownloadDelegate(context!!)
		val mainActivity = activity as MainActivity
		// The container is passed as a lambda, so the activity's adContainer is looked up whenever
		// the delegate asks for it.
		delegates["advert"] =
			AdvertDelegate(am, web_view) { mainActivity.adContainer }
		delegates["cpd"] = CpdDelegate(context!!, this, web_view)
		// Forwards each tick round from the delegate to the page as onTickRound.
		delegates["tick"] = TickDelegate(context, this, web_view, tick) {
			web_view.evaluateJavascript("onTickRound($it)") {}
		}

		delegates
			.forEach {
				// WebView exposes injected objects only to pages loaded after this call, so
				// registration must come before the page loads.
				web_view.addJavascriptInterface(it.value, it.key)
			}

		// Exposes this fragment's @JavascriptInterface methods to the page as launcher.<method>.
		web_view.addJavascriptInterface(this, "launcher")

		refresh.setColorSchemeResources(
			R.color.colorScheme1,
			R.color.colorScheme2,
			R.color.colorScheme3,
			R.color.colorScheme4
		)

		refresh.setOnRefreshListener {
			web_view.evaluateJavascript("onRefresh()") {}
		}

		// Restores only after every delegate is registered; savedInstanceState is null on a first
		// creation, and the delegates receive it as is.
		delegates
			.filter { it.value is SaveInstanceStateDelegate }
			.forEach {
				val delegate = it.value as SaveInstanceStateDelegate
				delegate.onRestoreInstanceState(savedInstanceState)
			}

		delegates["platform"] as PlatformDelegate
		delegates["fenvifen"] as GlobalDelegate
		delegates["advert"] as AdvertDelegate
	}

	@JavascriptInterface
	fun quit() {
		activity?.finish()
	}

	@JavascriptInterface
	fun setEnableRefresh(enable: Boolean) {
		// refresh is read on the UI thread and may be null once the view is gone, hence the safe
		// call.
		activity?.runOnUiThread { refresh?.isEnabled = enable }
	}

	@JavascriptInterface
	fun setFullScreen(fullScreen: Boolean) {
		activity?.runOnUiThread {
			if (fullScreen) {
				activity?.window?.setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
				)
			} else {
				activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
			}
		}
	}

	@JavascriptInterface
	fun setRefreshing(enable: Boolean) {
		activity?.runOnUiThread { refresh?.isRefreshing = enable }
	}

	@JavascriptInterface
	fun setStatusBarColor(color: String) {
		val act = activity!!
		// Color.parseColor takes forms like "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException on anything it cannot parse.
		act.runOnUiThread { act.window.statusBarColor = Color.parseColor(color) }
	}

	@JavascriptInterface
	fun showCashOutAdDialog(
		id: String,
		title: String?,
		icon: String?,
		text1: String?,
		text2: String?,
		button: String?,
		ad: String?
	) = activity?.runOnUiThread(Runnable {
		// The activity may have detached between the page's call and the posted Runnable running,
		// in which case nothing is shown.
		val act = activity ?: return@Runnable
		val view = layoutInflater.inflate(R.layout.dialog_cash_out_ad, null, false)
		val titleTV = view.findViewById<TextView>(android.R.id.title)
		val iconIV = view.findViewById<ImageView>(android.R.id.icon)
		val text1TV = view.findViewById<TextView>(android.R.id.text1)
		val text2TV = view.findViewById<TextView>(android.R.id.text2)
		val buttonBT = view.findViewById<Button>(android.R.id.button1)
		val closeBT = view.findViewById<ImageButton>(android.R.id.closeButton)
		val dialog = AlertDialog
			.Builder(act, R.style.AppTheme_Dialog)
			.setView(view)
			.setCancelable(true)
			.create()
			.apply { setCanceledOnTouchOutside(false) }

		// Each text argument that is null hides its view; otherwise the view is shown with the
		// string rendered as HTML.
		titleTV.setHtmlText(title)
		text1TV.setHtmlText(text1)
		text2TV.setHtmlText(text2)
		buttonBT.setHtmlText(button)
		iconIV.run {
			// A null icon hides the image; an empty string shows the layout's own image; any other
			// value is decoded, and a failed decode keeps whatever image was there.
			if (icon != null) {
				if (visibility != View.VISIBLE)
					visibility = View.VISIBLE
				if (icon.isNotEmpty()) {
					try {
						setImageBitmap(BitmapUtils.decodeBitmap(icon))
					} catch(e: Exception) {
					}
				}
			} else
				visibility = View.GONE
		}

		// Installs the ad and the show, cancel and dismiss callbacks; the buttons below only add
		// their own click report before dismissing.
		setupAdDialog(view, dialog, id, ad)

		buttonBT.setOnClickListener {
			// Reports the button's current label, so the page learns which text the user pressed.
			web_view?.evaluateJavascript("onClickDialog(${jsString(id)}, ${jsString(buttonBT.text)})") {}
			dialog.dismiss()
		}

		closeBT.setOnClickListener {
			web_view?.evaluateJavascript("onClickDialog(${jsString(id)}, 'close')") {}
			dialog.dismiss()
		}

		dialog.show()
	})

	@JavascriptInterface
	fun showCheckInAdDialog(
		id: String,
		title: String?,
		subTitle: String?,
		dayLine: String?,
		text: String?,
		ad: String?
	) = activity?.runOnUiThread(
		CheckInAdDialog(this, title, subTitle, dayLine, text, id, ad)
	)

	@JavascriptInterface
	fun showCongratulate(id: String, amount: Int) {
		activity!!.runOnUiThread {
			val view = layoutInflater.inflate(R.layout.dialog_congratulate, null)
			val messageTV = view.findViewById<AppCompatTextView>(R.id.tvMessage)
			// The amount is formatted into the congratulate message string resource.
			messageTV.text = getString(R.string.index_congratulate_message, amount)

			val dialog = AlertDialog
				.Builder(context!!, R.style.AlertDialog_Congratulate)
				.setView(view)
				.setOnDismissListener {
					web_view?.evaluateJavascript("onCloseCongratulate(${jsString(id)})") {}
				}
				.create()

			view.setOnClickListener {
				// The dialog is dismissed only after the page's click handler returns, so
				// onClickCongratulate always runs before onCloseCongratulate.
				web_view?.evaluateJavascript(
					"onClickCongratulate(${jsString(id)})",
					object : ValueCallback<String> {
						override fun onReceiveValue(value: String?) {
							dialog.dismiss()
						}
					}
				)
			}

			dialog.setOnShowListener {
				web_view?.evaluateJavascript("onShowCongratulate(${jsString(id)})") {}
			}

			dialog.show()
		}
	}

	@JavascriptInterface
	fun showPromptAdDialog(
		id: String,
		title: String?,
		text1: String?,
		drawable1: String?,
		drawable2: String?,
		drawable3: String?,
		drawable4: String?,
		background: String?,
		button: String?,
		ad: String?
	) = activity?.runOnUiThread(
		Runnable {
			val act = activity ?: return@Runnable
			val view = layoutInflater.inflate(R.layout.dialog_prompt_ad, null, false)
			val titleTV = view.findViewById<TextView>(android.R.id.title)
			val text1TV = view.findViewById<TextView>(android.R.id.message)
			val backgroundIV = view.findViewById<ImageView>(android.R.id.background)
			val buttonBT = view.findViewById<Button>(android.R.id.button1)
			val closeBT = view.findViewById<ImageButton>(android.R.id.closeButton)
			val dialog = AlertDialog.Builder(act, R.style.AppTheme_Dialog)
				.setView(view)
				.setCancelable(true)
				.create()
				.apply { setCanceledOnTouchOutside(false) }

			// null removes the drawable, an empty string keeps the current one
			fun decodeDrawable(data: String?, def: Drawable?): Drawable? = data?.run {
				// An empty string falls back to def, and a failed decode gives null, which removes
				// that drawable.
				if (isNotEmpty()) {
					try {
						val bitmap = BitmapUtils.decodeBitmap(data)
						BitmapDrawable(resources, bitmap)
					} catch(e: Exception) {
						null
					}
				} else
					def
			}

			titleTV.setHtmlText(title)
			text1TV.setHtmlText(text1)
			// Relative slots are start, top, end, bottom, so drawable1 goes to start, drawable3 to
			// top, drawable2 to end and drawable4 to bottom.
			titleTV.setCompoundDrawablesRelative(
				decodeDrawable(drawable1, titleTV.compoundDrawablesRelative[0]),
				decodeDrawable(drawable3, titleTV.compoundDrawablesRelative[1]),
				decodeDrawable(drawable2, titleTV.compoundDrawablesRelative[2]),
				decodeDrawable(drawable4, titleTV.compoundDrawablesRelative[3])
			)
			// A null background leaves the image view untouched; an empty one only makes it
			// visible with the layout's image; anything else is decoded into it.
			background?.run {
				if (isEmpty()) {
					if (backgroundIV.visibility != View.VISIBLE)
						backgroundIV.visibility = View.VISIBLE
				} else
					backgroundIV.setImageBitmap(BitmapUtils.decodeBitmap(this))
			}
			buttonBT.setHtmlText(button)

			setupAdDialog(view, dialog, id, ad)

			buttonBT.setOnClickListener {
				web_view?.evaluateJavascript("onClickDialog(${jsString(id)}, ${jsString(buttonBT.text)})") {}
				dialog.dismiss()
			}

			closeBT.setOnClickListener {
				web_view?.evaluateJavascript("onClickDialog(${jsString(id)}, 'close')") {}
				dialog.dismiss()
			}

			dialog.show()
		}
	)

	@JavascriptInterface
	fun showReward(amount: Int) {
		// Forwards with a null extra; the page selects an overload by argument count.
		showReward(amount, null)
	}

	@JavascriptInterface
	fun showReward(amount: Int, extra: String?) {
		listener?.onReward(amount, extra)
	}

	@JavascriptInterface
	fun showRewardAdDialog(
		id: String,
		title: String?,
		button: String?,
		ad: String?
	): Unit? = showRewardAdDialog(id, title, button, ad, 0)

	@JavascriptInterface
	fun showRewardAdDialog(
		id: String,
		title: String?,
		button: String?,
		ad: String?,
		color: Int
	) = activity?.runOnUiThread(
		Runnable {
			val act = activity ?: return@Runnable
			val view = layoutInflater.inflate(R.layout.dialog_reward_ad, null, false)
			val content = view.findViewById<ViewGroup>(android.R.id.custom)
			val titleTV = view.findViewById<TextView>(android.R.id.title)
			val buttonBT = view.findViewById<Button>(android.R.id.button1)
			val closeBT = view.findViewById<ImageButton>(android.R.id.closeButton)
			val dialog = AlertDialog
				.Builder(act, R.style.AppTheme_Dialog)
				.setView(view)
				.setCancelable(true)
				.create()
				.apply { setCanceledOnTouchOutside(false) }

			// Unlike the other dialogs, a null title is shown as empty text instead of hiding the
			// title view.
			titleTV.setHtmlText(title ?: "")
			buttonBT.setHtmlText(button)

			run {
				// color indexes this resource array. For example, color 1 uses the array's second
				// entry as the text color and sets the title background's drawable level to 1. An
				// index at or past the array size leaves the defaults.
				val colors = resources.getIntArray(R.array.dlg_text_reward_title)

				if (color < colors.size) {
					titleTV.setTextColor(colors[color])
					titleTV.background?.level = color
				}

				// Style 2 also pushes the content down by 20 dp when its layout params carry
				// margins.
				if (color == 2) {
					(content.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
						lp.topMargin += Utils.dp2px(resources, 20f).toInt()
					}
				}
			}

			setupAdDialog(view, dialog, id, ad)

			buttonBT.setOnClickListener {
				web_view?.evaluateJavascript("onClickDialog(${jsString(id)}, ${jsString(buttonBT.text)})") {}
				dialog.dismiss()
			}

			closeBT.setOnClickListener {
				web_view?.evaluateJavascript("onClickDialog(${jsString(id)}, 'close')") {}
				dialog.dismiss()
			}

			dialog.show()
		}
	)

	@JavascriptInterface
	fun showServerChoice() {
	}

	@JavascriptInterface
	@Throws(JSONException::class)
	fun startAppInterstitialAd(id: String, ad: String) {
		val dispatch = JSONObject(ad)
		// The ad JSON must hold an int "type" and a semicolon-separated "imgs" string; getInt and
		// getString throw JSONException when either is missing.
		val type = dispatch.getInt("type")
		val imgs = dispatch.getString("imgs")
		// When "buttonLabel" is absent, the label comes from the type: type 1 uses the redirect
		// text and every other type uses the download text.
		val label = dispatch.optString("buttonLabel", null) ?: getString(
			if (type == 1)
				R.string.index_ad_click_redirect
			else
				R.string.index_ad_click_download
		)
		// Holds the callback object in a local variable; each callback method clears it once it
		// runs.
		var target: ac? = null

		activity?.runOnUiThread {
			// pick a random image whose trimmed address is not empty
			val img = imgs.split(";").let { list ->
				if (list.size == 1)
					list[0]
				else {
					var picked: String
					do {
						picked = list[Random.nextInt(list.size)]
					} while (TextUtils.isEmpty(picked.trim()))
					picked
				}
			}
			// The screen width sets the image's width below; on a 1080 px wide screen the image is
			// scaled to 702 px.
			val screenSize = Point().also {
				activity!!.windowManager.defaultDisplay.getSize(it)
			}
			target = object : ac {
				override fun a() {}

				override fun a(bitmap: Bitmap, from: t.d) {
					target = null

					// The load may finish after the fragment is detached; then the bitmap is
					// dropped and no dialog is shown.
					if (!isAdded)
						return

					val content =
						layoutInflater.inflate(R.layout.dialog_app_interstitial_ad, null)
					val actionBT = content.findViewById<AppCompatButton>(R.id.btnAction)
					val imageIV = content.findViewById<AppCompatImageView>(R.id.ivImage)

					actionBT.text = label
					imageIV.setImageBitmap(bitmap)

					val dialog = AlertDialog
						.Builder(context!!, R.style.AlertDialog_InterstitialAd)
						.setView(content)
						.setOnDismissListener {
							// Fires on every dismissal, including after an action click and a
							// close click, always with 0 as the second argument.
							web_view?.evaluateJavascript("onCloseAppInterstitialAd(${jsString(id)}, 0)") {}
						}
						.create()

					content
						.findViewById<AppCompatButton>(R.id.btnAction)
						.setOnClickListener {
							web_view?.evaluateJavascript("onClickAppInterstitialAd(${jsString(id)})") {}
							dialog.dismiss()
						}
					content
						.findViewById<ImageButton>(R.id.ibClose)
						.setOnClickListener { dialog.dismiss() }

					dialog.setCanceledOnTouchOutside(false)
					dialog.setOnShowListener {
						web_view?.evaluateJavascript("onShowAppInterstitialAd(${jsString(id)})") {}
					}
					dialog.show()
				}

				// Reports the load failure to the page, using the exception's class name when it
				// has no message.
				override fun a(exception: Exception) {
					target = null

					web_view?.evaluateJavascript(
						"onErrorAppInterstitialAd(${jsString(id)}, ${jsString(exception.message ?: exception::class.java.name)})"
					) {}
				}
			}

			t.a().a(img)
				.a(object : ae {
					override fun a(): String? = img

					// Draws an anti-aliased 3 dp rounded rectangle and then the scaled image with
					// SRC_ATOP, so only pixels inside the rectangle survive; the intermediate
					// bitmap is recycled, and only the rounded copy is returned.
					override fun a(source: Bitmap): Bitmap = BitmapUtils.scaleToWidth(source, (screenSize.x * 0.65f).toInt()).let { scaled ->
						val radius = Utils.dp2px(resources, 3f)
						val output = Bitmap.createBitmap(scaled.width, scaled.height, scaled.config)
						Canvas(output).apply {
							drawRoundRect(RectF(Rect(0, 0, scaled.width, scaled.height)), radius, radius, Paint(Paint.ANTI_ALIAS_FLAG))
							drawBitmap(scaled, 0f, 0f, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) })
						}
						scaled.recycle()
						output
					}
				})
				.a(target!!)
		}
	}

	@JavascriptInterface
	fun startNews(url: String, interval: Long) {
		activity!!.runOnUiThread {
			web_view.originalUrl
		}
		// The URL is also the fragment tag, and notifyNewsFinished and notifyNewsTick read it back
		// from the arguments.
		activity!!.supportFragmentManager
			.beginTransaction()
			.add(R.id.content, NewsFragment().apply {
				arguments = Bundle().apply {
					putString("extra:type", "news")
					putString("extra:url", url)
					putLong("extra:interval", interval)
				}
			}, url)
			.addToBackStack(null)
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
			.commit()
	}

	@JavascriptInterface
	@Throws(JSONException::class)
	fun startReader(bookJson: String) {
		// While the chapter-count request shows the progress dialog, further calls are ignored, so
		// one tap cannot open the reader twice.
		if (progress.isShowing)
			return

		JSONObject(bookJson).run {
			val id = getLong("id")
			val title = getString("title")
			val author = getString("author")
			val description = optString("description")
			val count = optInt("count", 0)
			// A missing "isOver" counts as 0, meaning the book is marked as still in progress.
			val doing = optInt("isOver", 0) == 0
			val mark = optString("mark", "")

			// A count from the page skips the network; a missing or non-positive count first asks
			// the server.
			if (count > 0) {
				activity!!.supportFragmentManager
					.beginTransaction()
					.add(
						R.id.content,
						CatalogFragment.Factory.newInstance(
							id,
							title,
							author,
							description,
							count,
							doing,
							mark
						),
						"ReaderFragment"
					)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit()

				return
			}

			// Asks for one chapter of page 1 only to learn the total, which CountParser extracts;
			// work runs on io and results on the main thread, with the progress dialog covering
			// the request.
			dispose.add(
				CommonHelper
					.request("noval.do", JSONObject().apply {
						put("iwNovalId", id)
						put("page", 1)
						put("pageSize", 1)
						put("cmd", "chapter")
					}.toString())
					.map(CountParser)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.doOnSubscribe { progress.show() }
					.doFinally { progress.dismiss() }
					.subscribe({
						// State-loss commit, because the response can arrive after the activity
						// has saved its state.
						activity!!.supportFragmentManager
							.beginTransaction()
							.add(
								R.id.content,
								CatalogFragment.Factory.newInstance(
									id,
									title,
									author,
									description,
									it as Int,
									doing,
									mark
								),
								"ReaderFragment"
							)
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
							.commitAllowingStateLoss()
					}, {
						// On failure the reader is not opened and only a short toast is shown.
						Toast.makeText(context, R.string.index_start_reader_fail_message, Toast.LENGTH_SHORT).show()
					})
			)
		}
	}

	@JavascriptInterface
	fun startUrl(url: String) {
		val activity = activity
		// Only a MainActivity can open the URL; under any other host the call does nothing.
		if (activity is MainActivity) {
			activity.openUrlFragment(url)
		}
	}

	@JavascriptInterface
	fun startUrl(url: String, title: String) {
		// Unlike the one-argument overload, this adds a UrlFragment directly on the activity's
		// content container, tagged with the URL and on the back stack.
		activity!!.supportFragmentManager
			.beginTransaction()
			.add(R.id.content, UrlFragment.newInstance(url, title), url)
			.addToBackStack(null)
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
			.commit()
	}

	companion object {

		/**
		 * For example, a value of ab"c becomes the JavaScript literal "ab\"c", safe to splice into
		 * the scripts above.
		 */
		private fun jsString(value: Any?): String = JSONObject.quote(value.toString())

		private fun TextView.setHtmlText(value: String?) {
			if (value != null) {
				if (visibility != View.VISIBLE) {
					visibility = View.VISIBLE
				}

				text = HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_COMPACT)
			} else {
				visibility = View.GONE
			}
		}

		private fun IndexFragment.setupAdDialog(
			view: View,
			dialog: Dialog,
			id: String,
			ad: String?
		) {
			// The delay-close label is always hidden when present, and layouts without it are
			// allowed.
			val delay = view.findViewById<TextView>(R.id.tvDelayClose)
			view.findViewById<View>(android.R.id.closeButton)

			if (delay != null) {
				delay.visibility = View.GONE
			}

			val content = view.findViewById<FrameLayout>(android.R.id.content)
			// No ad string means no ad view. Otherwise the manager builds a small ad, which can
			// still come back null, leaving the content area as the layout defines it.
			val adView = if (ad != null) {
				am.createAd(ad, Ad.Size.Small)
			} else
				null

			if (adView != null) {
				// Open, click and close events are reported to the page under the dialog id; fetch
				// and failure are not reported.
				adView.setListener(object : Ad.Listener {
					override fun onAdOpen(ad: Ad, container: ViewGroup) {
						web_view?.evaluateJavascript("onDialogAdOpen(${jsString(id)})") {}
					}

					override fun onAdFetch(ad: Ad, container: ViewGroup) {

					}

					override fun onAdClicked(ad: Ad, container: ViewGroup) {
						web_view?.evaluateJavascript("onDialogAdClicked(${jsString(id)})") {}
					}

					override fun onAdClosed(ad: Ad, container: ViewGroup) {
						web_view?.evaluateJavascript("onDialogAdClose(${jsString(id)})") {}
					}

					override fun onAdFailed(ad: Ad, container: ViewGroup, exception: Exception) {

					}
				})

				// The dialog id is stored on the ad view, so the show and dismiss reports below
				// send it twice, or the string "null" when there is no ad.
				adView.setTag(R.id.tag_ad, id)
				adView.setTag(R.id.tag_a, id)

				content.visibility = View.VISIBLE
				content.addView(adView)

				adView.load()
			}

			// These replace any show, cancel or dismiss listener set earlier on the dialog, so
			// callers must not set their own afterwards.
			dialog.setOnShowListener {
				web_view?.evaluateJavascript("onDialogShow(${jsString(id)}, ${jsString(adView?.getTag(R.id.tag_ad))})") {}
			}

			// Cancelling, by back press since outside touches are disabled, reports onCancelError
			// and then also triggers the dismiss report below.
			dialog.setOnCancelListener {
				web_view?.evaluateJavascript("onCancelError(${jsString(id)})") {}
			}

			dialog.setOnDismissListener {
				web_view?.evaluateJavascript("onDialogClose(${jsString(id)}, ${jsString(adView?.getTag(R.id.tag_ad))})") {}

				// The ad view is reset only after the page has been told the dialog closed.
				adView?.reset()
			}
		}
	}
}
