/*
 * Tests MultiQrCodeReader, which finds several QR codes in one BitMatrix. A helper draws the codes
 * side by side, the reader returns one DetectorResult per finder-pattern triplet it accepts, and
 * the test decodes each result with zxing's Decoder.
 */
package barcode.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.Decoder;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class MultiQrCodeReaderTest {

  /** Draws each text as a QR code, side by side, into one image. */
  private static BitMatrix image(String... texts) throws Exception {
    int size = 200;
    // Each code fills a 200-pixel square, and a 20-pixel margin runs round the whole image; two
    // texts give a 440 by 240 image, with the second code starting at x = 220.
    BitMatrix image = new BitMatrix(size * texts.length + 40, size + 40);
    for (int n = 0; n < texts.length; n++) {
      BitMatrix code = new QRCodeWriter().encode(texts[n], BarcodeFormat.QR_CODE, size, size);
      for (int y = 0; y < size; y++) {
        for (int x = 0; x < size; x++) {
          if (code.get(x, y)) {
            image.set(20 + n * size + x, 20 + y);
          }
        }
      }
    }
    return image;
  }

  @Test
  public void findsEveryCodeInOneImage() throws Exception {
    DetectorResult[] found = new MultiQrCodeReader(image("first code", "second code")).decodeMultiple(null);

    // A TreeSet drops duplicates, so a code found through more than one triplet counts once.
    Set<String> texts = new TreeSet<>();
    for (DetectorResult result : found) {
      try {
        texts.add(new Decoder().decode(result.getBits()).getText());
      } catch (Exception e) {
        // a triplet made of patterns from both codes reads as nothing
      }
    }
    assertEquals(Set.of("first code", "second code"), texts);
  }

  @Test
  public void refusesAnImageWithoutCodes() {
    assertThrows(NotFoundException.class,
        () -> new MultiQrCodeReader(new BitMatrix(300, 300)).decodeMultiple(null));
  }
}
