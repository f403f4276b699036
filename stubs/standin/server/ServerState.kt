// Stand-in for the tracking server's data: the users, units, groups, resources, tokens, sessions
// and messages that the stand-in server (StandInServer) answers from. Loaded from seed.json.
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.util.UUID

class ServerState {

    class User(
        var id: Long = 0,
        var name: String = "",
        var password: String = "",
        var resourceId: Long = 0,
        var accessLevel: Long = -1,
        var flags: Int = 0,
        /** The messages sent to the user ("usnf"): id, h (head), d (text), t (time, s). */
        var notifications: MutableList<JsonObject> = mutableListOf(),
        var properties: MutableMap<String, String> = mutableMapOf(),
        var locale: JsonObject? = null
    )

    class Unit(
        var id: Long = 0,
        var name: String = "",
        var hardware: Long = 0,
        var resourceId: Long = 0,
        var accessLevel: Long = -1,
        var image: String = "",
        var phone: String = "",
        var position: JsonObject? = null,
        var parameters: JsonObject = JsonObject(),
        var sensors: JsonObject = JsonObject(),
        var properties: MutableMap<String, String> = mutableMapOf(),
        var customFields: JsonObject = JsonObject(),
        var videoSettings: JsonObject? = null,
        var commands: JsonArray = JsonArray()
    )

    class Group(var id: Long = 0, var name: String = "", var units: MutableList<Long> = mutableListOf())

    class Driver(var id: Long = 0, var name: String = "", var unitId: Long = 0)

    class Resource(
        var id: Long = 0,
        var name: String = "",
        var drivers: MutableList<Driver> = mutableListOf(),
        var zones: MutableList<JsonObject> = mutableListOf(),
        var zoneGroups: MutableList<JsonObject> = mutableListOf(),
        var reports: MutableList<JsonObject> = mutableListOf(),
        var notifications: MutableList<JsonObject> = mutableListOf()
    )

    class Token(var h: String = "", var userId: Long = 0, var app: String = "", var dur: Long = 0, var items: List<Long> = emptyList())

    class AuthHash(var hash: String = "", var userId: Long = 0)

    class Message(var unitId: Long = 0, var t: Long = 0, var y: Double = 0.0, var x: Double = 0.0, var s: Int = 0, var params: JsonObject = JsonObject())

    /** An app installation of a user that receives pushes with its token. */
    class MobileApp(var id: Long = 0, var userId: Long = 0, var name: String = "", var token: String = "", var appId: String = "")

    class HwType(var id: Long = 0, var name: String = "")

    /** The account's paid days left and the notice threshold, for the expiry info. */
    class Account(var daysLeft: Int = 30, var minDaysCounter: Int = 7, var flags: Int = 1)

    class Session(val id: String, val userId: Long) {
        val subscribedUnits: MutableSet<Long> = mutableSetOf()
        val events: MutableList<JsonObject> = mutableListOf()
        val properties: MutableMap<String, String> = mutableMapOf()
    }

    var users: MutableList<User> = mutableListOf()
    var units: MutableList<Unit> = mutableListOf()
    var groups: MutableList<Group> = mutableListOf()
    var resources: MutableList<Resource> = mutableListOf()
    var tokens: MutableList<Token> = mutableListOf()
    var authHashes: MutableList<AuthHash> = mutableListOf()
    var messages: MutableList<Message> = mutableListOf()
    var hwTypes: MutableList<HwType> = mutableListOf()
    var mobileApps: MutableList<MobileApp> = mutableListOf()
    var account: Account = Account()
    var serverTime: Long = 0
    var video: VideoHandlers.VideoState = VideoHandlers.VideoState()

    @Transient
    val sessions: MutableMap<String, Session> = mutableMapOf()

    fun user(id: Long): User? = users.find { it.id == id }

    fun unit(id: Long): Unit? = units.find { it.id == id }

    fun group(id: Long): Group? = groups.find { it.id == id }

    fun resource(id: Long): Resource? = resources.find { it.id == id }

    fun newSession(userId: Long): Session = Session(UUID.randomUUID().toString().replace("-", ""), userId).also {
        sessions[it.id] = it
    }

    /** Server time (s): fixed by the seed when given, else the clock. */
    fun now(): Long = if (serverTime > 0) serverTime else System.currentTimeMillis() / 1000

    /**
     * Queues a unit change for every session subscribed to the unit; /avl_evts hands it out.
     */
    fun postUnitEvent(unitId: Long, type: String, data: JsonObject) {
        sessions.values.filter { unitId in it.subscribedUnits }.forEach {
            it.events.add(JsonObject().apply {
                addProperty("i", unitId)
                addProperty("t", type)
                add("d", data)
            })
        }
    }

    companion object {
        fun load(file: File): ServerState = Gson().fromJson(file.readText(), ServerState::class.java)

        /**
         * The seed shipped beside the server, found from the working directory upwards.
         */
        fun seedFile(): File {
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val seed = File(dir, "stubs/standin/server/seed.json")
                if (seed.exists()) return seed
                dir = dir.parentFile
            }
            error("stubs/standin/server/seed.json not found")
        }
    }
}
