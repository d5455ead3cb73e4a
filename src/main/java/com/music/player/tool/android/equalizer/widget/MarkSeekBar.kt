package com.music.player.tool.android.equalizer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.support.v7.widget.AppCompatSeekBar
import android.util.AttributeSet
import android.view.MotionEvent
import com.music.player.tool.android.equalizer.R
import com.evrelia.common.utils.ScreenUtils
import kotlin.jvm.JvmOverloads

/**
 * Desc: Seekbar with mark
 */
class MarkSeekBar @JvmOverloads constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyleAttr: Int = R.attr.seekBarStyle)
    : AppCompatSeekBar(context, attrs, defStyleAttr) {

    private val thumbBoundRadius: Int
    private val markPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * DisableTrackClick defines if a press on the track outside the thumb's bounds is ignored
     */
    var disableTrackClick = false
    private var markCount = 19                //Total number of mark (odd)
    private var markSmallGroup = 3            //Every markSmallGroup-th mark is drawn longer
    /**
     * With 19 marks the center index is (19 - 1) / 2 = 9, so an odd count puts one mark exactly
     * mid-track.
     */
    private var markCenterIndex = (markCount - 1) / 2  //The center mark index of mark
    private var markWidth = ScreenUtils.dp2Px(context, 1.0f)
    private var markWidthHalf = markWidth.toFloat() / 2
    private var markGapSideLength = ScreenUtils.dp2Px(context, 5.0f)
    private var markLength = ScreenUtils.dp2Px(context, 12.0f)
    private var markSmallGroupLength = ScreenUtils.dp2Px(context, 17.0f)
    private var markCenterLength = ScreenUtils.dp2Px(context, 21.0f)
    private var markNormalColor = Color.parseColor("#ff1a1a1a")
    private var markCenterColor = 0xff000000.toInt()

    init {
        markPaint.let {
            it.color = markNormalColor
            it.isAntiAlias = true
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Keeps the track from being cut around the thumb, so the marks and track stay
            // continuous behind it.
            splitTrack = false
        }
        thumbBoundRadius = ScreenUtils.dp2Px(context, 2.0f)
    }

    override fun onDraw(canvas: Canvas?) {
        if (width > 0 && markCount > 0) {
            // Integer division: 1000 px of track over 18 gaps gives 55, so the last mark sits at
            // 990 px, not at the end.
            val space = (width - paddingLeft - paddingRight) / (markCount - 1)
            val height = (measuredHeight / 2)     //Seekbar center y axis
            for (i in 0 until markCount) {
                var length = markLength
                // Marks 0, 3, 6, 12, 15 and 18 are drawn longer; 9 is also a multiple of 3 but
                // takes the center length below.
                if (i % markSmallGroup == 0) {
                    length = markSmallGroupLength
                }
                if (i == markCenterIndex) {
                    markPaint.color = markCenterColor
                    length = markCenterLength
                } else {
                    markPaint.color = markNormalColor
                }

                // Each mark is drawn twice, above and below the center line, leaving a gap of
                // markGapSideLength on each side.
                var top = height - length - markGapSideLength
                var bottom = top + length
                var left = i * space + paddingLeft - markWidthHalf
                var right = left + markWidth
                canvas?.drawRect(left, top.toFloat(), right, bottom.toFloat(), markPaint)
                top = height + markGapSideLength
                bottom = top + length
                canvas?.drawRect(left, top.toFloat(), right, bottom.toFloat(), markPaint)
            }
            // The seekbar is drawn after the marks so the track and thumb paint over them.
            super.onDraw(canvas)
        } else {
            super.onDraw(canvas)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var handled = false
        event?.let {
            val x = it.x
            val y = it.y
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Returning false on ACTION_DOWN means this view gets no further events for
                    // that gesture.
                    if (disableTrackClick && isOutsideThumb(x, y)) {
                        return handled
                    }
                }
            }
            handled = super.onTouchEvent(it)
        }

        return handled
    }

    private fun isOutsideThumb(x: Float, y: Float): Boolean {
        val thumb = thumb
        val bound = thumb?.bounds

        //Enlarge the thumb bounds to increase the recognition area
        var boundWithRadius = if (thumb == null || bound == null) null
        else Rect(bound.left - thumbBoundRadius, bound.top - thumbBoundRadius,
                bound.right + thumbBoundRadius, bound.bottom + thumbBoundRadius)

        // With no thumb, every press counts as outside, so all track presses are ignored when
        // disableTrackClick is set. The thumb is drawn shifted by the padding less the thumb
        // offset, so the press is moved back by the same amount.
        return boundWithRadius == null
                || !boundWithRadius.contains(x.toInt() - paddingLeft + thumbOffset, y.toInt() - paddingTop)
    }
}
