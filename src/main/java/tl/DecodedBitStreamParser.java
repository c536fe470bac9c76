package tl;

import com.google.zxing.FormatException;
import com.google.zxing.common.DecoderResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Turns the corrected MaxiCode data codewords into text for the given mode. The parsing is zxing's
 * own DecodedBitStreamParser, which the zxing jar keeps package-private, so it is reached by
 * reflection.
 */
final class DecodedBitStreamParser {
   private static final Method DECODE;

   static {
      try {
         Class<?> parser = Class.forName("com.google.zxing.maxicode.decoder.DecodedBitStreamParser");
         DECODE = parser.getDeclaredMethod("decode", byte[].class, int.class);
         DECODE.setAccessible(true);
      } catch (ReflectiveOperationException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   private DecodedBitStreamParser() {
   }

   static DecoderResult decode(byte[] bytes, int mode) throws FormatException {
      try {
         return (DecoderResult) DECODE.invoke(null, bytes, mode);
      } catch (InvocationTargetException e) {
         if (e.getCause() instanceof FormatException) {
            throw (FormatException) e.getCause();
         }
         throw new IllegalStateException(e.getCause());
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }
}
