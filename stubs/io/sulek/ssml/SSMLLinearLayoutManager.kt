// Stand-in for io.sulek.ssml (the SimpleSwipeMenuLayout library, io.sulek.ssml:simpleswipemenulayout,
// not served by any registry): a list row whose foreground slides aside to uncover a menu behind it.
package io.sulek.ssml

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical LinearLayoutManager that holds the list still while a row is being swiped, so a
 * sideways drag does not also scroll the list.
 */
open class SSMLLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun canScrollVertically(): Boolean = !SimpleSwipeMenuLayout.swiping && super.canScrollVertically()
}
