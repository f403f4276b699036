/*
 * Provides the small SQL layer used by the DAOs: binding Kotlin values to statement parameters,
 * running a statement, reading rows by column name, and running reads or transactional writes on a
 * RoomDatabase. A DAO calls read with a SQL string, its arguments and a row mapper, or it calls
 * write with a block that issues execute and select on one connection.
 */
package com.jalberix.bravaro.local.database

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

// Statement helpers of the hand-written DAOs: values are always bound as parameters.

internal fun SQLiteStatement.bindAll(args: Array<out Any?>) {
    // SQLite parameters start at 1, so the argument at index 0 binds to ?1. Booleans become 1 or
    // 0, Int is widened to Long, and any other non-null type is bound as its toString text.
    args.forEachIndexed { index, value ->
        val position = index + 1
        when (value) {
            null -> bindNull(position)
            is Boolean -> bindLong(position, if (value) 1 else 0)
            is Int -> bindLong(position, value.toLong())
            is Long -> bindLong(position, value)
            is Double -> bindDouble(position, value)
            else -> bindText(position, value.toString())
        }
    }
}

/**
 * Steps the statement once and ignores any result row; use closes the statement even when binding
 * or stepping throws.
 */
internal fun SQLiteConnection.execute(sql: String, vararg args: Any?) {
    prepare(sql).use { statement ->
        statement.bindAll(args)
        statement.step()
    }
}

/** The columns of one result row, read by name. */
internal class Row(private val statement: SQLiteStatement) {
    /**
     * Caches each column's index after the first lookup, so later rows of the same statement skip
     * the name search; an unknown name throws.
     */
    private val indexes = mutableMapOf<String, Int>()

    private fun index(column: String): Int = indexes.getOrPut(column) { getColumnIndexOrThrow(statement, column) }

    /**
     * Checks for SQL NULL before reading, so callers get null instead of the reader's default
     * value.
     */
    private fun <T> value(column: String, read: (Int) -> T): T? = index(column).let { if (statement.isNull(it)) null else read(it) }

    /**
     * Has no NULL check, so it is only meant for NOT NULL columns.
     */
    fun long(column: String): Long = statement.getLong(index(column))
    fun longOrNull(column: String): Long? = value(column) { statement.getLong(it) }
    fun intOrNull(column: String): Int? = value(column) { statement.getLong(it).toInt() }
    /**
     * Maps NULL to 0; the same rule turns a NULL column into 0.0 in double.
     */
    fun int(column: String): Int = intOrNull(column) ?: 0
    fun double(column: String): Double = value(column) { statement.getDouble(it) } ?: 0.0
    fun text(column: String): String? = value(column) { statement.getText(it) }
    fun boolean(column: String): Boolean = long(column) != 0L
    fun booleanOrNull(column: String): Boolean? = longOrNull(column)?.let { it != 0L }
}

/**
 * A single Row serves every result row, so a mapper must copy values out and never keep the Row
 * beyond its own call.
 */
internal fun <T> SQLiteConnection.select(sql: String, vararg args: Any?, row: (Row) -> T): List<T> =
    prepare(sql).use { statement ->
        statement.bindAll(args)
        val columns = Row(statement)
        val result = mutableListOf<T>()
        while (statement.step()) result.add(row(columns))
        result
    }

/**
 * Runs as a read-only connection outside a transaction and blocks the calling thread until the
 * list is built.
 */
internal fun <T> RoomDatabase.read(sql: String, vararg args: Any?, row: (Row) -> T): List<T> =
    performBlocking(this, true, false) { connection -> connection.select(sql, *args, row = row) }

/**
 * Runs the whole block in one write transaction, so all of a DAO method's statements take effect
 * together or not at all.
 */
internal fun RoomDatabase.write(block: (SQLiteConnection) -> Unit) {
    performBlocking(this, false, true, block)
}

/** "?,?,…" for n values. */
internal fun placeholders(count: Int): String = List(count) { "?" }.joinToString(",")
