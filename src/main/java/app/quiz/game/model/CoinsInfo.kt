package app.quiz.game.model

import android.content.SharedPreferences

/**
 * One value of the player's stats and whether Play Games already has it. [set] and [update]
 * change it locally (to push later); [restore] takes a value the server already holds.
 */
open class SyncedValue<T : Comparable<T>>(initial: T) {

    var value: T = initial
        protected set

    var isSynced = true
        private set

    fun markSynced() {
        isSynced = true
    }

    fun set(newValue: T) {
        value = newValue
        isSynced = false
    }

    fun restore(newValue: T) {
        value = newValue
        isSynced = true
    }

    /**
     * Raises the value to [newValue] when it is larger; a smaller one is ignored. [needsSync]
     * tells whether the raised value still has to be pushed (false: it came from the server).
     */
    fun update(newValue: T, needsSync: Boolean) {
        if (newValue <= value) return
        value = newValue
        isSynced = !needsSync
    }

    internal fun save(editor: SharedPreferences.Editor, key: String) {
        when (val v: Any = value) {
            is Long -> editor.putLong(key, v)
            is Int -> editor.putInt(key, v)
            is Boolean -> editor.putBoolean(key, v)
        }
        editor.putBoolean("$key.synced", isSynced)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun load(prefs: SharedPreferences, key: String) {
        value = when (val v: Any = value) {
            is Long -> prefs.getLong(key, v)
            is Int -> prefs.getInt(key, v)
            is Boolean -> prefs.getBoolean(key, v)
            else -> v
        } as T
        isSynced = prefs.getBoolean("$key.synced", true)
    }

    override fun toString() = if (isSynced) "$value" else "$value*"
}

/** A step counter for an incremental achievement. */
class SyncedCounter : SyncedValue<Int>(0) {
    fun increment() = set(value + 1)
}

/**
 * The signed-in player's stats: leaderboard score, best non-losing points, the achievements and
 * the hard-worker step count, kept in SharedPreferences per app id and player id.
 */
class CoinsInfo {
    val leaderboardScore = SyncedValue(0L)
    val nonLosingPoints = SyncedValue(0)
    val starterAchievement = SyncedValue(false)
    val nonLosing1000Achievement = SyncedValue(false)
    val nonLosing32000Achievement = SyncedValue(false)
    val nonLosing1000000Achievement = SyncedValue(false)
    val hardWorkerAchievement = SyncedCounter()

    private fun items(): Map<String, SyncedValue<*>> = mapOf(
        "leaderboardScore" to leaderboardScore,
        "nonLosingPoints" to nonLosingPoints,
        "starterAchievement" to starterAchievement,
        "nonLosing1000Achievement" to nonLosing1000Achievement,
        "nonLosing32000Achievement" to nonLosing32000Achievement,
        "nonLosing1000000Achievement" to nonLosing1000000Achievement,
        "hardWorkerAchievement" to hardWorkerAchievement
    )

    fun saveLocal(prefs: SharedPreferences, appId: String, playerId: String) {
        val editor = prefs.edit()
        for ((name, item) in items()) item.save(editor, key(appId, playerId, name))
        editor.apply()
    }

    override fun toString() = items().toString()

    companion object {
        private fun key(appId: String, playerId: String, name: String) = "stats.$appId.$playerId.$name"

        /** The stats saved for this player, or fresh ones (all synced) when none were saved. */
        fun loadLocal(prefs: SharedPreferences, appId: String, playerId: String): CoinsInfo {
            val info = CoinsInfo()
            for ((name, item) in info.items()) item.load(prefs, key(appId, playerId, name))
            return info
        }
    }
}
