/*
 * Holds the state that mesh subclasses share, behind plain getters and setters with no checks.
 * Both buffers and the transform stay null until their setters run. The name is taken from
 * getClass() at construction, so it is the concrete subclass's simple name, such as "Foo" for a
 * subclass Foo, until setName replaces it.
 */
package app.text;

import java.nio.FloatBuffer;

import geometry.Transform;

/** A drawable mesh: its vertex and colour buffers, its transform and a name. */
public abstract class BaseMesh {
    private FloatBuffer vertexBuffer;
    private FloatBuffer colorBuffer;
    private Transform transform;
    private String name = getClass().getSimpleName();

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public void setVertexBuffer(FloatBuffer vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    public FloatBuffer getColorBuffer() {
        return colorBuffer;
    }

    public void setColorBuffer(FloatBuffer colorBuffer) {
        this.colorBuffer = colorBuffer;
    }

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform transform) {
        this.transform = transform;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
