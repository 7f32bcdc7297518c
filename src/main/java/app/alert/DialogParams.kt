/*
 * Holds a dialog's text, list and callbacks as plain mutable fields; callers fill them and
 * DialogBuilder.create reads them once. checkedItems is read by index alongside items, and only
 * when multiChoice is set.
 */
package app.alert

import android.content.DialogInterface

/**
 * What a dialog shows; closeListener runs when the dialog is cancelled.
 */
class DialogParams {
    var title: CharSequence? = null
    var message: CharSequence? = null
    var items: Array<CharSequence>? = null
    var checkedItems: BooleanArray? = null
    var multiChoice = false
    var multiChoiceListener: DialogInterface.OnMultiChoiceClickListener? = null
    var positiveText: CharSequence? = null
    var positiveListener: DialogInterface.OnClickListener? = null
    var secondaryText: CharSequence? = null
    var secondaryListener: DialogInterface.OnClickListener? = null
    var closeListener: DialogInterface.OnCancelListener? = null
}
