/*
 * Shows a full-screen transparent popup that steps through guide views on each finger lift. show
 * copies the real clear button's window y onto the popup's clear button, stores the action view
 * and registers a dismiss listener. The first tap reveals guide 2. The second slides the action
 * view in from -ActionPagerController.actionOffset and reveals guide 3 when the slide ends. The
 * third dismisses, and dismissal slides the action view back out and hides it.
 */
package com.multi.space

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

class GuidePopupWindow @SuppressLint("InflateParams")
constructor(context: Context) : PopupWindow() {

    private lateinit var guide1View: View
    private lateinit var guide2View: View
    lateinit var guide3View: View
    private lateinit var clearButtonView: View
    lateinit var actionView: View

    /**
     * hintShown becomes true only when the slide-in ends, so a tap during that 300 ms slide runs
     * the second step again.
     */
    private var firstStepShown= false
    var hintShown= false
    /**
     * Never changed here, so it stays true and the third tap always dismisses.
     */
    private var dismissOnTouch= true

    init {
        // Clipping off plus MATCH_PARENT lets the popup extend past the screen bounds and cover
        // the whole window.
        isClippingEnabled= false
        width= ViewGroup.LayoutParams.MATCH_PARENT
        height= ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView= LayoutInflater.from(context).inflate(R.layout.pop_guide, null)
        contentView.let {
            guide1View= it.findViewById(R.id.guide_1)
            guide2View= it.findViewById(R.id.guide_2)
            guide3View= it.findViewById(R.id.guide_3)
            clearButtonView= it.findViewById(R.id.btn_clear)
        }
        // Only ACTION_UP advances the guide, and advance's result decides whether the event is
        // consumed. Other actions return false and go on to the popup's normal handling.
        setTouchInterceptor(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                return when(event.action) {
                    MotionEvent.ACTION_UP-> {
                        advance()
                    }
                    else-> false
                }
            }
        })
    }

    /**
     * clear must already be laid out for its window position to be meaningful. Its y becomes
     * clearButtonView's top margin so the guide's button lines up over it; this needs the popup's
     * clear button to have MarginLayoutParams.
     */
    fun show(parent: View, actionView: View, clear: View, callback: () -> Unit) {
        this.actionView= actionView
        // Move clear button
        val pos= IntArray(2)
        clear.getLocationInWindow(pos)
        val params= clearButtonView.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin= pos[1]
        clearButtonView.layoutParams= params
        // Register dismiss listener
        setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Slide out and hide action view
                ObjectAnimator.ofFloat(actionView, "translationY", 0f, - ActionPagerController.actionOffset).apply {
                    duration= 300
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            actionView.visibility= View.INVISIBLE
                        }
                    })
                    start()
                }
            }
        })
        // Show pop
        showAtLocation(parent, Gravity.CENTER, 0, 0)
    }

    /**
     * Returns true when a step ran and false only when dismissOnTouch is off after both steps.
     */
    fun advance(): Boolean {
        if (!firstStepShown) {
            // Step to 2nd guide view
            firstStepShown= true
            guide2View.visibility= View.VISIBLE
        } else if (!hintShown) {
            // Step to 3rd guide view
            actionView.visibility= View.VISIBLE
            val anim= ObjectAnimator.ofFloat(actionView, "translationY", - ActionPagerController.actionOffset, 0f).apply {
                duration= 300
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        hintShown= true
                        guide3View.visibility= View.VISIBLE
                    }
                })
            }
            anim.start()
        } else if (dismissOnTouch and hintShown and firstStepShown) {
            dismiss()
        } else {
            return false
        }
        return true
    }

}
