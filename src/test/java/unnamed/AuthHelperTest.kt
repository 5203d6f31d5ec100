/*
 * Checks AuthHelper's registration, login, token reuse, refresh and migration against a
 * SignageServer with no content folder. Results are read from codeStore, tokenStore and
 * AuthState.status. The tests expect status 0 after success, 2 when login is refused and 3 when
 * the server cannot be reached, with an empty string as the token on failure. resetStores is
 * shared with other test classes and sets every store and AuthState.status back to defaults.
 */
package unnamed

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import signage.SignageServer
import uk.co.dalreria.trilbytvplayer.PlayerCode

@RunWith(RobolectricTestRunner::class)
class AuthHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: SignageServer

    @Before
    fun start() {
        // No content folder is needed: these tests touch only register, login and the token
        // endpoint.
        server = SignageServer(null)
        resetStores(app)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun freshPlayerRegistersLogsInAndHoldsAToken() = runBlocking {
        val token = AuthHelper.refreshTokenIfNeeded(app)
        val code = app.codeStore.data.first()
        // Exactly one code has been registered on the server, and it is the one stored.
        assertEquals(setOf(code.code), server.players.keys)
        assertEquals(server.players[code.code]!!.authCode, code.authCode)
        assertEquals(code.code, server.accessTokens[token]!!.code)
        assertEquals(0, AuthState.status)
        // a valid token is reused without a call
        assertEquals(token, AuthHelper.refreshTokenIfNeeded(app))
    }

    @Test
    fun tokenPastItsExpiryIsRefreshed() = runBlocking {
        val first = AuthHelper.refreshTokenIfNeeded(app)
        // Moves the stored expiry 1 ms into the past, so the next call must refresh.
        app.tokenStore.updateData { it.copy(expiry = System.currentTimeMillis() - 1) }
        val second = AuthHelper.refreshTokenIfNeeded(app)
        assertNotEquals(first, second)
        assertTrue(server.accessTokens.containsKey(second))
        assertTrue(app.tokenStore.data.first().expiry > System.currentTimeMillis())
    }

    @Test
    fun rejectedRefreshLogsInAgain() = runBlocking {
        AuthHelper.refreshTokenIfNeeded(app)
        // The server never issued this refresh token, so refresh answers 400 invalid_grant. A
        // valid token must still result.
        app.tokenStore.updateData { it.copy(refreshToken = "unknown") }
        val token = AuthHelper.refreshToken(app, true)
        assertTrue(server.accessTokens.containsKey(token))
        assertEquals(0, AuthState.status)
    }

    @Test
    fun refusedLoginLeavesStatusTwoAndNoToken() = runBlocking {
        AuthHelper.upgradeAndRegister(app)
        // The server answers 401 to login for a refused code. Since only registration has run, no
        // token is stored and a login is needed.
        server.refusedCodes.add(app.codeStore.data.first().code)
        assertEquals("", AuthHelper.refreshTokenIfNeeded(app))
        assertEquals(2, AuthState.status)
        assertEquals("", app.tokenStore.data.first().accessToken)
    }

    @Test
    fun legacyCodesMigrateWithoutTheServer() = runBlocking {
        // Puts old codes in the default preferences file (package name plus _preferences).
        // Migration must move them to codeStore without calling register and must empty that file.
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit()
            .putString("code", "OLD123").putString("authcode", "old-auth").commit()
        AuthHelper.upgradeAndRegister(app)
        val code = app.codeStore.data.first()
        assertEquals("OLD123" to "old-auth", code.code to code.authCode)
        assertTrue(server.players.isEmpty())
        assertTrue(app.getSharedPreferences(app.packageName + "_preferences", 0).all.isEmpty())
    }

    @Test
    fun unreachableServerSetsStatusThree() = runBlocking {
        // With the server stopped, connections fail. A new server is started at the end so that
        // @After has a running one to stop.
        server.stop()
        assertEquals("", AuthHelper.refreshTokenIfNeeded(app))
        assertEquals(3, AuthState.status)
        server = SignageServer(null)
    }
}

/** Empties the app's stores, which outlive a test in the same sandbox. */
fun resetStores(app: android.content.Context) = runBlocking {
    app.codeStore.updateData { PlayerCode.getDefaultInstance() }
    app.tokenStore.updateData { Tokens() }
    app.deviceStore.updateData { uk.co.dalreria.trilbytvplayer.PlayerInfo.getDefaultInstance() }
    app.settingsStore.updateData { uk.co.dalreria.trilbytvplayer.PlayerSetup.getDefaultInstance() }
    AuthState.status = 0
}
