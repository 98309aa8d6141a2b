// Stand-in for the 3D engine's event listener.
package xa

import java.util.EventObject

interface a_2 {
    fun e(event: EventObject?): Boolean
}
