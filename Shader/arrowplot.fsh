// arrow plot: the arrow texture tinted with the arrow colour
uniform sampler2D arrowTexture;

void main()
{
    gl_FragColor = texture2D(arrowTexture, gl_TexCoord[0].st) * gl_Color;
}
