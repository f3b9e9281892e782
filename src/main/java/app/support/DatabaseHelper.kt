/*
 * Makes sure a prebuilt SQLite database file is present in the app's database directory, then
 * serves it through SQLiteOpenHelper. On construction it tries to open the file read-only, and if
 * that fails it copies a bundled asset whose name is decrypted through the view model. The
 * companion object sets the database name from AdConfig when the class is first loaded, before the
 * superclass constructor or dbPath reads it. Raising DB_VERSION makes onUpgrade copy the asset
 * again.
 */
package app.support

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import android.widget.Toast
import app.quiz.viewmodel.MainViewModel
import com.prirovex.milyoncu.view.GameFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileOutputStream

class DatabaseHelper(
    private val currentContext: Context,
    private val mainVModel: MainViewModel
) : SQLiteOpenHelper(currentContext, DBName, null, DB_VERSION) {
    private val dbPath: String = currentContext.getDatabasePath(DBName).absolutePath

    /**
     * Must stay below dbPath, because initializers and init blocks run top to bottom and
     * ensureDatabase reads that path.
     */
    init {
        ensureDatabase()
    }

    /**
     * Returns true only if the file opens read-only. A missing or unreadable file throws
     * SQLiteException, which is logged and leaves checkDB null, and any handle that did open is
     * closed at once.
     */
    private fun checkDatabaseExists(): Boolean {
        var checkDB: SQLiteDatabase? = null

        try {
            checkDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)
        } catch (e: SQLiteException) {
            Log.d(AppConstants.LogTags.logTag, "CD", e)
        }

        checkDB?.close()

        return checkDB != null
    }

    /**
     * Overwrites the file at dbPath with the bundled asset. A failure is logged, sent to
     * Crashlytics and shown as a toast, but is not rethrown, so construction continues. A partly
     * written file is deleted, as it would open as an empty database and never be copied again.
     */
    private fun copyDatabase() {
        Log.i(AppConstants.LogTags.logTag, "called copyDatabase")

        // The asset name of the bundled database is stored encrypted
        val dbNameDecrypted = mainVModel.decryptSecret(GameFragment.encryptedDbName())

        try {
            val myInput = currentContext.assets.open(dbNameDecrypted)
            val dbFile = File(dbPath)

            if (!dbFile.parentFile!!.exists())
                dbFile.parentFile!!.mkdir()

            // use closes the asset stream even when the copy throws, and the inner catch passes
            // the error on to the outer handler.
            myInput.use {
                val myOutput: FileOutputStream = FileOutputStream(dbFile)

                try {
                    myOutput.use { myInput.copyTo(myOutput) }
                } catch (e: Exception) {
                    dbFile.delete()
                    throw e
                }
            }

        } catch (e: Exception) {
            Log.d(AppConstants.LogTags.logTag, "Error when copies", e)
            FirebaseCrashlytics.getInstance().recordException(e)
            Toast.makeText(currentContext.applicationContext, e.toString(), Toast.LENGTH_LONG).show()
        }
    }

    private fun ensureDatabase() {
        if (!checkDatabaseExists())
            copyDatabase()
    }

    fun closeDatabase() {
        Log.d(AppConstants.LogTags.logTag, "DatabaseHelper closeDatabase called")

        val db = this.readableDatabase
        if (db != null && db.isOpen)
            db.close()

        this.close()
    }

    /**
     * Called when the stored version is below DB_VERSION; the file is overwritten by the asset, so
     * rows from the old file are not kept.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        copyDatabase()
    }

    /**
     * Left empty because the tables come from the copied asset, not from SQL.
     */
    override fun onCreate(db: SQLiteDatabase) {

    }

    companion object {
        private var DBName = "dat1.0.0"
        private var DB_VERSION = 1

        init {
            DBName = AdConfig.SocialLinks.databaseName()
        }
    }

}
