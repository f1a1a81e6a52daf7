/*
 * Encodes a string as an Aztec barcode scaled into a bit matrix at least the requested size.
 * encode reads optional hints for charset, error correction and layers. encodeAztec rejects other
 * formats and builds the code. renderMatrix scales each module by a whole factor and centres the
 * result.
 */
package aztec.writer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

/**
 * Renders an Aztec code as a bit matrix.
 */
public final class AztecWriter implements Writer {

    private static BitMatrix encodeAztec(String contents,
                                   BarcodeFormat format,
                                   int cantoWidth,
                                   int cantoHeight,
                                   Charset cantoCharset,
                                   int cantoEccLevel,
                                   int cantoLayers) {

        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }

        // String.getBytes replaces characters the chosen charset cannot represent with that
        // charset's substitute bytes.
        AztecCode cantoCode = Encoder.encode(contents.getBytes(cantoCharset), cantoEccLevel, cantoLayers);

        return renderMatrix(cantoCode, cantoWidth, cantoHeight);
    }

    private static BitMatrix renderMatrix(AztecCode code, int cantoWidth, int cantoHeight) {
        BitMatrix input = code.getMatrix();

        if (null == input) {
            throw new IllegalStateException();
        }

        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();

        // The output is never smaller than the code: a 15x15 code with a requested 10x10 gives a
        // 15x15 output at scale 1 with no padding.
        int cantoOutputWidth = Math.max(cantoWidth, inputWidth);
        int cantoOutputHeight = Math.max(cantoHeight, inputHeight);

        // Integer division picks the largest whole scale that fits both sides. For a 15x15 code in
        // 100x80 it is min(6, 5) = 5, giving leftPadding (100-75)/2 = 12 and topPadding (80-75)/2
        // = 2.
        int multiple = Math.min(cantoOutputWidth / inputWidth, cantoOutputHeight / inputHeight);

        int leftPadding = (cantoOutputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (cantoOutputHeight - (inputHeight * multiple)) / 2;

        BitMatrix cantoOutput = new BitMatrix(cantoOutputWidth, cantoOutputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.get(inputX, inputY)) {
                    // Each set module fills a multiple-by-multiple square; unset modules stay
                    // clear because a new BitMatrix starts clear.
                    cantoOutput.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }

        return cantoOutput;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        // Used when hints are null or lack a key: ISO-8859-1, error-correction value 33, layer
        // value 0.
        Charset cantoCharset = StandardCharsets.ISO_8859_1;
        int cantoEccLevel = 33;
        int cantoLayers = 0;

        if (hints != null) {
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                // Hint values are read through toString. An unknown charset name makes
                // Charset.forName throw, and non-numeric values for the other hints make
                // Integer.parseInt throw NumberFormatException.
                cantoCharset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                cantoEccLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                cantoLayers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
            }
        }
        return encodeAztec(contents, format, width, height, cantoCharset, cantoEccLevel, cantoLayers);
    }
}
