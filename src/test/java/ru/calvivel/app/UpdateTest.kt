/*
 * Tests the in-app update flow against a server offering version code 134, named 1.3.4. It covers
 * the start-up and manual checks and the prompt dialog. It also covers downloading the APK into
 * the cache's updates folder, the signer check against the installed app, and installing through a
 * PackageInstaller session. The remaining cases are a pending APK left from an earlier run and the
 * periodic update job. State lives in the update preferences (prompted_code, pending_apk,
 * pending_sha) and in AppUpdater.downloadInProgress. Dialogs are read back as the latest
 * Robolectric alert dialog.
 */
package ru.calvivel.app

import android.app.AlertDialog
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.view.View
import app.webview.AppUpdater
import java.io.File
import java.security.KeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class UpdateTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val updates get() = app.getSharedPreferences("calvivel_app_updates", Context.MODE_PRIVATE)
    private fun latest(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
    private fun title() = shadowOf(latest()).title.toString()

    /** Signs the installed app with the key of the served APK and reports the APK as a device's parser would. */
    private fun trust(installedSigner: Signature? = null) {
        val keys = KeyStore.getInstance("PKCS12")
        // The keystore and APK come from the build's target folder. The signing certificate is
        // read from the keystore's single alias.
        File("target/update.jks").inputStream().use { keys.load(it, "android".toCharArray()) }
        val signer = Signature(keys.getCertificate("calvivel").encoded)
        fun signing(signature: Signature) = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(signature)) }
        val pm = shadowOf(app.packageManager)
        // The installed package is signed with installedSigner when one is given, otherwise with
        // the same key as the update.
        pm.getInternalMutablePackageInfo(app.packageName).signingInfo = signing(installedSigner ?: signer)
        val archive = app.packageManager.getPackageArchiveInfo(File("target/update.apk").absolutePath, 0)!!
        archive.signingInfo = signing(signer)
        // Registered under the partial download path, so parsing the file being downloaded reports
        // the served APK's version and signer.
        pm.setPackageArchiveInfo(File(app.cacheDir, "updates/Update-134-partial.apk").path, archive)
    }

    @Test
    fun startCheckPromptsOncePerDayUnlessForcedOrNewer() {
        serve()
        val activity = start()
        // The check at start runs in the background. It shows the prompt and records prompted_code
        // 134.
        waitUntil { !activity.checkingUpdates }
        val first = latest()
        assertEquals("Доступна версия 1.3.4", title())
        assertEquals("Быстрее", shadowOf(first).message)
        assertEquals(134L, updates.getLong("prompted_code", 0))
        fun check(force: Boolean) {
            activity.checkForUpdates(manual = false, immediatePrompt = force)
            waitUntil { !activity.checkingUpdates }
        }
        // Already prompted for 134, so an unforced check shows no new dialog.
        check(force = false)
        assertSame(first, latest())
        // immediatePrompt shows a new dialog even for a code that was already prompted.
        check(force = true)
        assertNotSame(first, latest())
        val second = latest()
        // A stored prompted code below the offered one counts as not yet prompted, so an unforced
        // check prompts again.
        updates.edit().putLong("prompted_code", 133).commit()
        check(force = false)
        assertNotSame(second, latest())
    }

    @Test
    fun manualCheckShowsItsResultInPlace() {
        val activity = start()
        waitUntil { !activity.checkingUpdates }
        val about = activity.binding.about
        // No server means failure, a served code of 133 reports the current version as installed,
        // and 134 offers the update.
        for ((code, status) in listOf(null to "Не удалось", 133L to "Установлена", 134L to "Доступна версия 1.3.4")) {
            server?.close()
            if (code != null) serve(code = code)
            about.updateButton.performClick()
            assertEquals(View.VISIBLE, about.updateProgress.visibility)
            assertFalse(about.updateButton.isEnabled)
            waitUntil { !activity.checkingUpdates }
            assertTrue(about.updateStatus.text.startsWith(status))
            assertTrue(about.updateButton.isEnabled)
        }
        assertEquals("Обновить до 1.3.4", about.updateButton.text)
        // Manual checks report in the about screen, not through a dialog.
        assertNull(latest())
        // Once an update is known, the button opens the prompt.
        about.updateButton.performClick()
        assertEquals("Доступна версия 1.3.4", title())
    }

    @Test
    fun verifiedDownloadIsKeptAndInstalled() {
        serve()
        val activity = start()
        waitUntil { !activity.checkingUpdates }
        trust()
        latest()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After a verified download, the activity asks to be allowed to install, since the shadow
        // package manager has not granted package installs yet.
        waitUntil { title() == "Разрешите установку" }
        val apk = File(app.cacheDir, "updates/Update-134.apk")
        // The kept file is full size, named by version code and recorded as pending_apk, and the
        // download flag is cleared.
        assertEquals(File("target/update.apk").length(), apk.length())
        assertEquals(apk.name, updates.getString("pending_apk", null))
        assertFalse(AppUpdater.downloadInProgress.get())
        latest()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming opens the system screen for allowing installs from unknown sources.
        waitUntil { shadowOf(activity).peekNextStartedActivity().action == "android.settings.MANAGE_UNKNOWN_APP_SOURCES" }
        // Allowed to install: at the next start the system installer gets the APK in a session.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val next = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The next start finds the pending APK and offers it.
        waitUntil { title() == "Обновление скачано" }
        latest()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming creates exactly one installer session.
        waitUntil { app.packageManager.packageInstaller.allSessions.size == 1 }
        // The installer's answer asks for the user's confirmation: its screen is opened.
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // STATUS_PENDING_USER_ACTION arrives as a new intent, and the activity starts the
        // EXTRA_INTENT it carries, the same object.
        next.newIntent(
            Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm)
        )
        assertSame(confirm, shadowOf(next.get()).nextStartedActivity)
    }

    @Test
    fun downloadSignedByAnotherKeyFailsAndLeavesNothing() {
        serve()
        val activity = start()
        waitUntil { !activity.checkingUpdates }
        // An installed signer that differs from the served key makes the check fail.
        trust(installedSigner = Signature(byteArrayOf(1, 2, 3)))
        latest()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { title() == "Не удалось скачать обновление" }
        // The rejected download is deleted, nothing is recorded as pending, and the download flag
        // is cleared.
        assertEquals(emptyList<String>(), File(app.cacheDir, "updates").list()!!.toList())
        assertNull(updates.getString("pending_apk", null))
        assertFalse(AppUpdater.downloadInProgress.get())
    }

    @Test
    fun newerPendingApkIsOfferedAtStartAndCanBeForgotten() {
        // The version already installed, as after a successful update, is not offered again.
        val installed = File("target/update.apk").copyTo(File(app.cacheDir, "updates/Update-133.apk"))
        // Parsing this file reports version code 133.
        shadowOf(app.packageManager).setPackageArchiveInfo(installed.path, PackageInfo().apply { longVersionCode = 133 })
        updates.edit().putString("pending_apk", installed.name).commit()
        // A pending APK that is not newer than the installed version is dropped rather than
        // offered.
        assertNull(start().pendingUpdateFile)
        assertNull(latest())
        val apk = File("target/update.apk").copyTo(File(app.cacheDir, "updates/Update-134.apk"))
        updates.edit().putString("pending_apk", apk.name).putString("pending_sha", "00").commit()
        val activity = start()
        assertEquals(apk, activity.pendingUpdateFile)
        assertEquals("Обновление скачано", title())
        // The negative button forgets the pending update: pendingUpdateFile becomes null and
        // pending_apk is removed.
        latest()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { activity.pendingUpdateFile == null }
        assertNull(updates.getString("pending_apk", null))
    }

    @Test
    fun jobIsScheduledAndNotifiesOfANewerRelease() {
        start()
        val scheduler = app.getSystemService(JobScheduler::class.java)
        // The first start schedules exactly one job.
        val job = scheduler.allPendingJobs.single()
        // A later start keeps the scheduled job and its period.
        start()
        // The very same JobInfo object shows the second start left the job untouched.
        assertSame(job, scheduler.allPendingJobs.single())
        serve()
        val service = Robolectric.setupService(UpdateJobService::class.java)
        val params = JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null)
        // onStartJob returning true means the work continues in the background until the job is
        // marked finished.
        assertTrue(service.onStartJob(params))
        waitUntil { shadowOf(service).isJobFinished }
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // A newer release found by the job is posted as a notification with the same title that
        // the prompt dialog uses.
        assertEquals("Доступна версия 1.3.4", posted.extras.getString(android.app.Notification.EXTRA_TITLE))
    }
}
