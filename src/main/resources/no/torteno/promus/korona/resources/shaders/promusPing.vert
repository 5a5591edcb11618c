#version 120
// Passes the normalised object coordinates of the volume's slices (given as 3D texture coordinates) on.
varying vec3 noc;

void main() {
	noc = gl_MultiTexCoord0.xyz;
	gl_Position = ftransform();
}
