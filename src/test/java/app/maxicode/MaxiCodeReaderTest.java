package app.maxicode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/**
 * zxing has no MaxiCode writer, so the test draws a symbol itself: mode-4 codewords (character
 * set A) with Reed-Solomon check codewords from zxing's public encoder, placed on the 30x33 grid
 * by zxing's own module table (read by reflection), odd rows shifted by half a module.
 */
public class MaxiCodeReaderTest {
  private static final Map<DecodeHintType, ?> PURE = Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
  private static final int PAD = 33;
  private static final int MODULE = 6;
  private static final int MARGIN = 12;

  /** Mode, message in set A (upper case, digits, space), pads, and the check codewords. */
  private static int[] codewords(int mode, String message) {
    int[] cw = new int[144];
    Arrays.fill(cw, PAD);
    cw[0] = mode;
    for (int i = 0; i < message.length(); i++) {
      char ch = message.charAt(i);
      int value = ch == ' ' ? 32 : Character.isDigit(ch) ? ch : ch - 'A' + 1;
      // the message starts after the mode; the primary message's check codewords 10..19 sit between
      cw[i < 9 ? 1 + i : 20 + i - 9] = value;
    }
    ReedSolomonEncoder rs = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
    int[] primary = Arrays.copyOf(cw, 20);
    rs.encode(primary, 10);
    System.arraycopy(primary, 10, cw, 10, 10);
    // the secondary message: 84 data and 40 check codewords, interleaved in two halves
    for (int half = 0; half < 2; half++) {
      int[] block = new int[62];
      for (int k = 0; k < 42; k++) {
        block[k] = cw[20 + half + 2 * k];
      }
      rs.encode(block, 20);
      for (int k = 42; k < 62; k++) {
        cw[20 + half + 2 * k] = block[k];
      }
    }
    return cw;
  }

  private static BinaryBitmap draw(int[] cw) throws Exception {
    Field table = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser").getDeclaredField("BITNR");
    table.setAccessible(true);
    int[][] bitnr = (int[][]) table.get(null);
    int width = 30 * MODULE + 2 * MARGIN;
    int height = 33 * MODULE + 2 * MARGIN;
    int[] pixels = new int[width * height];
    Arrays.fill(pixels, 0xFFFFFFFF);
    for (int y = 0; y < 33; y++) {
      for (int x = 0; x < 30; x++) {
        int bit = bitnr[y][x];
        // -2 marks the dark orientation modules
        boolean dark = bit == -2 || bit >= 0 && (cw[bit / 6] >> (5 - bit % 6) & 1) != 0;
        if (dark) {
          int left = MARGIN + x * MODULE + (y & 1) * MODULE / 2;
          for (int py = 0; py < MODULE; py++) {
            Arrays.fill(pixels, (MARGIN + y * MODULE + py) * width + left, (MARGIN + y * MODULE + py) * width + left + MODULE, 0xFF000000);
          }
        }
      }
    }
    return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
  }

  @Test
  public void decodesAPureSymbolAndCorrectsErrors() throws Exception {
    int[] cw = codewords(4, "MAXICODE TEST 42");
    cw[3] ^= 0x15;  // primary message
    cw[30] ^= 0x2A; // secondary, first half
    cw[41] ^= 0x07; // secondary, second half

    Result result = new MaxiCodeReader().decode(draw(cw), PURE);

    assertEquals("MAXICODE TEST 42", result.getText());
    assertEquals("4", result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
  }

  @Test
  public void refusesWhatItCannotRead() throws Exception {
    BinaryBitmap symbol = draw(codewords(4, "NO HINT"));
    MaxiCodeReader reader = new MaxiCodeReader();
    // only pure symbols are read, and only when the hint says so
    assertThrows(NotFoundException.class, () -> reader.decode(symbol));
    assertThrows(NotFoundException.class, () -> reader.decode(symbol, Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)));
    // no symbol at all
    int[] white = new int[100 * 100];
    Arrays.fill(white, 0xFFFFFFFF);
    assertThrows(NotFoundException.class,
        () -> reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(100, 100, white))), PURE));

    // more errors in the primary message than its 10 check codewords correct
    int[] damaged = codewords(4, "DAMAGED");
    for (int i = 1; i <= 6; i++) {
      damaged[i] ^= 0x3F;
    }
    assertThrows(ChecksumException.class, () -> reader.decode(draw(damaged), PURE));
    // a mode the decoder does not know
    assertThrows(FormatException.class, () -> reader.decode(draw(codewords(1, "MODE ONE")), PURE));
  }
}
