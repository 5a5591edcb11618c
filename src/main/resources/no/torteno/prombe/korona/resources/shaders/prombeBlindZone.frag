#version 150 compatibility
// Shades the blind zone of the fan: the ranges up to maxR, within the fan.
uniform float xscale;
uniform float xoffset;
uniform float yscale;
uniform float yoffset;
uniform float minR;
uniform float maxR;
uniform float minTheta;
uniform float maxTheta;
in vec2 pos;
out vec4 color;

void main() {
	vec2 p = vec2((pos.x + xoffset) * xscale, (pos.y + yoffset) * yscale);
	float r = length(p);
	float theta = atan(p.y, p.x);
	if (r < minR || r > maxR || theta < minTheta || theta > maxTheta) {
		discard;
	}
	color = vec4(0.5, 0.5, 0.5, 0.5);
}
