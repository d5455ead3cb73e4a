// Stand-in for the business SDK's feedback helper: a mail chooser (ACTION_SENDTO to a mailto: address).
package com.cootek.business.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

class EmailChooser(private val activity: Activity, private val email: String) {
    fun show() {
        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")), null))
    }
}
