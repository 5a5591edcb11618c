#version 120
// Passes the model position of the slices through the school grid (given as 3D texture coordinates) on.
varying vec3 position;

void main() {
	position = gl_MultiTexCoord0.xyz;
	gl_Position = ftransform();
}
