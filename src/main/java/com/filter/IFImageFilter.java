/*
 * Extends a GPUImage filter with extra lookup textures. Resource ids queued before initialisation
 * are decoded and uploaded in onInit. On each draw, onDrawArraysPre binds them to units 1, 2 and
 * on with their sampler uniforms, and onDestroy deletes them. A texture that fails to decode is
 * kept as NO_TEXTURE and skipped when binding.
 */
package com.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * GPUImage filter whose fragment shader also samples lookup images: the drawables added with
 * addInputTexture become inputImageTexture2, 3, … in the order they were added.
 */
public class IFImageFilter extends GPUImageFilter {
    private final Context mContext;
    private final List<Integer> mResIds = new ArrayList<Integer>();
    private int[] mTextureIds = new int[0];
    private int[] mUniforms = new int[0];

    public IFImageFilter(Context context, String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        mContext = context;
    }

    /**
     * Only ids added before onInit become textures, since onInit reads the list once.
     */
    public void addInputTexture(int resId) {
        mResIds.add(resId);
    }

    @Override
    public void onInit() {
        super.onInit();
        int count = mResIds.size();
        mTextureIds = new int[count];
        mUniforms = new int[count];
        for (int i = 0; i < count; i++) {
            // The uniform for the i-th texture is found by name, so the shader must declare it; i
            // 0 uses inputImageTexture2.
            mUniforms[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mResIds.get(i));
            mTextureIds[i] = bitmap != null ? OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, true) : OpenGlUtils.NO_TEXTURE;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        for (int i = 0; i < mTextureIds.length; i++) {
            if (mTextureIds[i] != OpenGlUtils.NO_TEXTURE) {
                // Texture i goes on unit 1 + i, and its sampler uniform is set to that unit
                // number, not to the texture id. So the second texture sits on GL_TEXTURE2 with
                // uniform value 2.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[i]);
                GLES20.glUniform1i(mUniforms[i], 1 + i);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(mTextureIds.length, mTextureIds, 0);
        // Emptied so a draw after destroy binds no deleted textures.
        mTextureIds = new int[0];
    }
}
