/*
 * Runs the submit step of the account dialog. onSubmit launches submitAuth on the activity's
 * lifecycle scope and passes the typed email as the server argument. submitAuth locks every input
 * and picks a step from the mode and whether a code was typed. It sends that step through the
 * activity's authManager on the IO dispatcher, then either closes the dialog or shows a status,
 * and finally unlocks the inputs.
 */
package unnamed

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obvolia.anydisplay.ConnectActivity

private suspend fun submitAuth(
    emailInput: EditText,
    passwordInput: EditText,
    confirmInput: EditText?,
    codeInput: EditText?,
    submitButtonHolder: Ref.ObjectRef<MaterialButton>,
    mode: String,
    activity: ConnectActivity,
    server: String,
    dialog: Dialog,
    status: TextView,
) {
    emailInput.isEnabled = false
    passwordInput.isEnabled = false
    confirmInput?.isEnabled = false
    codeInput?.isEnabled = false
    // The button must have been put in the holder before any submit, or this throws before any
    // request is made.
    val submit = (submitButtonHolder.element
        ?: throw UninitializedPropertyAccessException("lateinit property submit has not been initialized"))
        as MaterialButton
    submit.isEnabled = false
    // Worked cases: login always gives login. Register gives register when the code is empty or
    // absent, and verify-registration when a code is typed. Any other mode gives forgot-password
    // without a code and reset-password with one.
    val step = when {
        mode == "login" -> "login"
        codeInput?.text.isNullOrEmpty() && mode == "register" -> "register"
        codeInput?.text.isNullOrEmpty() -> "forgot-password"
        mode == "register" -> "verify-registration"
        else -> "reset-password"
    }
    runCatching {
        val authManager = activity.authManager
        val password = passwordInput.text.toString()
        // A confirmation that differs from the password throws here, inside runCatching, so it
        // ends in the failure status and no request is sent.
        require(confirmInput == null || confirmInput.text.toString() == password)
        val code = codeInput?.text?.toString()
        withContext(Dispatchers.IO) {
            authManager.submitAccountDialog(server, password, code, step)
        }
    }.onSuccess {
        // Only a finished login or registration closes the dialog and refreshes the activity's
        // account views.
        if (mode == "login" || mode == "register" && step == "verify-registration") {
            dialog.dismiss()
            activity.binding.scrollBody.visibility = View.GONE
            activity.updateAuthUi()
            activity.refreshAccountState()
        } else if (mode == "reset" && step == "reset-password") {
            // A finished reset reopens the dialog in login mode, with the same value passed as
            // server.
            dialog.dismiss()
            activity.showAuthDialog("login", server)
        } else {
            status.text = "인증코드를 전송했어요."
            status.setTextColor(Color.parseColor("#22A566"))
            status.visibility = View.VISIBLE
            // After a code-sending step the label changes, and the next press with a code typed
            // then selects the completing step.
            submit.text = if (mode == "register") "가입 완료" else "비밀번호 변경"
        }
    }.onFailure {
        status.text = "입력한 정보와 인증코드를 확인해 주세요."
        status.setTextColor(Color.parseColor("#E5484D"))
        status.visibility = View.VISIBLE
    }
    emailInput.isEnabled = true
    passwordInput.isEnabled = true
    confirmInput?.isEnabled = true
    codeInput?.isEnabled = true
    submit.isEnabled = true
}

/**
 * The submit button of the email dialog (ConnectActivity.showAuthDialog, through
 * ClickDispatcher2 kind 1): runs the dialog's next step for the email typed.
 */
class AuthSubmitAction(
    private val emailInput: EditText,
    private val mode: String,
    private val passwordInput: EditText,
    private val codeInput: EditText?,
    private val confirmInput: EditText?,
    private val status: TextView,
    private val activity: ConnectActivity,
    private val submitButtonHolder: Ref.ObjectRef<MaterialButton>,
    private val dialog: Dialog,
) {
    fun onSubmit() {
        activity.lifecycleScope.launch {
            submitAuth(
                emailInput, passwordInput, confirmInput, codeInput, submitButtonHolder, mode, activity,
                emailInput.text.toString(), dialog, status,
            )
        }
    }
}
