package client.android.com.wejob.ui.fragment

import io.reactivex.disposables.CompositeDisposable

/**
 * Calls CompositeDisposable() anew on every invoke; nothing is cached here.
 */
internal object CompositeDisposableFactory : () -> Any {

    override fun invoke(): Any = CompositeDisposable()
}
