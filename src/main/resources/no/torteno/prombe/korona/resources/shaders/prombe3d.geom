#version 150 compatibility
// Turns the three corners (lower left, lower right, upper right) of a ping's plane into the whole rectangle, the
// fourth corner being lower left + upper right - lower right, with the eye depth of each corner.
layout(triangles) in;
layout(triangle_strip, max_vertices = 4) out;
in vec3 leftPos[];
in vec3 rightPos[];
in vec3 leftTex[];
in vec3 rightTex[];
out vec3 tex;
out float eyeDepth;

void corner(vec3 p, vec3 t) {
	vec4 eye = gl_ModelViewMatrix * vec4(p, 1.0);
	eyeDepth = eye.z;
	tex = t;
	gl_Position = gl_ProjectionMatrix * eye;
	EmitVertex();
}

void main() {
	corner(leftPos[0], leftTex[0]);
	corner(leftPos[1], leftTex[1]);
	corner(leftPos[0] + leftPos[2] - leftPos[1], leftTex[0] + leftTex[2] - leftTex[1]);
	corner(leftPos[2], leftTex[2]);
	EndPrimitive();
}
