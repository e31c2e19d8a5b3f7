// Stand-in for io.sulek.ssml (the SimpleSwipeMenuLayout library, io.sulek.ssml:simpleswipemenulayout,
// not served by any registry): a list row whose foreground slides aside to uncover a menu behind it.
package io.sulek.ssml

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Holds two children: the first is the menu (background), laid out against the end edge at its
 * own width; the second is the foreground, which covers the row. Dragging the foreground towards
 * the start uncovers the menu; on release it settles open when more than half of the menu shows,
 * closed otherwise. The menu is hidden while it is fully covered, so it cannot take touches then.
 */
open class SimpleSwipeMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var onSwipeListener: OnSwipeListener? = null
    private var expanded = false
    private var dragging = false
    private var downX = 0f
    private var downY = 0f
    private var startTranslation = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val menuView: View?
        get() = if (childCount >= 2) getChildAt(0) else null

    private val foregroundView: View?
        get() = if (childCount >= 2) getChildAt(1) else null

    private val menuWidth: Float
        get() = (menuView?.width ?: 0).toFloat()

    fun setOnSwipeListener(listener: OnSwipeListener?) {
        onSwipeListener = listener
    }

    /**
     * Opens (true) or closes (false) the menu at once. The listener is not told: it hears only
     * swipes made by the user.
     */
    fun apply(isExpanded: Boolean) {
        expanded = isExpanded
        foregroundView?.animate()?.cancel()
        moveForeground(if (isExpanded) -menuWidth else 0f)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val menu = menuView ?: return
        val end = right - left - paddingRight
        menu.layout(end - menu.measuredWidth, menu.top, end, menu.bottom)
        if (!dragging) {
            moveForeground(if (expanded) -menuWidth else 0f)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> rememberDown(ev)
            MotionEvent.ACTION_MOVE -> if (!dragging) startDragIfSideways(ev)
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> rememberDown(ev)
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && startDragIfSideways(ev)) {
                    // The touch is a swipe now, not a tap: the pending click is dropped.
                    val cancel = MotionEvent.obtain(ev)
                    cancel.action = MotionEvent.ACTION_CANCEL
                    super.onTouchEvent(cancel)
                    cancel.recycle()
                }
                if (dragging) {
                    val translation = (startTranslation + ev.x - downX).coerceIn(-menuWidth, 0f)
                    moveForeground(translation)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                settle()
                return true
            }
        }
        super.onTouchEvent(ev)
        // Taken even when not clickable, so a swipe can start anywhere on the row.
        return true
    }

    private fun rememberDown(ev: MotionEvent) {
        downX = ev.x
        downY = ev.y
        startTranslation = foregroundView?.translationX ?: 0f
        dragging = false
    }

    private fun startDragIfSideways(ev: MotionEvent): Boolean {
        val dx = ev.x - downX
        val dy = ev.y - downY
        if (foregroundView == null || menuWidth <= 0f || abs(dx) <= touchSlop || abs(dx) <= abs(dy)) {
            return false
        }
        dragging = true
        swiping = true
        // The drag counts from here, so the foreground does not jump by the slop.
        downX = ev.x
        startTranslation = foregroundView!!.translationX
        parent?.requestDisallowInterceptTouchEvent(true)
        menuView?.visibility = View.VISIBLE
        return true
    }

    private fun settle() {
        dragging = false
        swiping = false
        val foreground = foregroundView ?: return
        expanded = foreground.translationX < -menuWidth / 2f
        val target = if (expanded) -menuWidth else 0f
        foreground.animate()
            .translationX(target)
            .setDuration(SETTLE_DURATION_MS)
            .withEndAction { moveForeground(target) }
            .start()
        onSwipeListener?.onSwipe(expanded)
    }

    private fun moveForeground(translation: Float) {
        foregroundView?.translationX = translation
        menuView?.visibility = if (translation == 0f && !dragging) View.INVISIBLE else View.VISIBLE
    }

    companion object {
        private const val SETTLE_DURATION_MS = 150L

        /**
         * True while the user drags any row sideways; SSMLLinearLayoutManager stops vertical
         * scrolling meanwhile.
         */
        @Volatile
        internal var swiping = false
    }
}
