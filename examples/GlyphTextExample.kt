/*
 * Creates a 4 by 1 GlyphText, sets a four-character text and copies both buffers out with absolute
 * get, which leaves their positions untouched.
 */
import app.text.GlyphText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Makes a 4 x 1 text block, sets a text and prints what its buffers hold. */
@RunWith(RobolectricTestRunner::class)
class GlyphTextExample {
    @Test
    fun run() {
        val block = GlyphText.create(4, 1)
        block.setText("L-10")
        val vertices = FloatArray(block.vertexBuffer.capacity()) { block.vertexBuffer.get(it) }
        val colors = FloatArray(block.colorBuffer.capacity()) { block.colorBuffer.get(it) }
        println("${block.name} '${block.currentText}': ${vertices.size / 3} vertex slots")
        // Pairs three floats per vertex with four colour floats and prints only the vertices whose
        // first colour value is above zero.
        vertices.toList().chunked(3).zip(colors.toList().chunked(4)).filter { it.second[0] > 0f }
            .forEachIndexed { i, (v, _) -> println("vertex $i: x=${v[0]} y=${v[1]} z=${v[2]}") }
    }
}
