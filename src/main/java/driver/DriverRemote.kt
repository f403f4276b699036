package driver

interface DriverRemote {
    /**
     * The session id is passed on every call; the repository reads it from the session settings.
     */
    fun sendAssignment(request: DriverAssignmentRequest, sid: String)
}
