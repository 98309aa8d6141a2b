package buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Float buffers that a graphics driver can read: direct, in the platform's byte order. */
public final class BufferPool {
    private BufferPool() {
    }

    public static FloatBuffer allocate(int floats) {
        // Uses four bytes per float, so 12 floats take 48 bytes. floats * 4 overflows int above
        // about 536 million floats.
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
