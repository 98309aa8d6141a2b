// Stand-in for the 3D engine (a renderer is not rebuilt): one object of a loaded model file.
package na

class i_2(val name: String, val vertexCount: Int)
