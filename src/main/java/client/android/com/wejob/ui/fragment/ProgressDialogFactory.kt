/*
 * Each call builds a new loading dialog for the index fragment, and cancelling it disposes the
 * fragment's pending work.
 */
package client.android.com.wejob.ui.fragment

import android.app.ProgressDialog
import client.android.com.wejob.R

internal class ProgressDialogFactory(val fragment: IndexFragment) : () -> ProgressDialog {

    /**
     * The fragment must be attached, or context!! throws.
     */
    override fun invoke(): ProgressDialog = ProgressDialog(fragment.context!!).apply {
        setCanceledOnTouchOutside(false)
        // Back cancels the dialog, but outside touches do not.
        setCancelable(true)
        setOnCancelListener(CancelListener(this@ProgressDialogFactory))
        setMessage(fragment.getString(R.string.index_start_reader_load_message))
    }
}
