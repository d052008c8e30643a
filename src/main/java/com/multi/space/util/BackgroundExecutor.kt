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

    fun execute(con: Runnable) {
        getExecutor().execute(con)
    }

    fun executeMaybeThread(maybeThread: Boolean, con: Runnable) {
        if (maybeThread) {
            Thread(con).start()
        } else {
            execute(con)
        }
    }

}
