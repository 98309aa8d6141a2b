// Stand-in for the 3D engine's scene renderer (a renderer is not rebuilt): it keeps its camera.
package ia

class a_2(val camera: pa.Camera)
