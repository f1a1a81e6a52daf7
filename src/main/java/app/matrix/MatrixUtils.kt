/*
 * Resets a 16-float OpenGL matrix to identity in place and rejects arrays of any other size.
 */
package app.matrix

import android.opengl.Matrix

private fun checkMatrixSize(matrix: FloatArray) {
    if (16 != matrix.size) {
        throw RuntimeException("Need a 16 values matrix.")
    }
}

fun FloatArray.makeIdentity(): FloatArray {
    checkMatrixSize(this)
    Matrix.setIdentityM(this, 0)
    // Returns the same array so calls can be chained.
    return this
}
