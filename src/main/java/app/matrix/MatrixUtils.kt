package app.matrix

import app.matrix.helper.MatrixHelper

/**
 * A 4x4 matrix is stored as 16 floats.
 */
private fun checkMatrixSize(matrix: FloatArray) {
    if (16 != matrix.size) {
        throw RuntimeException("Need a 16 values matrix.")
    }
}

/**
 * Resets in place and returns the same array for chaining.
 */
fun FloatArray.makeIdentity(): FloatArray {
    checkMatrixSize(this)
    MatrixHelper.setIdentity(this)
    return this
}
