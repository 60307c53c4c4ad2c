/*
 * A shared dialog button listener that dismisses whichever dialog was clicked.
 */
package float_.bar.abaamran

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
