package driver

interface DriverRemote {
    /**
     * The language is passed on every call; the repository reads it from the session settings.
     */
    fun sendAssignment(request: DriverAssignmentRequest, language: String)
}
