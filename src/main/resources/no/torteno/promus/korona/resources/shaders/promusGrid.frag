#version 120
// Colours a point of the school grid by the level of the grid cell it lies in (texture3d, scaled to [0, 1] over
// the grid's box by the offsets and scales); empty cells and points outside the box are transparent.
uniform sampler3D texture3d;
uniform sampler1D colormap;
uniform float xscale;
uniform float xoffset;
uniform float yscale;
uniform float yoffset;
uniform float zscale;
uniform float zoffset;
varying vec3 position;

void main() {
	vec3 tc = vec3((position.x + xoffset) * xscale, (position.y + yoffset) * yscale, (position.z + zoffset) * zscale);
	if (any(lessThan(tc, vec3(0.0))) || any(greaterThan(tc, vec3(1.0)))) {
		discard;
	}
	float level = texture3D(texture3d, tc).r;
	if (level <= 0.0) {
		discard;
	}
	gl_FragColor = texture1D(colormap, level);
}
