/*
 * Turns a sampled MaxiCode bit grid into decoded content. decode() reads the codewords and
 * corrects the first 20 with Reed-Solomon over the MaxiCode GF(64) field. It then uses the low
 * four bits of the first codeword to choose the block sizes for the rest. The remaining codewords
 * are corrected as two interleaved blocks, at even and odd positions separately, and the data
 * codewords from both stages are joined into one payload for DecodedBitStreamParser. An
 * uncorrectable block raises ChecksumException, and an unsupported value raises FormatException.
 */
package tl;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

/**
 * Decodes a sampled MaxiCode grid. ALL, EVEN and ODD select which codewords correctErrors()
 * corrects: with EVEN or ODD the block is read at every other position, starting from the first
 * position for EVEN and the second for ODD.
 */
public final class Decoder {
   // 码字选择方式（全部 / 仅偶数位 / 仅奇数位）
   public static final int ALL = 0;   // 全部码字
   public static final int EVEN = 1;   // 仅偶数位
   public static final int ODD = 2;  // 仅奇数位

   public final ReedSolomonDecoder rsDecoder;

   public Decoder() {
      rsDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
   }
   // 对（可能交错的）码字块做Reed-Solomon纠错，并把纠正后的数据写回
   public final void correctErrors(byte[] fullBytes, int offset, int dataLength, int eccLength, int mode) throws ChecksumException {
      // With EVEN or ODD the block and its error-correction length are halved: 124 codewords with
      // 40 ECC become two blocks of 62 codewords with 20 ECC each.
      int totalLength = dataLength + eccLength;
      int valueSize = mode == ALL ? 1 : 2; // 全部码字时步长为1，否则隔位取码字
      int[] codewordIntBlock = new int[totalLength / valueSize];

      for (int i=0; i<totalLength; i++) {
         // mode - 1 maps EVEN to index parity 0 and ODD to 1, and i / valueSize packs the chosen
         // positions densely; in ODD mode positions 1, 3, 5 land in slots 0, 1, 2.
         if (mode == ALL || (i % 2) == (mode - 1)) {
            // & 0xFF turns the signed byte into its 0–255 value.
            codewordIntBlock[i/valueSize] = fullBytes[i + offset] & 0xFF;
         }
      }
      // 调用Reed-Solomon纠错
      try {
         rsDecoder.decode(codewordIntBlock, eccLength / valueSize);
      } catch (ReedSolomonException e) {
         // The decoder's own exception is replaced, so callers see only the library's checksum
         // failure.
         throw ChecksumException.getChecksumInstance();
      }

      // Only data positions are written back; the error-correction codewords in the array stay as
      // read.
      for (int i=0; i<dataLength; i++) {
         if (mode == ALL || (i % 2) == (mode - 1)) {
            fullBytes[i + offset] = (byte) codewordIntBlock[i/valueSize];
         }
      }
   }
   // 入口方法
   public DecoderResult decode(BitMatrix bits) throws ChecksumException, FormatException {
      return decode(bits, null);
   }
   // 核心解码实现
   public DecoderResult decode(BitMatrix bits, Map<DecodeHintType,?> hints) throws FormatException, ChecksumException {
      BitMatrixParser parser = new BitMatrixParser(bits);
      byte[] fullBytes = parser.readCodewords();

      // 先纠正前20个码字（10个数据码字 + 10个纠错码字）
      correctErrors(fullBytes, 0, 10, 10, ALL);
      // Read only after the primary block is corrected, so a damaged first codeword is repaired
      // before it selects the layout.
      int versionCode = fullBytes[0] & 0xF;
      int eccLength, length;
      byte[] payload;
      switch (versionCode) {
         case 2:
         case 3:
         case 4: {
            // 84 data + 40 ECC = 124 codewords after the first 20; the payload holds the 10
            // primary data codewords plus these 84, i.e. 94.
            length = 84;
            eccLength = 40;
            correctErrors(fullBytes, 20, length, eccLength, EVEN);
            correctErrors(fullBytes, 20, length, eccLength, ODD);
            payload = new byte[94];
         }
         break;
         case 5: {
            // 68 data + 56 ECC, also 124 codewords; the payload is 10 + 68 = 78.
            length = 68;
            eccLength = 56;
            correctErrors(fullBytes, 20, length, eccLength, EVEN);
            correctErrors(fullBytes, 20, length, eccLength, ODD);
            payload = new byte[78];
         }
         break;
         default: {
            throw FormatException.getFormatInstance();
         }
      }

      // Skips the primary ECC codewords at positions 10–19: payload[0..9] comes from
      // fullBytes[0..9], and the rest comes from position 20 onward.
      System.arraycopy(fullBytes, 0, payload, 0, 10);
      System.arraycopy(fullBytes, 20, payload, 10, payload.length - 10);
      return DecodedBitStreamParser.decode(payload, versionCode);
   }
}
