/*
 * Typed lookups in the fragment's current view. The generic call casts
 * activity_settings_personal_security_biometric to SettingsItemView, so the layout must hold that
 * class under that id, and both lookups throw when the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_settings

import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.valtevel.lupe.R
import com.valtevel.lupe.widget.SettingsItemView

// Views of layout fragment_settings read by SettingsFragment, looked up in the fragment's view on
// each access.

val Fragment.layout_access_biometric: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.layout_access_biometric)

val Fragment.activity_settings_personal_security_biometric: SettingsItemView
    get() = ViewCompat.requireViewById<SettingsItemView>(requireView(), R.id.activity_settings_personal_security_biometric)
