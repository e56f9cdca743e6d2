package executor

import java.util.concurrent.Executors

/** Runs work off the main thread, one task at a time in the order given. */
object BackgroundExecutor {
  private val executor = Executors.newSingleThreadExecutor { Thread(it, "background").apply { isDaemon = true } }

  fun execute(block: () -> Unit) {
    executor.execute(block)
  }
}
