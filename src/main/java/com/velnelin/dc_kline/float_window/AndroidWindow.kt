/*
 * Shows a Flutter engine's UI in an overlay window added through a Service's WindowManager. open
 * attaches a FlutterView to the engine inside the inflated floating layout, registers a
 * FloatWindowOpApiImpl on the engine's messenger and wires up touch handling; close removes the
 * view again. Between dragStart and dragEnd, moves shift the window from the point where the drag
 * began, and on release it can slide to the nearer screen edge. setPosition and animSlide keep the
 * window inside the display metrics last read.
 */
package com.velnelin.dc_kline.float_window

import android.animation.ValueAnimator
import android.app.Service
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.velnelin.dc_kline.DcApplication
import com.velnelin.dc_kline.FloatWindowMessageApi
import com.velnelin.dc_kline.R
import io.flutter.embedding.android.FlutterSurfaceView
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class AndroidWindow(
    val service: Service,
    focusable: Boolean,
    width: Int,
    height: Int,
    private val positionX: Int, private val positionY: Int, private val engine: FlutterEngine
) {

    private val windowManager = service.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val inflater = service.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val metrics = DisplayMetrics()
    private val rootView: ViewGroup = inflater.inflate(R.layout.floating, null) as ViewGroup
    private lateinit var flutterView: FlutterView

    private var initialX = 0
    private var initialY = 0
    private var startX:Float = 0.0f
    private var startY:Float = 0.0f


    /**
     * The overlay type is TYPE_APPLICATION_OVERLAY from Android O on and TYPE_TOAST before;
     * without focusable the window gets FLAG_NOT_FOCUSABLE.
     */
    private val layoutParams = WindowManager.LayoutParams(
        width,
        height,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_TOAST,
        if (focusable) 0 else WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    )

    private var dragging = false
    private var endX = 0
    private var endY = 0


    private var mRootMeasuredWidth = 0
    private var mRootMeasuredHeight = 0
    private var enableAnimalSlide: Boolean = false

    /**
     * Guards open against adding the root view a second time; close resets it.
     */
    private var isShowing: Boolean = false

    fun open() {
        if (isShowing) {
            Log.e("AndroidWindow", "is show dont open twiers=====================")
            return
        }
        engine.platformViewsController.attach(inflater.context, engine.renderer, engine.dartExecutor)
        val widgetOpApiImpl = FloatWindowOpApiImpl(this)

        FloatWindowMessageApi.FloatWindowOpApi.setup(engine.dartExecutor.binaryMessenger, widgetOpApiImpl)


        // Top-left gravity makes x and y offsets from the screen's top-left corner, which is what
        // the clamping in setPosition and animSlide assumes.
        layoutParams.gravity = Gravity.START or Gravity.TOP
        layoutParams.x = positionX
        layoutParams.y = positionY

        windowManager.addView(rootView, layoutParams)
        windowManager.defaultDisplay.getMetrics(metrics)

        // Read once per open; the snap to the edge on release keeps using this width even after
        // updateLayout refreshes metrics.
        val maxWidth = metrics.widthPixels

        flutterView = FlutterView(inflater.context, FlutterSurfaceView(inflater.context, true))
        flutterView.attachToFlutterEngine(engine)


        flutterView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The measured size is cached so the release snap can put the window's right
                    // edge at the screen's right edge.
                    mRootMeasuredWidth = rootView.measuredWidth
                    mRootMeasuredHeight = rootView.measuredHeight
                    Log.i("AndroidWindow", "flutterView====MotionEvent.ACTION_DOWN");
                }
                MotionEvent.ACTION_MOVE -> {
                    Log.i("AndroidWindow", "flutterView====MotionEvent.ACTION_MOVE");
                    // Before dragStart, every move re-anchors to the current pointer and window
                    // origin, so the drag measures from the last move before it started. Example:
                    // an anchor at rawX 300 with initialX 100, then rawX 350, gives endX 150,
                    // which setPosition then clamps.
                    if (dragging) {
                        endX = initialX + (event.rawX - startX).roundToInt()
                        endY = initialY + (event.rawY - startY).roundToInt()
                        setPosition(endX, endY)
                    } else {
                        startX = event.rawX
                        startY = event.rawY
                        initialX = layoutParams.x
                        initialY = layoutParams.y
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Example: with maxWidth 1080 the center is 540; x 600 slides to 1080 minus
                    // the cached width over 500 ms, while x 400 slides to 0.
                    if(enableAnimalSlide){
                        val center = maxWidth/2
                        Log.i("AndroidWindow", "flutterView====MotionEvent.ACTION_UP  center:$center"+"layoutParams.x:${layoutParams.x}");
                        if(layoutParams.x <= center){
                            animSlide(layoutParams.x,0,500)
                        }else{
                            animSlide(layoutParams.x,maxWidth - mRootMeasuredWidth,500)
                        }
                    }
                }
            }

            // Returning false lets the FlutterView still handle every touch itself.
            false
        }
        engine.lifecycleChannel.appIsResumed()

        rootView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    Log.i("AndroidWindow", "rootView====MotionEvent.ACTION_DOWN");
                    // A down event that the root view receives turns on FLAG_NOT_FOCUSABLE and is
                    // consumed; nothing in this class turns focus back on.
                    layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    windowManager.updateViewLayout(rootView, layoutParams);

                    true
                }
                else -> false
            }
        }

        // The FlutterView fills the floating_window container, whose background
        // setBackgroundDrawable later restyles.
        val viewGroup = this.rootView.findViewById<LinearLayout>(R.id.floating_window)
        viewGroup.addView(flutterView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))


        isShowing = true
    }

    fun setAnimalSlideEnable(enable: Boolean) {
        this.enableAnimalSlide = enable
    }

    fun animSlide(from: Int, to: Int, duration: Long) {
        val valueAnimator = ValueAnimator.ofInt(from, to)
        valueAnimator.addUpdateListener {
            // Each frame clamps x to the range from 0 to widthPixels minus the window width, so a
            // target past the edge stops at the edge.
            val value = (it?.animatedValue ?: 0) as Int
            layoutParams.x = min(max(0, value), metrics.widthPixels - layoutParams.width)
            Log.i("AndroidWindow", "animSlide==== value:$value"+"layoutParams.x:${layoutParams.x}");
            windowManager.updateViewLayout(rootView, layoutParams)
        }
        valueAnimator.duration = if (duration < 0) {
            0
        } else {
            duration
        }
        valueAnimator.start()
        Log.i("AndroidWindow", "animSlide==valueAnimator.start== from:$from"+"to:$to");
    }

    fun dragStart() {
        dragging = true
    }

    /**
     * Returns the last position computed while dragging, before clamping; if no move happened
     * during this drag, it holds values from an earlier drag, or 0.
     */
    fun dragEnd(): FloatWindowMessageApi.DragEndPosition {
        dragging = false
        val position = FloatWindowMessageApi.DragEndPosition()
        position.x = endX.toLong()
        position.y = endY.toLong()
        return position
    }

    /**
     * Expects open to have run, since flutterView is only set there.
     */
    fun close() {
        isShowing = false
        flutterView.detachFromFlutterEngine()

        windowManager.removeView(rootView)
    }

    /**
     * Re-reads the display metrics and re-clamps the current position against them.
     */
    fun updateLayout() {
        windowManager.defaultDisplay.getMetrics(metrics)
        setPosition(layoutParams.x, layoutParams.y)
    }

    /**
     * The position is not re-clamped here; updateLayout does that.
     */
    fun setLayout(width: Int, height: Int) {
        layoutParams.width = width
        layoutParams.height = height

        Log.e("AndroidWindow", "setLayout=====width:$width===height:$height")

        windowManager.updateViewLayout(rootView, layoutParams)
    }

    fun setBackgroundDrawable(alpha: String?, color: String?, radius: Float?) {
        Log.i(
            "AndroidWindow",
            "setBackgroundColor=alpha:$alpha====color:$color===radius:$radius======="
        );
        val viewGroup = this.rootView.findViewById<LinearLayout>(R.id.floating_window)
        // The container's background must be a GradientDrawable, or this cast throws.
        val shape = viewGroup.background as GradientDrawable
        shape.setShape(GradientDrawable.RECTANGLE)
        if (color != null) {
            val alphaString = (alpha ?: "0xCC").replace("0x", "#", true)
            // An 8-character color such as 0xFF0000 gets the alpha spliced in, giving #CCFF0000
            // with the default alpha; longer input such as 0x80FF0000 just becomes #80FF0000.
            if (color.length == 8) {
                val colorString = color.replace("0x", alphaString, true)
                Log.e("AndroidWindow", colorString);
                shape.setColor(Color.parseColor(colorString))
            } else {
                val colorString = color.replace("0x", "#", true)
                Log.e("AndroidWindow", colorString);
                shape.setColor(Color.parseColor(colorString))
            }
        } else if (alpha != null) {
            // Alpha alone tints black: 0x80 becomes #80000000.
            val colorString = alpha.replace("0x", "#", true) + "000000"
            Log.e("AndroidWindow", colorString);
            shape.setColor(Color.parseColor(colorString))
        } else {
            shape.setColor(Color.parseColor("#CC000000"))
        }
        shape.cornerRadius = radius ?: 6.0f
        windowManager.updateViewLayout(rootView , layoutParams);
    }

    fun setPosition(x: Int, y: Int) {
        // Example: with widthPixels 1080 and width 300, x 900 is clamped to 780 and x -20 to 0; y
        // is bounded the same way by height.
        layoutParams.x = min(max(0, x), metrics.widthPixels - layoutParams.width)
        layoutParams.y = min(max(0, y), metrics.heightPixels - layoutParams.height)
        windowManager.updateViewLayout(rootView, layoutParams)
    }

}

/**
 * Gives the service's application as a DcApplication, or null when it is another type.
 */
val AndroidWindow.app: DcApplication?
    get() {
        return if (service.application is DcApplication) service.application as DcApplication else null
    }
