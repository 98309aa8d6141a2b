package app.text

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlyphTextTest {
    /**
     * Reads count floats starting at index from. A vertex takes 3 floats in vertexBuffer and 4 in
     * colorBuffer.
     */
    private fun floats(text: GlyphText, color: Boolean = false, from: Int = 0, count: Int = 6) =
        FloatArray(count) { (if (color) text.colorBuffer else text.vertexBuffer).get(from + it) }

    @Test
    fun setTextWritesGlyphOutlinesIntoTheBuffers() {
        val text = GlyphText.create(2, 1)
        text.setText("-")
        // duplicated first point, the two dash points, duplicated last point
        assertArrayEquals(floatArrayOf(0f, 0.3f, 0f, 0f, 0.3f, 0f), floats(text), 1e-6f)
        assertArrayEquals(floatArrayOf(0.4f, 0.3f, 0f, 0.4f, 0.3f, 0f), floats(text, from = 6), 1e-6f)
        // The duplicated ends are fully transparent, so the joins between glyphs draw nothing;
        // only the real dash points are opaque.
        assertArrayEquals(floatArrayOf(0f, 0f, 0f, 0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f), floats(text, true, 0, 16), 0f)
        // Capacity is cells × 18 vertices × 3 floats, where 18 is the longest glyph's 16 points
        // plus both duplicated ends: 2 × 18 × 3 = 108.
        assertEquals(2 * 18 * 3, text.vertexBuffer.capacity())
    }

    @Test
    fun theLongestGlyphFitsInOneCell() {
        val text = GlyphText.create(1, 1)
        text.setText("8")
        // '8' has 16 points; with both duplicated ends that is 18 vertices, the last at (0.3, 0.3)
        assertArrayEquals(floatArrayOf(0.3f, 0.3f, 0f), floats(text, from = 17 * 3, count = 3), 1e-6f)
    }

    @Test
    fun glyphsStayInsideTheirCell() {
        for ((c, glyph) in GlyphText.glyphTable) {
            for (i in glyph.indices step 3) {
                assertTrue("$c x", glyph[i] in 0f..0.4f)
                assertTrue("$c y", glyph[i + 1] in 0f..0.6f)
            }
        }
    }

    @Test
    fun layoutRowsFromTopUnmappedCellsEmptyOverflowDroppedRestZeroed() {
        val text = GlyphText.create(2, 2)
        text.setText("-----")
        // After five dashes filled the grid, this shorter text must redraw from scratch. Its one
        // dash starts at (0 + 0.5, 0.3 + 0.7): one column right, in the top row.
        text.setText("Z-")
        // 'Z' has no glyph: its cell stays empty and '-' is drawn in the second column of the top row
        assertArrayEquals(floatArrayOf(0.5f, 1.0f, 0f), floats(text, count = 3), 1e-6f)
        // Only the single drawn dash's 4 vertices may remain. Everything the earlier five-dash
        // text wrote after them must be zeroed, and 16 is those 4 vertices × 4 colour floats.
        val used = 4 * 3
        for (i in used until text.vertexBuffer.capacity()) assertEquals(0f, text.vertexBuffer.get(i), 0f)
        for (i in 16 until text.colorBuffer.capacity()) assertEquals(0f, text.colorBuffer.get(i), 0f)
        text.setText("----")
        text.setText("-----")
        // the fifth character has no cell: the bottom-right dash is the last one written
        assertArrayEquals(floatArrayOf(0.5f, 0.3f, 0f), floats(text, from = 3 * 12, count = 3), 1e-6f)
        // Float 48 is vertex 16, just past the four cells, so the fifth dash wrote nothing.
        assertEquals(0f, text.vertexBuffer.get(4 * 12), 0f)
    }

    @Test
    fun nullAndRepeatedTextLeaveTheBuffersAlone() {
        val text = GlyphText.create(1, 1)
        text.setText("1")
        // Poking the buffer shows whether a later setText rewrote it: both the same text and null
        // must skip the redraw.
        text.vertexBuffer.put(0, 9f)
        text.setText("1")
        text.setText(null)
        assertEquals(9f, text.vertexBuffer.get(0), 0f)
        // Clearing the remembered text forces the next setText to redraw, overwriting the poked 9.
        text.currentText = null
        text.setText("1")
        assertEquals(0.1f, text.vertexBuffer.get(0), 1e-6f)
    }
}
