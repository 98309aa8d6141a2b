/*
 * Draws short strings as stroke geometry. Each character is a fixed list of x,y,z points inside a
 * box 0.4 wide and 0.6 tall. The constructor sets the grid size and then runs initBuffers, which
 * sizes one vertex buffer and one color buffer from that grid. setText places each character in a
 * cell 0.5 wide and 0.7 tall, with the first row at the top, and appendGlyph writes each glyph's
 * points and colors into the buffers. The rest of both buffers is then filled with zeros, and the
 * buffers are rebuilt only when the text changes.
 */
package app.text;

import android.util.Log;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import buffers.BufferPool;
import geometry.Transform;

public final class GlyphText extends BaseMesh {

    /**
     * Each glyph is a flat array of x,y,z triples with x from 0 to 0.4, y from 0 to 0.6 and z
     * always 0. appendGlyph reads the triples in order.
     */
    public static final float[] glyphDash = new float[]{
            0.0f, 0.3f, 0.0f,
            0.4f, 0.3f, 0.0f
    };
    /**
     * After going round the oval and back to (0,0.2), the path continues to (0.4,0.4), so that
     * last segment crosses the inside of the shape.
     */
    public static final float[] glyphZero = new float[]{
            0.0f, 0.2f, 0.0f,
            0.0f, 0.1f, 0.0f,
            0.1f, 0.0f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.4f, 0.1f, 0.0f,
            0.4f, 0.5f, 0.0f,
            0.3f, 0.6f, 0.0f,
            0.1f, 0.6f, 0.0f,
            0.0f, 0.5f, 0.0f,
            0.0f, 0.2f, 0.0f,
            0.4f, 0.4f, 0.0f
    };
    /**
     * Each glyph is one ordered list, so branching shapes revisit points. Here the base runs from
     * 0.1 to 0.3 and then back to 0.2 before the stem rises.
     */
    public static final float[] glyphOne = new float[]{
            0.1f, 0.0f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.2f, 0.0f, 0.0f,
            0.2f, 0.6f, 0.0f,
            0.1f, 0.5f, 0.0f
    };
    public static final float[] glyphL = new float[]{
            0.1f, 0.0f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.2f, 0.0f, 0.0f,
            0.2f, 0.6f, 0.0f,
            0.1f, 0.6f, 0.0f
    };
    public static final float[] glyphI = new float[]{
            0.1f, 0.0f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.2f, 0.0f, 0.0f,
            0.2f, 0.4f, 0.0f,
            0.1f, 0.3f, 0.0f
    };
    /**
     * The path goes down to the baseline at x=0.2 and back up to 0.4 so the second arch can start
     * from the same stem.
     */
    public static final float[] glyphM = new float[]{
            0.0f, 0.0f, 0.0f,
            0.0f, 0.4f, 0.0f,
            0.1f, 0.4f, 0.0f,
            0.2f, 0.3f, 0.0f,
            0.2f, 0.0f, 0.0f,
            0.2f, 0.4f, 0.0f,
            0.3f, 0.4f, 0.0f,
            0.4f, 0.3f, 0.0f,
            0.4f, 0.0f, 0.0f
    };
    public static final float[] glyphTwo = new float[]{
            0.0f, 0.5f, 0.0f,
            0.1f, 0.6f, 0.0f,
            0.3f, 0.6f, 0.0f,
            0.4f, 0.5f, 0.0f,
            0.4f, 0.4f, 0.0f,
            0.0f, 0.0f, 0.0f,
            0.4f, 0.0f, 0.0f
    };
    public static final float[] glyphThree = new float[]{
            0.0f, 0.6f, 0.0f,
            0.4f, 0.6f, 0.0f,
            0.2f, 0.4f, 0.0f,
            0.4f, 0.2f, 0.0f,
            0.4f, 0.1f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.1f, 0.0f, 0.0f,
            0.0f, 0.1f, 0.0f
    };
    public static final float[] glyphFour = new float[]{
            0.3f, 0.0f, 0.0f,
            0.3f, 0.6f, 0.0f,
            0.0f, 0.3f, 0.0f,
            0.0f, 0.2f, 0.0f,
            0.4f, 0.2f, 0.0f
    };
    public static final float[] glyphFive = new float[]{
            0.4f, 0.6f, 0.0f,
            0.0f, 0.6f, 0.0f,
            0.0f, 0.4f, 0.0f,
            0.3f, 0.4f, 0.0f,
            0.4f, 0.3f, 0.0f,
            0.4f, 0.1f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f
    };
    public static final float[] glyphSix = new float[]{
            0.3f, 0.6f, 0.0f,
            0.2f, 0.6f, 0.0f,
            0.0f, 0.4f, 0.0f,
            0.0f, 0.1f, 0.0f,
            0.1f, 0.0f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.4f, 0.1f, 0.0f,
            0.4f, 0.2f, 0.0f,
            0.3f, 0.3f, 0.0f,
            0.0f, 0.3f, 0.0f
    };
    public static final float[] glyphSeven = new float[]{
            0.0f, 0.6f, 0.0f,
            0.4f, 0.6f, 0.0f,
            0.4f, 0.5f, 0.0f,
            0.1f, 0.2f, 0.0f,
            0.1f, 0.0f, 0.0f
    };
    public static final float[] glyphEight = new float[]{
            0.1f, 0.3f, 0.0f,
            0.0f, 0.2f, 0.0f,
            0.0f, 0.1f, 0.0f,
            0.1f, 0.0f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.4f, 0.1f, 0.0f,
            0.4f, 0.2f, 0.0f,
            0.3f, 0.3f, 0.0f,
            0.1f, 0.3f, 0.0f,
            0.0f, 0.4f, 0.0f,
            0.0f, 0.5f, 0.0f,
            0.1f, 0.6f, 0.0f,
            0.3f, 0.6f, 0.0f,
            0.4f, 0.5f, 0.0f,
            0.4f, 0.4f, 0.0f,
            0.3f, 0.3f, 0.0f
    };
    public static final float[] glyphNine = new float[]{
            0.1f, 0.0f, 0.0f,
            0.2f, 0.0f, 0.0f,
            0.4f, 0.3f, 0.0f,
            0.4f, 0.5f, 0.0f,
            0.3f, 0.6f, 0.0f,
            0.1f, 0.6f, 0.0f,
            0.0f, 0.5f, 0.0f,
            0.0f, 0.4f, 0.0f,
            0.1f, 0.3f, 0.0f,
            0.4f, 0.3f, 0.0f
    };
    public static final float[] glyphC = new float[]{
            0.3f, 0.4f, 0.0f,
            0.1f, 0.4f, 0.0f,
            0.0f, 0.3f, 0.0f,
            0.0f, 0.1f, 0.0f,
            0.1f, 0.0f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.4f, 0.1f, 0.0f
    };
    public static final float[] glyphD = new float[]{
            0.4f, 0.6f, 0.0f,
            0.4f, 0.0f, 0.0f,
            0.4f, 0.2f, 0.0f,
            0.2f, 0.4f, 0.0f,
            0.1f, 0.4f, 0.0f,
            0.0f, 0.3f, 0.0f,
            0.0f, 0.1f, 0.0f,
            0.1f, 0.0f, 0.0f,
            0.4f, 0.0f, 0.0f
    };
    /**
     * The path returns to (0.1,0.3) after the crossbar so the stem can continue upward without a
     * break.
     */
    public static final float[] glyphF = new float[]{
            0.1f, 0.0f, 0.0f,
            0.1f, 0.3f, 0.0f,
            0.0f, 0.3f, 0.0f,
            0.2f, 0.3f, 0.0f,
            0.1f, 0.3f, 0.0f,
            0.1f, 0.5f, 0.0f,
            0.2f, 0.6f, 0.0f,
            0.3f, 0.6f, 0.0f,
            0.4f, 0.5f, 0.0f
    };
    public static final float[] glyphP = new float[]{
            0.0f, 0.0f, 0.0f,
            0.0f, 0.4f, 0.0f,
            0.3f, 0.4f, 0.0f,
            0.4f, 0.3f, 0.0f,
            0.3f, 0.2f, 0.0f,
            0.0f, 0.2f, 0.0f
    };
    public static final float[] glyphS = new float[]{
            0.3f, 0.4f, 0.0f,
            0.1f, 0.4f, 0.0f,
            0.0f, 0.3f, 0.0f,
            0.1f, 0.2f, 0.0f,
            0.3f, 0.2f, 0.0f,
            0.4f, 0.1f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f
    };
    public static final float[] glyphO = new float[]{
            0.1f, 0.0f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.4f, 0.1f, 0.0f,
            0.4f, 0.3f, 0.0f,
            0.3f, 0.4f, 0.0f,
            0.1f, 0.4f, 0.0f,
            0.0f, 0.3f, 0.0f,
            0.0f, 0.1f, 0.0f,
            0.1f, 0.0f, 0.0f
    };
    public static final float[] glyphE = new float[]{
            0.3f, 0.0f, 0.0f,
            0.1f, 0.0f, 0.0f,
            0.0f, 0.1f, 0.0f,
            0.0f, 0.3f, 0.0f,
            0.1f, 0.4f, 0.0f,
            0.3f, 0.4f, 0.0f,
            0.4f, 0.3f, 0.0f,
            0.4f, 0.2f, 0.0f,
            0.0f, 0.2f, 0.0f
    };
    public static final float[] glyphG = new float[]{
            0.1f, 0.0f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.4f, 0.1f, 0.0f,
            0.4f, 0.4f, 0.0f,
            0.1f, 0.4f, 0.0f,
            0.0f, 0.3f, 0.0f,
            0.1f, 0.2f, 0.0f,
            0.4f, 0.2f, 0.0f
    };
    public static final float[] glyphH = new float[]{
            0.0f, 0.6f, 0.0f,
            0.0f, 0.0f, 0.0f,
            0.0f, 0.2f, 0.0f,
            0.2f, 0.4f, 0.0f,
            0.3f, 0.4f, 0.0f,
            0.4f, 0.3f, 0.0f,
            0.4f, 0.0f, 0.0f
    };
    public static final float[] glyphN = new float[]{
            0.0f, 0.4f, 0.0f,
            0.0f, 0.0f, 0.0f,
            0.0f, 0.2f, 0.0f,
            0.2f, 0.4f, 0.0f,
            0.3f, 0.4f, 0.0f,
            0.4f, 0.3f, 0.0f,
            0.4f, 0.0f, 0.0f
    };
    public static final float[] glyphT = new float[]{
            0.1f, 0.6f, 0.0f,
            0.1f, 0.4f, 0.0f,
            0.2f, 0.4f, 0.0f,
            0.0f, 0.4f, 0.0f,
            0.1f, 0.4f, 0.0f,
            0.1f, 0.1f, 0.0f,
            0.2f, 0.0f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.4f, 0.1f, 0.0f
    };
    public static final float[] glyphX = new float[]{
            0.0f, 0.4f, 0.0f,
            0.4f, 0.0f, 0.0f,
            0.2f, 0.2f, 0.0f,
            0.4f, 0.4f, 0.0f,
            0.0f, 0.0f, 0.0f
    };
    public static final float[] glyphCapitalC = new float[]{
            0.4f, 0.5f, 0.0f,
            0.3f, 0.6f, 0.0f,
            0.1f, 0.6f, 0.0f,
            0.0f, 0.5f, 0.0f,
            0.0f, 0.1f, 0.0f,
            0.1f, 0.0f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.4f, 0.1f, 0.0f
    };
    public static final float[] glyphCapitalL = new float[]{
            0.0f, 0.6f, 0.0f,
            0.0f, 0.0f, 0.0f,
            0.4f, 0.0f, 0.0f
    };
    public static final float[] glyphCapitalT = new float[]{
            0.2f, 0.0f, 0.0f,
            0.2f, 0.6f, 0.0f,
            0.0f, 0.6f, 0.0f,
            0.4f, 0.6f, 0.0f
    };
    public static final float[] glyphW = new float[]{
            0.0f, 0.4f, 0.0f,
            0.0f, 0.1f, 0.0f,
            0.1f, 0.0f, 0.0f,
            0.2f, 0.1f, 0.0f,
            0.2f, 0.2f, 0.0f,
            0.2f, 0.1f, 0.0f,
            0.3f, 0.0f, 0.0f,
            0.4f, 0.1f, 0.0f,
            0.4f, 0.4f, 0.0f
    };
    public static final float[] glyphU = new float[]{
            0.0f, 0.4f, 0.0f,
            0.0f, 0.1f, 0.0f,
            0.1f, 0.0f, 0.0f,
            0.2f, 0.0f, 0.0f,
            0.4f, 0.2f, 0.0f,
            0.4f, 0.4f, 0.0f,
            0.4f, 0.0f, 0.0f
    };
    public static final float[] glyphR = new float[]{
            0.0f, 0.4f, 0.0f,
            0.0f, 0.0f, 0.0f,
            0.0f, 0.2f, 0.0f,
            0.2f, 0.4f, 0.0f,
            0.3f, 0.4f, 0.0f,
            0.4f, 0.3f, 0.0f
    };
    public static final float[] glyphA = new float[]{
            0.1f, 0.4f, 0.0f,
            0.3f, 0.4f, 0.0f,
            0.4f, 0.3f, 0.0f,
            0.4f, 0.0f, 0.0f,
            0.1f, 0.0f, 0.0f,
            0.0f, 0.1f, 0.0f,
            0.1f, 0.2f, 0.0f,
            0.4f, 0.2f, 0.0f
    };

    /**
     * Lookups are case-sensitive and cover only the characters put below. For example, 'A', 'b' or
     * a space map to null, and setText leaves that cell empty.
     */
    public static final Map<Character, float[]> glyphTable = new HashMap<>();

    static {
        glyphTable.put('-', glyphDash);
        glyphTable.put('0', glyphZero);
        glyphTable.put('1', glyphOne);
        glyphTable.put('2', glyphTwo);
        glyphTable.put('3', glyphThree);
        glyphTable.put('4', glyphFour);
        glyphTable.put('5', glyphFive);
        glyphTable.put('6', glyphSix);
        glyphTable.put('7', glyphSeven);
        glyphTable.put('8', glyphEight);
        glyphTable.put('9', glyphNine);
        glyphTable.put('a', glyphA);
        glyphTable.put('c', glyphC);
        glyphTable.put('d', glyphD);
        glyphTable.put('e', glyphE);
        glyphTable.put('f', glyphF);
        glyphTable.put('g', glyphG);
        glyphTable.put('h', glyphH);
        glyphTable.put('i', glyphI);
        glyphTable.put('m', glyphM);
        glyphTable.put('n', glyphN);
        glyphTable.put('l', glyphL);
        glyphTable.put('p', glyphP);
        glyphTable.put('r', glyphR);
        glyphTable.put('s', glyphS);
        glyphTable.put('o', glyphO);
        glyphTable.put('t', glyphT);
        glyphTable.put('u', glyphU);
        glyphTable.put('w', glyphW);
        glyphTable.put('x', glyphX);
        glyphTable.put('C', glyphCapitalC);
        glyphTable.put('L', glyphCapitalL);
        glyphTable.put('T', glyphCapitalT);
    }

    /**
     * Fixed at construction. They set the buffer sizes and the layout grid, so text longer than
     * columns*rows is cut off.
     */
    public final int columns;
    public final int rows;

    /**
     * The fields must be assigned before initBuffers runs, because it sizes both buffers from
     * columns and rows.
     */
    public GlyphText(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        initBuffers();
    }

    /**
     * Writes glyph.length/3 + 2 vertices starting at the buffers' current positions. For '8' that
     * is 18 vertices, which is 54 position floats and 72 color floats. The caller must leave that
     * much room, or the relative put calls throw a BufferOverflowException. An empty glyph array
     * would fail on glyph[0].
     */
    public final void appendGlyph(
        FloatBuffer buffer, FloatBuffer colorBuffer, float startX, float startY, float[] glyph) {
        // The first and last vertices are emitted twice; the extra copies get a zero color.
        buffer.put(startX + glyph[0]);
        // Only x and y are offset to the cell's origin; z is copied unchanged.
        buffer.put(startY + glyph[1]);
        buffer.put(glyph[2]);

        // The loop steps by 3, one x,y,z triple per vertex, so glyph.length must be a multiple of
        // 3.
        for (int i = 0; i < glyph.length; i += 3) {
            buffer.put(startX + glyph[i]);
            buffer.put(startY + glyph[i + 1]);
            buffer.put(glyph[i + 2]);
        }

        // glyph.length - 3 is the x of the final triple. For the 5-point '1' (15 floats) this is
        // index 12, the point (0.1,0.5).
        buffer.put(startX + glyph[glyph.length - 3]);
        buffer.put(startY + glyph[glyph.length - 2]);
        buffer.put(glyph[glyph.length - 1]);

        // This color belongs to the leading duplicate vertex. Every vertex gets four color floats,
        // matching the 4-per-vertex sizing in initBuffers.
        colorBuffer.put(0f);
        colorBuffer.put(0f);
        colorBuffer.put(0f);
        colorBuffer.put(0f);

        // One color entry, with all four components set to 1, for each real glyph point, so the
        // color count stays in step with the positions written above.
        for (int i = 0; i < glyph.length; i += 3) {
            colorBuffer.put(1f);
            colorBuffer.put(1f);
            colorBuffer.put(1f);
            colorBuffer.put(1f);
        }

        // This color belongs to the trailing duplicate vertex written just before.
        colorBuffer.put(0f);
        colorBuffer.put(0f);
        colorBuffer.put(0f);
        colorBuffer.put(0f);
    }

    /**
     * Public, so calling it again requests new buffers from BufferPool.allocate and installs them
     * with setVertexBuffer and setColorBuffer.
     */
    public final void initBuffers() {
        // Space is reserved for 18 vertices per cell, at 3 floats each: the 16 points of '8', the
        // longest glyph, and its two duplicated ends. For example, 10 columns by 2 rows gives
        // 1080 floats.
        FloatBuffer buffer = BufferPool.allocate(columns * rows * 18 * 3);
        setVertexBuffer(buffer);

        // This uses the same 18 vertices per cell as the vertex buffer, at 4 floats each, so both
        // buffers describe the same vertex count.
        FloatBuffer colorBuffer = BufferPool.allocate(columns * rows * 18 * 4);
        setColorBuffer(colorBuffer);

        // The second and third arguments are the grid's full extent in glyph units, columns*0.5
        // and rows*0.7. For example, 10 columns by 2 rows gives 5.0 and 1.4.
        setTransform(
            new Transform(
                0.0f,
                columns * 0.5f,
                rows * 0.7f,
                0.0f, 0.0f, 0.0f));

        // Logs under the tag "Text" each time the buffers are set up.
        Log.d("Text", "Created text: " + getName());
    }

    /**
     * Holds the last text that was applied. It starts as null, so the first non-null setText
     * always builds geometry.
     */
    public String currentText = null;

    public void setText(String text) {
        // A null argument is ignored. Passing the same string again skips the rebuild, because
        // equals matches currentText.
        if (text != null && !text.equals(currentText)) {
            currentText = text;
            // Both buffers are rewound to 0 so the new text overwrites from the start. position is
            // called through Buffer, which avoids linking to the FloatBuffer override that exists
            // only on newer Java runtimes.
            FloatBuffer buffer = getVertexBuffer();
            ((Buffer) buffer).position(0);
            FloatBuffer colorBuffer = getColorBuffer();
            ((Buffer) colorBuffer).position(0);

            // Text is consumed one character per cell in row-major order, left to right and then
            // top to bottom. An unmapped character, including '\n', still uses up its cell.
            int textIndex = 0;
            for (int y = 0; y < rows; ++y) {
                for (int x = 0; x < columns; ++x) {
                    // Once the text runs out, the remaining cells write nothing here and are
                    // cleared by the zero fill below.
                    if (textIndex < text.length()) {
                        // Cells are 0.5 apart horizontally, and glyphs are 0.4 wide, leaving a 0.1
                        // gap. Column 3, for example, starts at x=1.5.
                        float startX = x * 0.5f;
                        // Row 0 is placed highest. With rows=2, row 0 starts at y=0.7 and row 1 at
                        // y=0.0. The 0.7 pitch leaves 0.1 above each 0.6-tall glyph.
                        float startY = (rows - 1) * 0.7f - y * 0.7f;
                        char c = text.charAt(textIndex++);
                        // A null result means no glyph is written, so that cell adds no vertices,
                        // and later glyphs move up in the buffer rather than keeping fixed
                        // per-cell slots.
                        float[] glyph = glyphTable.get(c);
                        if (glyph != null) {
                            appendGlyph(buffer, colorBuffer, startX, startY, glyph);
                        }
                    }
                }
            }
            // Zeros fill the rest of the buffer up to its capacity, so vertices left from a longer
            // earlier text are overwritten. Both buffers end positioned at capacity.
            while (buffer.position() < buffer.capacity()) {
                buffer.put(0.0f);
            }
            // The unused color entries are zeroed the same way, so the padding vertices have zero
            // position and zero color.
            while (colorBuffer.position() < colorBuffer.capacity()) {
                colorBuffer.put(0.0f);
            }
        }
    }

    /**
     * Static factory with the same effect as calling the constructor with the same grid size.
     */
    public static GlyphText create(int columns, int rows) {
        return new GlyphText(columns, rows);
    }
}
