/*
 * Runs one UI action on a MainActivity, chosen by an index fixed at construction, and is meant to
 * be posted through runOnUiThread. For example, UpdateDownloadTask posts it with index 0. Index 0
 * shows the update-failure dialog, 1 shows the notification-preference dialog, and 2 may reveal
 * the loading hint. Any other index hides the loading state.
 */
package app.webview

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import app.dialogs.DialogBuilder
import ru.calvivel.app.MainActivity

class ActivityTask(
    private val activity: MainActivity,
    private val actionIndex: Int,
) : Runnable {
    override fun run() {
        when (actionIndex) {
            0 -> {
                // The dialog is skipped unless the activity is alive and at least resumed, because
                // a download failure can be reported after the user has left the screen.
                if (activity.isFinishing || activity.isDestroyed ||
                    !activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                ) return
                val builder = DialogBuilder(activity)
                val params = builder.params
                params.title = "Не удалось скачать обновление"
                params.message = "Проверьте соединение и повторите попытку позже."
                params.positiveText = "Понятно"
                params.positiveListener = null
                builder.create().show()
            }
            1 -> {
                val preferences = activity.getSharedPreferences("calvivel_push_preferences", Context.MODE_PRIVATE)
                // Nothing is shown once the stored answered flag is true, or while a preference
                // dialog is already pending.
                if (activity.isFinishing || activity.isDestroyed || preferences.getBoolean("answered", false) ||
                    activity.pushDialogPending
                ) return
                // The flag is set before showing, so a second post of this task returns early
                // instead of stacking another dialog.
                activity.pushDialogPending = true
                // There is one flag per item below, and both start unchecked. The same array goes
                // to the toggle listener, the dialog and the save listener, so all three share the
                // choices.
                val values = booleanArrayOf(false, false)
                val builder = DialogBuilder(activity)
                val params = builder.params
                params.title = "Какие уведомления получать?"
                params.message = "Сообщения, заказы, оплату и доставку будем присылать всегда. Дополнительно можно включить:"
                val items = arrayOf<CharSequence>("Акции и новости", "Новые товары по интересующим категориям")
                val toggleListener = CheckedItemsListener(values)
                params.items = items
                params.multiChoiceListener = toggleListener
                params.checkedItems = values
                params.multiChoice = true
                val saveListener = ConsentClickListener(activity, values, preferences)
                params.positiveText = "Сохранить"
                params.positiveListener = saveListener
                val systemOnlyListener = UpdateDialogClickListener(activity, preferences, 1)
                params.secondaryText = "Только системные"
                params.secondaryListener = systemOnlyListener
                params.closeListener = DismissCancelListener(activity)
                builder.create().show()
            }
            2 -> {
                // The hint appears only while loading is still shown, nothing has failed, the
                // about view is hidden, the network is available and no pull-to-refresh is
                // running.
                if (activity.loadingShown && !activity.failed &&
                    !activity.aboutVisible && activity.networkMonitor.isAvailable() &&
                    !activity.binding.refreshContainer.isRefreshing
                ) {
                    activity.binding.loadingHint.visibility = View.VISIBLE
                }
            }
            else -> activity.hideLoadingState()
        }
    }
}
