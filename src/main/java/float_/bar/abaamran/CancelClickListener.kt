/*
 * Cancels the AlertDialog it was given whenever the attached view is clicked.
 */
package float_.bar.abaamran

import android.support.v7.app.AlertDialog
import android.view.View

internal class CancelClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
