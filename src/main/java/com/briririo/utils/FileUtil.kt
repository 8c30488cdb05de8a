/*
 * Collects storage, Uri, bitmap and device helpers in one stateless singleton. writeFile and
 * readFile pick the same location from the external storage state, so text written through one can
 * be read back through the other. getPath resolves a content Uri by its authority and scheme, then
 * asks getDataColumn to query the _data column. The root-path helpers test mount states in a fixed
 * order and fall back to the app's internal files directory. getFringerprint and getUUID build a
 * device identifier from Build field lengths and the hardware serial.
 */
package com.briririo.utils

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import com.vise.log.ViseLog
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Locale
import java.util.Random
import java.util.UUID

/**
 * 文件读写工具类
 * Android 10 分区存储
 */
object FileUtil {

    /**************************************Environment.getExternalStorageState()***********************************************/

    /**
     * 检查外部存储器是否可用于读写等
     *
     * @return
     */
    val isSDCardMounted: Boolean
        get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * Creates only the parent directories of the given path, never the path itself, then returns
     * the absolute form; for "/a/b/c.txt" it creates "/a/b" and returns "/a/b/c.txt". A relative
     * path resolves against the process working directory.
     */
    @JvmStatic
    fun getTargetFolder(path: String?): String {
        val file = File(path)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        return File(path).absolutePath
    }

    /**
     * Root, filePath and fileName are joined with no separator added, so filePath must begin and
     * end with "/": root "/x/Download", "/logs/" and "a.txt" give "/x/Download/logs/a.txt". Only
     * the parent directories are created.
     */
    fun getTargetFolder(mContext: Context, filePath: String, fileName: String?): String? {
        val file = File(getAvailableSdCardRoot(Environment.DIRECTORY_DOWNLOADS, mContext) + filePath + fileName)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * 添加文件内容到指定路径的文件中
     *
     * @param path
     * @param content
     */
    fun appendContentToFile(path: String?, content: ByteArray?) {
        var os: OutputStream? = null
        try {
            // Opening with append=true adds bytes after any existing content and creates the file
            // if it is missing. Any failure, such as a missing parent directory, is only logged,
            // so the caller gets no signal.
            os = BufferedOutputStream(FileOutputStream(path, true))
            os.write(content)
        } catch (e: Exception) {
            ViseLog.e(e.message)
        } finally {
            // Closing in finally flushes the buffered bytes and releases the descriptor, whether
            // or not write threw.
            if (os != null) {
                try {
                    os.close()
                } catch (e: IOException) {
                    ViseLog.e(e.message)
                }
            }
        }
    }

    /**
     * 添加文件内容到指定路径的文件中
     *
     * @param path
     * @param content
     */
    fun appendContentToFile(path: String?, content: ByteArray?, count: Int) {
        var os: OutputStream? = null
        try {
            os = BufferedOutputStream(FileOutputStream(path, true))
            // Only the first count bytes of content are appended. A count larger than the array
            // throws IndexOutOfBoundsException, which the general catch logs.
            os.write(content, 0, count)
        } catch (e: Exception) {
            ViseLog.e(e.message)
        } finally {
            if (os != null) {
                try {
                    os.close()
                } catch (e: IOException) {
                    ViseLog.e(e.message)
                }
            }
        }
    }

    /**
     * 删除文件
     * @param path
     * @return
     */
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        // A null or empty path, or a file that does not exist, counts as success. False comes back
        // only when File.delete fails, for example on a directory that is not empty.
        if (TextUtils.isEmpty(path)) return true
        val f = File(path)
        return if (f.exists()) {
            f.delete()
        } else true
    }

    /**************************************getExternalFilesDir***********************************************/
    /**
     * 检查外部存储器是否可用于读写等
     *
     * @return
     */
    private fun isAvailable(): Boolean {
        val extStorageState = Environment.getExternalStorageState()
        // Accepts read-only media as well, unlike isSDCardMounted, which requires read-write.
        return extStorageState == Environment.MEDIA_MOUNTED || extStorageState == Environment.MEDIA_MOUNTED_READ_ONLY
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath
     */
    fun isFileExist(context: Context?, filePath: String?): Boolean {
        return File(filePath).exists()
    }

    /**
     * 计算文件大小
     *
     * @param mFile
     * @return
     */
    fun calculateFolderSize(mFile: File): Long {
        // Recursion adds file lengths only; a directory contributes just the sum of its children.
        // A folder holding files of 10 and 20 bytes yields 30, and a missing path yields 0.
        var fileSize: Long = 0
        if (mFile.exists()) {
            if (mFile.isDirectory) {
                for (subFile in mFile.listFiles()) {
                    fileSize += calculateFolderSize(subFile)
                }
            } else {
                fileSize += mFile.length()
                ViseLog.i(mFile.name + ":" + fileSize)
            }
        }
        return fileSize
    }

    /**
     * 文件写入SDCard目录
     *
     * @param context
     * @param fileName
     * @param content
     */
    fun writeFile(context: Context, fileName: String, content: String) {
        try {
            // Mount state is checked here and again inside writeExternal. Only IOException is
            // caught here; other exceptions reach the caller.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                //SDCard
                writeExternal(context, fileName, content)
            } else {
                //应用包目录
                writeInternal(context, fileName, content)
            }
        } catch (e: IOException) {
            ViseLog.e(e.toString())
        }
    }

    /**
     * 文件从SDCard目录读取
     *
     * @param context
     * @param fileName
     * @return
     */
    fun readFile(context: Context, fileName: String): String? {
        try {
            // Null is returned only after an IOException, such as a missing file. If the state
            // changes between the two checks, readExternal returns an empty string instead.
            return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                //SDCard
                readExternal(context, fileName)
            } else {
                //应用包目录
                readInternal(context, fileName)
            }
        } catch (e: IOException) {
            ViseLog.e(e.toString())
        }
        return null
    }

    /**
     * 从应用包目录读取文件
     *
     * @param context
     * @param fileName
     * @return
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun readInternal(context: Context, fileName: String): String {
        // Reads in 1024-byte chunks into memory and stops when read returns -1. toString decodes
        // with the platform default charset.
        val fis = FileInputStream(context.filesDir.absolutePath + File.separator + fileName)
        val buffer = ByteArray(1024)
        var len = 0
        val bos = ByteArrayOutputStream()
        while (fis.read(buffer).also { len = it } > 0) {
            bos.write(buffer, 0, len)
        }
        fis.close()
        return bos.toString()
    }

    /**
     * 从SDCard读取文件
     *
     * @param context
     * @param fileName
     * @return
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun readExternal(context: Context, fileName: String): String {
        val sb = StringBuilder("")
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val directoryPath: String
            // API 28 and lower use the public Documents folder plus the package name, while API 29
            // and higher use the app-specific Documents folder. writeExternal applies the same
            // rule, so reads find what writes stored.
            directoryPath = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath + File.separator + context.packageName
            } else {
                context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
            }
            val fis = FileInputStream(directoryPath + File.separator + fileName)
            val buffer = ByteArray(1024)
            var len = 0
            val bos = ByteArrayOutputStream()
            while (fis.read(buffer).also { len = it } > 0) {
                bos.write(buffer, 0, len)
            }
            sb.append(bos.toString())
            //关闭输入流
            fis.close()
        }
        return sb.toString()
    }

    /**
     * 写文件到应用包目录
     *
     * @param context
     * @param fileName
     * @param content
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun writeInternal(context: Context, fileName: String, content: String) {
        // Replaces any existing content rather than appending. Kotlin's toByteArray encodes as
        // UTF-8.
        val fos = FileOutputStream(context.filesDir.absolutePath + File.separator + fileName)
        fos.write(content.toByteArray())
        fos.close()
    }

    /**
     * 写文件到SDCard
     *
     * @param context
     * @param fileName
     * @param content
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun writeExternal(context: Context, fileName: String, content: String) {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val directoryPath: String
            directoryPath = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath + File.separator + context.packageName
            } else {
                context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
            }
            // FileOutputStream does not create directories, so the parent and then the target
            // directory are made before the file is opened.
            val file = File(directoryPath)
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs()
            }
            if (!file.exists()) {
                file.mkdir()
            }
            val fos = FileOutputStream(directoryPath + File.separator + fileName)
            fos.write(content.toByteArray())
            //关闭输出流
            fos.close()
        }
    }

    /**
     * 作用：保存图片 根据filePath 和BitMap
     */
    fun saveBitMap(filePath: String?, bitMap: Bitmap?): Boolean {
        // Writes JPEG at quality 100 whatever extension filePath has. Returns false for a null
        // bitmap or an I/O error; otherwise it returns true once the stream is flushed and closed.
        var isSaveSuccess = false
        try {
            if (null != bitMap) {
                val file = File(filePath)
                val out = FileOutputStream(file)
                bitMap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
                out.close()
                isSaveSuccess = true
            }
        } catch (e: FileNotFoundException) {
            isSaveSuccess = false
            e.printStackTrace()
        } catch (e: IOException) {
            isSaveSuccess = false
            e.printStackTrace()
        }
        return isSaveSuccess
    }

    /**
     * 作用：获取包名
     */
    @JvmStatic
    @Synchronized
    fun getPackageName(context: Context): String? {
        // Reads this app's package name back through PackageManager and returns null if any
        // exception occurs.
        var packageName: String? = null
        try {
            val pm = context.packageManager
            val info = pm.getPackageInfo(context.packageName, 0)
            packageName = info.packageName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageName
    }

    @JvmStatic
    fun getVersionName(context: Context): String {
        val pm = context.packageManager
        // "--" is kept when the package is not found or its versionName is null.
        var ver = "--"
        try {
            ver = pm.getPackageInfo(context.applicationContext.packageName, 0).versionName ?: ver
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return ver
    }

    /**
     * Copies in 1024-byte chunks and overwrites target. It returns false on any exception while
     * opening or reading. An IOException while closing in finally also makes the result false,
     * even after a full copy.
     */
    fun copy(souceFile: File?, target: File?): Boolean {
        var `in`: FileInputStream? = null
        var out: FileOutputStream? = null
        try {
            `in` = FileInputStream(souceFile)
            out = FileOutputStream(target)
            val buffer = ByteArray(1024)
            var len = 0
            while ((`in`.read(buffer).also { len = it }) > 0) {
                out.write(buffer, 0, len)
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                `in`?.close()
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
        }
        return false
    }

    /**
     * Delegates to getUUID, so repeated calls on the same device give the same value.
     */
    fun getFringerprint(): String {
        return getUUID()
    }

    fun getManuFacturer(): String {
        return Build.MANUFACTURER
    }

    fun getRelease(): String {
        return Build.VERSION.RELEASE
    }

    fun getAbsolutePath(mContext: Context, uid: String, fileName: String): String? {
        // Below API 29 the path sits under the public Downloads root; from API 29 it sits under
        // internal filesDir. Both join a fixed folder name, uid and fileName with "/". No
        // directories are created, so callers can pass the result to getTargetFolder(path).
        val mSdcardFile: File = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File(getAvalbleSdCardRoot(Environment.DIRECTORY_DOWNLOADS, mContext) + "/" + "ExampleCo" + "/" + uid + "/" + fileName)
        } else {
            File(mContext.filesDir.absolutePath + "/" + "ExampleCo" + "/" + uid + "/" + fileName)
        }
        return mSdcardFile.absolutePath
    }

    /**
     * 可用的SDCard路径
     * 1.内置SDCard
     * 2.外置SDCard
     * 3.内部存储应用包目录
     * @param mContext
     * @return
     */
    fun getAvailableSdCardRoot(type: String?, mContext: Context): String? {
        // Returns the app-specific external directory for type when storage is mounted, including
        // read-only, and internal filesDir otherwise. getExternalFilesDir can return null, which
        // makes the result null.
        return if (isAvailable()) {
            //内置SDCard
            mContext.getExternalFilesDir(type)?.absolutePath
        } else if (isSDCardMounted) {
            //外置SDCard
            mContext.getExternalFilesDir(type)?.absolutePath
        } else {
            //应用包目录
            mContext.filesDir.absolutePath
        }
    }

    fun getAvalbleSdCardRoot(type: String?, mContext: Context): String? {
        // Same fallback order as getAvailableSdCardRoot, but it returns the shared public
        // directory for type instead of the app-specific one.
        return if (available()) {
            Environment.getExternalStoragePublicDirectory(type).absolutePath
        } else if (sDCardMounted()) {
            getSDCardBaseDir(type)
        } else {
            mContext.filesDir.absolutePath
        }
    }

    /**
     * Serial input used by getUUID when Build.getSerial throws.
     */
    private val FINGERPRINT = "0000000000000000"

    @JvmStatic
    fun getSDCardBaseDir(type: String?): String? {
        // Returns null unless external storage is mounted read-write.
        return if (sDCardMounted()) {
            Environment.getExternalStoragePublicDirectory(type).absolutePath
        } else null
    }

    /**
     * 检查外部存储器是否可用于读写等
     *
     * @return
     */
    fun available(): Boolean {
        val extStorageState = Environment.getExternalStorageState()
        return extStorageState == Environment.MEDIA_MOUNTED || extStorageState == Environment.MEDIA_MOUNTED_READ_ONLY
    }

    fun sDCardMounted(): Boolean{
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }


    /**
     * 根据Uri获取文件真实路径
     * @param context
     * @param uri
     * @return
     */
    @SuppressLint("NewApi")
    fun getPath(context: Context, uri: Uri): String? {
        //DocumentProvider-部分系统提供的几个有关多媒体的选择框
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // External storage document ids have the form "volume:relative/path". Only the primary
            // volume is resolved: "primary:DCIM/a.jpg" becomes "<external storage
            // dir>/DCIM/a.jpg". Other volumes fall through to the final null.
            if (isExternalStorageDocument(uri)) {
                val docId: String = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]
                if ("primary".equals(type, ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                // A numeric downloads id is appended to the public downloads content Uri and
                // resolved through getDataColumn. A non-numeric id throws NumberFormatException,
                // which is ignored, so the method returns null.
                val id: String = DocumentsContract.getDocumentId(uri)
                if (!TextUtils.isEmpty(id)) {
                    try {
                        val contentUri: Uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id.toLong())
                        return getDataColumn(context, contentUri, null, null)
                    } catch (ignored: NumberFormatException) {
                    }
                }
            } else if (isMediaDocument(uri)) {
                // Media document ids look like "image:42". The prefix selects the MediaStore table
                // and the number is bound to "_id=?". Any other prefix makes the elvis return null
                // before querying.
                val docId: String = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                return getDataColumn(context, contentUri ?: return null, "_id=?", arrayOf(split[1]))
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // For the authority matched by isGooglePhotosUri, the last path segment is returned
            // directly instead of querying the provider.
            if (isGooglePhotosUri(uri)) {
                return uri.lastPathSegment
            }
            return getDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            // A file Uri already carries its filesystem path.
            return uri.path
        }
        return null
    }

    /**
     * 获取数据列
     * @param context
     * @param uri
     * @param selection
     * @param selectionArgs
     * @return
     */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?,
                      selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        // Projects only the _data column and returns its value from the first row. It returns null
        // when the query yields no cursor or no rows, or throws IllegalArgumentException, which is
        // logged. Other exceptions propagate, and the cursor is always closed in finally.
        val column = MediaStore.Images.Media.DATA
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri!!, projection,
                selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
            return null
        } catch (e: IllegalArgumentException) {
            ViseLog.e(String.format(Locale.getDefault(), "getDataColumn: _data - [%s]", e.message))
        } finally {
            cursor?.close()

        }
        return null
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        // These authority checks select which branch getPath takes for a document Uri.
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }

    @SuppressLint("MissingPermission")
    fun getUUID(): String {
        // Kotlin string concatenation appends each Int, so every term adds one digit: the last
        // digit of that field's length. A BOARD of length 7 adds "7" and a MODEL of length 12 adds
        // "2". The result is "35" followed by those digits.
        val devideId = "35" +
                Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                Build.USER.length % 10 //13 digits
        var androidId: String = FINGERPRINT // default is FINGERPRINT, which is 16 chars long
        try {
            // getSerial throws SecurityException when the caller lacks the required permission,
            // which sends control to the catch. Each UUID half is a sign-extended Int hash, so a
            // negative hash fills the upper 32 bits of that half with ones.
            androidId = Build.getSerial()
            return UUID(devideId.hashCode().toLong(), androidId.hashCode().toLong()).toString()
        } catch (e: Exception) {
            // On this path the low half comes from the fixed default, so repeated calls return
            // the same UUID, as on the getSerial path.
            androidId = FINGERPRINT
            return UUID(devideId.hashCode().toLong(), (androidId?.hashCode() ?: 0).toLong()).toString()
        }
    }

    /**
     * 获取随机数的字母数字组合
     *
     * @param len
     * @return
     */
    private fun getRandomString(len: Int): String {
        // Draws len characters uniformly from the 62 letters and digits; len 0 gives an empty
        // string.
        val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val random = Random()
        val sb = StringBuffer()
        for (i in 0 until len) {
            sb.append(chars[random.nextInt(chars.length)])
        }
        return sb.toString()
    }

}
