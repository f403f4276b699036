package account

import app.core.AppException
import app.repository.AccountRepository
import app.repository.SessionRepository
import app.settings.SessionSettings
import com.jalberix.bravaro.data.model.SessionData
import com.jalberix.bravaro.domain.entities.AppAccount
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult
import ui.AppFeatureFlags
import ui.AppIdentity
import ui.RemoteException
import java.io.IOException
import app.settings.SessionRepository as SessionRemote

/**
 * The account and login use cases of the splash and accounts screens. Each takes its input with
 * execute(input) (or withX(input)) and runs with execute { } or subscribe { }.
 */
class LoadAccountsUseCase(private val accounts: AccountRepository) : BaseUseCase<List<AppAccount>>() {
    private var includeCurrent = true

    fun execute(includeCurrent: Boolean): LoadAccountsUseCase = apply { this.includeCurrent = includeCurrent }

    override suspend fun execute(): Resource<AssignmentResult, List<AppAccount>> =
        accountCall { accounts.getAccounts(includeCurrent) }
}

class LoadActiveAccountUseCase(private val accounts: AccountRepository) : BaseUseCase<AppAccount>() {
    override suspend fun execute(): Resource<AssignmentResult, AppAccount> =
        accountCall { accounts.getCurrentAccount() ?: throw AppException("no active account") }
}

class LoadAccountTokenUseCase(private val accounts: AccountRepository) : BaseUseCase<String>() {
    private var accountName: String? = null

    fun withAccountName(name: String): LoadAccountTokenUseCase = apply { accountName = name }

    fun execute(name: String): LoadAccountTokenUseCase = withAccountName(name)

    /** An empty token means the account has to log in again. */
    override suspend fun execute(): Resource<AssignmentResult, String> {
        val name = accountName ?: return ResultWrapper.error(AssignmentResult.NoInput)
        val token = try {
            accounts.fetchToken(name)
        } catch (e: AppException) {
            return ResultWrapper.error(AssignmentResult.Unauthorized)
        }
        return if (token.isEmpty()) ResultWrapper.error(AssignmentResult.Unauthorized) else ResultWrapper.success(token)
    }
}

/**
 * Opens the system add-account screen (web login): for the named account (its user filled in)
 * or, with no name, for a new one. Cancelled when no account came back.
 */
class AddAccountUseCase(private val accounts: AccountRepository) : BaseUseCase<AppAccount>() {
    private var accountName: String? = null

    fun execute(accountName: String?): AddAccountUseCase = apply { this.accountName = accountName }

    override suspend fun execute(): Resource<AssignmentResult, AppAccount> =
        try {
            accounts.findAccount(accountName.orEmpty())?.let { ResultWrapper.success(it) } ?: ResultWrapper.error(AssignmentResult.Cancelled)
        } catch (e: Exception) {
            ResultWrapper.error(AssignmentResult.Cancelled)
        }
}

class UpdateActiveAccountUseCase(private val accounts: AccountRepository) : BaseUseCase<Unit>() {
    private var account: AppAccount? = null

    fun execute(account: AppAccount): UpdateActiveAccountUseCase = apply { this.account = account }

    override suspend fun execute(): Resource<AssignmentResult, Unit> =
        account?.let { accountCall { accounts.selectAccount(it) } } ?: ResultWrapper.error(AssignmentResult.NoInput)
}

class RemoveAccountUseCase(private val accounts: AccountRepository) : BaseUseCase<Unit>() {
    private var account: AppAccount? = null

    fun execute(account: AppAccount): RemoveAccountUseCase = apply { this.account = account }

    override suspend fun execute(): Resource<AssignmentResult, Unit> =
        account?.let { accountCall { accounts.removeAccount(it) } } ?: ResultWrapper.error(AssignmentResult.NoInput)
}

/**
 * Logs in with an account token (token/login) and keeps the session in the session store.
 */
class LoginUseCase(private val sessionRemote: SessionRemote, private val session: SessionSettings) : BaseUseCase<SessionData>() {
    private var token: String? = null

    fun withToken(token: String): LoginUseCase = apply { this.token = token }

    fun execute(token: String, isNewAccount: Boolean = false): LoginUseCase = withToken(token)

    override suspend fun execute(): Resource<AssignmentResult, SessionData> {
        val token = token ?: return ResultWrapper.error(AssignmentResult.NoInput)
        return loginCall {
            sessionRemote.createSession(AppIdentity.appName, AppFeatureFlags.versionCode(), token)
                .also { session.store(it); session.setToken(token) }
        }
    }
}

/**
 * Logs in with an auth hash (core/use_auth_hash) and keeps the session in the session store.
 */
class LoginWithAuthHashUseCase(private val sessionRemote: SessionRemote, private val session: SessionSettings) : BaseUseCase<SessionData>() {
    private var authHash: String? = null

    fun withAuthHash(hash: String): LoginWithAuthHashUseCase = apply { authHash = hash }

    fun execute(hash: String): LoginWithAuthHashUseCase = withAuthHash(hash)

    override suspend fun execute(): Resource<AssignmentResult, SessionData> {
        val hash = authHash ?: return ResultWrapper.error(AssignmentResult.NoInput)
        return loginCall { sessionRemote.loginSession(AppIdentity.appName, hash).also { session.store(it) } }
    }
}

/**
 * Ends the server session (core/logout) and clears the stored one; with removeAccount the stored
 * accounts are cleared too.
 */
class LogoutUseCase(
    private val sessionRemote: SessionRemote,
    private val session: SessionRepository,
    private val accounts: AccountRepository
) : BaseUseCase<Unit>() {
    private var removeAccount = false

    fun withParams(removeAccount: Boolean): LogoutUseCase = apply { this.removeAccount = removeAccount }

    fun execute(removeAccount: Boolean): LogoutUseCase = withParams(removeAccount)

    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        session.getSessionToken()?.takeIf { it.isNotEmpty() }?.let { sessionRemote.clearSessionKey(it) }
        session.clearUserData()
        if (removeAccount) accountCall { accounts.clearAccounts() }
        return ResultWrapper.success(Unit)
    }
}

/**
 * Whether a stored session is still valid: the server is polled with it (/avl_evts).
 */
class CheckSessionUseCase(private val sessionRemote: SessionRemote, private val session: SessionRepository) : BaseUseCase<Unit>() {
    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        val sid = session.getSessionToken()?.takeIf { it.isNotEmpty() } ?: return ResultWrapper.error(AssignmentResult.Unauthorized)
        return loginCall { sessionRemote.setLoginToken(sid) }.fold({ ResultWrapper.error(it) }, { ResultWrapper.success(Unit) })
    }
}

private inline fun <T> accountCall(block: () -> T): Resource<AssignmentResult, T> =
    try {
        ResultWrapper.success(block())
    } catch (e: AppException) {
        ResultWrapper.error(AssignmentResult.Empty)
    }

/**
 * Keeps a new session in the session store: the session and user, the monitored units and the
 * user's settings. The session counts as logged in once the post-login data is loaded.
 */
private fun SessionSettings.store(session: SessionData) {
    initializeSettingsWithResult(session, emptyList())
    updateUserProperties(session.user)
}

/**
 * Runs a server call of the session: a refused token or hash (server error 8) is Cancelled (the
 * account logs in again), a user without access (7) Unassigned, another refusal Unauthorized and
 * an unreachable server a NetworkError.
 */
private inline fun <T> loginCall(block: () -> T): Resource<AssignmentResult, T> =
    try {
        ResultWrapper.success(block())
    } catch (e: RemoteException) {
        ResultWrapper.error(
            when (e.code) {
                Error.NETWORK -> AssignmentResult.NetworkError
                ACCESS_DENIED -> AssignmentResult.Unassigned
                INVALID_LOGIN -> AssignmentResult.Cancelled
                else -> AssignmentResult.Unauthorized
            }
        )
    } catch (e: IOException) {
        ResultWrapper.error(AssignmentResult.NetworkError)
    }

private typealias Error = com.jalberix.bravaro.remote.model.Error

private const val ACCESS_DENIED = 7
private const val INVALID_LOGIN = 8
