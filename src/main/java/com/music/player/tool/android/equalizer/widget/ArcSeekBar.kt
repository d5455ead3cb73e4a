/*
 * A circular knob view that draws a background arc, a progress arc, two filled circles and a short
 * indicator line pointing at the current value, and turns drags around its centre into step
 * changes of progress. Progress is kept in deg as the value plus two; the style setters only store
 * a value and request a redraw. onDraw fills in the -1 defaults for radii and sweep from the view
 * size on its first pass, and reports changed progress to the listener. onTouchEvent maps each
 * touch to an angular step and moves progress by the difference between successive moves. It also
 * reports start and stop of tracking as the finger enters or leaves the square around the back
 * circle.
 */
package com.music.player.tool.android.equalizer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.music.player.tool.android.equalizer.R
import com.evrelia.common.utils.ScreenUtils

/**
 * Callers usually set progress, min and max and register an OnProgressChangeListener; the drawn
 * geometry is derived from the measured size.
 */
class ArcSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * True from a touch-down inside the back circle's square until a touch-up inside it, so moves
     * can tell whether a drag is in progress.
     */
    private var startEventSent: Boolean = false
    /**
     * True while a drag has left the square and a stop has been reported, so re-entry reports a
     * start only once.
     */
    private var waitEventSent: Boolean = false
    /**
     * Set at the end of init so most setters skip invalidate() while the constructor is still
     * assigning defaults.
     */
    private var isInited: Boolean = false

    private var progressChangeListener: OnProgressChangeListener? = null
    /**
     * Last progress passed to onProgressChanged; starting at -1 makes the first draw report the
     * current value.
     */
    private var lastProgress = -1

    /**
     * Centre of the view, set in onLayout; both stay 0 until the first layout.
     */
    private var halfWidth = 0f
    private var halfHeight = 0f

    /**
     * During touch handling this holds a step index along the dial (0 to max+4), not degrees, once
     * it has been scaled.
     */
    private var currdeg = 0f
    private var downdeg = 0f

    private val progressSecondaryPaint = Paint()
    private val progressPrimaryPaint = Paint()
    private val indicatorPaint = Paint()


    // Progress value offset by 2.
    private var deg = 3f
    /**
     * Scratch rectangle reused by isInsideRect.
     */
    private val oval = RectF()
    /**
     * Bounds of the arcs, refilled on every draw rather than allocated.
     */
    private val rectContainer = RectF()


    var backCircleColor: Int = Color.parseColor("#222222")
        set(backCircleColor) {
            field = backCircleColor
            if (isInited)
                invalidate()
        }

    var mainCircleColor: Int = Color.parseColor("#000000")
        set(mainCircleColor) {
            field = mainCircleColor
            if (isInited)
                invalidate()
        }

    var indicatorColor: Int = Color.parseColor("#27272f")
        set(color) {
            field = color
            if (isInited)
                invalidate()
        }

    var progressPrimaryColor: Int = Color.parseColor("#ffa000")
        set(progressPrimaryColor) {
            field = progressPrimaryColor
            if (isInited)
                invalidate()
        }

    var progressSecondaryColor: Int = Color.parseColor("#1a1a1a")
        set(progressSecondaryColor) {
            field = progressSecondaryColor
            invalidate()
        }

    var backCircleDisabledColor: Int = Color.parseColor("#82222222")
        set(color) {
            field = color
            if (isInited)
                invalidate()
        }

    var mainCircleDisabledColor: Int = Color.parseColor("#82000000")
        set(mainCircleDisabledColor) {
            field = mainCircleDisabledColor
            invalidate()
        }

    var indicatorDisabledColor: Int = Color.parseColor("#9b9b9b")
        set(indicatorDisabledColor) {
            field = indicatorDisabledColor
            if (isInited)
                invalidate()
        }

    var progressPrimaryDisabledColor: Int = Color.parseColor("#9b9b9b")
        set(progressPrimaryDisabledColor) {
            field = progressPrimaryDisabledColor
            invalidate()
        }

    var progressSecondaryDisabledColor: Int = Color.parseColor("#1a1a1a")
        set(progressSecondaryDisabledColor) {
            field = progressSecondaryDisabledColor
            if (isInited)
                invalidate()
        }


    /**
     * Set the stroke width of the progress arc.
     */
    var progressPrimaryStrokeWidth = 0
        set(progressPrimaryStrokeWidth) {
            field = progressPrimaryStrokeWidth
            if (isInited)
                invalidate()
        }

    /**
     * Set the stroke width of the background arc.
     */
    var progressSecondaryStrokeWidth = 0
        set(progressSecondaryStrokeWidth) {
            field = progressSecondaryStrokeWidth
            if (isInited)
                invalidate()
        }

    /**
     * -1 means derive from the view size on the next draw; the derived value is then stored here
     * and kept.
     */
    var mainCircleRadius = 0f
        set(mainCircleRadius) {
            field = mainCircleRadius
            if (isInited)
                invalidate()
        }

    var backCircleRadius = 0f
        set(backCircleRadius) {
            field = backCircleRadius
            if (isInited)
                invalidate()
        }

    var progressRadius = 0f
        set(progressRadius) {
            field = progressRadius
            if (isInited)
                invalidate()
        }

    /**
     * Set the max value of the progress.
     *
     */

    var max = 0
        set(max) {
            // Max never drops below the current min, so max is set before min is raised. For
            // example, with min 60, setting max to 50 stores 60.
            field = if (max < min) min else max
            if (isInited)
                invalidate()
        }

    /**
     * Set the min value of the progress.
     */

    var min = 0
        set(min) {
            // Min is clamped to 0..max. With max 100, setting min to 150 stores 100 and setting it
            // to -5 stores 0.
            var tempMin = min
            if (tempMin < 0)
                tempMin = 0
            else if (tempMin > max)
                tempMin = max

            field = tempMin
            if (isInited)
                invalidate()
        }

    var indicatorWidth = 0
        set(indicatorWidth) {
            field = indicatorWidth
            if (isInited)
                invalidate()
        }

    var indicatorRadius = 0
        set(indicatorRadius) {
            field = indicatorRadius
            if (isInited)
                invalidate()
        }

    var startOffset = 0
        set(startOffset) {
            field = startOffset
            if (isInited)
                invalidate()
        }

    /**
     * -1 means the sweep is computed in onDraw as 360 minus twice startOffset, which gives 300 for
     * the default offset of 30.
     */
    var sweepAngle = 0
        set(sweepAngle) {
            field = sweepAngle
            if (isInited)
                invalidate()
        }

    /**
     * Set the progress.
     */
    var progress: Int
        get() = (this.deg - 2).toInt()
        set(progress) {
            // Stored with the +2 offset; the getter subtracts it again and truncates to Int. The
            // listener hears of the change only on the next draw.
            this.deg = (progress + 2).toFloat()

            invalidate()
        }

    /**
     * Sets the [OnProgressChangeListener] that receives progress and touch-tracking callbacks.
     */

    fun setOnProgressChangeListener(listener: OnProgressChangeListener?) {
        this.progressChangeListener = listener
    }

    /**
     * Defaults are assigned first so initAttrs can fall back on them. The paints are configured
     * only after the attributes are read.
     */
    init {

        progressPrimaryStrokeWidth = ScreenUtils.dp2Px(context, 3.5f)
        progressSecondaryStrokeWidth = ScreenUtils.dp2Px(context, 3f)

        mainCircleRadius = -1f
        backCircleRadius = -1f
        progressRadius = -1f

        max = 100
        indicatorWidth = ScreenUtils.dp2Px(context, 3.0f)
        indicatorRadius = ScreenUtils.dp2Px(context, 1.6f)
        startOffset = 30
        // -1 is a sentinel resolved in onDraw.
        sweepAngle = -1

        this.lastProgress = -1

        if (attrs != null) {
            initAttrs(context, attrs)
        }

        progressSecondaryPaint.isAntiAlias = true
        progressSecondaryPaint.strokeWidth = progressSecondaryStrokeWidth.toFloat()
        progressSecondaryPaint.style = Paint.Style.FILL
        progressSecondaryPaint.strokeCap = Paint.Cap.ROUND

        progressPrimaryPaint.isAntiAlias = true
        progressPrimaryPaint.strokeWidth = progressPrimaryStrokeWidth.toFloat()
        progressPrimaryPaint.style = Paint.Style.FILL
        // The corner effect takes indicatorRadius as it stands here, after any XML attribute has
        // been applied.
        progressPrimaryPaint.pathEffect = CornerPathEffect(indicatorRadius.toFloat())
        progressPrimaryPaint.strokeCap = Paint.Cap.ROUND

        indicatorPaint.isAntiAlias = true
        indicatorPaint.strokeWidth = indicatorWidth.toFloat()
        indicatorPaint.style = Paint.Style.FILL
        indicatorPaint.pathEffect = CornerPathEffect(indicatorRadius.toFloat())
        indicatorPaint.strokeCap = Paint.Cap.ROUND

        // From here on, setters that check isInited also invalidate.
        isInited = true
    }

    /**
     * Reads the XML attributes, falling back on the current property values or the same dp
     * defaults as init.
     */
    private fun initAttrs(context: Context, attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ArcSeekBar)
        this.isEnabled = a.getBoolean(R.styleable.ArcSeekBar_enabled, true)
        // The progress is read before min is known, so it is raised further down once min has been
        // set.
        this.progress = a.getInt(R.styleable.ArcSeekBar_progress, 0)
        this.backCircleColor = a.getColor(R.styleable.ArcSeekBar_back_circle_color, backCircleColor)
        this.mainCircleColor = a.getColor(R.styleable.ArcSeekBar_main_circle_color, mainCircleColor)
        this.indicatorColor = a.getColor(R.styleable.ArcSeekBar_indicator_color, indicatorColor)
        this.progressPrimaryColor =
            a.getColor(R.styleable.ArcSeekBar_progress_primary_color, progressPrimaryColor)
        this.progressSecondaryColor =
            a.getColor(R.styleable.ArcSeekBar_progress_secondary_color, progressSecondaryColor)
        this.backCircleDisabledColor = a.getColor(
            R.styleable.ArcSeekBar_back_circle_disabled_color,
            backCircleDisabledColor
        )
        this.mainCircleDisabledColor = a.getColor(
            R.styleable.ArcSeekBar_main_circle_disabled_color,
            mainCircleDisabledColor
        )
        this.indicatorDisabledColor = a.getColor(
            R.styleable.ArcSeekBar_indicator_disabled_color,
            indicatorDisabledColor
        )
        this.progressPrimaryDisabledColor = a.getColor(
            R.styleable.ArcSeekBar_progress_primary_disabled_color,
            progressPrimaryDisabledColor
        )
        this.progressSecondaryDisabledColor = a.getColor(
            R.styleable.ArcSeekBar_progress_secondary_disabled_color,
            progressSecondaryDisabledColor
        )
        this.indicatorWidth = a.getDimensionPixelSize(
            R.styleable.ArcSeekBar_indicator_width,
            ScreenUtils.dp2Px(context, 3.0f)
        )
        this.indicatorRadius = a.getDimensionPixelSize(
            R.styleable.ArcSeekBar_indicator_radius,
            ScreenUtils.dp2Px(context, 1.6f)
        )
        this.progressPrimaryStrokeWidth = a.getDimensionPixelSize(
            R.styleable.ArcSeekBar_progress_primary_stroke_width,
            ScreenUtils.dp2Px(context, 3.5f)
        )
        this.progressSecondaryStrokeWidth = a.getDimensionPixelSize(
            R.styleable.ArcSeekBar_progress_secondary_stroke_width,
            ScreenUtils.dp2Px(context, 3.5f)
        )

        this.sweepAngle = a.getInt(R.styleable.ArcSeekBar_sweep_angle, -1)
        this.startOffset = a.getInt(R.styleable.ArcSeekBar_start_offset, 30)
        // Max is set before min because each setter clamps against the other's current value.
        this.max = a.getInt(R.styleable.ArcSeekBar_max, 100)
        this.min = a.getInt(R.styleable.ArcSeekBar_min, 0)
        // The progress read above is raised to min once the range is known.
        this.deg = Math.max(this.deg, (min + 2).toFloat())

        // -1 is kept as the derive-on-draw sentinel when the attribute is absent.
        this.backCircleRadius = a.getDimensionPixelSize(R.styleable.ArcSeekBar_back_circle_radius, -1).toFloat()
        this.progressRadius = a.getDimensionPixelSize(R.styleable.ArcSeekBar_progress_radius, -1).toFloat()
        a.recycle()
    }

    /**
     * The default size is 142dp. AT_MOST caps the size at that default, EXACTLY uses the given
     * size, and UNSPECIFIED borrows the other axis's size so the view tends to be square.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val defaultValue = ScreenUtils.dp2Px(context, 142f)

        var width: Int
        var height: Int
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        when (widthMode) {
            View.MeasureSpec.AT_MOST -> width = Math.min(defaultValue, widthSize)
            View.MeasureSpec.EXACTLY -> width = widthSize
            // For example, a height of EXACTLY 300px with an UNSPECIFIED width gives a width of
            // 300px.
            View.MeasureSpec.UNSPECIFIED -> width = heightSize
            else -> width = heightSize
        }

        when (heightMode) {
            View.MeasureSpec.AT_MOST -> height = Math.min(defaultValue, heightSize)
            View.MeasureSpec.EXACTLY -> height = heightSize
            View.MeasureSpec.UNSPECIFIED -> height = widthSize
            else -> height = widthSize
        }

        // With no constraint on either axis, both sizes borrowed from the other would be
        // meaningless, so the 142dp default is used for both.
        if (widthMode == View.MeasureSpec.UNSPECIFIED && heightMode == View.MeasureSpec.UNSPECIFIED) {
            width = defaultValue
            height = defaultValue
        }

        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        halfWidth = getWidth().toFloat() / 2
        halfHeight = getHeight().toFloat() / 2
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val progress = this.progress

        // Listener notification happens here, not in the setter or in touch handling. Several
        // changes between frames are reported only as the last value.
        if (progress != lastProgress) {
            lastProgress = progress

            if (progressChangeListener != null) {
                progressChangeListener!!.onProgressChanged(this, progress)
            }
        }

        // The arcs and the indicator switch to the disabled palette when the view is disabled. The
        // circles pick their colours further down.
        if (isEnabled) {
            progressPrimaryPaint.color = progressPrimaryColor
            progressSecondaryPaint.color = progressSecondaryColor
            indicatorPaint.color = indicatorColor
        } else {
            progressPrimaryPaint.color = progressPrimaryDisabledColor
            progressSecondaryPaint.color = progressSecondaryDisabledColor
            indicatorPaint.color = indicatorDisabledColor
        }

        // For example, a 284px square view gives min(142, 142) × 0.90625 = 128.69, truncated to
        // 128.
        val radius = (Math.min(halfWidth, halfHeight) * 0.90625f).toInt()

        if (sweepAngle == -1) sweepAngle = (360 - 2 * startOffset)
        // With radius 128 this gives a main circle of about 100.96, a back circle of about 106.37
        // and a progress radius of 128. The values are stored, so a later resize keeps them.
        if (mainCircleRadius == -1f) mainCircleRadius = radius * 0.78873239f
        if (backCircleRadius == -1f) backCircleRadius = radius * 0.83098591f
        if (progressRadius == -1f) progressRadius = radius.toFloat()

        // Stroke widths and style are reapplied on every draw because the secondary paint is
        // switched to FILL for the circles below, and because width setters do not touch the
        // paints.
        progressSecondaryPaint.strokeWidth = progressSecondaryStrokeWidth.toFloat()
        progressSecondaryPaint.style = Paint.Style.STROKE

        progressPrimaryPaint.strokeWidth = progressPrimaryStrokeWidth.toFloat()
        progressPrimaryPaint.style = Paint.Style.STROKE

        indicatorPaint.strokeWidth = indicatorWidth.toFloat()

        // The value is clamped to max for drawing only; the stored deg is not changed.
        val deg = Math.min(this.deg, (max + 2).toFloat())

        rectContainer.set(
            halfWidth - progressRadius, halfHeight - progressRadius,
            halfWidth + progressRadius, halfHeight + progressRadius
        )
        // Android arc angles run clockwise from 3 o'clock, so 90 + 30 = 120° starts at the lower
        // left. A 300° sweep ends at 60°, at the lower right, leaving a gap at the bottom.
        canvas?.drawArc(
            rectContainer, 90f + startOffset,
            sweepAngle.toFloat(), false, progressSecondaryPaint
        )
        // The filled sweep is proportional to progress / max. With sweep 300, max 100 and progress
        // 50, it is 150°.
        canvas?.drawArc(
            rectContainer, 90f + startOffset, sweepAngle.toFloat() / max * (deg - 2),
            false, progressPrimaryPaint
        )


        // Indicator position as a fraction of a full turn.
        val value =
            startOffset.toFloat() / 360 + ((sweepAngle.toFloat() / 360) * ((deg - 2) / max))
        // The angle is measured so that sin gives x and cos gives y. With offset 30, sweep 300,
        // progress 50 and max 100, value = 0.0833 + 0.4167 = 0.5 and the angle is π: x offset 0, y
        // offset -1, pointing straight up. Progress 0 gives 330°, at the lower left, matching the
        // start of the arc.
        val cosValueD = Math.cos((1 - value) * 2 * Math.PI)
        val sinValueD = Math.sin((1 - value) * 2 * Math.PI)

        // The indicator runs from 60% to 92% of the main circle radius along that direction.
        val sx = (this.mainCircleRadius * 0.6f * sinValueD).toFloat() + this.halfWidth
        val sy = (this.mainCircleRadius * 0.6f * cosValueD).toFloat() + this.halfHeight
        val ex = (sinValueD * (this.mainCircleRadius * 0.92f)).toFloat() + this.halfWidth
        val ey = (this.mainCircleRadius * 0.92f * cosValueD).toFloat() + this.halfHeight


        // The same paint now fills the back circle and then the main circle on top of it. Both are
        // drawn after the arcs, so only the arc parts outside backCircleRadius stay visible.
        progressSecondaryPaint.style = Paint.Style.FILL

        progressSecondaryPaint.color = if (this.isEnabled) backCircleColor else backCircleDisabledColor
        canvas?.drawCircle(
            halfWidth,
            halfHeight,
            backCircleRadius,
            progressSecondaryPaint
        )

        progressSecondaryPaint.color = if (this.isEnabled) mainCircleColor else mainCircleDisabledColor
        canvas?.drawCircle(
            halfWidth,
            halfHeight,
            mainCircleRadius,
            progressSecondaryPaint
        )

        // The indicator is drawn last so it sits on top of the main circle.
        canvas?.drawLine(sx, sy, ex, ey, indicatorPaint)

    }

    /**
     * Touches count only inside the square that bounds the back circle. A press only records the
     * start angle; it never jumps progress, which moves by the step difference between successive
     * moves.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!this.isEnabled || event == null) {
            return false
        }

        if (isInsideRect(event.x, event.y, halfWidth, halfHeight, backCircleRadius)) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    val dx = event.x - halfWidth
                    val dy = event.y - halfHeight
                    // Screen y grows downward, so atan2 gives an angle in degrees, clockwise from
                    // 3 o'clock, in (-180, 180].
                    val angle = (Math.atan2(dy.toDouble(), dx.toDouble()) * 180 / Math.PI).toFloat()
                    this.downdeg = angle
                    waitEventSent = false

                    // The angle is shifted to count from 6 o'clock and wrapped into [0, 360): the
                    // left side is 90, the top 180 and the right 270.
                    this.downdeg -= 90f
                    if (this.downdeg < 0)
                        this.downdeg += 360f


                    // The angle is converted into steps. With max 100, a touch at 9 o'clock gives
                    // floor(90 / 360 × 105) = 26.
                    this.downdeg =
                        Math.floor((this.downdeg / 360 * (max + 5)).toDouble())
                            .toFloat()


                    if (progressChangeListener != null) {
                        progressChangeListener!!.onStartTrackingTouch(this)
                    }
                    startEventSent = true
                    // Returning true claims the gesture so the following moves and the up event
                    // arrive here.
                    return true
                }

                // Only an up inside the square reaches this branch and clears startEventSent.
                MotionEvent.ACTION_UP -> {
                    if (progressChangeListener != null) {
                        progressChangeListener!!.onStopTrackingTouch(this)
                    }
                    startEventSent = false
                    return true
                }

                MotionEvent.ACTION_MOVE -> {


                    // The finger is back inside after a reported stop, so tracking is reported as
                    // started again.
                    if (startEventSent && waitEventSent) {
                        waitEventSent = false
                        if (progressChangeListener != null) {
                            progressChangeListener!!.onStartTrackingTouch(this)
                        }
                    }
                    val dx = event.x - halfWidth
                    val dy = event.y - halfHeight
                    val angle = (Math.atan2(dy.toDouble(), dx.toDouble()) * 180 / Math.PI).toFloat()
                    this.currdeg = angle


                    this.currdeg -= 90f
                    if (this.currdeg < 0)
                        this.currdeg += 360f

                    // Moves use the same 6 o'clock-based step scale as the press.
                    this.currdeg =
                        Math.floor((this.currdeg / 360 * (max + 5)).toDouble())
                            .toFloat()

                    // Crossing the 0/360 boundary moves the progress by a single step.
                    if (this.currdeg / (max + 4) > 0.75f && (this.downdeg - 0) / (max + 4) < 0.25f) {

                        // The finger went from the right-hand quarter-range to the left-hand one
                        // across the bottom gap, so progress drops by one step instead of by the
                        // large raw difference. Only the lower bound can be crossed here.
                        this.deg -= 1f

                        if (this.deg < min + 2)
                            this.deg = (min + 2).toFloat()

                    } else if (this.downdeg / (max + 4) > 0.75f && (this.currdeg - 0) / (max + 4) < 0.25f) {

                        // The opposite crossing, from left to right across the bottom, raises
                        // progress by one step, clamped to max.
                        this.deg += 1f

                        if (this.deg > max + 2) this.deg = (max + 2).toFloat()

                    } else {
                        // Normal drags add the step difference. With max 100, going from step 26
                        // to step 30 adds 4, and the result is clamped to min..max (stored +2).
                        this.deg += this.currdeg - this.downdeg
                        if (this.deg > max + 2)
                            this.deg = (max + 2).toFloat()
                        if (this.deg < min + 2)
                            this.deg = (min + 2).toFloat()
                    }

                    // Each move is measured from the previous one, so the drag accumulates
                    // relative changes.
                    this.downdeg = this.currdeg

                    // The redraw is what reports the new progress to the listener.
                    invalidate()

                    return true
                }
            }
        } else {
            // Leaving the square during a drag reports a stop once and sets waitEventSent. The next
            // move back inside then reports a start again.
            if (startEventSent && !waitEventSent) {
                waitEventSent = true
                if (progressChangeListener != null) {
                    progressChangeListener!!.onStopTrackingTouch(this)
                }
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * Computes the straight-line distance between two points.
     */
    private fun getDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x1 - x2
        val dy = y1 - y2
        return Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
    }

    /**
     * The test uses the bounding square of the circle of radius r, so the corners outside the
     * circle also count as inside.
     */
    private fun isInsideRect(x: Float, y: Float, cx: Float, cy: Float, r: Float): Boolean {
        oval.left = cx - r
        oval.top = cy - r
        oval.right = cx + r
        oval.bottom = cy + r
        return oval.contains(x, y)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // On press, the parent chain is asked not to intercept, so a scrolling container does not
        // take over the circular drag.
        if (parent != null && event != null && event.action == MotionEvent.ACTION_DOWN) {
            parent.requestDisallowInterceptTouchEvent(true)

        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Callbacks are invoked on the thread that draws and dispatches touches to this view.
     */
    interface OnProgressChangeListener {
        /**
         * Called from onDraw whenever the drawn progress differs from the last reported one,
         * including the first draw.
         */
        fun onProgressChanged(view: View, progress: Int)
        /**
         * Called on a press inside the square, and again when a drag re-enters the square after
         * leaving it.
         */
        fun onStartTrackingTouch(view: View)
        /**
         * Called on a release inside the square, and when a drag first leaves the square.
         */
        fun onStopTrackingTouch(view: View)
    }
}
