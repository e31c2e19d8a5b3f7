/*
 * Runs a Callable on a background thread pool and hands its result to a callback on the Android
 * main thread. One lazily created instance holds the pool and a Handler bound to the main looper.
 * execute passes each task to the pool, and the task posts its outcome back through that handler.
 * If the callable throws, the stack trace is printed and the callback still runs, receiving null.
 */
package app.helpers

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class AsyncExecutor private constructor() {

    companion object {

        private var instance: AsyncExecutor? = null

        fun getInstance(): AsyncExecutor? {
            if (instance == null) instance = AsyncExecutor()
            return instance
        }
    }

    interface ResultCallback<R> {
        fun onResult(res: R?)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val executor: ThreadPoolExecutor?

    init {
        executor = createExecutor()
    }

    private fun createExecutor(): ThreadPoolExecutor {
        // A SynchronousQueue stores no tasks, so each one reuses an idle thread or starts a new
        // one. Three core threads stay alive, and extra threads end after 60 idle seconds.
        return ThreadPoolExecutor(3, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue())
    }

    fun <R> execute(callable: Callable<R>, callback: ResultCallback<R>) {
        if (executor == null) return

        executor.execute(object : Runnable {

            private var result: R? = null

            override fun run() {
                try {
                    result = callable.call()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Because the post happens in finally, the callback runs on the main thread
                    // once per task.
                    mainHandler.post { callback.onResult(result) }
                }
            }
        })
    }
}
