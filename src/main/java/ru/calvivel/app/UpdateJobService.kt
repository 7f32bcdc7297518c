/*
 * Runs the job's work on a new thread for each start, and interrupts that thread when the system
 * stops the job. workerThread is the only state the two callbacks share.
 */
package ru.calvivel.app

import update.UpdateRunnable

import android.app.job.JobParameters
import android.app.job.JobService

/**
 * JobScheduler-сервис: работа задания выполняется в отдельном потоке,
 * остановка задания прерывает этот поток.
 */
class UpdateJobService : JobService() {

    @Volatile @JvmField var workerThread: Thread? = null

    override fun onStartJob(params: JobParameters): Boolean {
        val thread = Thread(UpdateRunnable(this, params, 2))
        workerThread = thread
        thread.start()
        return true
    }

    /**
     * Returning true asks JobScheduler to reschedule the stopped job.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        val thread = workerThread
        workerThread = null
        thread?.interrupt()
        return true
    }

    companion object {
        const val STATUS_OK = 0
    }
}
