#version 150 compatibility
// Colours a point of a ping's plane by the sample of the beam through it, in the slab of eye depth from
// fClippingDepth that this pass draws. tex: the ping (s, as a fraction of the pings), across the fan (t, 0.5 below
// the transducer, maxXDim wide) and up (r, 1 at the transducer, maxYDim down to 0). minTheta and maxTheta hold the
// lower and upper edge of each beam, numAngles the number of edges.
const int MAX_BEAMS = 256;
uniform sampler3D texture3d;
uniform sampler1D colormap;
uniform sampler3D mask;
uniform int numSamples;
uniform float maxRange;
uniform float maxXDim;
uniform float maxYDim;
uniform float planeDistance;
uniform float minTheta[MAX_BEAMS];
uniform float maxTheta[MAX_BEAMS];
uniform int numAngles;
uniform float colormapLowerCutoff;
uniform float fClippingDepth;
in vec3 tex;
in float eyeDepth;
out vec4 color;

void main() {
	if (eyeDepth < fClippingDepth || eyeDepth >= fClippingDepth + planeDistance || numSamples <= 0) {
		discard;
	}
	vec2 p = vec2((tex.y - 0.5) * maxXDim, (tex.z - 1.0) * maxYDim);
	float r = length(p);
	float theta = atan(p.y, p.x);
	int beams = min(numAngles - 1, MAX_BEAMS);
	int beam = -1;
	for (int i = 0; i < beams && beam < 0; i++) {
		if (theta >= minTheta[i] && theta < maxTheta[i]) {
			beam = i;
		}
	}
	if (r >= maxRange || beam < 0) {
		discard;
	}
	vec3 tc = vec3(r / maxRange, (float(beam) + 0.5) / float(beams), tex.x);
	float value = texture(texture3d, tc).r;
	if (value <= colormapLowerCutoff) {
		discard;
	}
	color = texture(mask, tc).r > 0.0 ? vec4(1.0, 0.0, 0.0, 0.8) : texture(colormap, value);
}
