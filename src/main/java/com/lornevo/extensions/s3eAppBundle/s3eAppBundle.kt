/*
 * Drives on-demand installs of Play Core split modules for the native side and reports results
 * back through JNI callbacks. s3eAppBundleInit must run first, because it creates the manager that
 * the load, cancel and remove calls use. Install state updates reach the registered listener,
 * which routes each status to a handler that forwards progress, completion or errors to native
 * code. One shared timeout runnable watches the current load and is restarted with a different
 * length at each stage. If the timeout fires, it cancels the session and reports a failure.
 */
package com.lornevo.extensions.s3eAppBundle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log

import com.lornevo.viewer.ActivityListener
import com.lornevo.viewer.ActivityListenerManager
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.android.play.core.splitinstall.SplitInstallException
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.google.android.play.core.tasks.OnFailureListener
import com.google.android.play.core.tasks.OnSuccessListener
import com.cytelor.marmalade.LoaderAPI

import java.io.IOException

import org.libsdl.app.SDL

class s3eAppBundle() : ActivityListener()  {
    internal lateinit var manager : SplitInstallManager

    /**
     * Connection timeout covers the wait for a session to start or for the first bytes. The
     * downloading timeout covers each gap between progress updates. The extracting timeout applies
     * once progress passes 98%.
     */
    internal var connectionTimeoutMS: Long = 20 * 1000
    private var downloadingTimeoutMS: Long = 20 * 1000
    private var extractingTimeoutMS: Long = 120 * 1000

    /**
     * Only the most recent load request is tracked here; the timeout and a cancelled confirmation
     * dialog both report against this name.
     */
    internal var currentModuleName : String = ""
    /**
     * Maps each module to its session id, set when startInstall succeeds and removed on install,
     * failure or cancel; the cancel call looks sessions up here.
     */
    internal var moduleSessions = mutableMapOf<String, Int>()
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * timeout callbacks run on that thread.
     */
    private var timeoutHandler = Handler()
    /**
     * Cancels the current module's session if one is recorded, then reports error code -6 through
     * onFailed's mapping.
     */
    private var timeoutRunnable = object : Runnable {
        override fun run()
        {
            log("timeout was triggered, so send fail")
            s3eAppBundleCancelLoadModule(currentModuleName)
            onFailed(currentModuleName, -6)
        }
    }

    companion object {
        /**
         * Assigned in onActivityCreate.
         */
        @JvmStatic
        lateinit var sInstance : s3eAppBundle
    }

    /**
     * The manager and its state listener are created only once, so repeated calls don't add a
     * second listener, but the activity listener is registered again on every call.
     */
    fun s3eAppBundleInit() {
        log("s3eAppBundleInit")

        if (!this::manager.isInitialized)
        {
            manager = SplitInstallManagerFactory.create(LoaderAPI.getActivity())
            manager.registerListener(listener)
        }

        ActivityListenerManager.activityListenerManager().registerListener(this)
    }

    fun s3eAppBundleLoadModule(moduleName: String)
    {
        log("s3eAppBundleLoadModule module: $moduleName")

        // An already installed module skips the request and goes straight to the completion
        // callback without creating a session.
        if (manager.getInstalledModules().contains(moduleName))
        {
            onInstalled(moduleName)
            return
        }

        val request = SplitInstallRequest
            .newBuilder()
            .addModule(moduleName)
            .build()

        log("Start loading module: $moduleName")
        currentModuleName = moduleName
        // The timer starts before the request is sent, so a request that never answers still times
        // out after connectionTimeoutMS.
        startTimer(connectionTimeoutMS)
        manager.startInstall(request)
            .addOnSuccessListener(object: OnSuccessListener<Int> {
                override fun onSuccess(sessionId: Int) {
                    moduleSessions[moduleName] = sessionId
                    log("addOnSuccessListener: " + moduleName)
                    restartTimer(connectionTimeoutMS)
                }
            })
            .addOnFailureListener(object: OnFailureListener {
                override fun onFailure(t: Exception) {
                    // The failure is cast to SplitInstallException so its Play Core error code can
                    // go through the same mapping as listener failures.
                    var errorCode = (t as SplitInstallException).errorCode
                    log("addOnFailureListener: $moduleName error code $errorCode")
                    onFailed(moduleName, errorCode)
                    stopTimer()
                }
            })
    }

    fun s3eAppBundleCancelLoadModule(moduleName: String)   {
        log("s3eAppBundleCancelLoadModule: $moduleName")

        val session = moduleSessions[moduleName]
        // A missing or zero session id means startInstall has not succeeded yet or the session
        // already ended, so there is nothing to cancel.
        if (session == null || session == 0)
        {
            log("s3eAppBundleLoadModule active session for module: $moduleName is not found")
            return
         }

        // The map entry is not removed here; removal happens when the listener later receives
        // CANCELED.
        manager.cancelInstall(session)
    }

    fun s3eAppBundleRemoveModule(moduleName: String)
    {
        log("s3eAppBundleRemoveModule: $moduleName")
        // Removal is deferred by Play Core, and no callback is sent to native code.
        manager.deferredUninstall(listOf(moduleName))
    }

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        log("onActivityCreate ")

        sInstance = this
        val context : Context = LoaderAPI.getActivity().getApplicationContext()
        // SplitCompat is installed on the application context so that code and assets from
        // installed modules are reachable; SDL receives the same context.
        SplitCompat.install(context)
        SDL.setContext(context)
    }

    override fun onActivityWillDestroy() {
        // The manager only exists once s3eAppBundleInit has run.
        if (this::manager.isInitialized) {
            manager.unregisterListener(listener)
        }
    }

    override fun onActivityPause() {}
    override fun onActivityResume() {}

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Only results for the confirmation dialog are claimed; every other request code returns
        // false.
        if (requestCode == CONFIRMATION_REQUEST_CODE)
        {
            log("handleActivityResult resultCode:$resultCode")

            if (resultCode == Activity.RESULT_CANCELED)
            {
                onUserConfirmationCanceled()
                return true
            }
            // The timer was stopped while the dialog was open, so it is restarted here. The method
            // still returns false when the user accepts.
            startTimer(downloadingTimeoutMS)
        }

        return false
    }

    private val listener = SplitInstallStateUpdatedListener { state ->

        log("listener new status: " + state.status())

        // Language-only sessions and sessions without module names are ignored. This means
        // moduleName() below always finds a name for the handlers called from here.
        if (!state.languages().isEmpty() || state.moduleNames().size == 0)
            return@SplitInstallStateUpdatedListener

        when (state.status()) {
            SplitInstallSessionStatus.UNKNOWN -> onUnknown(state)
            SplitInstallSessionStatus.CANCELED -> onCanceled(state)
            SplitInstallSessionStatus.DOWNLOADING -> onDownloading(state)
            // DOWNLOADED does nothing, so whatever timer the last DOWNLOADING update set keeps
            // running until INSTALLING stops it.
            SplitInstallSessionStatus.DOWNLOADED -> Unit
            SplitInstallSessionStatus.FAILED -> onFailed(moduleName(state), state.errorCode())
            SplitInstallSessionStatus.INSTALLED -> onInstalled(moduleName(state))
            SplitInstallSessionStatus.INSTALLING -> onInstalling(state)
            SplitInstallSessionStatus.PENDING -> onPending(state)
            SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> onRequiresUserConfirmation(state)
            SplitInstallSessionStatus.CANCELING -> onCanceling(state)
            else -> Unit
        }
    }

    /**
     * Logs the name of every asset at the root of the SDL context's asset manager.
     */
    @Throws(IOException::class)
    private fun showAssets(from : String) {
        log("show assets from $from")

        val context : Context = SDL.getContext()
        val assetList = context.getAssets().list("")
        var count = assetList.count()
        for (i in 0 until count)
        {
            log("asset: " + assetList[i])
        }
    }

    private fun startTimer(timeoutMS: Long) {
        log("startTimer for $timeoutMS ms")

        // postDelayed does not remove an earlier pending post, so starting twice without stopping
        // would schedule two timeouts.
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMS)
    }

    private fun stopTimer() {
        log("stopTimer")

        timeoutHandler.removeCallbacks(timeoutRunnable)
    }

    private fun restartTimer(timeoutMS: Long) {
        stopTimer()
        startTimer(timeoutMS)
    }

    private fun log(msg: String) {
        Log.i(LOG_TAG, msg)
    }

    /**
     * Reports the last module in the session; "empty" is returned only when the list is empty.
     */
    private fun moduleName(state: SplitInstallSessionState): String {
        if (state.moduleNames().size > 0) {
            return state.moduleNames()[state.moduleNames().size - 1]
        }
        return ("empty")
    }

    private fun onRequiresUserConfirmation(state: SplitInstallSessionState) {
        log("module " + moduleName(state) + " REQUIRES_USER_CONFIRMATION")
        // The timer is stopped while the dialog is shown because the user may take any amount of
        // time. The answer arrives in handleActivityResult.
        stopTimer()

        manager.startConfirmationDialogForResult(
            state,
            LoaderAPI.getActivity(), CONFIRMATION_REQUEST_CODE
        )
    }

    private fun onUserConfirmationCanceled() {
        // An activity result carries no session state, so the module name comes from the last load
        // request.
        val moduleName = currentModuleName
        log("user canceled loading module $moduleName")
        stopTimer()

        native_onResponseCallback(
            moduleName,
            APP_BUNDLE_RESPONSE_USER_CONFIRM_CANCELED,
            "user confirm canceled"
        )
    }

    private fun onDownloading(state: SplitInstallSessionState) {
        var moduleName = moduleName(state)

        // For example, 49,500,000 of 50,000,000 bytes gives 0.99, which is above 0.98, so the 120
        // s extracting timeout is chosen. When zero bytes have arrived, the first branch below is
        // taken, so a 0/0 NaN ratio is never compared.
        var progress = (1.0f * state.bytesDownloaded().toInt() / state.totalBytesToDownload().toInt())
        log("onDownloading " + moduleName + " " + (progress * 100) + "% (" + state.bytesDownloaded().toInt() + "/" + state.totalBytesToDownload().toInt() + ")")

        if (state.bytesDownloaded().toInt() == 0)
        {
            restartTimer(connectionTimeoutMS)
        }
        else if (progress > 0.98)
        {
            restartTimer(extractingTimeoutMS)
        }
        else {
            restartTimer(downloadingTimeoutMS)
        }

        native_onDownloadUpdate(moduleName, state.totalBytesToDownload().toInt(), state.bytesDownloaded().toInt())
    }

    private fun onInstalling(state: SplitInstallSessionState) {
        var moduleName = moduleName(state)
        log("onInstalling $moduleName")

        // Installation runs without a timeout; completion is reported later, when INSTALLED
        // arrives.
        stopTimer()
        native_onResponseCallback(moduleName, APP_BUNDLE_RESPONSE_INSTALLING, "installing")
    }

    private fun onCanceling(state: SplitInstallSessionState) {
        log("onCanceling " + moduleName(state))
        stopTimer()
    }

    private fun onCanceled(state: SplitInstallSessionState) {
        var moduleName = moduleName(state)
        log("onCanceled $moduleName")

        stopTimer()
        moduleSessions.remove(moduleName)
    }

    private fun onPending(state: SplitInstallSessionState) {
        log("onPending " + moduleName(state))
        // No timeout covers a pending session; the next DOWNLOADING update restarts the timer.
        stopTimer()
    }

    private fun onUnknown(state: SplitInstallSessionState) {
        log("onUnknown " + moduleName(state))
        stopTimer()
    }

    /**
     * Reached both from the already-installed shortcut in s3eAppBundleLoadModule and from the
     * INSTALLED status.
     */
    private fun onInstalled(moduleName: String) {
        log("onSuccessfulLoad $moduleName")
        stopTimer()

        moduleSessions.remove(moduleName)
        native_onDownloadCompleteCallback(moduleName)
    }

    private fun onFailed(moduleName: String, errorCode: Int) {
        // Every code is reported with response type 1 except insufficient storage and -100, which
        // map to type 3, and network error, which maps to type 2. The string sent is the code's
        // name, for example NETWORK_ERROR becomes type 2 with "NETWORK_ERROR".
        var errorType = APP_BUNDLE_RESPONSE_DOWNLOAD_ERROR_UNKNOWN
        val errorStr = when (errorCode) {
            SplitInstallErrorCode.ACTIVE_SESSIONS_LIMIT_EXCEEDED -> "ACTIVE_SESSIONS_LIMIT_EXCEEDED"
            SplitInstallErrorCode.MODULE_UNAVAILABLE -> "MODULE_UNAVAILABLE"
            SplitInstallErrorCode.INVALID_REQUEST -> "INVALID_REQUEST"
            SplitInstallErrorCode.SESSION_NOT_FOUND -> "SESSION_NOT_FOUND"
            SplitInstallErrorCode.API_NOT_AVAILABLE -> "API_NOT_AVAILABLE"
            SplitInstallErrorCode.ACCESS_DENIED -> "ACCESS_DENIED"
            SplitInstallErrorCode.INCOMPATIBLE_WITH_EXISTING_SESSION -> "INCOMPATIBLE_WITH_EXISTING_SESSION"
            SplitInstallErrorCode.SERVICE_DIED -> "SERVICE_DIED"
            SplitInstallErrorCode.INSUFFICIENT_STORAGE -> {
                errorType = APP_BUNDLE_RESPONSE_DOWNLOAD_ERROR_INSUFFICIENT_STORAGE
                "INSUFFICIENT_STORAGE"
            }
            SplitInstallErrorCode.SPLITCOMPAT_VERIFICATION_ERROR -> "SPLITCOMPAT_VERIFICATION_ERROR"
            SplitInstallErrorCode.SPLITCOMPAT_EMULATION_ERROR -> "SPLITCOMPAT_EMULATION_ERROR"
            SplitInstallErrorCode.SPLITCOMPAT_COPY_ERROR -> "SPLITCOMPAT_COPY_ERROR"
            SplitInstallErrorCode.NETWORK_ERROR  -> {
                errorType = APP_BUNDLE_RESPONSE_DOWNLOAD_ERROR_NETWORK_ERROR
                "NETWORK_ERROR"
            }
            // internal error code reported for insufficient storage
            -100 -> {
                errorType = APP_BUNDLE_RESPONSE_DOWNLOAD_ERROR_INSUFFICIENT_STORAGE
                "INTERNAL_ERROR_TO_INSUFFICIENT_STORAGE"
            }
            SplitInstallErrorCode.NO_ERROR -> "NO_ERROR"
            else -> "unknown"
        }

        log("onFailed $moduleName with error code: $errorCode($errorStr)")
        stopTimer()

        moduleSessions.remove(moduleName)
        native_onResponseCallback(moduleName, errorType, errorStr)
    }

    /**
     * These are JNI entry points into native code. All progress, completion and response reports
     * leave this class through these three methods.
     */
    external fun native_onDownloadCompleteCallback(moduleName: String)
    external fun native_onDownloadUpdate(moduleName: String, totalBytesToDownload: Int, bytesDownloaded: Int)
    external fun native_onResponseCallback(moduleName: String, respCode: Int, respCodeStr: String)
}
