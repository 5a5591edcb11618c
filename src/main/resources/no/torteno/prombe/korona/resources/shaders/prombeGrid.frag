#version 150 compatibility
// Draws the cells of the database grid over the fan: arcs at the ranges of RangeBlock and rays at the angles of
// AngleBlock, within the range and angle limits of the grid; delta is the pointer size, in metres.
uniform float xscale;
uniform float xoffset;
uniform float yscale;
uniform float yoffset;
uniform int numRanges;
uniform int numAngles;
uniform float minRange;
uniform float maxRange;
uniform float minTheta;
uniform float maxTheta;
uniform float delta;
layout(std140) uniform AngleBlock {
	float angles[256];
};
layout(std140) uniform RangeBlock {
	float ranges[1024];
};
in vec2 pos;
out vec4 color;

void main() {
	vec2 p = vec2((pos.x + xoffset) * xscale, (pos.y + yoffset) * yscale);
	float r = length(p);
	float theta = atan(p.y, p.x);
	if (r < minRange || r > maxRange || theta < minTheta || theta > maxTheta) {
		discard;
	}
	float width = delta / 75.0 * yscale;
	bool line = false;
	for (int i = 0; i < numRanges && !line; i++) {
		line = abs(r - ranges[i]) < width;
	}
	for (int i = 0; i < numAngles && !line; i++) {
		line = abs(theta - angles[i]) * r < width;
	}
	if (!line) {
		discard;
	}
	color = vec4(0.2, 0.2, 0.8, 0.8);
}
