/*
 * Serves a book described by a JSON manifest file. Catalog entries become Catalog objects whose
 * reference is a path next to the manifest. Chapters are read from those files on the IO
 * dispatcher. The JSON is parsed once, lazily, but the parse is forced at construction, so a bad
 * manifest fails immediately.
 */
package cc.fenvifen.client.reader

import com.github.ixronia.Book
import com.github.ixronia.BookProvider
import com.github.ixronia.Catalog
import com.github.ixronia.Chapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

import java.io.File
import java.nio.charset.Charset

class ManifestBookProvider(val manifest: File) : BookProvider {
  private val json: JSONObject by lazy { JSONObject(manifest.readText()) }

  init {
    // Forces the manifest to be read and parsed at construction
    json.toString(4)
  }

  val name: String by lazy { json.optString("name", manifest.name) }
  val author: String? by lazy { json.optString("author", null) }
  val catalogs: List<Catalog> by lazy {
    val ret = mutableListOf<Catalog>()
    val array = json.getJSONArray("catalog")
    val len = array.length()
    for (i in 0 until len) {
      val jsonObject = array.optJSONObject(i)
      val title = jsonObject.optString("title")
      // A file name in the manifest is resolved against the manifest's own directory.
      val reference = "${manifest.parent}${File.separatorChar}${jsonObject.optString("file")}"
      ret.add(Catalog(i.toLong(), title, reference))
    }
    ret
  }

  fun progressAt(index: Int, pos: Int): Double {
    val length = json.getLong("length")
    val start = json.getJSONArray("catalog").getJSONObject(index).getDouble("start")
    // Progress is the chapter's start offset plus pos, divided by the book length; for example,
    // start 500, pos 100 and length 2000 give 0.3.
    return (start + pos) / length.toDouble()
  }

  /**
   * endIndex is exclusive, as in subList.
   */
  override suspend fun loadCatalog(book: Book, startIndex: Int, endIndex: Int): List<Catalog> = catalogs.subList(startIndex, endIndex)

  override suspend fun loadChapter(book: Book, catalogs: List<Catalog>, startIndex: Int, endIndex: Int): List<Chapter> = withContext(Dispatchers.IO) {
    catalogs.subList(startIndex, endIndex).map {
      val file = File(it.reference)
      // The charset name is looked up in the manifest again for each chapter file read.
      Chapter(it, file.readText(Charset.forName(json.optString("charset"))))
    }
  }
}
