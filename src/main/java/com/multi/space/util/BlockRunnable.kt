/*
 * Adapts a Kotlin lambda to Runnable so it can be handed to an Executor.
 */
package com.multi.space.util

internal class BlockRunnable(private val block: () -> Unit) : Runnable {
    override fun run() {
        block.invoke()
    }
}
