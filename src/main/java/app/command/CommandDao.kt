package app.command

import com.jalberix.bravaro.local.command.CommandEntity

/** Storage of the commands units accept. */
abstract class CommandDao {
    abstract fun insertAll(commands: List<CommandEntity>)

    /** The commands of a unit. */
    abstract fun getCommands(unitId: Long): List<CommandEntity>
}
