#version 150 compatibility
// The outline of the ping fan: its edges and its far arc, delta wide.
uniform float xscale;
uniform float xoffset;
uniform float yscale;
uniform float yoffset;
uniform float minR;
uniform float maxR;
uniform float minTheta;
uniform float maxTheta;
uniform float delta;
in vec2 pos;
out vec4 color;

void main() {
	vec2 p = vec2((pos.x + xoffset) * xscale, (pos.y + yoffset) * yscale);
	float r = length(p);
	float theta = atan(p.y, p.x);
	if (r < minR || r > maxR || theta < minTheta || theta > maxTheta) {
		discard;
	}
	float width = delta * yscale / 75.0;
	if (maxR - r > width && (theta - minTheta) * r > width && (maxTheta - theta) * r > width) {
		discard;
	}
	color = vec4(0.0, 0.0, 0.0, 1.0);
}
