/*
 * Finds every group of three QR finder patterns in one image through MultiFinderPatternFinder.
 * Each group is then turned into a DetectorResult by the inherited processFinderPatternInfo.
 */
package barcode.multi;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.qrcode.detector.Detector;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This implementation can detect multiple QR Codes in an image.
 */
public final class MultiQrCodeReader extends Detector {

  public static final DetectorResult[] EMPTY_RESULT_ARRAY = new DetectorResult[0];

  public MultiQrCodeReader(BitMatrix image) {
    super(image);
  }

  public DetectorResult[] decodeMultiple(Map<DecodeHintType,?> hints) throws NotFoundException {
    BitMatrix image = getImage();
    // The optional callback from the hints is passed to the finder so it can report candidate
    // points while scanning.
    ResultPointCallback resultPointCallback = hints == null ? null :
        (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
    MultiFinderPatternFinder finder = new MultiFinderPatternFinder(image, resultPointCallback);
    FinderPatternInfo[] info = finder.findMultiDetections(hints);

    // No candidate groups at all throws NotFoundException. Groups that are found but all fail give
    // an empty array instead.
    if (info.length == 0) {
      throw NotFoundException.getNotFoundInstance();
    }

    List<DetectorResult> results = new ArrayList<>();
    for (FinderPatternInfo fpi : info) {
      try {
        // A group that fails with a ReaderException is skipped, so the other groups still produce
        // results.
        DetectorResult result = processFinderPatternInfo(fpi);
        results.add(result);
      } catch (ReaderException e) {
        // ignore
      }
    }
    if (results.isEmpty()) {
      return EMPTY_RESULT_ARRAY;
    } else {
      return results.toArray(new DetectorResult[results.size()]);
    }
  }

}
