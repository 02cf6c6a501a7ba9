// Stand-in for VTM's org.oscim.renderer.GLMatrix, whose body is native (libvtm-jni): the registry
// serves that library only for Android devices, so on the JVM (Robolectric) the map could not
// even compute its viewport. Same public members, plain Java 4x4 column-major float math.
// Nothing is drawn: setAsUniform does nothing.
package org.oscim.renderer;

/**
 * Keeps one 4x4 matrix as 16 floats in column-major order (element column*4+row, translation in
 * elements 12 to 14) in the Java heap. setRotation, setTranslation, setScale and setTransScale
 * reset to identity before writing their entries, so each replaces the matrix rather than
 * composing with it; a zero rotation axis leaves plain identity. The multiply methods and
 * transposeM write into tmp and copy back, so an operand may be this matrix itself. The prj
 * methods map points in place or into another array, taking z as 0 in prj2D and dividing by w, and
 * the static helpers fill a caller's array from an offset.
 */
public class GLMatrix {

    private final float[] m = new float[16];
    private final float[] tmp = new float[16];

    public GLMatrix() {
        setIdentity();
    }

    public void set(float[] mat) {
        if (mat == null || mat.length < 16) throw new IllegalArgumentException("invalid array size");
        System.arraycopy(mat, 0, m, 0, 16);
    }

    public void get(float[] mat) {
        if (mat == null || mat.length < 16) throw new IllegalArgumentException("invalid array size");
        System.arraycopy(m, 0, mat, 0, 16);
    }

    public void copy(GLMatrix mat) {
        System.arraycopy(mat.m, 0, m, 0, 16);
    }

    /** Projects the point vec (x, y, z) and divides by w. */
    public void prj(float[] vec) {
        project3(vec, 0, vec, 0);
    }

    public void prj3D(float[] vec, int offset, int length) {
        for (int i = 0; i < length; i++) project3(vec, offset + i * 3, vec, offset + i * 3);
    }

    public void prj2D(float[] vec, int offset, int length) {
        for (int i = 0; i < length; i++) project2(vec, offset + i * 2, vec, offset + i * 2);
    }

    public void prj2D(float[] src, int srcOffset, float[] dst, int dstOffset, int length) {
        for (int i = 0; i < length; i++) project2(src, srcOffset + i * 2, dst, dstOffset + i * 2);
    }

    private void project3(float[] src, int s, float[] dst, int d) {
        float x = src[s], y = src[s + 1], z = src[s + 2];
        float w = 1f / (x * m[3] + y * m[7] + z * m[11] + m[15]);
        dst[d] = (x * m[0] + y * m[4] + z * m[8] + m[12]) * w;
        dst[d + 1] = (x * m[1] + y * m[5] + z * m[9] + m[13]) * w;
        dst[d + 2] = (x * m[2] + y * m[6] + z * m[10] + m[14]) * w;
    }

    private void project2(float[] src, int s, float[] dst, int d) {
        float x = src[s], y = src[s + 1];
        float w = 1f / (x * m[3] + y * m[7] + m[15]);
        dst[d] = (x * m[0] + y * m[4] + m[12]) * w;
        dst[d + 1] = (x * m[1] + y * m[5] + m[13]) * w;
    }

    /** this = this * rhs */
    public void multiplyRhs(GLMatrix rhs) {
        mul(m, rhs.m, tmp);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** this = lhs * this */
    public void multiplyLhs(GLMatrix lhs) {
        mul(lhs.m, m, tmp);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** this = lhs * rhs */
    public void multiplyMM(GLMatrix lhs, GLMatrix rhs) {
        mul(lhs.m, rhs.m, tmp);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    private static void mul(float[] a, float[] b, float[] r) {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) sum += a[i + 4 * k] * b[k + 4 * j];
                r[i + 4 * j] = sum;
            }
        }
    }

    public void transposeM(GLMatrix mat) {
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++) tmp[i + 4 * j] = mat.m[j + 4 * i];
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** Rotation by a degrees about the axis (x, y, z). */
    public void setRotation(float a, float x, float y, float z) {
        setIdentity();
        double rad = Math.toRadians(a);
        float s = (float) Math.sin(rad);
        float c = (float) Math.cos(rad);
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len == 0f) return;
        x /= len;
        y /= len;
        z /= len;
        float nc = 1f - c;
        m[0] = x * x * nc + c;
        m[4] = x * y * nc - z * s;
        m[8] = x * z * nc + y * s;
        m[1] = y * x * nc + z * s;
        m[5] = y * y * nc + c;
        m[9] = y * z * nc - x * s;
        m[2] = x * z * nc - y * s;
        m[6] = y * z * nc + x * s;
        m[10] = z * z * nc + c;
    }

    public void setTranslation(float x, float y, float z) {
        setIdentity();
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    public void setScale(float x, float y, float z) {
        setIdentity();
        m[0] = x;
        m[5] = y;
        m[10] = z;
    }

    /** Scale in x and y, then translate by (tx, ty). */
    public void setTransScale(float tx, float ty, float scale) {
        setIdentity();
        m[0] = scale;
        m[5] = scale;
        m[12] = tx;
        m[13] = ty;
    }

    public void setAsUniform(int location) {
    }

    public void setValue(int pos, float value) {
        if (pos < 0 || pos > 15) throw new IllegalArgumentException("invalid position");
        m[pos] = value;
    }

    /** Pushes the depth a little, so later layers draw above earlier ones. */
    public void addDepthOffset(int delta) {
        m[10] *= 1f + delta * 0.01f;
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) m[i] = (i % 5 == 0) ? 1f : 0f;
    }

    public static void frustumM(float[] m, int offset, float left, float right, float bottom, float top, float near, float far) {
        float rWidth = 1f / (right - left);
        float rHeight = 1f / (top - bottom);
        float rDepth = 1f / (near - far);
        float x = 2f * (near * rWidth);
        float y = 2f * (near * rHeight);
        float a = (right + left) * rWidth;
        float b = (top + bottom) * rHeight;
        float c = (far + near) * rDepth;
        float d = 2f * (far * near * rDepth);
        m[offset] = x;
        m[offset + 5] = y;
        m[offset + 8] = a;
        m[offset + 9] = b;
        m[offset + 10] = c;
        m[offset + 14] = d;
        m[offset + 11] = -1f;
        m[offset + 1] = 0f;
        m[offset + 2] = 0f;
        m[offset + 3] = 0f;
        m[offset + 4] = 0f;
        m[offset + 6] = 0f;
        m[offset + 7] = 0f;
        m[offset + 12] = 0f;
        m[offset + 13] = 0f;
        m[offset + 15] = 0f;
    }

    public static boolean invertM(float[] mInv, int mInvOffset, float[] m, int mOffset) {
        float src0 = m[mOffset], src4 = m[mOffset + 1], src8 = m[mOffset + 2], src12 = m[mOffset + 3];
        float src1 = m[mOffset + 4], src5 = m[mOffset + 5], src9 = m[mOffset + 6], src13 = m[mOffset + 7];
        float src2 = m[mOffset + 8], src6 = m[mOffset + 9], src10 = m[mOffset + 10], src14 = m[mOffset + 11];
        float src3 = m[mOffset + 12], src7 = m[mOffset + 13], src11 = m[mOffset + 14], src15 = m[mOffset + 15];

        float atmp0 = src10 * src15, atmp1 = src11 * src14, atmp2 = src9 * src15, atmp3 = src11 * src13;
        float atmp4 = src9 * src14, atmp5 = src10 * src13, atmp6 = src8 * src15, atmp7 = src11 * src12;
        float atmp8 = src8 * src14, atmp9 = src10 * src12, atmp10 = src8 * src13, atmp11 = src9 * src12;

        float dst0 = (atmp0 * src5 + atmp3 * src6 + atmp4 * src7) - (atmp1 * src5 + atmp2 * src6 + atmp5 * src7);
        float dst1 = (atmp1 * src4 + atmp6 * src6 + atmp9 * src7) - (atmp0 * src4 + atmp7 * src6 + atmp8 * src7);
        float dst2 = (atmp2 * src4 + atmp7 * src5 + atmp10 * src7) - (atmp3 * src4 + atmp6 * src5 + atmp11 * src7);
        float dst3 = (atmp5 * src4 + atmp8 * src5 + atmp11 * src6) - (atmp4 * src4 + atmp9 * src5 + atmp10 * src6);
        float dst4 = (atmp1 * src1 + atmp2 * src2 + atmp5 * src3) - (atmp0 * src1 + atmp3 * src2 + atmp4 * src3);
        float dst5 = (atmp0 * src0 + atmp7 * src2 + atmp8 * src3) - (atmp1 * src0 + atmp6 * src2 + atmp9 * src3);
        float dst6 = (atmp3 * src0 + atmp6 * src1 + atmp11 * src3) - (atmp2 * src0 + atmp7 * src1 + atmp10 * src3);
        float dst7 = (atmp4 * src0 + atmp9 * src1 + atmp10 * src2) - (atmp5 * src0 + atmp8 * src1 + atmp11 * src2);

        float btmp0 = src2 * src7, btmp1 = src3 * src6, btmp2 = src1 * src7, btmp3 = src3 * src5;
        float btmp4 = src1 * src6, btmp5 = src2 * src5, btmp6 = src0 * src7, btmp7 = src3 * src4;
        float btmp8 = src0 * src6, btmp9 = src2 * src4, btmp10 = src0 * src5, btmp11 = src1 * src4;

        float dst8 = (btmp0 * src13 + btmp3 * src14 + btmp4 * src15) - (btmp1 * src13 + btmp2 * src14 + btmp5 * src15);
        float dst9 = (btmp1 * src12 + btmp6 * src14 + btmp9 * src15) - (btmp0 * src12 + btmp7 * src14 + btmp8 * src15);
        float dst10 = (btmp2 * src12 + btmp7 * src13 + btmp10 * src15) - (btmp3 * src12 + btmp6 * src13 + btmp11 * src15);
        float dst11 = (btmp5 * src12 + btmp8 * src13 + btmp11 * src14) - (btmp4 * src12 + btmp9 * src13 + btmp10 * src14);
        float dst12 = (btmp2 * src10 + btmp5 * src11 + btmp1 * src9) - (btmp4 * src11 + btmp0 * src9 + btmp3 * src10);
        float dst13 = (btmp8 * src11 + btmp0 * src8 + btmp7 * src10) - (btmp6 * src10 + btmp9 * src11 + btmp1 * src8);
        float dst14 = (btmp6 * src9 + btmp11 * src11 + btmp3 * src8) - (btmp10 * src11 + btmp2 * src8 + btmp7 * src9);
        float dst15 = (btmp10 * src10 + btmp4 * src8 + btmp9 * src9) - (btmp8 * src9 + btmp11 * src10 + btmp5 * src8);

        float det = src0 * dst0 + src1 * dst1 + src2 * dst2 + src3 * dst3;
        if (det == 0.0f) return false;
        float invdet = 1.0f / det;
        mInv[mInvOffset] = dst0 * invdet;
        mInv[1 + mInvOffset] = dst1 * invdet;
        mInv[2 + mInvOffset] = dst2 * invdet;
        mInv[3 + mInvOffset] = dst3 * invdet;
        mInv[4 + mInvOffset] = dst4 * invdet;
        mInv[5 + mInvOffset] = dst5 * invdet;
        mInv[6 + mInvOffset] = dst6 * invdet;
        mInv[7 + mInvOffset] = dst7 * invdet;
        mInv[8 + mInvOffset] = dst8 * invdet;
        mInv[9 + mInvOffset] = dst9 * invdet;
        mInv[10 + mInvOffset] = dst10 * invdet;
        mInv[11 + mInvOffset] = dst11 * invdet;
        mInv[12 + mInvOffset] = dst12 * invdet;
        mInv[13 + mInvOffset] = dst13 * invdet;
        mInv[14 + mInvOffset] = dst14 * invdet;
        mInv[15 + mInvOffset] = dst15 * invdet;
        return true;
    }

    public static void lookAt(float[] rm, int rmOffset, float eyeX, float eyeY, float eyeZ,
                              float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
        float fx = centerX - eyeX, fy = centerY - eyeY, fz = centerZ - eyeZ;
        float rlf = 1.0f / (float) Math.sqrt(fx * fx + fy * fy + fz * fz);
        fx *= rlf;
        fy *= rlf;
        fz *= rlf;
        float sx = fy * upZ - fz * upY, sy = fz * upX - fx * upZ, sz = fx * upY - fy * upX;
        float rls = 1.0f / (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
        sx *= rls;
        sy *= rls;
        sz *= rls;
        float ux = sy * fz - sz * fy, uy = sz * fx - sx * fz, uz = sx * fy - sy * fx;
        rm[rmOffset] = sx;
        rm[rmOffset + 1] = ux;
        rm[rmOffset + 2] = -fx;
        rm[rmOffset + 3] = 0.0f;
        rm[rmOffset + 4] = sy;
        rm[rmOffset + 5] = uy;
        rm[rmOffset + 6] = -fy;
        rm[rmOffset + 7] = 0.0f;
        rm[rmOffset + 8] = sz;
        rm[rmOffset + 9] = uz;
        rm[rmOffset + 10] = -fz;
        rm[rmOffset + 11] = 0.0f;
        rm[rmOffset + 12] = -(sx * eyeX + sy * eyeY + sz * eyeZ);
        rm[rmOffset + 13] = -(ux * eyeX + uy * eyeY + uz * eyeZ);
        rm[rmOffset + 14] = fx * eyeX + fy * eyeY + fz * eyeZ;
        rm[rmOffset + 15] = 1.0f;
    }

    public static void orthoM(float[] m, int mOffset, float left, float right, float bottom, float top, float near, float far) {
        float rWidth = 1.0f / (right - left);
        float rHeight = 1.0f / (top - bottom);
        float rDepth = 1.0f / (far - near);
        float x = 2.0f * rWidth;
        float y = 2.0f * rHeight;
        float z = -2.0f * rDepth;
        float tx = -(right + left) * rWidth;
        float ty = -(top + bottom) * rHeight;
        float tz = -(far + near) * rDepth;
        for (int i = 0; i < 16; i++) m[mOffset + i] = 0f;
        m[mOffset] = x;
        m[mOffset + 5] = y;
        m[mOffset + 10] = z;
        m[mOffset + 12] = tx;
        m[mOffset + 13] = ty;
        m[mOffset + 14] = tz;
        m[mOffset + 15] = 1.0f;
    }
}
