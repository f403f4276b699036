/*
 * Closed set of result values; for example, the message commands return NoInput as a failure.
 * Because the class is sealed, a when over it can be exhaustive, and only the two data classes
 * carry data: a reason text or a partial flag.
 */
package result

sealed class AssignmentResult {

    data class CouldNotChangePassword(val reason: String) : AssignmentResult()

    object NoInput : AssignmentResult()

    object Unauthorized : AssignmentResult()

    object Expired : AssignmentResult()

    object Retrying : AssignmentResult()

    object Timeout : AssignmentResult()

    object Cancelled : AssignmentResult()

    object NetworkError : AssignmentResult()

    object Loading : AssignmentResult()

    object Refreshing : AssignmentResult()

    object Empty : AssignmentResult()

    object Success : AssignmentResult()

    object Completed : AssignmentResult()

    data class DriverAssignmentFailure(val partial: Boolean) : AssignmentResult()

    object Unassigned : AssignmentResult()

    object Disabled : AssignmentResult()

}
