/*
 * Collects the SDK's on-device files (its prefixed databases, every entry of its log directory as
 * a zip archive, and its prefixed shared-preference files) and sends each one through
 * SdkHttpFunctions.uploadFile to an endpoint built from the user id and file name. execute
 * launches a coroutine and registers a completion handler, and the same BooleanRef goes to both,
 * so the completion step reads whatever outcome the coroutine stored. Each upload method returns
 * false at once on any null argument. Otherwise it reports whether every attempted upload
 * succeeded.
 */
package com.gallevo.sdk.internal

import android.content.Context
import android.os.Handler
import com.gallevo.sdk.GallevoNotificationContainer
import com.gallevo.sdk.GallevoOperationCallback
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URLEncoder
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

open class FileUploader(
  context: Context,
  userId: String,
  sdkKey: String,
  notificationContainer: GallevoNotificationContainer,
  @JvmField internal val callback: GallevoOperationCallback?
) {

  internal val mainHandler: Handler = SdkUtils.createCurrentLooperHandler()

  internal val appContext: Context = context.applicationContext

  internal val userId: String = URLEncoder.encode(userId)

  internal val sdkKey: String = sdkKey

  internal val notificationContainer: GallevoNotificationContainer = notificationContainer

  private val exceptionHandler = UploaderExceptionHandler(CoroutineExceptionHandler.Key, this)
  private val scope: CoroutineScope = UploaderScope(exceptionHandler)

  /**
   * Runs the three uploads in the background; the result reaches the callback on the main thread.
   */
  fun execute() {
    // The launch block and the completion handler get this same object, which starts false, so the
    // handler sees any value the coroutine stores.
    val success = Ref.BooleanRef()
    scope.launch { UploadChecksCoroutine(this@FileUploader, success) }
        .invokeOnCompletion(UploadResultCallback(this, success))
  }

  open fun uploadCentralDatastore(
    context: Context?,
    userId: String?,
    sdkKey: String?
  ): Boolean {
    if (null == context || null == userId || null == sdkKey) {
      return false
    }
    log("uploadCentralDatastore", "Uploading CentralDatastore File")
    var isSuccess = true
    val fileNames: Array<String> = context.databaseList()
    for (databaseName in fileNames) {
      if (!databaseName.startsWith("com.gallevo.sdk.db.")) {
        continue
      }
      val dbFile = context.getDatabasePath(databaseName)
      val url = String.format(
        Locale.US,
        "https://sdk-api.telematics.example/v1/upload_file/%s/%s",
        userId,
        databaseName
      )
      // && short-circuits, so later databases are skipped after the first failure. Example: with
      // databases A, B and C, if B fails then C is never sent and the method returns false.
      isSuccess = isSuccess && SdkHttpFunctions.uploadFile(context, dbFile, url, sdkKey)
    }

    if (isSuccess) {
      log("uploadCentralDatastore", "Uploaded CentralDatastore File successfully")
    }
    return isSuccess
  }

  open fun uploadLogs(
    context: Context?,
    userId: String?,
    sdkKey: String?
  ): Boolean {
    if (null == context || null == userId || null == sdkKey) {
      return false
    }

    log("uploadLogAsZip", "Uploading Logs File")
    SdkUtils.flushAllBuffers()
    val sdkPath = File(context.filesDir, "com.gallevo.sdk")
    // When listFiles gives null, for example because the directory is missing, the method counts
    // that as success with nothing uploaded.
    val logDirFiles = sdkPath.listFiles() ?: return true
    var isSuccess = true
    for (file in logDirFiles) {
      // Each top-level entry, file or subdirectory, becomes its own archive in the same directory,
      // named after it with .zip added. The listing was taken above, so archives created here are
      // not iterated.
      val zipFileName = file.name + ".zip"
      try {
        val zipFile = File(sdkPath.path, zipFileName)
        val fos = FileOutputStream(zipFile)
        val zos = ZipOutputStream(fos)
        addToZip(sdkPath.path, file.name, zos)
        zos.flush()
        zos.close()

        val url = String.format(
          Locale.US,
          "https://sdk-api.telematics.example/v1/upload_file/%s/%s",
          userId,
          zipFileName
        )
        val zip = File(sdkPath.path, zipFileName)
        // The same short-circuit applies as for databases: after one failure, later archives are
        // still built and deleted but never sent.
        isSuccess = isSuccess &&
          SdkHttpFunctions.uploadFile(
            context,
            zip,
            url,
            sdkKey
          )
        zip.delete()
      } catch (exc: Exception) {
        // An exception for one entry marks the whole run failed, but the loop still continues with
        // the next entry.
        log("uploadLogAsZip", "Error uploading log files: " + exc.message)
        isSuccess = false
      }
    }

    if (isSuccess) {
      log("uploadLogAsZip", "Uploaded Log Files successfully")
    }
    return isSuccess
  }

  open fun uploadSharedPreferences(
    context: Context?,
    userId: String?,
    sdkKey: String?
  ): Boolean {
    if (null == context || null == userId || null == sdkKey) {
      return false
    }
    log("uploadSharedPreferences", "Uploading sharedPreferences File")
    // Android keeps SharedPreferences XML files in shared_prefs, beside filesDir under the app
    // data directory; these are sent unzipped.
    val path = context.filesDir.parent + "/shared_prefs"
    val directory = File(path)
    var isSuccess = true
    if (directory.isDirectory) {
      val prefFiles = directory.listFiles()
      for (sharedPreferencesFile in prefFiles) {
        if (!sharedPreferencesFile.name.startsWith("com.gallevo.sdk._prefs")) {
          continue
        }
        val url = String.format(
          Locale.US,
          "https://sdk-api.telematics.example/v1/upload_file/%s/%s",
          userId,
          sharedPreferencesFile.name
        )
        isSuccess = isSuccess &&
          SdkHttpFunctions.uploadFile(
            context,
            sharedPreferencesFile,
            url,
            sdkKey
          )
      }
    }

    if (isSuccess) {
      log("uploadSharedPreferences", "Uploaded sharedPreferences File successfully")
    }
    return isSuccess
  }

  private fun addToZip(
    parentDirPath: String,
    fileName: String,
    zos: ZipOutputStream
  ) {
    val file = File(parentDirPath, fileName)
    // Recurses one directory level per call, extending the parent path each time; an empty
    // directory adds no entry.
    if (file.isDirectory) {
      val files = file.list()
      for (entry in files) {
        addToZip(
          parentDirPath + File.separator + fileName,
          entry,
          zos
        )
      }
      return
    }

    val buf = ByteArray(1024)
    val fis = FileInputStream(file)
    try {
      // The entry name is the full path, not relative to the log folder: for parentDirPath P and
      // nested file logs/a.txt, the entry is P/logs/a.txt.
      zos.putNextEntry(ZipEntry(parentDirPath + File.separator + file.name))
      var len = fis.read(buf)
      while (len > 0) {
        zos.write(buf, 0, len)
        len = fis.read(buf)
      }
    } finally {
      fis.close()
    }
  }

  internal fun log(
    methodName: String,
    logMessage: String
  ) {
    SdkLogger.logDebug("FileUploaderTask", methodName, logMessage)
  }
}
