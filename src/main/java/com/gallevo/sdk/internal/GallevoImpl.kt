/*
 * Provides the SDK's static entry points on top of an abstract engine that concrete subclasses
 * implement. Most public calls either check the shared preference store and act at once, or wrap
 * the work in an OperationTask that enqueueTask posts to ZdHandlers.workerHandler, with the
 * outcome delivered through a handler created on the calling thread. Setup is the central path.
 * performSetup validates input, resolves an authentication response and derives a hashed driver
 * id. It then stores the configuration and sets the internal setup flag, which lets getInstance
 * build the singleton. Only as its last step does it set the external flag that isConfigured and
 * isSetUp rely on.
 */
package com.gallevo.sdk.internal

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Message
import android.provider.Settings
import android.support.annotation.AnyThread
import android.support.annotation.VisibleForTesting
import android.util.Base64
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.gallevo.sdk.ActiveDriveInfo
import com.gallevo.sdk.Gallevo
import com.gallevo.sdk.GallevoAccidentConfidence
import com.gallevo.sdk.GallevoBroadcastReceiver
import com.gallevo.sdk.GallevoConfiguration
import com.gallevo.sdk.GallevoDriveDetectionMode
import com.gallevo.sdk.GallevoDriverAttributes
import com.gallevo.sdk.GallevoErrorCode
import com.gallevo.sdk.GallevoEventType
import com.gallevo.sdk.GallevoNotificationContainer
import com.gallevo.sdk.GallevoNotificationProvider
import com.gallevo.sdk.GallevoOperationCallback
import com.gallevo.sdk.GallevoOperationResult
import com.gallevo.sdk.GallevoSettingsCallback
import com.gallevo.sdk.GallevoState
import com.gallevo.sdk.GallevoStateCallback
import com.gallevo.sdk.data.InsurancePeriodEvent
import com.gallevo.sdk.data.feedback.EventFeedback
import com.gallevo.sdk.data.feedback.TripFeedback
import com.gallevo.sdk.feedback.GallevoFeedback.DriveCategory
import com.gallevo.sdk.receiver.SetupReceiver
import com.gallevo.sdk.services.TripService
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Abstract contract for the running engine; getInstance picks TestingGallevoSdk or ProdGallevoImpl
 * as the concrete object, and the companion object holds the static API and the singleton
 * reference.
 */
abstract class GallevoImpl {

    /**
     * Reports failure through the returned GallevoOperationResult rather than by throwing, like
     * the other result-returning members.
     */
    abstract fun setAccidentConfidence(context: Context,
                                       gallevoAccidentConfidence: GallevoAccidentConfidence): GallevoOperationResult

    /**
     * stopInsurancePeriod forces AUTO_OFF through this, startInsurancePeriod may switch to
     * AUTO_ON, and performSetup calls it when a repeated setup changes only the mode; a failed
     * result stops each of those callers.
     */
    abstract fun setDriveMode(context: Context, mode: GallevoDriveDetectionMode): GallevoOperationResult

    abstract fun startTripManager(eventType: Int, tripState: DriveState?, serverFilePath: String?,
                                  insuranceState: ActivityChange)

    abstract fun startTripServiceAndWait(context: Context, notificationId: Int)

    @VisibleForTesting
    abstract fun setDriverAttributes(driverAttributes: GallevoDriverAttributes)

    abstract fun setDriveInfoHolder(driveInfoHolder: DriveInfoHolder)

    /**
     * Called once by performSetup, right after the configuration is stored and the internal flag
     * is set; serviceId is the parsed key's applicationId, or null in mock-drive mode, where no
     * key is parsed and androidId stays empty.
     */
    abstract fun onSetup(serviceId: String?, configuration: GallevoConfiguration?,
                         androidId: String?, sensorAvailability: SensorAvailability)

    abstract fun submitEventFeedback(feedback: EventFeedback): GallevoOperationResult

    abstract fun submitTripFeedback(feedback: TripFeedback): GallevoOperationResult

    abstract fun startManualDrive(context: Context, sessionId: String): GallevoOperationResult

    @AnyThread
    abstract fun getScheduler(): CoroutineConfig

    abstract fun getSharedPreferences(): SharedPreferenceStore

    /**
     * Mirrors a session id that startSession or stopSession has already persisted in preferences,
     * so the live instance sees it too; null clears it.
     */
    abstract fun setSessionId(sessionId: String?)

    abstract fun getOtherDriverIds(driverId: String?): List<String>

    abstract fun startDriveMonitoring()

    abstract fun startHighPowerReadyForDrive()

    /**
     * @return active drive information for the current drive.
     */
    @AnyThread
    abstract fun getActiveDriveInfo(): ActiveDriveInfo?
    abstract fun getDriveInfoHolder(): DriveInfoHolder?

    abstract fun getDataStore(): DataStore

    abstract fun getContext(): Context?

    abstract fun getInternalDataLogger(): TripInternalDataLogger

    abstract fun getSettingsMonitor(): SettingsMonitor
    abstract fun getDriveDetector(): NoPowerLocationUpdateManager

    abstract fun getTripManager(): TripManager
    abstract fun getUserActivityManager(): UserActivityManager
    abstract fun getSettingsManager(): SettingsManager
    /**
     * Run after onSetup on a fresh setup, and after a repeated identical setup whose optional mode
     * switch succeeded.
     */
    abstract fun startServices()
    abstract fun startGallevoService()
    abstract fun startNoPowerLocationDetection()
    /**
     * stopInsurancePeriod calls this only when the state reports a drive in progress and
     * preferences hold a trackingId.
     */
    abstract fun stopManualDrive(context: Context): GallevoOperationResult
    /**
     * Used to drop the old instance when setup arrives with a different configuration, and to
     * clean up after a failed setup once an instance exists; its result is ignored in both places.
     */
    abstract fun teardownInstance(context: Context): GallevoOperationResult
    /**
     * Final step of stopInsurancePeriod; its result becomes that call's result.
     */
    abstract fun stopAndSaveInsurancePeriod(): GallevoOperationResult
    abstract fun releaseResources()
    /**
     * A unit of work that enqueueTask runs on the worker thread; execute produces the result,
     * which may be null, and mCallback is a plain field so Java code can reach it directly.
     */
    abstract class OperationTask @JvmOverloads constructor(@JvmField var mCallback: GallevoOperationCallback?,
                                                          task: GallevoOperationTask? = null) {
        abstract fun execute(): GallevoOperationResult?
    }

    /**
     * Mutable holder that lets each early break in performSetup's do/while(false) block record its
     * result before the shared cleanup that follows the block.
     */
    internal class SetupResult(var result: GallevoOperationResult)

    companion object {

        private const val LOG_TAG = "GallevoImpl"

        @JvmField
        val setupLock = Any()

        @JvmField
        val stateLock = Any()

        @JvmField
        val sessionLock = Any()

        @JvmField
        val instanceLock = Any()

        /**
         * The SDK implementation (singleton).
         */
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var sInstance: GallevoImpl? = null

        /**
         * Is SDK set up. Thread safe to query from any thread.
         *
         * @param context Context of the app using this api.
         * @return true if SDK is set up, false otherwise.
         */
        @JvmStatic
        @AnyThread
        fun isSetUp(context: Context): Boolean {
            // In mock-drive mode the answer comes from TestingGallevoSdk. Otherwise two things are
            // required: the store must pass isConfigured, and a broadcast PendingIntent for
            // SetupReceiver with request code 0 must already exist.
            return if (MetaDataFlags.isMockDriveEnabled(context)) {
                TestingGallevoSdk.isSDKSetup(context)
            } else {
                isConfigured(context) &&
                        context.applicationContext.let {
                            // FLAG_NO_CREATE makes getBroadcast return null instead of creating an
                            // intent, so this only detects one created elsewhere and not yet
                            // cancelled; the match depends on the component and the request code,
                            // not on extras.
                            PendingIntent.getBroadcast(it, 0, Intent(it, SetupReceiver::class.java),
                                    PendingIntent.FLAG_NO_CREATE)
                        } != null
            }
        }

        @JvmStatic
        @AnyThread
        fun sendDebugReport(context: Context): GallevoOperationResult {
            SdkLogger.logDebug(LOG_TAG, "sendDebugReport", "GallevoImpl: sendDebugReport")
            // The timestamp is taken before the setup check, so it records when the request was
            // made, but it is stored only if the check passes.
            val debugTimeStamp = TimeProvider.getTimestamp()

            val preferences = getPreferences(context)
            if (!isSetUp(context) || preferences == null) {
                return GallevoOperationResult.createError(
                        GallevoErrorCode.SDK_NOT_SETUP,
                        "Cannot call send debug report before setup.")
            }

            // Persisting the timestamp comes first, and SchedulerRefreshTask is then posted to the
            // worker; success here means only that the work was queued.
            preferences.setDebugTimestamp(debugTimeStamp)
            ZdHandlers.post(context, SchedulerRefreshTask(context))
            return GallevoOperationResult.createSuccess()
        }

        @JvmStatic
        fun stopInsurancePeriod(context: Context): GallevoOperationResult {
            // getInstance returns null while the store is not set up internally, and this is the
            // not-set-up case here.
            val instance = getInstance(context)
            if (instance == null) {
                val setupError = GallevoOperationResult.createError(
                        GallevoErrorCode.SDK_NOT_SETUP,
                        "Cannot call stopInsurancePeriod before setup.")
                SdkUtils.logResultForUser(setupError)
                return setupError
            }

            // Detection is switched to AUTO_OFF first; if that fails, the caller gets the same
            // SDK_NOT_SETUP result as when no instance exists, not the mode call's own error.
            val driveModeResult = instance.setDriveMode(context, GallevoDriveDetectionMode.AUTO_OFF)
            if (!driveModeResult.isSuccess) {
                val setupError = GallevoOperationResult.createError(
                        GallevoErrorCode.SDK_NOT_SETUP,
                        "Cannot call stopInsurancePeriod before setup.")
                SdkUtils.logResultForUser(setupError)
                return setupError
            }

            val preferences = getPreferences(context)
            val state = getState(context)
            // A manual drive is stopped only when getState sees an active drive and a trackingId
            // exists; getState returns null before setup, which also skips this step.
            if (state != null && state.isDriveInProgress && preferences.trackingId != null) {
                val operationResult = instance.stopManualDrive(context)
                if (!operationResult.isSuccess) {
                    return operationResult
                }
            }
            return instance.stopAndSaveInsurancePeriod()
        }

        /**************************************************************************************************
         * Setup and teardown
         */

        @JvmStatic
        @AnyThread
        fun setup(context: Context,
                  gallevoConfiguration: GallevoConfiguration,
                  gallevoCallbackReceiver: Class<out GallevoBroadcastReceiver?>?,
                  gallevoNotificationProvider: Class<out GallevoNotificationProvider?>?,
                  resultCallback: GallevoOperationCallback?) {
            // Returns at once; the work runs on the worker handler, and the outcome reaches
            // resultCallback through the OperationResultPoster that enqueueTask builds.
            enqueueTask(
                    GallevoOperationTask(resultCallback, context, gallevoConfiguration,
                            gallevoCallbackReceiver, gallevoNotificationProvider))
        }

        @JvmStatic
        @AnyThread
        fun teardown(context: Context, callback: GallevoOperationCallback?) {
            // teardown, flushData and resetData each enqueue a different task (StopTask,
            // TeardownOperation, WipeOutOperation) and return immediately; only resetData requires
            // a non-null callback.
            enqueueTask(StopTask(callback, context))
        }

        @JvmStatic
        @AnyThread
        fun flushData(context: Context, callback: GallevoOperationCallback?) {
            enqueueTask(TeardownOperation(callback, context))
        }

        @JvmStatic
        @AnyThread
        fun resetData(context: Context, callback: GallevoOperationCallback) {
            enqueueTask(WipeOutOperation(callback, context))
        }

        @JvmStatic
        fun getGallevoSettings(context: Context, settingsCallback: GallevoSettingsCallback) {
            // The callback is wrapped in MainThreadSettingsCallback, and the task goes through
            // ZdHandlers.post rather than enqueueTask, so no OperationResultPoster is involved.
            val mainThreadSettingsCallback = MainThreadSettingsCallback(settingsCallback)
            val task = SdkSetupTask(context, mainThreadSettingsCallback)
            ZdHandlers.post(context, task)
        }

        /**************************************************************************************************
         * Session support
         */

        @JvmStatic
        @AnyThread
        fun startSession(context: Context, sessionId: String?): GallevoOperationResult {
            // Checks run in this order: setup state, then null or empty id, then disallowed
            // characters, then length handling; each failure is logged for the user and returned.
            val preferences = getPreferences(context)
            if (!isSetUp(context) || preferences == null) {
                val setupError = GallevoOperationResult.createError(
                        GallevoErrorCode.SDK_NOT_SETUP, "Cannot call startSession before setup.")
                SdkUtils.logResultForUser(setupError)
                return setupError
            }

            if (sessionId == null || "" == sessionId) {
                val result = GallevoOperationResult.createError(GallevoErrorCode.INVALID_SESSION_ID,
                        "Session id cannot be null or empty.")
                SdkUtils.logResultForUser(result)
                return result
            }

            if (!SdkUtils.isValidInputParameter(sessionId)) {
                val setupError = GallevoOperationResult.createError(
                        GallevoErrorCode.INVALID_SESSION_ID, "Not a valid session id. Please look at " +
                        "Gallevo.isValidInputParameter(String) for list of disallowed characters in " +
                        "session id.")
                SdkUtils.logResultForUser(setupError)
                return setupError
            }

            // Long ids are cut rather than rejected: a 70-character id keeps its first 64
            // characters, while a 10-character id is kept whole.
            val finalSessionId = sessionId.substring(0, Math.min(sessionId.length, 64))
            SdkLogger.logDebug(LOG_TAG, "startSession", "Starting session with id : $finalSessionId")
            preferences.setSessionId(finalSessionId)
            val instance = getInstance(context)
            // getInstance can create the instance here as a side effect, since the internal flag
            // is already set once isSetUp passes.
            instance?.setSessionId(finalSessionId)
            return GallevoOperationResult.createSuccess()
        }

        @JvmStatic
        @AnyThread
        fun stopSession(context: Context): GallevoOperationResult {
            val preferences = getPreferences(context)
            if (!isSetUp(context) || preferences == null) {
                val setupError = GallevoOperationResult.createError(
                        GallevoErrorCode.SDK_NOT_SETUP, "Cannot call stopSession before setup.")
                SdkUtils.logResultForUser(setupError)
                return setupError
            }

            SdkLogger.logDebug(LOG_TAG, "stopSession", "Stopping session")
            // Clears both the persisted session id and the live instance's copy; there is no check
            // that a session was active.
            preferences.setSessionId(null)
            val instance = getInstance(context)
            instance?.setSessionId(null)
            return GallevoOperationResult.createSuccess()
        }

        @JvmStatic
        fun uploadAllGallevoData(context: Context, configuration: GallevoConfiguration?,
                                  notificationContainer: GallevoNotificationContainer?,
                                  callback: GallevoOperationCallback) {
            // Validation failures are delivered synchronously through the callback on the calling
            // thread, before any uploader is created.
            if (configuration == null) {
                callback.onCompletion(GallevoOperationResult.createError(
                        GallevoErrorCode.GALLEVO_CONFIGURATION_ERROR,
                        "Cannot perform this operation as GallevoConfiguration is null"))
                return
            }

            if (notificationContainer == null) {
                callback.onCompletion(GallevoOperationResult.createError(
                        GallevoErrorCode.GALLEVO_DEBUG_UPLOAD_ERROR,
                        "Cannot upload GallevoData on device as GallevoNotificationContainer is null."))
                return
            }
            // FileUploader gets the application context plus driverId and sdkKey taken straight
            // from the configuration, not the hashed id that setup stores.
            val fileUploader = FileUploader(context.applicationContext, configuration.driverId,
                    configuration.sdkKey, notificationContainer, callback)
            fileUploader.execute()
        }

        /**************************************************************************************************
         * SDK access
         */

        /**
         * Gets the one and only instance of the SDK implementation.
         *
         * @param context The context.
         * @return The instance or null if it wasn't configured.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): GallevoImpl? {
            // isSdkSetupInternally is the only switch. When it is true, the instance is created
            // lazily, once. When it is false, the reference is dropped so that callers see null.
            // @Synchronized stops two threads from building two instances at the same time.
            val isSdkSetup = getPreferences(context).isSdkSetupInternally
            if (isSdkSetup) {
                if (sInstance == null) {
                    // In mock-drive mode the instance is TestingGallevoSdk, and ProdGallevoImpl is
                    // never built.
                    sInstance = if (MetaDataFlags.isMockDriveEnabled(context)) {
                        TestingGallevoSdk(context)
                    } else {
                        ProdGallevoImpl.createInstance(context)
                    }
                }
            } else {
                // Clearing the reference means a later setup builds a new object instead of
                // reusing the previous one.
                sInstance = null
            }
            return sInstance
        }

        /**
         * Get the shared state store. Thread safe to query from any thread.
         */
        @JvmStatic
        @AnyThread
        fun getPreferences(context: Context): SharedPreferenceStore {
            return SharedPreferenceStore.getInstance(context)
        }

        /**************************************************************************************************
         * Getters
         */

        @JvmStatic
        @AnyThread
        fun getState(context: Context): GallevoState? {
            // Returns null before setup, or when no configuration is stored.
            if (!isSetUp(context)) return null
            val state = GallevoState()
            val preferences = getPreferences(context)
            val gallevoConfiguration = preferences.configuration
            if (gallevoConfiguration == null) return null else state.gallevoConfiguration = gallevoConfiguration
            val activityStore = getPreferences(context)
            if (activityStore == null) return null
            // Foreground status is read from TripService's static flag, not from the instance.
            state.isForegroundService = TripService.isForegroundStarted
            // Reads sInstance directly instead of calling getInstance, so a state query never
            // creates an instance; isDriveInProgress is false when none exists.
            val currentInstance = sInstance
            state.isDriveInProgress =
                    currentInstance != null && currentInstance.getActiveDriveInfo() != null
            return state
        }

        @JvmStatic
        fun refreshState(context: Context) {
            // Posts StartupRunnable to the worker and returns immediately.
            ZdHandlers.post(context, StartupRunnable(context))
        }

        /**
         * Is SDK configured.
         *
         * @return true If SDK is configured, false otherwise.
         */
        @JvmStatic
        @AnyThread
        fun isConfigured(context: Context): Boolean {
            val preferences = getPreferences(context)
            // All four conditions must hold. The external flag is set only as the last step of a
            // successful performSetup, so a setup that stopped partway reads as not configured.
            return preferences.isSdkSetupExternally && SdkUtils.isStoreConsistent(preferences) &&
                    preferences.isValidFor(context) && preferences.isStoreReady()
        }

        @JvmStatic
        fun performSetup(context: Context,
                         gallevoConfiguration: GallevoConfiguration?,
                         gallevoCallbackReceiver: Class<out GallevoBroadcastReceiver?>?,
                         gallevoNotificationProvider: Class<out GallevoNotificationProvider?>?): GallevoOperationResult? {
            // Try to do setup.
            SdkUtils.checkHandlerThread()
            // These two checks return directly and bypass the failure cleanup after the block,
            // since nothing has been written or created yet.
            if (!AndroidCompat.isAtLeastLollipop()) {
                val operationResult = GallevoOperationResult.createError(
                        GallevoErrorCode.ANDROID_VERSION_NOT_SUPPORTED,
                        SdkMessages.UNSUPPORTED_ANDROID_VERSION)
                SdkUtils.logResultForUser(operationResult)
                return operationResult
            }
            // A notification provider is required only when the foreground metadata flag is on.
            if (gallevoNotificationProvider == null &&
                    MetaDataFlags.isForegroundEnabled(context)) {
                val operationResult = GallevoOperationResult.createError(
                        GallevoErrorCode.NOTIFICATION_PROVIDER_ERROR,
                        "Notification Provider is required for Acme SDK setup")
                SdkUtils.logResultForUser(operationResult)
                return operationResult
            }
            // Starts as success; each break below replaces it with the reason for stopping.
            val setupResult = SetupResult(GallevoOperationResult.createSuccess())
            SdkLogger.logDebug(
                    LOG_TAG,
                    "setup",
                    "Setup running on thread %s",
                    Thread.currentThread().name)
            // The do/while(false) loop runs its body once and acts as a block that can be left
            // early: each break jumps to the cleanup after it, with setupResult already holding
            // the outcome.
            do {
                // SERVICE_VERSION_UPDATE_REQUIRED maps to the update-required error, and any other
                // code besides SUCCESS maps to the unavailable error.
                if (GoogleApiAvailability.getInstance()
                                .isGooglePlayServicesAvailable(context) !=
                        ConnectionResult.SUCCESS) {
                    val errorOp: GallevoOperationResult?
                    if (GoogleApiAvailability.getInstance()
                                    .isGooglePlayServicesAvailable(context) ==
                            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                        errorOp = GallevoOperationResult.createError(
                                GallevoErrorCode.GOOGLE_PLAY_SERVICES_UPDATE_REQUIRED,
                                "Cannot setup acme SDK as Google Play Services version " +
                                        "installed on device needs to be updated.")
                    } else {
                        errorOp = GallevoOperationResult.createError(
                                GallevoErrorCode.GOOGLE_PLAY_SERVICES_UNAVAILABLE,
                                "Cannot setup Acme SDK as Google Play services is not " +
                                        "available on this device.")
                    }
                    SdkUtils.logResultForUser(errorOp)
                    setupResult.result = errorOp
                    break
                }
                var validationOp: GallevoOperationResult
                if (gallevoConfiguration == null) {
                    validationOp = GallevoOperationResult.createError(
                            GallevoErrorCode.GALLEVO_CONFIGURATION_ERROR,
                            "Cannot perform this operation as GallevoConfiguration is null")
                    SdkUtils.logResultForUser(validationOp)
                    setupResult.result = validationOp
                    break
                }
                // Rules are applied in order: the driverId must be non-empty, then use only
                // allowed characters, then be at most 64 characters, and then the sdkKey must be
                // non-empty. For example, a valid 65-character id gives INVALID_DRIVER_ID, while a
                // valid 64-character id with an empty key gives INVALID_SDK_KEY.
                if (gallevoConfiguration.driverId != null && "" != gallevoConfiguration.driverId) {
                    if (SdkUtils.isValidInputParameter(gallevoConfiguration.driverId)) {
                        if (gallevoConfiguration.driverId.length > 64) {
                            validationOp = GallevoOperationResult.createError(
                                    GallevoErrorCode.INVALID_DRIVER_ID,
                                    "driverId cannot be longer than 64 characters.")
                        } else if (gallevoConfiguration.sdkKey == null || "" == gallevoConfiguration.sdkKey) {
                            validationOp = GallevoOperationResult.createError(
                                    GallevoErrorCode.INVALID_SDK_KEY,
                                    "Not a valid sdk key, cannot continue." +
                                            " To get your key, please sign up at " +
                                            "https://developers.acme.example.. " +
                                            " If you have already signed up, ensure that you are" +
                                            " using the SDK key from your account and not the" +
                                            " Analytics API key for SDK setup.")
                        } else {
                            validationOp = GallevoOperationResult.createSuccess()
                        }
                    } else {
                        validationOp = GallevoOperationResult.createError(
                                GallevoErrorCode.INVALID_DRIVER_ID,
                                "Not a valid driver Id, cannot continue. " +
                                        "Please look at Gallevo.isValidInputParameter(String) for " +
                                        "list of disallowed characters in driverId")
                    }
                } else {
                    validationOp = GallevoOperationResult.createError(
                            GallevoErrorCode.INVALID_DRIVER_ID,
                            "Invalid value supplied for driver id. It should be a non null, " +
                                    "non empty string which uniquely identifies this driver for this" +
                                    " application")
                }
                if (!validationOp.isSuccess) {
                    SdkUtils.logResultForUser(validationOp)
                    setupResult.result = validationOp
                    break
                }
                val preferences = getPreferences(context)
                val currentConfiguration = preferences.configuration
                // Repeated-setup path: it needs a completed earlier setup and an equivalent
                // configuration, and it makes no network call and does not recompute the id.
                if (isConfigured(context) && currentConfiguration != null &&
                        SdkUtils.isSameConfiguration(currentConfiguration, gallevoConfiguration)) {
                    SdkLogger.logInfo(
                            LOG_TAG,
                            "setupInBackgroundThread",
                            "Acme is already setup for this driver Id.")
                    // The receiver and notification provider classes are overwritten even here, so
                    // changing only them does not require a different configuration.
                    preferences.setAppIntentServiceClass(gallevoCallbackReceiver)
                    preferences.setNotificationProviderClass(gallevoNotificationProvider)
                    val instance = getInstance(context)
                    var gallevoSdkSetupResult: GallevoOperationResult? = null
                    // Drive modes are compared by identity; setDriveMode runs only when they
                    // differ, and its result decides whether the remaining steps run.
                    var returnResult = gallevoConfiguration.gallevoDriveDetectionMode ===
                            currentConfiguration.gallevoDriveDetectionMode
                    if (!returnResult) {
                        val tempOperation = sInstance!!.setDriveMode(
                                context, gallevoConfiguration.gallevoDriveDetectionMode)
                        gallevoSdkSetupResult = tempOperation
                        returnResult = tempOperation.isSuccess
                    }
                    if (returnResult) {
                        // Driver attributes are pushed to the instance only when they differ, and
                        // only after the mode step succeeded.
                        if (!gallevoConfiguration.driverAttributes.equals(
                                        currentConfiguration.driverAttributes)) {
                            sInstance!!.setDriverAttributes(gallevoConfiguration.driverAttributes)
                        }
                        if (gallevoSdkSetupResult == null) {
                            gallevoSdkSetupResult = GallevoOperationResult.createSuccess()
                        }
                    }
                    // Services start only on success; a failed mode switch keeps its error, and
                    // the cleanup after the block then tears the instance down.
                    if (gallevoSdkSetupResult != null && gallevoSdkSetupResult.isSuccess) {
                        instance!!.startServices()
                    }
                    setupResult.result = gallevoSdkSetupResult
                            ?: GallevoOperationResult.createSuccess()
                    break
                }
                // The old instance is torn down, or buffers are flushed if there is none, before
                // the new setup below; stored preferences are not cleared here but overwritten
                // later.
                if (isConfigured(context) && currentConfiguration != null &&
                        !gallevoConfiguration.equals(currentConfiguration)) {
                    SdkLogger.logInfo(LOG_TAG, "setupInBackgroundThread", "Acme is setup " +
                            "already with a different configuration. Tearing it down and re-initializing")
                    val oldInstance = getInstance(context)
                    if (oldInstance == null) {
                        SdkUtils.flushAllBuffers()
                    } else {
                        SdkLogger.logDebug(
                                LOG_TAG, "setupInBackgroundThread", "Setup called with a " +
                                "different configuration")
                        oldInstance.teardownInstance(context)
                    }
                }
                // Now actually do the setup
                var androidId: String? = ""
                // In mock-drive mode sdkKeyObj stays null and androidId stays empty, and the
                // authentication and id steps are skipped.
                var sdkKeyObj: SdkKey? = null
                if (!MetaDataFlags.isMockDriveEnabled(context)) {
                    androidId = Settings.Secure.getString(
                            context.contentResolver, Settings.Secure.ANDROID_ID)
                    // Only a 200 status continues. A null response, 401 or 403 gives
                    // INVALID_SDK_KEY; any other status, such as 500, gives NETWORK_NOT_AVAILABLE.
                    val authResponse = GallevoAuthenticateResponse
                            .resolveResponse(context, preferences, gallevoConfiguration, androidId)
                    if (authResponse == null) {
                        val errorOperation = GallevoOperationResult
                                .createError(GallevoErrorCode.INVALID_SDK_KEY, "Not a valid sdk" +
                                        " key, cannot continue. To get your key, please sign up at https://developers.acme.example..  If you have already signed up, ensure that you are using the SDK key from your account and not the Analytics API key for SDK setup.")
                        SdkUtils.logResultForUser(errorOperation)
                        setupResult.result = errorOperation
                        break
                    } else if (authResponse.statusCode == 401 || authResponse.statusCode == 403) {
                        val errorOperation = GallevoOperationResult
                                .createError(GallevoErrorCode.INVALID_SDK_KEY, "Not a valid sdk" +
                                        " key, cannot continue. To get your key, please sign up at https://developers.acme.example..  If you have already signed up, ensure that you are using the SDK key from your account and not the Analytics API key for SDK setup.")
                        SdkUtils.logResultForUser(errorOperation)
                        setupResult.result = errorOperation
                        break
                    } else if (authResponse.statusCode != 200) {
                        val errorOperation = GallevoOperationResult
                                .createError(GallevoErrorCode.NETWORK_NOT_AVAILABLE,
                                        "Cannot" +
                                                " setup on device as network connectivity is unavailable or is flaky." +
                                                " Acme setup requires network connectivity. Try again after " +
                                                "connecting the device to a reliable network." +
                                                " Contact support@acme.example if problem persists.")
                        SdkUtils.logResultForUser(errorOperation)
                        setupResult.result = errorOperation
                        break
                    }
                    // The parsed config must have all five sections and a parseable sdkKey;
                    // otherwise the result is GALLEVO_SDK_ERROR, and unlike the other failures
                    // here it is not passed to logResultForUser.
                    val sdkConfig = SdkUtils
                            .parseSdkConfig(authResponse.sdkConfigBytes)
                    if (null == sdkConfig ||
                            null == sdkConfig.eventDetection ||
                            null == sdkConfig.misc ||
                            null == sdkConfig.tripDetection ||
                            null == sdkConfig.upload ||
                            null == sdkConfig.sdkKey ||
                            null == SdkUtils
                                    .parse(sdkConfig.sdkKey)) {
                        setupResult.result = GallevoOperationResult.createError(
                                GallevoErrorCode.GALLEVO_SDK_ERROR,
                                "Unable to parse binary network response. Please contact " +
                                        "support@acme.example if issue persists.")
                        break
                    }
                    sdkKeyObj = SdkUtils.parse(sdkConfig.sdkKey)
                    if (sdkKeyObj == null) {
                        val setupError = GallevoOperationResult.createError(
                                GallevoErrorCode.INVALID_SDK_KEY,
                                "Unable to parse SDK key. Please " +
                                        "contact support@acme.example if issue persists.")
                        SdkUtils.logResultForUser(setupError)
                        setupResult.result = setupError
                        break
                    }
                    val pkg = context.packageName
                    // The key's applicationId feeds the driver-id digest and is also passed to
                    // onSetup.
                    val serviceId = sdkKeyObj!!.applicationId
                    val configuredDriverId = gallevoConfiguration.driverId
                    // Driver id is a truncated SHA1 of application id, driver id, android id and package.
                    var driverId: String?
                    try {
                        // The digest takes its inputs in a fixed order (serviceId, configured
                        // driverId, androidId, package name); changing the order or any input
                        // changes the resulting id.
                        val digest = MessageDigest.getInstance("SHA1")
                        digest.update(serviceId!!.toByteArray(StandardCharsets.UTF_8))
                        digest.update(configuredDriverId!!.toByteArray(StandardCharsets.UTF_8))
                        digest.update(androidId!!.toByteArray(StandardCharsets.UTF_8))
                        digest.update(pkg.toByteArray(StandardCharsets.UTF_8))
                        // Only the first 9 of SHA-1's 20 bytes are encoded; 9 bytes give 12
                        // URL-safe Base64 characters with no padding or line break, so the same
                        // inputs always yield the same 12-character id.
                        driverId = Base64.encodeToString(digest.digest(), 0, 9,
                                Base64.NO_WRAP or Base64.URL_SAFE).replace("=", "-")
                    } catch (e: NoSuchAlgorithmException) {
                        SdkLogger.logDebug("PublicAPIUtility", "computeDriverId",
                                Gallevo::class.java.name + ":Invalid algorithm for computing digest", e)
                        driverId = null
                    }
                    // If the id cannot be computed, setup fails with GALLEVO_SDK_ERROR, and the
                    // message includes the configured driverId.
                    if (driverId == null || "" == driverId) {
                        val setupError = GallevoOperationResult.createError(
                                GallevoErrorCode.GALLEVO_SDK_ERROR,
                                "Driver Id could not be computed. Driver id: ${gallevoConfiguration.driverId}")
                        SdkUtils.logResultForUser(setupError)
                        setupResult.result = setupError
                        break
                    }
                    SdkLogger.logDebug(
                            LOG_TAG, "setupInBackgroundThread",
                            "Created new id : $driverId")
                    // The hashed id and the authentication response are stored only outside
                    // mock-drive mode.
                    preferences.setDriverId(driverId)
                    preferences.setAuthenticationResponse(authResponse)
                }
                // These writes happen in both modes, and the configuration is stored before the
                // internal flag is set.
                preferences.setAppIntentServiceClass(gallevoCallbackReceiver)
                preferences.setNotificationProviderClass(gallevoNotificationProvider)
                preferences.setConfiguration(gallevoConfiguration)
                // Only a diagnostic: an existing instance at this point is logged, not discarded.
                if (sInstance != null && !preferences.isSdkSetupInternally) {
                    SdkLogger.logDebug(
                            LOG_TAG,
                            "setupInBackgroundThread",
                            "Acme instance is not null even though this is a new setup call")
                }
                // This must come before getInstance, which returns null while the flag is false,
                // so instance!! would then throw.
                preferences.setSdkSetupInternally(true)
                val instance = getInstance(context)
                instance!!.onSetup(
                        if (sdkKeyObj == null) null else sdkKeyObj!!.applicationId,
                        gallevoConfiguration, androidId,
                        SensorAvailability.create(context))
                instance.startServices()
                // The external flag is set only after onSetup and startServices return, so
                // isConfigured and isSetUp stay false if either of them throws.
                preferences.setSdkSetupExternally(true)
                SdkLogger.logInfo(LOG_TAG, "setupInBackgroundThread", "Acme is setup.")
                setupResult.result = GallevoOperationResult.createSuccess()
            } while (false)
            // Failure cleanup: an instance exists only if the internal flag is set, here or by an
            // earlier setup; it logs detail for the error code and is torn down, and otherwise
            // buffers are flushed.
            if (!setupResult.result!!.isSuccess) {
                // Cleanup any state we were working with.
                val instance = getInstance(context)
                if (instance != null) {
                    when (setupResult.result!!.getErrorCode()) {
                        GallevoErrorCode.INVALID_DRIVER_ID -> SdkLogger.logDebug(
                                LOG_TAG, "setup",
                                "Passed userId: " + gallevoConfiguration?.driverId)
                        GallevoErrorCode.INVALID_SDK_KEY -> SdkLogger.logDebug(
                                LOG_TAG, "setup",
                                "Passed sdkKey: " + (if (gallevoConfiguration?.sdkKey == null) "null" else "<redacted>"))
                        GallevoErrorCode.NOTIFICATION_PROVIDER_ERROR -> SdkLogger.logDebug(
                                LOG_TAG, "setup", "NotificationProvider: " + (gallevoNotificationProvider?.name
                                ?: "null"))
                        else -> SdkLogger.logDebug(
                                LOG_TAG, "setup",
                                "Setup task failed with error code: ${setupResult.result!!.getErrorCode()}")
                    }
                    SdkLogger.logDebug(LOG_TAG, "setup",
                            "Setup failed: ${setupResult.result!!.getErrorMessage()}")
                    instance.teardownInstance(context)
                } else {
                    SdkUtils.flushAllBuffers()
                }
            } else {
                // On success, two local broadcasts are sent through SdkLocalBroadcastManager, and
                // then ServiceStartTask is posted to the worker.
                val manager = SdkLocalBroadcastManager.getInstance(context)
                manager.sendBroadcast(Intent("com.gallevo.sdk.LOCATION_SETTINGS"))
                manager.sendBroadcast(Intent("com.gallevo.sdk.LOCATION_PERMISSION"))
                ZdHandlers.post(context, ServiceStartTask(context))
            }
            return setupResult.result
        }

        @JvmStatic
        @AnyThread
        fun submitDriveCategory(context: Context, driveId: String, category: DriveCategory) {
            // Enqueued with a null callback, so the caller gets no result.
            enqueueTask(DriveCategoryFeedbackOperation(null, driveId, category, context))
        }

        @JvmStatic
        @VisibleForTesting
        fun applyDriveCategory(feedback: TripFeedback, category: DriveCategory) {
            // falseTrip is reset first, so only INVALID marks the trip false. CAR sets only the
            // transport mode and leaves travelerMode as it was, while CAR_DRIVER and CAR_PASSENGER
            // also set the role; CAR_PASSENGER, for example, gives Passenger, Car and falseTrip
            // false. INVALID leaves the transport mode untouched, and any other category throws
            // UnsupportedOperationException.
            feedback.falseTrip = false
            when (category) {
                DriveCategory.CAR -> {
                    feedback.transportationMode = TransportMode.Car
                }
                DriveCategory.CAR_DRIVER -> {
                    feedback.travelerMode = DriverRole.Driver
                    feedback.transportationMode = TransportMode.Car
                }
                DriveCategory.CAR_PASSENGER -> {
                    feedback.travelerMode = DriverRole.Passenger
                    feedback.transportationMode = TransportMode.Car
                }
                DriveCategory.NOT_CAR -> {
                    feedback.transportationMode = TransportMode.NotCar
                }
                DriveCategory.TRAIN -> {
                    feedback.transportationMode = TransportMode.Train
                }
                DriveCategory.BUS -> {
                    feedback.transportationMode = TransportMode.Bus
                }
                DriveCategory.TRANSIT -> {
                    feedback.transportationMode = TransportMode.Transit
                }
                DriveCategory.MOTORCYCLE -> {
                    feedback.transportationMode = TransportMode.Motorcycle
                }
                DriveCategory.OTHER -> {
                    feedback.transportationMode = TransportMode.Other
                }
                DriveCategory.FOOT -> {
                    feedback.transportationMode = TransportMode.OnFoot
                }
                DriveCategory.BICYCLE -> {
                    feedback.transportationMode = TransportMode.Bicycle
                }
                DriveCategory.INVALID -> {
                    feedback.falseTrip = true
                }
                else -> throw UnsupportedOperationException()
            }
        }

        @JvmStatic
        fun recordEvent(
            context: Context,
            driveId: String,
            startTimestamp: Long,
            eventType: GallevoEventType,
            isHardAcceleration: Boolean
        ) {
            // Also enqueued with a null callback; the event is identified by driveId and
            // startTimestamp.
            enqueueTask(
                EventFeedbackTask(
                    null,
                    driveId,
                    startTimestamp,
                    isHardAcceleration,
                    eventType,
                    context
                )
            )
        }

        @JvmStatic
        @AnyThread
        fun setDriveDetectionMode(context: Context, detectionMode: GallevoDriveDetectionMode,
                                  callback: GallevoOperationCallback?) {
            // Runs later on the worker; the mode change and its result reach callback through
            // OperationResultPoster.
            enqueueTask(SetDriveDetectionModeOperation(callback, context, detectionMode))
        }

        @JvmStatic
        @AnyThread
        fun startInsurancePeriodAsync(context: Context,
                                      startDriveSamplingPeriod: SamplingPeriod?,
                                      callback: GallevoOperationCallback?) {
            enqueueTask(StartInsurancePeriodOperation(callback, context, startDriveSamplingPeriod))
        }

        @JvmStatic
        @AnyThread
        fun startInsurancePeriodWithId(context: Context, insurancePeriodId: String,
                                       startDriveSamplingPeriod: SamplingPeriod,
                                       callback: GallevoOperationCallback?) {
            enqueueTask(StartDriveWithInsuranceOperation(callback, startDriveSamplingPeriod,
                    insurancePeriodId, context))
        }

        @JvmStatic
        @AnyThread
        fun startSessionAsync(
            context: Context,
            sessionId: String?,
            callback: GallevoOperationCallback?
        ) {
            // sessionId is passed through without the checks that startSession applies.
            enqueueTask(StartSessionTask(callback, sessionId, context))
        }

        @JvmStatic
        @AnyThread
        fun stopSessionAsync(context: Context, callback: GallevoOperationCallback?) {
            enqueueTask(StopManualDriveOperation(callback, context))
        }

        @JvmStatic
        fun startInsurancePeriod(
            context: Context,
            samplingPeriod: SamplingPeriod,
            periodId: String?
        ): GallevoOperationResult {
            val instance = getInstance(context)
            if (instance == null) {
                val opResult = GallevoOperationResult.createError(
                    GallevoErrorCode.SDK_NOT_SETUP,
                    "Cannot call startInsurancePeriod before setup."
                )
                SdkUtils.logResultForUser(opResult)
                return opResult
            }

            // stopInsurancePeriod runs first, which switches to AUTO_OFF and may stop an active
            // manual drive; any failure from it is returned unchanged.
            val stopResult = stopInsurancePeriod(context)
            if (!stopResult.isSuccess) {
                return stopResult
            }
            //  If sampling period is Period1 with no id passed on startInsurancePeriod,
            //  set driveDetectionMode as AutoOn
            if (samplingPeriod == SamplingPeriod.Period1 && periodId == null) {
                val driveModeResult =
                    instance.setDriveMode(context, GallevoDriveDetectionMode.AUTO_ON)
                if (!driveModeResult.isSuccess) {
                    return driveModeResult
                }
            }

            // Any other combination, such as Period1 with an id, leaves detection at AUTO_OFF. The
            // period is persisted, a Start event is saved with the current timestamp, and then the
            // data store is set to accept writes.
            instance.getSharedPreferences().setInsurancePeriod(samplingPeriod)
            SdkLogger.logDebug(
                LOG_TAG, "startInsurancePeriod",
                "Starting insurance period with id : ${samplingPeriod.name}"
            )
            instance.getDataStore().savePoint(
                InsurancePeriodEvent(
                    samplingPeriod,
                    TimeProvider.getTimestamp(),
                    StartEndPhase.Start
                )
            )
            instance.getDataStore().setAcceptingWrites(true)
            return GallevoOperationResult.createSuccess()
        }

        @JvmStatic
        @AnyThread
        fun setAccidentConfidenceAsync(
            context: Context,
            gallevoAccidentConfidence: GallevoAccidentConfidence,
            callback: GallevoOperationCallback?
        ) {
            // Runs on the worker like the other async operations, with its result delivered
            // through OperationResultPoster.
            enqueueTask(
                MockAccidentOperation(
                    callback,
                    gallevoAccidentConfidence,
                    context
                )
            )
        }

        @JvmStatic
        @AnyThread
        fun requestState(context: Context, callback: GallevoStateCallback) {
            // The handler is created on the calling thread before posting, and
            // StateRequestRunnable is given it so that the state is delivered back through that
            // handler.
            val mainHandler = SdkUtils.createCurrentLooperHandler()
            val msg = Message.obtain(
                ZdHandlers.workerHandler,
                StateRequestRunnable(context, mainHandler, callback)
            )
            msg.sendToTarget()
        }

        /**
         * Enqueue a task to run on the worker thread and deliver results to main thread.
         */
        @AnyThread
        private fun enqueueTask(task: OperationTask) {
            // Message.obtain with a Runnable makes it the message callback, so the worker looper
            // runs OperationResultPoster directly, and that runnable holds the task and the
            // handler for delivering its result.
            val mainHandler = SdkUtils.createCurrentLooperHandler()
            val operationMessage = OperationResultPoster(task, mainHandler)
            Message.obtain(ZdHandlers.workerHandler, operationMessage)
                .sendToTarget()
        }
    }
}
