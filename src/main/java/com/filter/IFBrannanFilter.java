/*
 * Builds a GPU colour filter by handing a fragment shader source to IFImageFilter, then
 * registering five drawable lookup images as extra input textures. The shader runs once per pixel
 * and chains six steps. It remaps each channel through a curve texture and applies a 3x3
 * saturation matrix. It blends in a blowout remap weighted toward the centre, then remaps for
 * contrast. It mixes half-and-half with a brightness-indexed colour and finishes with a screen
 * remap. Each lookup reads a strip texture at y = 0.5, using the channel value 0..1 as x.
 */
package com.filter;

import android.content.Context;

import com.github.pelvatra.stickercamera.R;

public class IFBrannanFilter extends IFImageFilter {
    /**
     * The vignette weight comes from d = dot(tc, tc), where tc maps coordinates 0..1 to -1..1. At
     * the centre (0.5, 0.5), tc is 0 and d is 0, so smoothstep gives 0 and mix returns the blowout
     * colour fully. At the edge midpoint (1, 0.5), d is 1, and at a corner (0, 0), d is 2 and
     * clamps to 1, so the original texel is kept. The luma step indexes by 0.3r + 0.59g + 0.11b.
     * For pure white that is 1.0, the right end of the luma strip.
     */
    private static final String SHADER =
            "\n" +
                    " precision lowp float;\n" +
                    " \n" +
                    " varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;  //process\n" +
                    " uniform sampler2D inputImageTexture3;  //blowout\n" +
                    " uniform sampler2D inputImageTexture4;  //contrast\n" +
                    " uniform sampler2D inputImageTexture5;  //luma\n" +
                    " uniform sampler2D inputImageTexture6;  //screen\n" +
                    " \n" +
                    " mat3 saturateMatrix = mat3(\n" +
                    "                            1.105150,\n" +
                    "                            -0.044850,\n" +
                    "                            -0.046000,\n" +
                    "                            -0.088050,\n" +
                    "                            1.061950,\n" +
                    "                            -0.089200,\n" +
                    "                            -0.017100,\n" +
                    "                            -0.017100,\n" +
                    "                            1.132900);\n" +
                    " \n" +
                    " vec3 luma = vec3(.3, .59, .11);\n" +
                    " \n" +
                    " void main()\n" +
                    " {\n" +
                    "     \n" +
                    "     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
                    "     \n" +
                    "     vec2 lookup;\n" +
                    "     lookup.y = 0.5;\n" +
                    "     lookup.x = texel.r;\n" +
                    "     texel.r = texture2D(inputImageTexture2, lookup).r;\n" +
                    "     lookup.x = texel.g;\n" +
                    "     texel.g = texture2D(inputImageTexture2, lookup).g;\n" +
                    "     lookup.x = texel.b;\n" +
                    "     texel.b = texture2D(inputImageTexture2, lookup).b;\n" +
                    "     \n" +
                    "     texel = saturateMatrix * texel;\n" +
                    "     \n" +
                    "     \n" +
                    "     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n" +
                    "     float d = dot(tc, tc);\n" +
                    "     vec3 sampled;\n" +
                    "     lookup.y = 0.5;\n" +
                    "     lookup.x = texel.r;\n" +
                    "     sampled.r = texture2D(inputImageTexture3, lookup).r;\n" +
                    "     lookup.x = texel.g;\n" +
                    "     sampled.g = texture2D(inputImageTexture3, lookup).g;\n" +
                    "     lookup.x = texel.b;\n" +
                    "     sampled.b = texture2D(inputImageTexture3, lookup).b;\n" +
                    "     float value = smoothstep(0.0, 1.0, d);\n" +
                    "     texel = mix(sampled, texel, value);\n" +
                    "     \n" +
                    "     lookup.x = texel.r;\n" +
                    "     texel.r = texture2D(inputImageTexture4, lookup).r;\n" +
                    "     lookup.x = texel.g;\n" +
                    "     texel.g = texture2D(inputImageTexture4, lookup).g;\n" +
                    "     lookup.x = texel.b;\n" +
                    "     texel.b = texture2D(inputImageTexture4, lookup).b;\n" +
                    "     \n" +
                    "     \n" +
                    "     lookup.x = dot(texel, luma);\n" +
                    "     texel = mix(texture2D(inputImageTexture5, lookup).rgb, texel, .5);\n" +
                    "\n" +
                    "     lookup.x = texel.r;\n" +
                    "     texel.r = texture2D(inputImageTexture6, lookup).r;\n" +
                    "     lookup.x = texel.g;\n" +
                    "     texel.g = texture2D(inputImageTexture6, lookup).g;\n" +
                    "     lookup.x = texel.b;\n" +
                    "     texel.b = texture2D(inputImageTexture6, lookup).b;\n" +
                    "     \n" +
                    "     gl_FragColor = vec4(texel, 1.0);\n" +
                    " }\n"
                    ;

    /**
     * The shader is passed to the superclass first, and the lookup textures are registered
     * afterwards.
     */
    public IFBrannanFilter(Context c) {
        super(c, SHADER);

        setRes();
    }


    /**
     * Keep this order in step with the shader's labelled samplers 2 through 6: process, blowout,
     * contrast, luma, screen. The first input texture (sampler 1) is the image being filtered.
     * Each drawable here is read only along its middle row, so it acts as a one-dimensional lookup
     * table.
     */
    private void setRes() {
        addInputTexture(R.drawable.brannan_process);
        addInputTexture(R.drawable.brannan_blowout);
        addInputTexture(R.drawable.brannan_contrast);
        addInputTexture(R.drawable.brannan_luma);
        addInputTexture(R.drawable.brannan_screen);
    }

}
