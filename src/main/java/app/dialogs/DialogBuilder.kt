/*
 * Turns a DialogParams into a platform AlertDialog. Callers fill params first and then call
 * create, which reads each field once. Dialogs with a message and no choice list go straight
 * through the stock builder. A multi-choice dialog instead gets a custom view with the message
 * above one checkbox per item, wired to the params' multi-choice listener.
 */
package app.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import app.alert.DialogParams

class DialogBuilder(private val activity: Activity) {
    val params = DialogParams()

    fun create(): AlertDialog {
        val p = params
        val builder = AlertDialog.Builder(activity)
            .setTitle(p.title)
            .setPositiveButton(p.positiveText, p.positiveListener)
            .setOnCancelListener(p.closeListener)
        // The second button exists only when secondaryText is set; its listener may stay null.
        p.secondaryText?.let { builder.setNegativeButton(it, p.secondaryListener) }
        val items = p.items
        // When multiChoice is false, items are never shown, even if they are set.
        if (!p.multiChoice || items == null) return builder.setMessage(p.message).create()
        // The stock dialog drops the message when it shows a list, so the message and the
        // checkboxes go into one view.
        val content = LinearLayout(activity)
        content.orientation = LinearLayout.VERTICAL
        // A padding of 20 dp in pixels; at density 2.0 this gives 40.
        val padding = (20 * activity.resources.displayMetrics.density).toInt()
        content.setPadding(padding, padding, padding, 0)
        content.addView(TextView(activity).apply { text = p.message })
        // The dialog is created before the checkboxes exist so that their listeners can pass it
        // on. They are added to the same content view, so they still show.
        val dialog = builder.setView(content).create()
        items.forEachIndexed { index, item ->
            content.addView(CheckBox(activity).apply {
                text = item
                // checkedItems may be null, and then every box starts unchecked. If it is set, it
                // must be at least as long as items.
                isChecked = p.checkedItems?.get(index) == true
                // Attached after isChecked is set, so the starting state does not fire the
                // listener.
                setOnCheckedChangeListener { _, checked -> p.multiChoiceListener?.onClick(dialog, index, checked) }
            })
        }
        return dialog
    }
}
