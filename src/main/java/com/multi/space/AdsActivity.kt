/*
 * Shows a spinning loading screen, and possibly a native ad, while a virtual app is prepared in
 * the background, then launches it. onCreate starts the ad load and a 3-second timeout, reads the
 * target package, user and name from the intent, and registers a receiver for broadcasts about
 * that package. The ad phase ends in one of three ways: the timeout fires with no ad, the skip
 * button is tapped, or the 5-second countdown finishes. Each of these sets adTimeout and calls
 * checkAppStatus, which launches the app only once appStarted is true. The receiver finishes with
 * RESULT_OK when the target's activity resumes. These flags are read on a background thread and
 * written on the main thread.
 */
package com.multi.space

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lody.virtual.client.ipc.VActivityManager
import com.multi.space.toast.ToastUtils
import com.multi.space.util.BackgroundExecutor
import com.callanex.ads.AdCallback
import com.callanex.ads.AdsLoader

class AdsActivity : AppCompatActivity() {

    private var countDownTimer: CountDownTimer? = null

    /**
     * Set when the ad phase is over. checkAppStatus neither polls nor launches until it is true.
     */
    var adTimeout: Boolean = false
    /**
     * Set on any successful load, including an ad that arrives too late and is discarded.
     */
    var adsLoaded: Boolean = false
    /**
     * Set only by timeoutRunnable. Once it is set, an ad that loads later is not shown.
     */
    var adsHandled: Boolean = false

    /**
     * Set by the application-create broadcast, or by polling isAppRunning in checkAppStatus.
     */
    var appStarted: Boolean = false
    private val handler: Handler = Handler()

    lateinit var launchPackageName: String
    lateinit var appName: String

    // Kept off the JVM name getUserId(), which the platform's Context already uses.
    @get:JvmName("getLaunchUserId") @set:JvmName("setLaunchUserId")
    var userId: Int = 0

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private val componentReceiver = ComponentReceiver()

    companion object {
        // These actions are matched in ComponentReceiver. Each broadcast must carry a package_name
        // extra equal to launchPackageName.
        val activityResumeAction = "activity.resume"
        val applicationCreateAction = "application.create"
        val applicationCreateErrorAction = "application.create.error"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ads)

        loadAds()
        startRotateAnimation()

        // timeoutRunnable reads these fields only after its 3-second delay, so assigning them
        // after loadAds still precedes that use.
        launchPackageName = intent.getStringExtra("package_name")
        userId = intent.getIntExtra("user_id", 0)
        appName = intent.getStringExtra("app_name")

        val tvOpen: TextView = findViewById<TextView>(R.id.tv_open)
        tvOpen.text = getString(R.string.app_start, appName)

        registerAppReceiver()

        prepareVirtualApp(launchPackageName, userId, appName)
    }

    fun loadAds() {
        Log.d("ctr", "AdsActivity showAds")

        // If no ad has loaded after 3000 ms, timeoutRunnable launches the app directly.
        handler.postDelayed(timeoutRunnable, 3000)

       AdsLoader.loadNativeAd(this, object : AdCallback {
           override fun onLoaded(ads: Any?) {
               Log.d("ctr", "AdsActivity ads load success")
               adsLoaded = true

               // The timeout has already started the launch, so a late ad is dropped.
               if (adsHandled) return

               // The loaded object is assumed to be a View. It is detached from any earlier parent
               // because a view can have only one parent.
               val view = ads as View
               if ( view.parent != null) {
                   (view.parent as ViewGroup).removeView(view)
               }
               val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
               layoutParams.gravity = Gravity.CENTER
               findViewById<FrameLayout>(R.id.ads_native).addView(view, layoutParams)

               Log.d("ctr", "AdsActivity ads loading is not timeout, startTimer countdown")
               // The countdown runs only when an ad is actually displayed.
               startCountdown()
           }

           // A failure leaves adsLoaded false, so the pending timeout still launches the app after
           // 3 s.
           override fun onFailed(errorCode: Int, errorMsg: String?) {
           }
       })
    }

    // Launches the app directly when no ad has arrived before the timeout.
    private val timeoutRunnable = Runnable {
        // Set on every run, even when an ad has already loaded, which blocks a later ad from being
        // shown. If an ad loaded first, the countdown owns the launch and this does nothing more.
        adsHandled = true
        if (!adsLoaded) {
            adTimeout = true
            if (!isDestroyed) {
                Log.d("ctr", "AdsActivity Runnable ads load timeout ,to launch directly")
                checkAppStatus(launchPackageName, userId, appName)
            }
        } else {
            Log.d("ctr", "AdsActivity Runnable ads load is not timeout")
        }
    }


    /**
     * The skip button cancels the timer first so onFinish cannot run checkAppStatus a second time.
     */
    fun startCountdown() {
        findViewById<TextView>(R.id.skip_ads).visibility =  View.VISIBLE
        findViewById<TextView>(R.id.skip_ads).setOnClickListener{ v ->
            countDownTimer?.cancel()
            adTimeout = true
            findViewById<TextView>(R.id.skip_ads).visibility =  View.GONE
            checkAppStatus(launchPackageName, userId, appName)
        }
        countDownTimer = object : CountDownTimer(5000, 500) {
            override fun onTick(millisUntilFinished: Long) {
                // Remaining time is rounded to whole seconds. For example, 4600 ms becomes 4.6,
                // which rounds to 5, and 2400 ms rounds to 2.
                findViewById<TextView>(R.id.skip_ads).text = getString(R.string.skip_seconds,Math.round(millisUntilFinished/1000.0).toInt())
            }

            override fun onFinish() {
                adTimeout = true
                findViewById<TextView>(R.id.skip_ads).visibility =  View.GONE
                checkAppStatus(launchPackageName, userId, appName)
            }
        }
        countDownTimer!!.start()
    }


    private fun registerAppReceiver() {
        val filter = IntentFilter()
        filter.addAction(activityResumeAction)
        filter.addAction(applicationCreateAction)
        filter.addAction(applicationCreateErrorAction)
        registerReceiver(componentReceiver, filter)
    }

    inner class ComponentReceiver  : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == activityResumeAction) {
                val packageName = intent.getStringExtra("package_name")
                if (packageName != null && packageName == this@AdsActivity.launchPackageName) {
                    // This is the only place this activity finishes itself: once the target app's
                    // activity is on screen.
                    setResult(AppCompatActivity.RESULT_OK)
                    this@AdsActivity.finish()
                }
            } else if (intent.action == applicationCreateAction) {
                val packageName = intent.getStringExtra("package_name")
                if (packageName != null  && packageName == this@AdsActivity.launchPackageName) {
                    // Marks that the target's Application was created, which allows checkAppStatus
                    // to launch it.
                    appStarted = true
                }
            } else if (intent.action == applicationCreateErrorAction) {
                val packageName = intent.getStringExtra("package_name")
                if (packageName != null && packageName == this@AdsActivity.launchPackageName) {
                    // Only a toast is shown; the activity stays open.
                    ToastUtils.show(this@AdsActivity, getString(R.string.app_invalid_tips, appName))
                }
            }
        }
    }

    fun startRotateAnimation() {
        // Rotates 0 to 360 degrees every 1000 ms with a linear interpolator, so the spin speed is
        // constant and repeats forever.
        val animation:ObjectAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_ads), "rotation", 0f, 360f);
        animation.setInterpolator(LinearInterpolator())
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.setDuration(1000)
        animation.start()
    }
    /**
     * Runs on the background executor. If the ad phase is over and no broadcast has marked the app
     * started, it polls isAppRunning once. If the app is still not running, it returns without
     * launching.
     */
    fun checkAppStatus(packageName: String, userId: Int , appName: String) {
        BackgroundExecutor.execute(true,Runnable {
            if (adTimeout && !appStarted) {
                appStarted = VActivityManager.get().isAppRunning(launchPackageName, userId)
            }

            if (adTimeout && appStarted) {
                // A false result means the launch failed. The toast is posted to the UI thread
                // because this code runs in the background.
                val result = VirtualAppManager.launchApp(packageName, userId, null)
                if (!result && !this@AdsActivity.isDestroyed) {
                    runOnUiThread {
                        ToastUtils.show(this@AdsActivity, getString(R.string.app_invalid_tips, appName))
                    }
                }
            }
        })
    }

    /**
     * Starts the target's process as early as onCreate, so it may already be running when the ad
     * phase ends.
     */
    fun prepareVirtualApp(packageName: String, userId: Int , appName: String){
        BackgroundExecutor.execute(true, Runnable {
            VirtualAppManager.initProcess(packageName, userId)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the registration in onCreate. The timer is null when no ad was shown.
        unregisterReceiver(componentReceiver)
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }

        // Removing the pending timeout stops a launch from firing after the activity is gone.
        handler.removeCallbacks(timeoutRunnable)
    }
}
