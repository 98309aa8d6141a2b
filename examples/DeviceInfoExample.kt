/*
 * Builds a DeviceInfoImpl on the Robolectric application and prints what it returns for the app's
 * own package, its application info, each network interface and one system property.
 */
import com.mob.tools.device.DeviceInfoImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Reads the device information of the app's context and prints it. */
@RunWith(RobolectricTestRunner::class)
class DeviceInfoExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val info = DeviceInfoImpl(context)
        val pkg = info.getPackageInfo(context.packageName, 0)
        println("package ${pkg.packageName} version ${pkg.versionName}, activities ${pkg.activities?.size}")
        println("application ${info.ownApplicationInfo.packageName}, target SDK ${info.ownApplicationInfo.targetSdkVersion}")
        for (ni in info.networkInterfaces.toList()) {
            // The ?. calls print null instead of failing when an interface yields no address
            // enumeration.
            println("interface ${ni.name}: ${info.getInetAddresses(ni)?.toList()?.map { it.hostAddress }}")
        }
        println("system property (hidden name, not decoded): '${info.getSystemProperty("ro.product.model")}'")
    }
}
