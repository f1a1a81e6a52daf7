package aztec.writer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import vf.g_2;

import xf.c_2;

import yf.b_2;

/**
 * Renders an Aztec code as a bit matrix.
 */
public final class AztecWriter implements g_2 {

    private static b_2 encodeAztec(String contents,
                                   vf.a_2 format,
                                   int cantoWidth,
                                   int cantoHeight,
                                   Charset cantoCharset,
                                   int cantoEccLevel,
                                   int cantoLayers) {

        // Checked before encoding so no work is done for another format.
        if (format != vf.a_2.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }

        xf.a_2 cantoCode = c_2.d(contents.getBytes(cantoCharset), cantoEccLevel, cantoLayers);

        return renderMatrix(cantoCode, cantoWidth, cantoHeight);
    }

    /**
     * Scales the code by the largest whole factor that fits the requested size and centres it. For
     * a 15×15 code at 100×60, multiple is min(6, 4) = 4. That leaves 20 columns of padding on the
     * left and none on top.
     */
    private static b_2 renderMatrix(xf.a_2 code, int cantoWidth, int cantoHeight) {
        b_2 input = code.a();

        // A null matrix is reported as IllegalStateException here rather than failing later.
        if (null == input) {
            throw new IllegalStateException();
        }

        int inputWidth = input.f();
        int inputHeight = input.e();

        // Requests smaller than the code are raised to its size, so multiple is at least 1.
        int cantoOutputWidth = Math.max(cantoWidth, inputWidth);
        int cantoOutputHeight = Math.max(cantoHeight, inputHeight);

        int multiple = Math.min(cantoOutputWidth / inputWidth, cantoOutputHeight / inputHeight);

        int leftPadding = (cantoOutputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (cantoOutputHeight - (inputHeight * multiple)) / 2;

        b_2 cantoOutput = new b_2(cantoOutputWidth, cantoOutputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.d(inputX, inputY)) {
                    cantoOutput.h(outputX, outputY, multiple, multiple);
                }
            }
        }

        return cantoOutput;
    }

    @Override
    public b_2 a(String contents, vf.a_2 format, int width, int height, Map<vf.c_2, ?> hints) {
        Charset cantoCharset = StandardCharsets.ISO_8859_1;
        int cantoEccLevel = 33;
        int cantoLayers = 0;

        if (hints != null) {
            // Hint values are read through toString, so strings and numbers both work. An unknown
            // charset name or a non-numeric value throws.
            if (hints.containsKey(vf.c_2.CHARACTER_SET)) {
                cantoCharset = Charset.forName(hints.get(vf.c_2.CHARACTER_SET).toString());
            }
            if (hints.containsKey(vf.c_2.ERROR_CORRECTION)) {
                cantoEccLevel = Integer.parseInt(hints.get(vf.c_2.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(vf.c_2.AZTEC_LAYERS)) {
                cantoLayers = Integer.parseInt(hints.get(vf.c_2.AZTEC_LAYERS).toString());
            }
        }
        return encodeAztec(contents, format, width, height, cantoCharset, cantoEccLevel, cantoLayers);
    }
}
