#version 120
// Colours a point of the ping volume by the sample of the beam through it. The samples lie in texture3d by sample
// (s), fan (t, from the lowest fan at endAngle) and beam (r, from the beam at endDepth); the point is first put back
// into model coordinates, in units of the range scale: x' = x + 0.5, y' = y, z' = (z - 0.5) / sqrt(2).
uniform sampler3D texture3d;
uniform sampler1D colormap;
uniform sampler3D mask;
uniform float startDepth;
uniform float endDepth;
uniform float startAngle;
uniform float endAngle;
uniform float scale;
uniform int nz;
uniform int zOffset;
varying vec3 noc;

void main() {
	vec3 m = vec3(noc.x + 0.5, noc.y, (noc.z - 0.5) / sqrt(2.0));
	float r = length(m);
	if (scale <= 0.0 || nz <= 0 || r <= 0.0 || r > 1.0) {
		discard;
	}
	float polar = acos(clamp(m.z / r, -1.0, 1.0));
	float azimuth = atan(m.y, m.x);
	vec3 tc = vec3((r * float(nz) - float(zOffset)) / float(nz),
			(endAngle - polar) / (endAngle - startAngle),
			(endDepth - azimuth) / (endDepth - startDepth));
	if (any(lessThan(tc, vec3(0.0))) || any(greaterThan(tc, vec3(1.0)))) {
		discard;
	}
	float level = texture3D(texture3d, tc).r;
	if (level <= 0.0) {
		discard;
	}
	vec4 color = texture1D(colormap, level);
	float alpha = texture3D(mask, tc).r > 0.0 ? 1.0 : level * level;
	gl_FragColor = vec4(color.rgb, color.a * alpha);
}
