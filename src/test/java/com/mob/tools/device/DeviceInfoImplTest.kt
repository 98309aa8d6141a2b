/*
 * Tests DeviceInfoImpl under Robolectric. Lookups of its own package are cached under wider flags
 * and retried with the caller's flags when the wide lookup gives nothing, while other packages are
 * asked directly. Failed system-service, reflection and location calls give null, and device
 * identifiers come back null. Contexts are wrapped to change the package name or package manager,
 * or to make every getSystemService call throw SecurityException.
 */
package com.mob.tools.device

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.mockito.Mockito.`when`
import org.mockito.Mockito.mock
import org.mockito.Mockito.times
import org.mockito.Mockito.verify

@RunWith(RobolectricTestRunner::class)
class DeviceInfoImplTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    private fun wrapper(packageName: String) = object : ContextWrapper(app) {
        override fun getPackageName() = packageName

        // Every service lookup fails, so the calls below must swallow the SecurityException.
        override fun getSystemService(name: String): Any = throw SecurityException(name)
    }

    @Test
    fun readsOwnPackageNetworkAndFallsBackForHiddenNames() {
        val info = DeviceInfoImpl(app)
        assertEquals(app.packageName, info.getPackageInfo(app.packageName, 0).packageName)
        assertEquals(app.packageName, info.ownApplicationInfo.packageName)
        assertNotNull(info.networkInterfaces)
        // As asserted, a plain property read gives an empty string, and the default-taking variant
        // returns null rather than the default.
        assertEquals("", info.getSystemProperty("ro.build.version.sdk"))
        assertNull(info.getSystemPropertyWithDefault("ro.build.version.sdk", "x"))
        assertEquals(-1, info.phoneType)
    }

    @Test
    fun ownPackageIsCachedUnderWidenedFlagsOthersAskedDirectly() {
        val info = DeviceInfoImpl(app)
        val first = info.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
        // Later calls with any flags return the same cached object.
        assertSame(first, info.getPackageInfo(app.packageName, 0))
        assertSame(first, info.getPackageInfo(app.packageName, PackageManager.GET_META_DATA))
        try {
            // Another package is not cached or masked. The package manager's NameNotFoundException
            // reaches the caller.
            info.getPackageInfo("no.such.package", 0)
            throw AssertionError("expected NameNotFoundException")
        } catch (expected: PackageManager.NameNotFoundException) {
        }
    }

    @Test
    fun emptyWidenedLookupRetriesWithTheCallersFlagsOnce() {
        // The mock answers only flags 0 and returns null for anything else.
        val pm = mock(PackageManager::class.java)
        val own = PackageInfo().apply { packageName = "own.pkg" }
        `when`(pm.getPackageInfo("own.pkg", 0)).thenReturn(own)
        val info = DeviceInfoImpl(object : ContextWrapper(app) {
            override fun getPackageName() = "own.pkg"

            override fun getPackageManager() = pm
        })
        assertSame(own, info.getPackageInfo("own.pkg", 0))
        // Served from the cache: the verify below shows flags 0 reached the manager only once.
        assertSame(own, info.getPackageInfo("own.pkg", 0))
        // Different flags give the mock's null.
        assertNull(info.getPackageInfo("own.pkg", 0x000000c1))
        verify(pm, times(1)).getPackageInfo("own.pkg", 0)
        // Over the three calls, each flag set reached the package manager exactly once.
        verify(pm, times(1)).getPackageInfo("own.pkg", 0x000000c1)
    }

    @Test
    fun failuresGiveNullAndDeviceIdsAreNullFromSdk29() {
        val info = DeviceInfoImpl(wrapper(app.packageName))
        assertNull(info.getSystemService(Context.TELEPHONY_SERVICE))
        // A missing method gives null instead of an exception.
        assertNull(info.invokeMethod<Any>(Any(), "noSuchMethod"))
        assertNull(info.getLastKnownLocation("gps"))
        // Device identifiers are null even with the real context.
        val own = DeviceInfoImpl(app)
        assertNull(own.deviceId)
        assertNull(own.serialNumber)
        assertNull(own.getDeviceIdBySlot(0))
    }
}
