/*
 * Each call returns a new, empty HashMap, typed only as Any.
 */
package client.android.com.wejob.ui.fragment

internal object EmptyHashMapFactory : () -> Any {

    override fun invoke(): Any = HashMap<Any, Any>()
}
