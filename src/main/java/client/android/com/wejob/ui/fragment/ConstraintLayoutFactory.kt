/*
 * Each call looks up R.id.root through the activity and casts it: a null result stays null, any
 * other view type throws.
 */
package client.android.com.wejob.ui.fragment

import androidx.constraintlayout.widget.ConstraintLayout
import client.android.com.wejob.R
import client.android.com.wejob.ui.MainActivity

internal class ConstraintLayoutFactory(private val activity: MainActivity) : () -> ConstraintLayout? {

    override fun invoke(): ConstraintLayout? = activity.findView(R.id.root) as ConstraintLayout?
}
