/*
 * ZXing Reader for MaxiCode that treats the image as a pure, axis-aligned symbol. It takes the
 * bounding box of black pixels, samples it into a 30-by-33 module grid and passes that grid to the
 * Decoder. The decoder's text, raw bytes and optional error-correction level become a Result with
 * no result points.
 */
package app.maxicode;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import tl.Decoder;

public final class MaxiCodeReader implements Reader {
    public static final int MATRIX_HEIGHT = 33;
    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    public static final int MATRIX_WIDTH = 30;

    public final Decoder decoder = new Decoder();

    @Override
    public void reset() {
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {
        // Without the PURE_BARCODE hint, including when hints is null as the one-argument overload
        // passes, decoding stops here with NotFoundException.
        if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            throw NotFoundException.getNotFoundInstance();
        }
        BitMatrix bits = extractBitMatrix(image.getBlackMatrix());
        DecoderResult decoderResult = this.decoder.decode(bits, hints);
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);

        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }

        return result;
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        return decode(image, null);
    }

    private static BitMatrix extractBitMatrix(BitMatrix image) throws NotFoundException {
        int[] enclosingRectangle = image.getEnclosingRectangle();
        if (enclosingRectangle == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];
        BitMatrix bits = new BitMatrix(MATRIX_WIDTH, MATRIX_HEIGHT);
        // Each module is read at the centre of its cell. Example: a 300 by 330 box at (0,0) reads
        // module row 0 at pixel row (0+165)/33 = 5 and row 1 at (330+165)/33 = 15; column 0 reads
        // pixel x (0+150)/30 = 5 in row 0, while odd row 1 adds 300/2 and reads (0+150+150)/30 =
        // 10.
        for (int y = 0; y < MATRIX_HEIGHT; y++) {
            int iy = top + (((y * height) + (height / 2)) / MATRIX_HEIGHT);
            for (int x = 0; x < MATRIX_WIDTH; x++) {
                // Odd rows are shifted by half a module.
                if (image.get(left + (((x * width) + (width / 2) + (((y & 1) * width) / 2)) / MATRIX_WIDTH), iy)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }
}
