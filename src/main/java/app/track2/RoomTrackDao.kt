/*
 * Implements TrackDao over the tracks table of a RoomDatabase. insertAll writes each
 * TrackPointEntity with INSERT OR REPLACE, getPoints reads back the rows whose indexId lies in an
 * inclusive range, and deleteAll empties the table. The two writes run through performBlocking
 * inside a transaction; the read runs read-only without one. Both directions handle the thirteen
 * columns in the same order, turn null fields into SQL NULL and back, and pass the parameters and
 * sensors maps through ParametersConverter and SensorsConverter as text. TrackRepository reaches
 * this class only through the TrackDao type.
 */
package app.track2

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.jalberix.bravaro.local.database.converter.ParametersConverter
import com.jalberix.bravaro.local.database.converter.SensorsConverter
import kotlin.reflect.KClass

/**
 * The constructor parameter shadows the private field of the same name, so init copies it across
 * explicitly; every query opens its connection from this database.
 */
class RoomTrackDao_Impl(
    __db: RoomDatabase,
) : TrackDao() {
    private val __db: RoomDatabase

    /**
     * Reusable insert helper that owns the INSERT text and the per-column binding; insertAll hands
     * it the whole list at once.
     */
    private val __insertAdapterOfTrackPointEntity: EntityInsertAdapter<TrackPointEntity>

    init {
        this.__db = __db
        this.__insertAdapterOfTrackPointEntity = object : EntityInsertAdapter<TrackPointEntity>() {
            // With OR REPLACE, a point that conflicts with an existing row on a unique or primary
            // key replaces that row instead of failing, so saving the same points twice leaves one
            // copy of each.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `tracks` (`indexId`,`unitId`,`latitude`,`longitude`,`altitude`,`speed`,`course`,`satellitesCount`,`time`,`flag`,`address`,`parameters`,`sensors`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Placeholders are 1-based and follow the column list in createQuery, from 1 for
            // indexId to 13 for sensors. Reordering one side without the other stores values in
            // the wrong columns.
            protected override fun bind(
                statement: SQLiteStatement,
                entity: TrackPointEntity,
            ) {
                statement.bindLong(1, entity.indexId)
                statement.bindLong(2, entity.unitId)
                // Each nullable field binds NULL when absent rather than a default, so getPoints
                // can tell a missing value from zero.
                val _tmpLatitude: Double? = entity.latitude
                if (_tmpLatitude == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindDouble(3, _tmpLatitude)
                }
                val _tmpLongitude: Double? = entity.longitude
                if (_tmpLongitude == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindDouble(4, _tmpLongitude)
                }
                val _tmpAltitude: Double? = entity.altitude
                if (_tmpAltitude == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindDouble(5, _tmpAltitude)
                }
                val _tmpSpeed: Int? = entity.speed
                if (_tmpSpeed == null) {
                    statement.bindNull(6)
                } else {
                    // Int fields use SQLite's integer binding via toLong, which widens without
                    // loss.
                    statement.bindLong(6, _tmpSpeed.toLong())
                }
                val _tmpCourse: Int? = entity.course
                if (_tmpCourse == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, _tmpCourse.toLong())
                }
                val _tmpSatellitesCount: Int? = entity.satellitesCount
                if (_tmpSatellitesCount == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindLong(8, _tmpSatellitesCount.toLong())
                }
                // time, like indexId and unitId, is non-null and is always bound as a value.
                statement.bindLong(9, entity.time)
                val _tmpFlag: Long? = entity.flag
                if (_tmpFlag == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindLong(10, _tmpFlag)
                }
                val _tmpAddress: String? = entity.address
                if (_tmpAddress == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, _tmpAddress)
                }
                // The maps are stored as converter-produced text; if a converter returns null, the
                // column gets SQL NULL.
                val _tmpParameters: String? = ParametersConverter.format(entity.parameters)
                if (_tmpParameters == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpParameters)
                }
                val _tmpSensors: String? = SensorsConverter.format(entity.sensors)
                if (_tmpSensors == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, _tmpSensors)
                }
            }
        }
    }

    public override fun insertAll(points: List<TrackPointEntity>) {
        // The performBlocking flags are read-only false and in-transaction true, so the whole list
        // is written in one write transaction. An empty list writes nothing.
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfTrackPointEntity.insert(_connection, points)
        }
    }

    public override fun getPoints(
        from: Long,
        to: Long,
    ): List<TrackPointEntity> {
        // Both bounds are inclusive and apply to indexId across all unitIds. For example, from 10
        // to 12 returns rows 10, 11 and 12, and from greater than to returns an empty list. There
        // is no ORDER BY, so rows come in whatever order SQLite yields.
        val _sql: String = "SELECT * FROM tracks WHERE indexId >= ? AND indexId <= ?"
        // The flags are read-only true and in-transaction false, since this only reads.
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, from)
                _argIndex = 2
                _stmt.bindLong(_argIndex, to)
                // Column positions are resolved by name once, before the loop; a missing column
                // throws instead of reading the wrong one.
                val _columnIndexOfIndexId: Int = getColumnIndexOrThrow(_stmt, "indexId")
                val _columnIndexOfUnitId: Int = getColumnIndexOrThrow(_stmt, "unitId")
                val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
                val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
                val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
                val _columnIndexOfSpeed: Int = getColumnIndexOrThrow(_stmt, "speed")
                val _columnIndexOfCourse: Int = getColumnIndexOrThrow(_stmt, "course")
                val _columnIndexOfSatellitesCount: Int = getColumnIndexOrThrow(_stmt, "satellitesCount")
                val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
                val _columnIndexOfFlag: Int = getColumnIndexOrThrow(_stmt, "flag")
                val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
                val _columnIndexOfParameters: Int = getColumnIndexOrThrow(_stmt, "parameters")
                val _columnIndexOfSensors: Int = getColumnIndexOrThrow(_stmt, "sensors")
                val _result: MutableList<TrackPointEntity> = mutableListOf<TrackPointEntity>()
                // Each step moves to the next row and returns false after the last one, so an
                // empty range yields an empty list.
                while (_stmt.step()) {
                    val _item: TrackPointEntity
                    val _tmpIndexId: Long
                    _tmpIndexId = _stmt.getLong(_columnIndexOfIndexId)
                    val _tmpUnitId: Long
                    _tmpUnitId = _stmt.getLong(_columnIndexOfUnitId)
                    val _tmpLatitude: Double?
                    if (_stmt.isNull(_columnIndexOfLatitude)) {
                        _tmpLatitude = null
                    } else {
                        _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
                    }
                    val _tmpLongitude: Double?
                    if (_stmt.isNull(_columnIndexOfLongitude)) {
                        _tmpLongitude = null
                    } else {
                        _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
                    }
                    val _tmpAltitude: Double?
                    if (_stmt.isNull(_columnIndexOfAltitude)) {
                        _tmpAltitude = null
                    } else {
                        _tmpAltitude = _stmt.getDouble(_columnIndexOfAltitude)
                    }
                    val _tmpSpeed: Int?
                    if (_stmt.isNull(_columnIndexOfSpeed)) {
                        _tmpSpeed = null
                    } else {
                        // Integer columns come back as Long and are narrowed with toInt, which
                        // keeps only the low 32 bits of values outside the Int range.
                        _tmpSpeed = _stmt.getLong(_columnIndexOfSpeed).toInt()
                    }
                    val _tmpCourse: Int?
                    if (_stmt.isNull(_columnIndexOfCourse)) {
                        _tmpCourse = null
                    } else {
                        _tmpCourse = _stmt.getLong(_columnIndexOfCourse).toInt()
                    }
                    val _tmpSatellitesCount: Int?
                    if (_stmt.isNull(_columnIndexOfSatellitesCount)) {
                        _tmpSatellitesCount = null
                    } else {
                        _tmpSatellitesCount = _stmt.getLong(_columnIndexOfSatellitesCount).toInt()
                    }
                    val _tmpTime: Long
                    _tmpTime = _stmt.getLong(_columnIndexOfTime)
                    val _tmpFlag: Long?
                    if (_stmt.isNull(_columnIndexOfFlag)) {
                        _tmpFlag = null
                    } else {
                        _tmpFlag = _stmt.getLong(_columnIndexOfFlag)
                    }
                    val _tmpAddress: String?
                    if (_stmt.isNull(_columnIndexOfAddress)) {
                        _tmpAddress = null
                    } else {
                        _tmpAddress = _stmt.getText(_columnIndexOfAddress)
                    }
                    val _tmpParameters: Map<String, String>?
                    val _tmp: String? = if (_stmt.isNull(_columnIndexOfParameters)) null else _stmt.getText(_columnIndexOfParameters)
                    // A NULL column reaches the converter as null, and the entity gets whatever
                    // parse returns for it.
                    _tmpParameters = ParametersConverter.parse(_tmp)
                    val _tmpSensors: Map<Long, Pair<String, String>>?
                    val _tmp_1: String? = if (_stmt.isNull(_columnIndexOfSensors)) null else _stmt.getText(_columnIndexOfSensors)
                    _tmpSensors = SensorsConverter.parse(_tmp_1)
                    _item =
                        TrackPointEntity(
                            _tmpIndexId,
                            _tmpUnitId,
                            _tmpLatitude,
                            _tmpLongitude,
                            _tmpAltitude,
                            _tmpSpeed,
                            _tmpCourse,
                            _tmpSatellitesCount,
                            _tmpTime,
                            _tmpFlag,
                            _tmpAddress,
                            _tmpParameters,
                            _tmpSensors,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                // Closes the prepared statement even when a lookup or a conversion throws.
                _stmt.close()
            }
        }
    }

    public override fun deleteAll() {
        // There is no WHERE clause, so every unit's points are removed; like insertAll, this runs
        // as a write inside a transaction.
        val _sql: String = "DELETE FROM tracks"
        performBlocking(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // One step executes the DELETE; it produces no rows to iterate.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Empty, because ParametersConverter and SensorsConverter are called directly in bind and
         * getPoints rather than supplied as converter instances.
         */
        public fun getTypeConverters(): List<KClass<*>> = emptyList()
    }
}
