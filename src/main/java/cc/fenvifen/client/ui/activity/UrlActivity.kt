package cc.fenvifen.client.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cc.fenvifen.client.reader2.UrlFragment

/**
 * Shows one web page in a UrlFragment, which is on the back stack: once it is popped (back from
 * the page's first entry) the activity finishes.
 */
class UrlActivity : AppCompatActivity() {
    companion object {
        fun open(context: Activity, url: String): Intent = Intent(context, UrlActivity::class.java).putExtra("url", url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) finish()
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, UrlFragment.newInstance(intent.getStringExtra("url")!!))
                    .addToBackStack(null)
                    .commit()
        }
    }
}
