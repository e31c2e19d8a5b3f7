// Stand-in for io.sulek.ssml (the SimpleSwipeMenuLayout library, io.sulek.ssml:simpleswipemenulayout,
// not served by any registry): a list row whose foreground slides aside to uncover a menu behind it.
package io.sulek.ssml

/**
 * Told when a swipe by the user has opened or closed the menu.
 */
interface OnSwipeListener {
    fun onSwipe(isExpanded: Boolean)
}
