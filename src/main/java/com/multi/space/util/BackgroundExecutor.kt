/*
 * Runs work off the calling thread, by default on the shared AsyncTask thread pool, with an option
 * to start a dedicated thread instead.
 */
package com.multi.space.util

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor

object BackgroundExecutor {

    private val mainLooper = Looper.getMainLooper()

    private val mainHandler = Handler(mainLooper)


    private fun getExecutor(): Executor {
        return AsyncTask.THREAD_POOL_EXECUTOR


    }

    fun executeBlock(block: () -> Unit) {
        getExecutor().execute(BlockRunnable(block))
    }

    fun execute(runnable: Runnable) {
        getExecutor().execute(runnable)
    }

    /**
     * Passing true bypasses the pool and starts a new Thread, so long work does not hold a pool
     * slot.
     */
    fun execute(inNewThread: Boolean, runnable: Runnable) {
        if (inNewThread) {
            Thread(runnable).start()
        } else {
            execute(runnable)
        }
    }

}
