/*
 * Outcome of a create or update save, carried in the UI state's result field.
 */
package notifications.type

enum class UpdateResult {
    SUCCESS,
    FAILURE
}
