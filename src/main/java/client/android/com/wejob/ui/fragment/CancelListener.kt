package client.android.com.wejob.ui.fragment

import android.content.DialogInterface

internal class CancelListener(private val factory: ProgressDialogFactory) : DialogInterface.OnCancelListener {

    // Cancelling the progress dialog stops the pending load.
    override fun onCancel(dialog: DialogInterface) {
        // The fragment's disposable is looked up when cancel fires, not when built.
        IndexFragment.disposeOf(factory.fragment).dispose()
    }
}
