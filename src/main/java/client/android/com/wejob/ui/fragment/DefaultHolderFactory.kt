package client.android.com.wejob.ui.fragment

import a.b.b.b_2

/**
 * Calls b_2() anew on every invoke; nothing is cached here.
 */
internal object DefaultHolderFactory : () -> Any {

    override fun invoke(): Any = b_2()
}
