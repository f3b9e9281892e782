package app.support

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.quiz.core.support.Answer
import app.quiz.core.support.Question

/**
 * The question store: the database file that DatabaseHelper copies from the assets. It is opened
 * read-only at the first query, since it is created before the copy is made.
 *
 * Schema: question(id, difficulty 1..15, text, image) and answer(id, question_id, position, text,
 * is_correct).
 */
class AppDatabase private constructor(private val context: Context) {

    private val db: SQLiteDatabase by lazy {
        SQLiteDatabase.openDatabase(
            context.getDatabasePath(AdConfig.SocialLinks.databaseName()).path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )
    }

    /** The ids of the questions of [difficulty]. */
    fun questionIds(difficulty: Int): List<Int> =
        db.rawQuery("SELECT id FROM question WHERE difficulty = ?", arrayOf(difficulty.toString())).use { c ->
            val ids = ArrayList<Int>()
            while (c.moveToNext()) ids.add(c.getInt(0))
            ids
        }

    /** The question [id] with its answers, or null when there is none. */
    fun question(id: Int): Question? {
        val args = arrayOf(id.toString())
        val answers = db.rawQuery(
            "SELECT text, is_correct FROM answer WHERE question_id = ? ORDER BY position", args
        ).use { c ->
            val list = ArrayList<Answer>()
            while (c.moveToNext()) list.add(Answer(c.getString(0), c.getInt(1) != 0))
            list
        }
        return db.rawQuery("SELECT text, image FROM question WHERE id = ?", args).use { c ->
            if (!c.moveToFirst()) null
            else Question(id, c.getString(0), c.getString(1), answers)
        }
    }

    companion object {
        private var instance: AppDatabase? = null

        /** One store per application (a new application, as in each test, gets its own). */
        fun getInstance(context: Context): AppDatabase = synchronized(this) {
            val app = context.applicationContext
            instance?.takeIf { it.context === app } ?: AppDatabase(app).also { instance = it }
        }
    }
}
