#version 150 compatibility
// A corner of the planes of two neighbouring pings: its place at the first ping (the vertex) and at the second
// (texture unit 1), and its texture coordinates there (units 0 and 2).
out vec3 leftPos;
out vec3 rightPos;
out vec3 leftTex;
out vec3 rightTex;

void main() {
	leftPos = gl_Vertex.xyz;
	rightPos = gl_MultiTexCoord1.xyz;
	leftTex = gl_MultiTexCoord0.xyz;
	rightTex = gl_MultiTexCoord2.xyz;
	gl_Position = ftransform();
}
