#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
// Blur radius in texture units; its sign does not matter.
uniform float radius;

// Averages a 5 by 5 grid of samples spread over the radius around the pixel.
void main() {
    vec4 sum = vec4(0.0);
    for (int i = -2; i <= 2; i++) {
        for (int j = -2; j <= 2; j++) {
            sum += texture2D(u_texture, v_texCoords + vec2(float(i), float(j)) * (radius / 2.0));
        }
    }
    gl_FragColor = v_color * (sum / 25.0);
}
