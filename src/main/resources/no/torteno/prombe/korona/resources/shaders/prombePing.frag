#version 150 compatibility
// Colours the ping fan of the 2D view: the point (in metres from the transducer) is turned into range and angle,
// the beam found between the beam edges and its sample looked up in texture2d (samples along s, beams along t);
// colormap gives its colour. Points outside the fan, or of empty samples, are left out.
uniform float xscale;
uniform float xoffset;
uniform float yscale;
uniform float yoffset;
uniform float minR;
uniform float maxR;
uniform float minTheta;
uniform float maxTheta;
uniform int numAngles;
uniform int numSamples;
uniform sampler2D texture2d;
uniform sampler1D colormap;
layout(std140) uniform AngleBlock {
	float angles[256];
};
in vec2 pos;
out vec4 color;

void main() {
	vec2 p = vec2((pos.x + xoffset) * xscale, (pos.y + yoffset) * yscale);
	float r = length(p);
	float theta = atan(p.y, p.x);
	if (r < minR || r >= maxR || theta < minTheta || theta >= maxTheta || numSamples <= 0) {
		discard;
	}
	int beam = -1;
	for (int i = 0; i + 1 < numAngles; i++) {
		if (theta >= angles[i] && theta < angles[i + 1]) {
			beam = i;
			break;
		}
	}
	if (beam < 0) {
		discard;
	}
	float value = texture(texture2d, vec2((r - minR) / (maxR - minR), (float(beam) + 0.5) / float(numAngles - 1))).r;
	if (value <= 0.0) {
		discard;
	}
	color = texture(colormap, value);
}
