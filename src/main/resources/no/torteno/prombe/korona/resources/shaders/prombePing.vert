#version 150 compatibility
// The 2D ping view's quad: passes its model position (in half ping ranges) on to the fragment shader.
out vec2 pos;

void main() {
	pos = gl_Vertex.xy;
	gl_Position = ftransform();
}
