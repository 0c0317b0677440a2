// Stand-in for the kotlinx.android.synthetic compiler plugin, which current Kotlin lacks: the views of layout activity_reader by id.
package kotlinx.android.synthetic.main.activity_reader

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import client.android.com.wejob.R
import com.github.ixronia.BookReaderView
import com.github.lzyzsd.circleprogress.DonutProgress

/**
 * Each getter calls findViewById again, whereas the compiler plugin caches found views per
 * activity.
 */
val Activity.drawer: DrawerLayout get() = findViewById(R.id.drawer)
val Activity.drawerContent: View get() = findViewById(R.id.drawerContent)
val Activity.tvName: TextView get() = findViewById(R.id.tvName)
val Activity.recycler: RecyclerView get() = findViewById(R.id.recycler)
val Activity.reader: BookReaderView get() = findViewById(R.id.reader)
val Activity.tick: DonutProgress get() = findViewById(R.id.tick)
val Activity.tvReward: TextView get() = findViewById(R.id.tvReward)
val Activity.btnMenu: View get() = findViewById(R.id.btnMenu)
