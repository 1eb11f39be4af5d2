// Library code that R8 had merged into TaskRunnable (the run() branches of webrtc's EglRenderer
// and VideoFileRenderer lambdas, a serial executor's task runner and a typeface callback), moved
// here unchanged from TaskRunnable.kt. Kept out of the build (not-built.txt): the libraries run
// their own.
package unnamed

            17 -> EglRenderer.a(target as EglRenderer, argument as Runnable)
            18 -> EglRenderer.d(target as EglRenderer, argument as CountDownLatch)
            else -> VideoFileRenderer.a(target as VideoFileRenderer, argument as VideoFrame)
            0 -> {
                val b = target as TaskQueue
                val c = argument as Runnable
                try {
                    c.run()
                } finally {
                    // scheduleNext is in finally so the queue moves on even when the task throws.
                    b.scheduleNext()
                }
            }
            25 -> {
                val b = target as TypefaceTarget
                val c = argument as Typeface
                b.applyTypeface(c)
            }
